/*
 * A FallingView that rains coin sprites, where each addFlakes call replaces any earlier coins.
 */
package chance.program.liumin.bigchance.widget;

import android.content.Context;

import chance.program.liumin.bigchance.R;

/**
 * Win effect of the fruit machine: coins fall over the whole view, with FallingView's engine. The
 * same instance is added to each new popup, so each win starts a new set of coins; they fall while
 * the view is attached.
 */
public class FlakeView extends FallingView {

    public FlakeView(Context context) {
        super(context);
    }

    public void addFlakes(int quantity) {
        // stop clears old coins and pending requests, then addFallObject sets running again; the
        // coins fall at 4 to 12 px a frame and measure 15 to 30 px.
        stop();
        addFallObject(new FallObject.Builder(getResources().getDrawable(R.mipmap.coin_00))
                .setSpeed(8, true).setSize(30, 30, true).build(), quantity);
    }
}
