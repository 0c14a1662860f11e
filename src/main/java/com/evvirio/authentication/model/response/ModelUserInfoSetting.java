/*
 * Read-only holder of user settings that Gson fills from the annotated keys, with one getter per
 * field and no setters. Missing keys leave RegId and GroupId at 0, the three flags false and the
 * strings null.
 */
package com.evvirio.authentication.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * Carries the same user-setting keys as ModelLoginResponse, without Token, IP, Port, Expiry,
 * DaysLeft and Errormsg.
 */
public class ModelUserInfoSetting {
    /**
     * Because this is a long, as is GroupId, a fractional or out-of-range JSON value makes Gson
     * throw instead of truncating.
     */
    @SerializedName("RegId")
    private long RegId;
    @SerializedName("MobileNo")
    private String MobileNo;
    @SerializedName("GroupId")
    private long GroupId;
    @SerializedName("Ticker")
    private String Ticker;
    @SerializedName("AllowTicker")
    private boolean AllowTicker;
    @SerializedName("AllowMessages")
    private boolean AllowMessages;
    @SerializedName("ShowContact")
    private boolean ShowContact;
    @SerializedName("ContactNo")
    private String ContactNo;
    @SerializedName("EmailId")
    private String EmailId;
    @SerializedName("WhatsAppNo")
    private String WhatsAppNo;

    public long getRegId() {
        return RegId;
    }

    public String getMobileNo() {
        return MobileNo;
    }

    public long getGroupId() {
        return GroupId;
    }

    public String getTicker() {
        return Ticker;
    }

    public boolean isAllowTicker() {
        return AllowTicker;
    }

    public boolean isAllowMessages() {
        return AllowMessages;
    }

    public boolean isShowContact() {
        return ShowContact;
    }

    public String getContactNo() {
        return ContactNo;
    }

    public String getEmailId() {
        return EmailId;
    }

    public String getWhatsAppNo() {
        return WhatsAppNo;
    }
}
