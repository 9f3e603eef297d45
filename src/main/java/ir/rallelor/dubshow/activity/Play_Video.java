/*
 * Plays one video, given by intent extras, through the shared VideoPlayer singleton and shows a
 * horizontal list of suggested videos below it. onCreate sets up the toolbar, then readExtras
 * fills the URL, title, content and id fields and calls initPlayer. initPlayer builds the
 * suggestion list, starts the suggestion and detail requests and prepares the player. onResume
 * attaches the view and registers this activity as a listener; onPause pauses and unregisters;
 * onDestroy releases the singleton. Tapping a suggestion re-prepares the same player with that
 * video and reloads the title and description.
 */
package ir.rallelor.dubshow.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import ir.rallelor.dubshow.App;
import ir.rallelor.dubshow.R;
import ir.rallelor.dubshow.Retrofit.ApiMethods;
import ir.rallelor.dubshow.Retrofit.RetrofitFactory;
import ir.rallelor.dubshow.VideoPlayer;
import ir.rallelor.dubshow.adapter.AdapterVideoSuggestion;
import ir.rallelor.dubshow.items.ItemVideoSuggestion;
import ir.rallelor.dubshow.model.Item_DetailVideo;
import ir.rallelor.dubshow.model.ListSubCat;
import ir.rallelor.dubshow.view.Farsi;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Play_Video extends AppCompatActivity implements Player.EventListener {

    /**
     * Shared player from VideoPlayer.getInstance(); this activity attaches its view, prepares
     * sources on it and releases it in onDestroy.
     */
    private VideoPlayer player = VideoPlayer.getInstance();
    PlayerView playerView;
    Farsi descriptionView;
    Farsi titleView;
    String videoUrl = null, videoTitle = null, videoContent = null, videoId = null;
    /**
     * Passed to player.resume in onResume; no line here assigns it, so it keeps Java's default of
     * false.
     */
    private boolean playWhenReady;
    Toolbar toolbar;
    ImageView backIcon;
    LinearLayout backButton;
    LinearLayoutManager layoutManager;
    /**
     * Builds the data sources behind every ProgressiveMediaSource here, with a user agent made
     * from the app context and the "DubShow" name.
     */
    DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(App.context, Util.getUserAgent(App.context, "DubShow"));
    RecyclerView suggestionList;
    /**
     * Backing list that the adapter renders; the loadSuggestions callback appends to it and then
     * calls suggestionAdapter.refresh().
     */
    final ArrayList<ItemVideoSuggestion> suggestionItems = new ArrayList<>();
    final AdapterVideoSuggestion suggestionAdapter = new AdapterVideoSuggestion(R.layout.item_list_video_show, suggestionItems);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_video);

        // Created before readExtras because initPlayer, reached through readExtras, hands this
        // manager to the suggestion list.
        layoutManager = new LinearLayoutManager(App.context, LinearLayoutManager.HORIZONTAL, false);

        initToolbar();
        // Must run after setContentView, since readExtras calls initPlayer, which looks up views
        // in that layout.
        readExtras();
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.tool_barback);
        backButton = findViewById(R.id.btn_back);
        backIcon = findViewById(R.id.ic_back);
        toolbar.setBackgroundColor(Color.parseColor("#252525"));
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Play_Video.this.finish();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Play_Video.this.finish();
            }
        });

        // setStatusBarColor and setNavigationBarColor exist only from API 21, hence the version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor("#252525"));
            getWindow().setNavigationBarColor(Color.parseColor("#252525"));
        }
    }

    private void initPlayer() {
        playerView = findViewById(R.id.view_play);
        descriptionView = findViewById(R.id.txt_content_video);
        titleView = findViewById(R.id.txt_title);
        suggestionList = findViewById(R.id.listVideoSuggest);

        suggestionList.setLayoutManager(layoutManager);
        suggestionList.setHasFixedSize(true);
        suggestionList.setItemAnimator(new DefaultItemAnimator());
        suggestionList.setAdapter(suggestionAdapter);
        // Lets the horizontal list sit inside a scrolling parent without taking part in nested
        // scrolling.
        suggestionList.setNestedScrollingEnabled(false);
        // Controls hide 2000 ms after the last interaction; showController makes them visible at
        // once.
        playerView.setControllerShowTimeoutMs(2000);
        playerView.setUseController(true);
        playerView.showController();
        // Runs asynchronously, so the rows and the click listener arrive later, in the request
        // callback.
        loadSuggestions();

        // videoUrl comes from the "urlVideo" extra read in readExtras.
        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
    .createMediaSource(Uri.parse(videoUrl));
        ProgressiveMediaSource timeOut = new ProgressiveMediaSource.Factory(dataSourceFactory)
    .createMediaSource(Uri.parse(videoUrl));

        // Both sources use the same URL, so the concatenated timeline holds that video twice,
        // played back to back.
        ConcatenatingMediaSource bothVideos = new ConcatenatingMediaSource(videoSource,timeOut);

        titleView.setText(videoTitle);
        // videoId must be a decimal string, because loadVideoDetail parses it with
        // Integer.parseInt.
        loadVideoDetail(videoId);

        player.getPlayer().prepare(bothVideos);

        // Opens FullScreenVideoActivity without passing any extras.
        findViewById(R.id.exo_fullscreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent fullscreenIntent = new Intent(getApplicationContext(), FullScreenVideoActivity.class);
                startActivity(fullscreenIntent);
            }
        });
    }

    private void readExtras() {

        Bundle bundle = getIntent().getExtras();
        // Without extras, all four fields stay null and initPlayer still runs.
        if (bundle != null) {
            videoUrl = bundle.getString("urlVideo");
            videoTitle = bundle.getString("title");
            videoContent = bundle.getString("content");
            videoId = bundle.getString("id");
        }

        initPlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared player when this screen is destroyed; by then, onPause has already
        // removed this listener.
        VideoPlayer.getInstance().release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.pausePlayer();
        // Removing the listener here and adding it in onResume keeps this activity registered only
        // while it is in the foreground.
        player.getPlayer().removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // playerView was found during onCreate, so it is already set before the first onResume.
        player.attachPlayerView(playerView);
        player.resume(playWhenReady);
        player.getPlayer().addListener(this);
    }

    /**
     * Sets the fall-up layout animation; called just before refresh so the new rows animate in.
     */
    public void animateSuggestions() {
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(App.context, R.anim.layout_animation_fall_up);
        suggestionList.setLayoutAnimation(controller);
    }

    public void loadSuggestions(){
        // Requests the latest videos with the arguments "", "" and 1; onFailure does nothing, so
        // the list stays empty.
        RetrofitFactory.getRetrofit().create(ApiMethods.class).getLatestVideos("","",1).enqueue(new Callback<List<ListSubCat>>() {
            @Override
            public void onFailure(Call<List<ListSubCat>> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<List<ListSubCat>> call, Response<List<ListSubCat>> response) {

                if (response.body() != null) {

                    for (int i = 0; i < response.body().size(); i++) {
                        // show becomes true when the record's file name is non-empty; it is passed
                        // as the item's last constructor argument.
                        boolean show = false;

                        if (!response.body().get(i).file.equals("")) {
                            show = true;
                        }

                        // The video URL is App.mediaUrl followed by the file name; for example,
                        // file "a.mp4" gives mediaUrl + "a.mp4".
                        suggestionItems.add(new ItemVideoSuggestion(
                                response.body().get(i).id, response.body().get(i).title, response.body().get(i).image,
                                App.mediaUrl + response.body().get(i).file, response.body().get(i).description, show
                        ));

                    }

                    animateSuggestions();
                    suggestionAdapter.refresh();
                    // The listener is assigned only once a response with a body arrives.
                    suggestionAdapter.clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Each row view carries its ItemVideoSuggestion as its tag.
                            ItemVideoSuggestion item = (ItemVideoSuggestion) view.getTag();
                            // Plays only when the URL is non-empty, the network is available and
                            // the item is unlocked; if any check fails, an error toast is shown.
                            if (!item.getVideoUrl().equals("") && App.isNetworkAvailable() && item.isUnlocked()) {

                                ProgressiveMediaSource videoSourceProcess = new ProgressiveMediaSource.Factory(dataSourceFactory)
                                        .createMediaSource(Uri.parse(item.getVideoUrl()));
                                // A single source replaces the two-part source prepared in
                                // initPlayer.
                                player.getPlayer().prepare(videoSourceProcess);
                                titleView.setText(item.getTitle());
                                // getVideoId() + "" turns the id into the string that
                                // loadVideoDetail expects.
                                loadVideoDetail(item.getVideoId() + "");

                            }else {
                                App.showToast("خطایی رخ داده است مجدد تلاش کنید");
                            }
                        }
                    };
                }
            }
        });
    }

    private void loadVideoDetail(String id) {
        // Integer.parseInt throws for a null or non-numeric id, before any request is sent.
        RetrofitFactory.getRetrofit().create(ApiMethods.class).getVideo(Integer.parseInt(id)).enqueue(new Callback<List<Item_DetailVideo>>() {
            @Override
            public void onFailure(Call<List<Item_DetailVideo>> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<List<Item_DetailVideo>> call, Response<List<Item_DetailVideo>> response) {

                if (response.body() != null) {
                    // Only the first detail record is read, and the description view is left
                    // unchanged when that record's description is null.
                    if (response.body().get(0).description != null)
                        descriptionView.setText(response.body().get(0).description);
                }

            }
        });
    }

    /**
     * Every Player.EventListener callback from here down has an empty body.
     */
    @Override
    public void onSeekProcessed() {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }


    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }
}
