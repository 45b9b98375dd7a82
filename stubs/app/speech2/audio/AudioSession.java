// Stand-in for the SingSound SDK's recording session (vendor SDK, not served). The app feeds its own audio
// (startWithCustomAudio), so the SDK's own session records nothing; stop() only marks it stopped.
package app.speech2.audio;

public class AudioSession {
    private static final AudioSession INSTANCE = new AudioSession();
    private volatile boolean running;

    public static AudioSession getInstance() {
        return INSTANCE;
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        running = false;
    }
}
