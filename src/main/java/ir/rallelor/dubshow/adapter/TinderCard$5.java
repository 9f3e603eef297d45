package ir.rallelor.dubshow.adapter;

import android.view.View;

/**
 * A click handler that does nothing; clicks on its view are consumed with no effect.
 */
class TinderCard$5 implements View.OnClickListener {
    TinderCard$5() {
    }

    @Override
    public void onClick(View v) {
    }
}
