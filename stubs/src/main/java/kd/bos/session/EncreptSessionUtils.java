// Stand-in of the host platform: the session encoding of a URL (reversible URL-safe Base64, no cipher).
package kd.bos.session;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class EncreptSessionUtils {

    public static String encryptSession(String value) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }

    public static String decryptSession(String value) {
        return new String(Base64.getUrlDecoder().decode(value), StandardCharsets.UTF_8);
    }
}
