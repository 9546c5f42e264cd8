/*
 * A Parcelable bottom-sheet option that holds a nullable label, an icon int and a type int;
 * CREATOR and the Parcel constructor rebuild what writeToParcel wrote.
 */
package co.valmera.app.ui.common.bottomSheet

import android.os.Parcel
import android.os.Parcelable

/** One option of a bottom sheet: its label, icon and type. */
class MyBottomSheetDTO(val title: String?, val icon: Int, val type: Int) : Parcelable {
    /**
     * Reads in the order writeToParcel writes: title, then icon, then type.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readInt(), parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeInt(icon)
        parcel.writeInt(type)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<MyBottomSheetDTO> {
        override fun createFromParcel(parcel: Parcel) = MyBottomSheetDTO(parcel)
        override fun newArray(size: Int) = arrayOfNulls<MyBottomSheetDTO>(size)
    }
}
