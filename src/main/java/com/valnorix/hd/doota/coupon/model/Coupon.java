/*
 * Holds one coupon parsed from JSON by Gson through the SerializedName keys, and lets it travel
 * between Android components as a Parcelable or through Java serialization. On the Parcel path,
 * writeToParcel runs on the sender. On the receiver, CREATOR calls the private constructor, which
 * reads the seven fields back in the same order.
 */
package com.valnorix.hd.doota.coupon.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Coupon implements Parcelable, Serializable {

    public final static int GETABLE = 0;
    public final static int FINISH = 1;
    public final static int GET_UPPER_LIMIT = 2;

    @SerializedName("title")
    public String title;
    @SerializedName("coupon_apply_code")
    public String coupon_apply_code;
    @SerializedName("credit")
    public String credit;
    @SerializedName("threshold")
    public String threshold;
    @SerializedName("time_tips")
    public String time_tips;
    @SerializedName("show_filters")
    public String show_filters;
    @SerializedName("can_apply_status")
    public int can_apply_status;

    /**
     * Reads the six strings and then the int in exactly the order writeToParcel writes them;
     * reordering either side alone shifts every value into the wrong field.
     */
    private Coupon(Parcel in) {
        title = in.readString();
        coupon_apply_code = in.readString();
        credit = in.readString();
        threshold = in.readString();
        time_tips = in.readString();
        show_filters = in.readString();
        can_apply_status = in.readInt();
    }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(coupon_apply_code);
        dest.writeString(credit);
        dest.writeString(threshold);
        dest.writeString(time_tips);
        dest.writeString(show_filters);
        dest.writeInt(can_apply_status);
    }

    public static final Parcelable.Creator<Coupon> CREATOR = new Parcelable.Creator<Coupon>() {

        @Override
        public Coupon createFromParcel(Parcel source) {
            return new Coupon(source);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }

    };
}
