/*
 * Holds one suggested video's id, title, thumbnail, URL, description and unlock state, all fixed
 * at construction.
 */
package ir.rallelor.dubshow.items;

/**
 * Row data for a suggested video; unlocked is a boxed Boolean and may be null.
 */
public class ItemVideoSuggestion {

    String thumbnail,title, videoUrl, description;
    Boolean unlocked;
    int videoId;

    /**
     * The argument order differs from the field order: title comes before thumbnail.
     */
    public ItemVideoSuggestion(int videoId, String title, String thumbnail, String videoUrl, String description, Boolean unlocked) {
        this.videoId = videoId;
        this.title = title;
        this.thumbnail = thumbnail;
        this.videoUrl = videoUrl;
        this.description = description;
        this.unlocked = unlocked;
    }

    public String getDescription() {
        return description;
    }

    public int getVideoId() {
        return videoId;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * A caller that uses this directly in a condition unboxes it, which throws
     * NullPointerException when the value is null.
     */
    public Boolean isUnlocked() {
        return unlocked;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
