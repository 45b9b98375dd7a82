// Stand-in for the SingSound SDK's file helper (vendor SDK, not served): the engine's folders under the app's files
// dir, and copying an asset out to a file.
package app.speech2.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils2 {
    public static File getRootDir(Context context) {
        File dir = new File(context.getFilesDir(), "singsound");
        dir.mkdirs();
        return dir;
    }

    public static File getResourceDir(Context context) {
        File dir = new File(getRootDir(context), "resource");
        dir.mkdirs();
        return dir;
    }

    public static File createFile(String path) {
        File file = new File(path);
        try {
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException ignored) {
        }
        return file;
    }

    /** Copies the asset to the root dir (once) and returns the copy's path, or null if there is no such asset. */
    public static String extractAsset(Context context, String name) {
        File out = new File(getRootDir(context), name);
        if (out.exists()) return out.getPath();
        try (InputStream in = context.getAssets().open(name); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            for (int n = in.read(buf); n > 0; n = in.read(buf)) os.write(buf, 0, n);
            return out.getPath();
        } catch (IOException e) {
            out.delete();
            return null;
        }
    }
}
