/*
 * Gson model for one over's entry: the over label and runs for T1 and T2, stored as strings
 * exactly as received.
 */
package com.evvirio.matchdetails.model;

import com.google.gson.annotations.SerializedName;

public class ModelOverScore {
    @SerializedName("Over")
    private String Over;
    /**
     * Runs arrive as text, so any arithmetic needs parsing by the caller.
     */
    @SerializedName("T1Run")
    private String T1Run;
    @SerializedName("T2Run")
    private String T2Run;

    public String getOver() {
        return Over;
    }

    public void setOver(String over) {
        Over = over;
    }

    public String getT1Run() {
        return T1Run;
    }

    public void setT1Run(String t1Run) {
        T1Run = t1Run;
    }

    public String getT2Run() {
        return T2Run;
    }

    public void setT2Run(String t2Run) {
        T2Run = t2Run;
    }
}
