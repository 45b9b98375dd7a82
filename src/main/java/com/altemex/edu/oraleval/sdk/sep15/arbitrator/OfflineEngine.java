/*
 * Streams Opus audio packets from the shared offline buffer into an OfflineClient session, then
 * hands the session's final result or error to Arbitrator.instance. All work runs on a handler
 * created from the EngineContext. While running, message 6 reposts itself every 200 ms to push
 * newly buffered packets and check the client's response. After an eGetResult request, pushing
 * stops, the remaining packets are flushed, the session is finished, and message 5 polls every 50
 * ms for a result. The stopped flag, set by stop() or by the stopped-state block, makes both the
 * handler and handleEvent ignore further input.
 */
package com.altemex.edu.oraleval.sdk.sep15.arbitrator;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.altemex.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.altemex.edu.oraleval.sdk.sep15.client.OfflineClient;
import com.altemex.edu.oraleval.sdk.sep15.core.EngineContext;
import com.altemex.edu.oraleval.sdk.sep15.core.EngineHandlerCallback;
import com.altemex.edu.oraleval.sdk.sep15.utils.LogBuffer;
import com.altemex.edu.oraleval.sdk.sep15.utils.MapUtils;
import com.altemex.edu.oraleval.sdk.sep15.utils.OpusRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OfflineEngine {

    /**
     * Overwritten by every constructor call, so it refers to the most recently created engine.
     */
    public static OfflineEngine instance;
    Handler handler;

    c.a.a.a.a<OfflineContext> stateMachine;

    OfflineContext context;

    /**
     * Checked at the top of the handler callback and in handleEvent; once true, queued messages
     * are dropped with a warning and external events are ignored.
     */
    boolean stopped = false;

    public OfflineEngine(final com.altemex.edu.oraleval.sdk.sep15.core.EngineContext engineContext) {

        Log.i("OfflineEngine", "new " + OfflineEngine.class.getSimpleName() + "@ t" + Thread.currentThread().getId());

        instance = this;


        // The messages handled here form two self-scheduled loops: 5 polls for the result and 6
        // pushes audio; any other code is only logged.
        handler = engineContext.createHandler(OfflineEngine.class.getSimpleName(), new EngineHandlerCallback() {
            @Override
            public void handleMessage(Message msg) {

                if (stopped) {
                    LogBuffer.ONE.w("OfflineEngine", "received message " + msg.what + " after handler stopped");
                    return;
                }

                switch (msg.what) {
                    case 5:
                        //H( PULL )
                        if (context.consumeResponse()) {
                            context.f(OfflineEvent.error);
                            return;
                        }
                        if (!TextUtils.isEmpty(context.getResult())) {
                            context.f(OfflineEvent.gotResult);
                        } else if (context.waitCountdown > 0) {
                            --context.waitCountdown;
                            handler.sendEmptyMessageDelayed(5, 50);
                        } else {
                            context.setError(IOralEvalSDK.OfflineSDKError.TIMEOUT);
                            context.f(OfflineEvent.error);
                        }
                        break;
                    case 6:
                        //H( PUSH )
                        if (context.consumeResponse()) {
                            context.f(OfflineEvent.error);
                            return;
                        }
                        // Reposting after each push keeps audio flowing every 200 ms until the
                        // waittingResult block removes the pending 6 messages.
                        context.pullOpusData();
                        handler.sendEmptyMessageDelayed(6, 200);
                        break;
                    default:
                        LogBuffer.ONE.e("OfflineEngine", "unknown msg " + msg.what);
                }
            }
        });


        context = new OfflineContext();

        stateMachine = c.a.a.a.c_2.a(OfflineStateType.running).d(
                /*running*/
                c.a.a.a.c_2.b(OfflineEvent.error).a(OfflineStateType.stopped),
                c.a.a.a.c_2.b(OfflineEvent.getResult).b(OfflineStateType.waittingResult).h(
                        c.a.a.a.c_2.b(OfflineEvent.error).a(OfflineStateType.stopped),
                        c.a.a.a.c_2.b(OfflineEvent.gotResult).a(OfflineStateType.stopped)
                )
        );

        // Block for the running state. It opens the client session before the first push is
        // scheduled, because pullOpusData and consumeResponse both dereference session.
        stateMachine.s(OfflineStateType.running, new c.a.a.a.i.a<OfflineContext>() {
            @Override
            public void c(OfflineContext iaStateMachineContext) throws Exception {

                LogBuffer.ONE.d("OfflineEngine", "SM>>" + OfflineStateType.running.toString());

                iaStateMachineContext.startSession(engineContext);

                handler.sendEmptyMessageDelayed(6, 200);
            }
        });
        stateMachine.s(OfflineStateType.waittingResult, new c.a.a.a.i.a<OfflineContext>() {
            @Override
            public void c(OfflineContext iaStateMachineContext) throws Exception {

                LogBuffer.ONE.d("OfflineEngine", "SM>>" + OfflineStateType.waittingResult.toString());

                // Pending pushes are removed first so that no push can follow endSession. The
                // flush then sends any packets buffered since the last 200 ms tick.
                handler.removeMessages(6);

                iaStateMachineContext.pullOpusData();

                iaStateMachineContext.endSession();


                // Starts the result poll, which message 5 keeps re-arming.
                handler.sendEmptyMessageDelayed(5, 50);
            }
        });
        stateMachine.s(OfflineStateType.stopped, new c.a.a.a.i.a<OfflineContext>() {

            @Override
            public void c(OfflineContext iaStateMachineContext) throws Exception {

                LogBuffer.ONE.d("OfflineEngine", "SM>>" + OfflineStateType.stopped.toString());

                // Set before reporting so that messages still queued on the handler are dropped.
                stopped = true;

                // Order of reporting: a recorded error wins. With neither an error nor a result, a
                // Network error with -1 is reported. Otherwise the result string is forwarded
                // under the key "result".
                if (((OfflineContext) iaStateMachineContext).getError() != null) {

                    LogBuffer.ONE.e("OfflineEngine", "error:" + ((OfflineContext) iaStateMachineContext).getError());

                    Arbitrator.instance.handleExternalEvent(Arbitrator.ExternalEvent.exOfflineError, MapUtils
                            .wrap(
                                    ((OfflineContext) iaStateMachineContext)
                                            .getError(),
                                    "error"
                            ));
                    return;
                }

                if (iaStateMachineContext.getResult() == null) {
                    LogBuffer.ONE.e("OfflineEngine", "nor error neither result");
                    Arbitrator.instance.handleExternalEvent(Arbitrator.ExternalEvent.exOfflineError, MapUtils
                            .wrap(
                                    new com.altemex.edu.oraleval.sdk.sep15.SDKError(com.altemex.edu.oraleval.sdk.sep15
                                            .SDKError.Category.Network, -1, new RuntimeException
                                            ("nor " +
                                                    "error " +
                                                    "neither result"
                                            )
                                    ),
                                    "error"
                            ));
                    return;
                }

                LogBuffer.ONE.i("OfflineEngine", "result:" + ((OfflineContext) iaStateMachineContext).getResult());

                Arbitrator.instance.handleExternalEvent(Arbitrator.ExternalEvent.exOfflineResult, MapUtils
                        .wrap(
                                iaStateMachineContext.getResult(),
                                "result"
                        ));
            }
        });


        stateMachine.o(context);
    }

    public void stop() {
        // The flag is raised before the session is closed, so a 5 or 6 message firing afterwards
        // is discarded instead of reaching a session that closeSession has set to null.
        stopped = true;

        context.closeSession();
    }

    public void handleEvent(OfflineExternalEvent event, HashMap<String, Object> params) {
        if (stopped) {
            return;
        }

        LogBuffer.ONE.i("OfflineEngine", "to handle external event:" + event);

        // Only eGetResult is acted on; any other value is logged as unhandled.
        if (OfflineExternalEvent.eGetResult.equals(event)) {
            context.f(OfflineEvent.getResult);
        } else {
            LogBuffer.ONE.w("OfflineEngine", "unhandled event:" + event);
        }
    }


    public enum OfflineEvent implements c.a.a.a.b_2 {

        error,
        getResult,
        gotResult,
    }

    public enum OfflineStateType implements c.a.a.a.e_2 {

        running,
        waittingResult,
        stopped
    }

    public enum OfflineExternalEvent {
        eGetResult
    }


    /**
     * Holds the state for one evaluation: the client session, the read position in the offline
     * Opus buffer, and the result or error taken from the client's responses.
     */
    static class OfflineContext extends c.a.a.a.f_2 {


        /**
         * Number of 50 ms result polls still allowed; only message 5 decrements it.
         */
        int waitCountdown = 20000;

        IOralEvalSDK.OfflineSDKError error;
        String result;


        OfflineClient session;
        /**
         * Index of the next packet in the offline buffer to send. Because it advances after each
         * read, every packet is written once across successive pushes.
         */
        private int sentIndex;

        void pullOpusData() {
            try {
                if (OpusRegistry.OpusBuffers.offlineBuffer.size() - sentIndex < 0) {
                    session.write(null);
                    LogBuffer.ONE.e("OfflineEngine", "some unknown problem: opus is empty");
                    return;
                }

                // Collects every packet from sentIndex up to the buffer's current size. For
                // example, with sentIndex 3 and size 7, packets 3 to 6 are sent and sentIndex
                // becomes 7; if nothing new has arrived, an empty list is written.
                ArrayList pkts = new ArrayList<>(OpusRegistry.OpusBuffers.offlineBuffer.size() - sentIndex);
                while (sentIndex < OpusRegistry.OpusBuffers.offlineBuffer.size()) {

                    pkts.add(OpusRegistry.OpusBuffers.offlineBuffer.get(sentIndex,
                            OpusRegistry.OpusBufferOwner.offline));
                    sentIndex++;
                }

                session.write(pkts);


            } catch (Exception e) {
                // On any failure while reading or writing, null is passed to the session and the
                // error is only logged; sentIndex keeps whatever position it had reached.
                session.write(null);
                LogBuffer.ONE.e("OfflineEngine", "some unknown problem:", e);
            }
        }

        /**
         * Reads the client's current response map. An "error" entry is stored and true is
         * returned. A "result" entry is stored and false is returned, so callers go on to check
         * getResult.
         */
        boolean consumeResponse() {

            Map<String, Object> context = session.getResponse();

            if (context.containsKey("error")) {
                setError((IOralEvalSDK.OfflineSDKError) context.get("error"));
                return true;
            }
            if (context.containsKey("result")) {
                setResult((String) context.get("result"));
            }
            return false;
        }

        /**
         * Builds a new OfflineClient from the configured service type and oral text.
         */
        void startSession(EngineContext engineContext) {
            session = new OfflineClient();
            session.start(engineContext.getConfig().getServiceType(), engineContext
                    .getConfig().getOralText());
        }

        /**
         * Tolerates a null session and leaves session null afterwards.
         */
        void closeSession() {
            if (session != null) {
                session.close();
            }
            session = null;
        }

        /**
         * Requires startSession to have run; it is called once the final packets have been
         * flushed.
         */
        void endSession() {
            session.finish();
        }


        String getResult() {
            return result;
        }

        void setResult(String result) {
            this.result = result;
        }

        public void setError(IOralEvalSDK.OfflineSDKError error) {
            this.error = error;
        }

        public com.altemex.edu.oraleval.sdk.sep15.IOralEvalSDK.OfflineSDKError getError() {
            return error;
        }
    }
}
