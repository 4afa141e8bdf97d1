package android.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Joining by number and by meeting link rest on how numbers are encoded and link parameters read. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ClipboardHelperTest {

    @Test
    public void meetingNumberIsSentAsBase64TheServerDecodes() {
        String encoded = ClipboardHelper.encode("9001234567".getBytes());
        assertEquals("OTAwMTIzNDU2Nw==", encoded);
        assertEquals("9001234567", Base64Util.decodeBase64OrDefault(encoded, null));
    }

    @Test
    public void linkParametersAreReadAtAnyPosition() {
        String link = "number=9001234567&pwd=MTIzNDU2&displayName=Ann";
        assertEquals("9001234567", ClipboardHelper.getParamValue(link, "number="));
        assertEquals("123456", Base64Util.decodeBase64OrDefault(ClipboardHelper.getParamValue(link, "pwd="), ""));
        assertEquals("Ann", ClipboardHelper.getParamValue(link, "displayName="));
        assertEquals("", ClipboardHelper.getParamValue(link, "topic="));
    }
}
