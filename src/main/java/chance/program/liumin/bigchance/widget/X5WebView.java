/*
 * Extends the X5 SDK WebView and installs its client in the constructor, so every instance,
 * whether built from code or inflated from a layout, behaves the same.
 */
package chance.program.liumin.bigchance.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The web view of the HTML5 games (Tencent X5, falling back to the system web view). Links open
 * inside it.
 */
public class X5WebView extends WebView {

    public X5WebView(Context context) {
        this(context, null);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Returning true tells the web view the navigation is already handled, so the
                // loadUrl above is the only load of that link.
                return true;
            }
        });
    }
}
