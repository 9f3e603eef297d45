/*
 * Holds a swipe card whose favourite button toggles a liked state with animation. The annotations
 * name the card layout and the two image views the library binds into the fields. A click on the
 * favourite listener either turns the heart off at once or turns it on and pops both images in. In
 * the second case, after a delay, it shrinks and hides the like image through the card's handler.
 */
package ir.rallelor.dubshow.adapter;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.widget.ImageView;

import com.mindorks.placeholderview.annotations.Layout;
import com.mindorks.placeholderview.annotations.View;

import ir.rallelor.dubshow.R;

@Layout(R.layout.tinder_card_view)
public class TinderCard {

    @View(R.id.like)
    ImageView likeImage;

    @View(R.id.favoriteproduct)
    ImageView favoriteImage;



    boolean liked;
    /**
     * Created with the card, so it posts to the looper of the thread that built the card, and the
     * delayed steps run there.
     */
    Handler handler = new Handler();



    public interface TindercardSwipelistener{

    }

    static class FavouriteClickListener implements android.view.View.OnClickListener {
        /**
         * Must be set before a click; a null card throws NullPointerException on the first field
         * access.
         */
        TinderCard card;

        @Override
        public void onClick(android.view.View v) {
            // Scale keyframes: the images grow from 0 past full size to 1.2 and settle at 1.0 over
            // 400 ms.
            final ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 0.5f, 0.8f, 1.0f, 1.2f, 1.0f);
            animator.setDuration(400);
            // Unliking only swaps the icon; the animator has not started, so cancel does nothing
            // visible.
            if (this.card.liked) {
                this.card.favoriteImage.setImageResource(R.drawable.favoriteoff);
                this.card.liked = false;
                animator.cancel();
                return;
            }
            this.card.favoriteImage.setImageResource(R.drawable.favoriteon);
            this.card.likeImage.setVisibility(android.view.View.VISIBLE);
            this.card.liked = true;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    FavouriteClickListener.this.card.favoriteImage.setScaleX(value);
                    FavouriteClickListener.this.card.favoriteImage.setScaleY(value);
                    FavouriteClickListener.this.card.likeImage.setScaleX(value);
                    FavouriteClickListener.this.card.likeImage.setScaleY(value);
                }
            });
            animator.start();
            // Starts 600 ms after the click, 200 ms after the 400 ms pop ends, so the like image
            // shrinks only after it has settled.
            this.card.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.8f, 0.6f, 0.4f, 0.0f);
                    animator.setDuration(300);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (float) animation.getAnimatedValue();
                            FavouriteClickListener.this.card.likeImage.setScaleX(value);
                            FavouriteClickListener.this.card.likeImage.setScaleY(value);
                        }
                    });
                    animator.start();
                    FavouriteClickListener.this.card.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs 400 ms later, after the 300 ms shrink ends.
                            FavouriteClickListener.this.card.likeImage.setVisibility(android.view.View.GONE);
                        }
                    }, 400);
                }
            }, 600);
        }
    }

    static class IgnoredClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(android.view.View v) {
        }
    }
}
