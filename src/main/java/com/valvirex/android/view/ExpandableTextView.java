package com.valvirex.android.view;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Shows a text cut to maxLines with an "open" suffix; tapping the suffix shows the whole text
 * with a "close" suffix (on its own line when closeInNewLine), which cuts it again. The cut is
 * measured at the width given to initWidth.
 */
public class ExpandableTextView extends TextView {
    private static final String ELLIPSIS = "\u2026 ";
    private static final String OPEN_SUFFIX = "Expand";
    private static final String CLOSE_SUFFIX = " Collapse";

    private CharSequence originalText = "";
    private int availableWidth;
    private int maxLinesCollapsed;
    private boolean maxLinesGiven;
    private boolean hasAnimation;
    private boolean closeInNewLine;
    private int openSuffixColor;
    private int closeSuffixColor;
    private boolean expanded;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!maxLinesGiven) {
            maxLinesCollapsed = 3;
        }
        openSuffixColor = closeSuffixColor = getCurrentTextColor();
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void initWidth(int width) {
        availableWidth = width;
    }

    @Override
    public void setMaxLines(int maxLines) {
        maxLinesCollapsed = maxLines;
        maxLinesGiven = true;
        super.setMaxLines(Integer.MAX_VALUE);
    }

    public void setHasAnimation(boolean hasAnimation) {
        this.hasAnimation = hasAnimation;
    }

    public void setCloseInNewLine(boolean closeInNewLine) {
        this.closeInNewLine = closeInNewLine;
    }

    public void setOpenSuffixColor(int color) {
        openSuffixColor = color;
    }

    public void setCloseSuffixColor(int color) {
        closeSuffixColor = color;
    }

    public void setOriginalText(CharSequence text) {
        originalText = text == null ? "" : text;
        expanded = false;
        render();
    }

    private void render() {
        int width = availableWidth - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            setText(originalText);
            return;
        }
        TextPaint paint = getPaint();
        Layout full = new StaticLayout(originalText, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), false);
        if (full.getLineCount() <= maxLinesCollapsed) {
            setText(originalText);
            return;
        }
        SpannableStringBuilder shown = new SpannableStringBuilder();
        if (expanded) {
            shown.append(originalText).append(closeInNewLine ? "\n" : "");
            appendSuffix(shown, CLOSE_SUFFIX, closeSuffixColor);
        } else {
            int end = full.getLineEnd(maxLinesCollapsed - 1);
            float suffixWidth = paint.measureText(ELLIPSIS + OPEN_SUFFIX);
            // Drops characters from the last shown line until the suffix fits behind it.
            while (end > 0 && full.getLineStart(maxLinesCollapsed - 1) < end
                    && paint.measureText(originalText, full.getLineStart(maxLinesCollapsed - 1), end) + suffixWidth > width) {
                end--;
            }
            shown.append(originalText.subSequence(0, end)).append(ELLIPSIS);
            appendSuffix(shown, OPEN_SUFFIX, openSuffixColor);
        }
        setText(shown);
    }

    private void appendSuffix(SpannableStringBuilder text, String suffix, final int color) {
        int start = text.length();
        text.append(suffix);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                expanded = !expanded;
                render();
                if (hasAnimation) {
                    setAlpha(0f);
                    animate().alpha(1f).setDuration(200).start();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
