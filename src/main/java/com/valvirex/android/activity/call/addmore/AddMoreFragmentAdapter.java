/*
 * Builds the tabs of the add-more contact picker and forwards data and events to their fragments.
 * The constructor always creates the recent, favorite and enterprise fragments but pages only some
 * of them, chosen by hasEnterpriseList and hasFavorite, with a title array of matching length. The
 * favorite tab is titled with the send-invite string. Setters pass data straight to the matching
 * fragment even when its tab is not shown. Selection, page and key events go to every paged
 * fragment that implements the relevant interface.
 */
package com.valvirex.android.activity.call.addmore;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;

import com.valvirex.android.R;
import com.valvirex.android.activity.call.CallEventHandler;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.data.EnterpriseContact;
import com.valvirex.android.fragment.FragmentCallback;
import com.valvirex.android.fragment.VideoListView;
import com.valvirex.android.rest.model.AddMoreDataModel;
import com.valvirex.android.rest.model.CopyLinkContentModel;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.WrappedDevice;
import com.valvirex.shared.SDKLayoutInfo;
import com.valvirex.shared.call.RosterElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Desc :邀请联系人的适配器
 */
public class AddMoreFragmentAdapter extends FragmentPagerAdapter{

    public static final String ARGS = "args";

    private static final String TAG = "AddMoreFragmentAdapter";
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Extra details passed to the recent fragment with each setCallRecords call; setExtraInfo must
     * replace it before that call.
     */
    private Map<String, String> extraInfo = new HashMap<>();
    public static final int TAB_RECENT = 0;
    public static final int TAB_FAVORITE = 1;
    public static final int TAB_ENTERPRISE = 2;

    String[] titlesInviteOnly = new String[1];

    String[] titlesRecentEnterprise = new String[2];

    String[] titlesInviteRecent = new String[2];

    String[] titlesAll = new String[3];

    String[] titlesRecentOnly = new String[1];
    private String[] currentTitles;
    private RecentFragment recentFragment;
    private FavoriteFragment favoriteFragment;
    private CallEnterpriseContactFragment enterpriseFragment;

    /**
     * Leaves fragments empty and currentTitles unset; only the four-argument constructor fills
     * them.
     */
    public AddMoreFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public AddMoreFragmentAdapter(FragmentManager fragmentManager, Context context, boolean hasEnterpriseList, boolean hasFavorite) {

        super(fragmentManager);


        recentFragment = new RecentFragment();

        favoriteFragment = new FavoriteFragment();

        enterpriseFragment = new CallEnterpriseContactFragment();

        titlesInviteOnly[0] = context.getResources().getString(R.string.string_send_invite);
        titlesRecentEnterprise[0] = context.getResources().getString(R.string.call_recent);
        titlesRecentEnterprise[1] = context.getResources().getString(R.string.enterprise_contact);
        titlesInviteRecent[0] = context.getResources().getString(R.string.string_send_invite);
        titlesInviteRecent[1] = context.getResources().getString(R.string.call_recent);


        titlesAll[0] = context.getResources().getString(R.string.string_send_invite);
        titlesAll[1] = context.getResources().getString(R.string.call_recent);
        titlesAll[2] = context.getResources().getString(R.string.enterprise_contact);


        titlesRecentOnly[0] = context.getResources().getString(R.string.call_recent);

        // Tabs per flags: no enterprise with favorite gives [favorite, recent]; neither gives
        // [recent]; enterprise without favorite gives [recent, enterprise]; both give [favorite,
        // recent, enterprise]. Each title array has as many entries as fragments added, so
        // getCount and getItem agree.
        if(!hasEnterpriseList&&hasFavorite){
            currentTitles = titlesInviteRecent;
            fragments.add(favoriteFragment);
            fragments.add(recentFragment);
        }else if(!hasEnterpriseList&&!hasFavorite){
            currentTitles =titlesRecentOnly;
            fragments.add(recentFragment);
        }else if(hasEnterpriseList&&!hasFavorite){
            currentTitles =titlesRecentEnterprise;
            fragments.add(recentFragment);
            fragments.add(enterpriseFragment);
        }else{
            currentTitles =titlesAll;
            fragments.add(favoriteFragment);
            fragments.add(recentFragment);
            fragments.add(enterpriseFragment);
        }

        // Tells every FragmentCallback fragment that page 0 is current.
        setCurrentPage(0);

    }

