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

import com.valvirex.android.R;

/**
 * Body of NetworkUnavailableActivity: what to do without a network, and a way to the system's
 * network settings.
 */
public class NetworkUnavailableFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_network_unavailable, container, false);
        Button settings = (Button) view.findViewById(R.id.network_open_settings);
        settings.setOnClickListener(v -> startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS)));
        return view;
    }
}
