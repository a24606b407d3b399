/*
 * Holds one scheduled surgery and renders it as a heading, a message and search terms, ordered by
 * OTDESC and then by patient name. It travels between Android components as a Parcelable:
 * writeToParcel writes eighteen strings and then the cached search array, and the public parcel
 * constructor reads them back in the same order. Because of this, a search array that was already
 * built survives the trip. SurgeryEntryCreator calls that constructor directly.
 */
package com.elnerel.bmh.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public final class SurgeryEntry implements Comparable<SurgeryEntry>, Parcelable {
    public String OTDESC, UHID, PatAge, Patientname, AdmitWard, Admitbed, Surgeon, Anaesthetist,
            AnaesthesiaType, Status, AdmitNo, AnesMobile, REMARKS, ScheduleDateTime, PatGender, PatMobile, SurgMobile, Surgery;
    /**
     * Built lazily by getSearchStrings and carried through the parcel.
     */
    private String [] searchStrings;

    public static final Parcelable.Creator<SurgeryEntry> CREATOR= new SurgeryEntryCreator();

    public SurgeryEntry(Parcel parcel) {
        OTDESC = parcel.readString();
        UHID = parcel.readString();
        PatAge = parcel.readString();
        Patientname = parcel.readString();
        AdmitWard = parcel.readString();
        Admitbed = parcel.readString();
        Surgeon = parcel.readString();
        Anaesthetist = parcel.readString();
        AnaesthesiaType = parcel.readString();
        Status = parcel.readString();
        AdmitNo = parcel.readString();
        AnesMobile = parcel.readString();
        REMARKS = parcel.readString();
        ScheduleDateTime = parcel.readString();
        PatGender = parcel.readString();
        PatMobile = parcel.readString();
        Surgery = parcel.readString();
        SurgMobile = parcel.readString();
        searchStrings = parcel.createStringArray();
    }

    /**
     * A null OTDESC or Patientname on either side raises a NullPointerException, which is caught
     * and reported as 0, so such entries compare as equal.
     */
    public int compareTo(SurgeryEntry surg) {
        try {
            int comp = OTDESC.compareTo(surg.OTDESC);
            if (comp == 0) {
                comp = Patientname.compareTo(surg.Patientname);
            }
            return comp;
        }
        catch (NullPointerException npe) {}

        return 0;
    }

    /**
     * Compares OTDESC with the patient's AdmitTime lexicographically; AdmitTime is reachable here
     * because it is package-private.
     */
    public int compareTo(AdmittedPatient ap) { return OTDESC.compareTo(ap.AdmitTime); }

    public SurgeryEntry() {}

    @Override
    public int describeContents() {
        return 0;
    }

    public String getHeading() {
        return String.format(Locale.US, "%s %s/%s", Patientname, PatAge, PatGender);
    }

    public String getMessage() {
        return String.format(Locale.US, "UHID: %s\nWard: %s Room: %s\n%s, Time: %s\nAnaesthesia Type: %s\nREMARKS: %s", UHID, AdmitWard, Admitbed, OTDESC, ScheduleDateTime, AnaesthesiaType, REMARKS);
    }

    /**
     * Leading zeros are stripped from UHID, so "00457" becomes "457"; the cached array holds six
     * entries.
     */
    public String[] getSearchStrings() {
        if (searchStrings == null) {
            String uhid = UHID;
            if (uhid.length() > 0) {
                while (uhid.length() > 0 && uhid.charAt(0) == '0')
                    uhid = uhid.substring(1);
            }

            searchStrings = new String[]{Patientname, uhid, Surgeon, Surgery, Anaesthetist, OTDESC};
        }

        return searchStrings;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%s %s/%s\nUHID: %s\n%s, ScheduleDateTime: %s\nWard: %s Room: %s\nAnaesthesia Type: %s\nREMARKS: %s",
                Patientname, PatAge, PatGender, UHID, OTDESC, ScheduleDateTime, AdmitWard, Admitbed, AnaesthesiaType, REMARKS);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(OTDESC);
        parcel.writeString(UHID);
        parcel.writeString(PatAge);
        parcel.writeString(Patientname);
        parcel.writeString(AdmitWard);
        parcel.writeString(Admitbed);
        parcel.writeString(Surgeon);
        parcel.writeString(Anaesthetist);
        parcel.writeString(AnaesthesiaType);
        parcel.writeString(Status);
        parcel.writeString(AdmitNo);
        parcel.writeString(AnesMobile);
        parcel.writeString(REMARKS);
        parcel.writeString(ScheduleDateTime);
        parcel.writeString(PatGender);
        parcel.writeString(PatMobile);
        parcel.writeString(Surgery);
        parcel.writeString(SurgMobile);
        // Written after the eighteen strings; the constructor reads it last with
        // createStringArray.
        parcel.writeStringArray(searchStrings);
    }
}
