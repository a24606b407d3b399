/*
 * Represents a request raised for a ward, with details, a comment, an accepted code and a done
 * flag, and passes it between Android components as a Parcelable. timeStamp, which the
 * two-argument constructor sets to the creation time, serves as the identity for equals and
 * hashCode and as the sort key, newest first. writeToParcel and the private parcel constructor
 * must keep the same field order, and WardRequestCreator reaches that constructor through a public
 * overload.
 */
package com.elnerel.bmh.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class WardRequest implements Comparable<WardRequest>, Parcelable {

    public int cid, accepted;
    public String Ward, Details, comment;
    public long timeStamp;
    public boolean done;

    @Override
    public int compareTo(WardRequest wardRequest) {
        long t = wardRequest.timeStamp;
        // Newer requests sort first: with this request at 1000 and the other at 2000, the result
        // is 1, which places the other ahead.
        return t == timeStamp? 0 : (t > timeStamp? 1 : -1);
    }

    public static final Creator<WardRequest> CREATOR= new WardRequestCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    public WardRequest(String ward, String details) {
        this();
        timeStamp = System.currentTimeMillis();
        // Set to -1 here, whereas the no-argument constructor leaves it at 0.
        cid = -1;
        Ward = ward;
        Details = details;
    }

    public WardRequest() {}

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;

        if (!(o instanceof WardRequest))
            return false;

        return ((WardRequest)o).timeStamp == timeStamp;
    }

    /**
     * The caller supplies the pattern and time zone through sdf.
     */
    public String formattedDateTime(SimpleDateFormat sdf) {
        return sdf.format(new Date(timeStamp));
    }

    @Override
    public int hashCode() {
        return (int)timeStamp;
    }

    @Override
    public String toString() {
        // Details are appended on a new line only when they are not blank, so ward "ICU" with
        // details "  " prints just "AdmitWard: ICU".
        return String.format(Locale.US, "AdmitWard: %s%s",
                Ward, Details != null && Details.trim().length() > 0 ? String.format(Locale.US, "\nDetails: %s", Details) : "");
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order here must match the private parcel constructor below.
        parcel.writeInt(cid);
        parcel.writeString(Ward);
        parcel.writeString(Details);
        parcel.writeLong(timeStamp);
        parcel.writeInt(done? 1 : 0);
        parcel.writeInt(accepted);
        parcel.writeString(comment);
    }

    private WardRequest(Parcel parcel) {
        cid = parcel.readInt();
        Ward = parcel.readString();
        Details = parcel.readString();
        timeStamp = parcel.readLong();
        done = parcel.readInt() == 1;
        accepted = parcel.readInt();
        comment = parcel.readString();
    }

    // Lets the creator reach the private parcel constructor.
    public WardRequest(Parcel parcel, WardRequestCreator creator) {
        this(parcel);
    }
}
