/*
 * Checks that the favourite image toggles the card's liked flag and swaps its drawable between on
 * and off. A like image appears and hides itself about a second later.
 */
package ir.rallelor.dubshow.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.mindorks.placeholderview.annotations.Layout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import ir.rallelor.dubshow.R;
import ir.rallelor.dubshow.TestSupport;

/**
 * The README's short example. The swipe-card library that binds a TinderCard isn't served, so
 * this test does its part: it inflates the card's @Layout, binds each @View field, and sets the card's favourite listener (TinderCard.FavouriteClickListener) on the favourite image.
 */
@RunWith(RobolectricTestRunner.class)
public class TinderCardTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    private static int shownDrawable(ImageView image) {
        // Robolectric records the resource a drawable was loaded from, so the shown image can be
        // compared with R.drawable ids.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void favouriteTapLikesTheCardThenUnlikesIt() throws Exception {
        TinderCard card = new TinderCard();
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(TinderCard.class.getAnnotation(Layout.class).value(), null);
        for (Field field : TinderCard.class.getDeclaredFields()) {
            com.mindorks.placeholderview.annotations.View bind =
                    field.getAnnotation(com.mindorks.placeholderview.annotations.View.class);
            // field.set is called without setAccessible, so each bound field must be visible from
            // this package, as favoriteImage and likeImage are.
            if (bind != null) field.set(card, root.findViewById(bind.value()));
        }
        TinderCard.FavouriteClickListener favouriteListener = new TinderCard.FavouriteClickListener();
        favouriteListener.card = card;
        card.favoriteImage.setOnClickListener(favouriteListener);

        card.favoriteImage.performClick();
        assertTrue(card.liked);
        assertEquals(R.drawable.favoriteon, shownDrawable(card.favoriteImage));
        assertEquals(View.VISIBLE, card.likeImage.getVisibility());
        // Advancing the looper 1100 ms runs the like image's delayed hide, so its delay must be at
        // most that long.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, card.likeImage.getVisibility());

        card.favoriteImage.performClick();
        assertFalse(card.liked);
        assertEquals(R.drawable.favoriteoff, shownDrawable(card.favoriteImage));
    }
}
