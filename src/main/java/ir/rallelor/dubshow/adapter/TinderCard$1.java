package ir.rallelor.dubshow.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import ir.rallelor.dubshow.R;

/**
 * Toggles the favourite state. Liking plays a pop animation and then shrinks and hides the like
 * image.
 */
class TinderCard$1 implements View.OnClickListener {
    /**
     * Must be set before any click, or the handler throws NullPointerException.
     */
    TinderCard card;

    TinderCard$1() {
    }

    @Override
    public void onClick(View v) {
        // The scale goes past 1.0, to 1.2, and back to 1.0 within 400 ms, giving an overshoot
        // bounce.
        final ValueAnimator animator = ObjectAnimator.ofFloat(new float[]{0.0f, 0.5f, 0.8f, 1.0f, 1.2f, 1.0f});
        animator.setDuration(400);
        // Unliking only swaps the icon. The animator was never started, so the cancel has no
        // effect.
        if (this.card.liked) {
            this.card.favoriteImage.setImageResource(R.drawable.favoriteoff);
            this.card.liked = false;
            animator.cancel();
            return;
        }
        this.card.favoriteImage.setImageResource(R.drawable.favoriteon);
        // 0 is View.VISIBLE.
        this.card.likeImage.setVisibility(0);
        this.card.liked = true;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = ((Float) animation.getAnimatedValue()).floatValue();
                TinderCard$1.this.card.favoriteImage.setScaleX(value);
                TinderCard$1.this.card.favoriteImage.setScaleY(value);
                TinderCard$1.this.card.likeImage.setScaleX(value);
                TinderCard$1.this.card.likeImage.setScaleY(value);
            }
        });
        animator.start();
        // Starts 600 ms after the click, once the 400 ms pop has finished.
        this.card.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ValueAnimator animator = ObjectAnimator.ofFloat(new float[]{1.0f, 0.8f, 0.6f, 0.4f, 0.0f});
                animator.setDuration(300);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = ((Float) animation.getAnimatedValue()).floatValue();
                        TinderCard$1.this.card.likeImage.setScaleX(value);
                        TinderCard$1.this.card.likeImage.setScaleY(value);
                    }
                });
                animator.start();
                TinderCard$1.this.card.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 8 is View.GONE; this runs 400 ms later, after the 300 ms shrink ends.
                        TinderCard$1.this.card.likeImage.setVisibility(8);
                    }
                }, 400);
            }
        }, 600);
    }
}
