/*
 * Runs one online evaluation over HTTP: it connects an OnlineClient, streams Opus packets from the
 * shared online buffer, asks for the result and reports the outcome to Arbitrator.instance. Blocks
 * attached to the connecting, sendingVoice, gettingResult and stopped states schedule handler
 * messages that carry the work. Message 3 polls the connection every 100 ms, message 6 pushes
 * audio every 350 ms, and message 5 polls the response every 200 ms. The connect limit comes from
 * the config, and the result-wait limit comes from the length of the oral text. The stopped flag,
 * set by stop() or by the stopped block, silences the handler and handleEvent.
 */
package com.altemex.edu.oraleval.sdk.sep15.arbitrator;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.altemex.edu.oraleval.sdk.sep15.SDKError;
import com.altemex.edu.oraleval.sdk.sep15.client.OnlineClient;
import com.altemex.edu.oraleval.sdk.sep15.core.EngineContext;
import com.altemex.edu.oraleval.sdk.sep15.core.EngineHandlerCallback;
import com.altemex.edu.oraleval.sdk.sep15.net.UrlParser;
import com.altemex.edu.oraleval.sdk.sep15.utils.LogBuffer;
import com.altemex.edu.oraleval.sdk.sep15.utils.OpusRegistry;
import com.altemex.edu.oraleval.sdk.sep15.utils.OralEvalEnum;
import com.altemex.edu.oraleval.sdk.sep15.utils.OralEvalException;
import com.altemex.edu.oraleval.sdk.sep15.utils.MapUtils;
import com.altemex.edu.oraleval.sdk.sep15.utils.request.RecognizeRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Pattern;

public class OnlineHttpEngine {

    /**
     * Overwritten by every constructor call, so it refers to the most recently created engine.
     */
    public static OnlineHttpEngine instance;
    Handler handler;

    c.a.a.a.a<OnlineHttpState> stateMachine;

    OnlineHttpState context;

    boolean stopped = false;
    /**
     * Number of 100 ms connection polls already made, compared against the configured connect
     * timeout.
     */
    int connectRetries = 0;
    /**
     * Number of 200 ms result polls already made; it is multiplied by 200 to compare the elapsed
     * time with maxDuration.
     */
    int timeoutCount = 0;

