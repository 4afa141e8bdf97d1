package android.utils;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A profile QR code made by one install is read by another: both sides must share the cipher and key. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CryptUtilTest {

    @Test
    public void scannerDecryptsWhatTheProfileQrCodeEncrypts() throws Exception {
        String shown = Base64.encodeToString(CryptUtil.encrypt(CryptUtil.getKey(), "cellphone=13800000000".getBytes()),
                Base64.NO_WRAP);
        byte[] read = CryptUtil.decrypt(CryptUtil.getKey(), Base64.decode(shown, Base64.DEFAULT));
        assertEquals("cellphone=13800000000", new String(read, "UTF-8"));
    }
}
