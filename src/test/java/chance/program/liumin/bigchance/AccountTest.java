/*
 * Robolectric tests of the account flows, run against the fake server and the helpers inherited
 * from Jobs. Each test drives activities with real clicks and typing. It then checks the screen
 * reached, the toast or dialog shown, what the server received through server.posted, and the
 * "userInfo" shared preferences where credentials are kept. The Facebook sign-in state is static,
 * so it is cleared after every test.
 */
package chance.program.liumin.bigchance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.sharesdk.facebook.Facebook;
import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.activity.ForgetActivity;
import chance.program.liumin.bigchance.activity.InviteActivity;
import chance.program.liumin.bigchance.activity.LoginActivity;
import chance.program.liumin.bigchance.activity.MainActivity;
import chance.program.liumin.bigchance.activity.MeActivity;
import chance.program.liumin.bigchance.activity.ResePswActivity;
import chance.program.liumin.bigchance.activity.SplashActivity;
import chance.program.liumin.bigchance.util.RememberUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, sign-in and account. */
public class AccountTest extends Jobs {

    @After
    public void signOutOfFacebook() {
        // Without this, a signed-in Facebook account would carry over into the next test.
        Facebook.signOut();
    }

    /**
     * The error text set on an EditText of a screen or dialog, which is null when the field has
     * none.
     */
    private static CharSequence error(Object screen, int id) {
        return ((EditText) find(screen, id)).getError();
    }

    private static String stored(String key) {
        // Reads with a null default, so a key that was never stored, or has been cleared, reads as
        // null.
        return context().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString(key, null);
    }

    /** The app's start without stored credentials: the login screen. */
    private static LoginActivity loginScreen() {
        return next(start(SplashActivity.class, null), LoginActivity.class);
    }

    @Test
    public void launchLogsInWithStoredCredentialsElseOpensLogin() {
        // The device id is saved before the stored-credential login, so that login can carry it.
        RememberUtil.getInstance().saveUserCID(context(), "cid-1");
        loggedIn();
        assertFalse(GlobalName.token.isEmpty());
        // the stored device id goes with the login
        assertEquals("cid-1", GlobalName.CID);
        // refused credentials: the server's message, then the login screen
        context().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("PASSWORD", "wrong").commit();
        next(start(SplashActivity.class, null), LoginActivity.class);
        assertEquals("Wrong password", toast());
        // none stored
        context().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().clear().commit();
        // With the preferences cleared, the splash screen has no credentials to try and must go
        // straight to the login screen.
        loginScreen();
    }

    @Test
    public void signInFromTheDialogStoresTheCredentials() {
        // The TX token is stored in advance so the dialog login can pick it up.
        RememberUtil.getInstance().saveUserTXToken(context(), "tx-1");
        LoginActivity login = loginScreen();
        signIn(login, USER, PASSWORD);
        next(login, MainActivity.class);
        // the stored token goes with the login as the nickname
        assertEquals("tx-1", server.posted("/user/login").get(0).get("nickname"));
        // Credentials are written only after a login succeeds; the refusal test below finds
        // nothing stored.
        assertEquals(USER, stored("USER_NAME"));
        assertEquals(PASSWORD, stored("PASSWORD"));
        assertEquals(USER, GlobalName.username);
    }

