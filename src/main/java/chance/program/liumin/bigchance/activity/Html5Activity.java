/*
 * Hosts an H5Fragment in h5_container and passes it the launching intent's extras as its
 * arguments.
 */
package chance.program.liumin.bigchance.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.fragment.H5Fragment;

public class Html5Activity extends AppCompatActivity {
    public H5Fragment h5Fragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html5);

        try {
            h5Fragment = new H5Fragment();
            // getExtras returns null when the intent carries none, and the fragment then gets null
            // arguments.
            Bundle data = getIntent().getExtras();       /*加载fragment，具体实现在H5Fragment中*/
            h5Fragment.setArguments(data);
            getSupportFragmentManager().beginTransaction().replace(R.id.h5_container, h5Fragment).commit();
        } catch (Exception e) {
            // Only an exception whose message mentions webview shows a toast; any other is dropped
            // silently.
            if (e.getMessage() != null && e.getMessage().contains("webview")) {
                Toast.makeText(this, "webview error", Toast.LENGTH_LONG).show();
            }
        }
    }
}
