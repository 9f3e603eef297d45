// Stand-in for libffmpeg (its served artifact only runs an Android binary): it hands each command
// to the machine's own ffmpeg on a background thread and reports back on the main thread. Only the
// members the app calls.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    private static String binary() {
        for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
            File file = new File(dir, "ffmpeg");
            if (file.canExecute()) {
                return file.getPath();
            }
        }
        return null;
    }

    /**
     * Support is decided only by an executable ffmpeg on PATH, and the callbacks run at once on
     * the calling thread. The library decides by the device's CPU and reports through an
     * AsyncTask.
     */
    public void loadBinary(FFmpegLoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        if (binary() == null) {
            throw new FFmpegNotSupportedException("ffmpeg is not installed on this machine");
        }
        handler.onSuccess();
        handler.onFinish();
    }

    /**
     * Nothing checks for a command that is still running. The library throws
     * FFmpegCommandAlreadyRunningException in that case.
     */
    public void execute(final String command, final FFmpegExecuteResponseHandler handler) {
        handler.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> args = new ArrayList<>(Arrays.asList(binary(), "-nostdin"));
                args.addAll(Arrays.asList(command.trim().split("\\s+")));
                StringBuilder output = new StringBuilder();
                boolean success;
                try {
                    Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    for (String line; (line = reader.readLine()) != null; ) {
                        output.append(line).append('\n');
                        post(handler, 0, line);
                    }
                    success = process.waitFor() == 0;
                } catch (Exception e) {
                    output.append(e);
                    success = false;
                }
                post(handler, success ? 1 : 2, output.toString());
                post(handler, 3, null);
            }
        }).start();
    }

    private void post(final FFmpegExecuteResponseHandler handler, final int what, final String text) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (what == 0) handler.onProgress(text);
                else if (what == 1) handler.onSuccess(text);
                else if (what == 2) handler.onFailure(text);
                else handler.onFinish();
            }
        });
    }
}
