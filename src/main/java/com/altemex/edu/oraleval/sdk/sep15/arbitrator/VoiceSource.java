/*
 * Captures 16 kHz mono 16-bit audio in 200 ms chunks, from a supplied InputStream or from the
 * device microphone, and posts each chunk to Arbitrator as voice or Opus data. When enabled, it
 * runs the UniVadnn detector to end the session on no speech or end of speech. All work runs
 * through a handler from EngineContext: the constructor's last step sends message 2, and message 1
 * drives each read tick. The state callbacks share the SourceContext, the VAD fields and the
 * stopped flag. On stop, the source is closed and Arbitrator receives either the recorded error or
 * the end reason.
 */
package com.altemex.edu.oraleval.sdk.sep15.arbitrator;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.altemex.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.altemex.edu.oraleval.sdk.sep15.SDKError;
import com.altemex.edu.oraleval.sdk.sep15.engine.EngineContext;
import com.altemex.edu.oraleval.sdk.sep15.engine.EngineHandlerCallback;
import com.altemex.edu.oraleval.sdk.sep15.utils.LogBuffer;
import com.altemex.edu.oraleval.sdk.sep15.utils.MapUtils;
import com.altemex.edu.oraleval.sdk.sep15.utils.OralEvalException;
import com.altemex.jni.UniVadnn;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;

/*
 * 负责 voice input, voice detection, end point detection etc.
 */
public class VoiceSource {
    /**
     * Points at the most recently constructed instance. The reading callback reads opusEnabled
     * through it, so with two instances alive, both follow the newer one's flag.
     */
    static public VoiceSource current;
    static public int endWindowMs = 200;//文件的查询间隔时间
    /**
     * 200 ms of 16 kHz, 16-bit mono audio is 200 * 16000 * 2 / 1000 = 6400 bytes per read,
     * matching the AudioRecord format opened below. It is computed once at class load, so changing
     * endWindowMs later does not resize chunks.
     */
    static public int chunkBytes = endWindowMs * 16000 * 2 / 1000;// 每次读取的数据大小
    /**
     * Set by the stopped-state callback and by release. Once true, queued handler messages are
     * logged and dropped, and onEvent ignores events.
     */
    boolean stopped = false;
    SourceContext source;
    c.a.a.a.a<SourceContext> stateMachine;
    /**
     * Becomes true when the detector reports speech onset (a negative result); it selects which
     * VAD results end the session.
     */
    boolean inSpeech = false;//是否说话
    boolean speaking;
    UniVadnn vad;
    private int silentCount;
    /**
     * Set during VAD setup to the configured before-speech time with a 1000 ms floor, and on
     * speech onset to the after-speech time clamped to 20..3000 ms.
     */
    private int waitMs = 2000;
    Handler handler;
    boolean opusEnabled;

