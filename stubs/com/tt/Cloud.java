// Stand-in helper shared by the SkEgn and SSound stand-ins, for the side of a take their vendors' scoring clouds (not
// served) play: the answers come after stop from one thread of their own, as the cloud's answers do, and a take whose
// start request asks for its address (attachAudioUrl 1) is kept by the cloud server the engine config names. The app's
// LAN setting (LanManager.rewriteIfLan) points that server at the replacement server: the take is posted there as a
// WAV file and its address comes back. Without that setting no cloud is reached and no address comes back.
package com.tt;

import com.lanvifen.wisdomclassstu.plugins.course.LanManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class Cloud {
    /** Where the results come from after stop, one at a time. */
    static final ExecutorService ANSWERS = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "scoring cloud");
        t.setDaemon(true);
        return t;
    });

    private Cloud() {
    }

    /** Posts the take as a WAV file to the cloud's audio store; its address, or null where no cloud is reached. */
    static String keep(String cloud, String id, byte[] pcm) {
        String server = LanManager.rewriteIfLan(cloud);
        if (server.equals(cloud)) return null; // the vendor's own cloud can't be had here
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.replaceFirst("/*$", "") + "/cloud/audio/" + id + ".mp3").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "audio/wav");
            try (OutputStream out = c.getOutputStream()) {
                out.write(wavHeader(pcm.length));
                out.write(pcm);
            }
            if (c.getResponseCode() != 200) return null;
            try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
                return in.useDelimiter("\\A").next().trim();
            }
        } catch (Exception ex) {
            return null;
        }
    }

    /** The 44-byte header of a 16 kHz mono 16-bit WAV file holding n bytes of samples. */
    private static byte[] wavHeader(int n) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(SpeechScorer.RATE).putInt(SpeechScorer.RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        return b.array();
    }
}
