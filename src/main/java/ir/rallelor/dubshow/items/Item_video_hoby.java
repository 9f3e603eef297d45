package ir.rallelor.dubshow.items;

/**
 * Video row data; unlocked is true when the server sent the video's file, so it can be played.
 */
public class Item_video_hoby {

    int videoId;
    boolean unlocked;
    String videoUrl, title,content,time,color,price;
    public String image;

    /**
     * Note the order: unlocked comes after color and before price and image.
     */
    public Item_video_hoby(int videoId, String videoUrl, String title, String content, String time, String color, boolean unlocked, String price, String image) {
        this.videoId = videoId;
        this.title = title;
        this.videoUrl = videoUrl;
        this.content = content;
        this.time = time;
        this.color = color;
        this.unlocked = unlocked;
        this.price = price;
        this.image = image;
    }

    public String getColor() {
        return color;
    }

    public String getContent() {
        return content;
    }

    public int getVideoId() {
        return videoId;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getTime() {
        return time;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isUnlocked() {
        return unlocked;
    }
}
