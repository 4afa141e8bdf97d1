/*
 * Shows a fixed-size ticket or price dialog whose title, content, description, button text, price
 * image and optional ticket list all come from a Builder. The Builder collects the values, build
 * attaches it to a new fragment, and onViewCreated copies every field that was set into the views.
 * Fields left unset keep the layout's defaults. The action button and the close icon both dismiss
 * the dialog first and then notify an OnDialogCallback. That callback is taken from
 * setOnDialogCallback when one is set, otherwise from the Builder. Both showDialog and show add
 * the fragment with commitAllowingStateLoss, so they do not fail after the host has saved its
 * state.
 */
package com.valvirex.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.log.L;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.adapter.TicketsAdapter;
import com.valvirex.android.net.bean.TicketsBean;
import com.jalrovik.common.util.DensityUtil;
import com.jalrovik.common.widget.DebouncedClickListener;
import android.utils.imagecache.ImageLoader;

import java.util.List;

public class PriceTicketsDialog extends DialogFragment {

    private static final String TAG = "PriceTicketsDialog";
    private ImageView imgClose;
    private TextView tvTitle;
    private TextView tvContent;
    private ImageView imagePrice;
    private Button btTickets;
    private TextView tvDescribe;
    private RecyclerView recycleDescribe;
    private TicketsAdapter mAdapter;
    private ImageLoader mImageLoader;
    /**
     * The builder is held only in this field and not in arguments. A fragment that the system
     * recreates through the no-arg constructor therefore has a null builder, and onViewCreated
     * leaves the layout's default content.
     */
    private Builder builder;
    /**
     * When set, this takes precedence over the Builder's callback in both click handlers.
     */
    private OnDialogCallback callback;

    public PriceTicketsDialog() {
        L.i(TAG, "PriceTicketsDialog");
    }

    public void setBuilder(Builder builder) {
        this.builder = builder;
    }

    public Builder getBuilder() {
        return builder;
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
    public void onStart() {
        super.onStart();
        // super.onStart shows the dialog, so the window exists by this point. Setting the
        // attributes here fixes the size at 330 x 380 dp, which is 660 x 760 px at a density
        // factor of 2.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.transparent);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = DensityUtil.dpToPx(getContext(), 330);
            params.height = DensityUtil.dpToPx(getContext(), 380);
            window.setAttributes(params);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        L.i(TAG, "onCreateView");
        return getLayoutInflater().inflate(R.layout.fragment_ticket_dialog, container);
    }

    /**
     * This is a shortcut for the common case of a title, a drawable price image, a description, a
     * button label and a callback. Content, ticket list and image URL stay unset, and isShowList
     * stays false, so the plain content text view is shown.
     */
    public static void showDialog(FragmentManager manager, String title, int price, String describe, String btText, OnDialogCallback callback, String tag) {
        PriceTicketsDialog dialog = new Builder()
                .setTitle(title)
                .setPriceImage(price)
                .setDescribe(describe)
                .setButtonText(btText)
                .setCallback(callback)
                .build();
        // commitAllowingStateLoss lets this run after onSaveInstanceState without an
        // IllegalStateException, but the added dialog is not restored if the host is recreated.
        manager.beginTransaction().add(dialog, tag).commitAllowingStateLoss();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        L.i(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        imgClose = view.findViewById(R.id.dialog_close_iv);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvContent = (TextView) view.findViewById(R.id.tv_content);
        tvDescribe = (TextView) view.findViewById(R.id.tv_tickets_describe);
        btTickets = (Button) view.findViewById(R.id.bt_tickets);
        imagePrice = (ImageView) view.findViewById(R.id.image_tickets_price);
        recycleDescribe = (RecyclerView) view.findViewById(R.id.recycle_describe);

        mImageLoader = ImageLoader.getInstance();

        btTickets.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismissAllowingStateLoss();
                if (builder.callback != null) {
                    builder.callback.onButtonClicked(btTickets);
                }
            }
        });

