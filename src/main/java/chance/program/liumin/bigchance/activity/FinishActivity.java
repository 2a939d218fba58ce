/*
 * Inflates the finish layout and wires its back control to finish(), which returns to whatever
 * activity started this one. It holds no state and sends no request.
 */
package chance.program.liumin.bigchance.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import chance.program.liumin.bigchance.R;

/**
 * Shown once an order is paid, a shop order is placed or a gift is sent. It only says so and goes
 * back.
 */
public class FinishActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);
        // The only control on the screen, so finishing here is the only way back besides the
        // system back key.
        findViewById(R.id.finish_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
