package com.valvirex.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valvirex.android.R;
import com.jalrovik.common.util.DensityUtil;

/**
 * Draws an on/off switch from three bitmaps: a background for on, a background for off, and a knob
 * drawn on top. The view handles its own touches. A down inside the background's bounds starts
 * tracking, moves update the finger position, and each up flips the checked state and notifies the
 * listener. onDraw picks the background from the state and places the knob at its left or right
 * resting position, clamped to stay inside the background width.
 */
public class SlipButton extends View implements View.OnTouchListener {
	private boolean mNowChecked = false;// 开关是否打开
	private boolean mOnSlip = false;

	private float mDownX;
	private float mNowX;

	/**
	 * Knob resting rectangles. onDraw reads only their left edges, using mBtnOff when checked and
	 * mBtnOn when not.
	 */
	private Rect mBtnOn;
	private Rect mBtnOff;

	private boolean isChgLsnOn = false;
	private OnChangedListener mChgLsn;

	private Bitmap mOnBg;
	private Bitmap mOffBg;
	private Bitmap mSlipBg;

	Matrix matrix = new Matrix();
	Paint paint = new Paint();

	public SlipButton(Context context) {
		super(context);
		init();
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SlipButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mOnBg=BitmapFactory.decodeResource(getResources(), R.drawable.bg_switch_on);//图片
		mOffBg=BitmapFactory.decodeResource(getResources(), R.drawable.bg_switch_off);
		mSlipBg=BitmapFactory.decodeResource(getResources(), R.drawable.ic_switch);
		// The offset of 2.2 dp, converted to pixels, moves both resting positions left. mBtnOn's
		// left edge becomes negative, and onDraw clamps it to 0.
		int offset = DensityUtil.dpToPx(getContext(),2.2f);

		mBtnOn=new Rect(-offset, 0,mSlipBg.getWidth() - offset, mSlipBg.getHeight());
		mBtnOff=new Rect(mOffBg.getWidth() - mSlipBg.getWidth() - offset, 0,mOffBg.getWidth() - offset, mSlipBg.getHeight());
		setOnTouchListener(this);//开关的点击事件
	}

	@Override
	protected void onDraw(Canvas canvas) {//画开关
		super.onDraw(canvas);
		if (mNowChecked==false) {
			canvas.drawBitmap(mOffBg,matrix,paint);
		}else {
			canvas.drawBitmap(mOnBg, matrix, paint);
		}
		float x=0;
		if (mOnSlip) {//是否正在滑动
			if (mNowX>=mOnBg.getWidth()) {//判断是否还在开关内
				x=mOnBg.getWidth() - mSlipBg.getWidth() / 2;
			}else {
				x=mNowX - mSlipBg.getWidth() / 2;
			}
		}else {//未在滑动
			if (mNowChecked==true) {//是否为开
				x=mBtnOff.left;//开，滑块在右侧
			}else {
				x=mBtnOn.left;//关，滑块在左侧
			}
		}
		// 对滑动进行有效的控制，不让滑出去
		if (x<0) {
			x=0;
		}else if (x>mOnBg.getWidth() - mSlipBg.getWidth()) {
			x=mOnBg.getWidth() - mSlipBg.getWidth();
		}
		canvas.drawBitmap(mSlipBg,x,0, paint); //滑块
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: 
				// A down beyond the on-background's width or height returns false, so this
				// listener does not receive the rest of that gesture.
				if ((event.getX()>mOnBg.getWidth()) || (event.getY()>mOnBg.getHeight())) {
					return false; 
				}
				mDownX=event.getX();
				mNowX=mDownX;
				break;
			case MotionEvent.ACTION_MOVE:
				mNowX=event.getX();
				break;              
			case MotionEvent.ACTION_UP:
				mOnSlip=false; 
				boolean lastChecked = mNowChecked;
				// The state flips on every up, whatever distance the finger moved. The listener is
				// only called once setOnChangedListener has been used.
				mNowChecked= !mNowChecked;
				if (isChgLsnOn && lastChecked != mNowChecked) {
					mChgLsn.onChanged(mNowChecked);
				}
				break;
			default:
				break;
				  
			}
		
		invalidate();
		return true;
	}
	
    //设置是否选中
	public void setChecked(boolean b) {
		// Changes made here do not notify the listener. Only touch toggles do.
		if (mNowChecked!=b) {
			mNowChecked = b;
			invalidate();
		}
	}
	// 为SlipSwitch绑定事件监听器
	public void setOnChangedListener(OnChangedListener listener) {
		isChgLsnOn=true;
		mChgLsn=listener;
	}

	//开关状态改变回调
	public interface OnChangedListener {
		abstract void onChanged(boolean check);
	}
}
