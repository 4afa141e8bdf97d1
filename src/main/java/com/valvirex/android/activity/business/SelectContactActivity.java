/*
 * Lets the user review and edit a list of chosen contacts. The list arrives in the
 * "selected_contact_result" intent extra and goes back the same way on save. selectContactList is
 * the single shared state: the adapter, the check-all box, the selected-count label and the
 * contact panel's visibility are redrawn from it after every change. Entries arrive with Base64
 * display names, are decoded for display in onCreate, and are encoded again only on the save path.
 * Contacts are added in two ways: by launching SelectEnterpriseContactActivity, whose result
 * replaces the list, or by typing a number that checkNumber looks up on the server before it is
 * appended.
 */
package com.valvirex.android.activity.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.utils.Base64Util;
import android.utils.ClipboardHelper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import api.service.IServiceAidl;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.adapter.ContactSelectAdapter;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.subscriber.SubscriberCallback;
import com.valvirex.android.manager.ContactManager;
import com.valvirex.android.rest.model.AddMoreDataModel;
import com.valvirex.json.JsonHelper;
import com.valvirex.shared.DeviceType;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.util.validator.ServerAddressValidator;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import retrofit2.HttpException;

public class SelectContactActivity extends BaseMobileActivity {

    private static final String TAG = SelectContactActivity.class.getSimpleName();
    /**
     * Intent extra key whose string value, when present, replaces the header title text.
     */
    public static final String TILE = "title";
    /**
     * Intent extra key read into getFrom and forwarded unchanged to
     * SelectEnterpriseContactActivity.
     */
    public static final String FROM = "from";
    private RelativeLayout relaAddContact;
    private RelativeLayout relaContact;
    private TextView tvSelectNumber;
    private RelativeLayout relaAll;
    private EditText etNumber;
    private ImageView ivClear;
    private Button btAdd;
    private CheckBox checkAll;
    private RecyclerView recycleSelectContact;
    private ContactSelectAdapter mSelectAdapter;
    /**
     * The working list behind every view on this screen. onCreate replaces this initial instance
     * with the intent's list, which may be null until initView substitutes an empty one.
     */
    private ArrayList<AddMoreDataModel> selectContactList = new ArrayList<AddMoreDataModel>();
    /**
     * Used only by checkNumber, to look up a locally stored picture for a found device.
     */
    private DatabaseAccessor mDba;
    private String getFrom;
    /**
     * Last trimmed input submitted with the add button. The lookup callback reads this field
     * rather than a copy, so it sees whatever was submitted most recently.
     */
    private String number;

    /**
     * Request code that ties the enterprise picker launch to its result in onActivityResult.
     */
    public static final int SELECT_CONTACT_CODE = 100;

    /**
     * The DatabaseAccessor is created with the activity object, before onCreate runs, and kept for
     * its lifetime.
     */
    public SelectContactActivity() {
        mDba = new DatabaseAccessor();
    }


