/*
 * Gson model for one session row: a head line, Yes and No values with their paired amounts, and a
 * ball-run value, all as strings. displayIndex and orientationLandscape are not named in the JSON.
 * SessionFragment.setLandscape sets orientationLandscape on every session in its adapter list.
 */
package com.evvirio.matchdetails.model;

import com.google.gson.annotations.SerializedName;

public class ModelSession {
    /**
     * Declared first but read by name, so field order has no effect on mapping.
     */
    @SerializedName("NoValue")
    private String NoValue;
    @SerializedName("SessionHead")
    private String SessionHead;
    @SerializedName("Yes")
    private String Yes;
    @SerializedName("YesValue")
    private String YesValue;
    @SerializedName("No")
    private String No;
    @SerializedName("BallRun")
    private String BallRun;

    /**
     * Not named in the JSON; zero until setDisplayIndex is called.
     */
    private int displayIndex;

    /**
     * Written by SessionFragment.setLandscape for each row when the orientation changes.
     */
    private boolean orientationLandscape;

    public String getSessionHead() {
        return SessionHead;
    }

    public void setSessionHead(String sessionHead) {
        SessionHead = sessionHead;
    }

    public String getYes() {
        return Yes;
    }

    public void setYes(String yes) {
        Yes = yes;
    }

    /**
     * Paired with getYes, as getNoValue is with getNo.
     */
    public String getYesValue() {
        return YesValue;
    }

    public void setYesValue(String yesValue) {
        YesValue = yesValue;
    }

    public String getNo() {
        return No;
    }

    public void setNo(String no) {
        No = no;
    }

    public String getNoValue() {
        return NoValue;
    }

    public void setNoValue(String noValue) {
        NoValue = noValue;
    }

    public String getBallRun() {
        return BallRun;
    }

    public void setBallRun(String ballRun) {
        BallRun = ballRun;
    }

    public int getDisplayIndex() {
        return displayIndex;
    }

    public void setDisplayIndex(int displayIndex) {
        this.displayIndex = displayIndex;
    }

    public boolean isOrientationLandscape() {
        return orientationLandscape;
    }

    public void setOrientationLandscape(boolean orientationLandscape) {
        this.orientationLandscape = orientationLandscape;
    }

}
