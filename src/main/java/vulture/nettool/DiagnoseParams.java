/*
 * Bundles the settings for one diagnosis run, which DiagnoseManager.startDiagnose takes. Instances
 * come only from the create factory. The constructor rejects a null serverIp, extraData or
 * osVersion, and there are no setters, so equals and hashCode over all seven fields stay stable.
 */
package vulture.nettool;

public class DiagnoseParams {
    private String serverIp;
    private int serverPort;
    private long userId;
    private String extraData;
    private String osVersion;
    private int sendMaxBw;
    private int recvMaxBw;

    /**
     * Checking the three strings here lets equals and hashCode call their methods without null
     * guards.
     */
    private DiagnoseParams(String serverIp, int serverPort, long userId, String extraData, String osVersion, int sendMaxBw, int recvMaxBw) {
        if (serverIp == null) {
            throw new NullPointerException("Null serverIp");
        }
        if (extraData == null) {
            throw new NullPointerException("Null extraData");
        }
        if (osVersion == null) {
            throw new NullPointerException("Null osVersion");
        }
        this.serverIp = serverIp;
        this.serverPort = serverPort;
        this.userId = userId;
        this.extraData = extraData;
        this.osVersion = osVersion;
        this.sendMaxBw = sendMaxBw;
        this.recvMaxBw = recvMaxBw;
    }

    public static DiagnoseParams create(String serverIp, int serverPort, long userId, String extraData, String osVersion, int sendMaxBw, int recvMaxBw) {
        return new DiagnoseParams(serverIp, serverPort, userId, extraData, osVersion, sendMaxBw, recvMaxBw);
    }

    public String getServerIp() {
        return serverIp;
    }

    public int getServerPort() {
        return serverPort;
    }

    public long getUserId() {
        return userId;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public int getSendMaxBw() {
        return sendMaxBw;
    }

    public int getRecvMaxBw() {
        return recvMaxBw;
    }

    /**
     * Prints every field, including extraData, and this text is what startDiagnose writes to the
     * log.
     */
    @Override
    public String toString() {
        return "DiagnoseParams{" +
                "serverIp=" + serverIp +
                ", serverPort=" + serverPort +
                ", userId=" + userId +
                ", extraData=" + extraData +
                ", osVersion=" + osVersion +
                ", sendMaxBw=" + sendMaxBw +
                ", recvMaxBw=" + recvMaxBw +
                "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof DiagnoseParams) {
            DiagnoseParams that = (DiagnoseParams) o;
            // Strings are compared by content and numbers by value, covering the same seven fields
            // that hashCode mixes in.
            return (this.serverIp.equals(that.getServerIp()))
                    && (this.serverPort == that.getServerPort())
                    && (this.userId == that.getUserId())
                    && (this.extraData.equals(that.getExtraData()))
                    && (this.osVersion.equals(that.getOsVersion()))
                    && (this.sendMaxBw == that.getSendMaxBw())
                    && (this.recvMaxBw == that.getRecvMaxBw());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        // Each step multiplies the running value by 1000003 and XORs in the next field, so field
        // order changes the result; with h = 0, the step h * 1000003 ^ 5060 gives 5060.
        h = h * 1000003 ^ serverIp.hashCode();
        h = h * 1000003 ^ serverPort;
        // Folds the 64-bit userId into 32 bits: for 0x100000002, the high half 1 XOR the whole
        // value gives 0x100000003, and the int cast keeps 3.
        h = h * 1000003 ^ (int) ((userId>>>32) ^ userId);
        h = h * 1000003 ^ extraData.hashCode();
        h = h * 1000003 ^ osVersion.hashCode();
        h = h * 1000003 ^ sendMaxBw;
        h = h * 1000003 ^ recvMaxBw;
        return h;
    }
}
