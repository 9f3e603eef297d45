/*
 * Shows a list of stories fetched from the server and plays each story's audio through the
 * activity's MediaPlayer. After inflation, bindViews connects the list to an adapter whose rows
 * have play/pause, back and forward buttons. getlistStory fills the items once. Pressing a row's
 * play button either loads that story through prepareAudio or toggles playback of the story
 * already loaded. The row handlers, prepareAudio and the progress runnables share position,
 * duration, isPrepared, selectedIndex and maxSetFlag, and progress runnables repost themselves on
 * handler every 100 ms. mainActivity must be set before any row button is pressed; without it
 * getlistStory only skips its loading dialog.
 */
package ir.rallelor.dubshow.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.flaviofaria.kenburnsview.Transition;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.ohoussein.playpause.PlayPauseView;

import ir.rallelor.dubshow.App;
import ir.rallelor.dubshow.R;
import ir.rallelor.dubshow.Retrofit.ApiMethods;
import ir.rallelor.dubshow.Retrofit.RetrofitFactory;
import ir.rallelor.dubshow.activity.MainActivity;
import ir.rallelor.dubshow.adapter.AdapterStory;
import ir.rallelor.dubshow.dialog.Dialog_Loding;
import ir.rallelor.dubshow.items.Item_Story;
import ir.rallelor.dubshow.model.ItemStroy;
import ir.rallelor.dubshow.view.Farsi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StoryNight extends FrameLayout{

    ImageView btnBack, btnForward ,btnRefresh;
    Farsi contentText;
    private Dialog_Loding loadingDialog;
    RecyclerView storyList;
    CircularProgressView storyLoader;
    RelativeLayout layoutLoading;

    /**
     * Static, so every StoryNight instance shares it; 0 means the seek bar max has not been set
     * for the current story, and it goes back to 0 whenever a new story starts loading.
     */
    public static int maxSetFlag = 0;
    /**
     * Playback position and length in milliseconds, read from the MediaPlayer; only duration is
     * given an explicit value, and position starts at the field default of 0.
     */
    double position, duration = 0.0;
    /**
     * Made with the no-argument constructor, so it posts to the looper of the thread that builds
     * the view; the progress runnables and the delayed selection update all run there.
     */
    public Handler handler = new Handler();
    /**
     * Holds the runnable of the row whose play button was pressed last; prepareAudio receives it
     * so that polling of that row starts when playback starts.
     */
    public Runnable progressUpdater;
    /**
     * Seek jumps in milliseconds, so 5000 is five seconds in each direction.
     */
    int forwardStep = 5000;
    int backwardStep = 5000;
    // -1 means no story has been selected yet
    int selectedIndex = -1;
    /**
     * True only from onPrepared until the next reset; while it is false, a press on any row
     * reloads that row's story.
     */
    public boolean isPrepared = false;
    public MainActivity mainActivity;
    public KenBurnsView kenBurnsImage;

    /**
     * Backs the adapter; only getlistStory adds to it and nothing here clears it, which is what
     * limits getlistStory to a single fetch.
     */
    final ArrayList<Item_Story> items = new ArrayList<>();
    /**
     * Adds playback behaviour to each bound row; every bind installs fresh listeners that capture
     * that row's holder and itemPosition.
     */
    final AdapterStory adapter = new AdapterStory(R.layout.item_story, items) {

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int itemPosition) {

            super.onBindViewHolder(holder, itemPosition);
            // Each row has its own updater; pressing the row's button makes it progressUpdater.
            final Runnable rowUpdater = new Runnable() {
                @Override
                @SuppressLint("DefaultLocale")
                public void run() {

                    // When the player is gone the runnable does not repost, which ends its polling
                    // loop.
                    if (mainActivity.mediaPlayer != null) {
                        StoryNight.this.position = mainActivity.mediaPlayer.getCurrentPosition();
                        // The holder showing this row now; the list may have given the tapped one
                        // to another story. While the row is off screen there is none to update.
                        final ViewHolder row = (ViewHolder) storyList.findViewHolderForAdapterPosition(itemPosition);
                        if (row == null) {
                            StoryNight.this.handler.postDelayed(this, 100);
                            return;
                        }
                        // The max is set again on every tick from the shared duration, because the
                        // holder found here may not be the one that was prepared.
                        row.seekBar.setMax((int) duration);

                        // Shows whole minutes and the seconds left over; for example, 125000 ms
                        // gives 2 minutes and 125 - 120 = 5 seconds, shown as "2 : 5 ".
                        row.timerText.setText(String.format("%d : %d ",
                                TimeUnit.MILLISECONDS.toMinutes((long) position),
                                TimeUnit.MILLISECONDS.toSeconds((long) position) -
                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) position))));

                        // At or past the end, the button goes back to its play look and the player
                        // is set to loop.
                        if (StoryNight.this.position == duration || StoryNight.this.position > duration) {
                            row.playPauseButton.change(true, true);
                            mainActivity.mediaPlayer.setLooping(true);
                        }

                        row.seekBar.setProgress((int) position);
                        // Reposting does not depend on whether audio is playing, so every updater
                        // that has been posted keeps ticking every 100 ms while the player exists.
                        StoryNight.this.handler.postDelayed(this, 100);
                    }
                }
            };


            holder.playPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SuppressLint("DefaultLocale")
                public void onClick(View view) {
                    progressUpdater = rowUpdater;

                    // checking for play/pause or load new story
                    if (!isPrepared || !stories.get(itemPosition).getPlaying().equals("true")) {
                        // The load branch runs when nothing is prepared or this row's story is not
                        // the one marked "true"; with no network it only shows a toast and changes
                        // nothing.
                        if (!App.isNetworkAvailable())
                            App.showToast("اتصال اینترنت را بررسی کنید");
                        else {

                            animateInLeft(holder.backButton);
                            animateInRight(holder.forwardButton);

                            // The selection flags change 500 ms later, while the reset and
                            // preparation below start at once. The old story becomes "false", this
                            // one becomes "true", and notifyDataSetChanged rebinds the visible
                            // rows so they show the new state.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    if (selectedIndex != -1)
                                        stories.get(selectedIndex).setPlaying("false");

                                    stories.get(itemPosition).setPlaying("true");

                                    selectedIndex = itemPosition;
                                    adapter.notifyDataSetChanged();

                                }
                            }, 500);


                            // reset returns the shared player to its idle state so a new data
                            // source can be set; isPrepared and maxSetFlag are cleared with it so
                            // that later presses and the seek bar max follow the new story.
                            mainActivity.mediaPlayer.reset();
                            isPrepared = false;
                            holder.seekBar.setProgress(0);
                            maxSetFlag = 0;

                            prepareAudio(stories.get(itemPosition).getVoiceUrl(),holder.seekBar,holder.playPauseButton,holder.timerText,progressUpdater);


                        }
                    } else {
                        // isPlay() true means the button currently shows play.
                        // Pressing it starts playback, and pressing it again pauses.
                        if (holder.playPauseButton.isPlay()) {
                            // change(false, false) gives the button its pause look; resuming reads
                            // duration and position again and posts progressUpdater once more.
                            holder.playPauseButton.change(false, false);
                            mainActivity.mediaPlayer.start();
                            duration = mainActivity.mediaPlayer.getDuration();
                            position = mainActivity.mediaPlayer.getCurrentPosition();

                            if (maxSetFlag == 0) {
                                holder.seekBar.setMax((int) duration);
                                maxSetFlag = 1;
                            }
                            holder.timerText.setText(String.format("%d : %d ",
                                    TimeUnit.MILLISECONDS.toMinutes((long) position),
                                    TimeUnit.MILLISECONDS.toSeconds((long) position) -
                                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) position))));
                            holder.seekBar.setProgress((int) position);
                            handler.postDelayed(progressUpdater, 100);
                        } else {
                            // Pausing does not remove the posted updater, which keeps polling and
                            // shows the frozen position.
                            mainActivity.mediaPlayer.pause();
                            holder.playPauseButton.change(true, true);
                        }
                    }

                }
            });

            holder.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Going back needs strictly more than five seconds played: at 12000 ms it
                    // moves to 7000, and at 5000 ms or less it shows a toast. position is changed
                    // here at once, before the updater next reads the player.
                    if ((int) position - backwardStep > 0) {
                        position = position - backwardStep;
                        mainActivity.mediaPlayer.seekTo((int) position);
                    } else {
                        App.showToast("Cannot jump backward 5");
                    }
                }
            });

            holder.forwardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Going forward is allowed while the target stays within duration: with
                    // duration 60000, 55000 jumps to exactly 60000 and 56000 is refused. Before
                    // any story is loaded, duration is 0, so every forward press is refused.
                    if ((int) position + forwardStep <= duration) {
                        position = position + forwardStep;
                        mainActivity.mediaPlayer.seekTo((int) position);
                    } else {
                        App.showToast("Cannot jump forward 5");
                    }
                }
            });

        }
    };
    LinearLayoutManager layoutManager = new LinearLayoutManager(App.context);


    public StoryNight(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Looks up the child views and configures the list, so the children must already be inflated.
     * The loading layout starts hidden, the content text scrolls within itself, and the
     * KenBurnsView is paused so its image stays still.
     */
    private void bindViews() {


        storyList = findViewById(R.id.lst_story);
        btnBack = findViewById(R.id.btn_back);
        btnForward = findViewById(R.id.btn_forward);
        btnRefresh = findViewById(R.id.btn_refreshstory);
        storyLoader = findViewById(R.id.loadinstory);
        layoutLoading = findViewById(R.id.layout_loading);
        layoutLoading.setVisibility(GONE);

        contentText = findViewById(R.id.txt_content_story);
        contentText.setMovementMethod(new ScrollingMovementMethod());


        // The list gets its layout manager before its adapter, and it takes no part in nested
        // scrolling with a parent.
        storyList.setLayoutManager(layoutManager);
        storyList.setHasFixedSize(true);
        storyList.setNestedScrollingEnabled(false);
        storyList.setItemAnimator(new DefaultItemAnimator());
        storyList.setAdapter(adapter);

        kenBurnsImage = findViewById(R.id.image);
        kenBurnsImage.setTransitionListener(new KenBurnsView.TransitionListener() {
            @Override public void onTransitionStart(Transition transition) {}
            @Override public void onTransitionEnd(Transition transition) {}
        });

        kenBurnsImage.pause();
    }

    /**
     * Runs once the XML children exist, which is the earliest point at which findViewById can find
     * them.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * Loads voicePath into the shared player and starts it when it is ready. The player must be
     * idle, since setDataSource is only valid in that state. With no network nothing is prepared,
     * so onPrepared never fires, although the listeners below are still installed.
     */
    final void prepareAudio(String voicePath, final SeekBar seekBar, final PlayPauseView playPauseButton, final Farsi timerText, final Runnable runnable) {

        mainActivity.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            if (App.isNetworkAvailable()) {
                mainActivity.mediaPlayer.setDataSource(voicePath);
                // Buffering runs in the background; onPrepared below starts playback.
                mainActivity.mediaPlayer.prepareAsync();
            }
        } catch (IOException e) {
            // An IOException from setDataSource dismisses the loading dialog, if one exists, and
            // shows a retry message.
            if (loadingDialog != null)
                loadingDialog.dismiss();

            App.showToast("خطا در اتصال به سرور مجدد تلاش کنید");
            e.printStackTrace();

        }

        // Preparation ends later on this thread's looper, so the listener set here is the one
        // called; a failure there shows the same message as a failed data source.
        mainActivity.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                App.showToast("خطا در اتصال به سرور مجدد تلاش کنید");
                // Returning true marks the error as handled, so the player does not go on to call
                // an OnCompletionListener.
                return true;
            }
        });
        mainActivity.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {

                // Setting this makes the next press on the selected row toggle play/pause instead
                // of reloading the story.
                StoryNight.this.isPrepared = true;
                playPauseButton.change(false, false);
                mainActivity.mediaPlayer.start();
                duration = mainActivity.mediaPlayer.getDuration();
                position = mainActivity.mediaPlayer.getCurrentPosition();
                // The max is set only on the first start after a reset; maxSetFlag then stops the
                // resume path from setting it again.
                if (maxSetFlag == 0) {
                    seekBar.setMax((int) duration);
                    maxSetFlag = 1;
                }
                timerText.setText(String.format("%d : %d ",
                        TimeUnit.MILLISECONDS.toMinutes((long) position),
                        TimeUnit.MILLISECONDS.toSeconds((long) position) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) position))));
                seekBar.setProgress((int) position);
                // Polling starts 100 ms after playback begins, using the runnable passed in.
                handler.postDelayed(runnable, 100);
            }
        });

    }

    /**
     * Makes the view visible before animating so the animation can be seen; the animation loads
     * through mainActivity, which must be set.
     */
    public void animateInLeft(final View view) {
        view.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(mainActivity, R.anim.left);
        view.startAnimation(animation);

    }
    /**
     * Only installs the controller; it takes effect when the list lays out its children, which
     * getlistStory triggers with notifyDataSetChanged right afterwards.
     */
    public void playLayoutAnimation(RecyclerView recyclerView) {
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(App.context, R.anim.layout_animation_fall_up);
        recyclerView.setLayoutAnimation(controller);
    }

    public void animateInRight(final View view) {
        view.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(mainActivity, R.anim.right);
        view.startAnimation(animation);

    }
    /**
     * Fetches the story list once: if items already holds stories it returns at once, while a
     * failed or empty fetch can be tried again. A loading dialog that cannot be cancelled is shown
     * only when mainActivity is set, and it is dismissed on both the response and the failure
     * path.
     */
    public void getlistStory() {

        if (items.size() > 0)
            return;

        if (mainActivity != null) {
            loadingDialog = new Dialog_Loding(mainActivity);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }
        ApiMethods methods = RetrofitFactory.getRetrofit().create(ApiMethods.class);
        Call<List<ItemStroy>> call = methods.getVoices("","",0);
        call.enqueue(new Callback<List<ItemStroy>>() {
            @Override
            public void onResponse(Call<List<ItemStroy>> call, Response<List<ItemStroy>> response) {
                if (loadingDialog != null)
                    loadingDialog.dismiss();

                // A missing body, for example on an error status, leaves the list empty and adds
                // nothing. Each story's voice is stored as a full URL: App.voiceBaseUrl followed by
                // the returned file path.
                if (response.body() != null) {
                    for ( int i = 0; i < response.body().size(); i++) {
                        // Each added story starts unselected, with playing set to "false"; items
                        // grows by the size of the response.
                        items.add(new Item_Story(response.body().get(i).image,
                                response.body().get(i).title,response.body().get(i).description,response.body().get(i).speaker,
                                (App.voiceBaseUrl + response.body().get(i).file),"false"
                                ,response.body().get(i).time
                        ));
                    }
                    playLayoutAnimation(storyList);
                    adapter.notifyDataSetChanged();

                }
            }

            @Override
            public void onFailure(Call<List<ItemStroy>> call, Throwable t) {
                if (loadingDialog != null)
                    loadingDialog.dismiss();

                // items stays empty on failure, so the next call fetches again.
                App.showToast("خطا در بارگزاری مجدد تلاش کنید");
            }
        });

    }

}