    public VoiceSource(final EngineContext context, final InputStream inputStream, boolean opusEnabled) {

        Log.i("VoiceSource", "new " + VoiceSource.class.getSimpleName() + "@ t" + Thread.currentThread().getId() + " VadAfterMs = " + context.getConfig().getVadAfterMs() + " VadBeforeMs = " + context.getConfig().getVadBeforeMs());

        VoiceSource.current = this;
        this.opusEnabled = opusEnabled;
        // Exceptions thrown while processing a message are caught and logged below, so they never
        // propagate out of handleMessage.
        handler = context.createHandler(VoiceSource.class.getSimpleName(), new EngineHandlerCallback() {//创建handler

            @Override
            public void handleMessage(Message msg) {
                if (stopped) {
                    LogBuffer.ONE.w("VoiceSource", "received message " + msg.what + " after handler stopped");
                    return;
                }
                try {
                    switch (msg.what) {
                        // Sent after every read and after entering initialized; passing readTick
                        // to the source context keeps the read loop going.
                        case 1: // go reading loop
                            source.k(VoiceSourceEvent.readTick);
                            break;
                        // Sent only at the end of the constructor, so every state callback below
                        // is already attached when this runs.
                        case 2:
                            stateMachine.p(true, source);
                            break;
                        default:
                            LogBuffer.ONE.e("VoiceSource", "unknown msg " + msg.what);
                            break;
                    }
                } catch (Exception exp) {
                    LogBuffer.ONE.e("VoiceSource", "process message " + msg.what, exp);
                }
            }
        });

        source = new SourceContext();
        // Per the inline comments, stop, readFail and initFail lead to stopped. The nesting places
        // initialized under initOk and reading under readTick, with readTick also leading from
        // reading back to initialized.
        stateMachine = c.a.a.a.c_2.a(VoiceSourceState.endpoint).
                d(c.a.a.a.c_2.b(VoiceSourceEvent.initOk).b(VoiceSourceState.initialized).
                                h(c.a.a.a.c_2.b(VoiceSourceEvent.readTick).b(VoiceSourceState.reading).h(
                                        c.a.a.a.c_2.b(VoiceSourceEvent.readTick).b(VoiceSourceState.initialized),
                                        c.a.a.a.c_2.b(VoiceSourceEvent.stop).a(VoiceSourceState.stopped),//当收到 readFail 或者stop，转换到停止态
                                        c.a.a.a.c_2.b(VoiceSourceEvent.readFail).a(VoiceSourceState.stopped)


                                ),
                                        c.a.a.a.c_2.b(VoiceSourceEvent.stop).a(VoiceSourceState.stopped)
                                ),//当时问题或者被终止，停止态
                        c.a.a.a.c_2.b(VoiceSourceEvent.initFail).a(VoiceSourceState.stopped),
                        c.a.a.a.c_2.b(VoiceSourceEvent.stop).a(VoiceSourceState.stopped)
                );
        // INITIALIZE STATE
        stateMachine.s(VoiceSourceState.endpoint, new c.a.a.a.i.a<SourceContext>() {
            public void c(SourceContext active) throws Exception {
                LogBuffer.ONE.d("VoiceSource", "SM>>" + VoiceSourceState.endpoint.toString());
                // open uses the supplied stream when it is non-null and otherwise starts the
                // microphone. A returned error is kept on the context so the stopped callback can
                // report it.
                SDKError error = active.open(inputStream);
                if (error != null) {
                    active.error = error;
                    active.k(VoiceSourceEvent.initFail);
                } else
                    active.k(VoiceSourceEvent.initOk);
                // When VAD is disabled in config, vad stays null and the reading callback skips
                // detection entirely.
                if (context.getConfig().isVadEnable()) {
                    vad = new UniVadnn(context.getContext().getApplicationContext(), context.getConfig().getVadBeforeMs(), context.getConfig().getVadAfterMs());
                    vad.uniVadSetOption(4, context.getConfig().getLowEnergy());
                    vad.uniVadSetOption(5, context.getConfig().getLowEnergyPenalty());
                    // 数值初始化
                    waitMs = context.getConfig().getVadBeforeMs();

                    // Before-speech wait floor: a configured 500 becomes 1000, while 1500 stays as
                    // is.
                    if (waitMs < 1000) {
                        waitMs = 1000;
                    }
                    // Resets detection so the session starts out waiting for speech.
                    inSpeech = false;
                    silentCount = 0;
                }

            }
        });
        // READY STATE
        stateMachine.s(VoiceSourceState.initialized, new c.a.a.a.i.a<SourceContext>() {
            public void c(SourceContext active) throws Exception {
                LogBuffer.ONE.d("VoiceSource", "SM>>" + VoiceSourceState.initialized.toString());
                // Delays the tick so reads stay about endWindowMs apart. On the first pass
                // lastReadTime is 0, so the delay is 0.
                handler.sendEmptyMessageDelayed(1, active.remainingWaitMs());
            }
        });


        stateMachine.s(VoiceSourceState.stopped, new c.a.a.a.i.a<SourceContext>() {
            public void c(SourceContext active) throws Exception {
                LogBuffer.ONE.d("VoiceSource", "SM>>" + VoiceSourceState.stopped.toString());
                // Set before closing so ticks still queued on the handler, including the one the
                // reading callback sent, are dropped.
                stopped = true;
                active.close();
                // A non-null error from open or a read failure takes precedence over endReason.
                // endReason stays UserAction when nothing else set it, as on an external stop.
                SDKError error = active.error;
                if (error != null)
                    Arbitrator.instance.postEvent(Arbitrator.ArbitratorEvent.exVoiceSourceError, MapUtils.toMap(error, "error"));//声音源错误
                else
                    Arbitrator.instance.postEvent(Arbitrator.ArbitratorEvent.exVoiceSourceEnd, MapUtils.toMap(active.endReason, "reason"));//声音源结束
            }
        });

        stateMachine.s(VoiceSourceState.reading, new c.a.a.a.i.a<SourceContext>() {//当读数据的时候进入此步骤
            public void c(SourceContext active) throws Exception {
                LogBuffer.ONE.d("VoiceSource", "SM>>" + VoiceSourceState.reading.toString());
                try {
                    // A fresh 6400-byte array is allocated for every chunk, and that same array is
                    // placed in the event map.
                    byte[] voiceData = new byte[chunkBytes];
                    boolean end = active.readChunk(voiceData);//读一次数据，判断是否结束状态，未结束两种正常状态，一种是有vad，则需判断vad相关内容
                    // The next tick is queued before this chunk is posted or checked. If this pass
                    // ends in stop, the stopped flag makes the handler drop that tick.
                    handler.sendEmptyMessage(1);//触发下一次读取
                    // Both branches post the same map and differ only in event kind. On stream
                    // end, the final zero-padded chunk is still posted before stopping.
                    if (current.opusEnabled) {
                        HashMap<String, Object> optData = MapUtils.toMap(voiceData, "voiceData");
                        optData.put("audioSessionId", source.audioSessionId);
                        Arbitrator.instance.postEvent(Arbitrator.ArbitratorEvent.exOpusData, optData);
                        if (end) {
                            source.setEndReason(IOralEvalSDK.EndReason.InputStreamEnd);
                            active.k(VoiceSourceEvent.stop);
                            return;
                        }
                    } else {
                        HashMap<String, Object> optData = MapUtils.toMap(voiceData, "voiceData");
                        optData.put("audioSessionId", source.audioSessionId);
                        Arbitrator.instance.postEvent(Arbitrator.ArbitratorEvent.exVoiceData, optData);
                        if (end) {//读结束状态
                            source.setEndReason(IOralEvalSDK.EndReason.InputStreamEnd);
                            active.k(VoiceSourceEvent.stop);
                            return;
                        }
                    }
                    //vad相关
                    if (vad != null) {
                        // Each chunk is cut into 320-byte frames of 160 samples, 10 ms at 16 kHz.
                        // t runs 1..20 over offsets 0..6080 and stops at 21, since 20 * 320 is not
                        // below 6400. A frame that ends the session skips the remaining frames.
                        int t = 0;
                        while (t++ * 320 < voiceData.length) {
                            byte[] vadData = new byte[320];
                            System.arraycopy(voiceData, (t - 1) * 320, vadData, 0, vadData.length);
                            int result = vad.deal(vadData);//JNI调用音频断句库
                            Log.d("VoiceSource", String.valueOf(result));
                            if (!inSpeech) {
                                // Before speech, 1001 ends the session with NoVoice, any negative
                                // result marks speech onset, and other values keep waiting.
                                if(result == 1001) {
                                    source.setEndReason(IOralEvalSDK.EndReason.NoVoice);
                                    LogBuffer.ONE.d("VoiceSource", "SM>>" + source.endReason.name());
                                    active.k(VoiceSourceEvent.stop);//进入stop状态，之后在stopped中查看endReason
                                    return;//不录音了，返回
                                }else if (result < 0) {
                                    //开始
                                    inSpeech = true;
                                    silentCount = 0;
                                    speaking = false;
                                    // After-speech wait clamp: 5000 becomes 3000, and 10 becomes
                                    // 20.
                                    waitMs = context.getConfig().getVadAfterMs();
                                    if (waitMs > 3000) {
                                        waitMs = 3000;
                                    }
                                    if (waitMs < 20) {
                                        waitMs = 20;
                                    }
                                }
                            } else {
                                // Once in speech, any positive result ends with VoiceEnd; zero or
                                // negative results continue.
                                if (result > 0) {
                                    //结束
                                    source.setEndReason(IOralEvalSDK.EndReason.VoiceEnd);
                                    LogBuffer.ONE.d("VoiceSource", "SM>>" + source.endReason.name());
                                    active.k(VoiceSourceEvent.stop);
                                    return;
                                }
                            }
                        }
                    }

                } catch (OralEvalException e) {
                    // The SDKError is kept so the stopped callback posts exVoiceSourceError
                    // instead of an end reason.
                    active.error = e.getError();
                    active.k(VoiceSourceEvent.readFail);
                    LogBuffer.ONE.e("VoiceSource", "reading", e.getError().exp);
                }

            }
        });

        handler.sendEmptyMessage(2);
    }

