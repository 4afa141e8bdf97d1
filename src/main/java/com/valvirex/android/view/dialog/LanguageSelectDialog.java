/*
 * Shows the meeting languages in a list with an "open audio by default" radio choice, as a bottom
 * sheet in portrait or a centred box in landscape, and reports confirmed choices to an
 * OnLanguageChangeListener. When the user taps a row, the adapter calls onLanguageSelected, which
 * records a pending position and language. The sure button moves those into the "old" fields and
 * notifies the listener. Cancel rolls the list and radio button back to those fields. setLanguages
 * can run before or after the view exists, and release resets all selection state so the same
 * instance can be shown again.
 */
package com.valvirex.android.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.log.L;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valvirex.android.R;
import com.valvirex.android.adapter.LanguageListAdapter;
import com.valvirex.android.model.MeetingLanguage;
import com.jalrovik.common.util.DensityUtil;

import java.util.List;

public class LanguageSelectDialog extends DialogFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, LanguageListAdapter.LanguageSelectListener {

    private static final String TAG = "LanguageSelectDialog";

    /**
     * Set in onViewCreated. Before that, setLanguages only stores the list, and updateOpenDefault
     * does nothing.
     */
    private RecyclerView recyclerView;
    private LanguageListAdapter adapter;
    private List<MeetingLanguage.Language> languageList;
    private boolean enableExtraSession = true;
    private RadioGroup rgDefaultAudio;
    /**
     * Last confirmed state of the open-audio radio button. It goes back to true whenever row 0 is
     * confirmed or the confirmed language disappears from a new list.
     */
    private boolean oldOpenDefault = true;
    /**
     * Row picked but not yet confirmed, while oldPosition is the last confirmed row. oldPosition
     * is used to restore the list on cancel and to decide whether the radio buttons are enabled.
     */
    private int selectedPosition = 0;
    private int oldPosition = 0;

