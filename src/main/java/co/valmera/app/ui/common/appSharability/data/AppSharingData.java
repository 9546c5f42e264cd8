/*
 * A Parcelable holder for a share title and share text, so the pair can travel in Intents or
 * Bundles. The Parcel constructor rebuilds an instance, writeToParcel flattens one, and CREATOR is
 * what Android uses to call the constructor.
 */
package co.valmera.app.ui.common.appSharability.data;

import android.os.Parcel;
import android.os.Parcelable;

/** What the backend offers to share after something is added: a title and the text to share. */
public class AppSharingData implements Parcelable {
    private String title;
    private String shareText;

    /**
     * Reads title, then shareText, in the order writeToParcel writes them. Changing one order
     * without the other swaps the two values.
     */
    protected AppSharingData(Parcel in) {
        title = in.readString();
        shareText = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public String getShareText() {
        return shareText;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(shareText);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild instances from a Parcel.
     */
    public static final Creator<AppSharingData> CREATOR = new Creator<AppSharingData>() {
        @Override
        public AppSharingData createFromParcel(Parcel in) {
            return new AppSharingData(in);
        }

        @Override
        public AppSharingData[] newArray(int size) {
            return new AppSharingData[size];
        }
    };
}
