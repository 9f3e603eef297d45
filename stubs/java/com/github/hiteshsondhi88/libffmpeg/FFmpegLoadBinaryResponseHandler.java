// Stand-in for libffmpeg's load callbacks (see FFmpeg).
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegLoadBinaryResponseHandler {
    void onSuccess();

    void onFailure();

    void onFinish();
}
