package ir.rallelor.dubshow.adapter;

import android.view.View;

/**
 * A click handler that does nothing; clicks on its view are consumed with no effect.
 */
class TinderCard$2 implements View.OnClickListener {
    TinderCard$2() {
    }

    @Override
    public void onClick(View v) {
    }
}
