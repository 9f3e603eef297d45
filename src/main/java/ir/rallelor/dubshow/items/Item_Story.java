package ir.rallelor.dubshow.items;

/**
 * Story row data; every field is kept as a string, including the playing flag and time.
 */
public class Item_Story {

    String image, speaker,title,description,voiceUrl,playing,time;

    /**
     * Argument order is image, title, description, speaker, voiceUrl, playing, time.
     */
    public Item_Story(String image, String title, String description, String speaker, String voiceUrl, String playing, String time) {
        this.title = title;
        this.description = description;
        this.image =image;
        this.speaker = speaker;
        this.voiceUrl = voiceUrl;
        this.playing = playing;
        this.time = time;
    }

    public String getDescription() {
        return description;
    }

    /**
     * playing ("true" or "false") is the only mutable field, so it can be replaced after
     * construction.
     */
    public void setPlaying(String playing) {
        this.playing = playing;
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

    public String getTime() {
        return time;
    }

    public String getPlaying() {
        return playing;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }
}
