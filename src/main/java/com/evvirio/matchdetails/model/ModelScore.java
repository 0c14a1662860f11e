/*
 * Gson model for one team's score line: runs, overs, run rate, sixes, fours, wides and a batting
 * marker, all kept as strings. Hint carries no SerializedName and is set through setHint.
 */
package com.evvirio.matchdetails.model;

import com.google.gson.annotations.SerializedName;

public class ModelScore {
    @SerializedName("Team")
    private String Team;
    @SerializedName("Runs")
    private String Runs;
    /**
     * Over and RunRate stay text, so formatting from the source is kept as sent.
     */
    @SerializedName("Over")
    private String Over;
    @SerializedName("RunRate")
    private String RunRate;
    @SerializedName("Six")
    private String Six;
    @SerializedName("Four")
    private String Four;
    @SerializedName("Wide")
    private String Wide;
    @SerializedName("BatBall")
    private String BatBall;
    /**
     * The only field without a SerializedName; set through setHint.
     */
    private String Hint;

    public String getTeam() {
        return Team;
    }

    public void setTeam(String team) {
        Team = team;
    }

    public String getRuns() {
        return Runs;
    }

    public void setRuns(String runs) {
        Runs = runs;
    }

    public String getOver() {
        return Over;
    }

    public void setOver(String over) {
        Over = over;
    }

    public String getRunRate() {
        return RunRate;
    }

    public void setRunRate(String runRate) {
        RunRate = runRate;
    }

    public String getSix() {
        return Six;
    }

    public void setSix(String six) {
        Six = six;
    }

    public String getFour() {
        return Four;
    }

    public void setFour(String four) {
        Four = four;
    }

    public String getWide() {
        return Wide;
    }

    public void setWide(String wide) {
        Wide = wide;
    }

    public String getBatBall() {
        return BatBall;
    }

    public void setBatBall(String batBall) {
        BatBall = batBall;
    }

    /**
     * Returns whatever setHint stored, or null if it was never called.
     */
    public String getHint() {
        return Hint;
    }

    public void setHint(String hint) {
        Hint = hint;
    }
}
