/*
 * Shows a tab strip over a ViewPager whose pages are child fragments. onCreateView inflates the
 * layout, finds both widgets and calls setupTabs. setupTabs builds the page and title lists,
 * installs a FragmentStatePagerAdapter and links the tabs to the pager. The page count comes from
 * the fragment list, and each title is read from the titles list at the same position.
 */
package com.valvirex.android.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.JalrovikBaseFragment;
import com.valvirex.android.mvp.presenter.ExtensionFolderPresenter;
import com.jalrovik.app.base.BasePresenter;
import com.jalrovik.app.base.MvpModel;
import com.jalrovik.app.base.MvpView;

import java.util.ArrayList;
import java.util.List;

public class ExpandAllFragment extends JalrovikBaseFragment {


    private TabLayout tabLayout;
    private ViewPager viewPager;


    private List<Fragment> fragments;
    private List<String> titles;
    private ExtensionFolderPresenter expandPresenter;


    @Override
    public BasePresenter createPresenter() {
        return presenter;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contextView = inflater.inflate(R.layout.fragment_expand_all, container, false);


        tabLayout = (TabLayout) contextView.findViewById(R.id.expand_tab_layout);
        viewPager = (ViewPager) contextView.findViewById(R.id.expand_pager);


        setupTabs();


        return contextView;
    }

    /**
     * Runs on each view creation, so a recreated view gets fresh page fragment instances.
     */
    private void setupTabs() {
        fragments = new ArrayList<>();
        fragments.add(new ExpandFilesFragment());
        titles = new ArrayList<>();
        titles.add("视频");
        titles.add("文稿");


        // Pages are added to this fragment's own child FragmentManager.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the stored instance for the position; the state adapter may destroy a
                // page and ask for it again later.
                return fragments.get(position);
            }


            @Override
            public int getCount() {
                return fragments.size();
            }


            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        // Must run after setAdapter, because the tabs are built from the adapter's pages and
        // titles.
        tabLayout.setupWithViewPager(viewPager);
    }


    /**
     * No model or view is supplied to the base MVP setup.
     */
    @Override
    public MvpModel createModel() {
        return null;
    }

    @Override
    public MvpView createView() {
        return null;
    }
}
