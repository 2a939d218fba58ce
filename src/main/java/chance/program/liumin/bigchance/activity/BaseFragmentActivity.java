/*
 * Paints the status bar exactly as BaseActivity does, for screens that extend FragmentActivity
 * rather than AppCompatActivity. A one-shot decor-view layout listener applies the shape_title_bg
 * background after the first layout and then removes itself.
 */
package chance.program.liumin.bigchance.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import chance.program.liumin.bigchance.R;

public abstract class BaseFragmentActivity extends FragmentActivity {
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
        // The system view is looked up by its name in the android package and cached in
        // statusBarView; if none is found, the bar is left unchanged.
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
