// Stand-in for ShareSDK's one-click share sheet (sharing service), written from this app's callers
// (ShareUtil, MeActivity, InviteFriendActivity). show() keeps this share as getLastShown() for a test
// to read (title, text, url, image url, platform) and reports completion to the callback.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {
    private static OnekeyShare lastShown;

    private String title;
    private String text;
    private String url;
    private String imageUrl;
    private String platform;
    private PlatformActionListener callback;

    public static OnekeyShare getLastShown() {
        return lastShown;
    }

    public static void clearLastShown() {
        lastShown = null;
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    /**
     * No share screen appears in this stub: show() reports success at once, inside the call, while
     * ShareSDK's OnekeyShare opens its sharing screen and reports only after the user shares.
     */
    public void show(Context context) {
        lastShown = this;
        if (callback != null) {
            callback.onComplete(ShareSDK.getPlatform(platform), Platform.SHARE, new HashMap<String, Object>());
        }
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPlatform() {
        return platform;
    }
}
