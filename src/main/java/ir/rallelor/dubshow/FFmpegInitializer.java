/*
 * Returns the FFmpeg library's instance for the given context, unchanged.
 */
package ir.rallelor.dubshow;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

public class FFmpegInitializer {

    public static FFmpeg getInstance(Context context) {
        return FFmpeg.getInstance(context);
    }
}