        imgClose.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismissAllowingStateLoss();
                if (builder.callback != null) {
                    builder.callback.onCloseClicked(imgClose);
                }
            }
        });

        btTickets.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The dialog is dismissed before the callback runs, so the callback sees it
                // already closing. The callback receives the button itself.
                dismissAllowingStateLoss();
                if (callback != null) {
                    callback.onButtonClicked(btTickets);
                } else if (builder != null && builder.callback != null) {
                    builder.callback.onButtonClicked(btTickets);
                }
            }
        });

        imgClose.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismissAllowingStateLoss();
                if (callback != null){
                    callback.onCloseClicked(imgClose);
                } else if (builder != null && builder.callback != null) {
                    builder.callback.onCloseClicked(imgClose);
                }
            }
        });

        // Without a builder there is nothing to apply, so the click handlers above stay active and
        // every view keeps its layout default.
        if (null == builder) return;

        if (null != builder.title) {
            tvTitle.setText(builder.title);
        }

        if (null != builder.content) {
            tvContent.setText(builder.content);
        }

        if (null != builder.describe) {
            tvDescribe.setText(builder.describe);
        }

        if (null != builder.buttonText) {
            btTickets.setText(builder.buttonText);
        }

        // 0 means no drawable was set, since resource ids are never 0.
        if (0 != builder.priceImage) {
            imagePrice.setImageResource(builder.priceImage);
        }

        // The URL load starts after the drawable is applied and targets the same view, so when
        // both are set the drawable acts only until the loaded image replaces it.
        if (null != builder.moneyUrl) {
            mImageLoader.loadImage(builder.moneyUrl, imagePrice);
        }

        // The list and the plain content text are mutually exclusive. isShowList true shows only
        // the RecyclerView, and false shows only tvContent.
        if (builder.isShowList) {
            recycleDescribe.setVisibility(View.VISIBLE);
            tvContent.setVisibility(View.GONE);
        } else {
            recycleDescribe.setVisibility(View.GONE);
            tvContent.setVisibility(View.VISIBLE);
        }

        // The adapter is attached whenever a list was supplied, even if isShowList hides the
        // RecyclerView.
        if (null != builder.ticketList) {
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            mAdapter = new TicketsAdapter(getActivity());
            mAdapter.setData(builder.ticketList);
            recycleDescribe.setLayoutManager(manager);
            recycleDescribe.setAdapter(mAdapter);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // This overrides DialogFragment.show so that callers get the same state-loss-tolerant
        // commit as showDialog.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        L.i(TAG, "onActivityCreated");
    }

    public void setOnDialogCallback(OnDialogCallback callback) {
        this.callback = callback;
    }

    /**
     * Holds the dialog's content. Null strings, a null list, false and a price image of 0 are all
     * treated as unset by onViewCreated. Every setter returns this, so calls can be chained.
     */
    public static class Builder {
        private String moneyUrl;
        private String title;
        private String content;
        private String describe;
        private boolean isShowList;
        private List<TicketsBean.ReceiveLastItemListBean> ticketList;
        private String buttonText;
        @DrawableRes
        private int priceImage;
        private OnDialogCallback callback;

        public Builder setMoneyUrl(String moneyUrl) {
            this.moneyUrl = moneyUrl;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setIsShowList(boolean isShowList) {
            this.isShowList = isShowList;
            return this;
        }

        public Builder setTicketList(List<TicketsBean.ReceiveLastItemListBean> ticketList) {
            this.ticketList = ticketList;
            return this;
        }

        public Builder setDescribe(String describe) {
            this.describe = describe;
            return this;
        }

        public Builder setButtonText(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        public Builder setPriceImage(int priceImage) {
            this.priceImage = priceImage;
            return this;
        }

        public Builder setCallback(OnDialogCallback callback) {
            this.callback = callback;
            return this;
        }

        public PriceTicketsDialog build() {
            PriceTicketsDialog dialogFragment = new PriceTicketsDialog();
            // The fragment keeps a reference to this same builder and reads it only in
            // onViewCreated. Setter calls made after build but before the view is created still
            // take effect.
            dialogFragment.setBuilder(this);
            return dialogFragment;
        }
    }

    public interface OnDialogCallback {
        void onButtonClicked(Button bt);

        void onCloseClicked(ImageView img);
    }
}
