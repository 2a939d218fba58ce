/*
 * Checks in the background whether the store listing shows a version string different from
 * oldVersion, and if so offers to open the listing. doInBackground scrapes the store page for the
 * element beside the "Current Version" label. onPostExecute runs on the UI thread, compares the
 * two strings ignoring case, and shows a prompt; its update button calls update. The context must
 * be able to show dialogs and start activities.
 */
package chance.program.liumin.bigchance.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class CheckVersionAsyncTask extends AsyncTask<String, String, String> {

    private String newVersion;
    Context context;
    String oldVersion;
    String currentVersion;

    /**
     * oldVersion is compared only as text, so any difference, including an older listing, counts
     * as an update.
     */
    public CheckVersionAsyncTask(Context context, String oldVersion){
        this.context = context;
        this.oldVersion = oldVersion;
    }


    /**
     * Prefers the market scheme, which an installed store app handles. When no activity resolves
     * it, the method opens the web page of the same listing instead.
     */
    private void update(){
        Intent intent=new Intent(Intent.ACTION_VIEW);
        Log.e("package",context.getPackageName());
        intent.setData(Uri.parse("market://details?id="+context.getPackageName()));
        if (intent.resolveActivity(context.getPackageManager()) != null){
            context.startActivity(intent);
        }else{
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+context.getPackageName()));
            context.startActivity(intent);
        }

    }

    @Override
    protected String doInBackground(String... strings) {
        Log.e("version","start");
        try {
            // Reads the "Current Version" entry from the store page
            Document document = Jsoup.connect("https://play.google.com/store/apps/details?id=chance.program.liumin.bigchance")
                    .timeout(30000)
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer( "http://www.google.com")
                    .get();
            if (document != null) {
                // For each element whose own text contains the label, the text of every sibling
                // overwrites newVersion. The last sibling of the last match therefore wins.
                for (Element ele : document.getElementsContainingOwnText("Current Version")){
                    if(ele.siblingElements()!=null) {
                        for(Element elv:ele.siblingElements()){
                            newVersion = elv.text();

                        }
                    }
                }
            }
        } catch (IOException e) {
            // Network or parse failures are only printed. newVersion then stays null, so no dialog
            // appears.
            e.printStackTrace();
        }
        return newVersion;
    }

    @Override
    protected void onPostExecute(String s) {
        // A null result, from a failed fetch or from finding no label, ends the check without any
        // message.
        if(s!=null){
            Log.e("Versin",s+"  ---"+oldVersion);
            if(!s.equalsIgnoreCase(oldVersion)){

                new AlertDialog.Builder(context)
                        .setTitle("Update")
                        .setMessage("App has a new version!")
                        .setNegativeButton("cancel", null)
                        .setPositiveButton("update", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                update();
                            }
                        })
                        .create()
                        .show();
            }
        }
        super.onPostExecute(s);
    }
}
