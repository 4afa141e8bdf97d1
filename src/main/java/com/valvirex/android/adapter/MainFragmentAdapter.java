/*
 * Drives the main pager with four fragments that are created once, in the order of the TAB
 * constants. It overrides instantiateItem to add or reattach those same instances through the
 * fragment manager straight away and place their views in the container itself. setPrimaryItem
 * then marks only the current page as visible with a menu. notifyPageSelected and dispatchKeyEvent
 * pass page changes and key presses to fragments that implement FragmentCallback. Only the
 * three-argument constructor fills the fragment list and fragmentManager.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.log.L;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.valvirex.android.contact.fragment.JalrovikContactFragment;
import com.valvirex.android.fragment.CircleAlbumListProxyFragment;
import com.valvirex.android.fragment.FragmentCallback;
import com.valvirex.android.fragment.MainFragment;
import com.valvirex.android.fragment.MySelfFragment;
import com.jalrovik.player.JZVideoPlayer;
import com.jalrovik.player.PlayerState;

import java.util.ArrayList;
import java.util.List;

public class MainFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Each value is the index of the fragment added in that order in the constructor.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_CONTACT = 1;
    public static final int TAB_CIRCLE = 2;
    public static final int TAB_MINE = 3;

    private String[] titles;
    private List<Fragment> fragments = new ArrayList();
    /**
     * The page that setPrimaryItem last made visible. instantiateItem hides any other page it
     * builds.
     */
    private Fragment primaryFragment = null;
    private FragmentManager fragmentManager;

    public MainFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * titles should hold four entries. getCount uses its length, while getItem indexes the
     * four-fragment list.
     */
    public MainFragmentAdapter(String[] titles, FragmentManager fm, Context context) {
        super(fm);
        fragmentManager = fm;
        this.titles = titles;
        fragments.add(new MainFragment());
        fragments.add(new JalrovikContactFragment());
        fragments.add(new CircleAlbumListProxyFragment());
        fragments.add(new MySelfFragment());
        // Tells each callback fragment that the home tab is selected before any of them has been
        // added to the manager.
        notifyPageSelected(TAB_HOME);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getItem(position);
        // A new fragment is added with no container id, tagged by its simple class name.
        // executePendingTransactions runs the add now instead of later.
        if (!fragment.isAdded() && !fragment.isDetached()) {
            FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.add(fragment, fragment.getClass().getSimpleName());
            trans.commit();
            fragmentManager.executePendingTransactions();
        } else if (fragment.isDetached()) {
            FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.attach(fragment);
            trans.commit();
            fragmentManager.executePendingTransactions();
        }
        if (fragment != primaryFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        // The view is added only if it has no parent, because addView throws for a child that is
        // already attached elsewhere.
        if (fragment.getView() != null && fragment.getView().getParent() == null) {
            container.addView(fragment.getView());
        }
        return fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primaryFragment) {
            if (primaryFragment != null) {
                primaryFragment.setMenuVisibility(false);
                primaryFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            primaryFragment = fragment;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager treat every page as changed on notifyDataSetChanged
        // and instantiate it again.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // super detaches the fragment. The view is removed here because this adapter added it to
        // the container itself.
        super.destroyItem(container, position, object);
        container.removeView(((Fragment) object).getView());
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    public void notifyPageSelected(int position) {
        L.i("MainFragmentAdapter, onPageChanged, selected:" + position);
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof FragmentCallback) {
                L.i("MainFragmentAdapter, onPageChanged, index:" + i + ", selected:" + position);
                ((FragmentCallback) fragment).onPageChanged(position);
            }
        }
        // Any playing video is released on every page change.
        if (PlayerState.isPlaying()) {
            JZVideoPlayer.releaseAllVideos();
        }
    }

    /**
     * Fragments are asked in tab order. The first one that returns true consumes the event, and
     * the ones after it are not asked.
     */
    public boolean dispatchKeyEvent(int keyCode, KeyEvent event) {
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof FragmentCallback) {
                boolean res = ((FragmentCallback) fragment).onKeyDown(keyCode, event);
                if (res) {
                    return res;
                }
            }
        }
        return false;
    }
}
