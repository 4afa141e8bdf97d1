package com.valvirex.android.activity.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.business.actions.ChangeManagerActivity;
import com.valvirex.android.activity.login.ServiceRecorder;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.rest.model.NemoCircleCollModel;
import com.valvirex.android.service.BoundService;
import com.valvirex.android.service.CloudRule;
import com.valvirex.android.view.ExpandGridView;
import com.valvirex.android.view.dialog.NemoInputDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A device's card opened from the device list: its manager renames it and hands its circle to a member. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCircleTest {
    @Rule
    public final CloudRule rule = new CloudRule();
    private final Application app = RuntimeEnvironment.getApplication();

    /** The device list, left open beneath the card. */
    private ListView rows;

    /** The intent the device list's only row opens the device's card with. */
    private Intent cardFromTheDeviceList() throws Exception {
        NemosActivity list = Robolectric.buildActivity(NemosActivity.class, new Intent(app, NemosActivity.class)).setup().get();
        rows = list.findViewById(R.id.nemos_list);
        BoundService.until(() -> rows.getAdapter().getCount() == 1);
        rows.performItemClick(null, 0, 0);
        return shadowOf(list).getNextStartedActivity();
    }

    /** The card, once it shows the circle's manager. */
    private NemoCircleSettingActivity openCard(Intent intent, String manager) throws Exception {
        NemoCircleSettingActivity card = Robolectric.buildActivity(NemoCircleSettingActivity.class, intent).setup().get();
        TextView admin = card.findViewById(R.id.nemo_admin_name);
        BoundService.until(() -> manager.equals(admin.getText().toString()));
        return card;
    }

    private String managerOf(long device) {
        try {
            return rule.service.aidl().queryNemoCircleByDeviceId(device).getManager().getDisplayName();
        } catch (android.os.RemoteException e) {
            throw new AssertionError(e);
        }
    }

    private static int positionOf(ExpandGridView grid, String member) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            NemoCircleCollModel model = (NemoCircleCollModel) grid.getAdapter().getItem(i);
            if (model.getUserProfile() != null && member.equals(model.getUserProfile().getDisplayName())) {
                return i;
            }
        }
        return -1;
    }

    private void rename(NemoCircleSettingActivity card, String name) {
        card.findViewById(R.id.layout_nemo_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment input = (DialogFragment) card.getSupportFragmentManager().findFragmentByTag(NemoInputDialog.FLAG);
        ((EditText) input.getDialog().findViewById(R.id.input_dialog_text)).setText(name);
        ((AlertDialog) input.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theManagerRenamesTheDeviceAndHandsItsCircleToAMember() throws Exception {
        long ann = rule.service.register(rule.cloud, "13800000162", "secret", "Ann").getUserProfile().getId();
        long dev = rule.cloud.addDevice("600162", "Lobby box", ann);
        rule.cloud.joinCircle("600162", rule.cloud.addUser("13800000163", "Bob"));
        // after a login the app fetches the server config, which starts the sync of the user's devices
        rule.service.aidl().fetchServerConfig(true, true);
        rule.service.await(4120);
        BoundService.until(() -> rule.cloud.pushConnections() == 1);

        Intent opened = cardFromTheDeviceList();
        NemoCircleSettingActivity card = openCard(opened, "Ann");
        TextView name = card.findViewById(R.id.nemo_circle_name);
        assertEquals("Lobby box", name.getText().toString());
        assertEquals("600162", ((TextView) card.findViewById(R.id.nemo_circle_number)).getText().toString());
        ExpandGridView members = card.findViewById(R.id.gridview);
        assertEquals(0, positionOf(members, "Bob"));

        rename(card, "");
        assertEquals(app.getString(R.string.prompt_apply_for_new_nemo_name), ServiceRecorder.toastText());
        rename(card, "Kitchen");
        BoundService.until(() -> "Kitchen".equals(name.getText().toString()));
        assertEquals(app.getString(R.string.prompt_nemo_name_changed), ServiceRecorder.toastText());
        // the device list beneath shows the new name
        BoundService.until(() -> ("[" + dev + "]Kitchen").equals(((TextView) rows.getAdapter().getView(0, null, rows)
                .findViewById(R.id.tv_device_name)).getText().toString()));

        card.findViewById(R.id.change_manager_layout).performClick();
        ActivityController<ChangeManagerActivity> change =
                Robolectric.buildActivity(ChangeManagerActivity.class, shadowOf(card).getNextStartedActivity()).setup();
        ListView candidates = change.get().findViewById(R.id.change_manager_list);
        BoundService.until(() -> candidates.getAdapter().getCount() == 1);
        candidates.performItemClick(null, 0, 0);
        change.get().findViewById(R.id.change_manager_sure).performClick();
        assertTrue(change.get().isFinishing());

        // the cloud tells the circle; once the service has read the devices again, Bob manages the renamed device
        BoundService.until(() -> "Bob".equals(managerOf(dev)));
        NemoCircleSettingActivity again = openCard(opened, "Bob");
        assertEquals("Kitchen", ((TextView) again.findViewById(R.id.nemo_circle_name)).getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.editor).getVisibility());
    }

    @Test
    public void theManagerTakesAMemberOutAndUnbindsTheDevice() throws Exception {
        long ann = rule.service.register(rule.cloud, "13800000164", "secret", "Ann").getUserProfile().getId();
        rule.cloud.addDevice("600164", "Hall box", ann);
        rule.cloud.joinCircle("600164", rule.cloud.addUser("13800000165", "Bob"));
        rule.cloud.joinCircle("600164", rule.cloud.addUser("13800000166", "Cid"));
        rule.service.aidl().fetchServerConfig(true, true);
        rule.service.await(4120);
        BoundService.until(() -> rule.cloud.pushConnections() == 1);

        NemoCircleSettingActivity card = openCard(cardFromTheDeviceList(), "Ann");
        ExpandGridView grid = card.findViewById(R.id.gridview);
        assertEquals(3, grid.getAdapter().getCount());
        // the delete tile turns on the remove mode, then Bob's remove mark takes him out
        rule.service.got.clear();
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.action_picture).performClick();
        grid.getAdapter().getView(positionOf(grid, "Bob"), null, grid).findViewById(R.id.action_remove).performClick();
        BoundService.until(() -> grid.getAdapter().getCount() == 2);
        assertEquals(0, positionOf(grid, "Cid"));
        // the circle is told, and the service reads the devices again
        rule.service.await(4120);

        card.findViewById(R.id.optButton_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment prompt = (DialogFragment) card.getSupportFragmentManager().findFragmentByTag("NemoPromptDialog");
        prompt.getView().findViewById(R.id.dialog_primary_button).performClick();
        BoundService.until(() -> ShadowToast.getLatestToast() != null
                && app.getString(R.string.unbind_device_succeed).equals(ServiceRecorder.toastText()));
        assertEquals(IntentActions.Activity.MAIN_ACTIVITY, shadowOf(card).getNextStartedActivity().getAction());
        assertTrue(card.isFinishing());
        // the device is gone from the list
        NemosActivity list = Robolectric.buildActivity(NemosActivity.class, new Intent(app, NemosActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ListView) list.findViewById(R.id.nemos_list)).getAdapter().getCount());
    }
}
