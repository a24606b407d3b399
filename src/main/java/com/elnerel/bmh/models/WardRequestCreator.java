/*
 * Rebuilds WardRequest objects from a Parcel for Android's Parcelable machinery, and allocates
 * typed arrays for it.
 */
package com.elnerel.bmh.models;

import android.os.Parcel;
import android.os.Parcelable;

public final class WardRequestCreator implements Parcelable.Creator  {
        @Override
        public WardRequest createFromParcel(Parcel source) {
            // The null argument only selects the public overload; that constructor never reads it.
            return new WardRequest(source, null);
        }

        @Override
        public WardRequest[] newArray(int size) {
            return new WardRequest[size];
        }
}
