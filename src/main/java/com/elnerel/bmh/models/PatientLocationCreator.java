/*
 * Rebuilds PatientLocation objects from a Parcel for Android's Parcelable machinery, and allocates
 * typed arrays for it.
 */
package com.elnerel.bmh.models;

import android.os.Parcel;
import android.os.Parcelable;

public final class PatientLocationCreator implements Parcelable.Creator  {
        @Override
        public PatientLocation createFromParcel(Parcel source) {
            // The null argument only picks the public overload, which delegates to the private
            // parcel constructor.
            return new PatientLocation(source, null);
        }

        @Override
        public PatientLocation[] newArray(int size) {
            return new PatientLocation[size];
        }
}
