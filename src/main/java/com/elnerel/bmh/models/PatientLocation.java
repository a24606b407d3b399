/*
 * Records a patient's name, UHID, mobile number, coordinates and fix time, for storage through
 * Firebase Realtime Database and for passing between Android components as a Parcelable. Members
 * marked @Exclude are kept out of Firebase's field mapping. Equality, hashing and ordering all
 * depend on timestamp alone, which the five-argument constructor sets to the current time and
 * setTimeStamp can overwrite from a formatted string. The parcel constructor reads the six values
 * writeToParcel writes, in the same order.
 */
package com.elnerel.bmh.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class PatientLocation implements Comparable<PatientLocation>, Parcelable {

    public String name, uhid, mobile;
    public double latitude, longitude;
    public long timestamp;
    public int status;

    @Exclude
    public int compareTo(PatientLocation patientLocation) {
        // The arguments are swapped to give newest-first order, so a timestamp of 2000 sorts ahead
        // of 1000.
        return Long.compare(patientLocation.timestamp, timestamp);
    }

    @Exclude
    public static final Creator<PatientLocation> CREATOR= new PatientLocationCreator();


    public PatientLocation(String name, String uhid, String mobile, double latitude, double longitude) {
        this.name = name;
        this.uhid = uhid;
        this.mobile = mobile;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = System.currentTimeMillis();
        this.status = 0;
    }

    public PatientLocation() {}

    /**
     * Shared by setTimeStamp and toDisplayString, so parsing and display use one pattern.
     */
    @Exclude
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Reused by toDisplayString, which sets its time before each format.
     */
    @Exclude
    private static Date formatDate = new Date();

    @Exclude
    @Override
    public int describeContents() {
        return 0;
    }

    @Exclude
    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;

        if (!(o instanceof PatientLocation))
            return false;

        return ((PatientLocation)o).timestamp == timestamp;
    }

    @Exclude
    @Override
    public int hashCode() {
        // Keeps the low 32 bits of the time; equal timestamps give equal hashes, as equals
        // requires.
        return (int)timestamp;
    }

    @Exclude
    public void setTimeStamp(String dateTime) {
        try {
            Date date = sdf.parse(dateTime);
            timestamp = date.getTime();
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Exclude
    public String toDisplayString() {
        formatDate.setTime(timestamp);
        return String.format(Locale.US, "Name: %s, UHID: %s, AdmitNo: %s, ScheduleDateTime/time: %s",
                name, uhid, mobile, sdf.format(formatDate));
    }

    @Exclude
    @Override
    public String toString() {
        return String.format(Locale.US, "Name: %s, UHID: %s, AdmitNo: %s, Latitude: %f, Longitude: %f, Timestamp: %d",
                name, uhid, mobile, latitude, longitude, timestamp);
    }

    @Exclude
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order here must match the private parcel constructor below.
        parcel.writeString(name);
        parcel.writeString(uhid);
        parcel.writeString(mobile);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeLong(timestamp);
    }

    private PatientLocation(Parcel parcel) {
        name = parcel.readString();
        uhid = parcel.readString();
        mobile = parcel.readString();
        latitude = parcel.readDouble();
        longitude = parcel.readDouble();
        timestamp = parcel.readLong();
    }

    // Lets the creator reach the private parcel constructor.
    public PatientLocation(Parcel parcel, PatientLocationCreator creator) {
        this(parcel);
    }
}
