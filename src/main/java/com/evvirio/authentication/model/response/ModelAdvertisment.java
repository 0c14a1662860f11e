/*
 * Read-only holder for one advertisement with an id, title, description, URL and page id. Gson
 * fills it from the annotated keys; with no setters, missing keys leave the numbers at 0 and the
 * strings null.
 */
package com.evvirio.authentication.model.response;

import com.google.gson.annotations.SerializedName;

public class ModelAdvertisment {
    @SerializedName("Id")
    private long Id;
    @SerializedName("Title")
    private String Title;
    @SerializedName("Desc")
    private String Desc;
    @SerializedName("Url")
    private String Url;
    @SerializedName("PageId")
    private int PageId;

    public long getId() {
        return Id;
    }

    public String getTitle() {
        return Title;
    }

    public String getDesc() {
        return Desc;
    }

    public String getUrl() {
        return Url;
    }

    public int getPageId() {
        return PageId;
    }
}
