/*
 * Holds one process-wide set of session values in memory: login and registration ids, token,
 * contact details, days left and expiry date, socket host and port, feature flags, and the match
 * and advert lists. Other code fills them through setters and reads them back through getters on
 * the instance from getInstance. Nothing is saved, so the values are lost when the process ends.
 * The fields are plain, unsynchronized fields, and only instance creation is locked.
 */
package com.evvirio.utility;

import com.evvirio.authentication.model.response.ModelAdvertisment;
import com.evvirio.marketwatch.model.ModelMatchMaster;

import java.util.ArrayList;
import java.util.List;

/**
 * The implicit public constructor is still available, so `new LoadContent()` makes a separate
 * object that does not share the singleton's values.
 */
public class LoadContent {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static LoadContent mInstance = null;
    private String token;

    private String AppName;
    private long RegId;
    private long GroupId;
    private List<ModelMatchMaster> modelMatchMasterList;
    private List<ModelAdvertisment> modelAdvertismentList;
    private String mobileNo, contactNumber, whatsAppNumber, emailId, daysLeft, expiryDate;
    private String SocketIP, SocketPORT, loginId, ticker;
    private boolean allowTicker, allowMessages, showContact, demoUser;
    /**
     * Starts false, like the other booleans. The long ids start at 0, and the strings and the
     * match list start as null.
     */
    private boolean isAskForRegistration = false;

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public long getRegId() {
        return RegId;
    }

    public void setRegId(long regId) {
        RegId = regId;
    }

    public boolean isDemoUser() {
        return demoUser;
    }

    public void setDemoUser(boolean demoUser) {
        this.demoUser = demoUser;
    }

    public String getAppName() {
        return AppName;
    }

    public void setAppName(String appName) {
        AppName = appName;
    }

    public boolean isAskForRegistration() {
        return isAskForRegistration;
    }

    public void setAskForRegistration(boolean askForRegistration) {
        isAskForRegistration = askForRegistration;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getWhatsAppNumber() {
        return whatsAppNumber;
    }

    public void setWhatsAppNumber(String whatsAppNumber) {
        this.whatsAppNumber = whatsAppNumber;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getTicker() {
        return ticker;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDaysLeft() {
        return daysLeft;
    }

    public void setDaysLeft(String daysLeft) {
        this.daysLeft = daysLeft;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getSocketIP() {
        return SocketIP;
    }

    public void setSocketIP(String socketIP) {
        SocketIP = socketIP;
    }

    public String getSocketPORT() {
        return SocketPORT;
    }

    public void setSocketPORT(String socketPORT) {
        SocketPORT = socketPORT;
    }

    public boolean isAllowTicker() {
        return allowTicker;
    }

    public void setAllowTicker(boolean allowTicker) {
        this.allowTicker = allowTicker;
    }

    public boolean isAllowMessages() {
        return allowMessages;
    }

    public void setAllowMessages(boolean allowMessages) {
        this.allowMessages = allowMessages;
    }

    public boolean isShowContact() {
        return showContact;
    }

    public void setShowContact(boolean showContact) {
        this.showContact = showContact;
    }

    public long getGroupId() {
        return GroupId;
    }

    /**
     * Can return null until a list is set, unlike the advert getter below.
     */
    public List<ModelMatchMaster> getModelMatchMasterList() {
        return modelMatchMasterList;
    }

    /**
     * Stores the list reference as given, so later changes the caller makes to that list show
     * through this getter.
     */
    public void setModelMatchMasterList(List<ModelMatchMaster> modelMatchMasterList) {
        this.modelMatchMasterList = modelMatchMasterList;
    }

    public List<ModelAdvertisment> getModelAdvertismentList() {
        // A missing list is replaced by an empty one and kept, so callers always get a non-null
        // list they can add to.
        if(modelAdvertismentList==null){
            modelAdvertismentList=new ArrayList<>();
        }
        return modelAdvertismentList;
    }

    /**
     * Setting null is allowed; the next getter call then replaces it with a new empty list.
     */
    public void setModelAdvertismentList(List<ModelAdvertisment> modelAdvertismentList) {
        this.modelAdvertismentList = modelAdvertismentList;
    }

    public void setGroupId(long groupId) {
        GroupId = groupId;
    }

    public static synchronized LoadContent getInstance() {
        // Creation runs under the class lock, so two threads making their first call at the same
        // moment still get the same single instance.
        synchronized (LoadContent.class) {
            if (mInstance == null) {
                mInstance = new LoadContent();
            }
            return mInstance;
        }
    }
}
