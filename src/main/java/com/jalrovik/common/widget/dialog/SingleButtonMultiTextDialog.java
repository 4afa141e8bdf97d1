/*
 * Shows a modal with a title, a stack of text lines, one button and a close icon, all configured
 * through a nested Builder that build() attaches to a new fragment instance. onViewCreated reads
 * every Builder field to fill the inflated layout and adds one TextView per content entry. It caps
 * the scroll area at 260 dp and subscribes throttled click streams for the button and close icon.
 * Those streams forward to the Builder's OnButtonClickListener and are disposed in onDestroyView.
 * The builder lives only in a field and is not written to the saved state Bundle, so a fragment
 * the system recreates starts with none.
 */
package com.jalrovik.common.widget.dialog;

import android.content.Context;
import android.log.L;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.jalrovik.common.R;
import com.jalrovik.common.util.DensityUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Dialog fragment with a title, one or more content lines, one primary button and an optional
 * close icon. setBuilder must run before the view is created, because createContentTextView reads
 * builder without a null check. onViewCreated dismisses the dialog when no builder is set.
 */
public class SingleButtonMultiTextDialog extends DialogFragment {
    private static final String TAG = "SingleButtonDialog";
    private ScrollView contentScrollView;
    private ImageView closeIcon;
    private Button primaryButton;
    /**
     * Pixel value of 260 dp, computed in onViewCreated and compared against the scroll view height
     * on each layout pass.
     */
    private int maxContentHeight;
    /**
     * Kept so onDestroyView can dispose the subscription made in onViewCreated.
     */
    private Disposable primaryClickDisposable;
    private Disposable closeClickDisposable;
    private Builder builder;

    public SingleButtonMultiTextDialog() {
        L.i(TAG, "SingleButtonDialog");
    }

    public void setBuilder(Builder builder) {
        this.builder = builder;
    }

    /**
     * Null until onViewCreated has run with a builder set, because the lookup happens after the
     * builder check.
     */
    public Button getPrimaryButton() {
        return primaryButton;
    }

    public ImageView getCloseIcon() {
        return closeIcon;
    }

    @Override
    public void onAttach(Context context) {
        L.i(TAG, "onAttach");
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        L.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        L.i(TAG, "onCreateView");
        // With this two-argument inflate, the view is attached to container whenever container is
        // non-null.
        return inflater.inflate(R.layout.fragment_single_button_mulit_text_dialog, container);
    }

    private TextView createTextView(String text) {
        TextView tv = createContentTextView();
        tv.setText(text);
        return tv;
    }

    /**
     * The Spanned overload keeps styling spans; it is used when builder.spannedTexts is set.
     */
    private TextView createTextView(Spanned spannedText) {
        TextView tv = createContentTextView();
        tv.setText(spannedText);
        return tv;
    }

