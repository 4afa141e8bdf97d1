package com.valvirex.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.business.rank.ConferenceRankActivity;
import com.valvirex.android.activity.business.rank.PraiseReceivedActivity;
import com.valvirex.android.activity.business.rank.WeekSummaryActivity;
import com.valvirex.android.service.BoundService;
import com.valvirex.android.service.CloudRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The enterprise's meeting rank of the week, a praise given from it, the praise received and the week summary. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RankTest {
    @Rule
    public final CloudRule rule = new CloudRule("13900000006", "Mia");

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theRankShowsTheWeekPraiseGoesOnceAndTheSummaryFollows() throws Exception {
        long mia = rule.service.user.getUserProfile().getId();
        String enterprise = rule.cloud.addEnterprise("Acme", mia);
        long ned = rule.cloud.addUser("13900000007", "Ned");
        rule.cloud.addMember(enterprise, ned, rule.cloud.addDepartment(enterprise, "Sales"));
        rule.cloud.addMeetingMinutes(ned, 90);
        rule.cloud.addMeetingMinutes(mia, 30);

        ConferenceRankActivity rank = Robolectric.buildActivity(ConferenceRankActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConferenceRankActivity.class)).setup().get();
        RecyclerView list = find(rank.getWindow().getDecorView(), RecyclerView.class);
        BoundService.until(() -> list.getAdapter().getItemCount() > 0);
        // the mine card, then Ned first, Mia second
        assertEquals(4, list.getAdapter().getItemCount());
        View nedRow = row(list, 1);
        assertTrue(texts(nedRow, new ArrayList<>()).contains("90"));
        assertEquals("0", ((TextView) nedRow.findViewById(R.id.tv_like_count)).getText().toString());

        nedRow.findViewById(R.id.area_like).performClick();
        nedRow.findViewById(R.id.area_like).performClick();
        assertEquals("1", ((TextView) nedRow.findViewById(R.id.tv_like_count)).getText().toString());
        // pulled again (once the praise has reached the cloud): the cloud counts one praise, given by Mia
        BoundService.until(() -> rule.cloud.praisesOf(ned) > 0);
        rank.onRefresh();
        BoundService.until(() -> "1".contentEquals(((TextView) row(list, 1).findViewById(R.id.tv_like_count)).getText()));

        // Mia praises her own card; her received praise lists her
        row(list, 0).findViewById(R.id.area_like).performClick();
        BoundService.until(() -> rule.cloud.praisesOf(mia) > 0);
        rank.seeRankPraise(null);
        PraiseReceivedActivity received = Robolectric.buildActivity(PraiseReceivedActivity.class,
                shadowOf(rank).getNextStartedActivity()).setup().get();
        RecyclerView praisers = find(received.getWindow().getDecorView(), RecyclerView.class);
        BoundService.until(() -> praisers.getAdapter() != null && praisers.getAdapter().getItemCount() > 0);
        assertTrue(texts(row(praisers, 0), new ArrayList<>()).contains("Mia"));

        BoundService.until(() -> Boolean.TRUE.equals(rank.weekSummaryEnableObs.get()));
        rank.checkWeekSummary(null);
        WeekSummaryActivity summary = Robolectric.buildActivity(WeekSummaryActivity.class,
                shadowOf(rank).getNextStartedActivity()).setup().get();
        BoundService.until(() -> ((TextView) summary.findViewById(R.id.tv_summary_count_value)).getText().length() > 0
                && ((TextView) summary.findViewById(R.id.tv_summary_rank_value)).getText().length() > 0);
        assertEquals("30" + summary.getString(R.string.str_time_minute),
                ((TextView) summary.findViewById(R.id.tv_summary_count_value)).getText().toString());
        assertEquals("2", ((TextView) summary.findViewById(R.id.tv_summary_rank_value)).getText().toString());
    }

    /** The first page of the received praise reaches the list as rows inserted from its top. */
    @Test
    public void theFirstPageOfReceivedPraiseIsInsertedIntoTheList() throws Exception {
        long mia = rule.service.user.getUserProfile().getId();
        rule.cloud.addEnterprise("Acme", mia);
        ConferenceRankActivity rank = Robolectric.buildActivity(ConferenceRankActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConferenceRankActivity.class)).setup().get();
        RecyclerView list = find(rank.getWindow().getDecorView(), RecyclerView.class);
        BoundService.until(() -> list.getAdapter().getItemCount() > 0);
        row(list, 0).findViewById(R.id.area_like).performClick();
        BoundService.until(() -> rule.cloud.praisesOf(mia) > 0);
        rank.seeRankPraise(null);
        ActivityController<PraiseReceivedActivity> received = Robolectric.buildActivity(PraiseReceivedActivity.class,
                shadowOf(rank).getNextStartedActivity()).create();
        List<String> told = new ArrayList<>();
        find(received.get().getWindow().getDecorView(), RecyclerView.class).getAdapter()
                .registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onItemRangeChanged(int start, int count) {
                        told.add("changed " + start + "+" + count);
                    }

                    @Override
                    public void onItemRangeInserted(int start, int count) {
                        told.add("inserted " + start + "+" + count);
                    }
                });
        received.start().resume().visible();
        BoundService.until(() -> !told.isEmpty());
        assertEquals(List.of("inserted 0+1"), told);
    }
}
