/*
 * Live search over enterprise contacts, loaded from the service into mList once it is ready. Every
 * text change, and every resume, runs search, which sorts each matching contact into one of nine
 * tiers and shows the tiers in a fixed order. Tapping a result puts its name in the field and
 * hides the list. It then opens either the group's member list or the contact's detail page.
 * Message 4701 closes the screen.
 */
package com.valvirex.android.activity.business.actions;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.adapter.EnterpriseContactSearchAdapter;
import com.valvirex.android.contact.activity.EnterpriseContactDetailActivity;
import com.valvirex.android.contact.activity.EnterpriseContactGroupActivity;
import com.valvirex.android.data.EnterpriseContact;
import api.service.IServiceAidl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * search contact
 */
public class SearchEnterpriseContactActivity extends BaseMobileActivity {

    private EditText keyword;
    private ListView searchResultListView;
    private EnterpriseContactSearchAdapter adapter;
    /**
     * Empty until onViewAndServiceReady runs, so a search before that finds nothing.
     */
    private List<EnterpriseContact> mList = Collections.<EnterpriseContact>emptyList();

    /**
     * The window feature and flags are set before super.onCreate and setContentView, because
     * requestFeature has to come before any content is set.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {

        //隐藏actionbar
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // 需要在activity中设置沉浸状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_enterprise_contact);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        findViewById(R.id.action_back).setOnClickListener(v -> finish());

        // Starts empty; search swaps in the results through setContacts.
        adapter = new EnterpriseContactSearchAdapter(this, Collections.<EnterpriseContact>emptyList());
        searchResultListView = (ListView) findViewById(R.id.search_result_list);
        searchResultListView.setAdapter(adapter);

        keyword = (EditText) findViewById(R.id.text_search_keyword);


        searchResultListView.setOnItemClickListener((parent, view, position, id) -> {


            // setText fires onTextChanged, which runs search and makes the list visible again.
            // That is why the list is hidden only after the text is filled in.
            EnterpriseContact datum = (EnterpriseContact) adapter.getItem(position);
            //补全输入
            keyword.setText(datum.getWrappedName());
            //光标放在最后
            keyword.setSelection(datum.getWrappedName().length());
            searchResultListView.setVisibility(View.GONE);
            if (datum.isEnterpriseContactGroup()) {
                goEnterpriseContactGroup(datum);
            } else {
                goEnterpriseContactDetail(datum);
            }
        });


        keyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Searches on every keystroke against the whole in-memory list.
                search(s.toString());


            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        // Any editor action, such as the IME's done or search key, hides the results and is
        // consumed by returning true.
        keyword.setOnEditorActionListener((v, actionId, event) -> {
            searchResultListView.setVisibility(View.GONE);//输入法隐藏后关闭列表
            return true;
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reruns the search for the current text, so results are shown again after returning from
        // a detail or group screen.
        search(keyword.getText().toString());
    }

    @Override
    protected void onViewAndServiceReady(IServiceAidl service) {
        try {
            // On failure mList keeps its previous value, which is the empty list on first load.
            mList = getAIDLService().getEnterpriseContacts();
        } catch (RemoteException re) {
            re.printStackTrace();
        }
    }

    /**
     * Ranks contacts into tiers: exact name, then prefix, then substring (each case-sensitive
     * before case-insensitive), then device number, then phone, then first letters. Contacts keep
     * their mList order within a tier.
     */
    private void search(String keywordString) {

        // Removes every space, not just those at the ends, so "li na" searches for "lina". A blank
        // keyword clears the results without changing the list's visibility.
        String keywordStringTrim = keywordString.replaceAll(" ", "");

        if (!keywordStringTrim.isEmpty()) {
            searchResultListView.setVisibility(View.VISIBLE);
        } else {
            adapter.setContacts(Collections.<EnterpriseContact>emptyList());
            return;
        }

        List<EnterpriseContact> searchingResults = new ArrayList<>();

        List<EnterpriseContact> caseSensitiveFullMatchedResults = new ArrayList<>();
        List<EnterpriseContact> caseInsensitiveFullMatchedResults = new ArrayList<>();

        List<EnterpriseContact> caseSensitivePrefixMatchedResults = new ArrayList<>();
        List<EnterpriseContact> caseInsensitivePrefixMatchedResults = new ArrayList<>();

        List<EnterpriseContact> caseSensitiveNameMatchedResults = new ArrayList<>();
        List<EnterpriseContact> caseInsensitiveNameMatchedResults = new ArrayList<>();

        List<EnterpriseContact> nemoNumberMatchedResults = new ArrayList<>();
        List<EnterpriseContact> userPhoneNumberMatchedResults = new ArrayList<>();

        List<EnterpriseContact> firstLettersMatchedResults = new ArrayList<>();

        // The else-if chain puts each contact into only the first tier it matches, so no contact
        // appears twice. The case-sensitive tests compare getWrappedName, while the lowercase
        // tests compare getWrappedNameCode.
        for (EnterpriseContact datum : mList) {

            if (datum.getWrappedName().equals(keywordStringTrim)) {
                caseSensitiveFullMatchedResults.add(datum);
            } else if (datum.getWrappedNameCode().toLowerCase().equals(keywordStringTrim.toLowerCase())) {
                caseInsensitiveFullMatchedResults.add(datum);
            }


            else if (datum.getWrappedName().startsWith(keywordStringTrim)) {
                caseSensitivePrefixMatchedResults.add(datum);
            } else if (datum.getWrappedNameCode().toLowerCase().startsWith(keywordStringTrim.toLowerCase())) {
                caseInsensitivePrefixMatchedResults.add(datum);
            }

            else if (datum.getWrappedName().contains(keywordStringTrim)) {
                caseSensitiveNameMatchedResults.add(datum);
            } else if (datum.getWrappedNameCode().toLowerCase().contains(keywordStringTrim.toLowerCase())) {
                caseInsensitiveNameMatchedResults.add(datum);
            }

            else if (datum.isEnterpriseContactNemo() && datum.getNemo().getNumber().contains(keywordStringTrim)) {
                nemoNumberMatchedResults.add(datum);
            } else if (datum.isEnterpriseContactUser() && datum.getUser().getPhone().contains(keywordStringTrim)) {
                userPhoneNumberMatchedResults.add(datum);
            }

            else if (datum.getWrappedNameCodeFirstLetters().toLowerCase().contains(keywordStringTrim.toLowerCase())) {
                firstLettersMatchedResults.add(datum);
            }

        }

        // fullMatched
        searchingResults.addAll(caseSensitiveFullMatchedResults);
        searchingResults.addAll(caseInsensitiveFullMatchedResults);


        //prefix
        searchingResults.addAll(caseSensitivePrefixMatchedResults);
        searchingResults.addAll(caseInsensitivePrefixMatchedResults);


        //in name, then nemo number and phone number
        searchingResults.addAll(caseSensitiveNameMatchedResults);
        searchingResults.addAll(caseInsensitiveNameMatchedResults);
        searchingResults.addAll(nemoNumberMatchedResults);
        searchingResults.addAll(userPhoneNumberMatchedResults);


        //first letters
        searchingResults.addAll(firstLettersMatchedResults);


        adapter.setContacts(searchingResults);


    }

