/*
 * Horizontally scrolling strip of equal-width tabs, one per page of a bound ViewPager, titled from
 * its adapter. setViewPager installs the strip as the pager's page-change listener and rebuilds
 * the tabs, so it must precede setCurrentItem, which throws while no pager is bound. Page
 * scrolling slides the strip via scrollToChild, and selection marks one tab and posts a runnable
 * that centres it. Each pager callback is then forwarded to an optional outer listener. Clicking
 * the tab of the current page also reports a reselect.
 */
package com.valvirex.android.activity.call.addmore;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.view.BadgeView;
import com.valvirex.android.view.PageIndicator;

/**
 * <p>
 * A tab page indicator for {@link ViewPager} which shows the page titles as
 * tabs and allows the user to select a specific page.
 * </p>
 */

public class AddMoreTabPageIndicator extends HorizontalScrollView implements PageIndicator {
    /**
     * see {@link ViewPager#setOffscreenPageLimit(int)}
     */
    private static final int OFFSCREEN_PAGE_LIMIT = 3;

    private int indicatorColor = 0xFFFF8466;
    private int underlineColor = 0x23000000;
    private int scrollPosition = 0;
    private float positionOffset = 0;
    /**
     * Density-independent values converted to pixels in the constructor; the int compound
     * assignment truncates, so density 1.5 gives 3 and 1.
     */
    private int tabPaddingPx = 2;
    private int tabTextPx = 1;
    /**
     * Subtracted in raw pixels, not scaled by density, so 52 px of the left neighbour stays in
     * view when the strip scrolls to a tab.
     */
    private int tabScrollOffset = 52;
    /**
     * Last target passed to smoothScrollTo, so repeated scroll callbacks with the same target do
     * not restart the animation.
     */
    private int lastScrollTo = 0;
    private float density;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private TabReselectedListener reselectedListener;
    /**
     * Pending centring scroll, kept so it can be cancelled, reposted on attach and removed on
     * detach.
     */
    private Runnable scrollRunnable;
    private Paint paint;
    /**
     * Page count at the last rebuild; zero makes scrollToChild a no-op.
     */
    private int tabCount;
    /**
     * Index last passed to setCurrentItem, reused when the strip is rebuilt or remeasured.
     */
    private int selectedIndex;
    private final LinearLayout tabContainer;
    private static final CharSequence EMPTY_TITLE = "";

