/*
 * Read-only holder for a reply carrying an app id, name, current version, contact details, an
 * error message and the AskForRegistration flag. Gson sets each field from its annotated key, and
 * there are no setters. An absent AskForRegistration reads as false and absent strings as null.
 */
package com.evvirio.authentication.model.response;

import com.google.gson.annotations.SerializedName;

public class ModelPreLoginResp {
    @SerializedName("Id")
    private String Id;
    @SerializedName("AppName")
    private String AppName;
    @SerializedName("CurVersion")
    private String CurVersion;
    @SerializedName("ContactNo")
    private String ContactNo;
    @SerializedName("EmailId")
    private String EmailId;
    @SerializedName("Errormsg")
    private String Errormsg;
    @SerializedName("AskForRegistration")
    private boolean AskForRegistration;
    @SerializedName("WhatsAppNo")
    private String WhatsAppNo;

    public String getId() {
        return Id;
    }

    public String getAppName() {
        return AppName;
    }

    public String getCurVersion() {
        return CurVersion;
    }

    public String getContactNo() {
        return ContactNo;
    }

    public String getEmailId() {
        return EmailId;
    }

    public String getErrormsg() {
        return Errormsg;
    }

    public boolean isAskForRegistration() {
        return AskForRegistration;
    }

    public String getWhatsAppNo() {
        return WhatsAppNo;
    }
}
