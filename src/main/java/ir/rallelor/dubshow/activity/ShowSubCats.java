/*
 * Lists the videos of one category, given by the "id" extra. A tap leads to login, playback, a
 * network toast or a payment dialog, depending on lock and login state. onCreate reads the extra,
 * builds the views, installs the click listener and requests page 0, then wires the toolbar.
 * Payment results come back as intents with the "ir.rallelor.dubshow.launchfrombrowser" action,
 * through onCreate or onNewIntent, and a success reloads page 0. The items list is shared by the
 * adapter and the request callbacks, which append to it and refresh the adapter.
 */
package ir.rallelor.dubshow.activity;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import ir.rallelor.dubshow.App;
import ir.rallelor.dubshow.Master;
import ir.rallelor.dubshow.R;
import ir.rallelor.dubshow.Retrofit.ApiMethods;
import ir.rallelor.dubshow.Retrofit.RetrofitFactory;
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

public class ShowSubCats extends Master {
    Toolbar toolbar;
    Handler handler;
    ImageView backIcon;
    RecyclerView recyclerView;
    LinearLayout loadingLayout;
    LinearLayout backButton;
    ImageView retryButton;
    Farsi loadingText;
    CircularProgressView loadingView;
    /**
     * Backing list for the adapter; loadVideos clears it for page 0 and appends the records of
     * each response.
     */
    final ArrayList<Item_video_hoby> items = new ArrayList<>();
    Dialog_Pay payDialog;
    final AdapterVideoHoby adapter = new AdapterVideoHoby(R.layout.item_video, items);
    LinearLayoutManager layoutManager = new LinearLayoutManager(App.context);
    /**
     * Set from the "id" extra; it must be a decimal string, since every load parses it with
     * Integer.parseInt.
     */
    String categoryId = null;

    {
        handler = new Handler();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showsubcats);
        // readExtras must run first: it sets categoryId and then calls initViews, which starts the
        // first load using that id.
        readExtras();
        initToolbar();

