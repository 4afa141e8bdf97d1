package com.valvirex.android.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.activity.login.LoginActivity;
import com.valvirex.android.activity.login.ServiceRecorder;
import com.valvirex.android.home.PushMessagesTest;
import com.valvirex.android.service.BoundService;
import com.valvirex.android.service.CloudRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Users apply to join an enterprise whose name they tried to create; its admin passes one request and rejects the other. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseJoinTest {
    @Rule
    public final CloudRule rule = new CloudRule();

    private void logout() throws Exception {
        rule.service.aidl().logout();
        rule.service.await(4086);
    }

    /** A new user creates an enterprise under a taken name, takes the offer to apply and sends a real name. */
    private long applyAs(String phone, String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long id = rule.service.register(rule.cloud, phone, "secret", name).getUserProfile().getId();
        EnterpriseContactsTest.inFront(CreateEnterpriseActivity.class);
        CreateEnterpriseActivity create = Robolectric.buildActivity(CreateEnterpriseActivity.class,
                new Intent(app, CreateEnterpriseActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) create.findViewById(R.id.et_enterprise_name)).setText("Acme Works");
        create.findViewById(R.id.bt_create_enterprise).performClick();
        BoundService.until(() -> create.getSupportFragmentManager().findFragmentByTag("Exist") != null);
        ((DialogFragment) create.getSupportFragmentManager().findFragmentByTag("Exist")).getView()
                .findViewById(R.id.dialog_primary_button).performClick();

        EnterpriseContactsTest.inFront(ApplyToJoinEnterpriseActivity.class);
        ApplyToJoinEnterpriseActivity apply = Robolectric.buildActivity(ApplyToJoinEnterpriseActivity.class,
                shadowOf(create).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the title bar on top, Apply under it
        assertTrue(BoundService.drawnAbove(apply.findViewById(R.id.toolbar), apply.findViewById(R.id.bt_apply_join)));
        BoundService.tapWhereDrawn(apply.findViewById(R.id.bt_apply_join));
        assertEquals(app.getString(R.string.string_input_realname), ServiceRecorder.toastText());
        ((EditText) apply.findViewById(R.id.et_input_user_name)).setText(name + " Lee");
        apply.findViewById(R.id.bt_apply_join).performClick();
        BoundService.until(() -> app.getString(R.string.user_apply_success_tip).equals(ServiceRecorder.toastText()));
        assertTrue(apply.isFinishing());
        assertEquals(app.getString(R.string.user_apply_success_tip), ServiceRecorder.toastText());
        logout();
        return id;
    }

    private static View row(RecyclerView list, int position, int view) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(view);
    }

    @Test
    public void theAdminPassesOneRequestAndRejectsTheOther() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long ann = rule.service.register(rule.cloud, "13800000110", "secret", "Ann").getUserProfile().getId();
        String ent = rule.cloud.addEnterprise("Acme Works", ann);
        // the deployment lets members' join requests reach the admin's news
        rule.cloud.setClientSetting("enableEnterpriseMemberInvatition", "true");
        logout();
        long bob = applyAs("13800000111", "Bob");
        long carl = applyAs("13800000112", "Carl");

        // the admin logs in on the login screen; the main screen's bell opens the messages
        LoginActivity login = BoundService.open(LoginActivity.class, new Intent(app, LoginActivity.class));
        ((EditText) login.findViewById(R.id.et_account)).setText("13800000110");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret");
        login.findViewById(R.id.bt_login).performClick();
        MainActivity main = BoundService.open(MainActivity.class, BoundService.started(MainActivity.class));
        MessageNewsActivity news = PushMessagesTest.openMessages(main);
        RecyclerView list = news.findViewById(R.id.message_recycle);
        BoundService.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        int bobRow = "13800000111".equals(((TextView) row(list, 0, R.id.tv_user_phone)).getText().toString()) ? 0 : 1;

        row(list, bobRow, R.id.tv_pass).performClick();
        BoundService.until(() -> row(list, bobRow, R.id.tv_has_pass).getVisibility() == View.VISIBLE);
        row(list, 1 - bobRow, R.id.tv_reject).performClick();
        BoundService.until(() -> row(list, 1 - bobRow, R.id.tv_has_reject).getVisibility() == View.VISIBLE);

        assertEquals(ent, rule.cloud.enterpriseOf(bob));
        assertTrue(rule.cloud.enterpriseOf(carl).isEmpty());
    }
}
