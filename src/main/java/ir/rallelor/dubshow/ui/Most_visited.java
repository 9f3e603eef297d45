/*
 * Shows a vertical list of the best videos fetched from the server, with a loading panel until the
 * first answer arrives. A refresh button appears on a network failure or when the result is empty.
 * Inflation leads to initViews, then setupItemClicks, and finally loadVideos(0). Each response
 * appends rows to one list that the adapter holds, then plays a layout animation. A tap on a row
 * leads to one of four places: login, the player, a network toast or the pay dialog. Which one
 * depends on login state, connectivity and whether the row has a video path. The activity field
 * must be set before rows are tapped.
 */
package ir.rallelor.dubshow.ui;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import ir.rallelor.dubshow.App;
import ir.rallelor.dubshow.R;
import ir.rallelor.dubshow.Retrofit.ApiMethods;
import ir.rallelor.dubshow.Retrofit.RetrofitFactory;
import ir.rallelor.dubshow.activity.Login;
import ir.rallelor.dubshow.activity.MainActivity;
import ir.rallelor.dubshow.activity.Play_Video;
import ir.rallelor.dubshow.adapter.AdapterVideoHoby;
import ir.rallelor.dubshow.dialog.Dialog_Pay;
import ir.rallelor.dubshow.items.Item_video_hoby;
import ir.rallelor.dubshow.model.ListSubCat;
import ir.rallelor.dubshow.view.Farsi;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class Most_visited extends FrameLayout {

    public MainActivity activity;
    RecyclerView videoList;
    LinearLayout loadingLayout;
    ImageView refreshButton;
    CircularProgressView loadingIndicator;
    Farsi loadingText;
    Dialog_Pay payDialog;
    Handler handler = new Handler();

    /**
     * The adapter holds this same list. loadVideos changes it in place and then notifies, so the
     * adapter never has to be replaced.
     */
    final ArrayList<Item_video_hoby> videos = new ArrayList<>();
    final AdapterVideoHoby adapter = new AdapterVideoHoby(R.layout.item_video, videos);
    LinearLayoutManager layoutManager = new LinearLayoutManager(App.context);

    public Most_visited(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing when activity has not been set yet.
     */
    private void showPayDialog(String price, String id) {
        if (activity != null) {


            payDialog = new Dialog_Pay(activity, id, price, "1", "most_visited");
            payDialog.show();

        }
    }

    /**
     * The refresh button is hidden and the loading panel shown before the first request, so the
     * user sees progress until onResponse or onFailure runs.
     */
    private void initViews() {
        videoList = findViewById(R.id.list_video_new);
        loadingLayout = findViewById(R.id.layout_loding);
        refreshButton = findViewById(R.id.btn_refresh_cat);
        loadingText = findViewById(R.id.txt_loading);
        loadingIndicator = findViewById(R.id.loading);
        refreshButton.setVisibility(GONE);
        loadingLayout.setVisibility(VISIBLE);
        videoList.setLayoutManager(layoutManager);
        videoList.setHasFixedSize(true);
        videoList.setItemAnimator(new DefaultItemAnimator());
        videoList.setAdapter(adapter);

        setupItemClicks();
    }

    private void setupItemClicks() {


        // The request is enqueued before the listener is assigned. Retrofit callbacks arrive later
        // on the main thread, so the listener is in place before any row can be tapped.
        loadVideos(0);

        adapter.clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item comes from the view's tag, so the adapter must tag each clickable view
                // with its Item_video_hoby.
                Item_video_hoby item = (Item_video_hoby) v.getTag();

                // unlocked here means the server sent a video path. Without one, a logged-out user
                // is sent to login and a logged-in user sees the pay dialog; with one, offline, a toast.
                if (item.isUnlocked() == false && App.isLoggedIn() == false) {
                    Intent intent = new Intent(App.context, Login.class);
                    activity.startActivity(intent);
                } else if (App.isNetworkAvailable() && item.isUnlocked()) {
                    Intent intent = new Intent(App.context, Play_Video.class);
                    intent.putExtra("urlVideo", item.getVideoUrl());
                    intent.putExtra("title", item.getTitle());
                    intent.putExtra("content", item.getContent());
                    // The id is passed as a String extra, not an int.
                    intent.putExtra("id", String.valueOf(item.getVideoId()));
                    // Replaces the default activity transition with the fadein and fadeout
                    // animations.
                    ActivityOptions options = ActivityOptions.makeCustomAnimation(App.context, R.anim.fadein, R.anim.fadeout);
                    activity.startActivity(intent, options.toBundle());



                } else if (item.isUnlocked()) {
                    App.showToast("اتصال اینترنت را بررسی کنید");
                } else {
                    showPayDialog(item.getPrice(), String.valueOf(item.getVideoId()));
                }
            }
        };
    }

    /**
     * Only sets the controller. The fall-up animation plays on the list's next layout, which is
     * why onResponse calls this before notifying the adapter.
     */
    public void playListAnimation() {
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(App.context, R.anim.layout_animation_fall_up);
        videoList.setLayoutAnimation(controller);
    }

    /**
     * Results are appended to the list; the first page (offset 0) replaces it, as a reload does.
     */
    public void loadVideos(final int offset) {
        if (offset == 0) {
            videos.clear();
            adapter.notifyDataSetChanged();
        }
        // The search text is always empty here. If no token is saved, an empty one is sent.
        String search = "";
        String token = App.preferences.getString("token","");
        Retrofit retrofit = RetrofitFactory.getRetrofit();
        ApiMethods service = retrofit.create(ApiMethods.class);
        Call<List<ListSubCat>> call = service.getBestVideos(search,token,offset);
        call.enqueue(new Callback<List<ListSubCat>>() {
            @Override
            public void onFailure(Call<List<ListSubCat>> call, Throwable t) {
                // The loading panel stays as it was. Only the spinner and text are hidden and the
                // refresh button shown. A tap retries from offset 0, and only while a network is
                // available.
                refreshButton.setVisibility(VISIBLE);
                loadingIndicator.setVisibility(GONE);
                loadingText.setVisibility(GONE);
                refreshButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (App.isNetworkAvailable()) {
                            loadVideos(0);
                            loadingLayout.setVisibility(VISIBLE);
                            loadingIndicator.setVisibility(VISIBLE);
                            loadingText.setVisibility(VISIBLE);
                            refreshButton.setVisibility(GONE);
                        }else
                            App.showToast("اتصال اینترنت را بررسی کنید");
                    }
                });
            }

            @Override
            public void onResponse(Call<List<ListSubCat>> call, Response<List<ListSubCat>> response) {
                loadingLayout.setVisibility(GONE);
                // A null body, for example on an HTTP error, gets the refresh button as an empty
                // list does.
                if (response.body() != null && response.body().size() > 0) {


                        // Rows are appended after any already loaded. Only offset 0 clears the
                        // list first.
                        for (int i = 0; i < response.body().size(); i++) {

                            boolean unlocked = true;
                            // A video equal to "" marks the row locked. The prefix is still added,
                            // so the row's URL is then just App.videoBaseUrl.
                            if (response.body().get(i).video.equals("")) {
                                unlocked = false;
                            }
                            videos.add(new Item_video_hoby(
                                    response.body().get(i).id,
                                    App.videoBaseUrl + response.body().get(i).video,
                                    response.body().get(i).name,
                                    response.body().get(i).title,
                                    response.body().get(i).speaker,
                                    response.body().get(i).content,
                                    unlocked,
                                    response.body().get(i).price,
                                    response.body().get(i).image
                            ));

                        }
                        playListAnimation();
                        adapter.notifyDataSetChanged();

                    } else {
                        // An empty answer brings the loading panel back, with the refresh button
                        // in place of the spinner and text. This matches the failure path.
                        loadingLayout.setVisibility(VISIBLE);
                        refreshButton.setVisibility(VISIBLE);
                        loadingIndicator.setVisibility(GONE);
                        loadingText.setVisibility(GONE);
                        refreshButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (App.isNetworkAvailable()) {
                                    loadVideos(0);
                                    loadingLayout.setVisibility(VISIBLE);
                                    loadingIndicator.setVisibility(VISIBLE);
                                    loadingText.setVisibility(VISIBLE);
                                    refreshButton.setVisibility(GONE);
                                }else
                                    App.showToast("اتصال اینترنت را بررسی کنید");
                            }
                        });
                    }
            }
        });
    }


    /**
     * initViews needs the inflated children, so it runs only here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

}
