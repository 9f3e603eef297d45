/*
 * Holds a video's file and title plus a selection flag, the only field that can change after
 * construction.
 */
package ir.rallelor.dubshow.model;

public class Item_My_Video {
    String  title, file;
    Boolean selected;

    /**
     * The file comes first here, although the field declares title first.
     */
    public Item_My_Video(String file, String title, Boolean selected) {
        this.title = title;
        this.file = file;
        this.selected = selected;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public String getFile() {
        return file;
    }

}
