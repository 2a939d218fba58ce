// Stand-in for ShareSDK's Facebook platform (sign-in service), written from this app's callers
// (LoginActivity, MeActivity: NAME, showUser). No account is signed in, so showUser reports cancel.
// Only a test's own call to signIn(id, name, email) sets an account; showUser then reports completion
// with a map holding "id", "name" and "email". signOut() clears it.
package cn.sharesdk.facebook;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

public class Facebook extends Platform {
    public static final String NAME = "Facebook";

    private static HashMap<String, Object> account;

    public Facebook() {
        super(NAME);
    }

    /** Test control: sets the signed-in account. */
    public static void signIn(String id, String name, String email) {
        account = new HashMap<>();
        account.put("id", id);
        account.put("name", name);
        account.put("email", email);
    }

    /** Test control: no account is signed in any more. */
    public static void signOut() {
        account = null;
    }

    @Override
    public void showUser(String user) {
        // With no account set, this stub reports cancel at once, whereas ShareSDK's platform
        // starts its authorization step first when the user is not yet authorized.
        if (account == null) {
            super.showUser(user);
        } else {
            final HashMap<String, Object> res = new HashMap<>(account);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(Facebook.this, ACTION_USER_INFOR, res);
                }
            });
        }
    }
}
