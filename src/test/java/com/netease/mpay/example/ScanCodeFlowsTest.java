/*
 * Runs the scan-code login and pay flows through ScanCodeHostActivity under Robolectric. Helpers
 * build launch intents for a scanned code or an order, seed a stored user for game g1 through
 * DataManager, press dialog buttons, and answer the login screen that a flow starts for a result.
 * Each press or answer idles the main looper so the flow's follow-up runs before the asserts.
 * assertResult checks how every flow ends: the activity finishing with a result code and the
 * result kind named in its result intent.
 */
package com.netease.mpay.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.LoginFlow;
import com.netease.mpay.LoginManager;
import com.netease.mpay.R;
import com.netease.mpay.codescanner.ScanCodePayer;
import com.netease.mpay.codescanner.ScanToast;
import com.netease.mpay.config.ServerConfig;
import com.netease.mpay.data.DataManager;
import com.netease.mpay.data.config.UserInfo;
import com.netease.mpay.data.store.ServerConfigStore;
import com.netease.mpay.intent.LoginSuccessResult;
import com.netease.mpay.intent.RequestIntent;
import com.netease.mpay.intent.ResultIntent;
import com.netease.mpay.intent.ScanCodeRequest;
import com.netease.mpay.server.response.ScanCodeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScanCodeFlowsTest {
    private static final String GAME = "g1";

    /**
     * The uid is always u1, so pay("u1") matches the stored user; callers choose the token and
     * session.
     */
    private static UserInfo user(String token, String session) {
        UserInfo u = new UserInfo();
        u.uid = "u1";
        u.account = "ann@example.com";
        u.displayName = "Ann";
        u.token = token;
        u.session = session;
        return u;
    }

    private static void storeUser(String session) {
        // Stores token t1 with the given session. The expired-session tests pass an empty one.
        new DataManager(RuntimeEnvironment.getApplication(), GAME).userStore().putUser(user("t1", session));
    }

    /** The SDK's login screen (not in the stand-in) answers the request the flow opened with a logged-in user. */
    private static void logInOnLoginScreen(Activity a, int requestCode) {
        // Takes the login request the flow started and checks its action and request code. It then
        // answers RESULT_OK with a LoginSuccessResult for a new user with t2 and s2.
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, login.intent.getAction());
        assertEquals(requestCode, login.requestCode);
        shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, new LoginSuccessResult("ok", user("t2", "s2")).toIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * rememberMode travels as an extra. With 2 the remember checkbox shows; with 0 it is GONE.
     */
    private static Intent scan(String code, int rememberMode) {
        return new Intent(RuntimeEnvironment.getApplication(), ScanCodeHostActivity.class)
                .putExtra(RequestIntent.EXTRA_GAME_ID, GAME).putExtra(ScanCodeRequest.EXTRA_CODE, code)
                .putExtra(ScanCodeInfo.EXTRA_DEVICE_NAME, "Pad").putExtra(ScanCodeInfo.EXTRA_GAME_NAME, "Racer")
                .putExtra(ScanCodeInfo.EXTRA_REMEMBER_MODE, rememberMode);
    }

    private static Intent pay(String userId) {
        // EXTRA_PAY makes the host create the pay flow. userId may be null to reach the
        // missing-user error.
        return new Intent(RuntimeEnvironment.getApplication(), ScanCodeHostActivity.class)
                .putExtra(ScanCodeHostActivity.EXTRA_PAY, true).putExtra(RequestIntent.EXTRA_GAME_ID, GAME)
                .putExtra(ScanCodeInfo.EXTRA_ORDER_ID, "o1").putExtra(ScanCodeInfo.EXTRA_TRACE_ID, "tr1")
                .putExtra(ScanCodeInfo.EXTRA_USER_ID, userId);
    }

    private static Activity start(Intent intent) {
        // setup runs create, start and resume, so the flow's first onShown has already run when
        // this returns.
        return Robolectric.buildActivity(ScanCodeHostActivity.class, intent).setup().get();
    }

    private static void assertResult(Activity a, int code, String kind) {
        ShadowActivity s = shadowOf(a);
        assertTrue(a.isFinishing());
        assertEquals(code, s.getResultCode());
        assertEquals(kind, s.getResultIntent().getStringExtra(ResultIntent.EXTRA_RESULT));
    }

    private static void press(int button) {
        // Clicks a button on the newest AlertDialog, then idles so its handler and any result it
        // sets take effect before the asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scannedCodeLogsInOnTheOtherDevice() {
        storeUser("s1");
        ServerConfig config = new ServerConfig();
        config.qrcodeRemember = "Stay signed in on Pad";
        // The saved ServerConfig supplies the remember text that the toast shows.
        new ServerConfigStore(RuntimeEnvironment.getApplication()).save(config);
        Activity a = start(scan("ABCDEF0123456789", 2));
        // The title is built from the device and game names in the intent extras.
        assertEquals("Pad logs into Racer", ((TextView) a.findViewById(R.id.netease_mpay__login_title)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.netease_mpay__qrcode_login_checkbox_content).getVisibility());
        // ScanToast keeps its current toast in a static field, which is where the tip is read
        // from.
        TextView tip = ScanToast.currentToast.getView().findViewById(R.id.netease_mpay__login_scan_code_toast);
        assertEquals("Stay signed in on Pad", tip.getText().toString());
        a.findViewById(R.id.netease_mpay__login_button).performClick();
        assertResult(a, Activity.RESULT_OK, "LoginSuccessResult");
    }

    @Test
    public void malformedCodeIsRejectedAndTheScreenStays() {
        storeUser("s1");
        // A code with spaces and punctuation fails the flow's check. The click then shows an error
        // dialog instead of finishing.
        Activity a = start(scan("not a code!", 0));
        assertEquals(View.GONE, a.findViewById(R.id.netease_mpay__qrcode_login_checkbox_content).getVisibility());
        a.findViewById(R.id.netease_mpay__login_button).performClick();
        assertFalse(a.isFinishing());
        assertEquals("invalid scan code", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void expiredSessionAsksAndCancelGoesBackToLogin() {
        // An empty session counts as expired, so the login click asks first. Cancelling ends with
        // RESULT_CANCELED and BackToLoginResult.
        storeUser("");
        Activity a = start(scan("ABCDEF0123456789", 1));
        a.findViewById(R.id.netease_mpay__login_button).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertResult(a, Activity.RESULT_CANCELED, "BackToLoginResult");
    }

    @Test
    public void expiredSessionRetryLogsInAgainThenConfirms() {
        storeUser("");
        Activity a = start(scan("ABCDEF0123456789", 1));
        a.findViewById(R.id.netease_mpay__login_button).performClick();
        // Retry opens the login screen with LoginFlow's request code, and the new user then
        // confirms the scan.
        press(DialogInterface.BUTTON_POSITIVE);
        logInOnLoginScreen(a, LoginFlow.LOGIN_REQUEST_CODE);
        assertResult(a, Activity.RESULT_OK, "LoginSuccessResult");
    }

    @Test
    public void orderForUserNotOnThisPhonePaysAfterTheLoginScreen() {
        // No user is stored, so the flow asks to log in and opens the login screen with request
        // code 2. It pays afterwards because o1 is already marked paid.
        ScanCodePayer.markPaid(RuntimeEnvironment.getApplication(), "o1");
        Activity a = start(pay("u1"));
        press(DialogInterface.BUTTON_POSITIVE);
        logInOnLoginScreen(a, 2);
        assertResult(a, Activity.RESULT_OK, "PaySuccessResult");
    }

    @Test
    public void scannedOrderIsUnpaidUnlessPaid() {
        storeUser("s1");
        // Same stored user and same order: only markPaid changes the result from ErrorResult to
        // PaySuccessResult.
        assertResult(start(pay("u1")), Activity.RESULT_CANCELED, "ErrorResult");
        ScanCodePayer.markPaid(RuntimeEnvironment.getApplication(), "o1");
        assertResult(start(pay("u1")), Activity.RESULT_OK, "PaySuccessResult");
    }

    @Test
    public void orderWithoutStoredUserAsksToLogInAndACancelledLoginCancels() {
        Activity a = start(pay("u1"));
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, login.intent.getAction());
        assertEquals(2, login.requestCode);
        // A cancelled login returns RESULT_CANCELED with null data, which the flow turns into
        // CancelResult.
        shadowOf(a).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertResult(a, Activity.RESULT_CANCELED, "CancelResult");
    }

    @Test
    public void scanWithoutUserIdIsAnError() {
        // A null user id ends the flow at once with no dialog, and the result message is the
        // no-user string.
        Activity a = start(pay(null));
        assertResult(a, Activity.RESULT_CANCELED, "ErrorResult");
        assertEquals(a.getString(R.string.netease_mpay__scancode_err_pay_no_user),
                shadowOf(a).getResultIntent().getStringExtra(ResultIntent.EXTRA_MESSAGE));
    }
}
