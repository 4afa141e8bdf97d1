/*
 * Stand-in for the QR scanner library's capture fragment (com.common.zxing, a camera preview that
 * decodes QR codes and reports each text). There is no camera here: the fragment shows an empty
 * preview area and reports nothing; restartScan arms it again after a result was handled.
 */
package com.common.zxing;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CaptureFragment extends Fragment {

    public interface ScanCallback {
        void onScanResult(String result);
    }

    private ScanCallback scanCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void setScanCallback(ScanCallback scanCallback) {
        this.scanCallback = scanCallback;
    }

    /** Scans again after delayMillis; without a camera there is nothing to read, so nothing restarts. */
    public void restartScan(long delayMillis) {
    }
}
