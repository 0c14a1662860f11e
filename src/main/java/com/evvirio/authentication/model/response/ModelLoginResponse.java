/*
 * Holds the login reply that RegistrationFragment parses and passes to
 * Utils.setModelLoginResponse. Gson sets every field through the key names in the annotations, and
 * each getter returns its field unchanged, with no setters. RegId and GroupId are longs, the three
 * Allow/Show values are booleans, and Port, Expiry and DaysLeft arrive as strings rather than
 * numbers.
 */
package com.evvirio.authentication.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * Login reply, parsed by Gson after each login request. An empty or absent Errormsg means success;
 * otherwise its text is shown to the user as is. A missing key leaves numbers at 0, booleans false
 * and strings null.
 */
public class ModelLoginResponse {
    @SerializedName("RegId")
    private long RegId;
    @SerializedName("MobileNo")
    private String MobileNo;
    @SerializedName("Token")
    private String Token;
    @SerializedName("IP")
    private String IP;
    /**
     * Kept as text. A reply that sends it as a JSON number is still read, since Gson's string
     * adapter accepts number tokens.
     */
    @SerializedName("Port")
    private String Port;
    @SerializedName("Errormsg")
    private String Errormsg;
    @SerializedName("Expiry")
    private String Expiry;
    @SerializedName("DaysLeft")
    private String DaysLeft;
    /**
     * Because this is a long, a fractional or out-of-range JSON value makes Gson throw.
     * RegistrationFragment then shows its data-connection message.
     */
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

    public String getToken() {
        return Token;
    }

    public String getIP() {
        return IP;
    }

    public String getPort() {
        return Port;
    }

    public String getErrormsg() {
        return Errormsg;
    }

    public String getExpiry() {
        return Expiry;
    }

    public String getDaysLeft() {
        return DaysLeft;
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
