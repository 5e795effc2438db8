/*
 * Rebuilds many parcelable types from a Parcel, picking the type by the int kind fixed at
 * construction, and writes ServiceRequest in the layout that kind 16 reads back. Kinds 0 to 2 read
 * bare values in a fixed order, and kind 8 and the fallback hand the Parcel to a constructor. The
 * other kinds read a framed object: beginObjectHeader returns an end position, a loop reads
 * numbered fields until that position and skips numbers it does not know, and finishObjectHeader
 * closes the frame. A field missing from the stream keeps the default set before the loop.
 * newArray uses the same kind numbers, so each kind must map to the same type in both switches.
 */
package app.parcel;

import android.accounts.Account;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.versionedparcelable.ParcelImpl;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import app.connection.ApiFeature;
import app.connection.ConnectionOutcome;
import app.core.ParcelReader;
import app.core.ParcelWriter;
import app.model.AccountRecord;
import app.model.BinderRecord;
import app.model.BundleRecord;
import app.model.CompoundRecord;
import app.model.FlagRecord;
import app.model.RecordInfo;
import app.model.ResultList;
import app.model.ServiceRequest;
import app.records.CodeRecord;
import app.records.IntentRecord;
import app.records.ToggleRecord;
import app.result.AccountEnvelope;
import app.result.ConnectionEnvelope;
import app.result.IntentResultRecord;
import app.result.StringListRecord;
import app.state.ParcelWrapper;

import java.util.ArrayList;

/**
 * One instance serves one type, chosen by kind, so a separate creator object is needed for each
 * parcelable type that shares this class.
 */
public final class SwitchingParcelCreator implements Parcelable.Creator {

    /**
     * The single flag that routes each {@link #createFromParcel(Parcel)}
     * call to the right per-type deserialiser.
     */
    public final int kind;

    /**
     * kind is not checked: any value outside 0 to 23, negative ones included, falls to the default
     * branch in both createFromParcel and newArray and yields a ParcelWrapper.
     */
    public SwitchingParcelCreator(int kind) {
        this.kind = kind;
    }

    /**
     * Writes a {@link ServiceRequest} into {@code dest} in the numbered-field
     * object layout that {@link #createFromParcel(Parcel)} reads back.
     */
    public static void writeToParcel(ServiceRequest request, Parcel dest, int flags) {
        // The position returned here must be passed to finishHeader after the last field, so every
        // field of the request has to be written between these two calls.
        int start = ParcelWriter.beginHeader(dest, 20293);
        // An int field is framed by a header carrying its field number and a size of 4, then the
        // raw int; the number here is what case 1 of kind 16 matches on when reading.
        ParcelWriter.writeHeader(dest, 1, 4);
        dest.writeInt(request.versionCode);
        ParcelWriter.writeHeader(dest, 2, 4);
        dest.writeInt(request.maxProtocolVersion);
        ParcelWriter.writeHeader(dest, 3, 4);
        dest.writeInt(request.minProtocolVersion);
        // The field number comes before the value, as in the header-based fields; field 4 is read
        // back with ParcelReader.readString in kind 16.
        ParcelWriter.writeString(dest, 4, request.callingPackage);
        // A null callback writes no field at all, not an empty one, so the kind 16 reader never
        // sees field 5 and leaves callback at its null default.
        if (request.callback != null) {
            // The binder field has no fixed size, so its header is opened here and finishHeader,
            // given binderStart, completes it once the binder is written.
            int binderStart = ParcelWriter.beginHeader(dest, 5);
            dest.writeStrongBinder(request.callback);
            ParcelWriter.finishHeader(dest, binderStart);
        }
        // Fields 6, 10 and 11 are typed arrays; kind 16 defaults them to the shared empty arrays
        // in ServiceRequest when a field is absent from the stream.
        ParcelWriter.writeTypedArray(dest, 6, request.scopes, flags);
        // A null extras is omitted; kind 16 then keeps its new Bundle() default, so a request sent
        // with null extras is read back with an empty Bundle, not null.
        if (request.extras != null) {
            int extrasStart = ParcelWriter.beginHeader(dest, 7);
            dest.writeBundle(request.extras);
            ParcelWriter.finishHeader(dest, extrasStart);
        }
        // Field 9 is never written, so numbering jumps from 8 to 10; the kind 16 reader has no
        // case 9 and would route it through skipUnknownField.
        ParcelWriter.writeParcelable(dest, 8, request.account, flags);
        ParcelWriter.writeTypedArray(dest, 10, request.featuresA, flags);
        ParcelWriter.writeTypedArray(dest, 11, request.featuresB, flags);
        ParcelWriter.writeHeader(dest, 12, 4);
        // Booleans go out as the ints 1 or 0 under a 4-byte header; kind 16 reads fields 12 and 14
        // back with readBoolean.
        dest.writeInt(request.flagOne ? 1 : 0);
        ParcelWriter.writeHeader(dest, 13, 4);
        dest.writeInt(request.extraVersion);
        ParcelWriter.writeHeader(dest, 14, 4);
        dest.writeInt(request.flagTwo ? 1 : 0);
        ParcelWriter.writeString(dest, 15, request.attributionTag);
        // Closing the outer header after field 15 lets a reader's beginObjectHeader find where
        // this object ends, so fields added later must be written before this call.
        ParcelWriter.finishHeader(dest, start);
    }

