/*
 * Shows an endlessly scrolling list of training videos, fetched page by page with the device id
 * and the saved token. onFinishInflate calls initViews, which binds views and loads page 0.
 * loadVideos is guarded by the loading flag; it clears the list on page 0, enqueues the request,
 * and then installs a new scroll listener that asks for the next page and a click handler for
 * rows. Responses append to the videos list and notify only the inserted range, and a page shorter
 * than 10 stops further paging. A tap sends a logged-out user on a locked video to login, plays
 * unlocked videos when online, and offers payment for locked ones.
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
import ir.rallelor.dubshow.adapter.EndlessRecyclerOnScrollListener;
import ir.rallelor.dubshow.dialog.Dialog_Pay;
import ir.rallelor.dubshow.items.Item_video_hoby;
import ir.rallelor.dubshow.model.ListSubCat;
import ir.rallelor.dubshow.view.Farsi;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Dub_Training extends FrameLayout {

    public Dub_Training(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
    Handler handler = new Handler();
    final ArrayList<Item_video_hoby> videos = new ArrayList<>();
    final AdapterVideoHoby adapter = new AdapterVideoHoby(R.layout.item_video, videos);
    LinearLayoutManager layoutManager = new LinearLayoutManager(App.context);
    /**
     * True from enqueue until a callback runs; a second loadVideos in that window returns at once,
     * so scrolling cannot request the same page twice.
     */
    boolean loading = false;

    LinearLayout loadingLayout;
    CircularProgressView loadingView;
    ImageView refreshButton;
    Dialog_Pay payDialog;
    RecyclerView videoList;
    /**
     * Replaced on every loadVideos call, so at most one paging listener is attached at a time.
     */
    EndlessRecyclerOnScrollListener scrollListener;
    Farsi loadingText;
    /**
     * Used to start Login and Play_Video without a null check; only showPayDialog guards against
     * it being unset.
     */
    public MainActivity activity;

    private void showPayDialog(String price, String id)
    {
        // With no host activity the dialog cannot be built, so the tap does nothing.
        if(activity != null) {
            payDialog = new Dialog_Pay(activity, id, price, "2", "dub_training");
            payDialog.show();
        }
    }

    public void initViews()
    {
        loadingLayout = findViewById(R.id.layout_loding);
        loadingView = findViewById(R.id.loading);
        loadingText = findViewById(R.id.txt_loading);
        refreshButton = findViewById(R.id.btn_refresh_cat);
        loadingLayout.setVisibility(VISIBLE);
        loadingView.setVisibility(VISIBLE);
        loadingText.setVisibility(VISIBLE);
        refreshButton.setVisibility(GONE);

        videoList = findViewById(R.id.list_video_learn);
        videoList.setLayoutManager(layoutManager);
        videoList.setAdapter(adapter);
        loadVideos(0);
    }
    public void loadVideos(final int page)
    {
        if(loading)
            return;
        loading = true;
        // Falls back to an empty token when none has been saved.
        String token = App.preferences.getString("token", "");
        if(page == 0)
        {
            // Page 0 means a full reload, so old rows go first; a full data-set change is needed
            // because every position is removed.
            videos.clear();
            adapter.notifyDataSetChanged();
        }
        ApiMethods api = RetrofitFactory.getRetrofit().create(ApiMethods.class);
        Call<List<ListSubCat>> call = api.getLearns(App.getAndroidId(), token, page);
        call.enqueue(new Callback<List<ListSubCat>>() {
            @Override
            public void onResponse(Call<List<ListSubCat>> call, Response<List<ListSubCat>> response) {
                // Taken before appending, so it is the position of this page's first row.
                int pos = videos.size();
                loading = false;
                // Covers 2xx responses; the body is then read for each item without a null check.
                if(response.isSuccessful()) {
                    loadingLayout.setVisibility(GONE);
                    for (int i = 0; i < response.body().size(); i++) {
                        boolean free;
                        // An empty file name marks a locked video; any non-empty name makes it
                        // free.
                        if(response.body().get(i).file.equals(""))
                        {
                            free = false;
                        }
                        else
                            free = true;

                        // The stored URL is the base URL plus the file name, so a locked video's
                        // URL is the base URL alone.
                        videos.add(new Item_video_hoby(response.body().get(i).id,
                                App.videoBaseUrl + response.body().get(i).file,
                                response.body().get(i).title,
                                response.body().get(i).description,
                                response.body().get(i).duration,
                                response.body().get(i).color,
                                free,
                                response.body().get(i).price,response.body().get(i).image));
                    }
                    // Only the first page animates, so appended pages do not replay the fall-up
                    // effect on the whole list.
                    if(page == 0)
                        runLayoutAnimation();
                    // With 10 existing rows and 10 new ones this inserts positions 10 to 19,
                    // leaving rows already shown untouched.
                    adapter.notifyItemRangeInserted(pos, response.body().size());
                    // a short page means there is nothing more to load
                    if(response.body().size() <10)
                    {
                        // Runs after the code below has installed this call's listener, so it is
                        // that listener that gets removed.
                        videoList.removeOnScrollListener(scrollListener);
                    }
                }
                else
                {
                    // Error state: the overlay returns with the refresh button instead of the
                    // spinner and text.
                    loadingLayout.setVisibility(VISIBLE);
                    loadingView.setVisibility(GONE);
                    loadingText.setVisibility(GONE);
                    refreshButton.setVisibility(VISIBLE);

                    refreshButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if(App.isNetworkAvailable())
                            {
                                loadingLayout.setVisibility(VISIBLE);
                                loadingView.setVisibility(VISIBLE);
                                loadingText.setVisibility(VISIBLE);
                                refreshButton.setVisibility(GONE);


                                // page is the one captured by this call, so a retry refetches the
                                // page that failed.
                                loadVideos(page);
                            }
                            else
                                App.showToast("اتصال اینترنت را بررسی کنید");

                        }
                    });


                }
            }

            @Override
            public void onFailure(Call<List<ListSubCat>> call, Throwable t) {
                // Cleared here as well, otherwise every later loadVideos call, retries included,
                // would return at once.
                loading = false;
                App.logInfo("error  ## "+t.getMessage());
                loadingLayout.setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
                loadingText.setVisibility(GONE);
                refreshButton.setVisibility(VISIBLE);

                refreshButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(App.isNetworkAvailable())
                        {
                            loadingLayout.setVisibility(VISIBLE);
                            loadingView.setVisibility(VISIBLE);
                            loadingText.setVisibility(VISIBLE);
                            refreshButton.setVisibility(GONE);

                            loadVideos(page);
                        }
                        else
                            App.showToast("اتصال اینترنت را بررسی کنید");

                    }
                });


            }
        });

        // This runs right after enqueue, before any response, so the old listener is gone before
        // the new one is added.
        if(scrollListener != null)
            videoList.removeOnScrollListener(scrollListener);

        scrollListener = new EndlessRecyclerOnScrollListener(
                (LinearLayoutManager) videoList.getLayoutManager()) {
            @Override
            public void onLoadMore(int current_page) {
                // current_page is ignored; the next page comes from the captured page, e.g. the
                // listener set up by loadVideos(2) requests page 3.
                loadVideos(page+1);
            }
        };
        videoList.addOnScrollListener(scrollListener);

        // Reassigned on every load with the same logic; it expects each row's tag to hold its
        // Item_cat.
        adapter.clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Item_video_hoby item = (Item_video_hoby) v.getTag();
                // Items that are not free send a logged-out user to login first.
                if(!item.isUnlocked() && !App.isLoggedIn())
                {
                    Intent intent = new Intent(App.context, Login.class);
                    activity.startActivity(intent);
                }
                else if(App.isNetworkAvailable() && item.isUnlocked())
                {
                    Intent intent = new Intent(App.context, Play_Video.class);
                    intent.putExtra("urlVideo", item.getVideoUrl());
                    intent.putExtra("title", item.getTitle());
                    intent.putExtra("content", item.getContent());
                    intent.putExtra("id", String.valueOf(item.getVideoId()));
                    // Opens the player with a fade in and fade out instead of the default
                    // transition.
                    ActivityOptions options = ActivityOptions.makeCustomAnimation(App.context,R.anim.fadein, R.anim.fadeout);
                    activity.startActivity(intent, options.toBundle());
                }
                else if(item.isUnlocked())
                    App.showToast("اتصال اینترنت را بررسی کنید");
                else
                {
                    // Reached only for locked videos with a logged-in user; price and id are
                    // passed as strings to the dialog.
                    showPayDialog(item.getPrice(), String.valueOf(item.getVideoId()));
                }
            }
        };
    }
    /**
     * Only attaches the controller; it plays on the next layout, which is why page 0 sets it
     * before notifying.
     */
    public void runLayoutAnimation()
    {
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(App.context, R.anim.layout_animation_fall_up);

        videoList.setLayoutAnimation(controller);
    }

    @Override
    protected void onFinishInflate()
    {
        // initViews needs the inflated children, so it runs here and not in the constructor.
        super.onFinishInflate();
        initViews();
    }
}
