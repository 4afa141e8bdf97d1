/*
 * Click listener that opens MessageNewsActivity, using the MainActivity given at construction both
 * as the intent's context and to start it.
 */
package com.valvirex.android.activity;

import android.content.Intent;
import android.view.View;

import com.valvirex.android.enterprise.MessageNewsActivity;

class OpenMessageNewsListener implements View.OnClickListener {

    final MainActivity activity;

    OpenMessageNewsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent messageNews = new Intent(activity, MessageNewsActivity.class);
        activity.startActivity(messageNews);
    }
}
