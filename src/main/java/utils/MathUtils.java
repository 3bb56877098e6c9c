/*
 * Clamps numbers into a range, and turns a string into a lowercase hex digest for a named
 * algorithm.
 */
package utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MathUtils {
    public static int clamp(int x, int min, int max) {
        // When min exceeds max the result is max, since the outer min is applied last. For
        // example, clamp(3, 5, 2) gives 2.
        return Math.min(max, Math.max(x, min));
    }

    public static long clamp(long x, long min, long max) {
        return Math.min(max, Math.max(x, min));
    }

    public static float clamp(float x, float min, float max) {
        return Math.min(max, Math.max(x, min));
    }

    public static double clamp(double x, double min, double max) {
        return Math.min(max, Math.max(x, min));
    }

    public static String getHash(String string, String algoritm) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algoritm);
            // Bytes come from the platform default charset, so the digest of non-ASCII text
            // depends on that charset.
            byte[] buffer = messageDigest.digest(string.getBytes());
            StringBuffer buf = new StringBuffer();
            // OR-ing 0x100 forces three hex digits so the first can be dropped. For example, byte
            // 0x0A gives 10a, which is kept as 0a.
            for (byte aBuffer : buffer) {
                // Two lowercase hex digits per byte, zero-padded
                buf.append(Integer.toHexString((aBuffer & 0xFF) | 0x100).substring(1, 3));
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            // Unknown algorithm names return null rather than throw.
            return null;
        }
    }

    public static String md5(String string) {
        return getHash(string, "MD5");
    }

    public static String sha1(String string) {
        return getHash(string, "SHA1");
    }
}
