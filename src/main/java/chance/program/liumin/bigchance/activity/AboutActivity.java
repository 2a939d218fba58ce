/*
 * Shows the About screen with a back button that just closes it and an exit button that logs the
 * user out and returns to LoginActivity.
 */
package chance.program.liumin.bigchance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import chance.program.liumin.bigchance.Global.MyApplication;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.util.RememberUtil;

public class AboutActivity extends BaseActivity {
    private Button exitButton;
    private ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initAboutViews();
    }
    private void initAboutViews() {
        exitButton = (Button) findViewById(R.id.btn_exit);
        backButton = (ImageButton) findViewById(R.id.about_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved user info is cleared first, then LoginActivity opens, and this screen
                // finishes so that Back does not lead back to it.
                RememberUtil.getInstance().clearUserInfo(MyApplication.getContext());
                Intent intent=new Intent(AboutActivity.this,LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