    public OnlineHttpEngine(final EngineContext engineContext, final String host) {

        Log.i("OnlineHttp", "new " + OnlineHttpEngine.class.getSimpleName() + "@ t" + Thread.currentThread()
                .getId());
        LogBuffer.ONE.i("OnlineHttp", "host : " + host);

        instance = this;


        handler = engineContext.createHandler(OnlineHttpEngine.class.getSimpleName(), new EngineHandlerCallback() {
            @Override
            public void handleMessage(Message msg) {

                if (stopped) {
                    LogBuffer.ONE.w("OnlineHttp", "received message " + msg.what + " after handler stopped");
                    return;
                }

                // Any exception while handling a message is logged and recorded as an error, and
                // the engine moves to the stopped state so the failure is reported.
                try {
                    switch (msg.what) {
                        case 5:
                            // parseResponse returns true both for a parsed result and for a
                            // recorded error, so both leave the poll here; the stopped block tells
                            // them apart by checking the error first.
                            if (context.parseResponse()) {
                                context.k(OnlineEvent.gotResult);
                            } else {

                                // Worked example: with maxDuration 3000, the check fails for
                                // timeoutCount 0 to 15 and succeeds at 16, since 16 × 200 = 3200 >
                                // 3000, which records a -10 Network error.
                                if (context.isTimedOut(timeoutCount * 200)) {
                                    context.setError(new SDKError(SDKError.Category.Network, -10,
                                            new RuntimeException("stop timeout in " + timeoutCount * 200)));
                                    context.k(OnlineEvent.getResultFailed);
                                    return;
                                }
                                timeoutCount++;
                                //H( PULL )
                                handler.sendEmptyMessageDelayed(5, 200);
                            }
                            break;
                        case 6:
                            //H( PUSH )
                            SDKError error = context.getException();
                            if (error != null) {
                                context.setError(error);
                                context.k(OnlineEvent.sendVoiceFailed);
                                return;
                            }
                            error = context.sendVoiceData();
                            if (error != null) {
                                context.setError(error);
                                context.k(OnlineEvent.sendVoiceFailed);
                                return;
                            }
                            // Once handleEvent has set resultRequested, the push loop hands over
                            // to the result phase here instead of scheduling another push.
                            if (context.isResultRequested()) {
                                context.k(OnlineEvent.getResult);
                            } else {
                                handler.sendEmptyMessageDelayed(6, 350);
                            }
                            break;
                        case 1:
                            context.k(OnlineEvent.getResult);
                            break;
                        case 3:
                            boolean connected;
                            try {
                                // An exception from the connection check is reported as a -7
                                // Network error and is not retried.
                                connected = context.isConnected();
                            } catch (Exception e) {
                                context.setError(new SDKError(SDKError.Category.Network, -7, e));
                                context.k(OnlineEvent.connectFailed);
                                return;
                            }
                            if (connected) {
                                context.k(OnlineEvent.connectOK);
                            } else {

                                // Retries every 100 ms until connectRetries × 100 reaches the
                                // configured connect timeout. For example, with 1000 ms, ten
                                // retries are made and the eleventh check fails with "connect
                                // timeout 1000".
                                if (connectRetries * 100 < engineContext.getConfig().getConnectTimeout()) {
                                    ++connectRetries;
                                    handler.sendEmptyMessageDelayed(3, 100);
                                } else {
                                    context.setError(new SDKError(SDKError.Category.Network, -7,
                                            new RuntimeException("connect timeout " + connectRetries * 100)));
                                    context.k(OnlineEvent.connectFailed);
                                }
                            }
                            break;
                        default:
                            LogBuffer.ONE.e("OnlineHttp", "unknown msg " + msg.what);
                    }
                } catch (Exception e) {
                    LogBuffer.ONE.e("OnlineHttp", "process message " + msg.what, e);
                    try {
                        context.setError(new SDKError(SDKError.Category.Network, -8, e));
                        // Maps the failed message to the failure event of its phase: 3 to
                        // connectFailed and 6 to sendVoiceFailed.
                        if (msg.what == 3) {
                            context.k(OnlineEvent.connectFailed);
                        } else if (msg.what == 6) {
                            context.k(OnlineEvent.sendVoiceFailed);
                        }
                        if (!stopped) {
                            context.k(OnlineEvent.getResultFailed);
                        }
                    } catch (Exception e2) {
                        LogBuffer.ONE.e("OnlineHttp", "report failure of message " + msg.what, e2);
                    }
                }
            }
        });


        // If building the state throws, a Device error -1003 is reported and the constructor
        // returns before any state blocks are attached.
        try {
            context = new OnlineHttpState();
        } catch (Exception e) {
            SDKError error = new SDKError(SDKError.Category.Device, -1003, e);
            Arbitrator.instance.handleExternalEvent(Arbitrator.ExternalEvent.exOnlineHttpError, MapUtils
                    .wrap(
                            error,
                            "error"
                    ));
            return;
        }


        stateMachine = c.a.a.a.c_2.a(OnlineStateType.connecting).d(
                /*connecting*/
                c.a.a.a.c_2.b(OnlineEvent.connectOK).b(OnlineStateType.sendingVoice).h(
                        c.a.a.a.c_2.b(OnlineEvent.getResult).b(OnlineStateType.gettingResult).h(
                                c.a.a.a.c_2.b(OnlineEvent.gotResult).a(OnlineStateType.stopped),
                                c.a.a.a.c_2.b(OnlineEvent.getResultFailed).a(OnlineStateType.stopped)
                        ),
                        c.a.a.a.c_2.b(OnlineEvent.sendVoiceFailed).a(OnlineStateType.stopped)
                ),
                c.a.a.a.c_2.b(OnlineEvent.connectFailed).a(OnlineStateType.stopped)
        );

        // Connecting block: it opens the HTTP session and then starts the message-3 connection
        // poll; an error returned by connect is reported at once as connectFailed.
        stateMachine.s(OnlineStateType.connecting, new c.a.a.a.i.a<OnlineHttpState>() {
            @Override
            public void c(OnlineHttpState iaStateMachineContext) throws Exception {

                LogBuffer.ONE.d("OnlineHttp", "SM>>" + OnlineStateType.connecting.toString());

                com.altemex.edu.oraleval.sdk.sep15.SDKError error = iaStateMachineContext.connect(host,
                        engineContext.getAppKey(), engineContext.getCapKey(),
                        engineContext.getConfig().getUid(), UUID.randomUUID().toString(),
                        TextUtils.isEmpty(engineContext.getConfig().getSecret()) ? engineContext.getUserKey() :
                                (engineContext.getUserKey() + "@" +
                                        engineContext.getConfig().getSecret()), engineContext.getConfig().getOralText(),
                        engineContext.getConfig
                                ().getServiceType(), engineContext.getConfig().getHost_ip(),
                        engineContext.getConfig().getSocket_timeout(), engineContext.getConfig().getOralEvalMode());

                if (error != null) {
                    iaStateMachineContext.setError(error);
                    iaStateMachineContext.k(OnlineEvent.connectFailed);
                    return;
                }

                handler.sendEmptyMessageDelayed(3, 100);
            }
        });
        stateMachine.s(OnlineStateType.sendingVoice, new c.a.a.a.i.a<OnlineHttpState>() {
            @Override
            public void c(OnlineHttpState iaStateMachineContext) throws Exception {

                LogBuffer.ONE.d("OnlineHttp", "SM>>" + (OnlineStateType.sendingVoice.toString()));

                // The first push comes 350 ms after this block runs; message 6 then reschedules
                // itself.
                handler.sendEmptyMessageDelayed(6, 350);
            }
        });
        stateMachine.s(OnlineStateType.gettingResult, new c.a.a.a.i.a<OnlineHttpState>() {
            @Override
            public void c(OnlineHttpState iaStateMachineContext) throws Exception {
                LogBuffer.ONE.d("OnlineHttp", "SM>>" + (OnlineStateType.gettingResult.toString()));


                // Queued pushes are removed so that the flush below is the last write before
                // finishUpload.
                handler.removeMessages(6);

                SDKError error = iaStateMachineContext.sendVoiceData();
                if (error != null) {
                    iaStateMachineContext.setError(error);
                    iaStateMachineContext.k(OnlineEvent.getResultFailed);
                    return;
                }

                iaStateMachineContext.finishUpload();


                // Starts the 200 ms result poll handled by message 5.
                handler.sendEmptyMessageDelayed(5, 200);
            }
        });
        stateMachine.s(OnlineStateType.stopped, new c.a.a.a.i.a<OnlineHttpState>() {
            public void c(OnlineHttpState iaStateMachineContext) throws Exception {
                LogBuffer.ONE.d("OnlineHttp", "SM>>" + (OnlineStateType.stopped.toString()));

                // Set before reporting so that messages still queued on the handler are dropped.
                stopped = true;

                // An error recorded in any phase takes precedence over a result; it is forwarded
                // under the key "error", and its cause is logged.
                if (((OnlineHttpState) iaStateMachineContext).getError() != null) {
                    LogBuffer.ONE.e("OnlineHttp", "error:" + ((OnlineHttpState) iaStateMachineContext).getError(),
                            ((OnlineHttpState) iaStateMachineContext).getError().exp);

                    Arbitrator.instance.handleExternalEvent(Arbitrator.ExternalEvent
                            .exOnlineHttpError, MapUtils.wrap(((OnlineHttpState) iaStateMachineContext).getError(),
                            "error"));
                    return;
                }

                if (iaStateMachineContext.getResult() == null) {
                    LogBuffer.ONE.e("OnlineHttp", "nor error neither result");
                    Arbitrator.instance.handleExternalEvent(Arbitrator.ExternalEvent
                            .exOnlineHttpError, MapUtils.wrap(new SDKError(SDKError.Category.Network,
                            -8, new RuntimeException("nor error neither result")), "error"));

                }

                LogBuffer.ONE.i("OnlineHttp", "result:" + ((OnlineHttpState) iaStateMachineContext).getResult());

                // The result is forwarded together with the parsed url under the key "url".
                HashMap<String, Object> param = MapUtils.wrap(iaStateMachineContext.getResult(),
                        "result");
                param.put("url", iaStateMachineContext.getUrl());
                Arbitrator.instance.handleExternalEvent(Arbitrator.ExternalEvent
                        .exOnlineHttpResult, param);
            }
        });


        stateMachine.o(context);
    }

