package com.valvirex.android.fragment;

import android.content.Context;
import android.log.L;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.ServerAddress;
import com.valvirex.android.R;
import com.valvirex.android.activity.business.setting.NetworkTestingActivity;

import java.net.InetSocketAddress;
import java.net.Socket;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Body of NetworkTestingActivity: checks the phone's connection, then opens a connection to the
 * app's server and to the net test server (set by AccountManager.fetchNetToolServer) and shows how
 * long each took. The activity's Retry action is hidden while a test runs.
 */
public class NetworkTestingFragment extends Fragment {
    private static final String TAG = "NetworkTestingFragment";
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private TextView resultView;
    private Disposable disposable;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_network_testing, container, false);
        resultView = (TextView) view.findViewById(R.id.network_testing_result);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof NetworkTestingActivity) {
            ((NetworkTestingActivity) getActivity()).hideRetryMenu();
        }
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        final String connection = getString(R.string.hub_network_testing_connection,
                info != null && info.isConnected() ? info.getTypeName() : getString(R.string.hub_network_testing_failed));
        final String serverHost = UrlManager.getHost();
        final int serverPort = UrlManager.getSecurePort();
        final String testHost = ServerAddress.getNetTestHost();
        final String testPort = ServerAddress.getNetTestPort();
        disposable = Observable.fromCallable(() -> connection
                + "\n" + probe(serverHost, serverPort)
                + "\n" + (TextUtils.isEmpty(testHost) || TextUtils.isEmpty(testPort)
                        ? getString(R.string.hub_network_testing_server, "", getString(R.string.hub_network_testing_not_set))
                        : probe(testHost, Integer.parseInt(testPort))))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showResult, e -> showResult(connection + "\n" + e.getMessage()));
    }

    private String probe(String host, int port) {
        long start = System.currentTimeMillis();
        String state;
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            state = getString(R.string.hub_network_testing_ok, (int) (System.currentTimeMillis() - start));
        } catch (Exception e) {
            L.i(TAG, "probe " + host + ":" + port + " failed: " + e);
            state = getString(R.string.hub_network_testing_failed);
        }
        return getString(R.string.hub_network_testing_server, host + ":" + port, state);
    }

    private void showResult(String result) {
        resultView.setText(result);
        if (getActivity() instanceof NetworkTestingActivity) {
            ((NetworkTestingActivity) getActivity()).showRetryMenu();
        }
    }

    @Override
    public void onDestroyView() {
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroyView();
    }
}