    /**
     * Opens the group screen only if the service returns a non-empty member list. If the query
     * throws, the empty list means nothing opens. The result is cast to ArrayList because
     * putParcelableArrayListExtra needs one.
     */
    private void goEnterpriseContactGroup(EnterpriseContact datum) {
        ArrayList<EnterpriseContact> contactGroup = new ArrayList<>();
        try {
            contactGroup = (ArrayList<EnterpriseContact>) getAIDLService().queryEnterpriseContactGroupItems(datum.getEnterpriseId(), datum.getId());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (contactGroup != null && !contactGroup.isEmpty()) {
            Intent intent = new Intent(this, EnterpriseContactGroupActivity.class);
            intent.putParcelableArrayListExtra("m_enterprise_contact_group_items", contactGroup);
            intent.putExtra("m_enterprise_contact_group_name", datum.getWrappedName());
            startActivity(intent);
        }
    }

    /**
     * The whole contact is passed to the detail screen as a Parcelable extra.
     */
    private void goEnterpriseContactDetail(EnterpriseContact datum) {
        Intent intent = new Intent(this, EnterpriseContactDetailActivity.class);
        intent.putExtra("m_enterprise_contact", (Parcelable) datum);
        startActivity(intent);
    }


    @Override
    public void onMessage(Message message) {
        switch (message.what) {
            // 4701 closes this search screen.
            case 4701:
                finish();
                break;

        }
    }
}
