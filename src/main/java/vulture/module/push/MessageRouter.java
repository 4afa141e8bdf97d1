/*
 * Maps the category number carried by each web-socket frame to the module that receives the frame
 * and to the Message.what code that module gets. Both push modules in this package look a received
 * category up here before forwarding its payload. A null module tag means the payload is not
 * delivered.
 */
package vulture.module.push;

import android.util.SparseArray;
import android.util.SparseIntArray;

import vulture.module.base.ModuleTag;

public class MessageRouter {
    public static final int CATEGORY_NONE            = 0;
    public static final int CATEGORY_CALL            = 1;
    public static final int CATEGORY_BUSINESS        = 2;
    public static final int CATEGORY_BUSINESS_ALT    = 3;
    public static final int CATEGORY_BUSINESS_EXT    = 20;
    public static final int CATEGORY_BUSINESS_APP    = 200;
    public static final int CATEGORY_AUTOTEST        = 201;
    public static final int CATEGORY_CALL_RAW        = 225;

    private static final SparseArray<ModuleTag> moduleTags = new SparseArray<>();
    private static final SparseIntArray whatCodes = new SparseIntArray();

    static {
        // CATEGORY_NONE is mapped to null explicitly, so moduleTagFor(0) returns null just as an
        // unlisted category does. CATEGORY_AUTOTEST (201) has no entry in either table.
        moduleTags.append(CATEGORY_NONE, null);
        moduleTags.append(CATEGORY_CALL, ModuleTag.CALL_MODULE);
        moduleTags.append(CATEGORY_BUSINESS, ModuleTag.BUSINESS_MODULE);
        moduleTags.append(CATEGORY_BUSINESS_ALT, ModuleTag.BUSINESS_MODULE);
        moduleTags.append(CATEGORY_BUSINESS_EXT, ModuleTag.BUSINESS_MODULE);
        moduleTags.append(CATEGORY_BUSINESS_APP, ModuleTag.BUSINESS_MODULE);
        moduleTags.append(CATEGORY_CALL_RAW, ModuleTag.CALL_MODULE);

        whatCodes.append(CATEGORY_NONE, 1099);
        whatCodes.append(CATEGORY_CALL, 1005);
        whatCodes.append(CATEGORY_BUSINESS, 1002);
        whatCodes.append(CATEGORY_BUSINESS_ALT, 1003);
        whatCodes.append(CATEGORY_BUSINESS_EXT, 1004);
        whatCodes.append(CATEGORY_BUSINESS_APP, 1099);
        whatCodes.append(CATEGORY_CALL_RAW, 1005);
    }

    public static ModuleTag moduleTagFor(int category) {
        return moduleTags.get(category, null);
    }

    public static int whatFor(int category) {
        // Unlisted categories, such as 201, get 1099, the same code as CATEGORY_NONE and
        // CATEGORY_BUSINESS_APP.
        return whatCodes.get(category, 1099);
    }
}
