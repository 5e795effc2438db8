/*
 * Parcelable bundle of five text fields and two nested parcelable items, written in a fixed field
 * order inside a header block.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.AbstractParcelable;

public final class ParcelableBundle extends AbstractParcelable {

    public static final Parcelable.Creator<ParcelableBundle> CREATOR = new ParcelCreator(12);

    public ParcelableItem primaryItem;
    public ParcelableItem secondaryItem;
    public String label;
    public String summary;
    public String detail;
    public String source;
    public String note;

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Fields are numbered 2 through 8: strings first, then the two items. Changing a number or
        // its position changes the layout that any reader of this parcel sees.
        int beginHeader = ParcelWriter.beginHeader(parcel, 20293);
        ParcelWriter.writeString(parcel, 2, this.label);
        ParcelWriter.writeString(parcel, 3, this.summary);
        ParcelWriter.writeString(parcel, 4, this.detail);
        ParcelWriter.writeString(parcel, 5, this.source);
        ParcelWriter.writeString(parcel, 6, this.note);
        // The caller's write flags are passed on so that nested items are written under the same
        // flags as the bundle.
        ParcelWriter.writeParcelable(parcel, 7, this.primaryItem, i);
        ParcelWriter.writeParcelable(parcel, 8, this.secondaryItem, i);
        ParcelWriter.finishHeader(parcel, beginHeader);
    }
}
