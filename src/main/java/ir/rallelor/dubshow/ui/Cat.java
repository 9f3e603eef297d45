/*
 * Shows a two-column grid of categories loaded from the server once the view is inflated, with a
 * loading overlay and a refresh button for errors. onFinishInflate calls initViews, which binds
 * the child views, puts up the spinner, attaches the adapter and calls loadCategories. The
 * Retrofit callback appends each category to the items list that the adapter was built over,
 * notifies the adapter, and sets a click listener that opens ShowSubCats with the category's id. A
 * null body or a failed call swaps the spinner for the refresh button, which retries only while
 * the network is available. The public activity field must be set before a category is tapped,
 * because the click handler starts the next screen through it.
 */
package ir.rallelor.dubshow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import ir.rallelor.dubshow.App;
import ir.rallelor.dubshow.R;
import ir.rallelor.dubshow.Retrofit.ApiMethods;
import ir.rallelor.dubshow.Retrofit.RetrofitFactory;
import ir.rallelor.dubshow.activity.MainActivity;
import ir.rallelor.dubshow.activity.ShowSubCats;
import ir.rallelor.dubshow.adapter.AdapterCat;
import ir.rallelor.dubshow.items.Item_cat;
import ir.rallelor.dubshow.model.ItemCatModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Cat extends FrameLayout {

    public Cat(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Host used to start ShowSubCats; nothing here assigns it, so the code that inflates this view
     * has to set it.
     */
    public MainActivity activity;
    RecyclerView list;
    RelativeLayout loadingLayout;
    CircularProgressView loadingView;
    ImageView refreshButton;
    Handler handler = new Handler();
    /**
     * The adapter is built over this same list, so rows appear only by adding to it and then
     * notifying the adapter.
     */
    final ArrayList<Item_cat> items = new ArrayList<>();
    final AdapterCat adapter = new AdapterCat(R.layout.item_cat, items);
    /**
     * Two spans per row, so categories fill the grid left to right, two at a time.
     */
    GridLayoutManager layoutManager = new GridLayoutManager(App.context, 2);


    private void initViews()
    {
        list = findViewById(R.id.lst_cat);
        list.setLayoutManager(layoutManager);
        loadingLayout = findViewById(R.id.layout_loading_cat);
        loadingView = findViewById(R.id.loadinstory_cat);
        refreshButton = findViewById(R.id.btn_refresh_cat);
        // Starts in the loading state: overlay and spinner shown, refresh hidden until a callback
        // decides otherwise.
        loadingLayout.setVisibility(VISIBLE);
        loadingView.setVisibility(VISIBLE);
        refreshButton.setVisibility(GONE);

        // Tells RecyclerView that adapter changes never resize the list view itself, so it can
        // skip relaying itself out on each change.
        list.setHasFixedSize(true);
        list.setItemAnimator(new DefaultItemAnimator());
        list.setAdapter(adapter);

        loadCategories();
    }

    private void loadCategories()
    {
        ApiMethods api = RetrofitFactory.getRetrofit().create(ApiMethods.class);
        Call<List<ItemCatModel>> call = api.getCats("","",0);
        // enqueue runs the request off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, so they can touch views directly.
        call.enqueue(new Callback<List<ItemCatModel>>() {
            @Override
            public void onResponse(Call<List<ItemCatModel>> call, Response<List<ItemCatModel>> response)
            {
                loadingLayout.setVisibility(GONE);
                loadingView.setVisibility(GONE);
                refreshButton.setVisibility(GONE);

                // Retrofit returns a null body for non-2xx responses, so this branch also covers
                // server errors.
                if(response.body() != null) {
                    for (int i = 0; i < response.body().size(); i++) {
                        // A category with no (or a missing) subcategory list keeps id 0, and that
                        // 0 is what gets passed on when it is tapped; otherwise the first
                        // subcategory's id is used.
                        int id = 0;
                        if (response.body().get(i).subcats != null && response.body().get(i).subcats.size() > 0) {
                            id = response.body().get(i).subcats.get(0).id;
                        }

                        items.add(new Item_cat(id,
                                response.body().get(i).image,
                                response.body().get(i).title,
                                response.body().get(i).color));
                    }
                    // The layout animation is attached before the data change so the layout pass
                    // it triggers animates the newly bound rows.
                    runLayoutAnimation();
                    adapter.notifyDataSetChanged();
                    adapter.clickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Expects each row's tag to hold its Item_cat, so the adapter must tag
                            // the views it binds.
                            Item_cat item = (Item_cat) v.getTag();
                            Intent intent = new Intent(App.context, ShowSubCats.class);
                            // The id travels as a string extra, e.g. id 12 becomes "12", and a
                            // category with no subcategories sends "0".
                            intent.putExtra("id", (item.getId())+"");
                            activity.startActivity(intent);
                        }
                    };
                }
                else
                {
                    // Error state: the overlay stays up, but the spinner is replaced by the
                    // refresh button.
                    loadingLayout.setVisibility(VISIBLE);
                    loadingView.setVisibility(GONE);
                    refreshButton.setVisibility(VISIBLE);

                    // Each error installs a fresh listener, replacing any earlier one on the same
                    // button.
                    refreshButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // With no network the button stays visible and only a toast is shown,
                            // so the user can tap again later.
                            if(App.isNetworkAvailable())
                            {
                                loadingLayout.setVisibility(VISIBLE);
                                loadingView.setVisibility(VISIBLE);
                                refreshButton.setVisibility(GONE);

                                loadCategories();
                            }
                            else
                                App.showToast("اتصال اینترنت را بررسی کنید");

                        }
                    });
                }


            }

            @Override
            public void onFailure(Call<List<ItemCatModel>> call, Throwable t)
            {

                // Reached on network or parsing errors; the UI and retry behaviour match the
                // null-body case.
                loadingLayout.setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
                refreshButton.setVisibility(VISIBLE);

                refreshButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(App.isNetworkAvailable())
                        {
                            loadingLayout.setVisibility(VISIBLE);
                            loadingView.setVisibility(VISIBLE);
                            refreshButton.setVisibility(GONE);

                            loadCategories();
                        }
                        else
                            App.showToast("اتصال اینترنت را بررسی کنید");

                    }
                });
            }

        });

    }
    /**
     * Only attaches the controller; the animation plays on the list's next layout pass.
     */
    public void runLayoutAnimation()
    {
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(App.context, R.anim.layout_animation_fall_up);

        list.setLayoutAnimation(controller);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        initViews();
    }
}
