// Stand-in for the SingSound SDK's result callback interface (vendor SDK, not served).
package app.speech2.callback;

import com.constraint.ResultBody;

public interface ResultCallback {
    void onResult(ResultBody result);
}
