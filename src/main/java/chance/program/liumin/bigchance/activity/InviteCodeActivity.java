/*
 * Only inflates the activity_invite_code layout; no views are bound and no listeners are set here.
 */
package chance.program.liumin.bigchance.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import chance.program.liumin.bigchance.R;

public class InviteCodeActivity extends AppCompatActivity{
    @Override
    protected void onCreate(Bundle SavedInstanceState){
        super.onCreate(SavedInstanceState);
        setContentView(R.layout.activity_invite_code);
    }
}
