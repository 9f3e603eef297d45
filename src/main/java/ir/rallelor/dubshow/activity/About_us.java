/*
 * Downloads the about-us text from the server and shows it, with a loading panel while the request
 * runs and a refresh icon when it fails. onCreate sets the layout and wires the back controls,
 * then initViews looks up the views, shows the spinner state and starts loadAboutUs. The callbacks
 * switch the shared loading views between three states: spinner and text visible while loading,
 * the whole panel hidden on success, and only the refresh icon shown after a failure or a non-2xx
 * reply. Refresh restarts the request only when App.isNetworkAvailable reports a connection.
 */
package ir.rallelor.dubshow.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import ir.rallelor.dubshow.App;
import ir.rallelor.dubshow.Master;
import ir.rallelor.dubshow.R;
import ir.rallelor.dubshow.Retrofit.ApiMethods;
import ir.rallelor.dubshow.Retrofit.RetrofitFactory;
import ir.rallelor.dubshow.model.M_AboutUs;
import ir.rallelor.dubshow.view.Farsi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class About_us extends Master {

    Toolbar toolbar;

    LinearLayout backButton;
    ImageView backIcon;

    LinearLayout loadingLayout;
    CircularProgressView loadingView;
    Farsi loadingText;
    ImageView refreshButton;

    Farsi aboutText;


    /**
     * Runs asynchronously, and Retrofit on Android delivers both callbacks on the main thread, so
     * they can change views directly. The refresh button calls it again, sending one new request
     * per accepted tap.
     */
    private void loadAboutUs() {

        RetrofitFactory.getRetrofit().create(ApiMethods.class).getAboutUs().enqueue(new Callback<M_AboutUs>() {
            // Reached on network or parsing errors such as no connection or a timeout; the panel
            // stays visible with the spinner and text hidden, so only the refresh icon shows.
            @Override
            public void onFailure(@Nullable Call<M_AboutUs> call, @Nullable Throwable t) {

                loadingLayout.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                refreshButton.setVisibility(View.VISIBLE);

                // A new listener replaces the old one on each failure; with no network a tap does
                // nothing and the refresh icon stays visible.
                refreshButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (App.isNetworkAvailable()) {

                            loadingLayout.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.VISIBLE);
                            loadingText.setVisibility(View.VISIBLE);
                            refreshButton.setVisibility(View.GONE);

                            loadAboutUs();
                        }
                    }
                });


            }

            @Override
            public void onResponse(@Nullable Call<M_AboutUs> call, @Nullable Response<M_AboutUs> response) {

                // isSuccessful covers HTTP codes 200 to 299; any other code, such as 500, takes
                // the else branch and gets the same retry state as a failure.
                if (response.isSuccessful()) {

                    loadingLayout.setVisibility(View.GONE);


                    // A null body field leaves the text view as the layout defined it, while the
                    // loading panel is already hidden.
                    if (response.body().body != null) {
                        aboutText.setText(response.body().body);
                    }


                } else {
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    loadingText.setVisibility(View.GONE);
                    refreshButton.setVisibility(View.VISIBLE);

                    refreshButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (App.isNetworkAvailable()) {

                                loadingLayout.setVisibility(View.VISIBLE);
                                loadingView.setVisibility(View.VISIBLE);
                                loadingText.setVisibility(View.VISIBLE);
                                refreshButton.setVisibility(View.GONE);

                                loadAboutUs();
                            }
                        }
                    });
                }


            }
        });

    }

    /**
     * Both the back icon and its surrounding layout close the screen, so a tap on either area
     * returns to the previous activity.
     */
    private void initBackButtons() {
        toolbar = findViewById(R.id.tool_barback);
        backButton = findViewById(R.id.btn_back);
        backIcon = findViewById(R.id.ic_back);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    private void initViews() {


        aboutText = findViewById(R.id.txt_about);

        loadingLayout = findViewById(R.id.layout_lodaing);
        loadingView = findViewById(R.id.loading);
        loadingText = findViewById(R.id.txt_loading);
        refreshButton = findViewById(R.id.btn_refresh);

        // Starts in the loading state before the request is sent, so the refresh icon stays hidden
        // until a failure.
        loadingLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.GONE);


        loadAboutUs();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
        // Views can only be found after setContentView, which is why both init calls follow it.
        initBackButtons();
        initViews();
    }
}
