/*
 * Coordinates one oral-evaluation session: it picks which recognition route to start from the
 * settings and from static fallback memory, routes events from the voice source and the engines,
 * and hands the final result or error to the SDK callback. The route can be the private protocol
 * on the primary or a custom address, the private protocol on a backup port, HTTP, or the private
 * protocol alongside an offline engine. Components report through handleExternalEvent, which
 * stores results and errors in RecognitionState and passes a MachineEvent to it. The MachineState
 * callbacks registered in the constructor start engines, schedule handler messages and, on
 * stopped, tear everything down. The static fields fallbackMode, backupIp and backupSwitchTime
 * carry a successful backup route into sessions built within fifteen minutes.
 */
package com.altemex.edu.oraleval.sdk.sep15.arbitrator;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import c.a.a.a.f_2;

import com.altemex.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.altemex.edu.oraleval.sdk.sep15.SDKError;
import com.altemex.edu.oraleval.sdk.sep15.engine.EngineContext;
import com.altemex.edu.oraleval.sdk.sep15.engine.EngineHandlerCallback;
import com.altemex.edu.oraleval.sdk.sep15.utils.AddressProvider;
import com.altemex.edu.oraleval.sdk.sep15.utils.LogBuffer;
import com.altemex.edu.oraleval.sdk.sep15.utils.OpusRegistry;
import com.altemex.edu.oraleval.sdk.sep15.utils.OralEvalEnum;

import java.util.HashMap;

import net.sourceforge.lame.Lame;

public class Arbitrator {
    /**
     * Which route succeeded last: fsPriv is the primary private address, fsPriv2 is the private
     * protocol on the backup port, fsHttp is the HTTP engine; the constructor reads it to pick the
     * starting state of the next session.
     */
    enum FallbackMode { fsPriv, fsPriv2, fsHttp };

    /**
     * States named in the constructor's chains; each state except stopped has a callback that
     * starts or switches engines, and stopped ends the session.
     */
    public enum MachineState implements c.a.a.a.e_2 {
        privRunning, privRunning_ip_port2, httpRunning, waittingResult, 
        privAndOfflineRunning, stopped
    }

    /**
     * Events that handleExternalEvent derives from ExternalEvent values and passes to state.f;
     * which of them matter depends on the chain the constructor built.
     */
    enum MachineEvent implements c.a.a.a.b_2 {
        stop, privDNSErr, privConnErr, privErr, contentError, privErr2, httpErr, gotOnlineResult, gotOfflineResult, gotResult, offlineErr, offlineAndOnlineAllError, voiceError
    }

    /**
     * Per-session store of online and offline results, errors, the end reason and the resolved DNS
     * host, plus the optional MP3 encoder; the stopped callback reads it to decide between onStop
     * and onError.
     */
    static class RecognitionState extends f_2 {
        String onlineResult;
        String onlineResultUrl;
        String resultUrl;
        private String offlineResult;
        private IOralEvalSDK.OfflineSDKError offlineError;
        /**
         * Shared 10 KB output area for both encodeMp3 and flushMp3; each result is copied out, so
         * the buffer can be reused on the next call.
         */
        private final byte[] buffer = new byte[1024 * 10];
        SDKError error;
        /**
         * Set only by exStop (and by exVoiceSourceEnd falling through); the backup-port and HTTP
         * callbacks then schedule message 1 so that a stop is sent again to the newly started
         * engine.
         */
        private boolean delayCheck;
        /**
         * Stays false when MP3 is not requested or encoder initialization returns nonzero, which
         * makes encodeMp3 return its input unchanged.
         */
        private boolean mp3Ready;
        /**
         * Defaults to UserAction, which gives the 600 ms wait in waittingResult unless
         * exVoiceSourceEnd supplies another reason.
         */
        private IOralEvalSDK.EndReason endReason = IOralEvalSDK.EndReason.UserAction;
        /**
         * Host recorded on a private connection error; the backup-port callback resolves its
         * address from it when no backupIp is remembered.
         */
        String dns;

        /**
         * The encoder is set up for 16000 Hz mono. If initialization fails, encodeMp3 hands the
         * PCM on unchanged.
         */
        public RecognitionState(boolean mp3) {
            super("cArbitrator");
            if(mp3) {
                // Any nonzero return counts as failure, and the session then goes on with PCM.
                int r = Lame.initializeEncoder(16000, 1);
                mp3Ready = r == 0;
                if (r != 0) {
                    LogBuffer.ONE.e(TAG, "can not initialize mp3 encoder. give up, use pcm instead");
                }
            }
        }

        public void setOfflineResult(String result) {
            offlineResult = result;
        }

        public void setError(SDKError error) {
            this.error = error;

        }

        public void setOnlineResult(String result) {
            this.onlineResult = result;
        }

        public void setOnlineResultUrl(String result) {
            this.onlineResultUrl = result;
        }

        public void setResultUrl(String result) {
            this.resultUrl = result;
        }

        public void setOfflineError(IOralEvalSDK.OfflineSDKError error) {
            this.offlineError = error;

        }

        public void setEndReason(IOralEvalSDK.EndReason s) {
            endReason = s;
        }

