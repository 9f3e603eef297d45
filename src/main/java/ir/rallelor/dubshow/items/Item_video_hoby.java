package ir.rallelor.dubshow.items;

/**
 * Video row data with a like flag; link is public and also has a getter.
 */
public class Item_video_hoby {

    int videoId;
    boolean liked;
    String title, speaker,thumbnail,time,file,description;
    public String link;

    /**
     * Note the order: liked comes after file and before description and link.
     */
    public Item_video_hoby(int videoId, String title, String speaker, String thumbnail, String time, String file, boolean liked, String description, String link) {
        this.videoId = videoId;
        this.speaker = speaker;
        this.title = title;
        this.thumbnail = thumbnail;
        this.time = time;
        this.file = file;
        this.liked = liked;
        this.description = description;
        this.link = link;
    }

    public String getFile() {
        return file;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getVideoId() {
        return videoId;
    }

    public String getLink() {
        return link;
    }

    public String getSpeaker() {
        return speaker;
    }

    public String getDescription() {
        return description;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public boolean isLiked() {
        return liked;
    }
}
