package com.valvirex.android.business;

import android.content.Context;

import com.baidu.location.BDLocation;

/**
 * The device's last location fix, which the H5 page addresses carry (LCLO/LCLA). The main screen
 * starts it and stops it; until a fix arrives the fix is empty (0, 0), never null. The Baidu
 * location SDK that gave the fixes is not served, so no fix source runs here.
 */
public class BaiduLocationManager {

    private static final BaiduLocationManager INSTANCE = new BaiduLocationManager();

    private BDLocation bdLocation = new BDLocation();

    public static BaiduLocationManager instance() {
        return INSTANCE;
    }

    /** The fix source would start here; none is served (see above). */
    public void start(Context context) {
    }

    public void stop() {
    }

    public BDLocation getBdLocation() {
        return bdLocation;
    }
}
