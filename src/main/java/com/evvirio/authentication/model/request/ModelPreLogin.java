/*
 * Request body whose Id and ClientType are both taken from Constants at creation, with no setters.
 */
package com.evvirio.authentication.model.request;

import com.evvirio.utility.Constants;
import com.google.gson.annotations.SerializedName;

public class ModelPreLogin {
    @SerializedName("Id")
    private String Id = Constants.IMEI_NO;
    @SerializedName("ClientType")
    private int ClientType = Constants.ClientType;
}
