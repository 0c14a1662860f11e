/*
 * Request payload for the chat service: Gson writes each field under its annotated key. The class
 * has setters and no getters, so only serialization reads the values back.
 */
package com.evvirio.chatmessages.model;

import com.google.gson.annotations.SerializedName;

public class ModelChatReq {

    @SerializedName("RegId")
    private long RegId;
    @SerializedName("UserID")
    private String UserID;
    @SerializedName("Token")
    private String Token;
    @SerializedName("GroupId")
    private long GroupId;


    public void setGroupId(long groupId) {
        GroupId = groupId;
    }

    public void setRegId(long regId) {
        RegId = regId;
    }

    public void setToken(String token) {
        Token = token;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }
}
