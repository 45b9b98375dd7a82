// Stand-in for the SingSound SDK's resource manager (vendor SDK, not served): the called members only. It unzips a
// native-model zip (from a file, or from the app's assets) into a folder and returns that folder's path.
package app.speech2;

import android.content.Context;

import com.constraint.SourceType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.speech2.util.FileUtils2;

public class ResourceManager {
    public interface StorageListener {
        void onSpaceNotEnough();
    }

    public interface ResourceErrorListener {
        void onError(Exception e);
    }

    private final Context context;
    private StorageListener storageListener;

    public ResourceManager(Context context) {
        this.context = context;
    }

    public void setStorageListener(StorageListener listener) {
        this.storageListener = listener;
    }

    /** Unzips fileName (a path, or else an asset name) into modelPath unless already there; returns modelPath. */
    public Object unzipResource(String fileName, String modelPath, SourceType type, ResourceErrorListener listener) {
        File dir = new File(modelPath);
        File[] present = dir.listFiles();
        if (present != null && present.length > 0) {
            return dir.getPath();
        }
        try {
            File zip = new File(fileName);
            unzip(zip.exists() ? new FileInputStream(zip) : context.getAssets().open(fileName), dir);
        } catch (IOException e) {
            if (listener != null) listener.onError(e);
        }
        return dir.getPath();
    }

    /** Unzips the asset fileName into the default resource folder; returns that folder. */
    public Object unzipAssetResource(String fileName, SourceType type, ResourceErrorListener listener) {
        File dir = new File(FileUtils2.getResourceDir(context), fileName.replaceAll("\\.[^.]*$", ""));
        try {
            unzip(context.getAssets().open(fileName), dir);
        } catch (IOException e) {
            if (listener != null) listener.onError(e);
        }
        return dir.getPath();
    }

    private void unzip(InputStream in, File dir) throws IOException {
        if (dir.getParentFile() != null && dir.getParentFile().getUsableSpace() < 50L * 1024 * 1024 && storageListener != null) {
            storageListener.onSpaceNotEnough();
        }
        try (ZipInputStream zin = new ZipInputStream(in)) {
            byte[] buf = new byte[8192];
            for (ZipEntry e = zin.getNextEntry(); e != null; e = zin.getNextEntry()) {
                File out = new File(dir, e.getName());
                if (!out.getCanonicalPath().startsWith(dir.getCanonicalPath())) continue;
                if (e.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    for (int n = zin.read(buf); n > 0; n = zin.read(buf)) os.write(buf, 0, n);
                }
            }
        }
    }
}
