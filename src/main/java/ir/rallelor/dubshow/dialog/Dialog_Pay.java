/*
 * Shows a price card and, on tap, asks the server for a payment link, which is then opened in an
 * external viewer. The constructor only stores its arguments. onCreate fills the price, hides the
 * card and then reveals it with a scale animation after 300 ms. The pay button's listener locks
 * the button, swaps the price for a loading view and calls requestPayment. Every callback path
 * ends in dismiss().
 */
package ir.rallelor.dubshow.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import ir.rallelor.dubshow.App;
import ir.rallelor.dubshow.R;
import ir.rallelor.dubshow.Retrofit.ApiMethods;
import ir.rallelor.dubshow.Retrofit.RetrofitFactory;
import ir.rallelor.dubshow.model.M_Pay;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Dialog_Pay extends Dialog {
    private LinearLayout priceLayout, loadingLayout;
    private CardView dialogLayout;
    private Activity activity;
    private Animation scaleAnimation;
    /**
     * Built when the dialog is constructed, so the delayed reveal runs on that thread's Looper.
     */
    private Handler handler = new Handler();
    /**
     * returnTarget is only copied into App.pendingMessage just before the payment link is opened.
     */
    private String price, productId, paymentKey, returnTarget;
    private CardView payButton;

    public Dialog_Pay(@NonNull Activity activity, String productId, String price, String paymentKey,
                      String returnTarget) {
        super(activity);
        this.activity = activity;
        this.price = price;
        this.productId = productId;
        this.paymentKey = paymentKey;
        this.returnTarget = returnTarget;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        scaleAnimation = AnimationUtils.loadAnimation(App.context, R.anim.scale);
        dialogLayout = findViewById(R.id.layout_dialogpay);
        payButton = findViewById(R.id.btn_pay);
        loadingLayout = findViewById(R.id.layout_loading);
        priceLayout = findViewById(R.id.layout_price);

        // Both views start hidden. The card appears after the delay, and the loading view appears
        // once pay is pressed.
        loadingLayout.setVisibility(View.GONE);
        dialogLayout.setVisibility(View.GONE);

        EditText txtPrice = findViewById(R.id.txt_price);
        Typeface typeface = Typeface.createFromAsset(App.context.getAssets(), "fonts/farsinum.ttf");
        txtPrice.setTypeface(typeface);

        // Only the currency word is removed, so surrounding spaces stay. For example, "15000
        // تومان" becomes "15000 ".
        price = price.replace("تومان", "");
        txtPrice.setText(price);

        // The 300 ms delay lets the dialog window appear before the card scales in.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialogLayout.setVisibility(View.VISIBLE);
                dialogLayout.startAnimation(scaleAnimation);
            }
        }, 300);

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the button stops a second tap from sending a duplicate order request.
                payButton.setEnabled(false);
                payButton.setAlpha(0.6f);
                loadingLayout.setVisibility(View.VISIBLE);
                priceLayout.setVisibility(View.GONE);
                requestPayment(productId, paymentKey);
            }
        });

    }

    private void requestPayment(String productId, String paymentKey) {
        ApiMethods api = RetrofitFactory.getRetrofit().create(ApiMethods.class);
        // productId must be a decimal integer string, because parseInt throws
        // NumberFormatException before any request is made.
        Call<M_Pay> call = api.getOrder(Integer.parseInt(productId), App.getToken(), paymentKey);
        call.enqueue(new Callback<M_Pay>() {
            @Override
            public void onFailure(Call<M_Pay> call, Throwable t) {
                App.showToast("خطایی رخ داده است مجدد تلاش کنید");
                dismiss();
            }

            @Override
            public void onResponse(Call<M_Pay> call, Response<M_Pay> response) {
                if (response.isSuccessful()) {
                    // Stored before the external activity starts, so the value is already set when
                    // the user comes back.
                    App.pendingMessage = returnTarget;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The order response's link field is opened with ACTION_VIEW.
                    intent.setData(Uri.parse(response.body().link));
                    activity.startActivity(intent);
                } else
                    App.showToast("خطایی رخ داده است مجدد تلاش کنید");

                // Runs for both successful and error responses, so the dialog always closes after
                // the request finishes.
                dismiss();
            }
        });
    }
}
