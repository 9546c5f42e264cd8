/*
 * Describes one batch and can be passed between screens as a Parcelable, with its co-owner
 * settings nested inside the same parcel.
 */
package co.valmera.app.data.model.batch.list;

import android.os.Parcel;
import android.os.Parcelable;

/** A batch: its id, code, name and owner, and the signed-in tutor's co-owner settings if any. */
public class BatchList implements Parcelable {
    private int batchId;
    private String batchCode;
    private String name;
    private int ownerId;
    /**
     * May be null; writeParcelable writes a null marker for it and readParcelable then returns
     * null, so callers must check before reading permissions.
     */
    private BatchCoownerSettings coownerSettings;

    protected BatchList(Parcel in) {
        batchId = in.readInt();
        batchCode = in.readString();
        name = in.readString();
        ownerId = in.readInt();
        // Needs BatchCoownerSettings' class loader so the nested CREATOR can be found; this read
        // comes last because writeToParcel writes it last.
        coownerSettings = in.readParcelable(BatchCoownerSettings.class.getClassLoader());
    }

    public int getBatchId() {
        return batchId;
    }

    public String getBatchCode() {
        return batchCode;
    }

    /**
     * The batch code is the only field with a setter, so a changed code can be written into an
     * existing instance.
     */
    public void setBatchCode(String batchCode) {
        this.batchCode = batchCode;
    }

    public String getName() {
        return name;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public BatchCoownerSettings getCoownerSettings() {
        return coownerSettings;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(batchId);
        dest.writeString(batchCode);
        dest.writeString(name);
        dest.writeInt(ownerId);
        dest.writeParcelable(coownerSettings, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BatchList> CREATOR = new Creator<BatchList>() {
        @Override
        public BatchList createFromParcel(Parcel in) {
            return new BatchList(in);
        }

        @Override
        public BatchList[] newArray(int size) {
            return new BatchList[size];
        }
    };
}
