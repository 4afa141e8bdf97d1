/*
 * Lists the available CMRs from AvailableCmrRepository and opens AvailableCMRDetailActivity with
 * the tapped entry's meeting number and display name. The first load runs when the base activity
 * reports its service connection. If that load returns no rows, a non-cancelable progress dialog
 * is shown. The dialog stays up until a broadcast with the package-prefixed ACTION_AMR_CHANGED
 * action arrives, and its receiver reloads the list, refills the adapter and dismisses the dialog.
 * The receiver is registered in onCreate and unregistered in onDestroy, and tapping the search
 * field hands off to CMRSearchActivity.
 */
package com.valvirex.android.contact.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.contact.AvailableCmrRepository;
import com.valvirex.android.contact.adapter.AvailableCMRAdapter;
import com.valvirex.android.db.po.DbAvailableCMR;
import com.jalrovik.common.widget.dialog.ProgressDialog;
import com.jalrovik.common.widget.recycler.RecyclerItemClickSupport;

import api.service.IServiceAidl;

import java.util.List;

/**
 * Show available CMRs list
 */
public class AvailableCMRActivity extends BaseMobileActivity {

    private static final String TAG = "availableCMRActivity";
    private RecyclerView recyclerView;
    private AvailableCMRAdapter adapter;
    private AvailableCmrRepository cmrRepository;
    /**
     * Last list delivered by the repository; each load replaces it as a whole and hands it to the
     * adapter, and nothing edits it in place.
     */
    private List<DbAvailableCMR> cmrList;
    private TextView titleView;
    private ImageView closeButton;
    /**
     * Set only when a load returns no rows, so dismissLoadingDialog checks it for null because the
     * receiver can fire when no dialog was ever shown.
     */
    private ProgressDialog loadingDialog;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature is requested before super.onCreate and setContentView because window
        // features cannot be requested once content has been added.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // From API 23, SYSTEM_UI_FLAG_LIGHT_STATUS_BAR gives dark icons on the white bar; on API
        // 21 and 22 that flag does not exist, so only the bar background is painted white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            // setStatusBarColor only takes effect once translucency is cleared and the window is
            // set to draw system bar backgrounds.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available_cmr);
        closeButton = (ImageView) findViewById(R.id.image_back_close);
        titleView = (TextView) findViewById(R.id.tv_centet_title);
        titleView.setText(getString(R.string.string_cmr));
        recyclerView = (RecyclerView) findViewById(R.id.available_cmr_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AvailableCMRAdapter(this);
        recyclerView.setAdapter(adapter);
        L.i(TAG, "onCreate setAdapter");
        // The tapped row is looked up by position in the adapter, and its meeting number and
        // display name become the two extras the detail screen reads.
        RecyclerItemClickSupport.attach(recyclerView).setOnItemClickListener((recyclerView, position, v) -> {
            DbAvailableCMR cmr = adapter.getItem(position);
            Intent intent = new Intent(AvailableCMRActivity.this, AvailableCMRDetailActivity.class);
            intent.putExtra(AvailableCMRDetailActivity.EXTRA_CMR_NUMBER, cmr.getMeetingNumber());
            intent.putExtra(AvailableCMRDetailActivity.EXTRA_CMR_NAME, cmr.getDisplayName());
            startActivity(intent);
        });
        EditText searchET = (EditText) findViewById(R.id.cmr_search_et);
        // The search field acts as a button: a click opens the separate search screen instead of
        // filtering this list.
        searchET.setOnClickListener(view -> {
            startActivity(new Intent(AvailableCMRActivity.this, CMRSearchActivity.class));
        });
        // The repository is queried only in onServiceConnected and by the receiver, so it must be
        // created here before either can run.
        cmrRepository = new AvailableCmrRepository(this);
        // Registered during onCreate so a change broadcast that arrives while the first load is
        // pending still reaches this screen.
        cmrReceiver = new CmrChangeReceiver();
        cmrReceiver.register();
        closeButton.setOnClickListener(view -> finish());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the click support and unregistering the receiver stop either from holding this
        // destroyed activity; unregister depends on register having run in onCreate.
        RecyclerItemClickSupport.detach(recyclerView);
        cmrReceiver.unregister();
    }

    @Override
    protected void onServiceConnected(IServiceAidl microContext) {
        super.onServiceConnected(microContext);
        // An empty result counts as data not yet available: the adapter is left untouched and the
        // progress dialog waits for the change broadcast.
        cmrRepository.loadAvailableCmrs().subscribe(dbAvailableCMRs -> {
            L.i(TAG, "onServiceConnected allCMRList: " + dbAvailableCMRs.size());
            if (dbAvailableCMRs.size() == 0) {
                showLoadingDialog();
            } else {
                cmrList = dbAvailableCMRs;
                adapter.setCmrList(cmrList);
            }
        });
    }

    private void showLoadingDialog() {
        // Any fragment still attached under this tag is removed first, so repeated empty loads do
        // not stack several dialogs.
        String tag = this.getClass().getSimpleName() + "_load_cmr";
        loadingDialog = new ProgressDialog.ProgressDialogBuilder()
                .setMessage("数据加载中, 请稍后...")
                .setOwnerTag(this.getClass().getSimpleName() + "_load_cmr").create();
        // Not cancelable, so the user cannot close it; only dismissLoadingDialog, run after a
        // broadcast reload, closes it.
        loadingDialog.setCancelable(false);
        if (getSupportFragmentManager().findFragmentByTag(tag) != null) {
            getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag(tag))
                    .commit();
        }
        loadingDialog.show(getSupportFragmentManager(), this.getClass().getSimpleName() + "_load_cmr");
    }

    private void dismissLoadingDialog() {
        // The isVisible check skips dismissal when the dialog was never shown or has already gone.
        if (loadingDialog != null && loadingDialog.isVisible()) {
            loadingDialog.dismiss();
        }
    }

    private CmrChangeReceiver cmrReceiver;
    /**
     * Only a suffix: register prefixes it with the package name, so senders must use that same
     * package-qualified action string.
     */
    public static final String ACTION_AMR_CHANGED = ".ACTION_AMR_CHANGED";

    class CmrChangeReceiver extends BroadcastReceiver {
        public void register() {
            IntentFilter filter = new IntentFilter();
            filter.addAction(getPackageName() + ACTION_AMR_CHANGED);
            AvailableCMRActivity.this.registerReceiver(this, filter);
        }

        public void unregister() {
            AvailableCMRActivity.this.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            L.i(TAG, "receive update broadcast");
            // Every broadcast reloads the full list, whatever the intent carries. Unlike the first
            // load, an empty result is shown as it is and still closes the dialog.
            cmrRepository.loadAvailableCmrs().subscribe(allCMRList -> {
                cmrList = allCMRList;
                L.i(TAG, "receiver allCMRList: " + cmrList.size());
                adapter.setCmrList(cmrList);
                dismissLoadingDialog();
            });
        }
    }
}
