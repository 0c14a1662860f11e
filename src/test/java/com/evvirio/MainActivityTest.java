/*
 * Drives MainActivity under Robolectric against the test server that TestBackend starts, covering
 * the free, paid and registration logins. Each test sets Constants.IMEI_NO as the device id,
 * launches a fresh activity, clicks through the shown fragment and then waits for
 * DashboardActivity to be started, checking what LoadContent recorded about the login. Paid users
 * exist on the server only between PaidUsers.add and remove, so each login that must succeed is
 * wrapped in try/finally. LoadContent is a shared singleton, so its ask-for-registration flag is
 * reset before and after every test.
 */
package com.evvirio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvirio.authentication.LoginFragment;
import com.evvirio.authentication.LoginSelectionFragment;
import com.evvirio.authentication.RegistrationFragment;
import com.evvirio.dashboard.DashboardActivity;
import com.evvirio.utility.Constants;
import com.evvirio.utility.LoadContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.PaidUsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // Touching SERVER is what runs TestBackend's static initializer, so the assertion is there
        // for that class load rather than for the value.
        assertNotNull(TestBackend.SERVER); // points backend.url at the stand-in before URIBuilder reads it
        // Tests expect the login choice screen by default; a test that turns the flag on relies on
        // tearDown to turn it off again, since the singleton outlives each test.
        LoadContent.getInstance().setAskForRegistration(false);
    }

    @After
    public void tearDown() {
        LoadContent.getInstance().setAskForRegistration(false);
    }

    @Test
    public void freeUserLogsInAsDemoAndOpensDashboard() {
        // The free login uses this value as its login id, as the getLoginId check below shows.
        Constants.IMEI_NO = "main-free-device";
        MainActivity main = launch();
        assertTrue(shown(main) instanceof LoginSelectionFragment);
        click(main, R.id.buttonFreeUser);
        assertDashboardStarted(main);
        assertEquals("main-free-device", LoadContent.getInstance().getLoginId());
        assertTrue(LoadContent.getInstance().isDemoUser());
    }

    @Test
    public void paidUserNeedsIdAndPasswordAndIsRememberedOnceAccepted() {
        Constants.IMEI_NO = "main-paid-device";
        MainActivity main = launch();
        click(main, R.id.buttonPaidUser);
        assertTrue(shown(main) instanceof LoginFragment);
        TextInputLayout userIdLayout = main.findViewById(R.id.fragment_login_userid_input_layout_text);
        TextInputLayout passwordLayout = main.findViewById(R.id.fragment_login_password_input_layout_text);
        EditText userId = main.findViewById(R.id.fragment_login_userid_input_edit_text);
        EditText password = main.findViewById(R.id.fragment_login_password_input_edit_text);
        // The error text belongs to the login fragment's view, so it is looked up there rather
        // than on the activity.
        TextView error = shown(main).getView().findViewById(R.id.textViewErrorMessage);

        // Validation runs in order: with both fields empty only the user id error is set; once an
        // id is typed that error clears and the password error appears instead, all before any
        // request is sent.
        click(main, R.id.buttonLogin);
        assertEquals("Enter UserId", userIdLayout.getError());
        userId.setText("paid-user-a");
        click(main, R.id.buttonLogin);
        assertNull(userIdLayout.getError());
        assertEquals("Enter Password", passwordLayout.getError());

        password.setText("secret-a");
        click(main, R.id.buttonLogin);
        // The server does not know paid-user-a yet, so the login is refused; waitFor polls because
        // the answer comes over the network, and no dashboard may have been started.
        TestBackend.waitFor("the refusal", () -> "Invalid user id or password".equals(error.getText().toString()));
        assertNull(shadowOf(main).peekNextStartedActivity());

        // The user exists on the server only inside the try; the finally removes it even if the
        // login fails, so later tests meet an unknown user.
        PaidUsers.add(TestBackend.SERVER, "paid-user-a", "secret-a");
        try {
            ((AppCompatCheckBox) main.findViewById(R.id.fragment_login_remember_me_checkbox)).setChecked(true);
            click(main, R.id.buttonLogin);
            assertDashboardStarted(main);
        } finally {
            PaidUsers.remove(TestBackend.SERVER, "paid-user-a");
        }
        assertEquals("paid-user-a", LoadContent.getInstance().getLoginId());
        assertFalse(LoadContent.getInstance().isDemoUser());

        // A new MainActivity shows the saved id, password and checked box, so remember me kept the
        // login beyond the first activity.
        MainActivity again = launch();
        click(again, R.id.buttonPaidUser);
        assertEquals("paid-user-a", ((EditText) again.findViewById(R.id.fragment_login_userid_input_edit_text)).getText().toString());
        assertEquals("secret-a", ((EditText) again.findViewById(R.id.fragment_login_password_input_edit_text)).getText().toString());
        assertTrue(((AppCompatCheckBox) again.findViewById(R.id.fragment_login_remember_me_checkbox)).isChecked());

        // Logging in once more without remember me forgets the saved login.
        PaidUsers.add(TestBackend.SERVER, "paid-user-a", "secret-a");
        try {
            ((AppCompatCheckBox) again.findViewById(R.id.fragment_login_remember_me_checkbox)).setChecked(false);
            click(again, R.id.buttonLogin);
            assertDashboardStarted(again);
        } finally {
            PaidUsers.remove(TestBackend.SERVER, "paid-user-a");
        }
        MainActivity third = launch();
        click(third, R.id.buttonPaidUser);
        assertEquals("", ((EditText) third.findViewById(R.id.fragment_login_userid_input_edit_text)).getText().toString());
        assertFalse(((AppCompatCheckBox) third.findViewById(R.id.fragment_login_remember_me_checkbox)).isChecked());
    }

    /**
     * A login answer that arrives after the login fragment has been popped must change nothing: no
     * dashboard is started and the choice screen stays.
     */
    @Test
    public void loginAnswerAfterLeavingTheLoginScreenIsDropped() {
        Constants.IMEI_NO = "main-leave-device";
        MainActivity main = launch();
        click(main, R.id.buttonPaidUser);
        ((EditText) main.findViewById(R.id.fragment_login_userid_input_edit_text)).setText("paid-user-b");
        ((EditText) main.findViewById(R.id.fragment_login_password_input_edit_text)).setText("secret-b");
        PaidUsers.add(TestBackend.SERVER, "paid-user-b", "secret-b");
        try {
            // A direct performClick without click()'s idle, so the progress dialog can be seen
            // while the request is still outstanding.
            main.findViewById(R.id.buttonLogin).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            main.getSupportFragmentManager().popBackStackImmediate(); // back to the choice, before the answer
            // The dialog closing marks that the answer was handled; only after that are the shown
            // screen and started activities checked.
            TestBackend.waitFor("the answer", () -> !progress.isShowing());
        } finally {
            PaidUsers.remove(TestBackend.SERVER, "paid-user-b");
        }
        assertTrue(shown(main) instanceof LoginSelectionFragment);
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    /**
     * With registration asked for, the free choice opens RegistrationFragment and makes the guest
     * button visible, which starts out gone.
     */
    @Test
    public void askedToRegisterFreeUserRegistersWithMobileNumberOrAsGuest() {
        Constants.IMEI_NO = "main-register-device";
        LoadContent.getInstance().setAskForRegistration(true);
        MainActivity main = launch();
        View guest = main.findViewById(R.id.buttonGuest);
        assertEquals(View.GONE, guest.getVisibility());
        click(main, R.id.buttonFreeUser);
        assertTrue(shown(main) instanceof RegistrationFragment);
        assertEquals(View.VISIBLE, guest.getVisibility());

        EditText mobile = main.findViewById(R.id.fragment_register_mobile_number_input_edit_text);
        // A nine-digit number is rejected locally with a field error; the ten-digit number below
        // is accepted and sent.
        mobile.setText("982001234");
        click(main, R.id.buttonRegister);
        assertNotNull(mobile.getError());
        assertNull(ShadowDialog.getLatestDialog()); // no request: its progress dialog never showed

        mobile.setText("9820012345");
        click(main, R.id.buttonRegister);
        assertDashboardStarted(main);
        assertEquals("9820012345", LoadContent.getInstance().getLoginId()); // the typed number was sent

        // assertDashboardStarted already consumed the first started intent, so this second check
        // waits for the guest login's own start; the guest logs in with IMEI_NO.
        guest.performClick();
        assertDashboardStarted(main);
        assertEquals("main-register-device", LoadContent.getInstance().getLoginId());
    }

    /**
     * setup() takes the activity through create, start and resume, so its first fragment is
     * already attached when this returns.
     */
    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Idling the main looper runs the work the click posted; answers from the network still need
     * TestBackend.waitFor.
     */
    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Whichever fragment currently fills the activity's container, so tests can check which screen
     * is shown.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container_activity);
    }

    /**
     * Polls until some activity start is recorded, then consumes it with getNextStartedActivity so
     * a later call only sees newer starts.
     */
    private static void assertDashboardStarted(Activity from) {
        TestBackend.waitFor("the dashboard to start", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), intent.getComponent().getClassName());
    }
}