    public void resetEnterpriseCallStatus(ArrayList<AddMoreDataModel> models) {
        if (null != enterpriseFragment) {
            enterpriseFragment.resetCallStatus(models);
        }
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager treat every page as changed, so notifyDataSetChanged
        // destroys and instantiates all pages again.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return currentTitles[position];
    }

    @Override
    public int getCount() {
        return currentTitles.length;
    }

    public void setCurrentPage(int currentPage) {
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof FragmentCallback) {
                ((FragmentCallback) fragment).onPageChanged(currentPage);
            }
        }
    }

    public boolean dispatchKeyEvent(int keyCode, KeyEvent event) {
        // Fragments are asked in tab order, and the first one that reports the key handled stops
        // the loop; false means none took it.
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof FragmentCallback) {
                boolean handled = ((FragmentCallback) fragment).onKeyDown(keyCode, event);
                if (handled) {
                    return handled;
                }
            }
        }
        return false;
    }

    public void setExtraInfo(Map<String, String> extra) {
        this.extraInfo = extra;
    }

    public void setEnterpriseContacts(ArrayList<EnterpriseContact> models) {
        // Forwarded whether or not the enterprise tab is paged, since all three fragments exist.
        enterpriseFragment.setEnterpriseContacts(models);
    }

    public void setCallRecords(ArrayList<CallRecord> models) {
        recentFragment.updateRecords(models, extraInfo);
    }

    public void setFavoriteData(List<WrappedDevice> myDevices, List<NemoCircle> myCircles, long userId) {
        favoriteFragment.buildInviteList(myDevices, myCircles, userId);
    }

    public void setCopyLinkContent(CopyLinkContentModel model) {
        // Applied only while favoriteFragment is attached; otherwise the content is dropped.
        if (favoriteFragment.isAdded()) {
            favoriteFragment.bindCopyLinkContent(model);
        }
    }

    public void setSelectionListener(AddMoreCallbacks.ContactSelectionListener selectionListener) {
        // One listener serves all three fragments, each through its own setter.
        enterpriseFragment.setContactSelectionListener(selectionListener);
        recentFragment.setCallback(selectionListener);
        favoriteFragment.setPageListener(selectionListener);
    }

    public void setSearchCallback(CallEnterpriseContactFragment.SearchCallback searchCallback) {
        enterpriseFragment.setSearchCallback(searchCallback);
    }

    public void setLayoutInfo(List<SDKLayoutInfo> infos) {
        // The same layout list goes to all three fragments, paged or not.
        enterpriseFragment.setLayoutInfos(infos);
        recentFragment.updateLayoutInfos(infos);
        favoriteFragment.onLayoutChanged(infos);
    }

    public void onCallState(CallEventHandler callEventHandler) {

    }
    /**
     * Selection changes go to every fragment implementing SelectContactInterface, whether or not
     * its tab is shown.
     */
    public void clearCheckedState(AddMoreDataModel dataModel) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof SelectContactInterface) {
                ((SelectContactInterface) fragment).clearCheckedState(dataModel);
            }
        }
    }

    public void markContactChecked(AddMoreDataModel dataModel) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof SelectContactInterface) {
                ((SelectContactInterface) fragment).markContactChecked(dataModel);
            }
        }
    }


    public void setMultiSelectMode(boolean flag) {
        for (Fragment fragment : fragments) {
            // Only fragments implementing VideoListView react, and flag sets their list
            // visibility.
            if (fragment instanceof VideoListView) {
                ((VideoListView) fragment).setListVisible(flag);
            }
        }
    }

    public void setRosterList(List<RosterElement> elements) {
        if(enterpriseFragment != null) {
            enterpriseFragment.setRosterElements(elements);
        }
    }
}
