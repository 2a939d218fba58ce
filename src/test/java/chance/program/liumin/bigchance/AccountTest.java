package chance.program.liumin.bigchance;

import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import chance.program.liumin.bigchance.activity.ForgetActivity;
import chance.program.liumin.bigchance.activity.InviteActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J1-J9: start, sign-in and account. */
public class AccountTest extends Jobs {

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static CharSequence error(android.app.Activity a, int id) {
        return ((EditText) a.findViewById(id)).getError();
    }

    @Test
    public void forgetChecksTheEmailBeforeAsking() {
        ForgetActivity forget = start(ForgetActivity.class, null);
        click(forget, R.id.forget_submit);
        assertEquals(forget.getString(R.string.error_field_required), error(forget, R.id.email));
        type(forget, R.id.email, "player.test.com");
        click(forget, R.id.forget_submit);
        assertEquals(forget.getString(R.string.error_invalid_email), error(forget, R.id.email));
        assertTrue(server.posted("/user/forget").isEmpty());
        // an unknown user gets the server's refusal in the same Tip dialog; Cancel keeps the screen
        type(forget, R.id.email, "nobody@test.com");
        click(forget, R.id.forget_submit);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The user does not exist", shadowOf(tip).getMessage().toString());
        tip.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(forget.isFinishing());
    }

    @Test
    public void signUpMarksTheFirstEmptyFieldAndRegisters() {
        InviteActivity invite = start(InviteActivity.class, null);
        click(invite, R.id.invite_submit);
        assertNotNull(error(invite, R.id.invite_register_email));
        type(invite, R.id.invite_register_email, "new@test.com");
        click(invite, R.id.invite_submit);
        assertNotNull(error(invite, R.id.invite_register_password));
        assertNull(server.user("new@test.com"));
        type(invite, R.id.invite_register_password, "secret");
        type(invite, R.id.invite_user, USER);
        click(invite, R.id.invite_submit);
        waitFor(invite::isFinishing);
        assertEquals("Register success", toast());
        assertEquals("secret", server.user("new@test.com").password);
        assertEquals(USER, server.user("new@test.com").inviter);
    }
}