    /**
     * Returns Object, so callers must cast to the type that matches kind; a wrong kind reads the
     * bytes with the wrong layout instead of failing at once.
     */
    @Override
    public Object createFromParcel(Parcel in) {
        switch (kind) {
            // Kinds 0 to 2 have no field numbers or frame: values are read by position, so the
            // writer must emit them in exactly this order and count.
            case 0: {
                SimpleRecord record = new SimpleRecord();
                record.firstValue = in.readInt();
                record.secondValue = in.readInt();
                // Any int other than 1, including 2 or -1, reads as false.
                record.flag = in.readInt() == 1;
                return record;
            }
            case 1: {
                IntArrayRecord record = new IntArrayRecord();
                record.firstValue = in.readInt();
                record.secondValue = in.readInt();
                record.flag = in.readInt() == 1;
                // The count sits before the array data; a value of 0 or below leaves values as the
                // record's own default and reads nothing more for the array.
                int len = in.readInt();
                if (len > 0) {
                    record.values = new int[len];
                    // Parcel.readIntArray reads its own length from the stream and expects it to
                    // equal the array's length, so the writer puts the element count down twice,
                    // once as len and once inside the array.
                    in.readIntArray(record.values);
                }
                return record;
            }
            case 2: {
                ListRecord record = new ListRecord();
                record.firstValue = in.readInt();
                record.secondValue = in.readInt();
                // Each of the two int arrays has its own count; with firstCount of 3, three ints
                // fill firstValues before secondCount is read, and a count of 0 skips straight to
                // the next count.
                record.firstCount = in.readInt();
                if (record.firstCount > 0) {
                    record.firstValues = new int[record.firstCount];
                    in.readIntArray(record.firstValues);
                }
                record.secondCount = in.readInt();
                if (record.secondCount > 0) {
                    record.secondValues = new int[record.secondCount];
                    in.readIntArray(record.secondValues);
                }
                // The three flags follow both arrays, so a wrong count in either array shifts
                // every later read.
                record.flagOne = in.readInt() == 1;
                record.flagTwo = in.readInt() == 1;
                record.flagThree = in.readInt() == 1;
                // The class loader of IntArrayRecord is used to resolve the parcelable elements in
                // the list, which the writer is expected to have written with writeList.
                record.items = in.readArrayList(IntArrayRecord.class.getClassLoader());
                return record;
            }
            case 3: {
                // The returned end is the stream position where this object's frame stops; the
                // loop below reads fields until it is reached, and the same value must be passed
                // to finishObjectHeader.
                int end = ParcelReader.beginObjectHeader(in);
                String id = null;
                String idToken = null;
                String email = null;
                String displayName = null;
                Uri photoUrl = null;
                String serverAuthCode = null;
                String accessToken = null;
                // expirationTime stays 0 and every string stays null when the matching field is
                // absent, and the constructor receives those defaults unchanged.
                long expirationTime = 0;
                String obfuscatedId = null;
                ArrayList<com.google.android.gms.common.api.Scope> grantedScopes = null;
                String tokenId = null;
                int versionCode = 0;
                // Each reader helper must leave the position just past its field, or this loop
                // would reread bytes or overrun end.
                while (in.dataPosition() < end) {
                    int field = in.readInt();
                    // The cast to char keeps only the low 16 bits as the field number, while the
                    // full int is still handed to the reader so it can use the rest of the header.
                    switch ((char) field) {
                        case 1: versionCode = ParcelReader.readInt(in, field); break;
                        case 2: id = ParcelReader.readString(in, field); break;
                        case 3: idToken = ParcelReader.readString(in, field); break;
                        case 4: email = ParcelReader.readString(in, field); break;
                        case 5: displayName = ParcelReader.readString(in, field); break;
                        // Nested parcelables are read through the CREATOR of their own type, here
                        // Uri's, so their bytes follow that type's own layout.
                        case 6: photoUrl = ParcelReader.readParcelable(in, field, Uri.CREATOR); break;
                        case 7: serverAuthCode = ParcelReader.readString(in, field); break;
                        case 8: expirationTime = ParcelReader.readLong(in, field); break;
                        case 9: obfuscatedId = ParcelReader.readString(in, field); break;
                        case 10: grantedScopes = ParcelReader.createTypedArrayList(in, field, com.google.android.gms.common.api.Scope.CREATOR); break;
                        case 11: accessToken = ParcelReader.readString(in, field); break;
                        case 12: tokenId = ParcelReader.readString(in, field); break;
                        // Unknown field numbers are skipped rather than rejected, so a newer
                        // writer can add fields without breaking this reader.
                        default: ParcelReader.skipUnknownField(in, field); break;
                    }
                }
                // Called only after the loop has reached end, with the same end that
                // beginObjectHeader returned for this object.
                ParcelReader.finishObjectHeader(in, end);
                return new com.google.android.gms.auth.api.signin.GoogleSignInAccount(
                        versionCode, id, idToken, email, displayName, photoUrl,
                        serverAuthCode, expirationTime, obfuscatedId, grantedScopes,
                        accessToken, tokenId);
            }
            // Kind 4 builds a ConnectionOutcome; kinds 7, 12 and 23 nest this type through
            // ConnectionOutcome.CREATOR, so changes to it reach those kinds too.
            case 4: {
                int end = ParcelReader.beginObjectHeader(in);
                int resultCode = 0;
                int errorCode = 0;
                android.app.PendingIntent pendingIntent = null;
                String errorMessage = null;
                while (in.dataPosition() < end) {
                    int field = in.readInt();
                    switch ((char) field) {
                        case 1: resultCode = ParcelReader.readInt(in, field); break;
                        case 2: errorCode = ParcelReader.readInt(in, field); break;
                        // The PendingIntent is left null when field 3 is absent.
                        case 3: pendingIntent = ParcelReader.readParcelable(in, field, android.app.PendingIntent.CREATOR); break;
                        case 4: errorMessage = ParcelReader.readString(in, field); break;
                        default: ParcelReader.skipUnknownField(in, field); break;
                    }
                }
                ParcelReader.finishObjectHeader(in, end);
                return new ConnectionOutcome(resultCode, errorCode, pendingIntent, errorMessage);
            }
            // Kind 5 builds an ApiFeature, which kinds 14 and 16 read as typed arrays.
            case 5: {
                int end = ParcelReader.beginObjectHeader(in);
                String name = null;
                // versionMajor defaults to -1 and not 0, so an absent field 3 is passed on as -1.
                long versionMajor = -1;
                int versionMinor = 0;
                while (in.dataPosition() < end) {
                    int field = in.readInt();
                    switch ((char) field) {
                        case 1: name = ParcelReader.readString(in, field); break;
                        case 2: versionMinor = ParcelReader.readInt(in, field); break;
                        case 3: versionMajor = ParcelReader.readLong(in, field); break;
                        default: ParcelReader.skipUnknownField(in, field); break;
                    }
                }
                ParcelReader.finishObjectHeader(in, end);
                // The constructor takes versionMajor first although it is field 3, so the argument
                // order differs from the field numbers.
                return new ApiFeature(versionMajor, name, versionMinor);
            }
            // Field 1 carries the int and field 2 the string, while the constructor takes scopeUri
            // first.
            case 6: {
                int end = ParcelReader.beginObjectHeader(in);
                String scopeUri = null;
                int credentialUsageStatus = 0;
                while (in.dataPosition() < end) {
                    int field = in.readInt();
                    switch ((char) field) {
                        case 1: credentialUsageStatus = ParcelReader.readInt(in, field); break;
                        case 2: scopeUri = ParcelReader.readString(in, field); break;
                        default: ParcelReader.skipUnknownField(in, field); break;
                    }
                }
                ParcelReader.finishObjectHeader(in, end);
                return new com.google.android.gms.common.api.Scope(scopeUri, credentialUsageStatus);
            }
            // Field 4 nests a whole framed ConnectionOutcome read through its own creator, and it
            // stays null when absent.
            case 7: {
                int end = ParcelReader.beginObjectHeader(in);
                int code = 0;
                String statusMessage = null;
                android.app.PendingIntent resolutionIntent = null;
                ConnectionOutcome connectionResult = null;
                while (in.dataPosition() < end) {
                    int field = in.readInt();
                    switch ((char) field) {
                        case 1: code = ParcelReader.readInt(in, field); break;
                        case 2: statusMessage = ParcelReader.readString(in, field); break;
                        case 3: resolutionIntent = ParcelReader.readParcelable(in, field, android.app.PendingIntent.CREATOR); break;
                        case 4: connectionResult = ParcelReader.readParcelable(in, field, ConnectionOutcome.CREATOR); break;
                        default: ParcelReader.skipUnknownField(in, field); break;
                    }
                }
                ParcelReader.finishObjectHeader(in, end);
                return new com.google.android.gms.common.api.Status(code, statusMessage, resolutionIntent, connectionResult);
            }
            // Kind 8 has no frame here: ParcelImpl's constructor reads its own data from the
            // Parcel's current position.
            case 8: {
                return new androidx.versionedparcelable.ParcelImpl(in);
            }
            // Field 2 is a list of RecordInfo, each read with the kind 10 layout through
            // RecordInfo.CREATOR, and it stays null when absent.
            case 9: {
                int end = ParcelReader.beginObjectHeader(in);
                int code = 0;
                ArrayList<app.model.RecordInfo> infos = null;
                while (in.dataPosition() < end) {
                    int field = in.readInt();
                    switch ((char) field) {
                        case 1: code = ParcelReader.readInt(in, field); break;
                        case 2: infos = ParcelReader.createTypedArrayList(in, field, app.model.RecordInfo.CREATOR); break;
                        default: ParcelReader.skipUnknownField(in, field); break;
                    }
                }
                ParcelReader.finishObjectHeader(in, end);
                return new app.model.ResultList(code, infos);
            }
            // Nine fields, read in number order into locals; every field left out keeps the
            // default set here.
            case 10: {
                int end = ParcelReader.beginObjectHeader(in);
                int first = 0;
                int second = 0;
                int third = 0;
                long longValue = 0;
                long lastSyncTimestamp = 0;
                String packageName = null;
                String droppedTokenId = null;
                int reserved = 0;
                // statusCode defaults to -1 and not 0 when field 9 is missing.
                int statusCode = -1;
                while (in.dataPosition() < end) {
                    int field = in.readInt();
                    switch ((char) field) {
                        case 1: first = ParcelReader.readInt(in, field); break;
                        case 2: second = ParcelReader.readInt(in, field); break;
                        case 3: third = ParcelReader.readInt(in, field); break;
                        case 4: longValue = ParcelReader.readLong(in, field); break;
                        case 5: lastSyncTimestamp = ParcelReader.readLong(in, field); break;
                        case 6: packageName = ParcelReader.readString(in, field); break;
                        case 7: droppedTokenId = ParcelReader.readString(in, field); break;
                        case 8: reserved = ParcelReader.readInt(in, field); break;
                        case 9: statusCode = ParcelReader.readInt(in, field); break;
                        default: ParcelReader.skipUnknownField(in, field); break;
                    }
                }
                ParcelReader.finishObjectHeader(in, end);
                return new app.model.RecordInfo(first, second, third, longValue, lastSyncTimestamp,
                        packageName, droppedTokenId, reserved, statusCode);
            }
            // Kind 11 builds an AccountRecord, the type that kind 22 nests as field 2.
            case 11: {
                int end = ParcelReader.beginObjectHeader(in);
                int sessionId = 0;
                Account account = null;
                int flags = 0;
                com.google.android.gms.auth.api.signin.GoogleSignInAccount googleSignInAccount = null;
                while (in.dataPosition() < end) {
                    int field = in.readInt();
                    switch ((char) field) {
                        case 1: sessionId = ParcelReader.readInt(in, field); break;
                        case 2: account = ParcelReader.readParcelable(in, field, Account.CREATOR); break;
                        case 3: flags = ParcelReader.readInt(in, field); break;
                        // This nested sign-in account uses the kind 3 layout through the
                        // GoogleSignInAccount creator.
                        case 4: googleSignInAccount = ParcelReader.readParcelable(in, field,
                                com.google.android.gms.auth.api.signin.GoogleSignInAccount.CREATOR); break;
                        default: ParcelReader.skipUnknownField(in, field); break;
                    }
                }
                ParcelReader.finishObjectHeader(in, end);
                return new app.model.AccountRecord(sessionId, account, flags, googleSignInAccount);
            }
            // Kind 12 builds a BinderRecord, the type that kind 23 nests as field 3.
            case 12: {
                int end = ParcelReader.beginObjectHeader(in);
                int sequence = 0;
                IBinder callback = null;
                ConnectionOutcome extra = null;
                boolean hasExtra = false;
                boolean isBound = false;
                while (in.dataPosition() < end) {
                    int field = in.readInt();
                    switch ((char) field) {
                        case 1: sequence = ParcelReader.readInt(in, field); break;
                        // The binder is read by hand: readSize gives the field's byte size, and
                        // the start position is saved so the read can be realigned afterwards.
                        case 2: {
                            int binderSize = ParcelReader.readSize(in, field);
                            int binderStart = in.dataPosition();
                            // A size of 0 means the field is present but empty, so callback stays
                            // null and nothing else is read.
                            if (binderSize == 0) {
                                callback = null;
                            } else {
                                callback = in.readStrongBinder();
                                // readStrongBinder may not consume exactly binderSize bytes, so
                                // the position is set to binderStart plus binderSize to land on
                                // the next field header.
                                in.setDataPosition(binderStart + binderSize);
                            }
                            break;
                        }
                        case 3: extra = ParcelReader.readParcelable(in, field,
                                ConnectionOutcome.CREATOR); break;
                        // Fields 4 and 5 come through readBoolean, unlike the raw int compared
                        // with 1 in kinds 0 to 2.
                        case 4: hasExtra = ParcelReader.readBoolean(in, field); break;
                        case 5: isBound = ParcelReader.readBoolean(in, field); break;
                        default: ParcelReader.skipUnknownField(in, field); break;
                    }
                }
                ParcelReader.finishObjectHeader(in, end);
                return new app.model.BinderRecord(sequence, callback, extra, hasExtra, isBound);
            }
            // Kind 13 builds a FlagRecord, the type that kind 15 nests as field 1.
            case 13: {
                int end = ParcelReader.beginObjectHeader(in);
                int flag = 0;
                boolean isActive = false;
                boolean pendingFlag = false;
                int elements = 0;
                int contentLength = 0;
                while (in.dataPosition() < end) {
                    int field = in.readInt();
                    switch ((char) field) {
                        case 1: flag = ParcelReader.readInt(in, field); break;
                        case 2: isActive = ParcelReader.readBoolean(in, field); break;
                        case 3: pendingFlag = ParcelReader.readBoolean(in, field); break;
                        case 4: elements = ParcelReader.readInt(in, field); break;
                        case 5: contentLength = ParcelReader.readInt(in, field); break;
                        default: ParcelReader.skipUnknownField(in, field); break;
                    }
                }
                ParcelReader.finishObjectHeader(in, end);
                // All five values go to the constructor in field-number order.
                return new app.model.FlagRecord(flag, isActive, pendingFlag, elements, contentLength);
            }
            // Kind 14 builds a BundleRecord whose field 4 nests a CompoundRecord read with the
            // kind 15 layout.
            case 14: {
                int end = ParcelReader.beginObjectHeader(in);
                int callerVersion = 0;
                Bundle extras = null;
                ApiFeature[] apiFeatures = null;
                CompoundRecord compound = null;
                while (in.dataPosition() < end) {
                    int field = in.readInt();
                    switch ((char) field) {
                        case 1: {
                            int bundleLength = ParcelReader.readSize(in, field);
                            int bundleStart = in.dataPosition();
                            // A zero-sized bundle field gives null extras and reads nothing.
                            if (bundleLength == 0) {
                                extras = null;
                            } else {
                                extras = in.readBundle();
                                // Resetting to bundleStart plus bundleLength keeps the loop
                                // aligned even when readBundle consumes a different number of
                                // bytes than the field size states.
                                in.setDataPosition(bundleStart + bundleLength);
                            }
                            break;
                        }
                        case 2: apiFeatures = ParcelReader.createTypedArray(in, field,
                                ApiFeature.CREATOR); break;
                        // callerVersion is field 3 even though it is declared first.
                        case 3: callerVersion = ParcelReader.readInt(in, field); break;
                        case 4: compound = ParcelReader.readParcelable(in, field,
                                CompoundRecord.CREATOR); break;
                        default: ParcelReader.skipUnknownField(in, field); break;
                    }
                }
                ParcelReader.finishObjectHeader(in, end);
                // Unlike the other framed kinds, BundleRecord is filled by field assignment after
                // a no-argument constructor, so values not set here keep that class's defaults.
                BundleRecord record = new BundleRecord();
                record.extras = extras;
                record.apiFeatures = apiFeatures;
                record.callerVersion = callerVersion;
                record.compound = compound;
                return record;
            }
            // Kind 15 builds a CompoundRecord, nesting a FlagRecord in field 1 and two int arrays
            // in fields 4 and 6.
            case 15: {
                int end = ParcelReader.beginObjectHeader(in);
                FlagRecord flagRecord = null;
                boolean flagValue = false;
                boolean otherFlag = false;
                int[] ids = null;
                int contourCount = 0;
                int[] markers = null;
                while (in.dataPosition() < end) {
                    int field = in.readInt();
                    switch ((char) field) {
                        case 1: flagRecord = ParcelReader.readParcelable(in, field,
                                FlagRecord.CREATOR); break;
                        case 2: flagValue = ParcelReader.readBoolean(in, field); break;
                        case 3: otherFlag = ParcelReader.readBoolean(in, field); break;
                        // readSize gives the byte size of the int-array field, and save marks
                        // where its data begins.
                        case 4: {
                            int size = ParcelReader.readSize(in, field);
                            int save = in.dataPosition();
                            if (size == 0) {
                                ids = null;
                            } else {
                                // createIntArray reads the array's own length prefix and allocates
                                // to match, so no separate count field is needed.
                                ids = in.createIntArray();
                                // The position is forced to save plus size so the next field
                                // header is read from the right place whatever createIntArray
                                // consumed.
                                in.setDataPosition(save + size);
                            }
                            break;
                        }
                        // contourCount is a separate field and is not derived from either array's
                        // length.
                        case 5: contourCount = ParcelReader.readInt(in, field); break;
                        case 6: {
                            int size = ParcelReader.readSize(in, field);
                            int save = in.dataPosition();
                            if (size == 0) {
                                markers = null;
                            } else {
                                // The markers array uses the same size-and-realign steps as field
                                // 4, with its own saved position.
                                markers = in.createIntArray();
                                in.setDataPosition(save + size);
                            }
                            break;
                        }
                        default: ParcelReader.skipUnknownField(in, field); break;
                    }
                }
                ParcelReader.finishObjectHeader(in, end);
                return new CompoundRecord(flagRecord, flagValue, otherFlag, ids, contourCount, markers);
            }
            // Kind 16 reads the layout written by writeToParcel, with the same field numbers, so
            // both must change together.
            case 16: {
                int end = ParcelReader.beginObjectHeader(in);
                // extras starts as an empty Bundle, so a stream with no field 7, as writeToParcel
                // produces for null extras, yields an empty Bundle; only a zero-sized field 7
                // yields null.
                Bundle extras = new Bundle();
                // The typed arrays default to the shared empty arrays in ServiceRequest, not null,
                // when fields 6, 10 or 11 are absent.
                Scope[] scopes = ServiceRequest.EMPTY_SCOPES;
                ApiFeature[] featuresA = ServiceRequest.EMPTY_FEATURES;
                ApiFeature[] featuresB = ServiceRequest.EMPTY_FEATURES;
                String callingPackage = null;
                String attributionTag = null;
                IBinder callback = null;
                Account account = null;
                // The three version ints and extraVersion default to 0 when their fields are
                // absent.
                int versionCode = 0;
                int maxProtocolVersion = 0;
                int minProtocolVersion = 0;
                boolean flagOne = false;
                int extraVersion = 0;
                boolean flagTwo = false;
                while (in.dataPosition() < end) {
                    int field = in.readInt();
                    switch ((char) field) {
                        case 1: versionCode = ParcelReader.readInt(in, field); break;
                        case 2: maxProtocolVersion = ParcelReader.readInt(in, field); break;
                        case 3: minProtocolVersion = ParcelReader.readInt(in, field); break;
                        case 4: callingPackage = ParcelReader.readString(in, field); break;
                        // Same binder handling as kind 12: a zero size leaves callback null, and
                        // otherwise the position is realigned past the field.
                        case 5: {
                            int binderSize = ParcelReader.readSize(in, field);
                            int binderStart = in.dataPosition();
                            if (binderSize == 0) {
                                callback = null;
                            } else {
                                callback = in.readStrongBinder();
                                in.setDataPosition(binderStart + binderSize);
                            }
                            break;
                        }
                        case 6: scopes = ParcelReader.createTypedArray(in, field, Scope.CREATOR); break;
                        case 7: {
                            int bundleSize = ParcelReader.readSize(in, field);
                            int bundleStart = in.dataPosition();
                            // A present but zero-sized field 7 replaces the empty default with
                            // null, which differs from the field being absent.
                            if (bundleSize == 0) {
                                extras = null;
                            } else {
                                extras = in.readBundle();
                                in.setDataPosition(bundleStart + bundleSize);
                            }
                            break;
                        }
                        // Field 9 has no case, matching writeToParcel, which never writes it.
                        case 8: account = ParcelReader.readParcelable(in, field, Account.CREATOR); break;
                        case 10: featuresA = ParcelReader.createTypedArray(in, field, ApiFeature.CREATOR); break;
                        case 11: featuresB = ParcelReader.createTypedArray(in, field, ApiFeature.CREATOR); break;
                        case 12: flagOne = ParcelReader.readBoolean(in, field); break;
                        case 13: extraVersion = ParcelReader.readInt(in, field); break;
                        case 14: flagTwo = ParcelReader.readBoolean(in, field); break;
                        case 15: attributionTag = ParcelReader.readString(in, field); break;
                        default: ParcelReader.skipUnknownField(in, field); break;
                    }
                }
                // The constructor takes the values in field order, with the field 9 slot left out.
                ParcelReader.finishObjectHeader(in, end);
                return new ServiceRequest(versionCode, maxProtocolVersion, minProtocolVersion,
                        callingPackage, callback, scopes, extras, account, featuresA, featuresB,
                        flagOne, extraVersion, flagTwo, attributionTag);
            }
            // Kind 17 builds a ToggleRecord from a boolean in field 1 and an int in field 2.
            case 17: {
                int end = ParcelReader.beginObjectHeader(in);
                boolean visible = false;
                int limit = 0;
                while (in.dataPosition() < end) {
                    int field = in.readInt();
                    switch ((char) field) {
                        case 1: visible = ParcelReader.readBoolean(in, field); break;
                        case 2: limit = ParcelReader.readInt(in, field); break;
                        default: ParcelReader.skipUnknownField(in, field); break;
                    }
                }
                ParcelReader.finishObjectHeader(in, end);
                // The constructor takes limit first, the reverse of the field numbering.
                return new ToggleRecord(limit, visible);
            }
            // Only field 1 is known here; any other field is skipped, and a stream without field 1
            // gives an IntentRecord holding null.
            case 18: {
                int end = ParcelReader.beginObjectHeader(in);
                PendingIntent intent = null;
                while (in.dataPosition() < end) {
                    int field = in.readInt();
                    switch ((char) field) {
                        case 1: intent = ParcelReader.readParcelable(in, field, PendingIntent.CREATOR); break;
                        default: ParcelReader.skipUnknownField(in, field); break;
                    }
                }
                ParcelReader.finishObjectHeader(in, end);
                return new IntentRecord(intent);
            }
            // Kind 19 builds a CodeRecord; result defaults to false when field 2 is absent.
            case 19: {
                int end = ParcelReader.beginObjectHeader(in);
                int code = 0;
                boolean result = false;
                while (in.dataPosition() < end) {
                    int field = in.readInt();
                    switch ((char) field) {
                        case 1: code = ParcelReader.readInt(in, field); break;
                        case 2: result = ParcelReader.readBoolean(in, field); break;
                        default: ParcelReader.skipUnknownField(in, field); break;
                    }
                }
                ParcelReader.finishObjectHeader(in, end);
                return new CodeRecord(code, result);
            }
            // The Intent in field 3 is read through Intent.CREATOR and stays null when absent.
            case 20: {
                int end = ParcelReader.beginObjectHeader(in);
                int resultCode = 0;
                int requestCode = 0;
                Intent data = null;
                while (in.dataPosition() < end) {
                    int field = in.readInt();
                    switch ((char) field) {
                        case 1: resultCode = ParcelReader.readInt(in, field); break;
                        case 2: requestCode = ParcelReader.readInt(in, field); break;
                        case 3: data = ParcelReader.readParcelable(in, field, Intent.CREATOR); break;
                        default: ParcelReader.skipUnknownField(in, field); break;
                    }
                }
                ParcelReader.finishObjectHeader(in, end);
                return new IntentResultRecord(resultCode, requestCode, data);
            }
            // Kind 21 pairs a list of strings with a single string field.
            case 21: {
                int end = ParcelReader.beginObjectHeader(in);
                ArrayList<String> tokens = null;
                String pageToken = null;
                while (in.dataPosition() < end) {
                    int field = in.readInt();
                    switch ((char) field) {
                        // The string list uses the same size, save and realign steps as the
                        // hand-read fields above, and a zero size leaves tokens null.
                        case 1: {
                            int tokenSize = ParcelReader.readSize(in, field);
                            int tokenStart = in.dataPosition();
                            if (tokenSize == 0) {
                                tokens = null;
                            } else {
                                // createStringArrayList reads the list's own element count from
                                // the stream, so the field size is used only to realign the
                                // position afterwards.
                                tokens = in.createStringArrayList();
                                in.setDataPosition(tokenStart + tokenSize);
                            }
                            break;
                        }
                        case 2: pageToken = ParcelReader.readString(in, field); break;
                        default: ParcelReader.skipUnknownField(in, field); break;
                    }
                }
                ParcelReader.finishObjectHeader(in, end);
                return new StringListRecord(tokens, pageToken);
            }
            // Kind 22 wraps an int code and an AccountRecord read with the kind 11 layout.
            case 22: {
                int end = ParcelReader.beginObjectHeader(in);
                int code = 0;
                AccountRecord accData = null;
                while (in.dataPosition() < end) {
                    int field = in.readInt();
                    switch ((char) field) {
                        case 1: code = ParcelReader.readInt(in, field); break;
                        case 2: accData = ParcelReader.readParcelable(in, field,
                                AccountRecord.CREATOR); break;
                        default: ParcelReader.skipUnknownField(in, field); break;
                    }
                }
                ParcelReader.finishObjectHeader(in, end);
                return new AccountEnvelope(code, accData);
            }
            // Kind 23 nests two framed objects, a ConnectionOutcome (kind 4 layout) and a
            // BinderRecord (kind 12 layout), each with its own frame inside this one.
            case 23: {
                int end = ParcelReader.beginObjectHeader(in);
                int code = 0;
                ConnectionOutcome response = null;
                BinderRecord inner = null;
                while (in.dataPosition() < end) {
                    int field = in.readInt();
                    switch ((char) field) {
                        case 1: code = ParcelReader.readInt(in, field); break;
                        case 2: response = ParcelReader.readParcelable(in, field,
                                ConnectionOutcome.CREATOR); break;
                        case 3: inner = ParcelReader.readParcelable(in, field,
                                BinderRecord.CREATOR); break;
                        default: ParcelReader.skipUnknownField(in, field); break;
                    }
                }
                ParcelReader.finishObjectHeader(in, end);
                return new ConnectionEnvelope(code, response, inner);
            }
            // Any kind without a case ends up here, including negative or too-large values.
            default: {
                ParcelWrapper record = new ParcelWrapper(in);
                // The int is read only after the ParcelWrapper constructor has done its own reads
                // from the Parcel, so it comes after those bytes in the stream.
                record.value = in.readInt();
                return record;
            }
        }
    }

