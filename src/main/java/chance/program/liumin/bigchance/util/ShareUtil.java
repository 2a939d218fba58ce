/*
 * Opens the ShareSDK one-key share panel to send an invitation link and reports the outcome with a
 * Toast. The link is built from GlobalName.IP and GlobalName.username at the moment showShare is
 * called, so both must be set before it runs. The singleton holds no state, and each call makes a
 * new OnekeyShare.
 */
package chance.program.liumin.bigchance.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import chance.program.liumin.bigchance.Global.GlobalName;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.util.HashMap;

public class ShareUtil {
    private static ShareUtil shareUtil;
    private ShareUtil(){}
    public static ShareUtil getInstance(){
        if (shareUtil == null){
            shareUtil = new ShareUtil();
        }
        return shareUtil;
    }
    public void showShare(Context context){
        // With an IP of A and a username of B, the link becomes A followed by
        // "/inviter/index.html?inviter=B".
        String url = GlobalName.IP + "/inviter/index.html?inviter="+GlobalName.username;
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle("I like this casino app");
        oks.setText("It's really interesting.Play together with me.");
        // The same link is passed as both the image URL and the target URL.
        oks.setImageUrl(url);
        oks.setUrl(url);
        // The listener captures context, so the Toasts use the Context that opened the panel; each
        // outcome also writes an error-level log under the tag "Tag".
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.e("Tag", "share ok");
                Toast.makeText(context, "Send invitation successfully", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.e("Tag", "share error");
                Toast.makeText(context,"Invitation error, please re-invite",Toast.LENGTH_LONG).show();

            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.e("Tag", "share cancel");
                Toast.makeText(context,"Invite cancel",Toast.LENGTH_LONG).show();

            }
        });
        oks.show(context);
    }
}
