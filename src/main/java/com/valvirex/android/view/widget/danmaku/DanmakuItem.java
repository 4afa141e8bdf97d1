/*
 * Holds and draws one danmaku line on a canvas, either scrolling from right to left or fixed and
 * centred. updateDanmaku takes a DanmakuCommand and rebuilds the item in three steps. First parse
 * turns its string fields into numbers, falling back to defaults for empty ones. Then resetArgs
 * builds the paints and text layouts, and calculateDanmakuPosition places the text and its
 * full-width background band. sizeChanged stores the canvas size and replays the cached command,
 * so the layout follows the current size. Each doDraw call paints the band and the text, and a
 * scrolling item moves left by scrollSpeed pixels per call.
 */
package com.valvirex.android.view.widget.danmaku;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.valvirex.android.rest.model.DanmakuCommand;

/**
 * Handle a single danmaku layout
 */
public class DanmakuItem implements IDanmakuItem {

    /**
     * Gap in pixels between the text and the band edges and between the band and the canvas edge;
     * parseFontSize overwrites it according to the font size.
     */
    private int mTextVerticalMargin = 21;

    private float mContentHeight;
    private float mContentWidth;
    private float mCurrX;
    private float mCurrY;

    /**
     * 发送的弹幕内容
     */
    private String content;
    /**
     * 弹幕位置，top：上，middle：中，bottom：下
     */
    private int location;
    /**
     * 是否是滚动弹幕
     */
    private boolean scrollable = false;

    /**
     * True when the command has no background colour; the text then gets a black stroked outline
     * under the fill.
     */
    private boolean emptyBackground = false;
    /**
     * 字体大小，small，middle，big
     */
    private int fontSize;
    /**
     * 字体的颜色值
     */
    private int fontRGB;
    /**
     * 文字滚动速度，low,middle,high
     */
    private int scrollSpeed;
    /**
     * 带 alpha 值的背景色
     */
    private int backgroundRGBWithAlpha;
    private Context mContext;
    private Paint mBackgroundPaint = new Paint();
    private Rect mBackgroundRect = new Rect();
    private TextPaint mTextPaint = new TextPaint();
    private TextPaint mSlideTextPaint = new TextPaint();
    private StaticLayout staticLayout;
    private StaticLayout storkeStaticLayout;
    private String action;
    private DanmakuCommand cachedCommand;
    /**
     * Cleared during a rebuild so doDraw skips drawing while the fields are only half updated.
     */
    private boolean initialized = false;
    private int canvasWidth;
    private int canvasHeight;

    DanmakuItem(Context context) {
        this.mContext = context;
    }

