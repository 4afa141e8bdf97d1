/*
 * Filters the available CMRs as the user types and opens AvailableCMRDetailActivity for a tapped
 * result. The full list is fetched once the service connects and kept in cmrList, which an empty
 * query restores. A non-empty query goes to loadAvailableCmrsByKey, and its result replaces the
 * adapter's list and chooses between the result list and the empty-result layout. No receiver is
 * registered here, so the cached full list is not refreshed while the screen is open.
 */
package com.valvirex.android.contact.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.contact.AvailableCmrRepository;
import com.valvirex.android.contact.adapter.AvailableCMRAdapter;
import com.valvirex.android.db.po.DbAvailableCMR;
import com.jalrovik.common.widget.recycler.RecyclerItemClickSupport;
import com.jalrovik.net.util.StringUtils;

import api.service.IServiceAidl;

import java.util.List;

/**
 * Search CMR in available CMRs list.
 */
public class CMRSearchActivity extends BaseMobileActivity {

    private RecyclerView resultList;
    private AvailableCMRAdapter searchAdapter;
    /**
     * Full unfiltered list from the onServiceConnected load; it stays null until that load
     * delivers.
     */
    private List<DbAvailableCMR> cmrList;
    private AvailableCmrRepository cmrRepository;
    private View emptyView;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same white status bar setup as the list screen; dark status icons need API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }
        setContentView(R.layout.activity_cmr_search);
        // The layout carries its own search bar and cancel button, so any action bar is hidden.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        EditText searchET = (EditText) findViewById(R.id.cmr_search_et);
        ImageView clearButton = findViewById(R.id.clear_search_text);
        TextView cancelButton = (TextView) findViewById(R.id.txt_cancel);
        emptyView = findViewById(R.id.null_search_layout);
        resultList = (RecyclerView) findViewById(R.id.cmr_search_list);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        searchAdapter = new AvailableCMRAdapter(this);
        RecyclerItemClickSupport.attach(resultList)
                .setOnItemClickListener((recyclerView, position, v) -> {
                    DbAvailableCMR cmr = searchAdapter.getItem(position);
                    Intent intent = new Intent(CMRSearchActivity.this, AvailableCMRDetailActivity.class);
                    intent.putExtra(AvailableCMRDetailActivity.EXTRA_CMR_NUMBER, cmr.getMeetingNumber());
                    intent.putExtra(AvailableCMRDetailActivity.EXTRA_CMR_NAME, cmr.getDisplayName());
                    startActivity(intent);
                });
        resultList.setAdapter(searchAdapter);
        // Clearing the text goes through afterTextChanged with an empty key, which puts the full
        // cached list back.
        clearButton.setOnClickListener(view -> searchET.setText(""));
        cancelButton.setOnClickListener(view -> finish());
        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every edit, so each keystroke that leaves text starts its own repository
                // query, and each subscription writes its result to the adapter when it emits.
                String key = editable.toString();
                if (StringUtils.isEmpty(key)) {
                    searchAdapter.setCmrList(cmrList);
                    resultList.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    cmrRepository.loadAvailableCmrsByKey(key).subscribe(dbAvailableCMRs -> {
                        searchAdapter.setCmrList(dbAvailableCMRs);
                        // Example: a key that matches nothing gives size 0, so the list is hidden
                        // and null_search_layout is shown; any match swaps them back.
                        if (dbAvailableCMRs.size() == 0) {
                            resultList.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            resultList.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });

        // Created after the watcher is attached; the watcher only reaches it once the user edits
        // the field.
        cmrRepository = new AvailableCmrRepository(this);
    }

    @Override
    protected void onServiceConnected(IServiceAidl microContext) {
        super.onServiceConnected(microContext);
        // Fills both the cache and the adapter, so the screen shows every CMR before anything is
        // typed.
        cmrRepository.loadAvailableCmrs().subscribe(dbAvailableCMRs -> {
            cmrList = dbAvailableCMRs;
            searchAdapter.setCmrList(cmrList);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RecyclerItemClickSupport.detach(resultList);
    }
}
