/*
 * Shows a device's recordings and screenshots as two swipeable tabbed pages, titled with a name
 * passed in the intent. initView reads the name and a UserDevice from the intent extras and sets
 * the title. initData then builds both fragments with one shared argument Bundle, builds the page
 * titles, and attaches a pager adapter that reads both lists by position. The TabLayout takes its
 * tabs from that adapter. Each time a page is selected, the fragment on that page is told to
 * refresh.
 */
package com.valvirex.android.activity.folder;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.JalrovikBaseActivity;
import com.valvirex.android.fragment.JalrovikPhotoFragment;
import com.valvirex.android.fragment.JalrovikVideosFragment;
import com.valvirex.android.preferences.FolderStatePreferences;
import com.valvirex.android.rest.model.UserDevice;
import com.jalrovik.app.base.BasePresenter;
import com.jalrovik.app.base.MvpModel;
import com.jalrovik.app.base.MvpView;
import com.jalrovik.net.manager.UrlManager;

import java.util.ArrayList;
import java.util.List;

/**
 * xylink的文件夹界面
 *
 */
public class JalroVikFolderActivity extends JalrovikBaseActivity {

    /**
     * xylink名称
     */
    public static final String JALROVIK_NAME_EXTRA = "flag_intent_jalrovikName";

    /**
     * 用户设备
     */
    public static final String USER_DEVICES_EXTRA = "userDevices";


    private static final String TAG = "JalroVikFolderActivity";


    private TabLayout tabLayout;

    private ViewPager viewPager;

    //存放标题的list
    private List<String> pageTitles;
    //fragment数据
    private List<Fragment> fragments;
    //录屏fragment
    private JalrovikVideosFragment videosFragment;
    //截图fragment
    private JalrovikPhotoFragment photoFragment;
    //传递给fragment参数
    private Bundle arguments;

    /**
     * Reads fragments and pageTitles by the same index, so the two lists must have equal length
     * and matching order.
     */
    private JalrovikFolderPagerAdapter pagerAdapter;

    private UserDevice userDevice;
    private ImageView backButton;
    private TextView titleView;
    private String jalrovikName;


    @Override
    public BasePresenter createPresenter() {
        return mPresenter;
    }

    @Override
    public MvpModel createModel() {
        return null;
    }

    @Override
    public MvpView createView() {
        return null;
    }

    /**
     * Uses soft-input pan mode and a white status bar; on API 23 and up the light-status-bar flag
     * turns the icons dark, otherwise translucency is cleared and bar-background drawing is
     * enabled so the color takes effect.
     */
    @Override
    protected void beforeSetContentView() {
        //android 6.0以上修改状态栏为白底黑字
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_expand_all;
    }

    @Override
    protected void initView() {
        tabLayout = findViewById(R.id.expand_tab_layout);
        viewPager = findViewById(R.id.expand_pager);
        backButton = findViewById(R.id.image_back_close);
        titleView = findViewById(R.id.tv_centet_title);
        backButton.setOnClickListener(view -> {
            finish();
        });
        // If an extra is absent, the getter returns null and the title shows empty.
        jalrovikName = getIntent().getStringExtra(JALROVIK_NAME_EXTRA);
        // Read here as a Parcelable but stored with putSerializable in initPages, so UserDevice is
        // both Parcelable and Serializable; it must be read before initPages copies it.
        userDevice = getIntent().getParcelableExtra(USER_DEVICES_EXTRA);
        titleView.setText(jalrovikName);

    }

    @Override
    protected void initData() {
        initPages();
    }

    private void initPages() {
        // Building the pages resets the folder-changed flag for the current user to false.
        FolderStatePreferences.getInstance().setJalrovikFolderChanged(UrlManager.getUserId(), false);
        fragments = new ArrayList<>();
        // One Bundle instance is shared by both fragments, so both receive the same device under
        // USER_DEVICES_EXTRA.
        arguments = new Bundle();
        arguments.putSerializable(USER_DEVICES_EXTRA, userDevice);
        videosFragment = new JalrovikVideosFragment();
        videosFragment.setArguments(arguments);

        // Page order is videos at index 0 and photos at index 1, and the titles added below follow
        // the same order.
        fragments.add(videosFragment);
        photoFragment = new JalrovikPhotoFragment();
        photoFragment.setArguments(arguments);
        fragments.add(photoFragment);
        //设置标题
        pageTitles = new ArrayList<>();
        pageTitles.add(getString(R.string.recording));
        pageTitles.add(getString(R.string.button_share_image));


        pagerAdapter = new JalrovikFolderPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Creates one tab per adapter page, labeled by getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // getItem returns the stored instance rather than a new one, so the type check
                // identifies the page the user selected.
                Fragment fragment = pagerAdapter.getItem(position);
                // 不同页执行notify
                if (fragment instanceof JalrovikVideosFragment) {
                    videosFragment.refreshShareFolder();
                } else if (fragment instanceof JalrovikPhotoFragment) {
                    photoFragment.refreshShareFolder();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }


    public class JalrovikFolderPagerAdapter extends FragmentPagerAdapter {

        public JalrovikFolderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // The index stays within range because getCount reports fragments.size().
            return fragments.get(i);

        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }


    @Override
    protected void release() {

    }

    @Override
    protected void updateView() {
    }


}
