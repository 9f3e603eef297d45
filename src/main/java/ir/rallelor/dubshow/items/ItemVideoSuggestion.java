package ir.rallelor.dubshow.items;

/**
 * Row data for a suggested video; selected is a boxed Boolean and may be null.
 */
public class ItemVideoSuggestion {

    String thumbnail,title, speaker, file;
    Boolean selected;
    int videoId;

    /**
     * Argument order differs from field order: title comes before thumbnail.
     */
    public ItemVideoSuggestion(int videoId, String title, String thumbnail, String speaker, String file, Boolean selected) {
        this.videoId = videoId;
        this.title = title;
        this.thumbnail = thumbnail;
        this.speaker = speaker;
        this.file = file;
        this.selected = selected;
    }

    public String getFile() {
        return file;
    }

    public int getVideoId() {
        return videoId;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public Boolean getSelected() {
        return selected;
    }

    public String getTitle() {
        return title;
    }

    public String getSpeaker() {
        return speaker;
    }
}
