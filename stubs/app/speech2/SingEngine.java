// Stand-in for the SingSound SDK's concrete engine class (vendor SDK, not served): newInstance and the JSON message
// handling BaseSingEngine leaves abstract, for the messages the com.tt.SSound stand-in sends.
package app.speech2;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class SingEngine extends BaseSingEngine {

    protected SingEngine(Context context) {
        super(context);
    }

    public static SingEngine newInstance(Context context) {
        return new SingEngine(context);
    }

    /** Volume, VAD (1 = nothing said at the start, 2 = speech ended), result, or error. */
    @Override
    protected void handleJsonResult(String data) {
        try {
            JSONObject json = new JSONObject(data);
            if (json.has("sound_intensity")) {
                notifyVolume(json.optInt("sound_intensity"));
            } else if (json.has("vad_status")) {
                if (json.optInt("vad_status") == 2) {
                    notifyBackVadTimeOut();
                } else if (json.optInt("vad_status") == 1) {
                    notifyFrontVadTimeOut();
                }
            } else if (json.has("result")) {
                recording = false;
                notifyJsonResult(json);
                notifyResult(json);
            } else if (json.optInt("errId") != 0) {
                recording = false;
                handleWarrantError(data);
                notifyErrorFromJson(data);
            }
        } catch (JSONException e) {
            notifyError(60001, "bad result: " + data);
        }
    }
}