    /**
     * Tears down without posting any Arbitrator event: it marks stopped, closes the stream or
     * recorder, and frees the detector. A second call finds the resources already nulled and skips
     * them.
     */
    public void release() {
        LogBuffer.ONE.i("VoiceSource", "quit VoiceSource");
        stopped = true;
        source.close();
        if (vad != null) {
            vad.release();
            vad = null;
        }
    }

    /**
     * Only stop is acted on, and only while not stopped; it reaches the source context through f,
     * not k. Other events are ignored.
     */
    public void onEvent(VoiceSourceEvent event, HashMap<String, Object> optionData) {
        if (stopped)
            return;
        if (event.equals(VoiceSourceEvent.stop)) {
            LogBuffer.ONE.i("LJ", "VoiceSource stop");
            source.f(VoiceSourceEvent.stop);
        }
    }

    public enum VoiceSourceEvent implements c.a.a.a.b_2 {
        initOk,

        initFail,

        readTick,

        readFail,//读取文件报错

        stop,//停止

    }

    public enum VoiceSourceState implements c.a.a.a.e_2 {
        endpoint,//初始化状态

        initialized,//读数据前一刻

        reading,//读数据

        stopped;//停止状态

    }

    /**
     * Holds the session input (stream or recorder), read timing, retry and silence counters, and
     * the error or end reason reported on stop.
     */
    static class SourceContext extends c.a.a.a.f_2 {//数据源
        /**
         * All-zero chunk used to pad the unfilled tail of ended or failed reads.
         */
        static final byte[] zeroBuffer = new byte[chunkBytes];
        InputStream inputStream;//输入流
        AudioRecord recorder;//录音实例，在读入数据时使用
        /**
         * Time the last complete chunk was read, 0 until then; remainingWaitMs measures from it.
         */
        long lastReadTime;
        SDKError error;//报错内容,在SourceContext中未用过
        private IOralEvalSDK.EndReason endReason = IOralEvalSDK.EndReason.UserAction;//当内容读完或出现错误时，此原因配置
        /**
         * Stays -1 for stream input, or when the recorder's session id lookup fails.
         */
        int audioSessionId = -1;

