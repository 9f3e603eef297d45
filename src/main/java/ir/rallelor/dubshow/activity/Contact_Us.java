/*
 * Downloads the contact-us text from the server and shows it, using the same M_AboutUs model as
 * the about screen. onCreate sets the layout and wires the back controls, then initViews finds the
 * views, shows the loading spinner and starts loadContactUs. The callbacks move the loading panel
 * between three states: spinner and text while waiting, hidden after a 2xx reply, and refresh icon
 * only after a failure or an error status. A refresh tap sends a new request only when
 * App.isNetworkAvailable reports a connection.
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

public class Contact_Us extends Master {

    Toolbar toolbar;

    LinearLayout backButton;
    ImageView backIcon;

    LinearLayout loadingLayout;
    CircularProgressView loadingView;
    Farsi loadingText;
    ImageView refreshButton;

    Farsi contactText;


    /**
     * Sends the request asynchronously; on Android, Retrofit runs both callbacks on the main
     * thread, so they may update views. The refresh listener calls it again, one request per
     * accepted tap.
     */
    private void loadContactUs() {

        RetrofitFactory.getRetrofit().create(ApiMethods.class).getContactUs().enqueue(new Callback<M_AboutUs>() {
            // Reached when no HTTP reply arrives or it cannot be parsed, for example on a timeout;
            // the panel stays visible with only the refresh icon showing.
            @Override
            public void onFailure(@Nullable Call<M_AboutUs> call, @Nullable Throwable t) {

                loadingLayout.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                refreshButton.setVisibility(View.VISIBLE);

                // Each failure installs a fresh listener; without a network connection the tap is
                // ignored and the retry state remains.
                refreshButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (App.isNetworkAvailable()) {

                            loadingLayout.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.VISIBLE);
                            loadingText.setVisibility(View.VISIBLE);
                            refreshButton.setVisibility(View.GONE);

                            loadContactUs();
                        }
                    }
                });

            }

            @Override
            public void onResponse(@Nullable Call<M_AboutUs> call, @Nullable Response<M_AboutUs> response) {

                // Only status codes 200 to 299 count as success; a reply such as 404 goes to the
                // else branch and shows the retry state just like a failure.
                if (response.isSuccessful()) {

                    loadingLayout.setVisibility(View.GONE);


                    // When the body field is null, the loading panel is still hidden and the text
                    // view keeps its layout content.
                    if (response.body().body != null) {
                        contactText.setText(response.body().body);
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

                                loadContactUs();
                            }
                        }
                    });
                }


            }
        });

    }

    /**
     * The back icon and the layout around it both finish the activity, so either tap target
     * returns to the previous screen.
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

        contactText = findViewById(R.id.txt_contact);

        loadingLayout = findViewById(R.id.layout_lodaing);
        loadingView = findViewById(R.id.loading);
        loadingText = findViewById(R.id.txt_loading);
        refreshButton = findViewById(R.id.btn_refresh);

        // Shows the spinner state before the request goes out, so refresh appears only once a
        // failure or error reply arrives.
        loadingLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.GONE);


        loadContactUs();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us);
        // findViewById only works after setContentView, so both init calls must come after it.
        initBackButtons();
        initViews();
    }
}
