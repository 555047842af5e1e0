/*
 * Carries a blob's ids, file name, description and a sub-type-change flag as a Parcelable, so it
 * can travel between Android components. The factories either fill it from a stored Blob or leave
 * the blob id empty for a file not yet saved. writeToParcel and CREATOR must write and read the
 * six values in the same order: three UUIDs as strings, then file name, description, and the flag
 * as an int.
 */
package cz.solmetro.sfa.utils;

import android.os.Parcel;
import android.os.Parcelable;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.utils.TextUtils;

import java.util.UUID;

public class BlobShortParcelable implements Parcelable {
    public static final Parcelable.Creator<BlobShortParcelable> CREATOR = new Parcelable.Creator<BlobShortParcelable>() {
        @Override
        public BlobShortParcelable createFromParcel(Parcel in) {
            // Reads follow writeToParcel's order exactly; swapping two of these lines would, for
            // example, put the file name into the description.
            String uid = in.readString();
            String blobTypeUid = in.readString();
            String blobSubTypeUid = in.readString();
            String filename = in.readString();
            String description = in.readString();
            int canBeSubTypeChanged = in.readInt();

            BlobShortParcelable pdm = new BlobShortParcelable();
            // A null string means the UUID was null when written, so nulls round-trip instead of
            // making UUID.fromString throw.
            pdm.blobUid = uid == null ? null : UUID.fromString(uid);
            pdm.blobTypeUid = blobTypeUid == null ? null : UUID.fromString(blobTypeUid);
            pdm.blobSubTypeUid = blobSubTypeUid == null ? null : UUID.fromString(blobSubTypeUid);
            pdm.filename = filename;
            pdm.description = description;
            // Any value other than 1 reads as false; writeToParcel only ever writes 1 or 0.
            pdm.canBeSubTypeChanged = canBeSubTypeChanged == 1;

            return pdm;
        }

        @Override
        public BlobShortParcelable[] newArray(int size) {
            return new BlobShortParcelable[size];
        }
    };
    public UUID blobUid;
    public UUID blobTypeUid;
    public UUID blobSubTypeUid;
    public String description;
    public String filename;
    public boolean canBeSubTypeChanged;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(blobUid == null ? null : blobUid.toString());
        dest.writeString(blobTypeUid == null ? null : blobTypeUid.toString());
        dest.writeString(blobSubTypeUid == null ? null : blobSubTypeUid.toString());
        dest.writeString(filename);
        dest.writeString(description);
        dest.writeInt(canBeSubTypeChanged ? 1 : 0);
    }

    public static BlobShortParcelable createFromBlob(Blob blob, boolean canBeSubTypeChanged) {
        BlobShortParcelable pdi = new BlobShortParcelable();
        pdi.blobUid = blob.getId();
        // getType() is dereferenced without a check, so the blob must have a type; the sub-type
        // below is optional and stays null when absent.
        pdi.blobTypeUid = blob.getType().getId();

        if (blob.getSubType() != null)
            pdi.blobSubTypeUid = blob.getSubType().getId();

        pdi.filename = blob.getUniqueName();
        pdi.description = blob.getDescription();
        pdi.canBeSubTypeChanged = canBeSubTypeChanged;
        return pdi;
    }

    public static BlobShortParcelable createEmpty(UUID blobType, UUID blobSubType, boolean canBeSubTypeChanged) {
        BlobShortParcelable pdi = new BlobShortParcelable();
        pdi.blobUid = null;
        pdi.blobTypeUid = blobType;
        pdi.blobSubTypeUid = blobSubType;
        pdi.filename = null;
        pdi.description = null;
        pdi.canBeSubTypeChanged = canBeSubTypeChanged;
        return pdi;
    }

    public static BlobShortParcelable createEmpty(UUID blobType, UUID blobSubType, boolean canBeSubTypeChanged, String filename) {
        BlobShortParcelable pdi = BlobShortParcelable.createEmpty(blobType, blobSubType, canBeSubTypeChanged);

        pdi.filename = TextUtils.removeAccents(filename);
        pdi.filename = TextUtils.replaceSpecialCharacters(pdi.filename, "_", true, true);

        // Example: a cleaned name of 300 characters keeps its first 210, then gets an underscore,
        // a 36-character random UUID and the extension, giving 251 characters; a name of 211 or
        // fewer characters is kept whole.
        if (pdi.filename.length() > 211) {
            pdi.filename = pdi.filename.substring(0, 210);
        }

        pdi.filename += "_" + UUID.randomUUID().toString();
        pdi.filename += ".jpg";
        return pdi;
    }
}
