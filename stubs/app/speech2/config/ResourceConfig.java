// Stand-in for the SingSound SDK's resource settings (vendor SDK, not served).
package app.speech2.config;

public class ResourceConfig {
    /** Asset name of the VAD model. */
    public static String vadResourceName = "vad.0.1.bin";
}