    @NonNull
    private TextView createContentTextView() {
        TextView tv = new TextView(getActivity());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dimen_dialog_content_text));
        tv.setTextColor(getResources().getColor(R.color.color_dialog_content_text));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DensityUtil.dpToPx(getActivity(), 20.0F);
        tv.setLayoutParams(layoutParams);
        // builder.gravity is a DialogGravity value passed unchanged to setGravity.
        tv.setGravity(builder.gravity);
        return tv;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        L.i(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        if (builder == null) {
            dismissAllowingStateLoss();
            return;
        }
        TextView titleText = view.findViewById(R.id.dialog_title_tv);
        contentScrollView = view.findViewById(R.id.content_sv);
        maxContentHeight = DensityUtil.dpToPx(getActivity(), 260.0F);
        // Limit the content area to a maximum height
        contentScrollView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // The listener stays registered, so every layout pass rechecks the height. It writes
            // the height field directly without requesting a layout, so the cap takes effect on
            // the next pass. For example, content that measures 400 dp is cut to 260 dp and
            // scrolls.
            if (contentScrollView.getHeight() > maxContentHeight) {
                contentScrollView.getLayoutParams().height = maxContentHeight;
            }
        });
        LinearLayout contentLayout = view.findViewById(R.id.content_ll);

        //关闭图标
        closeIcon = view.findViewById(R.id.dialog_close_iv);
        primaryButton = view.findViewById(R.id.dialog_primary_button);

        //防抖
        primaryClickDisposable = RxView.clicks(primaryButton)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // throttleFirst drops clicks within one second of the last accepted one. With
                    // no listener, a click does nothing and the dialog stays open.
                    if (builder.clickListener != null) {
                        builder.clickListener.onPrimaryButtonClick(primaryButton);
                    }
                });

        // Unlike the primary button, a close click also dismisses the dialog, but only inside the
        // listener check. With clickListener null, tapping the icon neither notifies nor closes.
        closeClickDisposable = RxView.clicks(closeIcon)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (builder.clickListener != null) {
                        builder.clickListener.onCloseClick(closeIcon);
                        dismissAllowingStateLoss();
                    }
                });

        // Hidden unless setCloseVisible(true) was called, since the builder field defaults to
        // false.
        closeIcon.setVisibility(builder.closeVisible ? View.VISIBLE : View.GONE);
        // Zero means no custom icon, so the drawable from the layout stays.
        if (builder.closeIconRes != 0) {
            closeIcon.setImageResource(builder.closeIconRes);
        }

        titleText.setText(builder.title);
        // spannedTexts takes precedence, so when both lists are set, texts is ignored. With
        // neither set, the content area is hidden. An empty list adds no lines but leaves the area
        // visible.
        if (builder.spannedTexts != null) {
            for (Spanned text : builder.spannedTexts) {
                TextView contentTv = createTextView(text);
                contentLayout.addView(contentTv);
            }
        } else if (builder.texts != null) {
            for (String text : builder.texts) {
                TextView contentTv = createTextView(text);
                contentLayout.addView(contentTv);
            }
        } else {
            contentLayout.setVisibility(View.GONE);
        }
        // A null buttonText is shown by setText as empty text.
        primaryButton.setText(builder.buttonText);
        // Zero keeps the background defined in the layout.
        if (builder.buttonBackground != 0) {
            primaryButton.setBackgroundResource(builder.buttonBackground);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops both click streams so no callback reaches the listener after the view is torn
        // down.
        if (primaryClickDisposable != null && !primaryClickDisposable.isDisposed()) {
            primaryClickDisposable.dispose();
        }
        if (closeClickDisposable != null && !closeClickDisposable.isDisposed()) {
            closeClickDisposable.dispose();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        L.i(TAG, "onActivityCreated");
    }

    /**
     * Both callbacks get the clicked view and run on the main thread because of observeOn.
     */
    public interface OnButtonClickListener {

        void onPrimaryButtonClick(Button button);

        void onCloseClick(ImageView closeIcon);
    }

    /**
     * build() hands this same instance to the dialog. Setters called afterwards but before the
     * view is created are still picked up, since fields are read only in onViewCreated.
     */
    public static class Builder {
        private String title;
        private List<String> texts;
        private List<Spanned> spannedTexts;
        private String buttonText;
        //背景色彩
        @DrawableRes
        private int buttonBackground;

        //关闭按钮相关
        private boolean closeVisible;
        @DrawableRes
        private int closeIconRes;

        private OnButtonClickListener clickListener;

        /**
         * Content lines use center gravity when setGravity is never called.
         */
        private int gravity = DialogGravity.GRAVITY_CENTER;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTexts(List<String> texts) {
            this.texts = texts;
            return this;
        }

        public Builder setSpannedTexts(List<Spanned> spannedTexts) {
            this.spannedTexts = spannedTexts;
            return this;
        }

        public Builder setButtonText(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        public Builder setButtonBackground(int buttonBackground) {
            this.buttonBackground = buttonBackground;
            return this;
        }

        public Builder setCloseVisible(boolean closeVisible) {
            this.closeVisible = closeVisible;
            return this;
        }

        public Builder setCloseIconRes(int closeIconRes) {
            this.closeIconRes = closeIconRes;
            return this;
        }

        public Builder setClickListener(OnButtonClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public SingleButtonMultiTextDialog build() {
            SingleButtonMultiTextDialog dialog = new SingleButtonMultiTextDialog();
            dialog.setBuilder(this);
            return dialog;
        }

        /**
         * Applied to every content line in createContentTextView.
         */
        public Builder setGravity(@DialogGravity int gravity) {
            this.gravity = gravity;
            return this;
        }
    }
}
