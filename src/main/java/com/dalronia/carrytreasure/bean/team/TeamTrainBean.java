/*
 * Holds five string fields and implements Parcelable so an instance can be flattened into an
 * Android Parcel and rebuilt. writeToParcel fixes the field order, the Parcel constructor reads
 * that order back, and CREATOR is what the Parcel framework calls to build instances or arrays.
 */
package com.dalronia.carrytreasure.bean.team;

import android.os.Parcel;
import android.os.Parcelable;

public class TeamTrainBean  implements Parcelable {
    private String trainid;
    private String type;
    private String courseid;
    private String memberid;
    private String singleliveid;

    /**
     * Declared explicitly because the Parcel constructor removes the implicit default one; all
     * fields start null.
     */
    public TeamTrainBean(){}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so unset fields survive the round trip as null. A new field
        // must be written and read at matching positions, or every later read shifts.
        dest.writeString(trainid);
        dest.writeString(type);
        dest.writeString(courseid);
        dest.writeString(memberid);
        dest.writeString(singleliveid);

    }
    // Reads fields in the same order writeToParcel writes them
    public TeamTrainBean(Parcel source){
        trainid = source.readString();
        type = source.readString();
        courseid    = source.readString();
        memberid = source.readString();
        singleliveid    = source.readString();

    }
    /**
     * Parcelable types must provide a public static CREATOR field, and the framework looks it up
     * by name when reading a Parcel.
     */
    public static final Parcelable.Creator<TeamTrainBean> CREATOR = new Parcelable.Creator<TeamTrainBean>() {
        @Override
        public TeamTrainBean createFromParcel(Parcel source) {
            return new TeamTrainBean(source);
        }

        @Override
        public TeamTrainBean[] newArray(int size) {
            return new TeamTrainBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    public String getCourseid() {
        return courseid;
    }

    public String getMemberid() {
        return memberid;
    }

    public String getSingleliveid() {
        return singleliveid;
    }

    public String getTrainid() {
        return trainid;
    }

    public String getType() {
        return type;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }

    public void setSingleliveid(String singleliveid) {
        this.singleliveid = singleliveid;
    }

    public void setTrainid(String trainid) {
        this.trainid = trainid;
    }

    public void setType(String type) {
        this.type = type;
    }
}
