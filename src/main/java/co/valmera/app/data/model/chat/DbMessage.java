/*
 * A chat message's chat id and text, parcelable so it can be put in an Intent or Bundle;
 * GlobalSocketEvent carries one as its data.
 */
package co.valmera.app.data.model.chat;

import android.os.Parcel;
import android.os.Parcelable;

/** A chat message: its chat and text. */
public class DbMessage implements Parcelable {
    private String chatId;
    private String text;

    /**
     * The only declared constructor reads the chat id before the text, matching writeToParcel;
     * either can come back null if it was written as null.
     */
    protected DbMessage(Parcel in) {
        chatId = in.readString();
        text = in.readString();
    }

    public String getChatId() {
        return chatId;
    }

    public String getText() {
        return text;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(chatId);
        dest.writeString(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DbMessage> CREATOR = new Creator<DbMessage>() {
        @Override
        public DbMessage createFromParcel(Parcel in) {
            return new DbMessage(in);
        }

        @Override
        public DbMessage[] newArray(int size) {
            return new DbMessage[size];
        }
    };
}
