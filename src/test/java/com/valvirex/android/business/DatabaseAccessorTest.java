package com.valvirex.android.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvirex.android.db.contact.SaveContactToDbFun;
import com.valvirex.android.file.ContactFileManager;
import com.valvirex.android.net.bean.GuideVideoBean;
import com.valvirex.android.db.helper.DBManager;
import com.valvirex.android.service.BoundService;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.UserProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** The login and the call records, kept in the system and user databases through DatabaseAccessor. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DatabaseAccessorTest {
    private DatabaseAccessor accessor;

    @Before
    public void setUp() {
        BoundService.closeDatabases();
        DBManager.init(RuntimeEnvironment.getApplication());
        accessor = new DatabaseAccessor();
    }

    @After
    public void tearDown() {
        DBManager.release();
        DBManager.releaseNewsDB();
    }

    private static LoginResponse login(long userId, String name) {
        return new Gson().fromJson("{\"securityKey\":\"key-" + userId + "\",\"userProfile\":{\"id\":" + userId
                + ",\"displayName\":\"" + name + "\"}}", LoginResponse.class);
    }

    @Test
    public void loginIsKeptUntilLogoutAndLastLoginOutlivesIt() {
        assertTrue(accessor.checkNeedLogin());
        accessor.initDbHelper(7);
        accessor.saveLoginResponse(login(7, "Ann"), false);

        DatabaseAccessor other = new DatabaseAccessor();
        assertFalse(other.checkNeedLogin());
        assertEquals(7, other.getLoginUser().getId());
        assertEquals("key-7", other.getLoginResponse().getSecurityKey());

        other.updateUserKickedOutPrompt("kicked");
        other.saveUserLogout();
        other.deleteLoginData();
        assertTrue(accessor.checkNeedLogin());
        assertNull(accessor.getLoginResponse());
        assertEquals("Ann", accessor.getLastLoginUser().getUserProfile().getDisplayName());
        assertEquals("kicked", accessor.getLastLoginUser().getKickedOutPrompt());
    }

    @Test
    public void anonymousLoginNeedsLoginButHasASession() {
        accessor.initDbHelper(9);
        accessor.saveLoginResponse(login(9, "Guest"), true);
        assertTrue(accessor.checkNeedLogin());
        assertEquals(9, accessor.getLoginUser().getId());
        accessor.deleteLoginData();
        assertNull(accessor.getLoginResponse());
    }

    @Test
    public void callRecordsOldestFirstAndFoundByNumber() {
        accessor.saveLoginResponse(login(8, "Bob"), false);
        CallRecord older = new CallRecord();
        older.setRemoteUrl("number:1001");
        older.setDailNumber("1001");
        older.setStartTime(100);
        CallRecord newer = new CallRecord();
        newer.setRemoteUrl("number:1002");
        newer.setDailNumber("1002");
        newer.setStartTime(200);
        accessor.createOrUpdateCallRecord(older);
        accessor.createOrUpdateCallRecord(newer);
        accessor.updateCallRecordPwd("1001", "4321");

        List<CallRecord> records = accessor.queryCallRecord();
        assertEquals(2, records.size());
        assertEquals("1001", records.get(0).getDailNumber());
        assertEquals("4321", accessor.queryCallRecordByNumber("1001").getRoompwd());

        accessor.deleteCallRecord(accessor.queryCallRecordByRemoteUrl("number:1002"));
        assertEquals(1, accessor.queryCallRecord().size());
    }

    @Test
    public void enterpriseContactFilesSavedByTheSyncAreReadByTheContactScreens() throws Exception {
        accessor.saveLoginResponse(login(6, "Cy"), false);
        File dir = ContactFileManager.getInstance().getContactDir();
        write(new File(dir, "head.json"), "{\"version\":3,\"ruleVersion\":1,\"enterpriseId\":\"e1\"}");
        write(new File(dir, "departments.json"), "{\"departments\":[{\"id\":1,\"name\":\"Acme\",\"level\":0},"
                + "{\"id\":2,\"name\":\"Sales\",\"level\":1,\"parentId\":1}],\"groups\":[{\"id\":\"g1\",\"name\":\"Team\"}],"
                + "\"meetingRooms\":[{\"cmrId\":\"r1\",\"displayName\":\"Blue room\",\"meetingNumber\":\"8001\"}]}");
        write(new File(dir, "depMembers_0.json"), "[{\"id\":\"m1\",\"name\":\"Dora\",\"number\":\"9001\",\"departmentId\":2},"
                + "{\"id\":\"m2\",\"name\":\"Eli\",\"number\":\"9002\",\"departmentId\":2}]");
        write(new File(dir, "groupMembers_0.json"), "[{\"id\":\"m1\",\"name\":\"Dora\",\"groupId\":\"g1\"}]");

        assertTrue(new SaveContactToDbFun(accessor, 6).apply(true));

        assertEquals("Acme", accessor.queryDepartmentData(0, 0, false).getDepartments().get(0).getName());
        assertEquals("Sales", accessor.queryDepartmentData(1, 1, false).getDepartments().get(0).getName());
        assertEquals("Team", accessor.queryDepartmentData(0, 0, true).getGroups().get(0).getName());
        assertEquals(1, accessor.queryMembersByDepartmentId("2", 1, 1).size());
        assertEquals("Dora", accessor.queryMembersByGroupId("g1").get(0).getName());
        assertEquals("Eli", accessor.searchMembersByKeyword("9002", 10, 0).get(0).getName());
        assertEquals("Blue room", accessor.queryAvailableCMRByKey("800").get(0).getDisplayName());

        accessor.cleanContactTable();
        assertTrue(accessor.queryMembersByDepartmentId("2", 10, 0).isEmpty());
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void friendsSyncedAndAcceptedRequestersAreTheContacts() {
        accessor.saveLoginResponse(login(5, "Fay"), false);
        Gson gson = new Gson();
        List<UserProfile> friends = gson.fromJson("[{\"id\":11,\"displayName\":\"Gus\",\"profilePicture\":\"g.png\"}]",
                new TypeToken<List<UserProfile>>() {}.getType());
        accessor.saveContactList(friends);
        accessor.saveRequestedFriend(gson.fromJson("{\"id\":12,\"displayName\":\"Hal\"}", UserProfile.class));
        assertEquals(1, accessor.getContacts().size());

        accessor.updateToFriend(12);
        assertEquals(2, accessor.getContacts().size());
        assertEquals("Hal", accessor.getContactById(12).getDisplayName());
        assertEquals("g.png", accessor.getUserPicture(11));

        accessor.deleteContactRelatedData(11);
        assertNull(accessor.getContactById(11));
    }

    @Test
    public void guideVideosCachedForTheFolderScreenUntilCleaned() {
        accessor.saveLoginResponse(login(4, "Ida"), false);
        GuideVideoBean bean = new Gson().fromJson("{\"version\":2,\"page\":{\"data\":[{\"dataName\":\"Start\",\"dataUrl\":\"u1\"},"
                + "{\"dataName\":\"Share\",\"dataUrl\":\"u2\"}]}}", GuideVideoBean.class);
        accessor.saveOperateGuideVideo(bean.getPage().getData());
        accessor.saveOperateGuideVideo(bean.getPage().getData());

        List<GuideVideoBean.PageBean.DataBean> videos = accessor.getGuideVideoList();
        assertEquals(2, videos.size());
        assertEquals("u2", videos.get(1).getDataUrl());
        accessor.cleanOperateGuideVideoTable();
        assertTrue(accessor.getGuideVideoList().isEmpty());
    }
}