        /**
         * Counts down all-zero microphone reads: the fifth zero read before any nonzero one
         * throws. The first nonzero read sets it to -1, which turns the check off for the session.
         */
        int allZeroChunks = 5;

        /**
         * Decremented by each microphone read returning 0 or less: the first two failures pad and
         * retry, and the third throws. Nothing restores it.
         */
        int readRetries = 3;

        SourceContext() {
            super("cVoiceSource");
        }

        /**
         * Closes whichever input open set up, the stream if present and otherwise the recorder.
         * Exceptions are swallowed and the fields are nulled, so a repeated call does nothing.
         */
        void close() {//close InputStream
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
                inputStream = null;
            } else if (recorder != null) {
                try {
                    recorder.stop();
                } catch (Exception e) {
                }
                try {
                    recorder.release();
                } catch (Exception e) {
                }

                recorder = null;
            }
        }

        /**
         * Returns 0 once more than endWindowMs has passed; otherwise endWindowMs minus elapsed
         * minus 10. For example, 150 ms elapsed gives 200 - 150 - 10 = 40.
         */
        int remainingWaitMs() {
            long timePast = System.currentTimeMillis() - lastReadTime;
            if (timePast > endWindowMs) {
                return 0;
            }
            return (int) (endWindowMs - timePast - 10);
        }

