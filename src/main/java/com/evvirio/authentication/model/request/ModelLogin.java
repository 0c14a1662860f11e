/*
 * Request body for the login POST: Gson writes UserID, Password, IsDemoUser, MobileNo and
 * ClientType under the server's key names. RegistrationFragment fills the body through the setters
 * before sending.
 */
package com.evvirio.authentication.model.request;

import com.evvirio.utility.Constants;
import com.google.gson.annotations.SerializedName;

public class ModelLogin {
    @SerializedName("UserID")
    private String UserID;
    @SerializedName("Password")
    private String Password;
    @SerializedName("IsDemoUser")
    private boolean IsDemoUser;
    @SerializedName("MobileNo")
    private String MobileNo;
    @SerializedName("ClientType")
    private int ClientType = Constants.ClientType;
    private boolean rememberMe;

    public void setUserID(String userID) {
        UserID = userID;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public void setDemoUser(boolean demoUser) {
        IsDemoUser = demoUser;
    }

    public void setMobileNo(String mobileNo) {
        MobileNo = mobileNo;
    }

    public String getUserID() {
        return UserID;
    }

    public String getPassword() {
        return Password;
    }

    public boolean isRememberMe() {
        return rememberMe;
    }

    public void setRememberMe(boolean rememberMe) {
        this.rememberMe = rememberMe;
    }
}
