/*
 * Lets the user choose a video, give it a title and open it in the Stadio activity. Once the
 * layout is inflated, the insert button opens a bottom sheet. In that sheet a video comes from one
 * of two sources: a gallery pick started through the host activity, or a scan of mp4 files already
 * in the app folder. The fields selectedUri and selectedDuration are shared state. List clicks and
 * setSelectedVideo write them, and the start button reads them. The start button copies the file
 * on a worker thread and then launches Stadio. The activity field must be set before the insert
 * button is pressed, because the dialog, the picker and the thread all use it.
 */
package ir.rallelor.dubshow.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import ir.rallelor.dubshow.App;
import ir.rallelor.dubshow.R;
import ir.rallelor.dubshow.activity.MainActivity;
import ir.rallelor.dubshow.activity.Stadio;
import ir.rallelor.dubshow.adapter.AdapterCapture;
import ir.rallelor.dubshow.adapter.AdapterListMyVideo;
import ir.rallelor.dubshow.items.Item_CaptureVideo;
import ir.rallelor.dubshow.model.Item_My_Video;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Dubbed_Workshop extends FrameLayout {

    public Dubbed_Workshop(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Host activity. It is used to build the dialog, to start activities and to run work on the UI
     * thread, so it must be assigned before the insert button is tapped.
     */
    public MainActivity activity;

    CardView insertVideoButton;
    LinearLayout cameraButton;
    LinearLayout galleryButton;
    CardView startDubButton;
    ImageView closeDialogButton;
    EditText titleEdit;

    ArrayList<Item_CaptureVideo> captureVideos = new ArrayList<>();
    AdapterCapture captureAdapter = new AdapterCapture(R.layout.item_capture,captureVideos);
    LinearLayoutManager layoutManager = new LinearLayoutManager(App.context,LinearLayoutManager.HORIZONTAL,false);
    /**
     * Public so the host activity can match this code when the gallery result comes back.
     */
    public int pickRequestCode = 1;
    /**
     * Both stay null until a video is chosen, and the start button refuses to go on unless both
     * are non-null. selectedDuration holds the duration in milliseconds as text.
     */
    String selectedUri = null;
    String selectedDuration = null;




    /**
     * Splits milliseconds into whole minutes and the remaining seconds, with no zero padding. For
     * example, 125000 ms gives 2 minutes, and 125 − 120 = 5 seconds, so the result is "2:5".
     */
    @SuppressLint("DefaultLocale")
    private  String formatDuration(long durationInMillis) {
        return String.format("%d:%d", TimeUnit.MILLISECONDS.toMinutes(durationInMillis),
                TimeUnit.MILLISECONDS.toSeconds(durationInMillis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationInMillis)));
    }

    /**
     * Reads the duration metadata as a string of milliseconds; extractMetadata returns null when
     * the file has none. The retriever is released before returning, and the catch is needed
     * because release declares IOException.
     */
    public String getVideoDuration(Uri selectedVideoUri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(App.context, selectedVideoUri);
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return duration;
    }


    /**
     * Copies the file at oldPath into the fixed dubshow folder and returns the new path. The
     * caller receives a fresh copy, not the original.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String copyVideoToAppDir(String oldPath) throws IOException {
        //target folder for copied videos
        File appDir = new File("/storage/emulated/0/dubshow/");

        // mkdirs just returns false when the folder already exists, so calling it every time is
        // harmless.
        appDir.mkdirs();//create the folder

        // The name is the current seconds count followed by myVideo.mp4, so copies made in
        // different seconds get different names.
        File newFile = new File("/storage/emulated/0/dubshow/"+currentTimeSeconds()+"myVideo.mp4");// copy out into there.

        File oldFile = new File(oldPath);

        // try-with-resources closes both streams even if read or write throws, and the IOException
        // then reaches the caller.
        try (FileInputStream fileInputStream = new FileInputStream(oldFile);
             FileOutputStream fileOutputStream = new FileOutputStream(newFile)) {
            byte[] buffer = new byte[1024];
            int length;
            // Copies 1024 bytes at a time until read signals end of stream.
            while ((length = fileInputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, length);
            }
        }
        return newFile.getPath();
    }



    /**
     * Walks the tree depth first and adds each matching file to outCollectedFiles. It returns the
     * same list it was given. A file matches when its absolute path contains ".mp4" anywhere, not
     * only at the end. Each match is added with its path in both path arguments and unselected.
     */
    private ArrayList<Item_My_Video> collectVideos(File root, ArrayList<Item_My_Video> outCollectedFiles) {
        for (final File file : root.listFiles())
            if (file.isDirectory()) collectVideos(file, outCollectedFiles);
            else {
                String absoluteURI = file.getAbsolutePath();
                boolean isMp4 = absoluteURI.contains(".mp4");

                if (isMp4)
                    outCollectedFiles.add(new Item_My_Video(file.getAbsolutePath(),file.getAbsolutePath(),false));

            }

        return  outCollectedFiles;
    }


    /**
     * Integer division drops the milliseconds, so every call within the same second returns the
     * same value.
     */
    public static long currentTimeSeconds() {
        return System.currentTimeMillis()/1000;
    }



    private void showVideoPickerDialog() {
        // A one-element array so the anonymous click listener can change it. -1 means nothing is
        // selected yet; otherwise it holds the selected row's index.
        final int[] select = {-1};
        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.setContentView(R.layout.dialog_sheet);
        // These fields are looked up again every time the sheet opens, so they always point at the
        // views of the newest dialog.
        cameraButton = dialog.findViewById(R.id.btn_selec_camera);
        galleryButton = dialog.findViewById(R.id.btn_select_gallery);
        startDubButton = dialog.findViewById(R.id.btn_start_dub);
        closeDialogButton = dialog.findViewById(R.id.btn_close_dialog);
        titleEdit = dialog.findViewById(R.id.edt_title);
        Typeface typeface = Typeface.createFromAsset(App.context.getAssets(),"fonts/farsi.ttf");
        titleEdit.setTypeface(typeface);



        ArrayList<Item_My_Video> videos = new ArrayList<>();
        // The list starts empty and is filled only by the camera button; each press replaces it
        // with a new full scan.
        AdapterListMyVideo adapterListMyVideo = new AdapterListMyVideo(R.layout.item_my_video,videos){
            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
                super.onBindViewHolder(holder, position, payloads);

                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both branches store the clicked file and its duration. The else branch
                        // also clears the highlight on the previous row. Clicking the row that is
                        // already selected clears it and then sets it again, so it stays selected.
                        if (select[0] == -1){
                            selectedUri = videos.get(position).getFile();
                            selectedDuration = getVideoDuration(Uri.parse(videos.get(position).getFile()));
                            videos.get(position).setSelected(true);
                            select[0] = position;
                        }else {
                            selectedUri = videos.get(position).getFile();
                            selectedDuration = getVideoDuration(Uri.parse(videos.get(position).getFile()));
                            videos.get(select[0]).setSelected(false);
                            videos.get(position).setSelected(true);
                            select[0] = position;
                        }

                        // Rebinds every row, so both the old and the new highlight are redrawn.
                        notifyDataSetChanged();

                    }
                });
            }
        };
        // reverseLayout is true, so the first item is laid out at the end edge of the horizontal
        // list.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(App.context, LinearLayoutManager.HORIZONTAL,true);
        RecyclerView recyclerView = dialog.findViewById(R.id.list_myvideo);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapterListMyVideo);


        startDubButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = titleEdit.getText().toString();
                // A video with a readable duration must be chosen before a title is checked; only
                // then is the button disabled, so a second press cannot start a second copy.
                if (selectedUri != null && selectedDuration != null) {
                    // Only empty text is rejected; a title made only of spaces passes.
                    if (!title.equals("")){
                        startDubButton.setEnabled(false);
                        final Intent intent = new Intent(App.context, Stadio.class);
                        // The copy runs off the UI thread; the studio starts once it is done. If it
                        // throws, the user is told and the button works again.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // selectedUri is treated as a file-system path here, and the
                                    // copy's path replaces it as the video extra.
                                    intent.putExtra("uriVideo",""+copyVideoToAppDir(selectedUri));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            App.showToast("خطایی رخ داده است مجدد تلاش کنید");
                                            startDubButton.setEnabled(true);
                                        }
                                    });
                                    // Returns early so Stadio is never started after a failed
                                    // copy.
                                    return;
                                }
                                // The title and time extras are added on the UI thread just before
                                // the launch. The dialog is dismissed only after startActivity has
                                // been called.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        intent.putExtra("titleVideo",title);
                                        // selectedDuration holds milliseconds here; non-numeric
                                        // text throws NumberFormatException.
                                        intent.putExtra("timeVideo",formatDuration(Long.parseLong(selectedDuration)));

                                        activity.startActivity(intent);
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }).start();

                    }else {
                        App.showToast("عنوانی برای ویدیو وارد نشده است");
                    }
                } else {
                    App.showToast("هنوز ویدیویی انتخاب نشده است");
                }


            }
        });






        galleryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only starts the picker. The chosen video does not appear in this sheet's list.
                pickVideoFromGallery();
            }
        });

        cameraButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // A fresh scan of the app folder is made on every press. If the folder does not
                // exist, nothing is found and a toast is shown.
                ArrayList<Item_My_Video> collectedFiles = new ArrayList<>();
                File file = new File("/storage/emulated/0/dubshow/");
                if (file.exists())
                    collectVideos(file,collectedFiles);


                // The list is replaced only when at least one file was found. Otherwise the
                // earlier rows stay as they were and the list keeps its current visibility.
                if (collectedFiles.size() > 0){
                    recyclerView.setVisibility(View.VISIBLE);

                    videos.clear();
                    videos.addAll(collectedFiles);
                    adapterListMyVideo.notifyDataSetChanged();
                }
                else
                    App.showToast("فایلی یافت نشد.");



            }
        });
        closeDialogButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Back presses and taps outside the sheet also close it, just like the close button.
        dialog.setCancelable(true);
        dialog.show();
    }



    /**
     * Must run after inflation, since findViewById needs the children to exist; onFinishInflate
     * calls it.
     */
    private void bindInsertButton(){
        insertVideoButton = findViewById(R.id.btn_inserNewVideo);

        insertVideoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideoPickerDialog();
            }
        });
    }




    /**
     * Shows the system video picker over external media. The result is delivered to the host
     * activity with pickRequestCode.
     */
    public void pickVideoFromGallery(){

        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, pickRequestCode);


    }

    /**
     * Lets a caller set the selection directly. The duration must be milliseconds as digits,
     * because the start button parses it with Long.parseLong.
     */
    public void setSelectedVideo(String uri,String duration){

        selectedUri = uri;
        selectedDuration = duration;
    }


    /**
     * Children exist only from this point, so wiring the button here is the earliest safe moment.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindInsertButton();

    }
}
