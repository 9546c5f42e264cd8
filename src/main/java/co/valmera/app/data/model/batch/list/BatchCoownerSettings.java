/*
 * Holds three co-owner permission codes for a batch and carries them as a Parcelable, so they can
 * travel inside a BatchList's parcel.
 */
package co.valmera.app.data.model.batch.list;

import android.os.Parcel;
import android.os.Parcelable;

/** What a batch's co-owner may manage (Analytics.PermissionStatus values). */
public class BatchCoownerSettings implements Parcelable {
    private int studentManagementPermission;
    private int homeworkManagementPermission;
    private int resourceManagementPermission;

    /**
     * The only declared constructor reads a Parcel; it takes the three ints in student, homework,
     * resource order, the same order writeToParcel writes them.
     */
    protected BatchCoownerSettings(Parcel in) {
        studentManagementPermission = in.readInt();
        homeworkManagementPermission = in.readInt();
        resourceManagementPermission = in.readInt();
    }

    /**
     * Each getter returns the raw int code; comparing it to the permission status values is left
     * to callers.
     */
    public int getStudentManagementPermission() {
        return studentManagementPermission;
    }

    public int getHomeworkManagementPermission() {
        return homeworkManagementPermission;
    }

    public int getResourceManagementPermission() {
        return resourceManagementPermission;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(studentManagementPermission);
        dest.writeInt(homeworkManagementPermission);
        dest.writeInt(resourceManagementPermission);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BatchCoownerSettings> CREATOR = new Creator<BatchCoownerSettings>() {
        @Override
        public BatchCoownerSettings createFromParcel(Parcel in) {
            return new BatchCoownerSettings(in);
        }

        @Override
        public BatchCoownerSettings[] newArray(int size) {
            return new BatchCoownerSettings[size];
        }
    };
}
