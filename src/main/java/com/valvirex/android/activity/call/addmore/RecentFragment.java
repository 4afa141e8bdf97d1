/*
 * Shows the recent call records in a list for choosing entries to add to a call, and reports each
 * tap to a ContactSelectionListener as an AddMoreDataModel. The adapter exists only after
 * onCreateView. updateRecords, updateLayoutInfos and updateMeetingState skip it while it is null,
 * but setSelectedModels, clearCheckedState, markContactChecked and the click path call it
 * directly. Records are matched against models by dial number for check and uncheck, and by device
 * id for the initial selection and meeting state. setCallback must be called before a row can be
 * tapped, since the click handler uses the callback without a null check.
 */
package com.valvirex.android.activity.call.addmore;

import android.app.Activity;
import android.os.Bundle;
import android.utils.imagecache.ImageLoader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.BaseFragment;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.fragment.FragmentCallback;
import com.valvirex.android.fragment.VideoListView;
import com.valvirex.android.rest.model.AddMoreDataModel;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.shared.SDKLayoutInfo;
import com.valvirex.shared.call.RosterElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import api.service.IServiceAidl;

/**
 * 加入会议-的 List 呼叫入口
 *
 */
public class RecentFragment extends BaseFragment implements SelectContactInterface, FragmentCallback, VideoListView {
    public ImageLoader imageLoader;
    /**
     * Set to true in onAttach and false in onDetach.
     */
    private boolean attached = false;
    private View rootView;
    private RecentCallAdapter adapter;
    /**
     * Starts as an empty list so the adapter built in onCreateView has data. updateRecords later
     * swaps in the caller's list.
     */
    private ArrayList<CallRecord> records = new ArrayList<CallRecord>();
    private ListView listView;
    private AddMoreCallbacks.ContactSelectionListener callback;
    private List<SDKLayoutInfo> layoutInfos = null;
    private ArrayList<AddMoreDataModel> selectedModels;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        imageLoader = ImageLoader.getInstance();
        rootView = inflater.inflate(R.layout.call_addmore_recent_fragment, null);
        // The adapter gets the current records reference. Later record lists reach it through
        // setData or refresh.
        adapter = new RecentCallAdapter(getActivity(), records);
        listView = (ListView) rootView.findViewById(R.id.call_records);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (position >= 0) {
                CallRecord callRecord = (CallRecord) adapter.getItem(position);
                toggleRecordCheck(callRecord);
                // The flag is read after the toggle, so a record that is now checked is reported
                // as selected, and one that is now unchecked as unselected.
                if (callRecord.isCheckstatus()) {
                    callback.selectContact(toAddMoreModel(callRecord));
                } else {
                    callback.unSelectContact(toAddMoreModel(callRecord));
                }
            }
        });
        return rootView;
    }



    public void setCallback(AddMoreCallbacks.ContactSelectionListener callback) {
        this.callback = callback;
    }

    /**
     * 刷新最近呼叫记录列表
     * @param records
     */
    public void updateRecords(ArrayList<CallRecord> records, Map<String, String> hashMap) {
        // Reverses the caller's list in place, so the caller sees the new order too. For example,
        // [a, b, c] becomes [c, b, a].
        this.records = records;
        if (records != null) {
            Collections.reverse(records);
        }
        if (adapter != null) {
            adapter.setData(records,hashMap);
        }
    }

    public void updateLayoutInfos(List<SDKLayoutInfo> infos) {
        if (adapter != null) {
            adapter.setLayoutInfos(infos);
        }

    }

    @Override
    public void onServiceConnected(final IServiceAidl service) {
        super.onServiceConnected(service);
    }

    @Override
    public void setListVisible(final boolean visible) {

    }

    @Override
    public void onPageChanged(final int index) {

    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }

    /**
     * Sets the match to the opposite of the tapped record's current flag, then redraws.
     */
    private void toggleRecordCheck(CallRecord callRecord) {
        // Stops at the first record with a matching dial number. markContactChecked and
        // clearCheckedState update every match instead.
        for(CallRecord r : records) {
            if(r.getDailNumber() == callRecord.getDailNumber()) {
                r.setCheckstatus(!callRecord.isCheckstatus());
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The model is always marked selected. Call types map to device types as 2→1, 1→0, 5→2, 6→3
     * and 7→4. Only call types 1 and 2 copy the device id, and any other call type leaves the
     * model's device type unset.
     */
    private AddMoreDataModel toAddMoreModel(CallRecord callRecord) {
        if(callRecord == null) {
            return null;
        }
        AddMoreDataModel addMoreDataModel = new AddMoreDataModel();
        addMoreDataModel.setRemoteUrl(callRecord.getRemoteUrl());
        addMoreDataModel.setDisplayName(callRecord.getDisplayName());
        addMoreDataModel.setPictureUrl(callRecord.getUserPictureUrl());
        addMoreDataModel.setSelected(true);
        addMoreDataModel.setOriginDeviceType(callRecord.getDeviceType());
        addMoreDataModel.setDialNumber(callRecord.getDailNumber());

        // map the call type of the record to the device type of the model
        if(callRecord.getCallType() == 2) {
            addMoreDataModel.setDeviceType(1);
            addMoreDataModel.setDeviceId(callRecord.getDeviceId());
        }else if(callRecord.getCallType()== 1){
            addMoreDataModel.setDeviceType(0);
            addMoreDataModel.setDeviceId(callRecord.getDeviceId());
        }else if(callRecord.getCallType() == 5){
            addMoreDataModel.setDeviceType(2);
        }else if(callRecord.getCallType() == 6){
            addMoreDataModel.setDeviceType(3);
        }else if(callRecord.getCallType() == 7){
            addMoreDataModel.setDeviceType(4);
        }
        return addMoreDataModel;
    }

    @Override
    public void clearCheckedState(AddMoreDataModel model) {

        for(int i = 0; i < records.size(); i++ ){
            CallRecord callRecord = records.get(i);
            if(callRecord.getDailNumber().equals(model.getDialNumber())){
                callRecord.setCheckstatus(false);
            }
        }
        adapter.refresh(records);
    }

    @Override
    public void markContactChecked(AddMoreDataModel model) {

        for(int i = 0; i < records.size(); i++ ){
            CallRecord callRecord = records.get(i);
            if(callRecord.getDailNumber().equals(model.getDialNumber())){
                callRecord.setCheckstatus(true);
            }
        }
        adapter.refresh(records);

    }

    /**
     * A non-empty selection only adds checks, to records whose device id matches a model, and
     * leaves other records as they were. A null or empty selection clears every record's check.
     */
    public void setSelectedModels(ArrayList<AddMoreDataModel> selectedModels) {
        this.selectedModels = selectedModels;

        if(this.selectedModels != null && this.selectedModels.size() > 0) {
            for(AddMoreDataModel model : selectedModels) {
                markRecordChecked(model);
            }
        }else{
            for(CallRecord callRecord : records){
                callRecord.setCheckstatus(false);
            }
        }
        adapter.refresh(records);
    }

    private void markRecordChecked(AddMoreDataModel model) {
        if(model != null && records != null && records.size() > 0) {
            for(CallRecord callRecord : records){
                if(model.getDeviceId() == callRecord.getDeviceId() ){
                    callRecord.setCheckstatus(true);
                }
            }
        }
    }

    /**
     * First marks only the record whose device id equals the logged-in user's profile id as in
     * meeting and clears the rest. Then it adds the records named in the roster.
     */
    public void updateMeetingState(List<RosterElement> list, LoginResponse loginResponse){

        if(records != null && records.size() > 0){

            if(loginResponse != null && loginResponse.getUserProfile() != null && records != null && records.size() > 0){
                for(CallRecord callRecord : records){
                    if(loginResponse.getUserProfile().getId()==callRecord.getDeviceId()){
                        callRecord.setInMeeting(true);
                    }else{
                        callRecord.setInMeeting(false);
                    }
                }
            }
            if(list != null && list.size()>0){

                for (int i = 0; i < list.size(); i++) {
                    markInMeetingById(list.get(i).getDeviceId() );

                }
            }
        }
        // Once the view exists, the list is refreshed even when there were no records to change.
        if (adapter != null) {
            adapter.refresh(records);
        }
    }

    /**
     * Marks every record matching the part of the roster device id before '@'. For example,
     * "1234@host" is compared with "1234". It never clears a flag.
     */
    private void markInMeetingById(String deviceId){
        String[] entityId = deviceId.split("@");
        for(CallRecord callRecord : records){
            if(entityId != null && entityId.length > 0 && entityId[0].equals(callRecord.getDeviceId())){
                callRecord.setInMeeting(true);
            }
        }
    }


}