    @Test
    public void signInDialogChecksTheFieldsAndShowsARefusal() {
        // Started directly rather than through the splash screen, so no automatic login runs
        // first.
        LoginActivity login = start(LoginActivity.class, null);
        // An empty email keeps the dialog open and marks that field with the required-field error.
        AlertDialog dialog = signIn(login, "", PASSWORD);
        assertEquals(login.getString(R.string.error_field_required), error(dialog, R.id.dialog_email));
        type(dialog, R.id.dialog_email, USER);
        type(dialog, R.id.dialog_password, "");
        dialog.findViewById(R.id.dialog_btn_login).performClick();
        assertEquals(login.getString(R.string.error_field_required), error(dialog, R.id.dialog_password));
        // Neither empty-field case reaches the server.
        assertTrue(server.posted("/user/login").isEmpty());
        signIn(login, USER, "wrong");
        // The refusal arrives asynchronously, so the test waits for the server's message in a
        // toast.
        waitFor(() -> "Wrong password".equals(toast()));
        // After a refusal the progress indicator is hidden again, no screen is started and no
        // credentials are saved.
        assertEquals(View.GONE, login.findViewById(R.id.login_progress).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(stored("USER_NAME"));
    }

    @Test
    public void guestLogsInWithTheDeviceSerial() {
        LoginActivity login = loginScreen();
        click(login, R.id.visitor_button);
        next(login, MainActivity.class);
        // The guest account is created on the server under the device serial, and that serial is
        // stored as the user name.
        assertNotNull(server.user(Build.SERIAL));
        assertEquals(Build.SERIAL, stored("USER_NAME"));
    }

    @Test
    public void facebookLogsInOnlyWithASignedInAccount() {
        LoginActivity login = loginScreen();
        click(login, R.id.facebook_button);
        // With no Facebook account signed in, the button starts nothing and leaves the progress
        // hidden.
        idle();
        assertEquals(View.GONE, login.findViewById(R.id.login_progress).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
        Facebook.signIn("42", "Fay Book", "fay@test.com");
        click(login, R.id.facebook_button);
        next(login, MainActivity.class);
        // The Facebook email becomes both the server account and the app's user name.
        assertNotNull(server.user("fay@test.com"));
        assertEquals("fay@test.com", GlobalName.username);
    }

    @Test
    public void signUpFromTheLoginDialogThenLogIn() {
        LoginActivity login = loginScreen();
        click(login, R.id.sign_in_button);
        // The latest dialog is the sign-in dialog that the sign-in button just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.dialog_btn_register).performClick();
        InviteActivity invite = next(login, InviteActivity.class);
        type(invite, R.id.invite_register_email, "new@test.com");
        type(invite, R.id.invite_register_password, "secret");
        type(invite, R.id.invite_user, USER);
        click(invite, R.id.invite_submit);
        // The invite screen finishes by itself once registration succeeds.
        waitFor(invite::isFinishing);
        assertEquals("Register success", toast());
        // The inviter recorded on the new account is the account typed into the invite field.
        assertEquals(USER, server.user("new@test.com").inviter);
        // the new account comes back filled in the sign-in dialog
        assertEquals(Activity.RESULT_OK, shadowOf(invite).getResultCode());
        // Robolectric does not deliver activity results by itself, so the invite screen's result
        // intent is fed into the login screen by hand.
        shadowOf(login).receiveResult(invite.getIntent(), Activity.RESULT_OK, shadowOf(invite).getResultIntent());
        assertEquals("new@test.com", text(dialog, R.id.dialog_email));
        assertEquals("secret", text(dialog, R.id.dialog_password));
        dialog.findViewById(R.id.dialog_btn_login).performClick();
        next(login, MainActivity.class);
        assertEquals("new@test.com", stored("USER_NAME"));
    }

    @Test
    public void signUpMarksTheFirstEmptyField() {
        InviteActivity invite = start(InviteActivity.class, null);
        click(invite, R.id.invite_submit);
        assertNotNull(error(invite, R.id.invite_register_email));
        type(invite, R.id.invite_register_email, "new@test.com");
        click(invite, R.id.invite_submit);
        assertNotNull(error(invite, R.id.invite_register_password));
        type(invite, R.id.invite_register_password, "secret");
        click(invite, R.id.invite_submit);
        assertNotNull(error(invite, R.id.invite_user));
        // None of the incomplete submits reaches the server or creates the account.
        assertTrue(server.posted("/user/inviterRegister").isEmpty());
        assertNull(server.user("new@test.com"));
    }

    @Test
    public void logOutClearsTheStoredCredentials() {
        MainActivity main = loggedIn();
        // The game_set button leads to the Me screen, where the exit button is found.
        click(main, R.id.game_set);
        MeActivity me = next(main, MeActivity.class);
        click(me, R.id.btn_exit);
        next(me, LoginActivity.class);
        assertNull(stored("USER_NAME"));
        // After logging out, a fresh launch ends on the login screen, because no credentials are
        // left to try.
        loginScreen();
    }

    @Test
    public void forgottenPasswordFromTheHomeCard() {
        MainActivity main = loggedIn();
        // Opens the Forget Password card from the main screen through the open helper.
        ForgetActivity forget = open(main, "Forget Password", ForgetActivity.class);
        type(forget, R.id.email, USER);
        click(forget, R.id.forget_submit);
        AlertDialog tip = alert("Tip");
        assertEquals("The password has been sent to " + USER, shadowOf(tip).getMessage().toString());
        // The positive button of the Tip dialog closes the forget screen.
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(forget.isFinishing());
    }

    @Test
    public void forgetChecksTheEmailBeforeAsking() {
        ForgetActivity forget = start(ForgetActivity.class, null);
        click(forget, R.id.forget_submit);
        assertEquals(forget.getString(R.string.error_field_required), error(forget, R.id.email));
        // An address without an @ fails the format check before any request is sent.
        type(forget, R.id.email, "player.test.com");
        click(forget, R.id.forget_submit);
        assertEquals(forget.getString(R.string.error_invalid_email), error(forget, R.id.email));
        assertTrue(server.posted("/user/forget").isEmpty());
        // an unknown user gets the server's refusal in the same Tip dialog; Cancel keeps the screen
        type(forget, R.id.email, "nobody@test.com");
        click(forget, R.id.forget_submit);
        AlertDialog tip = alert("Tip");
        assertEquals("The user does not exist", shadowOf(tip).getMessage().toString());
        // The negative button dismisses the dialog but leaves the forget screen open for another
        // try.
        tip.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(tip.isShowing());
        assertFalse(forget.isFinishing());
    }

    @Test
    public void resetPasswordFromTheMeTabThenLogInWithIt() {
        MainActivity main = loggedIn();
        click(main, R.id.navigation_me);
        click(main, R.id.me_safe);
        ResePswActivity reset = next(main, ResePswActivity.class);
        type(reset, R.id.reset_psw, "fresh1");
        type(reset, R.id.reset_psw_repeat, "fresh1");
        click(reset, R.id.reset_submit);
        // A successful reset returns to the login screen and shows a toast there.
        LoginActivity login = next(reset, LoginActivity.class);
        assertEquals("Password reset", toast());
        // The new password is the one the server now accepts.
        signIn(login, USER, "fresh1");
        next(login, MainActivity.class);
    }

    @Test
    public void resetChecksBothFields() {
        ResePswActivity reset = start(ResePswActivity.class, null);
        type(reset, R.id.reset_psw, "fresh1");
        type(reset, R.id.reset_psw_repeat, "fresh2");
        click(reset, R.id.reset_submit);
        // A mismatch is reported even when both fields are filled in.
        assertEquals("password not same", toast());
        type(reset, R.id.reset_psw, "");
        type(reset, R.id.reset_psw_repeat, "");
        click(reset, R.id.reset_submit);
        assertEquals("input password or repeat password", toast());
        // Neither failed check sends a reset request.
        assertTrue(server.posted("/user/reset").isEmpty());
    }
}
