/*
 * Carries a response envelope made of a numeric code, a msg text and a DataBean payload. The
 * payload describes an account context and holds a list of NemosBean records, each with identity,
 * binding, presence and ownership fields. All three classes implement Serializable, so the whole
 * tree can pass through Java serialization. No accessor has logic; each reads or writes one field.
 * A freshly created instance has 0, false or null in every field until a setter or a mapper fills
 * it.
 */
package com.valvirex.android.net.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class structure. Adding,
 * removing or retyping a field changes that value, and bytes written with the old shape then fail
 * to deserialize with InvalidClassException. The same holds for both nested classes.
 */
public class EntrancesBean implements Serializable{

    /**
     * Null until set, so a caller walking getData().getNemos() must handle a null data as well as
     * a null list.
     */
    private DataBean data;
    private int code;
    private String msg;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Static nested, so it keeps no reference to the enclosing envelope. It must stay Serializable
     * itself: serializing an outer instance with non-null data would otherwise throw
     * NotSerializableException.
     */
    public static class DataBean implements Serializable {

        private String cloudDomainName;
        private String enterpriseShareCenterId;
        private String enterpriseShareCenterDisplayName;
        /**
         * Spelled userProfileId here, while NemosBean spells its field userProfileID. Name-based
         * mapping treats these as two different keys, so each spelling must match its source.
         */
        private int userProfileId;
        private String clientVersion;
        /**
         * Typed as Object, so any structure can sit here, and callers must check its runtime type
         * before casting. Java serialization of this bean only succeeds if that runtime value is
         * itself serializable, and the same applies to every Object field in NemosBean.
         */
        private Object customizedConfig;
        private int ownerType;
        private int ownerId;
        private boolean dev;
        private boolean manager;
        /**
         * getNemos and setNemos pass the same List reference straight through, so a caller that
         * mutates the returned list changes this bean. The list implementation must also be
         * serializable for the outer object to serialize.
         */
        private List<NemosBean> nemos;

        public String getCloudDomainName() {
            return cloudDomainName;
        }

        public void setCloudDomainName(String cloudDomainName) {
            this.cloudDomainName = cloudDomainName;
        }

        public String getEnterpriseShareCenterId() {
            return enterpriseShareCenterId;
        }

        public void setEnterpriseShareCenterId(String enterpriseShareCenterId) {
            this.enterpriseShareCenterId = enterpriseShareCenterId;
        }

        public String getEnterpriseShareCenterDisplayName() {
            return enterpriseShareCenterDisplayName;
        }

        public void setEnterpriseShareCenterDisplayName(String enterpriseShareCenterDisplayName) {
            this.enterpriseShareCenterDisplayName = enterpriseShareCenterDisplayName;
        }

        public int getUserProfileId() {
            return userProfileId;
        }

        public void setUserProfileId(int userProfileId) {
            this.userProfileId = userProfileId;
        }

        public String getClientVersion() {
            return clientVersion;
        }

        public void setClientVersion(String clientVersion) {
            this.clientVersion = clientVersion;
        }

        public Object getCustomizedConfig() {
            return customizedConfig;
        }

        public void setCustomizedConfig(Object customizedConfig) {
            this.customizedConfig = customizedConfig;
        }

        public int getOwnerType() {
            return ownerType;
        }

        public void setOwnerType(int ownerType) {
            this.ownerType = ownerType;
        }

        public int getOwnerId() {
            return ownerId;
        }

        public void setOwnerId(int ownerId) {
            this.ownerId = ownerId;
        }

        public boolean isDev() {
            return dev;
        }

        public void setDev(boolean dev) {
            this.dev = dev;
        }

        public boolean isManager() {
            return manager;
        }

        public void setManager(boolean manager) {
            this.manager = manager;
        }

        public List<NemosBean> getNemos() {
            return nemos;
        }

        public void setNemos(List<NemosBean> nemos) {
            this.nemos = nemos;
        }

        /**
         * One record in DataBean's nemos list; it holds no reference back to the list or to its
         * owner.
         */
        public static class NemosBean implements Serializable {

