package ir.rallelor.dubshow.adapter;

import android.os.Handler;
import android.widget.ImageView;

import com.mindorks.placeholderview.annotations.Layout;
import com.mindorks.placeholderview.annotations.View;

import ir.rallelor.dubshow.R;

/**
 * A swipe card bound to tinder_card_view; liked holds the favourite toggle state.
 */
@Layout(R.layout.tinder_card_view)
public class TinderCard {

    @View(R.id.like)
    ImageView likeImage;

    @View(R.id.favoriteproduct)
    ImageView favoriteImage;



    boolean liked;
    /**
     * Used by the click handlers to schedule the delayed parts of the like animation.
     */
    Handler handler = new Handler();



    public interface TindercardSwipelistener{

    }

}
