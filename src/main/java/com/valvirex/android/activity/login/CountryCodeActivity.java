/*
 * Shows a picker of country dialing codes, grouped under first-letter headers with a letter side
 * bar and a search overlay, and returns the tapped code to the caller as the activity result.
 * onResume calls loadCountryCodes while nothing is loaded. That method reads the database on an io
 * thread, or falls back to parsing countryCode.json with Gson and saving it, sorts the list, and
 * hands it to applyCountryCodes on the main thread. applyCountryCodes builds the header and
 * country rows and the letter index. Searching filters countryCodes in the same two-thread way
 * into searchItems. The handler shows a progress dialog only if loading takes longer than 200 ms,
 * and the static helpers map the SIM country to a default code through string-array resources.
 */
package com.valvirex.android.activity.login;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.databinding.ObservableField;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.utils.SafeHandler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.JalrovikBaseActivity;
import com.valvirex.android.adapter.CountryCodeAdapter;
import com.valvirex.android.binding.ActivityCountryCodeBinding;
import com.valvirex.android.db.helper.DBManager;
import com.valvirex.android.db.helper.MasterDBHelper;
import com.valvirex.android.db.po.CountryCode;
import com.valvirex.android.utils.GetJsonDataUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrovik.app.base.BasePresenter;
import com.jalrovik.app.base.MvpModel;
import com.jalrovik.app.base.MvpView;
import com.jalrovik.widget.FastSideBar;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * @描述 选择国家代码界面
 */