    /**
     * Reads the current page before switching, so a reselect fires only when the tapped tab was
     * already current; an actual page change reaches onPageSelected through the pager.
     */
    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TabItemView tabItem = (TabItemView) view;
            final int oldSelected = viewPager.getCurrentItem();
            final int newSelected = tabItem.getPosition();
            viewPager.setCurrentItem(newSelected);
            if (oldSelected == newSelected && reselectedListener != null) {
                reselectedListener.onTabReselected(newSelected);
            }
        }
    };

    /**
     * Called when the tab of the page already shown is clicked.
     */
    public interface TabReselectedListener {
        void onTabReselected(int position);
    }

    public AddMoreTabPageIndicator(Context context) {
        this(context, null);
    }

    public AddMoreTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabContainer = new LinearLayout(getContext());
        addView(tabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        density = context.getResources().getDisplayMetrics().density;
        tabPaddingPx *= density;
        tabTextPx *= density;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setOnTabReselectedListener(TabReselectedListener listener) {
        this.reselectedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode()) {
            return;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An exact width makes the strip fill the viewport so the weighted tabs share it; a
        // measured width change then recentres the selected tab.
        final boolean lockedExpanded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;
        setFillViewport(lockedExpanded);
        final int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int newWidth = getMeasuredWidth();

        if (lockedExpanded && oldWidth != newWidth) {
            // Recenter the tab display if we're at a new (scrollable) size.
            setCurrentItem(selectedIndex);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Repost a centring scroll that was still pending when the view left the window.
        if (scrollRunnable != null) {
            post(scrollRunnable);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
    }

    /**
     * Width 0 with weight 1 gives each tab an equal share of the strip; notifyDataSetChanged
     * always passes 0 as the icon, so no tab gets one from it.
     */
    private void addTab(CharSequence title, int index, int iconResId) {
        final TabItemView tabItem = new TabItemView(getContext());
        tabItem.position = index;
        tabItem.setFocusable(true);
        tabItem.setOnClickListener(tabClickListener);
        tabItem.setTitle(title);
        if (iconResId > 0) {
            tabItem.setIconRes(iconResId);
        }
        tabContainer.addView(tabItem, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
        // When scrolling goes idle, the strip settles on the current tab with no offset.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            scrollToChild(viewPager.getCurrentItem(), 0);
        }

        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollPosition = position;
        this.positionOffset = positionOffset;
        // The offset is the swiped fraction of the tab width; a 200 px tab at 0.25 gives 50 px.
        int xOffset = (int) (tabContainer.getChildAt(position).getWidth() * positionOffset);

        scrollToChild(position, xOffset);

        invalidate();

        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * The target is the tab's left edge plus offset, minus tabScrollOffset except for the first
     * tab at rest; a tab at 300 px gives 248.
     */
    private void scrollToChild(int position, int offset) {
        if (tabCount == 0) {
            return;
        }

        int newScrollX = tabContainer.getChildAt(position).getLeft() + offset;

        if (position > 0 || offset > 0) {
            newScrollX -= tabScrollOffset;
        }

        if (newScrollX != lastScrollTo) {
            lastScrollTo = newScrollX;
            smoothScrollTo(newScrollX, 0);
        }
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);

        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Rebinding the same pager is a no-op, and a pager without an adapter is rejected before
        // anything changes.
        if (this.viewPager == view) {
            return;
        }

        final PagerAdapter adapter = view.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        if (this.viewPager != null) {
            // Detach from the previous pager so it stops calling into this strip.
            this.viewPager.setOnPageChangeListener(null);
        }

        this.viewPager = view;
        viewPager.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);
        view.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilds all tabs from scratch. A null page title becomes an empty string, and
        // selectedIndex is clamped to the last tab, so 4 becomes 2 when only 3 pages remain.
        tabContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = adapter.getPageTitle(i);
            if (title == null) {
                title = EMPTY_TITLE;
            }
            int iconResId = 0;
            addTab(title, i, iconResId);
        }
        if (selectedIndex >= tabCount) {
            selectedIndex = tabCount - 1;
        }
        setCurrentItem(selectedIndex);
        requestLayout();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        selectedIndex = item;
        viewPager.setCurrentItem(item);

        // This local counts the tabs actually present and hides the field of the same name.
        int tabCount = tabContainer.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            View child = tabContainer.getChildAt(i);
            boolean isSelected = (i == item);
            child.setSelected(isSelected);
            if (isSelected) {
                scrollToTab(item);
            }
        }
    }

    /**
     * Runs after layout via post, so widths are measured, and any earlier pending scroll is
     * cancelled first. The target centres the tab: left 800, tab 200 and strip 1080 give 800 - 440
     * = 360.
     */
    private void scrollToTab(int tabIndex) {
        final View tabView = tabContainer.getChildAt(tabIndex);
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
                scrollRunnable = null;
            }
        };
        post(scrollRunnable);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * One tab with a title, a divider line and a badge image, inflated from a layout.
     */
    private class TabItemView extends RelativeLayout {
        private  Context context;
        private TextView titleView;
        private BadgeView badgeView = null;
        private int position;
        private ImageView divider;
        private ImageView badgeImage;

        public TabItemView(Context context) {
            super(context);
            this.context=context;
            inflate(context, R.layout.tab_bar_item_for_call_addmore, this);
            titleView = (TextView) findViewById(R.id.tab_bar_text_field);
            divider=(ImageView) findViewById(R.id.divider);
            badgeImage=(ImageView)findViewById(R.id.badge_field);
        }

        private static final int SELECTED_COLOR = 0xFF3876FF;
        private static final int UNSELECTED_COLOR = 0x99393946;

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            titleView.setTextColor(selected ? SELECTED_COLOR : UNSELECTED_COLOR);
            // The divider spans the title plus 100 px once the title has been measured, and is 0
            // wide before that.
            if(titleView.getWidth()>0){
                divider.getLayoutParams().width=titleView.getWidth()+100;
            }else{
                divider.getLayoutParams().width=0;
            }
            divider.setBackgroundColor(!selected ? 0xF8F8F8 : SELECTED_COLOR);
            // A selection change removes any icon set by setIconRes.
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        public void showBadge(Context context, long number) {
            // The count is clamped to 0..99, so 150 shows 99, and zero or less hides the badge;
            // the badge view is created on first use and reused after that.
            if (number <= 0) {
                number = 0;
            } else {
                number = Math.max(0, Math.min(number, 99));
            }

            if (badgeView == null) {
                badgeView = new BadgeView(context, titleView, false);
                badgeView.setBadgeMargin(0, 0);
                badgeView.setBadgePosition(2);
            }
            badgeView.setText(String.valueOf(number));

            if (number > 0) {
                badgeView.show();
            } else {
                badgeView.hide();
            }

        }


        public TextView getTitleView() {
            return titleView;
        }

        public ImageView getBadgeImage() {
            return badgeImage;
        }

        public void setTitle(CharSequence title) {
            titleView.setText(title);
        }

        /**
         * Places the icon above the title; ids of 0 or less are ignored.
         */
        public void setIconRes(int resId) {
            if (resId > 0) {
                final Drawable icon = getResources().getDrawable(resId);
                titleView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            }
        }

        public int getPosition() {
            return position;
        }

    }
}
