/*
 * Holds one market rate row that Gson fills from JSON: a bet name and three B and three L levels,
 * each a value with a price, all kept as strings. The price getters turn empty into null, while
 * the level getters return the raw text, so an empty level value still comes back as an empty
 * string. orientationLandscape has no SerializedName and is meant to be set through its setter.
 */
package com.evvirio.matchdetails.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class ModelMarketRate {
    @SerializedName("BetName")
    private String BetName;
    /**
     * B levels are declared 3, 2, 1 and L levels 1, 2, 3, working outward from the innermost pair;
     * each value field has a matching price field.
     */
    @SerializedName("B3")
    private String B3;
    @SerializedName("B3Price")
    private String B3Price;
    @SerializedName("B2")
    private String B2;
    @SerializedName("B2Price")
    private String B2Price;
    @SerializedName("B1")
    private String B1;
    @SerializedName("B1Price")
    private String B1Price;
    @SerializedName("L1")
    private String L1;
    @SerializedName("L1Price")
    private String L1Price;
    @SerializedName("L2")
    private String L2;
    @SerializedName("L2Price")
    private String L2Price;
    @SerializedName("L3")
    private String L3;
    @SerializedName("L3Price")
    private String L3Price;
    /**
     * Not named in the JSON mapping; set through setOrientationLandscape.
     */
    private boolean orientationLandscape;

    public String getBetName() {
        return BetName;
    }

    public void setBetName(String betName) {
        BetName = betName;
    }

    /**
     * Unlike the price getters, returns the stored text unchanged, including an empty string.
     */
    public String getB3() {
        return B3;
    }

    public void setB3(String b3) {
        B3 = b3;
    }

    /**
     * Null and empty both come back as null, so callers only need a null check. The same
     * rule applies to every price getter below.
     */
    public String getB3Price() {
        return TextUtils.isEmpty(B3Price) ? null : B3Price;
    }

    public void setB3Price(String b3Price) {
        B3Price = b3Price;
    }

    public String getB2() {
        return B2;
    }

    public void setB2(String b2) {
        B2 = b2;
    }

    public String getB2Price() {
        return TextUtils.isEmpty(B2Price) ? null : B2Price;
    }

    public void setB2Price(String b2Price) {
        B2Price = b2Price;
    }

    public String getB1() {
        return B1;
    }

    public void setB1(String b1) {
        B1 = b1;
    }

    public String getB1Price() {
        return TextUtils.isEmpty(B1Price) ? null : B1Price;
    }

    public void setB1Price(String b1Price) {
        B1Price = b1Price;
    }

    /**
     * Like the B getters, returns the raw value, so only the price getters treat empty as absent.
     */
    public String getL1() {
        return L1;
    }

    public void setL1(String l1) {
        L1 = l1;
    }

    public String getL1Price() {
        return TextUtils.isEmpty(L1Price) ? null : L1Price;
    }

    public void setL1Price(String l1Price) {
        L1Price = l1Price;
    }

    public String getL2() {
        return L2;
    }

    public void setL2(String l2) {
        L2 = l2;
    }

    public String getL2Price() {
        return TextUtils.isEmpty(L2Price) ? null : L2Price;
    }

    public void setL2Price(String l2Price) {
        L2Price = l2Price;
    }

    public String getL3() {
        return L3;
    }

    public void setL3(String l3) {
        L3 = l3;
    }

    public String getL3Price() {
        return TextUtils.isEmpty(L3Price) ? null : L3Price;
    }

    public void setL3Price(String l3Price) {
        L3Price = l3Price;
    }

    public boolean isOrientationLandscape() {
        return orientationLandscape;
    }

    public void setOrientationLandscape(boolean orientationLandscape) {
        this.orientationLandscape = orientationLandscape;
    }
}