public class CountryCodeActivity extends JalrovikBaseActivity implements CountryCodeAdapter.OnItemClickListener,
    FastSideBar.OnTouchingLetterChangedListener {

    /**
     * Extra key under which onItemClick puts the selected code in the result intent.
     */
    public static final String PARAM_KEY = "country_code_param_key";
    /**
     * File name given to GetJsonDataUtil when the database returns no country codes.
     */
    public static final String JSON_FILE_NAME = "countryCode.json";

    /**
     * Sorted list last passed to applyCountryCodes; filterCountries searches it. While it is null
     * or empty, onResume reloads and the search field swallows touches.
     */
    private List<CountryCode> countryCodes;
    private ActivityCountryCodeBinding viewBinding;
    private CountryCodeAdapter adapter;
    private CountryCodeAdapter searchAdapter;
    private InputMethodManager inputMethodManager;
    private CountryCodeHandler handler;

    /**
     * The show message is always sent with a 200 ms delay, and the hide message cancels it if
     * still pending, so a fast load never flashes the dialog.
     */
    public static final int MSG_SHOW_PROGRESS = 0x11;
    public static final int MSG_HIDE_PROGRESS = 0x12;

    /**
     * Observable flags set by the listeners and loaders below; initView hands this activity to the
     * binding through setActivity.
     */
    public ObservableField<Boolean> emptyVisible = new ObservableField<Boolean>(false);
    public ObservableField<Boolean> searchFocused = new ObservableField<Boolean>(false);
    public ObservableField<Boolean> searchActive = new ObservableField<Boolean>(false);
    public ObservableField<Boolean> hasSearchText = new ObservableField<Boolean>(false);
    /**
     * Set in onCreate when the default locale language is "zh"; it chooses pinyin and Chinese
     * name, or English name, for sorting, grouping and search, and is passed to both adapters.
     */
    public boolean isChinese = false;

    /**
     * These two lists are the same instances given to adapter and searchAdapter, so they are
     * refilled in place (clear, addAll, notifyDataSetChanged) and never reassigned.
     */
    private List<CountryCodeItem> sortedItems = new ArrayList<CountryCodeItem>();
    private List<CountryCodeItem> searchItems = new ArrayList<CountryCodeItem>();
    /**
     * Header letter to row index in sortedItems, with letters keeping the side bar order; both are
     * rebuilt only when buildItems is called with buildIndexBar true.
     */
    private Map<String, Integer> letterPositions = new HashMap<>();
    private List<CharSequence> letters = new ArrayList<CharSequence>();
    private MasterDBHelper dbHelper;
    /**
     * Collects every load and search subscription so onDestroy can dispose them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Handler for the progress messages; the object handed to handleMessage is cast back to the
     * activity.
     */
    public static class CountryCodeHandler extends SafeHandler {

        public CountryCodeHandler(CountryCodeActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Object object, Message msg) {
            handleActivityMessage((CountryCodeActivity)object, msg);
        }

        public void handleActivityMessage(CountryCodeActivity activity, Message msg) {
            if (msg.what == MSG_SHOW_PROGRESS) {
                activity.showProgressDialog(R.string.loading);
            } else if (msg.what == MSG_HIDE_PROGRESS) {
                // Dropping a still-pending show message means a hide that arrives within 200 ms
                // leaves no dialog to appear later.
                removeMessages(MSG_SHOW_PROGRESS);
                activity.hideProgressDialog();
            }
        }
    }


    @Override
    public void onTouchingLetterChanged(String s) {
        Integer position = letterPositions.get(s);
        if (position != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) viewBinding.countryRecyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }


    @Override
    public void onTouchStart() {

    }

    @Override
    public void onTouchEnd() {

    }

    /**
     * One list row: a header carries only the upper-case letter in title, and a country row
     * carries only countryCode with a null title.
     */
    public class CountryCodeItem {

        public static final int ITEM_TYPE_HEADER = 0; //header布局
        public static final int ITEM_TYPE_COUNTRY = 1; //国家编码选项

        private int itemType;
        private CountryCode countryCode;
        private String title;

        public CountryCodeItem() {
        }

        public CountryCodeItem(int itemType, CountryCode countryCode, String title) {
            this.itemType = itemType;
            this.countryCode = countryCode;
            this.title = title;
        }

        public int getItemType() {
            return itemType;
        }

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }

        public CountryCode getCountryCode() {
            return countryCode;
        }

        public void setCountryCode(CountryCode countryCode) {
            this.countryCode = countryCode;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public String toString() {
            return "CountryCodeItem{" + "itemType=" + itemType + ", countryCode=" + countryCode + ", title='" + title
                + '\'' + '}';
        }
    }

    /**
     * Paints the status bar white. On API 23 and up the light-status-bar flag is set as well.
     * Below 23 the translucent flag is cleared and bar backgrounds are drawn, so the color set
     * here is the one shown.
     */
    @TargetApi(21)
    @Override
    protected void beforeSetContentView() {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            getWindow().setStatusBarColor(getResources()
                .getColor(android.R.color.white));
            getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources()
                .getColor(android.R.color.white));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These fields are assigned before super.onCreate, so they already hold values when the
        // base class's setup runs; initView reads isChinese and inputMethodManager.
        handler = new CountryCodeHandler(this);
        dbHelper = DBManager.getSysDbHelper();
        isChinese = "zh".equals(Locale.getDefault().getLanguage());
        inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_country_code;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initView() {
        // The base class's binding is cast to this screen's binding; setActivity exposes the
        // observable fields to the layout.
        viewBinding = (ActivityCountryCodeBinding) binding;
        viewBinding.setActivity(this);
        viewBinding.backButton.setOnClickListener(v -> finish());
        viewBinding.reloadButton.setOnClickListener(v -> loadCountryCodes());

        // The list and the search results use separate adapters over separate lists, and both send
        // taps to onItemClick.
        adapter = new CountryCodeAdapter(this, sortedItems, isChinese);
        viewBinding.countryRecyclerView.setAdapter(adapter);
        viewBinding.countryRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter.setItemClickListener(this);

        searchAdapter = new CountryCodeAdapter(this, searchItems, isChinese);
        viewBinding.searchRecyclerView.setAdapter(searchAdapter);
        viewBinding.searchRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchAdapter.setItemClickListener(this);

        // With no codes loaded, the touch is consumed (true) so the field cannot start a search.
        // Otherwise ACTION_DOWN switches the search mode on, and false lets the normal touch
        // handling go on.
        viewBinding.searchEdit.setOnTouchListener((v, event) -> {
            if (countryCodes != null && !countryCodes.isEmpty()) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    searchFocused.set(true);
                    searchActive.set(true);
                }
                return false;
            } else {
                return true;
            }
        });

        // The search key hides the keyboard and runs filterCountries; other editor actions return
        // false and keep their default handling.
        viewBinding.searchEdit.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchFocused.set(false);
                inputMethodManager.hideSoftInputFromWindow(getWindow().peekDecorView().getWindowToken(), 0);
                filterCountries();
                return true;
            }
            return false;
        });

        viewBinding.searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!TextUtils.isEmpty(charSequence)) {
                    hasSearchText.set(true);
                } else {
                    hasSearchText.set(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Cancel and the mask below make the same reset: keyboard hidden, text and focus flags
        // cleared, and the result list emptied.
        viewBinding.cancelButton.setOnClickListener(v -> {
            inputMethodManager.hideSoftInputFromWindow(getWindow().peekDecorView().getWindowToken(), 0);
            viewBinding.searchEdit.setText(null);
            searchFocused.set(false);
            searchActive.set(false);
            searchItems.clear();
            searchAdapter.notifyDataSetChanged();
        });

        // Returning false lets the layout's own touch handling continue after focus moves to the
        // field.
        viewBinding.searchLayout.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                searchFocused.set(true);
                viewBinding.searchEdit.setText(null);
                viewBinding.searchEdit.requestFocus();
            }
            return false;
        });

        viewBinding.searchMask.setOnClickListener(v -> {
            inputMethodManager.hideSoftInputFromWindow(getWindow().peekDecorView().getWindowToken(), 0);
            viewBinding.searchEdit.setText(null);
            searchFocused.set(false);
            searchActive.set(false);
            searchItems.clear();
            searchAdapter.notifyDataSetChanged();
        });

        viewBinding.sideBar.setOnTouchingLetterChangedListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void updateView() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only when nothing is loaded, which covers the first show and the case after
        // onError has set countryCodes to null.
        if (countryCodes == null || countryCodes.isEmpty()) {
            loadCountryCodes();
        }
    }

    @Override
    protected void release() {

    }

    @Override
    public MvpModel createModel() {
        return null;
    }

    @Override
    public MvpView createView() {
        return null;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending handler messages are removed and subscriptions disposed, so no callback touches
        // the views after destroy.
        handler.removeCallbacksAndMessages(null);
        disposables.dispose();
    }

    private void filterCountries() {
        // Runs on an io thread. Each country gets a text made of its pinyin, Chinese name and code
        // (Chinese) or its English name and code, and the test is a case-insensitive substring
        // match. For example, English name "China" with code "86" gives "China86", which the query
        // "A8" matches. An empty query matches every country.
        Observable.create(emitter -> {
            List<CountryCodeItem> resultItems = new ArrayList<CountryCodeItem>();
            List<CountryCode> finalItems = new ArrayList<CountryCode>();
            String searchString = viewBinding.searchEdit.getText().toString().trim();
            StringBuilder builder = new StringBuilder();
            for (CountryCode countryCode : countryCodes) {
                if (isChinese) {
                    builder.append(countryCode.getPinyin()).append(countryCode.getCnName()).append(countryCode.getCode());
                } else {
                    builder.append(countryCode.getEnName()).append(countryCode.getCode());
                }
                if (builder.toString().toLowerCase().contains(searchString.toLowerCase())) {
                    finalItems.add(countryCode);
                }
                // Resets the builder so the next country's text does not carry this one's.
                builder.setLength(0);
            }
            // With no matches an empty list is emitted, which clears the search results. Matches
            // are sorted and grouped with buildItems(false), leaving the side bar index untouched.
            if (!finalItems.isEmpty()) {
                sortCountryCodes(finalItems);
                resultItems.addAll(buildItems(finalItems, false));
            }
            emitter.onNext(resultItems);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable disposable) {
                disposables.add(disposable);
            }

            @Override
            public void onNext(Object o) {
                // The list passed on is a new list; searchItems is refilled from it on the main
                // thread.
                notifySearchChanged((List<CountryCodeItem>) o);
            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void loadCountryCodes() {
        // The empty view is hidden first; the progress dialog appears only if the hide message is
        // not sent within 200 ms.
        emptyVisible.set(false);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_SHOW_PROGRESS), 200);
        Observable.create(emitter -> {
            // The database is tried first; the JSON file is read only when it returns null or an
            // empty list.
            List<CountryCode> allCountryCode = dbHelper.getAllCountryCode();
            if (allCountryCode != null && !allCountryCode.isEmpty()) {
                sortCountryCodes(allCountryCode);
                // Only the sort runs here; sortedItems and the index bar are rebuilt on the main
                // thread in applyCountryCodes.
                emitter.onNext(allCountryCode);
            } else {
                try {
                    GetJsonDataUtil util = new GetJsonDataUtil();
                    String json = util.getJson(CountryCodeActivity.this, JSON_FILE_NAME);
                    // A TypeToken carries the generic List<CountryCode> type, so Gson builds
                    // CountryCode objects rather than plain maps.
                    Type type = new TypeToken<List<CountryCode>>() {
                    }.getType();
                    allCountryCode = new Gson().fromJson(json, type);
                    if (allCountryCode != null && allCountryCode.size() > 0) {
                        sortCountryCodes(allCountryCode);
                        // The list is emitted before being saved, so the screen does not wait for
                        // the database write.
                        emitter.onNext(allCountryCode);
                        dbHelper.saveAllCountryCode(allCountryCode);
                    } else {
                        // An empty emission reaches applyCountryCodes, which shows the empty view.
                        emitter.onNext(new ArrayList<CountryCode>());
                    }
                } catch (Exception e) {
                    // Emits allCountryCode as it stands; when reading or parsing fails this is
                    // still the database's null or empty result, which applyCountryCodes shows as
                    // empty.
                    e.printStackTrace();
                    emitter.onNext(allCountryCode);
                }
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable disposable) {
                disposables.add(disposable);
            }

            @Override
            public void onNext(Object o) {
                applyCountryCodes((List<CountryCode>) o);
            }

            // On error the dialog is hidden, the empty view shown, and countryCodes set to null so
            // the next onResume tries again.
            @Override
            public void onError(Throwable throwable) {
                handler.sendMessage(handler.obtainMessage(MSG_HIDE_PROGRESS));
                emptyVisible.set(true);
                countryCodes = null;
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Sorts in place with String.compareTo, which compares UTF-16 code units and is
     * case-sensitive, so "Zambia" sorts before "albania".
     */
    private void sortCountryCodes(List<CountryCode> cacheCodes) {
        if (isChinese) {
            Collections.sort(cacheCodes, (countryCode1, countryCode2) -> countryCode1.getPinyin().compareTo(countryCode2.getPinyin()));
        } else {
            Collections.sort(cacheCodes, (countryCode1, countryCode2) -> countryCode1.getEnName().compareTo(countryCode2.getEnName()));
        }
    }


    /**
     * Expects a list already sorted by the same key. A header row is added whenever the
     * upper-cased first character differs from the previous one. Example: keys "Albania",
     * "Algeria", "Bahamas" give [A, Albania, Algeria, B, Bahamas], with A at index 0 and B at
     * index 3. Unsorted input would give repeated headers, and letterPositions would keep only the
     * last one.
     */
    private List<CountryCodeItem> buildItems(List<CountryCode> cacheCodes, boolean buildIndexBar) {
        if (buildIndexBar) {
            letterPositions.clear();
            letters.clear();
        }
        String first, last = null;
        List<CountryCodeItem> theItems = new ArrayList<CountryCodeItem>();
        if (cacheCodes != null && !cacheCodes.isEmpty()) {
            for (CountryCode countryCode : cacheCodes) {
                String key;
                if (isChinese) {
                    key = countryCode.getPinyin();
                } else {
                    key = countryCode.getEnName();
                }
                first = String.valueOf(key.charAt(0)).toUpperCase();
                // The first country of each letter run falls through to the else branch, which
                // adds the header before it.
                if (last != null && last.equals(first)) {
                    CountryCodeItem item = new CountryCodeItem(CountryCodeItem.ITEM_TYPE_COUNTRY, countryCode, null);
                    item.setCountryCode(countryCode);
                    theItems.add(item);
                } else {
                    CountryCodeItem item = new CountryCodeItem(CountryCodeItem.ITEM_TYPE_HEADER, null, first);
                    theItems.add(item);
                    if (buildIndexBar) {
                        letters.add(first);
                        // CountryCodeItem does not override equals, so indexOf finds this exact
                        // header, which is the last element just added.
                        letterPositions.put(first, theItems.indexOf(item));
                    }
                    item = new CountryCodeItem(CountryCodeItem.ITEM_TYPE_COUNTRY, countryCode, null);
                    theItems.add(item);
                    last = first;
                }
            }
            return theItems;
        } else {
            return theItems;
        }
    }

    /**
     * Replaces the results in place because searchAdapter holds this same list.
     */
    private void notifySearchChanged(List<CountryCodeItem> matchingItems) {
        searchItems.clear();
        searchItems.addAll(matchingItems);
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * Always hides the progress dialog. On an empty or null input, sortedItems and letters keep
     * their previous contents and only the empty view changes. countryCodes is assigned either
     * way, so an empty result makes onResume load again.
     */
    private void applyCountryCodes(List<CountryCode> cacheCodes) {
        handler.sendMessage(handler.obtainMessage(MSG_HIDE_PROGRESS));
        if (cacheCodes == null || cacheCodes.isEmpty()) {
            emptyVisible.set(true);
        } else {
            emptyVisible.set(false);
            sortedItems.clear();
            sortedItems.addAll(buildItems(cacheCodes, true));
        }
        countryCodes = cacheCodes;
        adapter.notifyDataSetChanged();
        // The side bar takes an array, so the current letters are copied into one of matching
        // size.
        CharSequence[] chars = new CharSequence[letters.size()];
        letters.toArray(chars);
        viewBinding.sideBar.setShowCharSequence(chars);
    }

    @Override
    public void onItemClick(int id, CountryCode countryCode) {
        L.i("select country code--" + countryCode.toString());
        Intent intent = new Intent();
        intent.putExtra(PARAM_KEY, countryCode.getCode());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * get local area code,if not valid,return default code
     */
    private static String getLocalAreaCode(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
        String localCode = null;
        if (telephonyManager.getSimCountryIso() != null) {
            String simCode = telephonyManager.getSimCountryIso().toUpperCase();
            Resources rs = context.getResources();
            String[] countryCodes = rs.getStringArray(R.array.StandCountryCodes);
            for (int i = 0; i < countryCodes.length; i++) {
                String[] country = countryCodes[i].split(",");
                if (country[1].trim().equals(simCode.trim())) {
                    localCode = country[0];
                    break;
                }
            }
        }
        if (localCode == null) {
            localCode = context.getResources().getString(R.string.default_area_code_china);
        }
        return localCode;
    }

    /**
     * Finds the CountryCodes entry whose trimmed field 0 equals the local code and returns field 1
     * untrimmed, or null when no entry matches.
     */
    public static String getDefaultCountryName(Context context) {
        String localCode = getLocalAreaCode(context);
        Resources rs = context.getResources();
        String[] countryCodes = rs.getStringArray(R.array.CountryCodes);
        for (int i = 0; i < countryCodes.length; i++) {
            String[] country = countryCodes[i].split(",");
            if (country[0].trim().equals(localCode)) {
                return country[1];
            }
        }
        return null;
    }

    /**
     * Same lookup as getDefaultCountryName, but returns field 0, so the result is the local code
     * only when CountryCodes lists it, and null otherwise.
     */
    public static String getDefaultCountryCode(Context context) {
        String localCode = getLocalAreaCode(context);
        Resources rs = context.getResources();
        String[] countryCodes = rs.getStringArray(R.array.CountryCodes);
        for (int i = 0; i < countryCodes.length; i++) {
            String[] country = countryCodes[i].split(",");
            if (country[0].trim().equals(localCode)) {
                return country[0];
            }
        }
        return null;
    }
}
