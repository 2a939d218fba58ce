/*
 * Runs in the background as an AsyncTask, downloading the app's store page with Jsoup. It returns
 * the version text found there, or null when the page cannot be fetched or nothing matches. The
 * params passed to execute are not read.
 */
package chance.program.liumin.bigchance.util;

import android.os.AsyncTask;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class VersionChecker extends AsyncTask<String, String,String> {
    private String newVersion;

    @Override
    protected String doInBackground(String... params) {
        try {
            Document document  = Jsoup.connect("https://play.google.com/store/apps/details?id=com.example.bigchance")
                    .timeout(30000)
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer("http://www.google.com")
                    .get();
            if (document != null) {
                // Takes each element whose own text contains "Current Version", and each of its
                // siblings overwrites newVersion, so the last sibling of the last match is
                // returned.
                for (Element ele : document.getElementsContainingOwnText("Current Version")) {
                    if (ele.siblingElements() != null) {
                        for(Element ele2 : ele.siblingElements()){
                            newVersion = ele2.text();
                        }
                    }
                }
            }
        } catch (IOException e) {
            // An IOException, including a timeout after 30 seconds, leaves newVersion null, which
            // is then returned.
            e.printStackTrace();
        }
        return newVersion;
    }
}