    /**
     * Null until the first confirm or a fallback in setLanguages, so the first sure press reports
     * a change whatever the language.
     */
    private MeetingLanguage.Language oldLanguage;
    private MeetingLanguage.Language newLanguage;
    private OnLanguageChangeListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_language_selector, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // getDialog() already holds the Dialog from onCreateDialog here, so its window can be
        // sized before the content is wired.
        handleOrientationChange(getResources().getConfiguration().orientation);
        view.findViewById(R.id.txtCancel).setOnClickListener(this);
        view.findViewById(R.id.txtSure).setOnClickListener(this);
        rgDefaultAudio = view.findViewById(R.id.rgDefaultAudio);
        rgDefaultAudio.setOnCheckedChangeListener(this);
        recyclerView = view.findViewById(R.id.languageList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        adapter = new LanguageListAdapter(getContext());
        // This list is null if setLanguages was never called before the dialog was shown.
        adapter.setLanguages(languageList);
        adapter.setSelectListener(this);
        // Highlights the confirmed row, not a pending one, so a reopened dialog shows what was
        // last accepted.
        adapter.selectPosition(oldPosition);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int style = R.style.BottomSheetTransparentDialog;
        Dialog d = new Dialog(getActivity(),style);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.dialog_language_selector);
        d.setCanceledOnTouchOutside(false);
        return d;
    }

    /**
     * Portrait gives full width anchored to the bottom. Landscape gives a fixed 375dp width
     * centred on screen. Any other orientation value only gets the dim settings. The 0.35 dim
     * amount takes effect only together with FLAG_DIM_BEHIND.
     */
    private void handleOrientationChange(int orientation) {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.35f;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.gravity = Gravity.BOTTOM;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
            int min = Math.min(displayMetrics.widthPixels,displayMetrics.heightPixels);
            params.gravity = Gravity.CENTER;
            params.width = DensityUtil.dpToPx(375f);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        L.i(TAG,"onConfigurationChanged, orientation \uff1a " + newConfig.orientation);
        // Re-applying the layout lets a rotation while showing switch between the bottom-sheet and
        // centred forms.
        handleOrientationChange(newConfig.orientation);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    @Override
    public void onClick(View v) {
        // The checked state of this button is the "open by default" value passed to the listener.
        RadioButton rbOpenAudio = (RadioButton) rgDefaultAudio.findViewById(R.id.rbOpenAudio);
        switch (v.getId()){
            case R.id.txtCancel:
                // restore selected language
                adapter.selectPosition(oldPosition);
                rbOpenAudio.setChecked(oldOpenDefault);
                dismissAllowingStateLoss();
                break;
            case R.id.txtSure:
                //1. update new language info.
                if (listener != null) {
                    // Reports when nothing was confirmed yet or the language id differs, then
                    // commits it. A second branch reports when only the audio toggle changed.
                    // Example: confirmed id 3 with audio on, user re-picks id 3 and unchecks it,
                    // so the listener gets (lang3, lang3, false). All committing sits inside the
                    // listener check, so without a listener sure only dismisses.
                    if (oldLanguage == null || oldLanguage.getId() != newLanguage.getId()) {
                        listener.onLanguageChanged(oldLanguage, newLanguage, rbOpenAudio.isChecked());
                        oldLanguage = newLanguage;
                        oldPosition = selectedPosition;
                    } else if (oldOpenDefault != rbOpenAudio.isChecked()) {
                        listener.onLanguageChanged(oldLanguage, newLanguage, rbOpenAudio.isChecked());
                    }
                    // Row 0 always stores true, matching onLanguageSelected, which forces the
                    // button checked and disables the group for that row.
                    if (selectedPosition == 0) {
                        oldOpenDefault = true;
                    } else {
                        oldOpenDefault = rbOpenAudio.isChecked();
                    }
                }

                //2. dismiss this dialog.
                dismissAllowingStateLoss();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the dialog resumes, the radio state is re-synced with the confirmed values,
        // dropping a toggle that was never confirmed.
        updateOpenDefault();
    }

    @Override
    public void onLanguageSelected(MeetingLanguage.Language language, int position) {
        this.selectedPosition = position;
        // Row 0 disables every radio child and checks open audio. Any other row enables them. The
        // check runs once per pick, and only if the group has a second child.
        for (int i = 0;i<rgDefaultAudio.getChildCount();i++) {
            rgDefaultAudio.getChildAt(i).setEnabled(this.selectedPosition != 0);
            if (this.selectedPosition == 0 && i == 1) {
                RadioButton rbOpenAudio = (RadioButton) rgDefaultAudio.findViewById(R.id.rbOpenAudio);
                rbOpenAudio.setChecked(true);
            }
        }
        // Stays pending until sure is pressed.
        newLanguage = language;
    }

    public void setLanguages(List<MeetingLanguage.Language> languages) {
        L.i(TAG,"setLanguage : " + languages+", oldLanguage : " + oldPosition+", selectedPosition : " + selectedPosition+", oldOpenDefault : "+oldOpenDefault);
        this.languageList = languages;
        // A null adapter means the view is not built yet. The list is kept for onViewCreated and
        // no selection is recomputed.
        if (adapter != null) {
            adapter.setLanguages(languages);
            if (oldLanguage != null) {
                // The confirmed language is still present, so both positions follow it to its new
                // index. Example: formerly row 2, now row 4, so both positions become 4.
                if(adapter.containsLanguage(oldLanguage)){
                    selectedPosition = adapter.indexOfLanguage(oldLanguage);
                    oldPosition = selectedPosition;
                    adapter.selectPosition(selectedPosition);
                } else {
                    // The confirmed language is gone, so row 0 becomes both old and new, the audio
                    // default resets to true, and the listener is told without any user action.
                    // The same object is passed as old and new.
                    oldOpenDefault = true;
                    selectedPosition = 0;
                    oldPosition = 0;
                    oldLanguage = adapter.getLanguage(selectedPosition);
                    newLanguage = adapter.getLanguage(selectedPosition);
                    adapter.selectPosition(selectedPosition);
                    updateOpenDefault();
                    if (listener != null) {
                        RadioButton rbOpenAudio = (RadioButton) rgDefaultAudio.findViewById(R.id.rbOpenAudio);
                        listener.onLanguageChanged(oldLanguage, newLanguage, rbOpenAudio.isChecked());
                    }
                }
            } else {
                // Nothing is confirmed yet, so the pending row is re-highlighted in the new list.
                adapter.selectPosition(selectedPosition);
            }
        }
    }

    /**
     * The radio buttons are enabled from the confirmed row (oldPosition), not the pending one.
     */
    private void updateOpenDefault() {
        if (rgDefaultAudio != null) {
            RadioButton rbOpenAudio = (RadioButton) rgDefaultAudio.findViewById(R.id.rbOpenAudio);
            rbOpenAudio.setChecked(oldOpenDefault);
            for (int i = 0;i<rgDefaultAudio.getChildCount();i++) {
                rgDefaultAudio.getChildAt(i).setEnabled(oldPosition != 0);
            }
        }
    }

    /**
     * setLanguages keeps the caller's list reference, so clear() empties that same list object.
     * The listener is kept.
     */
    public void release() {
        L.i(TAG,"release");
        if (adapter != null) {
            adapter.clearLanguages();
        }
        if (languageList != null) {
            languageList.clear();
        }
        enableExtraSession = true;
        oldOpenDefault = true;
        selectedPosition = 0;
        oldPosition = 0;
        oldLanguage = null;
        newLanguage = null;
    }

    public int getLanguageCount() {
        // Returns 0 when no list has been set.
        return languageList!=null? languageList.size():0;
    }

    public int getSelectedPosition() {
        // This may be a pick the user never confirmed.
        return selectedPosition;
    }

    public void setLanguageChangeListener(OnLanguageChangeListener listener) {
        this.listener = listener;
    }

    public void setExtraSessionEnabled(boolean enableExtraSession) {
        this.enableExtraSession = enableExtraSession;
    }

    public boolean isExtraSessionEnabled() {
        return enableExtraSession;
    }

    public interface OnLanguageChangeListener {

        /**
         * openDefault is the open-audio button state at confirmation time. oldLanguage may be null
         * on the first report.
         */
        void onLanguageChanged(MeetingLanguage.Language oldLanguage, MeetingLanguage.Language newLanguage, boolean openDefault);
    }
}
