// Stand-in for the SingSound SDK's silence helper (vendor SDK, not served): 100 ms of zero samples for the format.
package app.speech2.util;

public class SilenceGenerator {
    public static byte[] generate(long sampleRate, int sampleBytes, int channels) {
        return new byte[(int) (sampleRate / 10) * sampleBytes * channels];
    }
}