    public void stop() {

        // The flag is set first, so messages firing after closeSession are dropped instead of
        // using the cleared client.
        stopped = true;

        context.closeSession();
    }

    public void handleEvent(OnlineExternalEvent event, HashMap<String, Object> params) {

        if (stopped) {
            return;
        }

        LogBuffer.ONE.i("OnlineHttp", "to handle external event:" + event);

        // The flag is also set so that the push loop sees the request on its next run of message
        // 6.
        if (OnlineExternalEvent.eGetResult.equals(event)) {
            context.setResultRequested(true);
            context.f(OnlineEvent.getResult);
        } else {
            LogBuffer.ONE.w("OnlineHttp", "unhandled event:" + event);
        }

    }


    public enum OnlineEvent implements c.a.a.a.b_2 {
        connectFailed, connectOK,
        sendVoiceFailed,
        getResult, gotResult,
        getResultFailed
    }

    public enum OnlineStateType implements c.a.a.a.e_2 {
        connecting, sendingVoice, gettingResult,
        stopped
    }

    public enum OnlineExternalEvent {
        eGetResult
    }


    /**
     * Holds the state for one session: the HTTP client, the next packet index in the online
     * buffer, the time budget derived from the text, and the result, url or error gathered from
     * responses.
     */
    static class OnlineHttpState extends c.a.a.a.f_2 {


        private String result, url;
        SDKError error;
        OnlineClient client;
        int sentIndex;

