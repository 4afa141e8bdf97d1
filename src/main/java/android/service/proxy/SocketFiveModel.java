package android.service.proxy;

/**
 * The SOCKS5 proxy the user set for the media and push connections (name shown, address, login,
 * and whether one is set at all).
 */
public class SocketFiveModel {
    private String agentName;
    // empty, not null, until set: the setting screen compares them with its fields' texts
    private String agentIp = "";
    private String agentPort = "";
    private String userName = "";
    private String password = "";
    private boolean hasSetAgent;

    public SocketFiveModel(String agentName) {
        this.agentName = agentName;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public String getAgentIp() {
        return agentIp;
    }

    public void setAgentIp(String agentIp) {
        this.agentIp = agentIp;
    }

    public String getAgentPort() {
        return agentPort;
    }

    public void setAgentPort(String agentPort) {
        this.agentPort = agentPort;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isHasSetAgent() {
        return hasSetAgent;
    }

    public void setHasSetAgent(boolean hasSetAgent) {
        this.hasSetAgent = hasSetAgent;
    }
}