            private int id;
            private int type;
            /**
             * Keep the capital ID: mappers match against the field and accessor names, and this
             * spelling differs from DataBean.userProfileId.
             */
            private int userProfileID;
            private String displayName;
            private String deviceSN;
            private String securityKey;
            /**
             * A long, so it holds full 64-bit values; this class fixes no unit for it.
             */
            private long expirationTime;
            private int presence;
            /**
             * Object like several fields below; nothing here constrains its runtime type, so cast
             * only after checking.
             */
            private Object config;
            private String nemoNumber;
            /**
             * A long here, while firstBindTime is an int. An int tops out at 2,147,483,647, so a
             * value needing more than 31 bits fits in this field but not in firstBindTime.
             */
            private long bindTimestamp;
            private Object deviceModel;
            private Object avatar;
            private Object adminDisplayName;
            private int firstBindTime;
            private boolean autoBound;
            private String fingerprint;
            private int subType;
            private String category;
            private String enterpriseId;
            /**
             * Both departmentId and deptCode are typed Object, so a numeric or a text value can
             * arrive here; callers need to check the type before use.
             */
            private Object departmentId;
            private Object deptCode;
            /**
             * Like every boolean field here, this reads false when never set, so an absent value
             * cannot be told apart from an explicit false.
             */
            private boolean inUse;
            private Object hardwareSnUnique;
            private boolean online;
            private boolean officeDevice;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public int getUserProfileID() {
                return userProfileID;
            }

            public void setUserProfileID(int userProfileID) {
                this.userProfileID = userProfileID;
            }

            public String getDisplayName() {
                return displayName;
            }

            public void setDisplayName(String displayName) {
                this.displayName = displayName;
            }

            public String getDeviceSN() {
                return deviceSN;
            }

            public void setDeviceSN(String deviceSN) {
                this.deviceSN = deviceSN;
            }

            public String getSecurityKey() {
                return securityKey;
            }

            public void setSecurityKey(String securityKey) {
                this.securityKey = securityKey;
            }

            public long getExpirationTime() {
                return expirationTime;
            }

            public void setExpirationTime(long expirationTime) {
                this.expirationTime = expirationTime;
            }

            public int getPresence() {
                return presence;
            }

            public void setPresence(int presence) {
                this.presence = presence;
            }

            public Object getConfig() {
                return config;
            }

            public void setConfig(Object config) {
                this.config = config;
            }

            public String getNemoNumber() {
                return nemoNumber;
            }

            public void setNemoNumber(String nemoNumber) {
                this.nemoNumber = nemoNumber;
            }

            public long getBindTimestamp() {
                return bindTimestamp;
            }

            public void setBindTimestamp(long bindTimestamp) {
                this.bindTimestamp = bindTimestamp;
            }

            public Object getDeviceModel() {
                return deviceModel;
            }

            public void setDeviceModel(Object deviceModel) {
                this.deviceModel = deviceModel;
            }

            public Object getAvatar() {
                return avatar;
            }

            public void setAvatar(Object avatar) {
                this.avatar = avatar;
            }

            public Object getAdminDisplayName() {
                return adminDisplayName;
            }

            public void setAdminDisplayName(Object adminDisplayName) {
                this.adminDisplayName = adminDisplayName;
            }

            public int getFirstBindTime() {
                return firstBindTime;
            }

            public void setFirstBindTime(int firstBindTime) {
                this.firstBindTime = firstBindTime;
            }

            public boolean isAutoBound() {
                return autoBound;
            }

            public void setAutoBound(boolean autoBound) {
                this.autoBound = autoBound;
            }

            public String getFingerprint() {
                return fingerprint;
            }

            public void setFingerprint(String fingerprint) {
                this.fingerprint = fingerprint;
            }

            public int getSubType() {
                return subType;
            }

            public void setSubType(int subType) {
                this.subType = subType;
            }

            public String getCategory() {
                return category;
            }

            public void setCategory(String category) {
                this.category = category;
            }

            public String getEnterpriseId() {
                return enterpriseId;
            }

            public void setEnterpriseId(String enterpriseId) {
                this.enterpriseId = enterpriseId;
            }

            public Object getDepartmentId() {
                return departmentId;
            }

            public void setDepartmentId(Object departmentId) {
                this.departmentId = departmentId;
            }

            public Object getDeptCode() {
                return deptCode;
            }

            public void setDeptCode(Object deptCode) {
                this.deptCode = deptCode;
            }

            public boolean isInUse() {
                return inUse;
            }

            public void setInUse(boolean inUse) {
                this.inUse = inUse;
            }

            public Object getHardwareSnUnique() {
                return hardwareSnUnique;
            }

            public void setHardwareSnUnique(Object hardwareSnUnique) {
                this.hardwareSnUnique = hardwareSnUnique;
            }

            public boolean isOnline() {
                return online;
            }

            public void setOnline(boolean online) {
                this.online = online;
            }

            public boolean isOfficeDevice() {
                return officeDevice;
            }

            public void setOfficeDevice(boolean officeDevice) {
                this.officeDevice = officeDevice;
            }
        }
    }
}
