/*
 * Shows the splash layout with an animated logo, colours the status bar, then opens MainActivity
 * after 3000 ms and finishes itself. The delayed launch is posted on the handler created in the
 * instance initializer, and onDestroy clears it, so a splash closed early launches nothing.
 */
package ir.rallelor.dubshow.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import ir.rallelor.dubshow.R;

public class Splash extends Activity {
    Handler handler;
    LinearLayout logoLayout;

    {
        handler = new Handler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        logoLayout = findViewById(R.id.layout);
        animateLogo(logoLayout);
        configureWindow();
        // The 3000 ms delay lets the 2500 ms logo animation end before MainActivity opens.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Splash.this.getApplicationContext(), MainActivity.class);
                Splash.this.startActivity(intent);
                Splash.this.finish();
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    private AnimationSet animateLogo(final LinearLayout layout) {
        // Both animations pivot on the layout's centre: the scale grows from 0 to full size while
        // the rotation turns one full circle.
        Animation scaleAnim = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        Animation rotateAnim = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnim.setRepeatCount(0);

        // true makes both child animations share the set's interpolator; an overshoot tension of
        // 1.5f carries the logo briefly past its final size and rotation before it settles.
        AnimationSet animSet = new AnimationSet(true);
        animSet.setDuration(2500);
        // Keeps the logo in its final state after the animation ends.
        animSet.setFillAfter(true);
        animSet.setInterpolator(new OvershootInterpolator(1.5f));
        animSet.addAnimation(scaleAnim);
        animSet.addAnimation(rotateAnim);

        layout.startAnimation(animSet);

        return animSet;
    }

    private void configureWindow() {
        Window window = getWindow();
        // Translucent status is cleared and system bar backgrounds are drawn by the window, so
        // that setStatusBarColor takes effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.themcolor));
        }
    }


}
