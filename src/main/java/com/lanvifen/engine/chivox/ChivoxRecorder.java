/*
 * Runs each take on its own thread. start stops any earlier take, then the thread opens
 * AudioRecord, writes a WAV header with size 0, streams 100 ms chunks to the file and callback
 * while keeping pace with real time, and on stop rewrites the header with the real size. mTake
 * holds the current take: stop clears its running flag and waits for the thread. The thread clears
 * mTake when it ends, unless a newer take has replaced it.
 */
package com.lanvifen.engine.chivox;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 录音机（各评测引擎共用）：从麦克风录 16 kHz 单声道 16 位 PCM，写成 WAV 文件，同时把每块数据交给回调。
 * 同一时间只录一路：start 会先停掉上一路。回调在录音线程上执行：onStarted，若干次 onData，最后 onStopped
 * （出错时 onError）。
 */
public class ChivoxRecorder {
    public static final int CHANNELS = 1;
    public static final int FREQUENCY = 16000;
    /**
     * 16000 samples a second × 2 bytes × 1 channel gives 32000 bytes a second, so CHUNK is 3200
     * bytes.
     */
    private static final int BYTES_PER_SECOND = FREQUENCY * 2 * CHANNELS;
    /** 100 ms per chunk. */
    private static final int CHUNK = BYTES_PER_SECOND / 10;

    /**
     * Made lazily by sharedInstance. getInstance returns it as is, so it may return null.
     */
    private static ChivoxRecorder sInstance;

    public interface Callback {
        void onStarted();

        void onData(byte[] data, int size);

        void onStopped();

        void onError(String error);
    }

    /**
     * Each take has its own running flag, so a later start cannot revive a take that was already
     * stopped.
     */
    private static class Take {
        volatile boolean running = true;
        Thread thread;
    }

    private volatile Take mTake;

    public static synchronized ChivoxRecorder sharedInstance() {
        if (sInstance == null) {
            sInstance = new ChivoxRecorder();
        }
        return sInstance;
    }

    /** The shared recorder if one was made already, else null. */
    public static ChivoxRecorder getInstance() {
        return sInstance;
    }

    /**
     * True from start until the thread ends or stop is called.
     */
    public boolean isRunning() {
        Take take = mTake;
        return take != null && take.running;
    }

    public void start(final String wavPath, final Callback callback) {
        // The previous take has finished, or 3 s have passed, before the new thread starts.
        stop();
        final Take take = new Take();
        take.thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(take, wavPath, callback);
            }
        }, "ChivoxRecorder");
        // Set before the thread starts, so the thread's final check can tell whether it is still
        // the current take.
        mTake = take;
        take.thread.start();
    }

    /** Ends the current take and waits for its last callback, unless called from the recording thread itself. */
    public void stop() {
        Take take = mTake;
        if (take == null) {
            return;
        }
        take.running = false;
        // Joining from the recording thread, for example when stop is called inside onData, would
        // wait on itself. Only other threads wait, and for at most 3 s.
        if (take.thread != Thread.currentThread()) {
            try {
                take.thread.join(3000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void record(Take take, String wavPath, Callback callback) {
        AudioRecord recorder = null;
        RandomAccessFile out = null;
        long dataBytes = 0;
        try {
            int minBuffer = AudioRecord.getMinBufferSize(FREQUENCY, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, FREQUENCY, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, CHUNK * 2));
            // Throwing here sends the failure to the catch block, which reports it through
            // onError.
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("录音设备初始化失败");
            }
            if (wavPath != null) {
                File parent = new File(wavPath).getParentFile();
                if (parent != null) parent.mkdirs();
                out = new RandomAccessFile(wavPath, "rw");
                // Truncates any older file at the same path before the placeholder header is
                // written.
                out.setLength(0);
                out.write(wavHeader(0));
            }
            recorder.startRecording();
            if (callback != null) callback.onStarted();
            byte[] buffer = new byte[CHUNK];
            long begin = SystemClock.elapsedRealtime();
            while (take.running) {
                int n = recorder.read(buffer, 0, buffer.length);
                // A negative read is an error code from AudioRecord and ends the take with
                // onError.
                if (n < 0) {
                    throw new IllegalStateException("录音失败(" + n + ")");
                }
                if (n > 0) {
                    if (out != null) out.write(buffer, 0, n);
                    dataBytes += n;
                    if (callback != null) callback.onData(buffer, n);
                }
                // Keeps to real time where the device hands out audio faster than it is spoken.
                long ahead = dataBytes * 1000 / BYTES_PER_SECOND - (SystemClock.elapsedRealtime() - begin);
                // For example, after ten chunks, 32000 bytes or 1000 ms of audio, with only 800 ms
                // elapsed, the thread sleeps 200 ms.
                if (ahead > 0) {
                    Thread.sleep(ahead);
                }
            }
            // Cleared before onStopped, so isRunning is already false inside that callback.
            take.running = false;
            closeRecorder(recorder);
            recorder = null;
            if (out != null) {
                // Overwrites the size-0 placeholder with the header for the real data length.
                out.seek(0);
                out.write(wavHeader(dataBytes));
                out.close();
                out = null;
            }
            if (callback != null) callback.onStopped();
        } catch (Exception e) {
            // On failure, the file is closed with its size-0 header, and onError gets the message,
            // or "null" when there is none.
            take.running = false;
            closeRecorder(recorder);
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            if (callback != null) callback.onError(String.valueOf(e.getMessage()));
        } finally {
            // Leaves mTake alone when start has already installed a newer take.
            if (mTake == take) {
                mTake = null;
            }
        }
    }

    private static void closeRecorder(AudioRecord recorder) {
        if (recorder != null) {
            try {
                // stop throws when recording never started, for example after an init failure.
                // Ignoring that still lets release run.
                recorder.stop();
            } catch (IllegalStateException ignored) {
            }
            recorder.release();
        }
    }

    /**
     * Builds the 44-byte RIFF/WAVE header: RIFF size 36 + data, fmt size 16, format 1 (PCM), block
     * align 2, 16 bits. For one second of audio, data is 32000 and the RIFF size is 32036.
     */
    private static byte[] wavHeader(long dataBytes) {
        byte[] h = new byte[44];
        put(h, 0, "RIFF");
        putInt(h, 4, (int) (36 + dataBytes));
        put(h, 8, "WAVEfmt ");
        putInt(h, 16, 16);
        h[20] = 1;
        h[22] = (byte) CHANNELS;
        putInt(h, 24, FREQUENCY);
        putInt(h, 28, BYTES_PER_SECOND);
        h[32] = (byte) (2 * CHANNELS);
        h[34] = 16;
        put(h, 36, "data");
        putInt(h, 40, (int) dataBytes);
        return h;
    }

    private static void put(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) b[at + i] = (byte) s.charAt(i);
    }

    /**
     * Writes little-endian, as WAV requires. For example, 16000 (0x3E80) becomes the bytes 80 3E
     * 00 00.
     */
    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
        b[at + 2] = (byte) (v >> 16);
        b[at + 3] = (byte) (v >> 24);
    }
}
