/*
 * Displays the activity_test layout and nothing more. It holds no state, wires no views and sends
 * no requests.
 */
package chance.program.liumin.bigchance.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import chance.program.liumin.bigchance.R;

public class TestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }
}