        SDKError open(InputStream inputStream) {

            if (inputStream != null) {
                this.inputStream = inputStream;
                return null;
            } else
                try {

                    // 16 kHz, mono, 16-bit PCM with a 32000-byte buffer, which is one second of
                    // audio in this format.
                    recorder = new AudioRecord(
                            MediaRecorder.AudioSource.DEFAULT,
                            16000,
                            AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT,
                            32000
                    );//录音实例
                    // Waits at most two 50 ms sleeps for initialization, then starts recording
                    // regardless. A failure there becomes the Device -1001 error below.
                    int retrymax = 2;
                    while (recorder.getState() != AudioRecord.STATE_INITIALIZED && retrymax > 0) {
                        Thread.sleep(50);
                        retrymax--;
                    }
                    recorder.startRecording();
                    audioSessionId = -1;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        return null;
                    } else {
                        try {
                            if (recorder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                // Looked up by reflection; any failure is logged and leaves
                                // audioSessionId at -1.
                                Method getAudioSessionId = recorder.getClass().getDeclaredMethod("getAudioSessionId");
                                audioSessionId = (Integer) getAudioSessionId.invoke(recorder);
                            }
                        } catch (Exception exp) {
                            LogBuffer.ONE.e("VoiceSource", "getting audio session id", exp);
                        }

                    }
                    return null;
                } catch (IllegalStateException e) {
                    return new SDKError(SDKError.Category.Device, -1001, e);
                } catch (Exception e) {
                    return new SDKError(SDKError.Category.Device, -1001, e);
                }

        }

        /**
         * Fills the whole buffer, looping over short reads. It returns true only when stream input
         * ends; microphone input instead throws OralEvalException after repeated failures or
         * silence.
         */
        boolean readChunk(byte[] bytes) throws OralEvalException {//读录音并存入bytes中
            int need = bytes.length;
            while (need > 0) {
                int read;
                if (inputStream != null) {
                    try {
                        read = inputStream.read(bytes, bytes.length - need, need);
                        // End of stream: the unfilled tail is zero-padded so the caller still gets
                        // a full chunk, and lastReadTime is left unchanged.
                        if (read <= 0) {
                            LogBuffer.ONE.i("VoiceSource", "input voice stream ended with read return " + read);
                            System.arraycopy(zeroBuffer, 0, bytes, bytes.length - need, need);
                            return true;
                        }
                    } catch (IOException e) {
                        // Stream I/O errors map to Device -1002, while microphone errors use
                        // -1001.
                        throw new OralEvalException(new SDKError(SDKError.Category.Device, -1002, e));
                    }
                } else
                    try {
                        read = recorder.read(bytes, bytes.length - need, need);
                        if (read <= 0) {
                            // Starting from 3, the first failure leaves 2, the second leaves 1,
                            // and the third reaches 0 and throws.
                            if (readRetries > 0) {
                                readRetries--;
                            }
                            if (readRetries <= 0) {
                                throw new OralEvalException(new SDKError(SDKError.Category.Device, -1001, new RuntimeException("read returns " + read)));
                            }
                            LogBuffer.ONE.w("VoiceSource", "read returns " + read + " time -" + readRetries);
                            if (read == AudioRecord.ERROR_INVALID_OPERATION) {
                                int status = recorder.getState();
                                LogBuffer.ONE.w("VoiceSource", "audio record status:" + status);
                                int recording = recorder.getRecordingState();
                                LogBuffer.ONE.w("VoiceSource", "is audio recording?" + (recording == AudioRecord.RECORDSTATE_RECORDING));

                            }
                            // Pads the rest and sets read to 0, so need is unchanged and the loop
                            // reads the same span again.
                            System.arraycopy(zeroBuffer, 0, bytes, bytes.length - need, need);
                            read = 0;
                        }
                        if (allZeroChunks > 0) {
                            boolean allZero = true;
                            // Checks only the bytes just read. After a failed read the range is
                            // empty, so it counts as all zero.
                            for (int i = bytes.length - need; i < bytes.length - need + read; i++) {
                                if (bytes[i] != 0) {
                                    allZero = false;
                                    break;
                                }
                            }
                            if (allZero) {
                                allZeroChunks--;
                                if (allZeroChunks == 0) {
                                    throw new OralEvalException(new SDKError(SDKError.Category.Device, -1001,
                                            new RuntimeException("all zero data from microphone"))
                                    );
                                }
                            } else {
                                allZeroChunks = -1;
                            }
                        }
                    } catch (OralEvalException ex) {
                        // Rethrown as is so the generic catch below does not wrap it a second
                        // time.
                        throw ex;
                    } catch (Exception e) {
                        throw new OralEvalException(new SDKError(SDKError.Category.Device, -1001, e));
                    }
                need -= read;
            }
            // Stamped only after a full chunk, so remainingWaitMs paces the next tick from this
            // moment.
            lastReadTime = System.currentTimeMillis();
            return false;
        }

        public void setEndReason(IOralEvalSDK.EndReason endReason) {
            this.endReason = endReason;
        }
    }
}
