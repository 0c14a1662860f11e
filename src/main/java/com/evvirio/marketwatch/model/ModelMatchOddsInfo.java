/*
 * Holds one market row for a match, filled by Gson from the @SerializedName keys or built by hand
 * through the setters, and passed between Android components as a Parcelable. writeToParcel writes
 * the twelve strings and then isShown as a byte, and the private Parcel constructor reads them
 * back in that exact order, so both lists must change together. The nested modelMatchOddsInfoList
 * is not written to the parcel, so after a round trip it is null. The four odds fields start as
 * "", so they stay empty rather than null when built by hand or parsed without those keys.
 */
package com.evvirio.marketwatch.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModelMatchOddsInfo implements Parcelable {

    /**
     * Static creator that Parcelable requires; it rebuilds objects through the private Parcel
     * constructor.
     */
    public static final Creator<ModelMatchOddsInfo> CREATOR = new Creator<ModelMatchOddsInfo>() {
        @Override
        public ModelMatchOddsInfo createFromParcel(Parcel in) {
            return new ModelMatchOddsInfo(in);
        }

        @Override
        public ModelMatchOddsInfo[] newArray(int size) {
            return new ModelMatchOddsInfo[size];
        }
    };
    @SerializedName("MatchId")
    private String MatchId;
    @SerializedName("FullName")
    private String FullName;
    @SerializedName("Name")
    private String Name;
    @SerializedName("Time")
    private String Time;
    @SerializedName("CountDown")
    private String CountDown;
    @SerializedName("Volume")
    private String Volume;
    @SerializedName("Status")
    private String Status;
    @SerializedName("Suspended")
    private String Suspended;
    /**
     * Starts as "" so an odds field left unset reads as empty text rather than null.
     */
    @SerializedName("BackF")
    private String BackF = "";
    @SerializedName("LayF")
    private String LayF = "";
    @SerializedName("BackS")
    private String BackS = "";
    @SerializedName("LayS")
    private String LayS = "";
    private boolean isShown = false;
    /**
     * Left out of writeToParcel and the Parcel constructor, so it does not survive parcelling.
     */
    private List<ModelMatchOddsInfo> modelMatchOddsInfoList;

    /**
     * Must read the fields in the same order writeToParcel writes them; if the two orders differ,
     * values land in the wrong fields.
     */
    private ModelMatchOddsInfo(Parcel in) {
        MatchId = in.readString();
        FullName = in.readString();
        Name = in.readString();
        Time = in.readString();
        CountDown = in.readString();
        Volume = in.readString();
        Status = in.readString();
        Suspended = in.readString();
        BackF = in.readString();
        LayF = in.readString();
        BackS = in.readString();
        LayS = in.readString();
        // Any nonzero byte reads as true, matching the 1 or 0 written below.
        isShown = in.readByte() != 0;
    }

    /**
     * Public no-argument constructor, used when an object is built by hand or created by Gson.
     */
    public ModelMatchOddsInfo() {
    }

    public String getMatchId() {
        return MatchId;
    }

    public void setMatchId(String matchId) {
        MatchId = matchId;
    }

    public String getFullName() {
        return FullName;
    }

    public void setFullName(String fullName) {
        FullName = fullName;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public String getCountDown() {
        return CountDown;
    }

    public void setCountDown(String countDown) {
        CountDown = countDown;
    }

    public String getVolume() {
        return Volume;
    }

    public void setVolume(String volume) {
        Volume = volume;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getSuspended() {
        return Suspended;
    }

    public void setSuspended(String suspended) {
        Suspended = suspended;
    }

    public String getBackF() {
        return BackF;
    }

    public void setBackF(String backF) {
        BackF = backF;
    }

    public String getLayF() {
        return LayF;
    }

    public void setLayF(String layF) {
        LayF = layF;
    }

    public String getBackS() {
        return BackS;
    }

    public void setBackS(String backS) {
        BackS = backS;
    }

    public String getLayS() {
        return LayS;
    }

    public void setLayS(String layS) {
        LayS = layS;
    }

    public boolean isShown() {
        return isShown;
    }

    public void setShown(boolean shown) {
        isShown = shown;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(MatchId);
        dest.writeString(FullName);
        dest.writeString(Name);
        dest.writeString(Time);
        dest.writeString(CountDown);
        dest.writeString(Volume);
        dest.writeString(Status);
        dest.writeString(Suspended);
        dest.writeString(BackF);
        dest.writeString(LayF);
        dest.writeString(BackS);
        dest.writeString(LayS);
        // Parcel has no plain boolean write here, so the flag is stored as 1 or 0.
        dest.writeByte((byte) (isShown ? 1 : 0));
    }
}
