/*
 * Rebuilds AdmittedPatient objects from a Parcel for Android's Parcelable machinery, and allocates
 * typed arrays for it.
 */
package com.elnerel.bmh.models;

import android.os.Parcel;
import android.os.Parcelable;

public final class AdmittedPatientCreator implements Parcelable.Creator  {
    @Override
       public AdmittedPatient createFromParcel(Parcel source) {
            // The null argument only selects the public overload; that constructor never reads it.
            return new AdmittedPatient(source, null);
        }

    @Override
    public AdmittedPatient[] newArray(int size) {
        return new AdmittedPatient[size];
    }
}
