package co.valmera.app.data.model.homework;

/** A homework in the list; showDate marks the first of its date, under which the date is shown. */
public class HomeworkDateItem {
    private int id;
    private String title;
    private String description;
    private String date;
    private boolean showDate;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public boolean isShowDate() {
        return showDate;
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }

    /** A page of a batch's homework, newest first. */
    public static class Page {
        private int page;
        private int pages;
        private int totalStudents;
        private java.util.ArrayList<HomeworkDateItem> homeworks;

        public int getPage() {
            return page;
        }

        public int getPages() {
            return pages;
        }

        public int getTotalStudents() {
            return totalStudents;
        }

        public java.util.ArrayList<HomeworkDateItem> getHomeworks() {
            return homeworks;
        }
    }
}
