package android.utils;

import android.log.L;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request signing: the digest of a request's path and body that SignUtil puts in the "sign" parameter.
 */
public class Signature {

    /**
     * SHA-256 over uri, then data; null when the digest is unavailable.
     */
    public static byte[] sign(byte[] uri, byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(uri);
            md.update(data);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            L.e(e.getMessage());
            return null;
        }
    }
}
