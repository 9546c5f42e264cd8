package co.valmera.app.data.model.chatV2.events;

import co.valmera.app.data.model.chat.DbMessage;

/** An event the backend pushes over the app's socket connection: its context, type and message. */
public class GlobalSocketEvent {
    private String context;
    private String type;
    private DbMessage data;

    public String getContext() {
        return context;
    }

    public String getType() {
        return type;
    }

    public DbMessage getData() {
        return data;
    }
}