    /**
     * Order matters here. The window feature must be requested before setContentView adds content.
     * The list is decoded before initView hands it to the adapter. initView must run before the
     * listeners below, because they are attached to the fields it fills.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // On Marshmallow and later, the light-status-bar flag switches the status bar icons to
        // dark so they stay visible on the white bar.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }else {
            // Before Marshmallow, setStatusBarColor only takes effect when the window draws system
            // bar backgrounds and is not translucent, so both flags are changed first.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Null when the caller sent no list; decodeSelectContact skips a null list and initView
        // then installs an empty one.
        selectContactList = intent.getParcelableArrayListExtra("selected_contact_result");
        decodeSelectContact();
        String title = intent.getStringExtra(TILE);
        getFrom = intent.getStringExtra(FROM);
        setContentView(R.layout.layout_select_contacts);
        initView();
        showOrHide(this);
        if(title != null){
            TextView ctv = (TextView) findViewById(R.id.title);
            ctv.setText(title);
        }

        relaAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the current list, with names still decoded, to the enterprise picker; its
                // reply is handled in onActivityResult under SELECT_CONTACT_CODE.
                Intent intent = new Intent(SelectContactActivity.this, SelectEnterpriseContactActivity.class);
                intent.putExtra(FROM,getFrom);
                intent.putParcelableArrayListExtra("selected_contact_result", selectContactList);
                startActivityForResult(intent, SELECT_CONTACT_CODE);
            }
        });
        etNumber.setOnClickListener(v -> {
            etNumber.setCursorVisible(true);
        });
        findViewById(R.id.tv_save).setOnClickListener(v -> {
            // Save path: unselected entries are removed from the list in place, names are
            // Base64-encoded again, and the trimmed list is returned with RESULT_OK.
            selectContactList = getFinalSelectContactList();
            L.i(TAG,"selectContactList: " + selectContactList);
            ecodeSelectContact();
            Intent intent1 = new Intent();
            intent1.putParcelableArrayListExtra("selected_contact_result", selectContactList);
            setResult(RESULT_OK, intent1);
            finish();
        });
        findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            setResult(Activity.RESULT_CANCELED);
            selectContactList.clear();
            finish();
        });
        // Initial state: checked only when the list is non-empty and every entry is already
        // selected.
        checkAll.setChecked(isCheckAll());

        checkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox toggles itself before its click listener runs, so isChecked() here is
                // already the new state to apply to every entry.
                if (checkAll.isChecked()) {
                    for(AddMoreDataModel model : selectContactList){
                        model.setSelected(true);
                    }
                } else {
                    for(AddMoreDataModel model : selectContactList){
                        model.setSelected(false);
                    }
                }
                mSelectAdapter.setContacts(selectContactList);
                mSelectAdapter.notifyDataSetChanged();
                setSelectedContactNumber();
            }
        });

        relaAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the surrounding row does not toggle the CheckBox, so this handler reads
                // the old state and inverts both every entry and the box itself.
                if (checkAll.isChecked()) {
                    for(AddMoreDataModel model : selectContactList){
                        model.setSelected(false);
                    }
                    checkAll.setChecked(false);
                } else {
                    for(AddMoreDataModel model : selectContactList){
                        model.setSelected(true);
                    }
                    checkAll.setChecked(true);
                }
                mSelectAdapter.setContacts(selectContactList);
                mSelectAdapter.notifyDataSetChanged();
                setSelectedContactNumber();
            }
        });


        mSelectAdapter.setOnContactCheckListener(new ContactSelectAdapter.OnContactCheckListener() {
            @Override
            public void contactCheckState(AddMoreDataModel model, int position) {
                // Finds the first list entry whose dial number matches the toggled row, copies its
                // selected flag and refreshes the views; the break stops at that first match.
                // Check-all is recomputed afterwards even if no entry matched.
                for(int i =0 ; i < selectContactList.size(); i++){
                    if(model.getDialNumber() == selectContactList.get(i).getDialNumber()){
                        selectContactList.get(i).setSelected(model.isSelected());
                        mSelectAdapter.setContacts(selectContactList);
                        mSelectAdapter.notifyDataSetChanged();
                        setSelectedContactNumber();
                        break;
                    }
                }
                checkAll.setChecked(isCheckAll());
            }
        });

        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etNumber.setText("");
            }
        });

        btAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrHide(SelectContactActivity.this);
                number = etNumber.getText().toString().trim();
                checkNumber(number, (boolean isAvailable, SearchDeviceInfo deviceInfo) -> {
                    // The result is re-posted to the main thread before any view is touched. Both
                    // unavailable branches show the same invalid-number toast; only the second
                    // also logs the number.
                    Observable.just(isAvailable)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(avlible -> {
                                if (!avlible) {
                                    if (ServerAddressValidator.needsUrlDecode(number)) {
                                        ToastHelper.showToast(SelectContactActivity.this, getString(R.string.jalrovik_select_contact_invalidnumber), Toast.LENGTH_LONG);
                                    } else {
                                        L.i(TAG, "this is not an available number, number = " + number);
                                        ToastHelper.showToast(SelectContactActivity.this, getString(R.string.jalrovik_select_contact_invalidnumber), Toast.LENGTH_LONG);
                                    }
                                } else {

                                    // A found device becomes a new entry that starts selected. Its
                                    // id string from the server must parse as a long, or
                                    // Long.parseLong throws.
                                    AddMoreDataModel addMoreDataModel = new AddMoreDataModel();
                                    addMoreDataModel.setSelected(true);
                                    addMoreDataModel.setDeviceId(Long.parseLong(deviceInfo.getId()));
                                    addMoreDataModel.setDisplayName(deviceInfo.getDisplayName());
                                    addMoreDataModel.setDialNumber(deviceInfo.getNumber());
                                    addMoreDataModel.setDeviceType(deviceInfo.getType());
                                    addMoreDataModel.setPictureUrl(deviceInfo.getPictureUrl());

                                    // For device types matched by DeviceType.isBruce, the server
                                    // id is replaced by the typed number parsed as a long, with
                                    // -1L passed as the fallback.
                                    if (DeviceType.isBruce(deviceInfo.getType())) {
                                        addMoreDataModel.setDeviceId(ClipboardHelper.parseLong(number, -1L));
                                    }

                                    // Entries are de-duplicated by device id, so submitting a
                                    // device already in the list only refreshes the views.
                                    if(!isExistInList(addMoreDataModel, selectContactList)){
                                        selectContactList.add(addMoreDataModel);
                                    }

                                    mSelectAdapter.setContacts(selectContactList);
                                    mSelectAdapter.notifyDataSetChanged();
                                    setSelectedContactNumber();
                                    checkAll.setChecked(isCheckAll());
                                    if(selectContactList != null && selectContactList.size() > 0){
                                        relaContact.setVisibility(View.VISIBLE);
                                    }else{
                                        relaContact.setVisibility(View.GONE);
                                    }
                                }
                            });
                });



            }
        });
        // Sets the count label once for the incoming list; every later change calls this again.
        setSelectedContactNumber();



    }

    /**
     * Incoming display names are Base64. Each is decoded in place, with an empty string passed as
     * the decoder's fallback.
     */
    private void decodeSelectContact() {
        if (selectContactList != null && selectContactList.size() > 0) {
            for(AddMoreDataModel model:selectContactList) {
                model.setDisplayName(Base64Util.decodeBase64OrDefault(model.getDisplayName(),""));
            }
        }
    }

