/*
 * Base for app screens that paints the system status bar with the shape_title_bg drawable.
 * onCreate adds a one-shot layout listener to the decor view. After the first layout, the listener
 * applies the background and removes itself.
 */
package chance.program.liumin.bigchance.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import chance.program.liumin.bigchance.R;

public abstract class BaseActivity extends AppCompatActivity {
    private View statusBarView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                @Override  public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                                      int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    applyStatusBarBackground();
                    // Removing the listener inside its own callback stops later layouts from
                    // repeating the lookup.
                    getWindow().getDecorView().removeOnLayoutChangeListener(this);
                    }
                });
        }

    private void applyStatusBarBackground() {
        // The system view is found by its resource name in the android package and cached; if the
        // lookup yields no view, the bar is left unchanged.
        if (statusBarView == null) {
            final int statusBarResId = getResources().getIdentifier("statusBarBackground", "id",
                    "android");
            statusBarView = getWindow().findViewById(statusBarResId);
        }
        if (statusBarView != null) {
            statusBarView.setBackgroundResource(R.drawable.shape_title_bg);
        }
    }
}
