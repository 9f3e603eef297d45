/*
 * Plays a chosen video muted while the microphone records a voice take, lets the user replay,
 * delete or re-record that take, and can trim the video with FFmpeg before saving. loadIntentData
 * reads the video path, title and "m:s" duration from the intent, then bindViews wires every
 * button. Recording runs through the nested AudioRecorder, which writes the take's path into the
 * static recordedFilePath that playback and saving read later. Saving runs three chained FFmpeg
 * passes (strip the video's audio, convert the take to mp3, mux the two), each started from the
 * previous pass's onFinish. After the last pass the result is shared or the activity closes. All
 * files go under /storage/emulated/0/dubshow, named with the current Unix second.
 */
package ir.rallelor.dubshow.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpegLoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.innovattic.rangeseekbar.RangeSeekBar;
import com.squareup.picasso.Picasso;

import ir.rallelor.dubshow.App;
import ir.rallelor.dubshow.CommandGenerator;
import ir.rallelor.dubshow.FFmpegInitializer;
import ir.rallelor.dubshow.Master;
import ir.rallelor.dubshow.R;
import ir.rallelor.dubshow.dialog.Dialog_Loding;
import ir.rallelor.dubshow.view.Farsi;

import java.io.File;
import java.io.IOException;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class Stadio extends Master {

    private Dialog_Loding loadingDialog;
    /**
     * Path of the video being dubbed; after a cut it is replaced by the trimmed file, so later
     * saves and playback use the trimmed clip.
     */
    String videoUri = null;
    String videoTitle = null;
    /**
     * Duration as "m:s", first from the intent and later rebuilt by formatTime after a cut;
     * parseDurationSeconds turns it back into seconds.
     */
    String videoTime = null;
    /**
     * Set by the second save pass and used as the audio input of the third.
     */
    String convertedMp3Path = null;
    /**
     * Set by the first save pass to the audio-free copy of the video; the mux pass reads it and
     * the final step deletes it.
     */
    String coVideoPath = null;
    VideoView videoView;
    MediaController mediaController;
    ImageView recordButton;
    ImageView playButton;
    ImageView deleteButton;
    MediaPlayer mediaPlayer;
    private AudioRecorder audioRecorder;
    /**
     * Static, so it outlives this activity: a path left by an earlier instance is still set when a
     * new instance first records, and prepareForRecording then deletes that older file.
     */
    public static String recordedFilePath;
    Farsi timeText;
    Farsi titleText;
    Farsi startDubbingText;
    /**
     * Null means there is no take; the stop button sets "stop", which is one of the two values the
     * play button accepts; prepareForRecording returns it to null.
     */
    String recordState = null;
    /**
     * Selects the next save pass: null strips audio, "convertMp3" converts the take, and
     * "compress" muxes.
     */
    String processMode = null;
    Random random;
    LinearLayout saveButton;
    ImageView stopButton;
    RangeSeekBar cutSeekBar;
    CardView cutEnableCard;
    LinearLayout saveAndShareButton;
    LinearLayout cutLayout;
    ImageView cutButton;
    ImageView closeButton;
    boolean isPlaying = false;
    Handler handler = new Handler();
    /**
     * Both cut bounds are milliseconds, the range bar's seconds times 1000.
     */
    int cutStartMillis = 0;
    int cutEndMillis = 0;
    /**
     * Tracks whether the cut panel is open; the card click toggles it and a finished cut clears
     * it.
     */
    boolean cutEnabled = false;



    /**
     * Formats minutes and the leftover seconds without zero padding, e.g. 125000 ms gives 2
     * minutes and 125 - 120 = 5 seconds, so "2:5".
     */
    @SuppressLint("DefaultLocale")
    private String formatTime(long millis) {

        return String.format("%d:%d", TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Loads the FFmpeg binary and only then trims; on load failure or an unsupported device it
     * shows a toast and closes the loading dialog that the cut button opened.
     */
    private void loadFfmpegAndCut(final int startSeconds, final int endSeconds, final String inputPath) {
        try {
            FFmpegInitializer.getInstance(this).loadBinary(new FFmpegLoadBinaryResponseHandler() {
                @Override
                public void onSuccess() {
                    cutVideo(inputPath, startSeconds, endSeconds);
                }

                @Override
                public void onFailure() {
                    App.showToast("خطایی رخ داده است مجدد تلاش کنید");
                    loadingDialog.dismiss();
                }

                @Override
                public void onFinish() {
                    App.showToast("onFinish");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            e.printStackTrace();
            App.showToast(e.getMessage());
            loadingDialog.dismiss();
        }
    }

    /**
     * Treats the URI path as a local file path; Uri.parse on a plain path such as recordedFilePath
     * leaves that path unchanged.
     */
    private void deleteMediaFile(Uri uri) {
        File file = new File(uri.getPath());

        file.delete();

        // If the plain delete left the file, the canonical path is tried next.
        if (file.exists()) {
            try {
                file.getCanonicalFile().delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (file.exists()) {
                // The last fallback removes a file of the same name from the app's private files
                // directory.
                getApplicationContext().deleteFile(file.getName());
            }
        }
    }

    /**
     * Starts the muted video and the microphone together, so the take begins at the video's first
     * frame.
     */
    private void startVideoAndRecord(String filePath) {

        videoView.requestFocus();
        videoView.start();
        startRecording();
    }

    private void cutVideo(String input, int startSeconds, int endSeconds) {


        // Each cut gets a new name prefixed with the current Unix second, so the input file is not
        // overwritten.
        String out = "/storage/emulated/0/dubshow/" + unixTimeSeconds() + "cut-video.mp4";

       String command = CommandGenerator.trimCommand(input, out, startSeconds, endSeconds);

        // All work happens in onFinish; onSuccess is empty.
        FFmpegInitializer.getInstance(App.context).execute(command, new FFmpegExecuteResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(String s) {
                App.showToast("خطایی رخ داده است مجدد تلاش کنید");
                if (loadingDialog!=null)
                    loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onProgress(String s) {

            }

            @Override
            public void onFinish() {
                if (loadingDialog!=null)
                loadingDialog.dismiss();
                // From here on the trimmed file becomes the working video; seeking to 1 ms shows
                // its first frame.
                videoUri = out;
                videoView.setVideoURI(Uri.parse(videoUri));
                videoView.seekTo(1);
                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                metaRetriever.setDataSource(App.context, Uri.parse(videoUri));
                // The duration comes back in milliseconds and is reformatted to "m:s" so
                // parseDurationSeconds reads the new length.
                String time = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                try {
                    metaRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                videoTime = formatTime(Long.parseLong(time));
                timeText.setText(videoTime);
                // The range covers the whole new clip.
                cutSeekBar.setMax(parseDurationSeconds());
                // Resets the bounds to 0 and the full length, e.g. a 40 s clip gives 0 to 40000.
                cutStartMillis = 0;
                cutEndMillis = parseDurationSeconds() * 1000;
                // Closes the cut panel and restores the card colour used when cutting is off.
                cutLayout.setVisibility(View.GONE);
                cutEnableCard.setCardBackgroundColor(Color.parseColor("#23a302"));
                cutEnabled = false;

            }
        });


    }

    // Runs in passes driven by processMode: null, then "convertMp3", then "compress".
    private void processVideo(final String silent, final String audio, final boolean share) {
        // A new name is built on every pass, but only the compress pass muxes into it, and that
        // same pass's onFinish shares it.
        String filteredVideo = "/storage/emulated/0/dubshow/" + unixTimeSeconds() + "mixed-video.mp4";

        final String cmd;
        // Pass one writes the video without its audio to coVideoPath; silent is the working video
        // here.
        if (processMode == null) {
            coVideoPath = "/storage/emulated/0/dubshow/" + unixTimeSeconds() + "co-video.mp4";
            cmd = CommandGenerator.stripAudioCommand(silent.trim(), coVideoPath.trim());

        } else if (processMode.equals("convertMp3")) {
            // Pass two converts the recorded take (audio) to an mp3 file.
            convertedMp3Path = "/storage/emulated/0/dubshow/" + unixTimeSeconds() + "convert.mp3";
            cmd = CommandGenerator.extractAudioCommand(audio, convertedMp3Path.trim());
        } else if (processMode.equals("compress")) {
            // Pass three muxes the audio-free video with the mp3 into filteredVideo.
            cmd = CommandGenerator.muxCommand(coVideoPath.trim(), audio, filteredVideo.trim());
        } else {
            cmd = null;
        }
        FFmpegInitializer.getInstance(this).execute(cmd, new FFmpegExecuteResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(String s) {
                App.showToast("convert:onFailure: " + s);

            }

            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onProgress(String s) {

            }

            @Override
            public void onFinish() {
                // Each pass starts only after the previous run finishes, because each reads the
                // file the one before it wrote.
                if (processMode == null) {
                    processMode = "convertMp3";
                    // From pass two on, silent is coVideoPath; audio is still the recorded take.
                    processVideo(coVideoPath, audio, share);

                } else if (processMode.equals("convertMp3")) {

                    processMode = "compress";

                    // The m4a take is deleted once the mp3 exists, and pass three gets the mp3 as
                    // audio.
                    deleteMediaFile(Uri.parse(audio));

                    processVideo(coVideoPath, convertedMp3Path, share);
                } else if (!processMode.equals("convertMp3")) {
                    loadingDialog.dismiss();
                    if (share) {
                        App.showToast("پایان دوبله");
                        deleteMediaFile(Uri.parse(coVideoPath));
                        deleteMediaFile(Uri.parse(silent));
                        deleteMediaFile(Uri.parse(videoUri));
                        deleteMediaFile(Uri.parse(audio));
                        // Only the muxed file remains, and it is handed to the share sheet.
                        shareVideo(filteredVideo.trim());

                    } else {
                        App.showToast("پایان دوبله");
                        deleteMediaFile(Uri.parse(coVideoPath));
                        deleteMediaFile(Uri.parse(silent));
                        deleteMediaFile(Uri.parse(videoUri));
                        deleteMediaFile(Uri.parse(audio));

                        // Without sharing, the activity closes 700 ms after the final toast.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 700);

                    }

                }


            }
        });

    }

    /**
     * Scans the file first so the media store supplies a content URI; the share intent and chooser
     * are built inside the scan callback, where that URI is available.
     */
    private void shareVideo(String filteredVideo) {
        MediaScannerConnection.scanFile(
                Stadio.this,
                new String[]{filteredVideo},
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("video/*");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "دوبلورشو");
                        shareIntent.putExtra(Intent.EXTRA_TITLE, "دوبلورشو");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        startActivity(Intent.createChooser(shareIntent, Stadio.this.getString(R.string.app_name)));
                    }
                }
        );
    }

    /**
     * Starts the save chain from the current processMode with the working video and the latest
     * take; load failures close the loading dialog.
     */
    private void loadFfmpegAndProcess(final boolean share) {
        try {

            FFmpegInitializer.getInstance(this).loadBinary(new FFmpegLoadBinaryResponseHandler() {
                @Override
                public void onSuccess() {
                    processVideo(videoUri, recordedFilePath, share);
                }

                @Override
                public void onFailure() {
                    App.showToast("خطایی رخ داده است مجدد تلاش کنید");
                    loadingDialog.dismiss();
                }

                @Override
                public void onFinish() {
                    App.showToast("onFinish");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            e.printStackTrace();
            App.showToast(e.getMessage());
            loadingDialog.dismiss();
        }
    }

    /**
     * Records one take: MediaRecorder is released on stop or on a failed start, so startRecording
     * creates a new instance for each take.
     */
    private static class AudioRecorder {
        private MediaRecorder mediaRecorder;
        private boolean isRecording = false;
        private String outputPath;
        private long startTimeMillis;

        /**
         * Configures AAC audio in an MPEG-4 container at 44100 Hz; MediaRecorder needs the source,
         * format and encoder set in this order before prepare.
         */
        public AudioRecorder(Context context) {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioSamplingRate(44100);
            outputPath = "/storage/emulated/0/dubshow/" + unixTimeSeconds() + "voice-order.m4a";
            // Publishes the take's path before capture starts, so the static field names this take
            // as soon as recording begins.
            Stadio.recordedFilePath = outputPath.trim();
            mediaRecorder.setOutputFile(outputPath);

            // Removes any file already at this path, which can happen when two recorders are made
            // within the same second.
            deleteOutputFile();
        }

        public void deleteOutputFile() {
            if (new File(outputPath).exists()) {
                new File(outputPath).delete();
            }
        }

        public boolean isRecording() {
            return isRecording;
        }

        /**
         * Reports failure by returning the exception instead of throwing it; null means capture
         * started.
         */
        public Exception startCapture() {

            startTimeMillis = SystemClock.elapsedRealtime();
            try {
                mediaRecorder.prepare();
                mediaRecorder.start();
                isRecording = true;
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                mediaRecorder.release();
                return e;
            }
        }

        public void stopCapture() {
            if (!isRecording) {
                return;
            }
            // MediaRecorder.stop throws a RuntimeException when no valid audio was captured, e.g.
            // when stop follows start at once; that take's file is then removed.
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                deleteOutputFile();
            }
            mediaRecorder.release();
            isRecording = false;
        }
    }

    /**
     * Seconds since the epoch, used only to make file names unique per second.
     */
    public static long unixTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Does nothing until a take exists; otherwise it deletes the take's file and resets the
     * buttons to the state before recording.
     */
    private void prepareForRecording() {

        if (recordedFilePath != null) {

            recordState = null;

            deleteMediaFile(Uri.parse(recordedFilePath));

            recordButton.setEnabled(true);
            recordButton.setAlpha(1f);
            playButton.setAlpha(0.4f);
            playButton.setEnabled(false);
            deleteButton.setAlpha(0.4f);
            deleteButton.setEnabled(false);
            saveButton.setEnabled(false);
            saveAndShareButton.setEnabled(false);
            saveAndShareButton.setAlpha(0.4f);
            saveButton.setAlpha(0.4f);
        }
    }

    /**
     * Needs videoUri and videoTime set by loadIntentData, because the range bar's maximum is
     * parsed from videoTime.
     */
    private void bindViews() {


        timeText = findViewById(R.id.timeVideo);
        closeButton = findViewById(R.id.btn_close);
        titleText = findViewById(R.id.titleVideo);
        videoView = findViewById(R.id.video_test);
        recordButton = findViewById(R.id.btn_record);
        playButton = findViewById(R.id.btn_play);
        deleteButton = findViewById(R.id.btn_delete);
        startDubbingText = findViewById(R.id.txt_startdubbing);
        saveButton = findViewById(R.id.btn_saveVideo);
        stopButton = findViewById(R.id.btn_stop);
        cutSeekBar = findViewById(R.id.rangeSeekBar);
        cutEnableCard = findViewById(R.id.btn_enable_cutvideo);
        saveAndShareButton = findViewById(R.id.btn_saveVideoAndShare);
        cutLayout = findViewById(R.id.layout_cut_video);
        cutButton = findViewById(R.id.btn_cut_video);


        mediaController = new MediaController(App.context);
        mediaController.setAnchorView(videoView);


        timeText.setText(videoTime);
        playButton.setAlpha(0.6f);
        playButton.setEnabled(false);
        deleteButton.setAlpha(0.6f);
        deleteButton.setEnabled(false);
        random = new Random();
        saveButton.setEnabled(false);
        saveAndShareButton.setEnabled(false);
        saveAndShareButton.setAlpha(0.4f);
        saveButton.setAlpha(0.4f);
        videoView.setVideoURI(Uri.parse(videoUri));
        videoView.seekTo(1);


        // The bar works in whole seconds, e.g. "1:30" gives a maximum of 90 and an end bound of
        // 90000 ms.
        cutSeekBar.setMax(parseDurationSeconds());

        cutEndMillis = parseDurationSeconds() * 1000;

        cutSeekBar.setSeekBarChangeListener(new RangeSeekBar.SeekBarChangeListener() {
            @Override
            public void onStartedSeeking() {

            }

            // Seeks to whichever thumb moved; positions are kept in milliseconds.
            @Override
            public void onValueChanged(int start, int end) {

                // With old bounds 5000 and 90000, moving the end thumb to 80 leaves start at 5, so
                // the video seeks to 80000.
                if (cutStartMillis !=start*1000)
                    videoView.seekTo(start*1000);
                else if (cutEndMillis != end*1000)
                    videoView.seekTo(end*1000);

                cutStartMillis = start*1000;

                cutEndMillis = end*1000;

            }

            @Override
            public void onStoppedSeeking() {

            }
        });


        // Stop stays disabled until a recording starts.
        stopButton.setEnabled(false);

        stopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Ends the take and the video together, then sets "stop" so the play button
                // accepts the take.
                recordButton.setEnabled(false);
                stopButton.setEnabled(false);
                playButton.setEnabled(true);

                stopRecording();
                videoView.stopPlayback();
                Picasso.with(App.context)
                        .load(R.drawable.radiobox)
                        .into(recordButton);
                recordState = "stop";


            }
        });

        recordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A click acts only when there is no take; a take must be deleted first.
                if (recordState == null) {
                    // Without both permissions only the request is made; nothing changes state.
                    if (!hasPermissions()) {
                        requestPermissions();
                        return;
                    }

                    // Clears any earlier take before starting a new one.
                    prepareForRecording();

                    recordState = "recordnig";

                    startVideoAndRecord(videoUri);


                    Picasso.with(App.context)
                            .load(R.drawable.ic_pause_gray)
                            .into(recordButton);

                    // Record stays dimmed and disabled while recording; stop becomes the only way
                    // to end the take.
                    recordButton.setAlpha(0.4f);

                    recordButton.setEnabled(false);
                    stopButton.setEnabled(true);
                }
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Starts playback if nothing is playing and a take has been stopped; any other
                // click stops playback.
                if (!isPlaying && (recordState.equals("pause") || recordState.equals("stop"))) {
                        startPlayback();
                        isPlaying=true;
                        Picasso.with(App.context)
                                .load(R.drawable.ic_pause_gray)
                                .into(playButton);
                        // Delete is disabled during playback, so the file being played cannot be
                        // removed.
                        deleteButton.setAlpha(0.4f);
                        deleteButton.setEnabled(false);
                } else {
                    isPlaying =false;
                    stopPlayback();
                    Picasso.with(App.context)
                            .load(R.drawable.ic_play_arrow)
                            .into(playButton);
                    videoView.stopPlayback();
                    deleteButton.setAlpha(1f);
                    deleteButton.setEnabled(true);

                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                prepareForRecording();
            }
        });
        if (videoTitle != null)
            titleText.setText(videoTitle);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

                // The video's own sound is always silenced, both while recording and while
                // replaying the take.
                mediaPlayer.setVolume(0f, 0f);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog cannot be cancelled while the three save passes run; the final pass
                // dismisses it.
                loadingDialog.show();
                loadingDialog.setCancelable(false);

                loadFfmpegAndProcess(false);


            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saveAndShareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only acts on a finished take: stopRecording sets the alpha to 1 and
                // prepareForRecording sets it back to 0.4.
                if (recordedFilePath != null && saveAndShareButton.getAlpha() == 1) {
                    loadingDialog.show();
                    loadingDialog.setCancelable(false);
                    loadFfmpegAndProcess(true);
                }
            }
        });

        cutEnableCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Toggles the cut panel and switches the card colour between its off and on
                // values.
                if ( cutEnabled) {
                    cutLayout.setVisibility(View.GONE);
                    cutEnableCard.setCardBackgroundColor(Color.parseColor("#23a302"));
                    cutEnabled =false;
                }else {
                    cutEnableCard.setCardBackgroundColor(Color.parseColor("#757575"));


                    cutLayout.setVisibility(View.VISIBLE);
                    cutEnabled =true;
                }
            }
        });

        cutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog is dismissed by cutVideo or by the FFmpeg load failure paths.
                loadingDialog.show();

                // The range fields hold milliseconds. Dividing by 1000
                // gives the whole seconds the trim command takes, e.g. 12500 gives 12.
                loadFfmpegAndCut(cutStartMillis/1000,cutEndMillis/1000,videoUri);
            }
        });
    }

    /**
     * Re-enables recording and releases the take's player; the player field becomes null so a
     * later call skips it.
     */
    private void stopPlayback() {
        recordButton.setEnabled(true);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        videoView.stopPlayback();
    }

    /**
     * Disables recording while the take plays so both cannot run at once.
     */
    private void startPlayback() {
        recordButton.setEnabled(false);
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(recordedFilePath);
            mediaPlayer.prepare();
        } catch (IOException e) {
            // No take to play, e.g. its file is missing.
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            App.showToast("خطایی رخ داده است مجدد تلاش کنید");
            return;
        }

        // Reloading the video URI restarts it from the beginning, so video and take begin
        // together.
        videoView.setVideoURI(Uri.parse(videoUri));
        videoView.start();
        mediaPlayer.start();
        App.showToast("Recording Playing");
    }

    /**
     * Asks for storage and microphone together; the record click returns after asking, so the user
     * must tap record again once both are granted.
     */
    private void requestPermissions() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 1);
    }

    /**
     * Turns "m:s" back into seconds, e.g. "0:45" gives 45 and "2:5" gives 2 * 60 + 5 = 125.
     */
    private int parseDurationSeconds() {
        final String[] time = videoTime.split(":");
        int duration = 0;
        if (time[0].equals("0")) {
            duration = Integer.parseInt(time[1]);
        } else {
            duration = Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
        }
        return duration;
    }

    /**
     * A new AudioRecorder is made for each take; if capture fails, the start toast is skipped.
     */
    private void startRecording() {
        if (hasPermissions()) {
            audioRecorder = new AudioRecorder(App.context);
            Exception error = audioRecorder.startCapture();
            if (error != null) {
                onRecordingError(error);
                return;
            }
            App.showToast("Recording started");
        } else {
            requestPermissions();
        }
    }

    /**
     * Stops capture only if it is running, then enables play, delete and both save buttons.
     */
    private void stopRecording() {

        if (audioRecorder != null) {
            if (audioRecorder.isRecording())
                audioRecorder.stopCapture();
        }
        recordButton.setEnabled(false);
        playButton.setEnabled(true);
        deleteButton.setEnabled(true);
        deleteButton.setAlpha(1f);
        playButton.setAlpha(1f);
        saveButton.setEnabled(true);

        saveAndShareButton.setEnabled(true);
        saveAndShareButton.setAlpha(1f);
        saveButton.setAlpha(1f);
    }

    public void onRecordingError(final Throwable error) {


    }

    /**
     * True only when both storage and microphone permissions are granted.
     */
    public boolean hasPermissions() {
        int storagePermission = ContextCompat.checkSelfPermission(App.context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int audioPermission = ContextCompat.checkSelfPermission(App.context, Manifest.permission.RECORD_AUDIO);
        return storagePermission == PackageManager.PERMISSION_GRANTED &&
                audioPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The dialog is created before bindViews, because the click handlers set up there use it.
     */
    public void loadIntentData() {
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            videoUri = extras.getString("uriVideo");
            videoTitle = extras.getString("titleVideo");
            videoTime = extras.getString("timeVideo");
        }
        loadingDialog = new Dialog_Loding(this);
        bindViews();
    }

    @Override
    public void onBackPressed() {


        super.onBackPressed();
    }



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because loadIntentData leads to bindViews, which finds the
        // views.
        setContentView(R.layout.stadio);

        loadIntentData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // If the activity pauses while a take is playing, the player is released and the take's
        // file is deleted.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                deleteMediaFile(Uri.parse(recordedFilePath));
            }
        }
    }
}
