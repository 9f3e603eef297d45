// Stand-in for libffmpeg's execute callbacks (see FFmpeg).
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegExecuteResponseHandler {
    void onStart();

    void onSuccess(String message);

    void onProgress(String message);

    void onFailure(String message);

    void onFinish();
}