    /**
     * Arrays must have the element type that createFromParcel returns for the same kind, or
     * storing its results in them would fail with an ArrayStoreException.
     */
    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 0: return new SimpleRecord[size];
            case 1: return new IntArrayRecord[size];
            case 2: return new ListRecord[size];
            case 3: return new com.google.android.gms.auth.api.signin.GoogleSignInAccount[size];
            case 4: return new ConnectionOutcome[size];
            case 5: return new ApiFeature[size];
            case 6: return new com.google.android.gms.common.api.Scope[size];
            case 7: return new com.google.android.gms.common.api.Status[size];
            case 8: return new androidx.versionedparcelable.ParcelImpl[size];
            case 9: return new app.model.ResultList[size];
            case 10: return new app.model.RecordInfo[size];
            case 11: return new AccountRecord[size];
            case 12: return new BinderRecord[size];
            case 13: return new FlagRecord[size];
            case 14: return new BundleRecord[size];
            case 15: return new CompoundRecord[size];
            case 16: return new ServiceRequest[size];
            case 17: return new ToggleRecord[size];
            case 18: return new IntentRecord[size];
            case 19: return new CodeRecord[size];
            case 20: return new IntentResultRecord[size];
            case 21: return new StringListRecord[size];
            case 22: return new AccountEnvelope[size];
            case 23: return new ConnectionEnvelope[size];
            // Mirrors the fallback in createFromParcel, so an unknown kind gives ParcelWrapper
            // arrays.
            default: return new ParcelWrapper[size];
        }
    }
}
