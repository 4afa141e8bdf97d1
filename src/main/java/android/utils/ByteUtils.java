package android.utils;

/**
 * Byte conversions for the screen-share box protocol.
 */
public class ByteUtils {

    /**
     * The low length bytes of value, most significant first (big-endian).
     */
    public static byte[] intToBytes(int value, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[length - 1 - i] = (byte) (value >>> (8 * i));
        }
        return bytes;
    }
}
