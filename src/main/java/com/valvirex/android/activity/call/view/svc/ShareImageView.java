/*
 * A swipeable carousel of shared images built on ViewFlipper. addImage decodes each image file,
 * rotates it by its orientation, inflates one child view per image and starts a runnable that
 * repeats every 100 ms, asking the ShareImageEventListener to send the shared image while sharing
 * is active. Horizontal flings switch children with slide animations, and the in-animations'
 * callbacks move currentPosition with wrap-around and report it to the CircleIndicatorListener.
 * release stops the loop, removes the children and recycles the bitmaps.
 */
package com.valvirex.android.activity.call.view.svc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.log.L;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.valvirex.android.R;
import com.valvirex.android.business.ImageParams;
import com.jalrovik.util.image.BitmapUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ShareImageView extends ViewFlipper implements
		GestureDetector.OnGestureListener {

	private static final String TAG = ShareImageView.class.getSimpleName();
	/**
	 * Minimum horizontal distance, in pixels, between the start and end of a fling; shorter flings
	 * switch nothing.
	 */
	private static final int FLING_MOVE_THRESHOLD = 120;
	private GestureDetector gestureDetector;

	private Animation animationLeftin, animationRightin, animationLeftout,
			animationRightout;
	private LayoutInflater layoutInflater;

	private View.OnClickListener onClickListener;

	private List<Bitmap> shareBitmaps;
	private List<ImageParams> shareImages;

	private Runnable shareRunnable;

	private CircleIndicatorListener indicatorListener;
	/**
	 * Index of the shown image. The in-animation end callbacks keep it in step, wrapping within 0
	 * to shareImageSize - 1.
	 */
	private int currentPosition;
	/**
	 * Taken from shareBitmaps.size() only when addImage gets a non-empty list; the animation
	 * callbacks use it for wrapping.
	 */
	private int shareImageSize;

	private boolean isSharing;
	private String localSourceId;

	private ShareImageEventListener shareImageEventListener;

	private Disposable callbackDis;

	private Context mContext;

    private boolean enableSwitch = true;

	public ShareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ShareImageView(Context context) {
		this(context, null);
	}

	private void init() {
		gestureDetector = new GestureDetector(getContext(), this);
		layoutInflater = LayoutInflater.from(getContext());
		animationLeftin = AnimationUtils.loadAnimation(getContext(),
				R.anim.push_left_in);
		animationLeftout = AnimationUtils.loadAnimation(getContext(),
				R.anim.push_left_out);
		animationRightin = AnimationUtils.loadAnimation(getContext(),
				R.anim.push_right_in);
		animationRightout = AnimationUtils.loadAnimation(getContext(),
				R.anim.push_right_out);

		// Used for showNext. Starting the animation reposts the send loop, and its end moves
		// forward with wrap: with 3 images, position 2 becomes 3, then 0.
		animationLeftin.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				requestLayout();
				post(shareRunnable);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				currentPosition += 1;
				if (currentPosition > shareImageSize - 1) {
					currentPosition = 0;
				}
				if (indicatorListener != null) {
					indicatorListener.updatePositon(currentPosition);
				}
				post(shareRunnable);
			}
		});

		// Used for showPrevious. At the end, with 3 images, position 0 becomes -1, then 2.
		animationRightin.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				requestLayout();
				post(shareRunnable);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				currentPosition -= 1;
				if (currentPosition < 0) {
					currentPosition = shareImageSize - 1;
				}
				if (indicatorListener != null) {
					indicatorListener.updatePositon(currentPosition);
				}
				post(shareRunnable);
			}
		});

		// Periodically re-sends the shared image while sharing is active
		shareRunnable = new Runnable() {
			@Override
			public void run() {
				// Several places post this runnable, including addImage and both animation
				// callbacks. Removing pending copies first keeps a single 100 ms loop instead of
				// starting another one on each post.
				removeCallbacks(shareRunnable);
				// Sends only while the displayed child index is below the bitmap count, with a
				// source id and a listener set.
				if (localSourceId != null && isSharing && shareBitmaps != null
						&& shareBitmaps.size() > getDisplayedChild()
						&& shareImageEventListener != null) {
					shareImageEventListener.onSendShareImage(localSourceId);
				}
				// Reposts on every run, so the loop keeps running after isSharing turns false,
				// until release removes it.
				postDelayed(shareRunnable, 100);
			}
		};
	}

    public void enableSwitch(){
        enableSwitch = true;
    }

    public void disableSwitch(){
        enableSwitch = false;
    }

	/**
	 * A timer-based form of the same send check. It ticks every 100 ms on the io scheduler and
	 * delivers on the main thread; the subscription stays in callbackDis until stopShareCallback
	 * disposes it.
	 */
	private void startShareCallback() {
		callbackDis = Observable.interval(100L,
				TimeUnit.MILLISECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe((Consumer<Long>) l -> {
					if (localSourceId != null && isSharing && shareBitmaps != null
							&& shareBitmaps.size() > getDisplayedChild()
							&& shareImageEventListener != null) {
						shareImageEventListener.onSendShareImage(localSourceId);
					}
				});
	}

	private void stopShareCallback() {
		if (callbackDis != null && !callbackDis.isDisposed()) {
			callbackDis.dispose();
		}
	}

	/**
	 * Appends to the existing bitmaps and children, since shareBitmaps is reused and not replaced.
	 * A second call without release adds to both lists while currentPosition goes back to 0. The
	 * list passed in is kept by reference.
	 */
	public void addImage(String localSourceId, ArrayList<ImageParams> images) {
		this.localSourceId = localSourceId;
		this.shareImages = images;
		this.currentPosition = 0;
		this.isSharing = true;
		if (shareBitmaps == null) {
			shareBitmaps = new ArrayList<Bitmap>();
		}
		if (shareImages != null && shareImages.size() > 0) {
			for (ImageParams imageParams : shareImages) {
				Log.d(TAG, imageParams.toString());
				Bitmap bitmap = BitmapUtil.convertFile2Bitmap(
						imageParams.path, imageParams.w, imageParams.h);
				View convertView = layoutInflater.inflate(
						R.layout.call_shareimg_item, this, false);
				ImageView image = (ImageView) convertView
						.findViewById(R.id.img_view_share);

				// Only the rotated copy is kept and shown, so the decoded original is recycled
				// right after rotating.
				if (imageParams.orientation != 0) {
					Matrix matrix = new Matrix();
					matrix.setRotate(imageParams.orientation);
					Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					shareBitmaps.add(rotatedBitmap);
					image.setImageBitmap(rotatedBitmap);
					bitmap.recycle();
				} else {
					shareBitmaps.add(bitmap);
					image.setImageBitmap(bitmap);
				}
				addView(convertView);
			}
			shareImageSize = shareBitmaps.size();
		}
		// Starts the send loop even when no image was added; the check in run then stays false.
		post(shareRunnable);
	}

	public void setShareImageEventListener(ShareImageEventListener listener) {
		this.shareImageEventListener = listener;
	}

	/**
	 * The listener is kept because, with more than one child, the gesture detector takes the
	 * touches and taps reach it only through onSingleTapUp.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		this.onClickListener = l;
		super.setOnClickListener(l);
	}

	public void setCircleIndicatorListener(CircleIndicatorListener l) {
		this.indicatorListener = l;
	}

	/**
	 * Views are removed before their bitmaps are recycled. shareImages is the caller's list from
	 * addImage, so clearing it empties that list too. localSourceId and the listeners are left as
	 * they are.
	 */
	public void release() {
		L.i(TAG, "release");
		removeAllViews();
		removeCallbacks(shareRunnable);
		shareImageSize = 0;
		currentPosition = 0;
		isSharing = false;
		if (shareBitmaps != null && shareBitmaps.size() > 0) {
			for (Bitmap bitmap : shareBitmaps) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			shareBitmaps.clear();
		}
		if (shareImages != null) {
			shareImages.clear();
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With one child or none there is nothing to swipe to, so normal view touch handling
		// applies.
		if (getChildCount() > 1) {
			return gestureDetector.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (onClickListener != null) {
			onClickListener.onClick(this);
		}
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
        // While switching is disabled, flings are ignored, but taps still reach the click
        // listener.
        if(!enableSwitch) return false;
		// A positive difference means the finger moved left: starting at x=400 and ending at x=250
		// gives 150, which is over 120, so the next image is shown.
		if (e1.getX() - e2.getX() > FLING_MOVE_THRESHOLD) {
			setInAnimation(animationLeftin);
			setOutAnimation(animationLeftout);
			showNext();
			return true;
		} else if (e1.getX() - e2.getX() < -FLING_MOVE_THRESHOLD) {
			setInAnimation(animationRightin);
			setOutAnimation(animationRightout);
			showPrevious();
			return true;
		}
		return false;
	}

	public void setLocalSourceId(String localSourceId) {
		this.localSourceId = localSourceId;
	}

	public interface CircleIndicatorListener {
		void updatePositon(int currentPosition);
	}

	public interface ShareImageEventListener {
		void onSendShareImage(String localSourceId);
	}

}
