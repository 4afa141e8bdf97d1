/*
 * Shows a bottom dialog that lists participants, with a search box above the list. Typing
 * non-blank text switches the header into search mode: the clear icon and the Cancel label appear,
 * the select-all checkbox hides, and the search box's right margin widens. Clearing the text
 * restores the header. The dialog height comes from a screen height that the caller supplies
 * through setScreenHeight, and onCreateDialog reads it once.
 */
package com.valvirex.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.chat.adapter.ParticipantsAdapter;
import com.jalrovik.common.util.DensityUtil;
import com.jalrovik.net.util.StringUtils;

public class ParticipantsDialogFragment extends DialogFragment {
    private boolean mIsShowAnimation = true;
    private RelativeLayout rootView;
    private RelativeLayout layoutSearch;
    private EditText etSearch;
    private ImageView imageClose;
    private TextView tvCancel;
    private CheckBox checkAll;
    private RecyclerView recyclePariticipants;
    private ParticipantsAdapter mAdapter;
    /**
     * This is a pixel value set by the caller and read only in onCreateDialog, so setScreenHeight
     * must run before the dialog is shown.
     */
    private int screenHeight;

    public void showAnimation(boolean isShowAnimation) {
        this.mIsShowAnimation = isShowAnimation;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // getDialog() is already non-null here because DialogFragment creates the dialog before it
        // inflates the view. ADJUST_PAN moves the window so the focused search field stays visible
        // above the soft keyboard, instead of resizing the list.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        View rootView = inflater.inflate(R.layout.participants_dialog_item, container);
        this.rootView = (RelativeLayout) rootView.findViewById(R.id.root_view);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layoutSearch = (RelativeLayout) view.findViewById(R.id.rela_search);
        etSearch = (EditText) view.findViewById(R.id.et_search);
        imageClose = (ImageView) view.findViewById(R.id.image_close);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        checkAll = (CheckBox) view.findViewById(R.id.check_all);
        recyclePariticipants = (RecyclerView) view.findViewById(R.id.recycle_pariticipants);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit re-evaluates the header, so it follows the current text whether the
                // user types, pastes or deletes.
                updateSearchLayout(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Cancel resets the header directly and then clears the text. Clearing fires the watcher
        // again with empty text, so both paths end in the default state.
        tvCancel.setOnClickListener(v -> {
            updateSearchLayout(null);
            etSearch.setText("");
        });
        imageClose.setOnClickListener(v -> {
            // The close icon clears only the text. The watcher then sees empty text and restores
            // the default header.
            etSearch.setText("");
        });

        mAdapter = new ParticipantsAdapter(getContext());
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclePariticipants.setLayoutManager(manager);
        recyclePariticipants.setAdapter(mAdapter);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.shareCenterDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.participants_dialog_item);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        if (null != window) {
            if (mIsShowAnimation) {
                window.getAttributes().windowAnimations = R.style.shareCenterDialog;
            }
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            // The height is the supplied screen height minus 60 dp. For example, 1920 px with 60
            // dp converting to 180 px gives a 1740 px tall window, anchored at the bottom at full
            // width.
            params.height = screenHeight - DensityUtil.dpToPx(60);
            params.dimAmount = 0.35f; // 背景透明度在这里实现
            window.setAttributes(params);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * Text that is non-blank after trimming turns on search mode with a 60 dp right margin, which
     * leaves room for the Cancel label. Null, empty or whitespace-only text shows the select-all
     * checkbox with a 15 dp margin. For example, "  ab " trims to "ab" and enters search mode,
     * while "   " trims to empty and does not. The params object is mutated and then set again so
     * the margin change is laid out.
     */
    private void updateSearchLayout(CharSequence s) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutSearch.getLayoutParams();
        if ((s != null) && (StringUtils.isNotEmpty(s.toString().trim()))) {
            imageClose.setVisibility(View.VISIBLE);
            tvCancel.setVisibility(View.VISIBLE);
            checkAll.setVisibility(View.GONE);
            layoutParams.rightMargin = DensityUtil.dpToPx(getActivity(), 60);
            layoutSearch.setLayoutParams(layoutParams);
        } else {
            imageClose.setVisibility(View.GONE);
            tvCancel.setVisibility(View.GONE);
            checkAll.setVisibility(View.VISIBLE);
            layoutParams.rightMargin = DensityUtil.dpToPx(getActivity(), 15);
            layoutSearch.setLayoutParams(layoutParams);
        }
    }


    public void setParticipantsListData() {

    }

    public int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the platform has no status_bar_height dimen, and
        // getDimensionPixelSize then throws Resources.NotFoundException.
        return resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"));
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }
}
