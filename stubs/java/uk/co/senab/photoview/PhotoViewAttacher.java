// Stand-in for PhotoView 1.x (uk.co.senab.photoview, JitPack only): an ImageView that pinch-zooms and reports taps.
package uk.co.senab.photoview;

import android.view.View;

public class PhotoViewAttacher {
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
