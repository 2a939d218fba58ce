/*
 * Reports whether the device has network access through Android's ConnectivityManager.
 * checkNetworkInfo looks only at the mobile and Wi-Fi entries and counts a connecting state as
 * online. isNetworkAvailable scans every network the manager reports and accepts only a connected
 * one. Both are stateless static checks.
 */
package chance.program.liumin.bigchance.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

    /**
     * 检测网络，是否有网络
     *
     * @param mContext
     * @return true or false
     */
    public static boolean checkNetworkInfo(Context mContext) {
        boolean net = false;
        ConnectivityManager cwjManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A null mobile entry, as on a device without mobile data, leaves Wi-Fi as the only
        // network checked.
        if (info == null) {
            NetworkInfo.State wifiState = wifiInfo.getState();
            if (wifiState == NetworkInfo.State.CONNECTED
                    || wifiState == NetworkInfo.State.CONNECTING)
                net = true;
        } else {
            NetworkInfo.State mobileState = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            NetworkInfo.State wifiState = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            // Either network being connected or still connecting is enough, so true can come back
            // before a connection is usable.
            if (mobileState == NetworkInfo.State.CONNECTED
                    || mobileState == NetworkInfo.State.CONNECTING
                    || wifiState == NetworkInfo.State.CONNECTED
                    || wifiState == NetworkInfo.State.CONNECTING) {
                net = true;
            }
        }
        return net;
    }
    /**
     * 网络没有关闭情况下，检测网络是否可用
     * @param context
     * @return true if any network is connected
     */

    public static boolean isNetworkAvailable(Context context){
        boolean available = false;
        // Any Context works here, because the manager is taken from its application context.
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null){
            NetworkInfo[] infos = manager.getAllNetworkInfo();
            if (infos != null && infos.length > 0){
                for (int i = 0; i<infos.length; i++){
                    // Returns at the first connected network; available is never set, so reaching
                    // the end means none was connected, or the manager or its list was missing or
                    // empty.
                    if (infos[i].getState() == NetworkInfo.State.CONNECTED){
                        return true;
                    }
                }
            }
        }
        return available;
    }

}
