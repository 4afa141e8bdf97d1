package android.databinding;

import android.view.View;

import com.valvirex.android.R;
import com.valvirex.android.binding.ActivityCountryCodeBinding;
import com.valvirex.android.binding.ConferenceRankBinding;
import com.valvirex.android.binding.InvitationShareBinding;
import com.valvirex.android.binding.LikeReceivedItemBinding;
import com.valvirex.android.binding.MyEnterpriseBinding;
import com.valvirex.android.binding.ReceivedPraiseBinding;
import com.valvirex.android.binding.RecycleRankConferenceItemBinding;
import com.valvirex.android.binding.RecycleRankConferenceMineItemBinding;
import com.valvirex.android.binding.SummaryWeekBinding;

/**
 * The app's layout-to-binding map, which DataBindingUtil and ViewDataBinding read (normally generated per app):
 * each data-binding layout and its root tag to the hand-written binding class.
 */
class DataBinderMapper {
    /** The app's minSdkVersion. */
    static final int TARGET_MIN_SDK = 19;

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_country_code) {
            return ActivityCountryCodeBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.activity_my_enterprise) {
            return MyEnterpriseBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.activity_rank_conference) {
            return ConferenceRankBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.activity_received_parise) {
            return ReceivedPraiseBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.activity_summary_week) {
            return SummaryWeekBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.dialog_invitation_share) {
            return InvitationShareBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.recycle_like_received_item) {
            return LikeReceivedItemBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.recycle_rank_conference_item) {
            return RecycleRankConferenceItemBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.recycle_rank_conference_mine_item) {
            return RecycleRankConferenceMineItemBinding.bind(view, bindingComponent);
        }
        return null;
    }

    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/activity_country_code_0":
                return R.layout.activity_country_code;
            case "layout/activity_my_enterprise_0":
                return R.layout.activity_my_enterprise;
            case "layout/activity_rank_conference_0":
                return R.layout.activity_rank_conference;
            case "layout/activity_received_parise_0":
                return R.layout.activity_received_parise;
            case "layout/activity_summary_week_0":
                return R.layout.activity_summary_week;
            case "layout/dialog_invitation_share_0":
                return R.layout.dialog_invitation_share;
            case "layout/recycle_like_received_item_0":
                return R.layout.recycle_like_received_item;
            case "layout/recycle_rank_conference_item_0":
                return R.layout.recycle_rank_conference_item;
            case "layout/recycle_rank_conference_mine_item_0":
                return R.layout.recycle_rank_conference_mine_item;
            default:
                return 0;
        }
    }
}
