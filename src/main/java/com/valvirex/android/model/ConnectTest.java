package com.valvirex.android.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One network test of the server config: the address to probe, the answer it should give
 * (testData.result) and how often to retry (accessories.retry_count).
 */
public class ConnectTest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String addr;

    @SerializedName("testData")
    private TestDataBean testDataBean;

    private AccessoriesBean accessories;

    public String getAddr() {
        return addr;
    }

    public TestDataBean getTestDataBean() {
        return testDataBean;
    }

    public AccessoriesBean getAccessories() {
        return accessories;
    }

    public static class TestDataBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private String result;

        public String getResult() {
            return result;
        }
    }

    public static class AccessoriesBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private int retry_count;

        public int getRetry_count() {
            return retry_count;
        }
    }
}
