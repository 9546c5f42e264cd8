/*
 * A selectable id-and-name item that can pass between screens as a Parcelable, with its selection
 * mark travelling along with it.
 */
package co.valmera.app.data.model.base;

import android.os.Parcel;
import android.os.Parcelable;

/** A named item with an id, such as a tag, that a list can mark selected. */
public class NameId implements Parcelable {
    private int id;
    private String name;
    private boolean selected;

    /**
     * Leaves selected false, so a new item starts unselected.
     */
    public NameId(int id, String name) {
        this.id = id;
        this.name = name;
    }

    protected NameId(Parcel in) {
        id = in.readInt();
        name = in.readString();
        // The flag travels as one byte, written as 1 or 0 by writeToParcel; any non-zero byte
        // reads back as true.
        selected = in.readByte() != 0;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * The only mutable field, so lists flip selection on the same instance they hold.
     */
    public void setIsSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NameId> CREATOR = new Creator<NameId>() {
        @Override
        public NameId createFromParcel(Parcel in) {
            return new NameId(in);
        }

        @Override
        public NameId[] newArray(int size) {
            return new NameId[size];
        }
    };
}
