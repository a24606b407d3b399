/*
 * Rebuilds SurgeryEntry objects from a Parcel for Android's Parcelable machinery, and allocates
 * typed arrays for it.
 */
package com.elnerel.bmh.models;

import android.os.Parcel;
import android.os.Parcelable;

public final class SurgeryEntryCreator implements Parcelable.Creator  {
        @Override
        public SurgeryEntry createFromParcel(Parcel source) {
            // SurgeryEntry's parcel constructor is public, so no overload is needed.
            return new SurgeryEntry(source);
        }

        @Override
        public SurgeryEntry[] newArray(int size) {
            return new SurgeryEntry[size];
        }
}
