/*
 * Stand-in for the host platform's request context: who is logged in and in which organisation.
 * The host fills it at login; here the caller sets it through the setters.
 */
package kd.bos.context;

public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    private long currUserId;
    private String loginOrg;

    /**
     * @return the current request's context
     */
    public static RequestContext get() {
        return CURRENT;
    }

    /**
     * @return the logged-in user's id
     */
    public long getCurrUserId() {
        return currUserId;
    }

    /**
     * Sets the logged-in user's id, as the host does at login.
     */
    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    /**
     * @return the login organisation's id
     */
    public String getLoginOrg() {
        return loginOrg;
    }

    /**
     * Sets the login organisation's id, as the host does at login.
     */
    public void setLoginOrg(String loginOrg) {
        this.loginOrg = loginOrg;
    }
}
