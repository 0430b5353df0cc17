/*
 * Drives the account tasks of a user who is not logged in, starting from the first screen of a
 * fresh AppRun, with accounts and members put on run.server beforehand. The helpers type and logIn
 * fill the fields and press the login button, loaderShown looks for a showing LoadDialog2, and
 * signIn taps the third-party icon and answers the alert that follows. Each test reaches the next
 * screen through AppRun.next and checks toasts through awaitToast. tearDown stops the run; one
 * test stops it early so that the server can no longer be reached.
 */
package com.norlafen.btcontrol.activity.account;

import static com.norlafen.AppRun.await;
import static com.norlafen.AppRun.awaitToast;
import static com.norlafen.AppRun.click;
import static com.norlafen.AppRun.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norlafen.AppRun;
import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.MainActivity;
import com.norlafen.btcontrol.activity.setting.UnitSetActivity;
import com.norlafen.btcontrol.utils.LoadDialog2;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.util.StandardUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The account jobs of a user who is not logged in, from the start screen against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginOrRegisterActivityTest {

    /**
     * Its server field is the same one the app logs in against, so accounts added through it can
     * be used from the screens.
     */
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * Sets the text directly with no key events, as if the user had finished typing.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /**
     * Returns the screen so a call can be chained onto AppRun.start() or used again on the same
     * screen.
     */
    private static Activity logIn(Activity screen, String mail, String password) {
        type(screen, R.id.login_phone_number, mail);
        type(screen, R.id.login_password, password);
        click(screen.findViewById(R.id.login));
        return screen;
    }

    @Test
    public void registerOpensUnitSetupAndATakenMailIsRefused() throws Exception {
        Activity screen = AppRun.start();
        assertEquals(LoginOrRegisterActivity.class, screen.getClass());
        click(screen.findViewById(R.id.login_to_register));
        // On the register view the mail goes into the field with id register_verification_code.
        type(screen, R.id.register_verification_code, "new@example.com");
        type(screen, R.id.register_password, "secret1");
        ((CheckBox) screen.findViewById(R.id.check_bx)).setChecked(true);
        click(screen.findViewById(R.id.register));
        // The default 0 makes the check fail if the SET_MODE extra is missing; registration asks
        // for mode 1.
        assertEquals(1, next(screen, UnitSetActivity.class).getIntent().getIntExtra("SET_MODE", 0));
        assertEquals("new@example.com", DataEngine.getInstance(screen).getAccount().getEmail());

        // Pressing register again with the same mail, now taken, shows the handler102 message.
        click(screen.findViewById(R.id.register));
        awaitToast(screen.getString(R.string.handler102));
    }

    @Test
    public void mailLoginOpensTheMainScreenWithTheAccountsMember() throws Exception {
        // Accounts are stored with the MD5 of the password, as the app sends it; addAccount
        // returns the id that addRole attaches the member to.
        int id = run.server.addAccount("ann@example.com", StandardUtil.md5("secret1"));
        run.server.addRole(id, "Ann", "女", "1990-05-01", 165);
        Activity screen = logIn(AppRun.start(), "ann@example.com", "secret1");
        // A member on the account sends login to MainActivity and finishes the login screen.
        next(screen, MainActivity.class);
        assertTrue(screen.isFinishing());
        assertEquals("Ann", DataEngine.getInstance(screen).getMainRole().getNickname());
        // kept for the silent re-login as the server takes it, never as typed
        assertEquals(StandardUtil.md5("secret1"), DataEngine.getInstance(screen).getAccount().getPassword());
    }

    @Test
    public void aWrongPasswordShowsTheRefusalAndAnAccountWithoutMemberGoesToUnitSetup() throws Exception {
        // This account has no member, which decides the second login below.
        run.server.addAccount("bob@example.com", StandardUtil.md5("secret1"));
        Activity screen = logIn(AppRun.start(), "bob@example.com", "wrong11");
        // The refusal shows handler105 and the login screen stays open.
        awaitToast(screen.getString(R.string.handler105));
        assertFalse(screen.isFinishing());

        Thread.sleep(1000);   // the login button ignores a second tap within 1 s
        logIn(screen, "bob@example.com", "secret1");
        // Without a member the login opens unit setup in mode 1, and unlike the path to
        // MainActivity the login screen is not finished.
        assertEquals(1, next(screen, UnitSetActivity.class).getIntent().getIntExtra("SET_MODE", 0));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() throws Exception {
        int id = run.server.addAccount("cy@example.com", StandardUtil.md5("oldpass1"));
        run.server.addRole(id, "Cy", "男", "1985-02-03", 180);
        Activity login = AppRun.start();
        click(login.findViewById(R.id.login_forget_password));
        Activity forget = next(login, ForgetPwdActivity.class);
        type(forget, R.id.register_phone_number, "cy@example.com");
        TextView getCode = forget.findViewById(R.id.register_get_verification);
        click(getCode);
        // Waits until the code button stops being clickable and returns its text, which must read
        // 180 once the countdown starts.
        assertEquals("180", await(() -> getCode.isClickable() ? null : getCode.getText().toString()));
        // Reads the code the server recorded for this mail, as the mailed one would be typed.
        type(forget, R.id.register_verification_code, run.server.lastVericode("cy@example.com"));
        type(forget, R.id.register_password, "newpass1");
        click(forget.findViewById(R.id.register));
        // The reset screen finishes once the server accepts the new password.
        assertTrue(await(forget::isFinishing));

        // The login screen is still open beneath, and only the new password is tried.
        logIn(login, "cy@example.com", "newpass1");
        next(login, MainActivity.class);
    }

    /** Whether the loader third-party login shows (DilogUtil) is up. */
    private static boolean loaderShown() {
        // Shown dialogs can include ones since dismissed, so each is also checked for isShowing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof LoadDialog2 && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The loader must be up straight after the icon tap; the button picked then grants or refuses
     * the third-party sign-in in the alert.
     */
    private static void signIn(Activity screen, int button) {
        click(screen.findViewById(R.id.qqIcon));
        assertTrue(loaderShown());
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(button));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void qqLoginInChineseCreatesTheAccountAndOpensUnitSetup() throws Exception {
        Activity screen = AppRun.start();
        // Under the zh-rCN configuration the bottom layout with the third-party icon is visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottomLayout).getVisibility());
        signIn(screen, DialogInterface.BUTTON_POSITIVE);
        // A first third-party login creates the account and opens unit setup in mode 1 with the
        // account logged in.
        assertEquals(1, next(screen, UnitSetActivity.class).getIntent().getIntExtra("SET_MODE", 0));
        assertTrue(DataEngine.getInstance(screen).isAccountLogined());
        assertFalse(loaderShown());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void aRefusedThirdPartyLoginClosesTheLoader() throws Exception {
        Activity screen = AppRun.start();
        // Refusing the sign-in closes the loader without a login.
        signIn(screen, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(loaderShown());

        run.stop();   // the server cannot be reached
        signIn(screen, DialogInterface.BUTTON_POSITIVE);
        // With the server down the login fails with err404, the loader closes and no account is
        // logged in.
        awaitToast(screen.getString(R.string.err404));
        assertFalse(loaderShown());
        assertFalse(DataEngine.getInstance(screen).isAccountLogined());
    }
}
