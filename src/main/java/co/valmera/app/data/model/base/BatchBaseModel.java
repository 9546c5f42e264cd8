/*
 * Carries a batch's id, code and name between screens as a Parcelable. The parcel constructor and
 * writeToParcel move the three fields in the same order, and CREATOR relies on that order to
 * rebuild the object.
 */
package co.valmera.app.data.model.base;

import android.os.Parcel;
import android.os.Parcelable;

/** A batch as screens hand it to each other: its id, code and name. */
public class BatchBaseModel implements Parcelable {
    private int batchId;
    private String batchCode;
    private String name;

    public BatchBaseModel(int batchId, String batchCode, String name) {
        this.batchId = batchId;
        this.batchCode = batchCode;
        this.name = name;
    }

    /**
     * Reads int, string, string in the order writeToParcel writes them; reordering either side
     * without the other would shift values into the wrong fields.
     */
    protected BatchBaseModel(Parcel in) {
        batchId = in.readInt();
        batchCode = in.readString();
        name = in.readString();
    }

    public int getBatchId() {
        return batchId;
    }

    public String getBatchCode() {
        return batchCode;
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(batchId);
        dest.writeString(batchCode);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BatchBaseModel> CREATOR = new Creator<BatchBaseModel>() {
        @Override
        public BatchBaseModel createFromParcel(Parcel in) {
            return new BatchBaseModel(in);
        }

        @Override
        public BatchBaseModel[] newArray(int size) {
            return new BatchBaseModel[size];
        }
    };
}
