package com.valvirex.android.db.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.contact.ContactPresenter2;
import com.valvirex.android.db.helper.DBManager;
import com.valvirex.android.service.BoundService;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.rest.model.LoginResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import api.service.IServiceAidl;

import java.lang.reflect.Proxy;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

/** The contact tab's download: the zipped enterprise tree is unpacked into the contact tables; status 1011 drops it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SaveContactFunctionTest {
    private static final long USER = 21;
    private DatabaseAccessor dba;

    @Before
    public void setUp() {
        BoundService.closeDatabases();
        DBManager.init(RuntimeEnvironment.getApplication());
        dba = new DatabaseAccessor();
        dba.saveLoginResponse(new Gson().fromJson("{\"userProfile\":{\"id\":21}}", LoginResponse.class), false);
    }

    @After
    public void tearDown() {
        DBManager.release();
    }

    private static byte[] zip(String... namesAndTexts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static Response<ResponseBody> response(byte[] body, String... headers) {
        return Response.success(ResponseBody.create(MediaType.parse("application/zip"), body), Headers.of(headers));
    }

    @Test
    public void downloadedTreeFillsTheTablesAndRemovalClearsThem() throws Exception {
        byte[] body = zip("head.json", "{\"version\":5,\"ruleVersion\":1,\"enterpriseId\":\"e9\"}",
                "departments.json", "{\"departments\":[{\"id\":1,\"name\":\"Acme\",\"level\":0}],\"groups\":[]}",
                "depMembers_0.json", "[{\"id\":\"31\",\"name\":\"Dora\",\"phone\":\"13800000001\",\"departmentId\":1}]");
        SaveContactFunction save = new SaveContactFunction(null, dba, USER);

        assertEquals(Integer.valueOf(1), save.apply(response(body, "X-JalroVik-Status", "0",
                "X-JalroVik-EnterpriseName", "Acme%20Ltd", "X-JalroVik-IsAdmin", "true")));
        assertEquals("Acme", dba.queryDepartmentData(0, 0, false).getDepartments().get(0).getName());
        assertEquals("Dora", dba.queryMembersByDepartmentId("1", 10, 0).get(0).getName());
        assertEquals("Acme Ltd", EnterprisePreferences.getInstance().getEnterpriseName(USER));
        assertEquals("e9", EnterprisePreferences.getInstance().getEnterpriseId(USER));
        assertTrue(EnterprisePreferences.getInstance().isUserInEnterprise(USER));

        ContactPresenter2 presenter = new ContactPresenter2(RuntimeEnvironment.getApplication());
        presenter.setCallback((IServiceAidl) Proxy.newProxyInstance(IServiceAidl.class.getClassLoader(),
                new Class<?>[]{IServiceAidl.class}, (proxy, method, args) -> null));
        assertTrue(presenter.queryContactDataFromDB());
        assertEquals("Acme", presenter.getCurrentDepartment().getName());
        assertEquals("Dora", presenter.getAllMembers().get(0).getName());

        assertEquals(Integer.valueOf(1011), new SaveContactFunction(null, dba, USER)
                .apply(response(new byte[0], "X-JalroVik-Status", "1011")));
        assertTrue(dba.queryMembersByDepartmentId("1", 10, 0).isEmpty());
        assertFalse(EnterprisePreferences.getInstance().isUserInEnterprise(USER));
        assertEquals("", EnterprisePreferences.getInstance().getEnterpriseId(USER));
    }
}
