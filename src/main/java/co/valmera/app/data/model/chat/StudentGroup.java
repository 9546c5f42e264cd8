package co.valmera.app.data.model.chat;

/** A chat of the tutor's: a student group with its members. */
public class StudentGroup {
    private String id;
    private String name;
    private int members;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getMembers() {
        return members;
    }
}
