/*
 * Lists raise-hand requests in one of two places, depending on orientation. In landscape they
 * appear in a 375dp panel docked to the right of the parent; in portrait they appear in a bottom
 * sheet dialog. Both places inflate the same layout and share one adapter, so refreshing the
 * adapter updates whichever is on screen. updateRequestSpeakers is the entry point: it sorts the
 * list by start time, then shows or hides the panel and the sheet. It honours a cancelled flag
 * that records that the user closed the sheet.
 */
package com.valvirex.android.activity.call;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalrovik.common.util.DensityUtil;
import com.valvirex.android.R;
import com.valvirex.android.adapter.RequestSpeakAdapter;
import com.valvirex.shared.call.Information;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 举手回答列表控件
 */
public class RequestSpeakView extends RelativeLayout {
    private Context context;
    private boolean visible;
    private RequestSpeakAdapter adapter;
    private BottomSheetDialog dialog;
    private LinearLayout rootView;
    private RecyclerView recyclerView;
    private List<Information> speakList;
    /**
     * Set when the user cancels the bottom sheet. While it is set, portrait updates keep the sheet
     * closed until a reset update clears it.
     */
    private boolean cancelled;

    public RequestSpeakView(Context context) {
        super(context);
        init(context);
    }

    public RequestSpeakView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        inflate(this.context, R.layout.dialog_request_speaker, this);
        adapter = new RequestSpeakAdapter(this.context);
        createDialog();
        rootView = findViewById(R.id.root_view);
        recyclerView = findViewById(R.id.recycle_request_speak);
        speakList = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter starts on an empty list; updateRequestSpeakers later gives it the caller's
        // list.
        adapter.setInformations(speakList);
        recyclerView.setAdapter(adapter);

    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        setVisibility(visible ? VISIBLE : GONE);
    }

    public boolean getIsVisible() {
        return visible;
    }

    public BottomSheetDialog getBottomSheetDialog() {
        return dialog;
    }

    public void updateRequestSpeakers(boolean isReset, List<Information> list) {
        // The caller's list is kept and sorted in place, not copied.
        this.speakList = list;
        sortByStartTime(speakList);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (dialog != null && rootView != null) {
                // A sheet still open from portrait is dismissed and its content moves to the side
                // panel. dismiss does not fire the cancel listener, so this path never sets
                // cancelled.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                } else {
                    // With no open sheet, only a reset update opens the panel. For example, a new
                    // request arriving in landscape with isReset false hides the panel.
                    if (!isReset){
                        rootView.setVisibility(GONE);
                        return;
                    }
                }
                rootView.setVisibility(VISIBLE);
                rootView.setBackgroundColor(getResources().getColor(R.color.WHITE));
                applyLandscapeLayout();
                cancelled = false;
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (rootView != null && dialog != null) {
                // In portrait the in-view panel is always hidden, and the list shows only in the
                // sheet.
                rootView.setVisibility(GONE);
                if (isReset) {
                    cancelled = false;
                }
                if (!cancelled) {
                    if (adapter != null) {
                        adapter.setInformations(speakList);
                        adapter.notifyDataSetChanged();
                    }
                    dialog.show();
                }
            }
        }
    }

    private void createDialog() {
        dialog = new BottomSheetDialog(context, R.style.BottomSheetDialogHeight);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Only a user cancel (back, or a touch outside the sheet) lands here, and it hides
                // this view too.
                cancelled = true;
                setVisible(false);
            }
        });
        View view = inflate(context, R.layout.dialog_request_speaker, null);
        dialog.setContentView(view);
        RecyclerView recyclerView = view.findViewById(R.id.recycle_request_speak);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void applyLandscapeLayout() {
        // The cast requires a RelativeLayout parent; any other parent's params would throw
        // ClassCastException.
        android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.width = DensityUtil.dpToPx(getContext(), 375.0F);
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        setLayoutParams(layoutParams);
        if (adapter != null) {
            adapter.setInformations(speakList);
            adapter.notifyDataSetChanged();
        }
    }

    private void sortByStartTime(List<Information> list) {
        // Orders by ascending start time, treating ties and failures as equal, the same way as the
        // summary bar.
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareStartTime((Information) o1, (Information) o2);
            }

            public int compareStartTime(Information o1, Information o2) {
                try {
                    Date date1 = new Date(o1.getStartTime());
                    Date date2 = new Date(o2.getStartTime());
                    if (date1.getTime() > date2.getTime()) {
                        return 1;
                    } else if (date1.getTime() < date2.getTime()) {
                        return -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return 0;
            }
        });
    }
}
