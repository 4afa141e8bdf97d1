// Stand-in for the QR camera scanner library's CaptureFragment (com.common.zxing, served by no registry): a camera-backed
// scanner. This build has no camera to read, so it decodes no frame and never calls the scan callback; it keeps the
// callback and whether scanning is on (restartScan turns it on after the delay, onPause turns it off).
package com.common.zxing;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CaptureFragment extends Fragment {

    /** Called with the text of a decoded code. */
    public interface ScanCallback {
        void onScanResult(String result);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ScanCallback scanCallback;
    private boolean scanning;

    public void setScanCallback(ScanCallback scanCallback) {
        this.scanCallback = scanCallback;
    }

    /** Scanning goes on again after delayMillis. */
    public void restartScan(long delayMillis) {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> scanning = true, delayMillis);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The camera preview's place.
        return new View(inflater.getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
        scanning = false;
    }
}
