/*
 * Keeps login and app-state values in one private SharedPreferences file named "userInfo":
 * username, password, CID, a token, a feedback flag and a first-run flag. Each getter opens the
 * file and reads one key with a default. A value never saved therefore comes back as an empty
 * string, as false, or, for isFirst, as true. Each setter writes through an editor and calls
 * commit, which writes synchronously; its boolean result is ignored. The CID key is written by
 * both saveUserCID and saveUserInfo, so the later call wins, and clearUserInfo erases every key at
 * once.
 */
package chance.program.liumin.bigchance.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import chance.program.liumin.bigchance.entity.User;

public class RememberUtil {
    private static RememberUtil rememberUtil;

    private RememberUtil() {
    }

    /**
     * Created lazily on first call; the instance has no fields, so every method works only through
     * the Context passed in.
     */
    public static RememberUtil getInstance() {
        if (rememberUtil == null) {
            rememberUtil = new RememberUtil();
        }
        return rememberUtil;
    }
    public String getUserToken(Context context){
        SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Empty string when no token has been saved or after clearUserInfo.
        String token = sp.getString("Token","");
        return token;
    }


    public void clearUserInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("userInfo",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Removes all keys, so afterwards getUserGuide returns true again and getUserFeedBack
        // returns false.
        editor.clear();
        editor.commit();
    }

    public String getUserCid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String cid = sp.getString("CID", "");
        return cid;
    }

    public boolean getUserFeedBack(Context context) {
        SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        boolean isFeedBack = sp.getBoolean("isFeedBack", false);
        return isFeedBack;
    }

    public boolean getUserGuide(Context context) {
        SharedPreferences sp = context.getSharedPreferences("userInfo",
                Context.MODE_PRIVATE);
        // Defaults to true, so it reports true until saveUserGuide stores false.
        boolean first = sp.getBoolean("isFirst", true);
        return first;
    }
    public User getUserInfo(Context context) {
        // Always returns a new User with empty strings for keys never saved; it never returns
        // null.
        User user = new User();
        SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        user.setUsername(sp.getString("USER_NAME", ""));  //User
        user.setPassword(sp.getString("PASSWORD", "")); //Password
        return user;
    }


    public boolean hasUserInfo(Context context) {
        User user = getUserInfo(context);
        // Both username and password must be non-empty; the null check on user never fails, since
        // getUserInfo always returns an object.
        if (user != null && !TextUtils.isEmpty(user.getUsername()) && !TextUtils.isEmpty(user.getPassword())) {
            return true;
        } else {
            return false;
        }
    }



    public void saveUserCID(Context context, String CID) {
        SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("CID", CID);
        editor.commit();
    }

    public void saveUserFeedBack(Context context, boolean isFeedBack) {
        SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isFeedBack", isFeedBack);
        editor.commit();
    }

    public void saveUserGuide(Context context, boolean isFirst) {
        SharedPreferences sp = context.getSharedPreferences("userInfo",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isFirst", isFirst);

        editor.commit();
    }

    /**
     * Writes all three keys in one commit, so they are stored together; a null value for a string
     * key removes that key instead of storing it.
     */
    public void saveUserInfo(Context context, String user,
                             String pwd, String cid) {
        SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("USER_NAME", user);
        editor.putString("PASSWORD", pwd);
        editor.putString("CID", cid);
        editor.commit();
    }
    public void saveUserTXToken(Context context, String token) {
        SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("Token", token);
        editor.commit();
    }

}
