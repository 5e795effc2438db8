/*
 * Parcelable holding a kind number and a string array, written as numbered fields inside a header
 * block.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.AbstractParcelable;

public final class StringArrayParcel extends AbstractParcelable {

    public static final Parcelable.Creator<StringArrayParcel> CREATOR = new ParcelCreator(9);

    public int kind;
    public String[] values;

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // beginHeader returns the position that finishHeader needs to close the block, so the
        // writes in between must stay between these two calls.
        int beginHeader = ParcelWriter.beginHeader(parcel, 20293);
        // Field 2 is written as a header followed by a raw writeInt, and field 3 as a string
        // array.
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.kind);
        ParcelWriter.writeStringArray(parcel, 3, this.values);
        ParcelWriter.finishHeader(parcel, beginHeader);
    }
}
