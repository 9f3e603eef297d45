/*
 * Builds ffmpeg argument strings for the studio by concatenation; each starts with -y so an
 * existing output file is overwritten.
 */
package ir.rallelor.dubshow;

/**
 * Builds the ffmpeg command lines of the studio, each as one space-separated string.
 */
public class CommandGenerator {

    public static String trimCommand(String input, String output, int startSeconds, int endSeconds) {
        // For example, a.mp4, b.mp4, 5 and 12 give "-y -i a.mp4 -ss 5 -to 12 b.mp4", a 7-second
        // clip.
        return "-y -i " + input + " -ss " + startSeconds + " -to " + endSeconds + " " + output;
    }

    public static String stripAudioCommand(String input, String output) {
        return "-y -i " + input + " -an -c:v copy " + output;
    }

    public static String extractAudioCommand(String audio, String mp3Output) {
        return "-y -i " + audio + " -vn " + mp3Output;
    }

    public static String muxCommand(String video, String audio, String output) {
        // Copies the first input's video, encodes the second input's audio as AAC, and stops at
        // the shorter stream.
        return "-y -i " + video + " -i " + audio + " -map 0:v -map 1:a -c:v copy -c:a aac -shortest " + output;
    }
}
