/*
 * Holds one admitted patient's record, passes it between Android components through a Parcel, and
 * turns it into display text, search terms and a sort order. The parcel constructor reads fields
 * in exactly the order writeToParcel writes them, and AdmittedPatientCreator reaches that private
 * constructor through a public overload. getSearchStrings and isNew compute their results once and
 * cache them in transient fields, so later edits to the record, or different arguments to isNew,
 * do not change what they return. equals, hashCode and compareTo all dereference UHID or Admitbed,
 * so both must be non-null.
 */
package com.elnerel.bmh.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public final class AdmittedPatient implements Comparable<AdmittedPatient>, Parcelable {

    /**
     * Android finds this field by name when unparcelling, so it must stay public, static and
     * final.
     */
    public static final Parcelable.Creator<AdmittedPatient> CREATOR= new AdmittedPatientCreator();

	public String Patientname, UHID, PatAge, PatGender, AdmitWard, Admitbed, Doctor,
	WardExtn, Mobile, AdmitNo;
	String AdmitTime;
	public boolean EDT, DNV, done, PreDisch, brandNew;
	private String Notes, EDD, companion_1, companion_2, AdmitDate;

	private transient String[] searchStrings;
	private transient  Boolean isNewVal;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the same sequence writeToParcel writes, with booleans stored as ints where 1 means
     * true; a new field must go at the same position in both methods.
     */
    private AdmittedPatient(Parcel parcel) {
        Patientname = parcel.readString();
        UHID = parcel.readString();
        PatAge = parcel.readString();
        PatGender = parcel.readString();
        AdmitDate = parcel.readString();
        AdmitTime = parcel.readString();
        AdmitWard = parcel.readString();
        Admitbed = parcel.readString();
        Doctor = parcel.readString();
        brandNew = parcel.readInt() == 1;
        WardExtn = parcel.readString();
        Notes = parcel.readString();
        Mobile = parcel.readString();
        PreDisch = parcel.readInt() == 1;
        EDD = parcel.readString();
        DNV = parcel.readInt() == 1;
        EDT = parcel.readInt() == 1;
        companion_1 = parcel.readString();
        companion_2 = parcel.readString();
        AdmitNo = parcel.readString();
    }

    // Lets the creator reach the private parcel constructor.
    public AdmittedPatient(Parcel parcel, AdmittedPatientCreator creator) {
        this(parcel);
    }

    /**
     * Doctor sits at position 4 in both arrays getSearchStrings can build, because Notes is
     * inserted only after Doctor.
     */
    public static final int DOCTOR_NAME_INDEX_IN_SEARCH_STRINGS = 4;

    /**
     * Two nulls count as equal, a single null never matches, and otherwise String.equals decides.
     */
    private boolean compNull(String s, String t) {
        if (s == null) {
            return t == null;
        }
        if (t == null)
            return false;

        return s.equals(t);
    }

    /**
     * Returns an empty string unless companion_1 is non-empty; "A" alone gives "\nDesignated
     * attendant: A", while "A" and "B" give "\nDesignated attendants: A, B". A companion_2 without
     * a companion_1 is not shown.
     */
    private String getCompanionString() {
        String comps = "";

        if (companion_1 != null && companion_1.length() > 0) {
            String cs1 = companion_1;

            if (companion_2 != null && companion_2.length() > 0) {
                cs1 = cs1 + ", " + companion_2;
                comps = "s";
            }

            comps = "\n" + "Designated attendant" + comps + ": " + cs1;
        }

        return comps;
    }

	private String getNotesString() {
		return Notes != null && Notes.length() > 0? "\nNotes: " + Notes : "";
	}
	
	/**
	 * Only a null extension leaves the ward alone; an empty extension still adds the phone sign.
	 */
	private String getWardString() {
		return WardExtn != null? AdmitWard + " ✆ " + WardExtn : AdmitWard;
	}

    @Override
	public boolean equals(Object o) {
		if (o == this)
			return true;

		if (!(o instanceof AdmittedPatient))
			return false;

		AdmittedPatient p = (AdmittedPatient)o;
		// Throws if either record has a null UHID or Admitbed; equal records always share a UHID,
		// which keeps hashCode consistent with this method.
		return p.UHID.equals(UHID) && p.Admitbed.equals(Admitbed) && p.PreDisch == PreDisch &&
				p.DNV == DNV && p.EDT == EDT && compNull(p.Notes, Notes) &&
                compNull(p.companion_1, companion_1) && compNull(p.companion_2, companion_2);
	}

	@Override
	public int hashCode() {
		return UHID.hashCode();		
	}

    /**
     * Leading zeros are stripped from UHID, so "000123" is matched as "123", and each false flag
     * contributes an empty string. A non-null Notes adds a ninth entry after Doctor, shifting the
     * flag entries by one.
     */
    public String[] getSearchStrings() {
        if (searchStrings == null) {
            String uhid = UHID;
            while (uhid.length() > 0 && uhid.charAt(0) == '0')
                uhid = uhid.substring(1);
            String pStr = PreDisch ? "predischarge" : "";
            String eStr = EDT ? "edt" : "";
            String dStr = DNV ? "dnv" : "";

            searchStrings =  Notes == null ? new String[]{Patientname, uhid, AdmitWard, Admitbed, Doctor, pStr,
                    eStr, dStr} : new String[]{Patientname, uhid,
                    AdmitWard, Admitbed, Doctor, Notes, pStr, eStr, dStr};
        }

        return searchStrings;
	}

    public AdmittedPatient() {}

    /**
     * AdmitDate is compared to date and prev as exact strings. A match with date means new; a
     * match with prev means new if AdmitTime ends in "pm", or if its first two characters give an
     * hour from 8 to 11, so "09:30 am" counts and "07:45 am" does not. The first answer is cached,
     * and later calls ignore their arguments.
     */
    public boolean isNew(String date, String prev) {
		if (isNewVal == null) {
			boolean val;

			if (date.equals(AdmitDate))
				val = true;
			else {
				if (prev.equals(AdmitDate)) {
					if (AdmitTime.endsWith("pm"))
						val = true;
					else {
						int hour = Integer.parseInt(AdmitTime.substring(0, 2));
						val = hour >= 8 && hour < 12? true : false;
					}
				}
				else
					val = false;
			}

			isNewVal =  val;
		}

		return isNewVal;
	}

	@Override
	public String toString() {
		// A missing age prints as "N.A" and a missing EDD as "Discharged"; the notes and attendant
		// lines are appended only when present.
		return String.format(Locale.US, "Name: %s\nUHID: %s\nAge: %s\nSex: %s\nAdmit Date: %s\nAdmit Time: %s\nWard: %s\nRoom: %s\nConsultant: %s\nPre-Disch: %s\nEDD: %s%s%s",
				Patientname, UHID, PatAge != null? PatAge : "N.A", PatGender, AdmitDate, AdmitTime, getWardString(),
				Admitbed, Doctor, PreDisch? "Yes" : "No", EDD != null? EDD : "Discharged", getNotesString(), getCompanionString());
	}

    @Override
    public int compareTo(AdmittedPatient o) {
        // Orders by the bed string lexicographically, so "10" sorts before "9".
        return Admitbed.compareTo(o.Admitbed);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(Patientname);
        parcel.writeString(UHID);
        parcel.writeString(PatAge);
        parcel.writeString(PatGender);
        parcel.writeString(AdmitDate);
        parcel.writeString(AdmitTime);
        parcel.writeString(AdmitWard);
        parcel.writeString(Admitbed);
        parcel.writeString(Doctor);
        parcel.writeInt(brandNew? 1 : 0);
        parcel.writeString(WardExtn);
        parcel.writeString(Notes);
        parcel.writeString(Mobile);
        parcel.writeInt(PreDisch? 1 : 0);
        parcel.writeString(EDD);
        parcel.writeInt(DNV? 1 : 0);
        parcel.writeInt(EDT? 1 : 0);
        parcel.writeString(companion_1);
        parcel.writeString(companion_2);
        parcel.writeString(AdmitNo);
    }
}
