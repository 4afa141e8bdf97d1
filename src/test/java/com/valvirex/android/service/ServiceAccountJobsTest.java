package com.valvirex.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.valvirex.android.business.CallRecord;
import com.valvirex.android.rest.model.CallUrlInfoRestData;
import com.valvirex.android.rest.model.CodeLoginParams;
import com.valvirex.android.rest.model.LoginParams;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.RegistLoginParams;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.stub.server.MeetingCloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The account, meeting and contact jobs as the screens call them on IServiceAidl, answered by the
 * meeting-cloud stand-in on 127.0.0.1, which the app reaches only through its server setting
 * (stored as SetServerActivity stores it).
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceAccountJobsTest {
    private MeetingCloudServer cloud;
    private BoundService service;

    @Before
    public void setUp() throws Exception {
        cloud = new MeetingCloudServer();
        cloud.start(0);
        service = BoundService.against(cloud);
    }

    @After
    public void tearDown() throws Exception {
        service.destroy();
        cloud.shutdown();
    }

    private LoginResponse register(String phone, String password, String name) throws Exception {
        return service.register(cloud, phone, password, name);
    }

    private Message login(String phone, String password) throws Exception {
        service.aidl().login(new LoginParams(phone, password, 0, 0, "", "sn-" + phone, 1));
        return service.await(4080);
    }

    private void logout() throws Exception {
        service.aidl().logout();
        service.await(4086);
    }

    @Test
    public void registerThenLogInWithThePasswordAndAWrongOne() throws Exception {
        assertEquals("Alice", register("13800000001", "secret1", "Alice").getUserProfile().getDisplayName());
        logout();

        Message wrong = login("13800000001", "nope");
        assertEquals(400, wrong.arg1);
        assertEquals(MeetingCloudServer.ERR_WRONG_PASSWORD, ((RestMessage) wrong.obj).getErrorCode());

        Message ok = login("13800000001", "secret1");
        assertEquals(200, ok.arg1);
        assertEquals("13800000001", ((LoginResponse) ok.obj).getUserProfile().getCellPhone());
    }

    /** An unregistered phone's SMS login is answered 2004, and its code then registers it (the login screen's way to FillUserInfo). */
    @Test
    public void smsLoginOfAnUnregisteredPhoneLeadsToRegistering() throws Exception {
        service.aidl().sendActivationCode("+86-13800000003", "sn-3", "smsCodeLogin");
        service.await(4081);
        service.aidl().identifyCodeLogin(new CodeLoginParams("+86-13800000003", cloud.lastSmsCode("13800000003"),
                "model", "sn-3", 1, 0, 0));
        Message reply = service.await(4080);
        assertEquals(2004, ((RestMessage) reply.obj).getErrorCode());

        RegistLoginParams params = new RegistLoginParams("+86-13800000003", "Secret3x", cloud.lastSmsCode("13800000003"),
                "sn-3", "model", 1, 0, 0, 1);
        service.aidl().registerAndLogin(params);
        assertEquals("13800000003", ((LoginResponse) service.await(4080).obj).getUserProfile().getCellPhone());
    }

    @Test
    public void changedDisplayNameIsWhatTheNextLoginReads() throws Exception {
        register("13800000004", "secret4", "Carol");
        service.aidl().updateDisplayName("Caroline");
        assertEquals(200, service.await(4067).arg1);
        logout();
        assertEquals("Caroline", ((LoginResponse) login("13800000004", "secret4").obj).getUserProfile().getDisplayName());
    }

    @Test
    public void meetingNumberCallUrlAndItsPassword() throws Exception {
        register("13800000005", "secret5", "Dave");
        cloud.addRoom("7001", "Board room", "4321");

        service.aidl().getCallUrlInfo("7001", "");
        CallUrlInfoRestData info = (CallUrlInfoRestData) service.await(4600).obj;
        assertEquals("CONFERENCE", info.getNumberType());
        assertTrue(info.isEnablePwd());

        service.aidl().checkConferencePwd("7001", "0000", true, "");
        assertEquals(402, service.await(4601).arg1);
        service.aidl().checkConferencePwd("7001", "4321", true, "");
        assertEquals("4321", ((CallRecord) service.await(4601).obj).getRoompwd());

        service.aidl().getCallUrlInfo("7002", "");
        assertEquals(400, service.await(4600).arg1);
    }

    @Test
    public void acceptedFriendRequestShowsInContacts() throws Exception {
        LoginResponse erin = register("13800000006", "secret6", "Erin");
        logout();
        LoginResponse frank = register("13800000007", "secret7", "Frank");
        logout();

        login("13800000006", "secret6");
        service.aidl().addFriend(frank.getUserProfile().getId(), "hi", new long[0], null);
        assertEquals(200, service.await(4065).arg1);
        logout();

        login("13800000007", "secret7");
        service.aidl().agreeFriendReq(String.valueOf(erin.getUserProfile().getId()), new long[0]);
        assertEquals(200, service.await(4066).arg1);
        logout();

        login("13800000006", "secret6");
        // after a login the login screen fetches the server config, which starts the user's data sync
        service.aidl().fetchServerConfig(true, true);
        assertEquals(200, service.await(4063).arg1);
        List<UserProfile> contacts = service.aidl().getContacts();
        assertEquals(1, contacts.size());
        assertEquals("Frank", contacts.get(0).getDisplayName());
    }

    @Test
    public void anonymousLoginForJoining() throws Exception {
        service.aidl().anonymousLogin(new LoginParams("Guest", "", 0, 0, "", "sn-guest", 1), false);
        Message reply = service.await(4089);
        assertEquals(200, reply.arg1);
        assertEquals("Guest", ((LoginResponse) reply.obj).getUserProfile().getDisplayName());
    }

    /** The login is kept in the database: the screens read it back, and logout clears it. */
    @Test
    public void loginIsStoredAndLogoutClearsIt() throws Exception {
        register("13800000009", "secret9", "Hana");
        assertFalse(service.aidl().checkNeedLogin());
        assertEquals("Hana", service.aidl().getMyProfile().getDisplayName());
        assertEquals("Hana", service.aidl().getLoginResponse().getUserProfile().getDisplayName());

        CallRecord record = new CallRecord();
        record.setRemoteUrl("7001@CONFNO");
        service.aidl().saveCallRecord(record);
        service.await(4078);
        assertEquals("7001@CONFNO", service.aidl().getCallRecords().get(0).getRemoteUrl());

        logout();
        assertTrue(service.aidl().checkNeedLogin());
        assertNull(service.aidl().getLoginResponse());
    }
}