        String action = getIntent().getAction();
        // The constant is on the left, so a null action simply fails the comparison.
        if ("ir.rallelor.dubshow.launchfrombrowser".equals(action)) {
            handleBrowserResult(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A browser result that arrives while this activity already exists comes through here
        // instead of onCreate.
        super.onNewIntent(intent);

        String action = intent.getAction();
        if ("ir.rallelor.dubshow.launchfrombrowser".equals(action)) {
            handleBrowserResult(intent);
        }
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.tool_barback);
        backButton = findViewById(R.id.btn_back);
        backIcon = findViewById(R.id.ic_back);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowSubCats.this.finish();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowSubCats.this.finish();
            }
        });
    }

    private void initViews() {
        recyclerView = findViewById(R.id.list_video_new);
        loadingLayout = findViewById(R.id.layout_loding);
        retryButton = findViewById(R.id.btn_refresh_cat);
        loadingText = findViewById(R.id.txt_loading);
        loadingView = findViewById(R.id.loading);

        // Starting state: the spinner and text are shown inside loadingLayout, and the retry
        // button is hidden.
        retryButton.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        setClickListeners();
    }

    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            categoryId = extras.getString("id");
        }
        initViews();
    }

    private void showPayDialog(String price, String id) {
        // The video id and price are passed along with the fixed values "1" and "".
        payDialog = new Dialog_Pay(this, id, price, "1", "");
        payDialog.show();
    }


    private void handleBrowserResult(Intent intent) {
        // "0" means the payment succeeded, "5" means it was cancelled
        String msgFormBrowser = intent.getStringExtra("msg_from_browser");
        // getStringExtra returns null when the extra is missing, so an intent with this action
        // must carry "msg_from_browser"; values other than "0" and "5" are ignored.
        if (msgFormBrowser.equals("0"))
        {
            App.showToast("پرداخت با موفقیت انجام شد");
            // Reloads from page 0, so the list is rebuilt from a fresh server response.
            loadVideos(Integer.parseInt(categoryId), 0);
        }
        else if (msgFormBrowser.equals("5")){
            App.showToast("لغو خرید");
        }
    }

    private void setClickListeners() {
        // The first load starts here, before the click listener is assigned.
        loadVideos(Integer.parseInt(categoryId), 0);
        adapter.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each row view carries its Item_video_hoby as its tag.
                Item_video_hoby item = (Item_video_hoby) view.getTag();
                // Branch order matters. A locked item without a login goes to Login. An unlocked
                // item plays when online and shows a toast when offline. The remaining case, a
                // locked item while logged in, opens the payment dialog whatever the network
                // state.
                if (!item.isUnlocked() && !App.isLoggedIn()) {
                    Intent toLogin = new Intent(App.context, Login.class);
                    startActivity(toLogin);
                } else if (App.isNetworkAvailable() && item.isUnlocked()) {
                    Intent intent = new Intent(App.context, Play_Video.class);
                    // These extra keys match the ones Play_Video.readExtras reads; the id is sent
                    // as a string.
                    intent.putExtra("urlVideo", item.getVideoUrl());
                    intent.putExtra("title", item.getTitle());
                    intent.putExtra("content", item.getContent());
                    intent.putExtra("id", item.getVideoId() + "");
                    ActivityOptions options = ActivityOptions.makeCustomAnimation(App.context, R.anim.fadein, R.anim.fadeout);
                    startActivity(intent, options.toBundle());

                } else if (item.isUnlocked()) {
                    App.showToast("اتصال اینترنت را بررسی کنید");
                } else {
                    showPayDialog(item.getPrice(), item.getVideoId() + "");
                }
            }
        };
    }

    private void loadVideos(final int id, final int page) {
        // Page 0 starts a fresh list, so stale rows are dropped before the request returns.
        if (page == 0) {
            items.clear();
            adapter.refresh();
        }

        // Sends the stored "token" preference, or "" when none is stored.
        RetrofitFactory.getRetrofit().create(ApiMethods.class).getVideos(id, "", App.preferences.getString("token", ""), page).enqueue(new Callback<List<ListSubCat>>() {
            @Override
            public void onFailure(Call<List<ListSubCat>> call, Throwable t) {
                // On failure, loadingLayout keeps its current visibility; only the spinner and
                // text are swapped for the retry button.
                loadingView.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                retryButton.setVisibility(View.VISIBLE);
                // Retry repeats the same id and page; while offline it only shows a toast.
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (App.isNetworkAvailable()) {
                            loadingView.setVisibility(View.VISIBLE);
                            loadingText.setVisibility(View.VISIBLE);
                            retryButton.setVisibility(View.GONE);
                            loadVideos(id, page);
                        } else
                            App.showToast("اتصال اینترنت را بررسی کنید");
                    }
                });
            }

            @Override
            public void onResponse(Call<List<ListSubCat>> call, Response<List<ListSubCat>> response) {
                // Hidden for any response, including a null body, in which case nothing else
                // changes.
                loadingLayout.setVisibility(View.GONE);

                if (response.body() != null) {

                    if (response.body().size() > 0) {

                        for (int i = 0; i < response.body().size(); i++) {
                            boolean show = false;
                            if (!response.body().get(i).file.equals("")) {
                                show = true;
                            }

                            // Arguments in order: id, full URL (App.mediaUrl plus the file name),
                            // title, description, duration, color, show, price and image.
                            items.add(new Item_video_hoby(response.body().get(i).id, App.mediaUrl + response.body().get(i)
                                    .file, response.body().get(i).title, response.body().get(i).description, response.body().get(i)
                                    .duration, response.body().get(i).color, show, response.body().get(i)
                                    .price, response.body().get(i).image));
                        }

                        animateList();
                        adapter.refresh();

                    } else {
                        // For an empty page, loadingLayout is shown again, holding only the retry
                        // button.
                        loadingLayout.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        loadingText.setVisibility(View.GONE);
                        retryButton.setVisibility(View.VISIBLE);
                        retryButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (App.isNetworkAvailable()) {
                                    loadingView.setVisibility(View.VISIBLE);
                                    loadingText.setVisibility(View.VISIBLE);
                                    retryButton.setVisibility(View.GONE);
                                    loadVideos(id, page);
                                } else
                                    App.showToast("اتصال اینترنت را بررسی کنید");
                            }
                        });
                    }

                }


            }
        });
    }

    /**
     * Called right before adapter.refresh, so the rows animate in.
     */
    public void animateList() {

        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(App.context, R.anim.layout_animation_fall_up);
        recyclerView.setLayoutAnimation(controller);
    }

}