        /**
         * Encodes one chunk of 16-bit mono PCM; returns the PCM unchanged when the encoder is not
         * ready, null on an encoder error, and otherwise a copy of the produced bytes, which may
         * be empty while the encoder is still buffering.
         */
        public byte[] encodeMp3(byte[] voiceData) {
            if (!mp3Ready) {
                return voiceData;
            }
            // Two bytes per 16-bit sample: a 3200-byte chunk (100 ms at 16000 Hz) gives 1600
            // samples.
            int samplesPerChannel = voiceData.length / 2;
            // The same array is passed for both channel arguments because the input is mono.
            int bytes = Lame.encode(voiceData, voiceData, samplesPerChannel, buffer, buffer.length);
            // A negative count is an encoder error; null tells the caller to send nothing for this
            // chunk.
            if (bytes < 0) {
                LogBuffer.ONE.e(TAG, "mp3 encoder error:" + bytes);
                return null;
            }
            byte[] out = new byte[bytes];
            System.arraycopy(buffer, 0, out, 0, bytes);
            return out;
        }

        /**
         * Drains the remaining MP3 frames and closes the encoder, so no encodeMp3 call may follow
         * in this session; on error it returns an empty array, which the caller skips.
         */
        public byte[] flushMp3() {
            int bytes = Lame.flushEncoder(buffer, buffer.length);
            Lame.closeEncoder();
            if (bytes < 0) {
                LogBuffer.ONE.e(TAG, "flush mp3 encoder error:" + bytes);
                return new byte[0];
            }
            byte[] out = new byte[bytes];
            System.arraycopy(buffer, 0, out, 0, bytes);
            return out;
        }


        public IOralEvalSDK.OfflineSDKError getOfflineError() { return offlineError; }
        public String getOfflineResult() {
            return offlineResult;
        }

        public SDKError getError() {
            return error;
        }

        public String getOnlineResult() {
            return onlineResult;
        }

        public String getOnlineResultUrl() {
            return onlineResultUrl;
        }

        public String getResultUrl() {
            return resultUrl;
        }


        public String getDns() { return dns; }

        public IOralEvalSDK.EndReason getEndReason() {
            return endReason;
        }


        /**
         * Read by the privRunning_ip_port2 and httpRunning callbacks when they start a replacement
         * engine.
         */
        public boolean needsDelayedCheck() { return delayCheck; }
        public void setNeedsDelayedCheck(boolean b) { delayCheck = b; }

        /**
         * Stops the voice source, then asks each engine that currently exists (HTTP, private,
         * offline) for its result; driven by handler message 2 from the waittingResult callback.
         */
        public void fetchResult() {
            VoiceSource.current.onEvent(VoiceSource.VoiceSourceEvent.stop, null);
            OnlineHttpEngine eng = OnlineHttpEngine.instance;
            if(eng != null) {
                eng.handleEvent(OnlineHttpEngine.OnlineExternalEvent.eGetResult, null);
            }
            OnlinePriv p = OnlinePriv.current;
            if(p != null) {
                p.handleEvent(OnlinePriv.ExternalEvent.eGetResult, null);
            }
            OfflineEngine r = OfflineEngine.instance;
            if(r != null) {
                r.handleEvent(OfflineEngine.OfflineExternalEvent.eGetResult, null);
            }
        }

        public void setDns(String dns) {
            this.dns = dns;
        }
    }

    /**
     * Events reported by the voice source and engines; most calls put their payload in the ext map
     * under keys such as "error", "result", "url", "dns", "port" and "voiceData".
     */
    public enum ExternalEvent {
        exOnlinePrivError_dns, exOnlinePrivError_conn, exOnlinePrivError_other,
        exVoiceSourceError, exVoiceSourceEnd, exOnlineHttpError, exOnlineHttpResult, exStop, exOnlinePrivResult,
        exVoiceData, exOfflineResult, exOfflineError,exCancel, exOpusData
    }

    private final static String TAG = "Arbitrator";
    /**
     * Set to the newest Arbitrator in its constructor, so it points at the latest session.
     */
    public static Arbitrator instance;
    Handler handler;
    EngineContext config;

    /**
     * The static fallback fields outlive a session, so the route chosen by one evaluation steers
     * the next one.
     */
    static FallbackMode fallbackMode = FallbackMode.fsPriv;
    /**
     * nanoTime of the first switch to a backup route; it is set only while zero and reset to zero
     * by the full-backup branch.
     */
    static long backupSwitchTime = 0;
    /**
     * Host from the "dns" key of a private result received on the backup port; the backup-port
     * callback prefers it over resolving the recorded DNS host.
     */
    static String backupIp = null;
    /**
     * Incremented on each retry-mode HTTP start; its value modulo 3 picks the backup IP.
     */
    static int retryCount = 0;
    /**
     * Once true, handler messages and external events are ignored; set by the stopped callback and
     * by exCancel.
     */
    boolean stopped = false;
    c.a.a.a.a<RecognitionState> machine;
    RecognitionState state;
    /**
     * Guards onStart so it is called only for the first exVoiceData chunk.
     */
    boolean audioStarted = false;