    /**
     * Reverse of decodeSelectContact, applied only on the save path, so the caller receives names
     * in the same Base64 form it sent.
     */
    private void ecodeSelectContact() {
        if (selectContactList !=null && selectContactList.size()>0) {
            for(AddMoreDataModel model : selectContactList) {
                model.setDisplayName(Base64Util.encodeBase64(model.getDisplayName()));
            }
        }
    }

    private void initView() {
        relaAddContact = (RelativeLayout) findViewById(R.id.rela_add_contact);

        etNumber = (EditText) findViewById(R.id.et_number);
        ivClear = (ImageView) findViewById(R.id.iv_clear);
        btAdd = (Button) findViewById(R.id.bt_add);

        checkAll = (CheckBox) findViewById(R.id.check_all);
        recycleSelectContact = (RecyclerView) findViewById(R.id.recycle_select_contact);
        tvSelectNumber = (TextView) findViewById(R.id.tv_select_number);

        relaAll = (RelativeLayout) findViewById(R.id.rela_all);
        relaContact = (RelativeLayout) findViewById(R.id.rela_contact);

        // The clear icon and add button follow the raw, untrimmed text length. For example, typing
        // two spaces gives length 2 and enables the button, yet the add handler then trims the
        // number to an empty string.
        RxTextView.textChanges(etNumber).observeOn(AndroidSchedulers.mainThread()).subscribe(sequence -> {
            if (sequence.toString().length() > 0) {
                ivClear.setVisibility(View.VISIBLE);
                btAdd.setEnabled(true);
                btAdd.setTextColor(getResources().getColor(R.color.jalrovik_blue));
            } else {
                ivClear.setVisibility(View.GONE);
                btAdd.setEnabled(false);
                btAdd.setTextColor(getResources().getColor(R.color.jalrovik_blue_30));
            }
        });

        mSelectAdapter = new ContactSelectAdapter(this);
        LinearLayoutManager manager=new LinearLayoutManager(this);
        recycleSelectContact.setLayoutManager(manager);
        // Ensures the adapter gets a non-null list when the intent carried none.
        if (selectContactList == null) {
            selectContactList = new ArrayList<AddMoreDataModel>();
        }
        mSelectAdapter.setContacts(selectContactList);
        recycleSelectContact.setAdapter(mSelectAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onActivityResult runs before onResume, so this also refreshes the panel visibility and
        // check-all box after the enterprise picker returns a new list; onActivityResult does not
        // update them itself.
        if(selectContactList != null && selectContactList.size() > 0){
            relaContact.setVisibility(View.VISIBLE);
        }else{
            relaContact.setVisibility(View.GONE);
        }
        checkAll.setChecked(isCheckAll());
    }

    @Override
    protected void onViewAndServiceReady(IServiceAidl service) {
        super.onViewAndServiceReady(service);
        try {
            getAIDLService().getMyProfile().getId();
        } catch (RemoteException e) {
            e.printStackTrace();
        }


    }



    @Override
    protected void onDestroy() {
        // Hides the soft keyboard for the focused view before the window goes away. Without a
        // focused view there is no window token to pass.
        if(getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful reply from the enterprise picker is handled; a cancelled picker leaves
        // the current list untouched.
        if(requestCode == SELECT_CONTACT_CODE && resultCode == RESULT_OK){
            L.i(TAG, "on select contact ok");
            ArrayList<AddMoreDataModel> result = data.getParcelableArrayListExtra("selected_contact_result");
            ArrayList<AddMoreDataModel> temp = new ArrayList<AddMoreDataModel>();
            for(AddMoreDataModel model: result) {
                if (result.size() >= selectContactList.size() ) {
                    if (!selectContactList.contains(model)){
                        model.setDisplayName(model.getDisplayName());
                    }
                }else {
                    model.setDisplayName(model.getDisplayName());
                }
                temp.add(model);
            }

            // The picker's list replaces the working list wholesale, in the order it was returned,
            // and the adapter and count label are refreshed from it.
            selectContactList = temp;
            mSelectAdapter.setContacts(selectContactList);
            mSelectAdapter.notifyDataSetChanged();
            setSelectedContactNumber();
        }
    }


    /**
     * Reports a lookup result to the add handler; deviceInfo is null whenever isAvailableNumber is
     * false.
     */
    private interface CheckNumberCallback{

        void onResult(boolean isAvailableNumber, SearchDeviceInfo deviceInfo);

    }

    private void checkNumber(String number, CheckNumberCallback callback) {
        // Builds the search URL for the typed number. For inputs that ServerAddressValidator says
        // need URL decoding, the whole built URL is decoded before the request.
        String encryptNumber = UrlManager.getInstance().searchDeviceUrl(number);
        if(ServerAddressValidator.needsUrlDecode(number)){
            encryptNumber = URLDecoder.decode(encryptNumber);
        }
        // The request runs on the io scheduler, and every callback below is delivered on the main
        // thread.
        ContactManager.getInstance().fetchUrl(encryptNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>("checkNumber") {
                    @Override
                    public void onException(Throwable e) {
                        // Network exceptions and HTTP errors both report the number as
                        // unavailable, with no device info.
                        super.onException(e);
                        callback.onResult(false, null);
                    }

                    @Override
                    public void onHttpError(HttpException ex, String route, boolean shouldHandle) {
                        super.onHttpError(ex, route, shouldHandle);
                        callback.onResult(false, null);
                    }

                    @Override
                    public void onNext(Object o, boolean shouldHandle) {
                        super.onNext(o, shouldHandle);
                        // The response object is serialised back to JSON and parsed into
                        // SearchDeviceInfo to get typed fields, then given the locally stored
                        // picture for its id. Two cases do not call the callback at all, so
                        // nothing is added and no toast appears: a CONFNO result, and a response
                        // with shouldHandle false.
                        if (shouldHandle) {
                            String str = JsonHelper.toJson(o);

                            SearchDeviceInfo info = JsonHelper.fromJson(str, SearchDeviceInfo.class);
                            info.setPictureUrl(mDba.getUserPicture(Long.parseLong(info.getId())));
                            if(info.getType() != DeviceType.CONFNO.getValue()){
                                callback.onResult(true, info);
                            }
                        }
                    }

                    @Override
                    public void sendMessage() {
                        super.sendMessage();
                    }
                });

    }

    //判断当前用户是否在列表里
    private boolean isExistInList(AddMoreDataModel model, List<AddMoreDataModel> list){
        // Matches on device id only, so entries with different names but the same id count as one.
        // A null or empty list returns false.
        if(list != null && list.size() > 0){
            for(AddMoreDataModel m : list){
                if(model.getDeviceId() == m.getDeviceId()){
                    return true;
                }
            }
        }
        return false;
    }

    //判断此时是否需要全选按钮
    private boolean isCheckAll(){
        // Starts false and becomes true only after a selected entry is seen, so an empty list
        // gives false. With [selected, unselected], the loop returns false at the second entry.
        boolean isCheckAll = false;
        if(selectContactList != null && selectContactList.size() > 0){
            for(AddMoreDataModel m : selectContactList){
                if(!m.isSelected()){
                    return false;
                }else {
                    isCheckAll = true;
                    continue;
                }
            }
        }
        return isCheckAll;
    }

    //获取页面上显示的全部元素(不含未被选中的元素)
    private ArrayList<AddMoreDataModel> getFinalSelectContactList() {
        // Unselected entries are collected first and removed after the loop, and the same list
        // object is returned rather than a new one. Example: three entries with the middle one
        // unselected leave a list of two.
        List<AddMoreDataModel> temp = new ArrayList<AddMoreDataModel>();
        if(selectContactList != null && selectContactList.size() > 0){
            for(int i = 0; i < selectContactList.size(); i++){
                if(!selectContactList.get(i).isSelected()){
                    temp.add(selectContactList.get(i));
                }
            }
            //删除未被选中的元素,达到删除的效果
            selectContactList.removeAll(temp);
        }
        return selectContactList;
    }

    //设置查看已选联系人的数量
    private void setSelectedContactNumber(){
        // Counts only selected entries and formats the count into the string resource, so an empty
        // list shows 0.
        int selectContactNumber = 0;
        if(selectContactList != null && selectContactList.size() > 0){
            for(AddMoreDataModel m : selectContactList){
                if(m.isSelected()){
                    selectContactNumber++;
                }
            }
        }
        tvSelectNumber.setText(getString(R.string.string_has_selected_contact_number,String.valueOf(selectContactNumber)));
    }


    /**
     * Hides the soft keyboard only when the input method reports an active view and the given
     * activity has a focused view; otherwise it does nothing.
     */
    public void showOrHide(Activity context) {

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        boolean isOpen = imm != null && imm.isActive();

        if (isOpen && context.getCurrentFocus() != null) {

            imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Holder parsed from the search response in checkNumber. The id is kept as a string and parsed
     * to a long where used, and pictureUrl is overwritten locally after parsing.
     */
    public class SearchDeviceInfo {

        private String id;

        public String getPictureUrl() {
            return pictureUrl;
        }

        public void setPictureUrl(String pictureUrl) {
            this.pictureUrl = pictureUrl;
        }

        private String pictureUrl;
        private int type;
        private String deviceSN;
        private String displayName;
        private String number;

        public String getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public String getDeviceSN() {
            return deviceSN;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDeviceSN(String deviceSN){
            this.deviceSN = deviceSN;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setId(String id){
            this.id = id;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }
    }

}
