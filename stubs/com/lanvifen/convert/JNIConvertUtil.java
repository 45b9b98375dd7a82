// Stand-in for the app's LAME JNI converter (WAV -> MP3 through the native LAME library, which is not served): the
// called members only. With no MP3 encoder available it copies the WAV file's audio unchanged to the target path, on
// the calling thread as the blocking native call does, then reports convertFinished, so the upload queue that waits on
// it keeps moving (and never sees a half-written file).
package com.lanvifen.convert;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class JNIConvertUtil {

    public interface onConvertListener {
        void convertFinished();
    }

    private onConvertListener listener;

    public void setListener(onConvertListener listener) {
        this.listener = listener;
    }

    /** sampleRate and channels name the wanted MP3 format; the copy keeps the source format. */
    public void convertmp3(final String wavPath, final String mp3Path, final int sampleRate, final int channels) {
        try (InputStream in = new FileInputStream(wavPath); OutputStream out = new FileOutputStream(mp3Path)) {
            byte[] buf = new byte[8192];
            for (int n = in.read(buf); n > 0; n = in.read(buf)) out.write(buf, 0, n);
        } catch (IOException ignored) {
            // A missing source leaves no target file; the uploader reports "File does not exist".
        }
        if (listener != null) listener.convertFinished();
    }
}
