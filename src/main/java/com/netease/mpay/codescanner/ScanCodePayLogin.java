/*
 * Pays for an order scanned from a code, after first making sure a stored user with a session
 * exists for the payload's user id. onCreate validates the payload and builds the payer while a
 * spinner shows. The pay flow starts only on an onShown that follows an activity result, and
 * paymentStarted lets it start only once. startPayFlow either pays directly or asks the user to
 * log in, calling itself again once that login succeeds. Paths that give up send a result intent
 * to the activity and may report a cancel to the tracker through reportOrder.
 */
package com.netease.mpay.codescanner;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.LoginManager;
import com.netease.mpay.PayLoginFlow;
import com.netease.mpay.PaymentCallback;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.User;
import com.netease.mpay.data.DataManager;
import com.netease.mpay.data.config.ClientInfo;
import com.netease.mpay.data.config.UserInfo;
import com.netease.mpay.intent.BackToLoginResult;
import com.netease.mpay.intent.CancelResult;
import com.netease.mpay.intent.ErrorResult;
import com.netease.mpay.intent.FallbackResult;
import com.netease.mpay.intent.LoginRequest;
import com.netease.mpay.intent.LoginSuccessResult;
import com.netease.mpay.intent.PaySuccessResult;
import com.netease.mpay.intent.RequestIntent;
import com.netease.mpay.intent.ResultIntent;
import com.netease.mpay.intent.ScanCodePayRequest;
import com.netease.mpay.server.response.ScanCodeInfo;
import com.netease.mpay.tracker.Tracker;
import com.netease.mpay.widget.DialogHelper;

import androidx.fragment.app.FragmentActivity;

public class ScanCodePayLogin extends PayLoginFlow {
    /**
     * Created in onCreate only when the payload is valid, and used by startPayFlow to pay the
     * order.
     */
    public ScanCodePayer payer;
    /**
     * Set in onCreate and read by the result handler, the dialogs and reportOrder's callers for
     * their strings.
     */
    public Resources resources;
    /**
     * Lets startPayFlow run from onShown at most once, even if the screen is shown again after
     * later activity results.
     */
    public boolean paymentStarted;

