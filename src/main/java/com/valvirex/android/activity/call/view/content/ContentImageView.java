/*
 * Shows a list of image files as pages of a flipper that the user swipes between. addImage decodes
 * each ImageParams entry into a bitmap and adds one inflated item view per bitmap. It then loads
 * the slide animations, whose end callbacks move currentPosition and report it to the
 * CircleIndicateInterface. It also starts a background thread that, every 100 ms, has the handler
 * call OnSendShareContentListener with localSourceId. Touches go through a GestureDetector: a
 * horizontal fling flips the page and a single tap reaches the stored click listener. onDestroy
 * stops the thread, removes the views and recycles the bitmaps.
 */
package com.valvirex.android.activity.call.view.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.log.L;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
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

import java.util.ArrayList;

public class ContentImageView extends ViewFlipper implements
        GestureDetector.OnGestureListener {
    
    private static final String TAG = "ContentImageView";
    private final LayoutInflater mLayoutInflater;
    private GestureDetector detector;
    private View.OnClickListener onClickListener;
    private OnSendShareContentListener onSendShareContentListener;
    private boolean isFirststart = true;
    private volatile boolean isDestroy;
    private boolean isChange;
    private Context mContext;
    private ArrayList<ImageParams> selectedContentImages;
    private ArrayList<Bitmap> selectedContentbitmaps;
    private CircleIndicateInterface circleIndacateInterface;
    private int maxNumber = 3;
    private int currentPosition;
    private Thread thread;
    private String localSourceId;
    /**
     * Created without an explicit Looper, so it runs on the thread that constructs the view. The
     * polling thread uses it so that onSendShare is always called on that thread, never on the
     * background thread.
     */
    private Handler handler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (onSendShareContentListener != null) {
                onSendShareContentListener.onSendShare(localSourceId,ContentImageView.this);
            }
            
        }
    };
    
    public interface CircleIndicateInterface {
        
        void updatePoisiton(int position);
    }
    
    /**
     * Keeps the listener here instead of passing it to View, so a click is only delivered from
     * onSingleTapUp through the gesture detector.
     */
    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        
    }
    
    public void setCircleIndacateInterface(CircleIndicateInterface circleIndacateInterface) {
        
        this.circleIndacateInterface = circleIndacateInterface;
    }
    
    public ContentImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }
    
    public ContentImageView(Context context) {
        super(context);
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }
    
    private Animation animationLeftin;
    private Animation animationLeftout;
    private Animation animationRightin;
    private Animation animationRightout;
    
    /**
     * Must be called before touches do anything, because it creates the detector that onTouchEvent
     * depends on. If it is called again without onDestroy, it appends new bitmaps and child views
     * to the existing ones rather than replacing them.
     */
    public void addImage(String localSourceId,ArrayList<ImageParams> selectedContentImages) {
        if (selectedContentbitmaps == null) {
            selectedContentbitmaps = new ArrayList<Bitmap>();
        }
        // Each new image set starts the page indicator at the first page.
        currentPosition = 0;
        this.selectedContentImages = selectedContentImages;
        this.localSourceId = localSourceId;
        if (detector == null) {
            detector = new GestureDetector(this);
        }
        // A null or empty list adds no pages, but the animations and the polling thread are still
        // set up.
        if (selectedContentImages != null && selectedContentImages.size() > 0) {
            for (ImageParams bean : selectedContentImages) {
                Bitmap bitmap = BitmapUtil.convertFile2Bitmap(bean.path, bean.w, bean.h);
                selectedContentbitmaps.add(bitmap);
                addView(addImageView(bitmap));
            }
        }
        animationLeftin = AnimationUtils.loadAnimation(mContext, R.anim.push_left_in);
        animationLeftout = AnimationUtils.loadAnimation(mContext, R.anim.push_left_out);
        animationRightin = AnimationUtils.loadAnimation(mContext, R.anim.push_right_in);
        animationRightout = AnimationUtils.loadAnimation(mContext, R.anim.push_right_out);
        // Only the "in" animations get listeners, so each flip updates the position once, when the
        // incoming page finishes sliding.
        animationLeftin.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                L.i(TAG, "ResizeMoveAnimation switchLocalViewToSmallCell " + System.currentTimeMillis());
                isChange = true;
                
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                isChange = false;
                isFirststart = true;
                // Wraps using maxNumber, not the child count: with the default 3, a left flip from
                // position 3 goes to 0.
                currentPosition++;
                if (currentPosition > maxNumber) {
                    currentPosition = 0;
                }
                if (circleIndacateInterface != null) {
                    circleIndacateInterface.updatePoisiton(currentPosition);
                }
                postDelayed(() -> isFirststart = false, 2000);
            }
        });
        
        animationRightin.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                isChange = true;
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                isChange = false;
                isFirststart = true;
                // Mirror of the left case: a right flip from 0 wraps to maxNumber, for example 3.
                currentPosition--;
                if (currentPosition < 0) {
                    currentPosition = maxNumber;
                }
                if (circleIndacateInterface != null) {
                    circleIndacateInterface.updatePoisiton(currentPosition);
                }
                postDelayed(() -> isFirststart = false, 2000);
            }
        });
        // Cleared before the thread check so that a restart after onDestroy, which nulls thread,
        // lets the new loop run.
        isDestroy = false;
        if (thread == null) {
            // Keeps posting message 0 every 100 ms until isDestroy turns true. isDestroy is
            // volatile so the loop sees the write made by onDestroy.
            thread = new Thread(() -> {
                while (!isDestroy) {
                    handler.sendEmptyMessage(0);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }
        isFirststart = true;
        postDelayed(() -> isFirststart = false, 5000);
        requestLayout();
        
    }
    
    public interface OnSendShareContentListener {

        void onSendShare(String str,ContentImageView contentImageView);
    }
    
    public void setOnSendShareContentListener(OnSendShareContentListener onSendShareContentListener) {
        this.onSendShareContentListener = onSendShareContentListener;
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        
    }
    
    /**
     * Inflates with a null parent, so the item has no layout params until addView attaches it to
     * this flipper. CENTER_CROP fills the page and crops whatever overflows.
     */
    private View addImageView(Bitmap bitmap) {
        
        View view = mLayoutInflater.inflate(R.layout.call_shareimg_item, null);
        ImageView img = (ImageView) view.findViewById(R.id.img_view_share);
        img.setImageBitmap(bitmap);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        
        return view;
        
    }
    
    /**
     * Returning true claims the gesture at ACTION_DOWN; without it the detector would not receive
     * the rest of the gesture for fling or tap detection.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        isChange = true;
        return true;
    }
    
    @Override
    public void onShowPress(MotionEvent e) {
    }
    
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (onClickListener != null) {
            onClickListener.onClick(this);
        }
        isChange = false;
        return true;
    }
    
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }
    
    @Override
    public void onLongPress(MotionEvent e) {
    }
    
    /**
     * Compares only horizontal travel. A finger moving left from x=400 to x=250 gives 150 > 120
     * and shows the next page; a right move of more than 120 px shows the previous one. Anything
     * within ±120 px returns false and does not flip.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1.getX() - e2.getX() > 120) {
            this.setInAnimation(animationLeftin);
            this.setOutAnimation(animationLeftout);
            this.showNext();
            return true;
        } else if (e1.getX() - e2.getX() < -120) {
            this.setInAnimation(animationRightin);
            this.setOutAnimation(animationRightout);
            this.showPrevious();
            return true;
        }
        return false;
    }
    
    /**
     * Before addImage or after onDestroy the detector is null, and events are consumed with true
     * without any action.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        
        boolean result = false;
        if (detector != null) {
            result = detector.onTouchEvent(event);
        } else {
            result = true;
        }
        return result;
    }
    
    /**
     * Sets isDestroy before joining, otherwise the polling loop would never exit and join would
     * block forever.
     */
    public void onDestroy() {
        detector = null;
        isDestroy = true;
        isFirststart = true;
        removeAllViews();
        // Blocks the caller for up to one 100 ms sleep while the loop notices the flag.
        if (thread != null) {
            try {
                thread.join();
                thread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        
        // Runs after removeAllViews, so no ImageView on screen still refers to a bitmap when it is
        // recycled.
        if (selectedContentbitmaps != null && selectedContentbitmaps.size() > 0) {
            for (Bitmap bitmap : selectedContentbitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            selectedContentbitmaps.clear();
        }
        // Clears the very list passed to addImage, since only its reference was stored, so the
        // caller's list is emptied too.
        if (selectedContentImages != null) {
            
            selectedContentImages.clear();
        }
    }
    
    public void setLocalSourceId(String localSourceId) {
        this.localSourceId = localSourceId;
    }
    
    public int getMaxNumber() {
        return maxNumber;
    }
    
    /**
     * Sets the highest position index the flip callbacks wrap at.
     */
    public void setMaxNumber(int maxNumber) {
        this.maxNumber = maxNumber;
    }
}