    @Override
    public void doDraw(Canvas canvas) {
        // Until a command has been applied, the layouts are null, so nothing is drawn.
        if(!initialized) {
            return;
        }
        canvas.drawRect(mBackgroundRect, mBackgroundPaint);
        if (scrollable && scrollSpeed > 0) {
            canvas.save();
            canvas.translate(mCurrX, mCurrY);
            if (emptyBackground) {
                // The stroke layout is drawn before the filled one, so the fill sits on top of a
                // black outline.
                storkeStaticLayout.draw(canvas);
            }
            staticLayout.draw(canvas);
            canvas.restore();
            mCurrX -= scrollSpeed;
            //全部内容已滚出屏幕，重新回到右侧滚入
            if (mCurrX < -mContentWidth) {
                // Wraps around: once the right edge of the text passes x = 0, it restarts at the
                // right edge of the canvas.
                mCurrX = canvasWidth;
            }
        } else {
            canvas.save();
            // A line that fits is centred: canvas 1080, content 400 gives x = 340. A wider line
            // starts at 0, and its layout is cut to canvasWidth with an ellipsis.
            mCurrX = mContentWidth > canvasWidth ? 0 : (canvasWidth - mContentWidth) / 2;
            canvas.translate(mCurrX, mCurrY);
            if (emptyBackground) {
                storkeStaticLayout.draw(canvas);
            }
            staticLayout.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean isOut() {
        // True once the whole text lies left of x = 0; for a fixed item mCurrX is never negative,
        // so this stays false.
        return mCurrX < 0 && Math.abs(mCurrX) > mContentWidth;
    }


    @Override
    public float getWidth() {
        return mContentWidth;
    }

    @Override
    public float getHeight() {
        return mContentHeight;
    }

    @Override
    public void updateDanmaku(DanmakuCommand command) {
        // A null command leaves the item as it was; this also covers sizeChanged being called
        // before any command arrives.
        if(command == null) {
            return;
        }
        initialized = false;
        cachedCommand = command;
        // The order matters: parse sets the font size and margin, resetArgs uses them to measure
        // the text height, and calculateDanmakuPosition then places the text using that height and
        // margin.
        parse(cachedCommand);
        resetArgs();
        calculateDanmakuPosition();
        initialized = true;
    }

    private static int getFontHeight(TextPaint mTextPaint) {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // The line height runs from the top of the font to its descent, rounded up, plus 2 px of
        // slack.
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }

    @Override
    public void sizeChanged(int width, int height) {
        canvasWidth = width;
        canvasHeight = height;
        updateDanmaku(cachedCommand);
    }

    private void resetArgs() {
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(fontRGB);
        mTextPaint.setTextSize(fontSize);
        mContentHeight = getFontHeight(mTextPaint);

        mSlideTextPaint.setAntiAlias(true);
        mSlideTextPaint.setColor(Color.BLACK);
        mSlideTextPaint.setTextSize(fontSize);
        mSlideTextPaint.setStyle(Paint.Style.STROKE);
        mSlideTextPaint.setStrokeWidth(3);
        if (scrollable && scrollSpeed > 0) {
            // The width is the measured text width plus one pixel. Without that pixel, the (int)
            // cast could truncate the width below the text width and wrap the last glyph, so a
            // scrolling line always stays on one row.
            staticLayout = new StaticLayout(content, mTextPaint,
                    (int) Layout.getDesiredWidth(content, 0, content.length(), mTextPaint) + 1,
                    Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
            storkeStaticLayout = new StaticLayout(content, mSlideTextPaint,
                    (int) Layout.getDesiredWidth(content, 0, content.length(), mSlideTextPaint) + 1,
                    Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        } else {
            staticLayout = new StaticLayout(content, 0, content.length(), mTextPaint,
                    (int) Layout.getDesiredWidth(content, 0, content.length(), mTextPaint) + 1,
                    Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false, TextUtils.TruncateAt.END, canvasWidth);
            storkeStaticLayout = new StaticLayout(content, 0, content.length(), mSlideTextPaint,
                    (int) Layout.getDesiredWidth(content, 0, content.length(), mSlideTextPaint) + 1,
                    Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false, TextUtils.TruncateAt.END, canvasWidth);
        }
        // The fill layout's width is taken as the content width, which drives centring, wrapping
        // and isOut.
        mContentWidth = staticLayout.getWidth();

        mBackgroundPaint.setAntiAlias(true);
        mBackgroundPaint.setColor(backgroundRGBWithAlpha);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void release() {

    }

    private void calculateDanmakuPosition() {
        // 自定义位置,  默认是上
        mCurrX = canvasWidth;
        if (location == 0) {
            mCurrY = mTextVerticalMargin;
        } else if (location == 1) {
            mCurrY = (canvasHeight - mContentHeight) / 2;
        } else {
            // parseLocation maps unknown values to 0, so only "bottom" reaches this branch.
            // Example with canvas 1080, text 30 and margin 30: y = 1020, and the band runs from
            // 990 to 1080.
            mCurrY = canvasHeight - mTextVerticalMargin - mContentHeight;
        }



        mBackgroundRect.left = 0;
        mBackgroundRect.right = canvasWidth;
        mBackgroundRect.top = (int) (mCurrY - mTextVerticalMargin);
        mBackgroundRect.bottom = (int) (mCurrY + mContentHeight + mTextVerticalMargin);
    }

    private void parse(DanmakuCommand danmakuCommand) {
        // Empty fields fall back to defaults: push, top, middle font and speed, white text and
        // background alpha 0.
        action = TextUtils.isEmpty(danmakuCommand.getAction()) ? "push" : danmakuCommand.getAction();
        content = parseContent(danmakuCommand.getContent());
        location = parseLocation(TextUtils.isEmpty(danmakuCommand.getLocation()) ? "top" : danmakuCommand.getLocation());
        scrollable = danmakuCommand.getScroll() == 1;
        fontSize = parseFontSize(TextUtils.isEmpty(danmakuCommand.getFontSize()) ? "middle" : danmakuCommand.getFontSize());
        fontRGB = parseRgb(TextUtils.isEmpty(danmakuCommand.getFontRGB()) ? "#FFFFFF" : danmakuCommand.getFontRGB());
        scrollSpeed = parseScrollSpeed(TextUtils.isEmpty(danmakuCommand.getScrollSpeed()) ? "middle" : danmakuCommand.getScrollSpeed());
        int alpha = parseAlpha(TextUtils.isEmpty(danmakuCommand.getBackgroundAlpha()) ? "0" : danmakuCommand.getBackgroundAlpha());
        emptyBackground = TextUtils.isEmpty(danmakuCommand.getBackgroundRGB());
        // The alpha goes into the top byte and the colour keeps only its RGB bits. Alpha "50"
        // gives 127 (0x7F), so "#000000" becomes 0x7F000000. With no background colour and alpha
        // left at 0, the band is fully transparent.
        backgroundRGBWithAlpha = ((alpha) << 24) + (parseRgb(TextUtils.isEmpty(danmakuCommand.getBackgroundRGB()) ? "#FFFFFF" : danmakuCommand.getBackgroundRGB()) & 0xFFFFFF);
    }

    private String parseContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        // The pattern matches newline characters, which become spaces so the text lays out on one
        // row.
        return content.replaceAll("\\n", " ");
    }

    // 0：上，1：中，2：下
    private int parseLocation(String position) {
        int danmakuPosition;
        switch (position) {
            case "top":
                danmakuPosition = 0;
                break;
            case "middle":
                danmakuPosition = 1;
                break;
            case "bottom":
                danmakuPosition = 2;
                break;
            default:
                danmakuPosition = 0;
                break;
        }
        return danmakuPosition;
    }

    private int parseScrollSpeed(String speed) {
        int danmakuSpeed;
        switch (speed) {
            case "middle":
                // Speeds are pixels moved per doDraw call; unknown values use the middle speed of
                // 3.
                danmakuSpeed = 3;
                break;
            case "high":
                danmakuSpeed = 5;
                break;
            case "low":
                danmakuSpeed = 1;
                break;
            default:
                danmakuSpeed = 3;
                break;
        }
        return danmakuSpeed;
    }

    private int parseRgb(String rgbStr) {
        int rgb;
        try {
            rgb = Color.parseColor(rgbStr);
        } catch (Exception e) {
            e.printStackTrace();
            // An unparsable colour falls back to opaque black.
            rgb = Color.rgb(0, 0, 0);
        }

        return rgb;
    }

    private int parseAlpha(String backgroundAlpha) {
        int alpha;

        try {
            int alphaValue = Integer.valueOf(backgroundAlpha);
            // The value is a percentage: "50" gives 50 / 100 * 255 = 127.5, truncated to 127. Text
            // that is not a number falls back to 255, fully opaque.
            float percent = alphaValue * 1.0f / 100;
            alpha = (int) (255 * percent);
        } catch (Exception e) {
            e.printStackTrace();
            alpha = 255;
        }
        return alpha;
    }

    private int parseFontSize(String fontSizeStr) {
        int fontSize;

        switch (fontSizeStr) {
            case "middle":
                // Besides returning the text size, each case sets mTextVerticalMargin as a side
                // effect, which calculateDanmakuPosition relies on.
                mTextVerticalMargin = dip2px(mContext, 11f);
                fontSize = sp2px(mContext, 21f);
                break;
            case "big":
                mTextVerticalMargin = dip2px(mContext, 12f);
                fontSize = sp2px(mContext, 25f);
                break;
            case "small":
                mTextVerticalMargin = dip2px(mContext, 10f);
                fontSize = sp2px(mContext, 17f);
                break;
            default:
                mTextVerticalMargin = dip2px(mContext, 11f);
                fontSize = sp2px(mContext, 21f);
                break;
        }
        return fontSize;
    }

    private int dip2px(Context context, float dpValue) {
        if (context == null) {
            // Without a context the value is cast before doubling, so 11.5f gives 22; otherwise 11
            // dp at density 3 gives 11 * 3 + 0.5 = 33.5, truncated to 33.
            return (int) dpValue * 2;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        if (context == null) {
            return (int) spValue * 2;
        }
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Uses scaledDensity, so the size follows the user's font scale as well as the screen
        // density.
        return (int) (spValue * fontScale + 0.5f);
    }
}