    /**
     * Creates the voice source and handler, chooses one of seven route chains in priority order,
     * then registers a callback for each MachineState.
     */
    public Arbitrator(final EngineContext config) {
        Log.i(TAG, "new " + Arbitrator.class.getSimpleName() + "@ t" + Thread.currentThread().getId());
        // Assigned first so that components created below already see the new instance.
        instance = this;
        this.config = config;
        // Neither object is kept in a field; later code reaches them through VoiceSource.current
        // and OpusRegistry.opusBuffers.
        new OpusRegistry();
        new VoiceSource(config, config.getSettings().getAudioStream(), config.getSettings().isReTry());
        // Message 1 passes MachineEvent.stop to state.k, and message 2 runs fetchResult;
        // exceptions are logged instead of being thrown out of the handler.
        handler = config.createHandler(Arbitrator.class.getSimpleName(), new EngineHandlerCallback() {
            @Override
            public void handleMessage(Message msg) {
                // Delayed messages can still arrive after teardown, and they must not touch
                // released components.
                if(stopped) {
                    LogBuffer.ONE.w(TAG, "received message " + msg.what +  " after handler stopped");
                    return;
                }
                try {
                    switch (msg.what) {
                        case 2:
                            state.fetchResult();
                            break;
                        case 1:
                            state.k(MachineEvent.stop);
                            break;
                        default:
                            LogBuffer.ONE.e(TAG, "unknown msg " + msg.what);
                    }
                } catch (Exception ex) {
                    LogBuffer.ONE.e(TAG, "process message " + msg.what, ex);
                }
            }
        });
        // Built before any chain, since every callback and handleExternalEvent works on this
        // object.
        state = new RecognitionState(config.getSettings().isMp3Audio());
        LogBuffer.ONE.d(TAG, "current nanoTime:" + System.nanoTime());
        // Branch order matters: retry, then a custom host with a positive port, then async, then
        // the offline fallback, then a remembered HTTP or backup-port route, and finally the full
        // fallback chain.
        if (config.getSettings().isReTry()) {
            machine = c.a.a.a.c_2.a(MachineState.httpRunning).d(
                    c.a.a.a.c_2.b(MachineEvent.stop).b(MachineState.waittingResult)
                            .h(c.a.a.a.c_2.b(MachineEvent.httpErr).a(MachineState.stopped),
                                    c.a.a.a.c_2.b(MachineEvent.gotOnlineResult).a(MachineState.stopped),
                                    c.a.a.a.c_2.b(MachineEvent.voiceError).a(MachineState.stopped)),
                    c.a.a.a.c_2.b(MachineEvent.httpErr).a(MachineState.stopped),
                    c.a.a.a.c_2.b(MachineEvent.voiceError).a(MachineState.stopped)

            );
        } else if (!TextUtils.isEmpty(config.getCustomHost()) && config.getCustomPort() > 0) {
            // With a custom address the chain pairs private DNS, connection and other errors with
            // stopped, so there is no fallback route.
            LogBuffer.ONE.d(TAG, "using user specified addr " + config.getCustomHost() + ":" + config.getCustomPort());
            machine = c.a.a.a.c_2.a(MachineState.privRunning).d(
                    c.a.a.a.c_2.b(MachineEvent.privDNSErr).a(MachineState.stopped),
                    c.a.a.a.c_2.b(MachineEvent.privConnErr).a(MachineState.stopped),
                    c.a.a.a.c_2.b(MachineEvent.stop).b(MachineState.waittingResult)
                            .h(c.a.a.a.c_2.b(MachineEvent.privDNSErr).a(MachineState.stopped),
                                    c.a.a.a.c_2.b(MachineEvent.privConnErr).a(MachineState.stopped),
                                    c.a.a.a.c_2.b(MachineEvent.privErr).a(MachineState.stopped),
                                    c.a.a.a.c_2.b(MachineEvent.gotOnlineResult).a(MachineState.stopped)
                            ),
                    c.a.a.a.c_2.b(MachineEvent.voiceError).a(MachineState.stopped),
                    c.a.a.a.c_2.b(MachineEvent.privErr).a(MachineState.stopped)
            );
        } else if (config.getSettings().isAsyncRecognize()) {
            // Turning this setting off here also keeps handleExternalEvent out of its offline
            // branch for this session.
            if(config.getSettings().is_useOfflineWhenFailedToConnectToServer()) {
                config.getSettings().set_useOfflineWhenFailedToConnectToServer(false);
            }
            // Same chain as the custom-address case; only the privRunning callback picks the
            // primary address instead.
            machine = c.a.a.a.c_2.a(MachineState.privRunning).d(
                    c.a.a.a.c_2.b(MachineEvent.privDNSErr).a(MachineState.stopped),
                    c.a.a.a.c_2.b(MachineEvent.privConnErr).a(MachineState.stopped),
                    c.a.a.a.c_2.b(MachineEvent.stop).b(MachineState.waittingResult)
                            .h(c.a.a.a.c_2.b(MachineEvent.privDNSErr).a(MachineState.stopped),
                                    c.a.a.a.c_2.b(MachineEvent.privConnErr).a(MachineState.stopped),
                                    c.a.a.a.c_2.b(MachineEvent.privErr).a(MachineState.stopped),
                                    c.a.a.a.c_2.b(MachineEvent.gotOnlineResult).a(MachineState.stopped)
                            ),
                    c.a.a.a.c_2.b(MachineEvent.voiceError).a(MachineState.stopped),
                    c.a.a.a.c_2.b(MachineEvent.privErr).a(MachineState.stopped)
            );
        }  else if (config.getSettings().is_useOfflineWhenFailedToConnectToServer()) {
            // Private and offline engines start together; only the combined gotResult and
            // offlineAndOnlineAllError events, or a voice error, are paired with stopped.
            machine = c.a.a.a.c_2.a(MachineState.privAndOfflineRunning).d(
                    c.a.a.a.c_2.b(MachineEvent.stop).b(MachineState.waittingResult)
                            .h(c.a.a.a.c_2.b(MachineEvent.gotResult).a(MachineState.stopped),
                                    c.a.a.a.c_2.b(MachineEvent.offlineAndOnlineAllError).a(MachineState.stopped),
                                    c.a.a.a.c_2.b(MachineEvent.voiceError).a(MachineState.stopped)),
                    c.a.a.a.c_2.b(MachineEvent.gotResult).a(MachineState.stopped),
                    c.a.a.a.c_2.b(MachineEvent.offlineAndOnlineAllError).a(MachineState.stopped),
                    c.a.a.a.c_2.b(MachineEvent.voiceError).a(MachineState.stopped)
            );
        } else if (fallbackMode.equals(FallbackMode.fsHttp) && System.nanoTime() - backupSwitchTime < 1000000000l * 60 * 15l) {
            // 1000000000 * 60 * 15 ns is fifteen minutes: an HTTP success at time T sends sessions
            // created before T + 15 min straight to HTTP.
            LogBuffer.ONE.d(TAG, "using http backup");
            machine = c.a.a.a.c_2.a(MachineState.httpRunning).d(
                    c.a.a.a.c_2.b(MachineEvent.stop).b(MachineState.waittingResult)
                            .h(c.a.a.a.c_2.b(MachineEvent.httpErr).a(MachineState.stopped),
                                    c.a.a.a.c_2.b(MachineEvent.gotOnlineResult).a(MachineState.stopped),
                                    c.a.a.a.c_2.b(MachineEvent.voiceError).a(MachineState.stopped)),
                    c.a.a.a.c_2.b(MachineEvent.httpErr).a(MachineState.stopped),
                    c.a.a.a.c_2.b(MachineEvent.voiceError).a(MachineState.stopped)
            );

        }else if (fallbackMode.equals(FallbackMode.fsPriv2) && System.nanoTime() - backupSwitchTime < 1000000000l * 60 * 15l) {
            // A remembered backup-port success within fifteen minutes starts on
            // privRunning_ip_port2; privErr2 from there is paired with httpRunning.
            LogBuffer.ONE.d(TAG, "using ip and backup port "+backupIp+":"+AddressProvider.backupPort(config.getSettings().getOralEvalMode() == OralEvalEnum.OnlineCH));
            machine = c.a.a.a.c_2.a(MachineState.privRunning_ip_port2).d(
                    c.a.a.a.c_2.b(MachineEvent.contentError).a(MachineState.stopped),
                    c.a.a.a.c_2.b(MachineEvent.privErr2).b(MachineState.httpRunning).h(
                            c.a.a.a.c_2.b(MachineEvent.stop).b(MachineState.waittingResult)
                                    .h(c.a.a.a.c_2.b(MachineEvent.contentError).a(MachineState.stopped),
                                            c.a.a.a.c_2.b(MachineEvent.privErr2).b(MachineState.httpRunning),
                                            c.a.a.a.c_2.b(MachineEvent.httpErr).a(MachineState.stopped),
                                            c.a.a.a.c_2.b(MachineEvent.gotOnlineResult).a(MachineState.stopped),
                                            c.a.a.a.c_2.b(MachineEvent.voiceError).a(MachineState.stopped)),
                            c.a.a.a.c_2.b(MachineEvent.httpErr).a(MachineState.stopped),
                            c.a.a.a.c_2.b(MachineEvent.voiceError).a(MachineState.stopped)),
                    c.a.a.a.c_2.b(MachineEvent.stop).b(MachineState.waittingResult),
                    c.a.a.a.c_2.b(MachineEvent.voiceError).a(MachineState.stopped)
            );
        } else {
            // Past the window, or with no remembered backup, the fallback memory is cleared so the
            // next backup success restarts the fifteen-minute clock.
            fallbackMode = FallbackMode.fsPriv;
            backupIp = null;
            backupSwitchTime = 0;
            LogBuffer.ONE.d(TAG, "using full backup");

            // In the full chain, DNS and connection errors are paired with privRunning_ip_port2,
            // privErr and privErr2 with httpRunning, and content errors, HTTP errors, voice errors
            // and online results with stopped.
            machine = c.a.a.a.c_2.a(MachineState.privRunning).d(
                    c.a.a.a.c_2.b(MachineEvent.contentError).a(MachineState.stopped),

                    c.a.a.a.c_2.b(MachineEvent.privDNSErr).b(MachineState.privRunning_ip_port2).h(
                            c.a.a.a.c_2.b(MachineEvent.contentError).a(MachineState.stopped),
                            c.a.a.a.c_2.b(MachineEvent.privErr2).b(MachineState.httpRunning).h(c.a.a.a.c_2.b(MachineEvent.stop).b(MachineState.waittingResult),
                                    c.a.a.a.c_2.b(MachineEvent.httpErr).a(MachineState.stopped),
                                    c.a.a.a.c_2.b(MachineEvent.voiceError).a(MachineState.stopped),
                                    c.a.a.a.c_2.b(MachineEvent.gotOnlineResult).a(MachineState.stopped)),
                            c.a.a.a.c_2.b(MachineEvent.stop).b(MachineState.waittingResult),
                            c.a.a.a.c_2.b(MachineEvent.privDNSErr).b(MachineState.httpRunning),
                            c.a.a.a.c_2.b(MachineEvent.privConnErr).b(MachineState.httpRunning),
                            c.a.a.a.c_2.b(MachineEvent.voiceError).a(MachineState.stopped)
                    ),
                    c.a.a.a.c_2.b(MachineEvent.privConnErr).b(MachineState.privRunning_ip_port2),
                    c.a.a.a.c_2.b(MachineEvent.privErr).b(MachineState.httpRunning),
                    c.a.a.a.c_2.b(MachineEvent.stop).b(MachineState.waittingResult)
                            .h(c.a.a.a.c_2.b(MachineEvent.contentError).a(MachineState.stopped),
                                    c.a.a.a.c_2.b(MachineEvent.privConnErr).b(MachineState.privRunning_ip_port2),
                                    c.a.a.a.c_2.b(MachineEvent.privDNSErr).b(MachineState.privRunning_ip_port2),
                                    c.a.a.a.c_2.b(MachineEvent.privErr).b(MachineState.privRunning_ip_port2),
                                    c.a.a.a.c_2.b(MachineEvent.privErr2).b(MachineState.httpRunning),
                                    c.a.a.a.c_2.b(MachineEvent.httpErr).a(MachineState.stopped),
                                    c.a.a.a.c_2.b(MachineEvent.gotOnlineResult).a(MachineState.stopped),

                                    c.a.a.a.c_2.b(MachineEvent.voiceError).a(MachineState.stopped)),
                    c.a.a.a.c_2.b(MachineEvent.voiceError).a(MachineState.stopped)
            );
        }
        // Primary route: a custom host and positive port win over the address for the evaluation
        // mode; the last constructor argument is true here.
        machine.s(MachineState.privRunning, new c.a.a.a.i.a<RecognitionState>() {
            @Override
            public void c(RecognitionState recognitionState) throws Exception {
                LogBuffer.ONE.d(TAG, "SM>>" + MachineState.privRunning.toString());
                if (!TextUtils.isEmpty(config.getCustomHost()) && config.getCustomPort() > 0) {
                    new OnlinePriv(config, config.getCustomHost(), config.getCustomPort(), true);
                } else {
                    new OnlinePriv(config, AddressProvider.primaryAddress(config.getSettings().getOralEvalMode() == OralEvalEnum.OnlineCH).host, AddressProvider.primaryAddress(config.getSettings().getOralEvalMode() == OralEvalEnum.OnlineCH).port, true);
                }
            }
        });
        // Backup-port route: the current private engine is stopped and cleared before a new one is
        // opened on the backup port, with a false last argument.
        machine.s(MachineState.privRunning_ip_port2, new c.a.a.a.i.a<RecognitionState>() {
            @Override
            public void c(RecognitionState recognitionState) throws Exception {
                LogBuffer.ONE.d(TAG, "SM>>" + MachineState.privRunning_ip_port2.toString());
                LogBuffer.ONE.w(TAG, "switch to ip_port2 from private protocol, caused by:" + state.getError());
                OnlinePriv onlinePriv = OnlinePriv.current;
                if(onlinePriv != null) {
                    onlinePriv.stop();
                    OnlinePriv.current = null;
                }
                // Without a remembered backupIp, the host comes from the DNS value stored by
                // exOnlinePrivError_conn.
                if(backupIp == null) {
                    new OnlinePriv(config, AddressProvider.resolvedAddress(recognitionState.getDns(), config.getSettings().getOralEvalMode() == OralEvalEnum.OnlineCH).host, AddressProvider.backupPort(config.getSettings().getOralEvalMode() == OralEvalEnum.OnlineCH), false);
                } else {
                    new OnlinePriv(config, backupIp, AddressProvider.backupPort(config.getSettings().getOralEvalMode() == OralEvalEnum.OnlineCH), false);
                }
                // When the stop already happened, a stop is sent again after a sixth of the
                // buffered frame duration, for example 6000 gives 1000 ms.
                if (recognitionState.needsDelayedCheck()) {
                    int delayMillis = OpusRegistry.opusBuffers.frames.duration() / 6;
                    LogBuffer.ONE.e(TAG, "delay checking result " + delayMillis);
                    handler.sendEmptyMessageDelayed(1, delayMillis);
                }
            }
        });
        // HTTP route: any private engine is stopped, and a new HTTP engine is aimed at a rotating
        // backup IP in retry mode, at the configured online_ip when it is not blank, or else at
        // the default IP.
        machine.s(MachineState.httpRunning, new c.a.a.a.i.a<RecognitionState>() {
            @Override
            public void c(RecognitionState recognitionState) throws Exception {
                LogBuffer.ONE.d(TAG, "SM>>" + MachineState.httpRunning.toString());
                LogBuffer.ONE.w(TAG, "switch to http from private protocol, caused by:" + state.getError());
                OnlinePriv onlinePriv = OnlinePriv.current;
                if(onlinePriv != null) {
                    onlinePriv.stop();
                }
                if (config.getSettings().isReTry()) {
                    // Pre-increment then modulo: successive retries use indexes 1, 2, 0, 1, and so
                    // on.
                    int ip = (++retryCount) % 3;
                    new OnlineHttpEngine(config,AddressProvider.backupIpFor(ip,config.getSettings().getOralEvalMode()==OralEvalEnum.OnlineCH?true:false));
                } else if(config.getSettings().getOnline_ip()!=null && config.getSettings().getOnline_ip().trim().length()>0) {
                    new OnlineHttpEngine(config,config.getSettings().getOnline_ip());
                }else {
                    new OnlineHttpEngine(config, AddressProvider.defaultIp(config.getSettings().getOralEvalMode()==OralEvalEnum.OnlineCH?true:false));
                }
                // Any pending message 1 from the backup-port state is removed, so at most one
                // delayed stop is pending for the new engine.
                handler.removeMessages(1);
                if (recognitionState.needsDelayedCheck()) {
                    int delayMillis = OpusRegistry.opusBuffers.frames.duration() / 6;
                    LogBuffer.ONE.e(TAG, "delay checking result " + delayMillis);
                    handler.sendEmptyMessageDelayed(1, delayMillis);
                }
            }
        });
        // Waiting for results: after a user stop, message 2 is sent 600 ms later; for any other
        // end reason it is sent at once.
        machine.s(MachineState.waittingResult, new c.a.a.a.i.a<RecognitionState>() {
            @Override
            public void c(RecognitionState recognitionState) throws Exception {
                LogBuffer.ONE.d(TAG, "SM>>" + MachineState.waittingResult.toString());
                int delay = recognitionState.getEndReason().equals(IOralEvalSDK.EndReason.UserAction) ? 600 : 0;
                handler.sendEmptyMessageDelayed(2, delay);
            }
        });
        // Offline-fallback route: a private engine on the primary address (false last argument)
        // and an offline engine run side by side.
        machine.s(MachineState.privAndOfflineRunning, new c.a.a.a.i.a<RecognitionState>() {
            @Override
            public void c(RecognitionState recognitionState) throws Exception {
                LogBuffer.ONE.d(TAG, "SM>>" + MachineState.privRunning.toString());
                new OnlinePriv(config, AddressProvider.primaryAddress(config.getSettings().getOralEvalMode() == OralEvalEnum.OnlineCH).host, AddressProvider.primaryAddress(config.getSettings().getOralEvalMode() == OralEvalEnum.OnlineCH).port, false);
                new OfflineEngine(config);

            }
        });
        // Final state: it marks the session stopped, releases the voice source, copies the results
        // from state, stops and clears every engine and the Opus buffers, then reports on a new
        // thread.
        machine.s(MachineState.stopped, new c.a.a.a.i.a<RecognitionState>() {
            @Override
            public void c(RecognitionState recognitionState) throws Exception {
                LogBuffer.ONE.d(TAG, "SM>>" + MachineState.stopped.toString());
                stopped = true;
                VoiceSource.current.release();
                VoiceSource.current = null;
                // The values are copied into finals before teardown, because the reporting thread
                // runs later.
                final SDKError error = state.getError();
                final IOralEvalSDK.OfflineSDKError offlineError = state.getOfflineError();
                final String onlineResult = state.getOnlineResult();
                final String offlineResult = state.getOfflineResult();
                final IOralEvalSDK.EndReason endReason = state.getEndReason();
                final IOralEvalSDK.ICallback callback = config.getCallback();
                final String resultUrl = state.getResultUrl();
                OnlineHttpEngine eng = OnlineHttpEngine.instance;
                if(eng != null) {
                    eng.stop();
                    OnlineHttpEngine.instance = null;
                }
                OnlinePriv onlinePriv = OnlinePriv.current;
                if(onlinePriv != null) {
                    onlinePriv.stop();
                    OnlinePriv.current = null;
                }
                OfflineEngine r = OfflineEngine.instance;
                if(r != null) {
                    r.stop();
                    OfflineEngine.instance = null;
                }
                OpusRegistry.opusBuffers.clear();
                OpusRegistry.opusBuffers = null;
                // Called on this thread, before the reporting thread starts.
                config.onArbitratorStopped();
                // Callbacks run on a separate thread; onBeforeStopCallback always runs before the
                // result or error callback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        config.onBeforeStopCallback();
                        // An online result takes priority over an offline one; in async mode the
                        // client gets the online result URL through onAsyncResult and then onStop
                        // with an empty result.
                        if (!TextUtils.isEmpty(onlineResult)) {
                            if(config.getSettings().isAsyncRecognize()) {
                                String onlineResultURL = state.getOnlineResultUrl();
                                callback.onAsyncResult(config, onlineResultURL);
                                callback.onStop(config, "", false, resultUrl,endReason);
                            }else {
                                callback.onStop(config, onlineResult, false, resultUrl,endReason);
                            }

                        } else if (!TextUtils.isEmpty(state.getOfflineResult())) {
                            // Offline results are reported with the offline flag true and no
                            // result URL.
                            callback.onStop(config, offlineResult, true, null,endReason);
                        } else {
                            // With neither result, the online and offline errors are passed on
                            // together, and either may be null.
                            callback.onError(config, error, offlineError);
                        }

                    }
                }).start();
            }
        });
        // Comes after every MachineState callback is registered.
        machine.p(true, state);
    }
    /**
     * Volume from 0 to 100 for a PCM chunk: the sum and the sum of squares of the 16-bit samples
     * give a variance, which is raised to the power 0.2 and doubled.
     */
    private static int computeVolume(byte[] data, int len) {
        int j = 0;
        float sum = 0;
        float squareSum = 0;
        while(j < len) {
            // With an odd length, the last lone byte is skipped.
            if((j + 1) >= len) {
                break;
            }
            // 16-bit signed samples, little-endian
            short single = (short) ((data[j] & 0xFF) | (data[j + 1] & 0xFF) << 8);
            sum += single;
            squareSum += single * single;
            j += 2;
        }
        // The averages divide by len in bytes: samples 100 and -100 in 4 bytes give avg 0 and
        // variance 20000 / 4 = 5000, and 5000^0.2 * 2 is about 10.98, so the result is 10.
        float avg = sum / len;
        float variance = squareSum / len - avg * avg;
        // With len 0, or a slightly negative variance from float rounding, the result is NaN, and
        // the int cast turns NaN into 0.
        int result = (int) (Math.pow(variance, 0.2f) * 2);
        // Clamped to the 0..100 range.
        result = result < 0 ? 0 : result;
        return result > 100 ? 100 : result;
    }
    /**
     * True for the Unknown_word category or for the Server category with one of the twelve listed
     * errno values; such errors are paired with contentError rather than a route switch.
     */
    private static boolean isContentError(SDKError error) {
        if(error.category.equals(SDKError.Category.Unknown_word)) return true;
        if(error.category.equals(SDKError.Category.Server) && error.errno == 57351) return true;
        if(error.category.equals(SDKError.Category.Server) && error.errno == 65527) return true;
        if(error.category.equals(SDKError.Category.Server) && error.errno == 8195) return true;
        if(error.category.equals(SDKError.Category.Server) && error.errno == 57352) return true;
        if(error.category.equals(SDKError.Category.Server) && error.errno == 44851) return true;
        if(error.category.equals(SDKError.Category.Server) && error.errno == 57353) return true;
        if(error.category.equals(SDKError.Category.Server) && error.errno == 65295) return true;
        if(error.category.equals(SDKError.Category.Server) && error.errno == 65533) return true;
        if(error.category.equals(SDKError.Category.Server) && error.errno == 44855) return true;
        if(error.category.equals(SDKError.Category.Server) && error.errno == 44849) return true;
        if(error.category.equals(SDKError.Category.Server) && error.errno == 44853) return true;
        if(error.category.equals(SDKError.Category.Server) && error.errno == 65534) return true;

        return false;
    }
    /**
     * Must be called with a non-null ext for every event that reads it; exStop and exCancel do not
     * read it, and exVoiceSourceEnd checks for null.
     */
    public void handleExternalEvent(ExternalEvent event, HashMap<String, Object> ext) {
        if(stopped) {
            LogBuffer.ONE.i(TAG, "ignore external event:" + event);
            return;
        }
        // Once skip is set, the switch below is bypassed, because an earlier block has already
        // handled the event.
        LogBuffer.ONE.i(TAG, "to handle external event:" + event + "@" +state.c());
        boolean skip = false;
        // Offline-fallback mode: online and offline outcomes are merged, so the session ends on
        // the first usable result or when both sides have failed.
        if (config.getSettings().is_useOfflineWhenFailedToConnectToServer()) {
            if ( event.equals(ExternalEvent.exOnlinePrivError_other) || event.equals(ExternalEvent.exOnlinePrivError_dns) ||  event.equals(ExternalEvent.exOnlinePrivError_conn) ) {
                SDKError e = (SDKError) ext.get("error");
                state.setError(e);
                // If the offline result came in earlier, an online failure ends the session with
                // it; example: offline result first, then a private DNS error, gives gotResult,
                // and the stopped callback reports the offline result.
                if(state.getOfflineResult() != null) {
                    state.f(MachineEvent.gotResult);
                }
                skip = true;
            }
            if( event.equals(ExternalEvent.exOfflineError)) {
                IOralEvalSDK.OfflineSDKError e = (IOralEvalSDK.OfflineSDKError)ext.get("error");
                state.setOfflineError(e);
                skip = true;
            }
            // Checked after either error is stored, so the second failure, whichever side it comes
            // from, ends the session.
            if(state.getError() != null && state.getOfflineError() != null) {
                state.f(MachineEvent.offlineAndOnlineAllError);
                return;
            }
            // An online result ends the session at once and takes priority over any offline
            // result.
            if(event.equals(ExternalEvent.exOnlinePrivResult)) {
                state.setOnlineResult((String)ext.get("result"));
                state.setResultUrl((String)ext.get("url"));
                state.f(MachineEvent.gotResult);
                return;
            } else if(event.equals(ExternalEvent.exOfflineResult)) {
                state.setOfflineResult((String)ext.get("result"));
                // An offline result is used right away only if the online side already failed;
                // otherwise it is held until the online side reports.
                if(state.getError() != null) {
                    state.f(MachineEvent.gotResult);
                }
                skip = true;
            }
        }
        // A private error not flagged with "port" TRUE (missing, false or non-Boolean) comes from
        // the backup-port engine; content errors are paired with contentError, and anything else
        // with privErr2.
        if(event.equals(ExternalEvent.exOnlinePrivError_dns) || event.equals(ExternalEvent.exOnlinePrivError_conn) || event.equals(ExternalEvent.exOnlinePrivError_other)) {
            if(!Boolean.TRUE.equals(ext.get("port"))) {
                state.setError((SDKError) ext.get("error"));
                if(isContentError(state.getError())) {
                    state.f(MachineEvent.contentError);
                } else {
                    state.f(MachineEvent.privErr2);
                }
                skip = true;
            }
        }
        if(skip) {
            return;
        }
        switch (event) {
            case exOfflineResult:
                state.f(MachineEvent.gotOfflineResult);
                break;
            case exOfflineError:
                state.f(MachineEvent.offlineErr);
                break;
            case exOnlinePrivResult:
                // A private result flagged with "port" TRUE keeps the primary route; any other
                // value remembers the backup port and the "dns" host for later sessions.
                FallbackMode mode = Boolean.TRUE.equals(ext.get("port")) ? FallbackMode.fsPriv : FallbackMode.fsPriv2;
                fallbackMode = mode;

                if(mode.equals(FallbackMode.fsPriv2)) {
                    backupIp = (String)ext.get("dns");
                    // Only the first switch is timed, so a later backup success does not extend
                    // the fifteen-minute window.
                    if(backupSwitchTime == 0) {
                        backupSwitchTime = System.nanoTime();
                        LogBuffer.ONE.d(TAG, "switch 2 backup at " + backupSwitchTime);
                    }
                }

                state.setOnlineResult((String)ext.get("result"));
                state.setResultUrl((String) ext.get("url"));
                state.setOnlineResultUrl((String) ext.get("online_result_url"));
                state.f(MachineEvent.gotOnlineResult);
                break;
            case exOnlinePrivError_dns:
                state.setError((SDKError)ext.get("error"));
                state.f(MachineEvent.privDNSErr);
                break;
            case exOnlinePrivError_conn:
                // The failing host is recorded here so that the backup-port callback can resolve
                // its address.
                state.setDns((String)ext.get("dns"));
                state.setError((SDKError)ext.get("error"));
                state.f(MachineEvent.privConnErr);
                break;
            case exOnlinePrivError_other:
                state.setError((SDKError)ext.get("error"));
                // Same content-error split as above, for errors from the primary private engine.
                if( isContentError(state.getError())) {
                    state.f(MachineEvent.contentError);

                } else {
                    state.f(MachineEvent.privErr);
                }
                break;
            case exOnlineHttpResult:
                // Retry sessions always use HTTP, so their successes do not change the fallback
                // memory.
                if (!config.getSettings().isReTry()) {
                    fallbackMode = FallbackMode.fsHttp;
                    backupIp = null;
                    if (backupSwitchTime == 0) {
                        backupSwitchTime = System.nanoTime();
                        LogBuffer.ONE.d(TAG, "switch 2 backup at " + backupSwitchTime);
                    }
                }

                state.setOnlineResult((String)ext.get("result"));
                state.setResultUrl((String) ext.get("url"));
                state.f(MachineEvent.gotOnlineResult);
                break;
            case exOnlineHttpError:
                state.setError((SDKError)ext.get("error"));
                state.f(MachineEvent.httpErr);
                // An HTTP failure sends the next session back to the primary route, but
                // backupSwitchTime keeps its value.
                fallbackMode = FallbackMode.fsPriv;
                backupIp = null;
                break;

            case exVoiceSourceEnd:
                // onStartOralEval is called before the final MP3 frames are flushed.
                config.getCallback().onStartOralEval();
                // The flush is done only when MP3 is requested outside retry mode, and an empty
                // flush result is not forwarded.
                if(config.getSettings().isMp3Audio() && !config.getSettings().isReTry()) {
                    byte[] result = state.flushMp3();
                    if(result != null && result.length > 0) {
                        config.getCallback().onAudioData(config, result, 0, result.length);
                    }
                }
                // A supplied reason replaces the UserAction default and so decides the
                // waittingResult delay.
                if(ext!= null && ext.get("reason")!=null){
                    state.setEndReason((IOralEvalSDK.EndReason) ext.get("reason"));
                }
                // falls through to stop
            case exStop:
                // The flag must be set before the stop event so that an engine started after this
                // point schedules its own delayed stop.
                state.setNeedsDelayedCheck(true);
                state.f(MachineEvent.stop);
                break;
            case exVoiceData:
                byte[] voiceData = (byte[]) ext.get("voiceData");

                // onStart runs only for the first chunk, and "audioSessionId" is unboxed from ext,
                // so it must be present then.
                if(!audioStarted) {
                    config.getCallback().onStart(config, (Integer) ext.get("audioSessionId"));
                    audioStarted = true;
                }
                // Raw PCM is recorded only in offline-fallback mode; frames.store receives every
                // chunk.
                if(config.getSettings().is_useOfflineWhenFailedToConnectToServer()) {
                    OpusRegistry.opusBuffers.recorder.record(voiceData);
                }
                OpusRegistry.opusBuffers.frames.store(voiceData,config);

                // In MP3 mode, null or empty encoder output is skipped; without MP3, the raw PCM
                // is forwarded whole.
                if (config.getSettings().isMp3Audio()) {
                    byte[] result = state.encodeMp3(voiceData);
                    if(result != null && result.length > 0) {
                        config.getCallback().onAudioData(config, result, 0, result.length);
                    }
                } else {
                    config.getCallback().onAudioData(config, voiceData, 0, voiceData.length);
                }
                // computeVolume receives the whole chunk length in bytes.
                if(config.getSettings().getVolumeReport()) {
                    config.getCallback().onVolume(config, computeVolume(voiceData, voiceData.length));
                }
                break;

            case exOpusData:
                byte[] opusVoiceData = (byte[]) ext.get("voiceData");
                // Pre-encoded Opus frames go straight into the frames queue, without the PCM
                // recorder and the client audio callbacks.
                OpusRegistry.opusBuffers.frames.queue.add(opusVoiceData);
                break;

            case exVoiceSourceError:
                // onStartOralEval is called here too, so the client sees it even when capture
                // fails.
                config.getCallback().onStartOralEval();
                state.setError((SDKError)ext.get("error"));
                state.f(MachineEvent.voiceError);
                break;
            case exCancel:
                // Cancel repeats the teardown of the stopped callback on this thread, but skips
                // config.onArbitratorStopped and reports only onCancel.
                stopped = true;
                VoiceSource.current.release();
                VoiceSource.current = null;
                final SDKError error = state.getError();
                final IOralEvalSDK.OfflineSDKError offlineError = state.getOfflineError();
                final String onlineResult = state.getOnlineResult();
                final String offlineResult = state.getOfflineResult();
                final IOralEvalSDK.EndReason endReason = state.getEndReason();
                final IOralEvalSDK.ICallback callback = config.getCallback();
                final String resultUrl = state.getResultUrl();
                OnlineHttpEngine eng = OnlineHttpEngine.instance;
                if(eng != null) {
                    eng.stop();
                    OnlineHttpEngine.instance = null;
                }
                OnlinePriv onlinePriv = OnlinePriv.current;
                if(onlinePriv != null) {
                    onlinePriv.stop();
                    OnlinePriv.current = null;
                }
                OfflineEngine r = OfflineEngine.instance;
                if(r != null) {
                    r.stop();
                    OfflineEngine.instance = null;
                }
                // OpusRegistry.opusBuffers is left null here as in the stopped callback, so any
                // later exVoiceData or exOpusData event relies on the stopped guard above.
                OpusRegistry.opusBuffers.clear();
                OpusRegistry.opusBuffers = null;
                // onCancel runs on a separate thread, as the stop callbacks do.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        callback.onCancel();

                    }
                }).start();
                break;
            // Covers events that reach the switch with no case, such as an offline result or error
            // outside offline-fallback mode.
            default:
                LogBuffer.ONE.e(TAG, "unhandled event:" +event);
                break;

        }

    }

}
