/*
 * Shows a bottom sheet with a wheel picker over a list of ConferenceInfo items supplied by the
 * caller, and reports the chosen item and its index when the confirm button is pressed.
 * setConferenceList must be called before the view is created, because onViewCreated hands the
 * stored list to the wheel. The wheel's selection callback keeps selectPosition and
 * mConferenceInfo current. The confirm button passes both on and then dismisses; cancel only
 * dismisses. onCreateDialog fixes the window at the bottom, full width and 242 dp tall.
 */
package com.valvirex.android.view.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.valvirex.android.R;
import com.valvirex.android.adapter.ConferenceAdapter;
import com.valvirex.android.view.widget.meeting.WheelView;
import com.jalrovik.common.util.DensityUtil;
import com.ycuwq.datepicker.meeting.ConferenceInfo;

import java.util.List;

public class ConferenceDialogFragment extends DialogFragment {

    private boolean isWheelMeeting;
    protected Button mCancelButton;
    protected Button mDecideButton;
    private WheelView mWheelView;
    private boolean isvisible;
    private ConferenceAdapter mAdapter;
    /**
     * Stays null until the wheel reports a ConferenceInfo selection, so confirming before that
     * passes null along with the current position.
     */
    private ConferenceInfo mConferenceInfo;
    /**
     * Starts at 0, serves as the wheel's initial selection and is overwritten by each selection
     * callback.
     */
    private int selectPosition;
    private String meetingSelect;
    private List<ConferenceInfo> mConferenceInfoList;
    private OnConferenceListener mListener;
    private boolean mIsShowAnimation = true;

    public void setConferenceListener(OnConferenceListener listener) {
        this.mListener = listener;
    }

    public void showAnimation(boolean mIsShowAnimation) {
        this.mIsShowAnimation = mIsShowAnimation;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is non-null here because onCreateDialog has already run. The window
        // background is transparent, so only the layout's own background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.dialog_conference_layout, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWheelView = (WheelView) view.findViewById(R.id.conference_wheel_view);
        mCancelButton = (Button) view.findViewById(R.id.btn_time_cancel);
        mDecideButton = (Button) view.findViewById(R.id.btn_time_decide);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        mDecideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time; with none set, the choice is dropped but the
                // dialog still dismisses.
                if (mListener != null) {
                    mListener.onConferenceSelect(mConferenceInfo, selectPosition);
                }
                dismiss();
            }
        });
        mAdapter = new ConferenceAdapter(getActivity());
        mWheelView.setWheelAdapter(mAdapter);
        // Uses the list that setConferenceList stored, which must have been set before this point.
        mWheelView.setWheelData(mConferenceInfoList);
        mWheelView.setBackgroundColor(getActivity().getResources().getColor(R.color.meeting_dialog_bg));
        mWheelView.setWheelSize(3);
        mWheelView.setSkin(WheelView.Skin.Common);
        // Applies the stored position as the initial selection; the selection listener is only
        // registered afterwards, at the end of this method.
        mWheelView.setSelection(selectPosition);
        mWheelView.setClickToPosition(true);
        // The style repeats the wheel background color and sets dark grey text, with a separate
        // color and size 17 for the selected row.
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.backgroundColor = getActivity().getResources().getColor(R.color.meeting_dialog_bg);
        style.textColor = Color.DKGRAY;
        style.selectedTextColor = getResources().getColor(R.color.select_text_color);
        style.selectedTextSize = 17;
        style.selectedTextZoom = 1;
        mWheelView.setStyle(style);
        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                // The position is always stored, but the item is stored only when it is a
                // ConferenceInfo, so any other object leaves the previous item in place.
                selectPosition = position;
                if (o instanceof ConferenceInfo) {
                    ConferenceInfo info = (ConferenceInfo) o;
                    mConferenceInfo = info;
                }
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomSheetDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This layout is replaced by the view from onCreateView once the fragment attaches it; the
        // window settings below still apply.
        dialog.setContentView(R.layout.dialog_conference_layout);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.DatePickerDialogAnim;
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            // The sheet is 242 dp tall at the bottom and full width, and the content behind it is
            // dimmed at 0.35.
            lp.height = DensityUtil.dpToPx(getContext(), 242f);
            lp.dimAmount = 0.35f;
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        return dialog;
    }

    public void setIsvisible(boolean visible) {
        isvisible = visible;
    }

    public void setConferenceList(List<ConferenceInfo> mConferenceInfoList) {
        this.mConferenceInfoList = mConferenceInfoList;
    }

    public interface OnConferenceListener {
        void onConferenceSelect(ConferenceInfo info, int selectPosition);
    }
}
