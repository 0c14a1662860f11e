/*
 * Holds one match as mapped from JSON by Gson through the @SerializedName keys, along with a list
 * of ModelMatchOddsInfo rows for that match. The list is created lazily by its getter, so callers
 * always get a list to add to, and the stored list can be swapped out through its setter.
 */
package com.evvirio.marketwatch.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ModelMatchMaster {

    @SerializedName("MatchId")
    private String MatchId;
    @SerializedName("MatchName")
    private String MatchName;
    @SerializedName("MatchType")
    private int MatchType;
    @SerializedName("StartTime")
    private String StartTime;
    @SerializedName("Venue")
    private String Venue;
    @SerializedName("DayNight")
    private boolean DayNight;
    @SerializedName("Result")
    private String Result;

    private List<ModelMatchOddsInfo> modelMatchOddsInfoList;

    public String getMatchId() {
        return MatchId;
    }

    public String getMatchName() {
        return MatchName;
    }

    public int getMatchType() {
        return MatchType;
    }

    /**
     * Only scalar field with a setter, so match type can be changed after parsing.
     */
    public void setMatchType(int matchType) {
        MatchType = matchType;
    }

    public String getStartTime() {
        return StartTime;
    }

    public String getVenue() {
        return Venue;
    }

    public boolean isDayNight() {
        return DayNight;
    }

    public String getResult() {
        return Result;
    }

    /**
     * Creates and stores an empty list on first use, so this never returns null. Callers add rows
     * to the master's own list, and a null passed to the setter is replaced on the next call.
     */
    public List<ModelMatchOddsInfo> getModelMatchOddsInfoList() {
        if (modelMatchOddsInfoList == null) {
            modelMatchOddsInfoList = new ArrayList<>();
        }
        return modelMatchOddsInfoList;
    }

    public void setModelMatchOddsInfoList(List<ModelMatchOddsInfo> modelMatchOddsInfoList) {
        this.modelMatchOddsInfoList = modelMatchOddsInfoList;
    }
}
