package com.valvirex.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirex.android.R;

/**
 * Body of NetworkUnavailableActivity: what to do without a network, and a way to the system's
 * network settings.
 */
public class NetworkUnavailableFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView tip = new TextView(getContext());
        tip.setText(R.string.hub_network_unavailable_tip);
        layout.addView(tip);
        Button settings = new Button(getContext());
        settings.setText(R.string.hub_network_open_settings);
        settings.setOnClickListener(v -> startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS)));
        layout.addView(settings);
        return layout;
    }
}
