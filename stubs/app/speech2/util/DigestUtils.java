// Stand-in for the SingSound SDK's digest helper (vendor SDK, not served): SHA-1 hex of the text.
package app.speech2.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {
    public static String digest(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(text.hashCode());
        }
    }
}
