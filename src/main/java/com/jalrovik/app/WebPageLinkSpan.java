/*
 * Makes a run of text act as a link that opens WebPageActivity with the stored URL when tapped,
 * drawn in the paint's link color and without an underline.
 */
package com.jalrovik.app;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.valvirex.android.activity.business.WebPageActivity;

public class WebPageLinkSpan extends ClickableSpan {

    private Context context;
    private String url;

    public WebPageLinkSpan(Context context, String url) {
        this.context = context;
        this.url = url;
    }


    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(context, WebPageActivity.class);
        // The URL travels as a string extra under this key, so whatever reads it must use the same
        // key.
        intent.putExtra("webpageactivity.key.url",url);
        context.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        //将标签的下划线去掉
        ds.setUnderlineText(false);
    }
}