    public ScanCodePayLogin(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public RequestIntent createRequest(Intent intent) {
        return new ScanCodePayRequest(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading layout is set first, so the spinner shows while the checks run.
        showLoadingView();
        resources = activity.getResources();

        // A missing or invalid payload ends the flow at once with an error result, and payer stays
        // null.
        boolean paymentData = ((ScanCodePayRequest) request).payload != null && ((ScanCodePayRequest) request).payload.isValid();
        if (!paymentData) {
            String err = resources.getString(R.string.netease_mpay__scancode_err_pay_no_user);
            new ErrorResult(err, false).sendResult(activity);
            return;
        }

        // Reset here so that the first onShown following an activity result starts payment.
        paymentStarted = false;
        payer = new ScanCodePayer(activity,
                ((ScanCodePayRequest) request).getPayParams(),
                ((ScanCodePayRequest) request).getGameId(),
                ((ScanCodePayRequest) request).getConfig());

        // The base flow's content view, if there is one, is hidden so that only the loading screen
        // is visible.
        View view = getContentView();
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the whole activity layout with the loading screen and starts the rotate animation
     * on its background view.
     */
    public final void showLoadingView() {
        activity.setContentView(R.layout.netease_mpay__loading);

        View view = activity.findViewById(R.id.netease_mpay__loading_background);
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.netease_mpay__loading_rotate);
        view.startAnimation(animation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The loading layout is set again after a configuration change, so the spinner view and
        // its animation are recreated.
        showLoadingView();
    }

    @Override
    public void onShown(boolean afterActivityResult) {
        super.onShown(afterActivityResult);
        // Payment starts only after returning from an activity result. Setting the flag before the
        // call keeps a later onShown from starting a second payment.
        if (!paymentStarted && afterActivityResult) {
            paymentStarted = true;
            startPayFlow();
        }
    }

    /**
     * Maps the payer's finish code to the result intent sent to the activity.
     */
    public class PaymentResultHandler implements PaymentCallback {
        public PaymentResultHandler(ScanCodeInfo status) {
        }

        @Override
        public void onFinish(int resultCode, PaymentResult result) {
            // Code 0 sends pay success and code 1 sends a failure error result. Any other code
            // goes back to login, and the cancel report is made only when that code is 4.
            switch (resultCode) {
                case 0:
                    new PaySuccessResult().sendResult(activity);
                    break;
                case 1:
                    String msg = resources.getString(R.string.netease_mpay__scancode_pay_failure);
                    new ErrorResult(msg, false).sendResult(activity);
                    break;
                default:
                    exitToLogin(ScanCodePayLogin.this, resultCode == 4);
                    break;
            }
        }
    }

    /**
     * Loads the client info and the stored user for the payload's user id. A missing user or an
     * empty session leads to a dialog instead of payment.
     */
    public final void startPayFlow() {
        DataManager configManager = new DataManager(activity, ((ScanCodePayRequest) request).getGameId());
        ClientInfo mpay = configManager.clientInfoStore().load();

        UserInfo user = configManager.userStore().getUser(((ScanCodePayRequest) request).payload.getUserId());
        if (user == null || TextUtils.isEmpty(user.session)) {
            // Only order payloads are checked for this alert case; other payloads go straight to
            // the login prompt below.
            if (((ScanCodePayRequest) request).payload instanceof ScanCodePayRequest.OrderPayload) {
                ScanCodeInfo status = ((ScanCodePayRequest.OrderPayload) ((ScanCodePayRequest) request).payload).info;
                // An order whose account type is 2, when stored users of type 2 already exist,
                // gets only an alert. Its button goes back to login with a cancel report, and no
                // login is offered.
                if (status.account.type == 2 && configManager.userStore().getUsersOfType(2).size() > 0) {
                    new DialogHelper(activity).showAlert(
                            resources.getString(R.string.netease_mpay__scancode_err_no_pay_guest),
                            resources.getString(R.string.netease_mpay__ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    exitToLogin(ScanCodePayLogin.this, true);
                                }
                            });
                    return;
                }
            }
            // Otherwise the user is asked to log in. Confirm starts a login, and cancel goes back
            // to login with a cancel report.
            new DialogHelper(activity).showConfirm(
                    resources.getString(R.string.netease_mpay__scancode_pay_no_account),
                    resources.getString(R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LoginManager.getInstance().login(activity, ((ScanCodePayRequest) request).getLoginParams(),
                                    LoginRequest.LoginType.SCAN_CODE_OTHER_LOGIN,
                                    null, null, new AuthenticationCallback() {
                                        @Override
                                        public void onLoginSuccess(User user) {
                                            // A successful login re-enters startPayFlow, so the
                                            // stored user and session are looked up again before
                                            // paying. The other callbacks do nothing;
                                            // onActivityResult checks for the same value 2 as a
                                            // request code.
                                            startPayFlow();
                                        }

                                        @Override
                                        public void onGuestBindSuccess(User user) {
                                        }

                                        @Override
                                        public void onCheckResult(boolean display, boolean needAuthenticate) {
                                        }

                                        @Override
                                        public void onRealNameVerified() {
                                        }

                                        @Override
                                        public void onLogout(String message, boolean guest) {
                                        }

                                        @Override
                                        public void onDialogFinish() {
                                        }

                                        @Override
                                        public void onReachAASTimeout() {
                                        }

                                        @Override
                                        public void onAASLeftTime(boolean uiblocking, long leftTime) {
                                        }
                                    }, Integer.valueOf(2));
                        }
                    }, resources.getString(R.string.netease_mpay__cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exitToLogin(ScanCodePayLogin.this, true);
                        }
                    }, false);
            // Returning here means payment never starts without a stored session.
            return;
        }

        ScanCodePayRequest.Payload payload = ((ScanCodePayRequest) request).payload;
        if (payload instanceof ScanCodePayRequest.OrderPayload) {
            ScanCodeInfo status = ((ScanCodePayRequest.OrderPayload) payload).info;
            // Pays the order using the device id from the client info. The scan order is reported
            // to the tracker only when both the trace id and the order id are non-empty.
            payer.pay(status.orderId, mpay.deviceId, user, null, new PaymentResultHandler(status));
            if (!TextUtils.isEmpty(status.traceId)) {
                Tracker tracker = Tracker.getInstance();
                String traceId = status.traceId;
                String orderId = status.orderId;
                if (!TextUtils.isEmpty(traceId) && !TextUtils.isEmpty(orderId)) {
                    tracker.reportScanOrder(traceId, orderId, "2");
                }
            }
        } else if (payload instanceof ScanCodePayRequest.SimplePayload) {
            // A payload without order info is not paid here; a fallback result is sent instead.
            new FallbackResult().sendResult(activity);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ResultIntent intent) {
        super.onActivityResult(requestCode, resultCode, data, intent);
        // For request code 2, any result other than a login success cancels the whole flow and
        // reports the order cancel.
        if (requestCode == 2) {
            if (!(intent instanceof LoginSuccessResult)) {
                new CancelResult().sendResult(activity);
                reportOrder();
            }
        }
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
    }

    /**
     * Reports a scan cancel only for order payloads that carry both a trace id and an order id,
     * and sends only the trace id. Other payloads report nothing.
     */
    public final void reportOrder() {
        if (((ScanCodePayRequest) request).payload instanceof ScanCodePayRequest.OrderPayload) {
            ScanCodeInfo status = ((ScanCodePayRequest.OrderPayload) ((ScanCodePayRequest) request).payload).info;
            if (!TextUtils.isEmpty(status.traceId)) {
                Tracker tracker = Tracker.getInstance();
                String traceId = status.traceId;
                String orderId = status.orderId;
                if (!TextUtils.isEmpty(traceId) && !TextUtils.isEmpty(orderId)) {
                    tracker.reportScanCancel(traceId);
                }
            }
        }
    }

    /**
     * Sends the back-to-login result first, then reports the cancel only when reportOrder is true.
     * For example, a payer finish code of 4 passes true, while codes other than 0, 1 and 4 pass
     * false.
     */
    public static void exitToLogin(ScanCodePayLogin activity, boolean reportOrder) {
        new BackToLoginResult().sendResult(activity.activity);
        if (reportOrder) {
            activity.reportOrder();
        }
    }
}
