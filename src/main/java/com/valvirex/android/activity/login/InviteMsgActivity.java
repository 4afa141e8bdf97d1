/*
 * Lists the friend invitations handed over in EXTRA_INVITATION_LIST and lets the user choose which
 * ones to accept. Every profile starts selected, tapping an item toggles it, and the next button
 * runs submitSelections. That method removes the notification of each unselected invitation and
 * sends an accept request for each selected one. Each accept reply arrives in onMessage as 4073,
 * which counts submitNumber down and moves to the main screen once all requests succeed, or at
 * once on an exception.
 */
package com.valvirex.android.activity.login;

import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.adapter.InviteProfileAdapter;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.UserProfile;
import com.jalrovik.common.widget.toast.ToastHelper;

import api.service.IServiceAidl;

import java.util.ArrayList;
import java.util.List;

public class InviteMsgActivity extends BaseMobileActivity {

	
    private View nextButton;
	
    private ListView inviteListView;

    public static final String EXTRA_INVITATION_LIST = "invitation_list";
    
    private InviteProfileAdapter inviteAdapter;
    
    /**
     * Each profile's state marks it as selected when it is 4 and as unselected when it is 1; other
     * values fall into neither group.
     */
    private List<UserProfile> inviteProfiles = new ArrayList<UserProfile>();
    
    private List<UserProfile> selectedProfiles = new ArrayList<UserProfile>();
    
    private List<UserProfile> deselectedProfiles = new ArrayList<UserProfile>();
    
    /**
     * Accept replies still outstanding. It is set by updateSelectionLists and counted down by each
     * 200 reply.
     */
    private int submitNumber = 0;
    
    private Animation rotateAnimation;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_invite_select_memb);

        inviteListView = (ListView) findViewById(R.id.select_mem_list);
        
        nextButton = findViewById(R.id.next_button);
        
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSelections();
            }
        });
        
        inviteProfiles = getIntent().getParcelableArrayListExtra(EXTRA_INVITATION_LIST);
        
        // Every invitation is preselected before the adapter first draws the list.
        markAllSelected();
        
        inviteAdapter = new InviteProfileAdapter(this, inviteProfiles);
        inviteListView.setAdapter(inviteAdapter);
        inviteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0) {
                    UserProfile profile = (UserProfile) inviteAdapter.getItem(position);
                    toggleSelection(profile);
                }
            }
        });
        
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        LinearInterpolator interpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(interpolator);
        
        setTitle(R.string.new_invite_title);
    }

    
    /**
     * Rebuilds both lists from scratch on each submit, so repeated submits never add duplicates.
     */
    private void updateSelectionLists() {
        selectedProfiles.clear();
        deselectedProfiles.clear();
        for (UserProfile profile : inviteProfiles) {
            if (profile.getState() == 4) {
                selectedProfiles.add(profile);
            } else if (profile.getState() == 1) {
                deselectedProfiles.add(profile);
            }
        }
        submitNumber = selectedProfiles.size();
    }
    private void submitSelections() {
        updateSelectionLists();
        // remove unchecked invitation notification
        for (UserProfile profile : deselectedProfiles) {
            try {
                getAIDLService().deleteNotification(profile.getExtend());
            } catch (RemoteException e) {
                L.e("deleteUserNotification error", e);
            }
        }

        // If nothing is selected, no accept is sent, no dialog is shown and the user goes straight
        // to the main screen.
        if (selectedProfiles.isEmpty()) {
            goMainActivity();
            return;
        }
        for (UserProfile profile : selectedProfiles) {
            try {
                getAIDLService().agreeFriendInvitation(profile.getId());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // After the accepts are sent, every notification is cleared.
        try {
            getAIDLService().deleteAllNotifications();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // The loading popup stays on screen until a 4073 reply hides it.
        popupDialog(R.string.loading);
    }
    
    private void markAllSelected() {
        for (UserProfile profile : inviteProfiles) {
            profile.setState(4);
        }
    }
    
    public void toggleSelection(UserProfile profile) {
        for (int i=0; i< inviteProfiles.size(); i++) {
            UserProfile userProfile = inviteProfiles.get(i);
            // Only the first profile with a matching id is toggled. A state other than 4 or 1 is
            // left as it is.
            if (userProfile.getId() == profile.getId()) {
                if (userProfile.getState() == 4) {
                    userProfile.setState(1);
                } else if (userProfile.getState() == 1) {
                    userProfile.setState(4);
                }
                break;
            }
        }
        inviteAdapter.notifyDataSetChanged();
    }
    
    public void refreshList() {
        inviteAdapter.setProfiles(inviteProfiles);
    }

	@Override
	protected void onViewAndServiceReady(IServiceAidl serviceAidl) {
		refreshList();
	}
	
	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		switch (msg.what) {
            case 4073:
                // An Exception payload ends the flow: the dialog is hidden and the user goes to
                // the main screen, however many replies are still due.
                if (msg.obj instanceof Exception) {
                    hideDialog();
                    goMainActivity();
                    return;
                }
                int respCode = msg.arg1;
                if (respCode == 200) {
                    // For example, with three selected, successive 200 replies count 3, 2, 1 and
                    // then 0, and the last one opens the main screen.
                    submitNumber--;
                    //all invitations accepted
                    if (submitNumber <= 0) {
                        hideDialog();
                        goMainActivity();
                    }
                } else if (respCode == 400) {
                    hideDialog();
                    RestMessage message = (RestMessage) msg.obj;
                    if (message.getErrorCode() != 7003) {
                        ToastHelper.showToast(this, getString(R.string.error_op),
                                Toast.LENGTH_SHORT);
                    } else {
                        ToastHelper.showToast(this, getString(R.string.error_7003),
                                Toast.LENGTH_SHORT);
                    }
                } else {
                    hideDialog();
                    ToastHelper.showToast(this, getString(R.string.error_op),
                            Toast.LENGTH_SHORT);
                }
        }
	}
}
