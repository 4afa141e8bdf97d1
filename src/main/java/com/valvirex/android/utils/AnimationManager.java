/*
 * Factory methods that each return a new, unstarted animation: two vertical slides measured in
 * fractions of the parent's height, and two 500 ms fades. Nothing here attaches or starts them.
 */
package com.valvirex.android.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationManager {

    private static final String TAG = "AnimationManager";

    /** 
     * 将视图移动到屏幕底部
     */   
    public static TranslateAnimation moveToViewBottom() {   
        // Y moves from 0 to 1.0 of the parent's height while X stays at 0, so the view slides down
        // one full parent height over 800 ms.
        TranslateAnimation tranAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1.0f);
        tranAnimation.setDuration(800);
        return tranAnimation;   
    }   
   
    
    /** 
     * 将视图移动到控件所在屏幕的位置  
     */   
    public static TranslateAnimation moveToViewLocation() {   
        // The reverse of moveToViewBottom: the view starts one parent height below its laid-out
        // position and rises back to it, in 500 ms.
        TranslateAnimation tranAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0);
        tranAnimation.setDuration(500);
        return tranAnimation;   
    }   

    public static AlphaAnimation showAlphaAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(500);
        return alphaAnimation;
    }

    public static AlphaAnimation hideAlphaAnimation() {
        // Fade-out mirror of showAlphaAnimation, with the same 500 ms duration.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(500);
        return alphaAnimation;
    }
}
