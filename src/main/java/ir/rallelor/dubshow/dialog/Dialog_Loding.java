/*
 * Shows a loading dialog with a transparent window background and a looping Lottie animation. The
 * cancel button is public so the caller can attach its own listener, but it is assigned only in
 * onCreate, which runs on the first show().
 */
package ir.rallelor.dubshow.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.airbnb.lottie.LottieAnimationView;

import ir.rallelor.dubshow.R;

public class Dialog_Loding extends Dialog {

    /**
     * Null until onCreate has run, so a listener can be set only after show().
     */
    public CardView cancelButton;

    public Dialog_Loding(@NonNull Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        // Clearing the window background leaves only the layout's own card visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        cancelButton = findViewById(R.id.btn_cancel);

        final LottieAnimationView view = findViewById(R.id.avPlayPause);
        // The animation is loaded by file name from the app's assets.
        view.setAnimation("recordanimation.json");
        view.loop(true);
        view.playAnimation();

    }
}
