package com.valvirex.android.business.utils;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvirex.android.data.DepartmentsMumber;

import org.junit.Test;

import java.util.List;

/** Only hard devices' numbers go into the presence query. */
public class ContactUtilsTest {

    @Test
    public void hardDeviceIdsSkipPeopleAndEmptyNumbers() {
        List<DepartmentsMumber> members = new Gson().fromJson("[{\"clientType\":2,\"number\":\"100\"},"
                + "{\"clientType\":0,\"number\":\"200\",\"phone\":\"555\"},{\"clientType\":2},"
                + "{\"clientType\":2,\"number\":\"300\"}]", new TypeToken<List<DepartmentsMumber>>() { }.getType());
        assertEquals("100,300", ContactUtils.getHardDeviceIds(members));
    }
}