        /**
         * Result-wait budget in milliseconds, set by connect from the length of the oral text.
         */
        int maxDuration;
        private boolean resultRequested;

        static {
            Pattern.compile("([0-9.]+){4}");
        }

        OnlineHttpState() {
            super("cOnlineHttp");
        }

        SDKError connect(String host, String appKey, String capkey, String
                userID, String tempUID, String userKey, String oraltext, String
                                 serviceType, String host_ip, int socket_timeout, OralEvalEnum oraleval_mode) {
            // One second for each started block of ten characters, with a minimum of two seconds.
            // For example, 25 characters give (25 + 9) / 10 = 3, so 3000 ms, and 5 characters give
            // 1000, which is raised to 2000.
            maxDuration = (oraltext.length() + 9) / 10 * 1000;
            if (maxDuration < 2000) {
                maxDuration = 2000;
            }
            // 打印传入的host 信息

            if (0 == socket_timeout) {
                socket_timeout = maxDuration + 1000;
            }
            LogBuffer.ONE.d("OnlineHttp", "SM>>INFO : host-> " + host);
            try {

                // An empty user id falls back to the cap key.
                RecognizeRequest request = RecognizeRequest.create(socket_timeout, socket_timeout, TextUtils
                        .isEmpty(userID) ? capkey : userID, userKey, oraltext, serviceType, tempUID, host_ip,
                        oraleval_mode);
                client = new OnlineClient(host);
                client.start(request);
                return null;

            } catch (Exception e) {
                return new SDKError(SDKError.Category.Network, -7, e);
            }
        }

        SDKError sendVoiceData() {
            try {

                // Takes every packet from sentIndex up to the buffer's current count and writes
                // them as one batch; sentIndex moves past each packet taken, so no packet is sent
                // twice.
                ArrayList pkts = new ArrayList<>(OpusRegistry.OpusBuffers.onlineBuffer.count() - sentIndex);
                while (sentIndex < OpusRegistry.OpusBuffers.onlineBuffer.count()) {
                    pkts.add(OpusRegistry.OpusBuffers.onlineBuffer.take(sentIndex,
                            OpusRegistry.OpusBufferOwner.onlineHttp));
                    sentIndex++;
                }

                client.write(pkts);

                return null;
            } catch (Exception e) {
                return new SDKError(SDKError.Category.Network, -9, e);
            }
        }

        /**
         * Returns true when polling should end: an exception in the response, a code other than
         * 200 or 0, or a non-empty result. False means nothing final has arrived yet.
         */
        public boolean parseResponse() {
            com.altemex.edu.oraleval.sdk.sep15.SDKError exception = (SDKError) client.getResponse().get
                    ("exception");
            String errorBody = (String) client.getResponse().get("error");
            String resultStr = (String) client.getResponse().get("result");
            String urlStr = (String) client.getResponse().get("url");
            Object r = client.getResponse().get("code");
            // A missing code counts as 0, which is treated like 200, so the response is judged on
            // its result alone.
            int code = r == null ? 0 : (Integer) r;

            if (exception != null) {
                setError(exception);
                return true;
            }
            if (200 != code && 0 != code) {
                // Code 501 is classed as Unknown_word and every other failing code as Network,
                // both with -8 and with the error body in the message.
                if (501 == code) {

                    setError(new SDKError(SDKError.Category.Unknown_word, -8,
                            new RuntimeException("http code:" + code + " message:" + errorBody)));
                } else {
                    setError(new SDKError(SDKError.Category.Network, -8,
                            new RuntimeException("http code:" + code + " message:" + errorBody)));
                }

                return true;
            }

            // An empty or missing result keeps the poll going.
            if (TextUtils.isEmpty(resultStr)) {
                return false;
            }
            setResult(resultStr);
            setUrl(UrlParser.parse(urlStr));
            return true;
        }

        public SDKError getException() {
            return (SDKError) client.getResponse().get("exception");
        }

        public void closeSession() {
            if (client != null) {
                client.close();
                client = null;
            }
        }

        void finishUpload() throws OralEvalException {
            client.finish();
        }

        boolean isConnected() throws IOException {
            return client.isConnected();
        }

        /**
         * The argument is elapsed milliseconds, not a count: the caller passes timeoutCount × 200.
         */
        boolean isTimedOut(int count) {
            return count > maxDuration;
        }

        public boolean isResultRequested() {
            return resultRequested;
        }

        String getResult() {
            return result;
        }

        void setResult(String result) {
            this.result = result;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setResultRequested(boolean in) {
            this.resultRequested = in;
        }

        public void setError(com.altemex.edu.oraleval.sdk.sep15.SDKError error) {
            this.error = error;
        }

        public com.altemex.edu.oraleval.sdk.sep15.SDKError getError() {
            return error;
        }
    }

}
