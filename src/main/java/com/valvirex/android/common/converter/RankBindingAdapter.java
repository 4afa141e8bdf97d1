package com.valvirex.android.common.converter;

import android.content.res.Resources;
import android.support.design.widget.AppBarLayout;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Binding adapters of the rank, praise and week-summary screens.
 */
public class RankBindingAdapter {

    /**
     * The app bar is as tall as the header plus the week summary card and the new-praise tip it shows.
     */
    public static void setWeekSummaryHeight(AppBarLayout appBar, Boolean weekSummaryEnable, boolean newMessageTip) {
        Resources res = appBar.getResources();
        int height = res.getDimensionPixelSize(R.dimen.rank_app_bar_height);
        if (Boolean.TRUE.equals(weekSummaryEnable)) {
            height += res.getDimensionPixelSize(R.dimen.rank_week_summary_height);
        }
        if (newMessageTip) {
            height += res.getDimensionPixelSize(R.dimen.rank_new_message_height);
        }
        ViewGroup.LayoutParams params = appBar.getLayoutParams();
        params.height = height;
        appBar.setLayoutParams(params);
    }

    /**
     * The praised or the not-yet-praised icon; left alone when the value did not change.
     */
    public static void setPraiseIcon(ImageView view, Boolean oldPraised, Boolean praised) {
        if (oldPraised != null && oldPraised.equals(praised)) {
            return;
        }
        view.setImageResource(Boolean.TRUE.equals(praised) ? R.drawable.ic_rank_praised : R.drawable.ic_rank_unpraised);
    }

    /**
     * The rank number; a rank below 1 is no rank: "-" on the user's own card, nothing on a list row.
     */
    public static void setRankBadge(TextView view, Integer rank, Boolean mine) {
        if (rank == null || rank < 1) {
            view.setText(Boolean.TRUE.equals(mine) ? "-" : "");
        } else {
            view.setText(String.valueOf(rank));
        }
    }

    /**
     * The praise time (ms since the epoch) as date and minute; nothing when unknown.
     */
    public static void setPraiseTime(TextView view, Long time) {
        if (time == null || time <= 0) {
            view.setText("");
        } else {
            view.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time)));
        }
    }
}
