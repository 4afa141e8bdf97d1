/*
 * Lists the user's contacts who are not yet in a given circle, so one can be picked to add.
 * onCreate binds the list to an adapter backed by modelColls and reads the circle id from the
 * intent. fillAdapter runs when the service is ready and again on message 4120. It loads the
 * circle over AIDL, gathers the current members plus the manager, and keeps each contact whose id
 * matches none of them. Tapping a row opens OperationDetailActivity with that user, their device
 * and the circle's nemo. The add button opens AddFriendFromPlusActivity for the loaded circle.
 */
package com.valvirex.android.activity.business.actions;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.business.OperationDetailActivity;
import com.valvirex.android.adapter.NemoCircleSelectUserMemberAdapter;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.NemoCircleCollModel;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserNemoCircle;
import com.valvirex.android.rest.model.UserProfile;

import api.service.IServiceAidl;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明 添加圈成员
 */
public class WarppedAddFriendFromPlusActivity extends BaseMobileActivity {

    public static final String M_NEMO_DEVICE = "m_nemoDevice";
    public static final String M_REQUEST_TYPE = "m_requestType";
    public static final String M_CIRCLE_ID = "m_circleId";

    private ListView listView;


    /**
     * The same list object is handed to the adapter, both in its constructor and in setMembers.
     */
    private ArrayList<NemoCircleCollModel> modelColls;
    /**
     * Holds current members plus the manager, and is used only to exclude them from modelColls.
     */
    private ArrayList<NemoCircleCollModel> selectedModelColls;





    private NemoCircleSelectUserMemberAdapter adapter;



    private long mCircleId;

    /**
     * Null until fillAdapter loads the circle; both click handlers depend on it.
     */
    private NemoCircle nemoCircle;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warpped_add_friend_from_plus);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        listView = (ListView) findViewById(R.id.select_user_member_list);


        modelColls = new ArrayList<>();

       // The callback gets the tapped row's model and forwards its profile and device.
       adapter= new NemoCircleSelectUserMemberAdapter(this,
                modelColls, model -> {
                    //add a user
            gotoOperationActivity(model.getUserProfile(), model.getUserDevice());
        });
        listView.setAdapter(adapter);



        // Falls back to 0 when the intent carries no circle id.
        mCircleId = getIntent().getLongExtra(M_CIRCLE_ID, 0L);

        // Clicks before the circle has loaded do nothing.
        findViewById(R.id.add_friend_from_plus).setOnClickListener((view) -> {

            if (nemoCircle != null) {
                goAddFriendFromPlusActivity(nemoCircle);
            }

        });

    }


    @Override
    protected void onViewAndServiceReady(IServiceAidl service) {


        fillAdapter();

    }

    /**
     * 跳向关联入圈界面
     */
    private void goAddFriendFromPlusActivity(NemoCircle nemoCircle) {
        Intent intent = new Intent(this, AddFriendFromPlusActivity.class);
        intent.putExtra(M_CIRCLE_ID, nemoCircle.getId());
        startActivity(intent);
    }

    /**
     * Rows exist only after fillAdapter has loaded a non-null circle, so nemoCircle is set by the
     * time this runs.
     */
    private void gotoOperationActivity(UserProfile userProfile, UserDevice nemoDevice) {
        Intent intent = new Intent(this, OperationDetailActivity.class);
        intent.putExtra("m_user", (Parcelable) userProfile);
        intent.putExtra("m_nemo", (Parcelable) nemoDevice);
        intent.putExtra("m_requestNemo", (Parcelable) nemoCircle.getNemo());
        intent.putExtra(M_REQUEST_TYPE, 1);
        intent.putExtra(M_CIRCLE_ID, mCircleId);
        startActivity(intent);
    }


    public void fillAdapter() {
        if (getAIDLService() == null) {
            return;
        }
        try {
            // On RemoteException nemoCircle keeps its previous value: null on the first run, or
            // the earlier circle on a refresh.
            nemoCircle = getAIDLService().getCircle(mCircleId);
        } catch (RemoteException e) {

        }

        // If no circle can be loaded, the screen leaves for the main activity without filling the
        // list.
        if (nemoCircle == null) {
            goMainActivity();
            return;
        }
        selectedModelColls = new ArrayList<>();
        // The loop variable shadows the field. getUsers() in the header still reads the field,
        // because the loop variable is only in scope inside the body.
        for (UserNemoCircle nemoCircle : nemoCircle.getUsers()) {
            selectedModelColls.add(new NemoCircleCollModel(NemoCircleCollModel.Type.USER,
                    nemoCircle.getUser(),
                    nemoCircle.getPrivacy()));
        }
        // The manager is added as selected too, so they never appear among the addable contacts.
        selectedModelColls.add(new NemoCircleCollModel(NemoCircleCollModel.Type.USER,
                nemoCircle.getManager(),
                true, false));
        // Cleared before refilling so a refresh through message 4120 does not append duplicates.
        // If getContacts fails, the list stays empty.
        modelColls.clear();
        try {
            List<UserProfile> list = getAIDLService().getContacts();

            if (list != null) {
                for (UserProfile profile : list) {
                    boolean added = false;
                    for (NemoCircleCollModel collModel : selectedModelColls) {
                        // Matching is by id, in contacts × members steps. For example, contacts 5,
                        // 7 and 9 against member 7 and manager 9 leave only contact 5 in
                        // modelColls.
                        if (collModel.getDataId() == profile.getId()) {
                            added = true;
                            break;
                        }
                    }
                    if (!added) {
                        modelColls.add(new NemoCircleCollModel(NemoCircleCollModel.Type.USER, profile, false));
                    }
                }
            }
        } catch (RemoteException e) {
        }

        // The list is hidden when no contact is left to add.
        listView.setVisibility(modelColls.isEmpty() ? View.GONE : View.VISIBLE);
        adapter.setMembers(modelColls);
    }

    @Override
    protected void onMessage(Message msg) {
        switch (msg.what) {

            // Only this message code rebuilds the list; any other message is ignored.
            case 4120:

            {
                fillAdapter();
            }
            break;

        }
    }


}
