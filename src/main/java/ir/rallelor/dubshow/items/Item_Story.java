package ir.rallelor.dubshow.items;

/**
 * Story row data; every field is kept as a string, including time and duration.
 */
public class Item_Story {

    String image, speaker,title,description,time,file,duration;

    /**
     * Argument order is image, title, description, speaker, time, file, duration.
     */
    public Item_Story(String image, String title, String description, String speaker, String time, String file, String duration) {
        this.title = title;
        this.description = description;
        this.image =image;
        this.speaker = speaker;
        this.time = time;
        this.file = file;
        this.duration = duration;
    }

    public String getDescription() {
        return description;
    }

    /**
     * file is the only mutable field, so it can be replaced after construction.
     */
    public void setFile(String file) {
        this.file = file;
    }

    public String getTitle() {
        return title;
    }

    public String getSpeaker() {
        return speaker;
    }

    public String getImage() {
        return image;
    }

    public String getDuration() {
        return duration;
    }

    public String getFile() {
        return file;
    }

    public String getTime() {
        return time;
    }
}
