/*
 * Hosts one Flow for each launch. onCreate builds the pay flow when EXTRA_PAY is true and the
 * login flow otherwise. Every later lifecycle callback is forwarded to that flow, so flow is
 * non-null from onCreate onward.
 */
package com.netease.mpay.example;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.Flow;
import com.netease.mpay.LoginFlow;
import com.netease.mpay.codescanner.ScanCodeLogin;
import com.netease.mpay.codescanner.ScanCodePayLogin;
import com.netease.mpay.intent.ResultIntent;

/**
 * The MPay host screen's part for the scan-code flows: it creates the flow the intent asks for and
 * forwards the activity's events to it. A scanned request comes in as this screen's launch, so its
 * first show counts as one after an activity result.
 */
public class ScanCodeHostActivity extends FragmentActivity {
    public static final String EXTRA_PAY = "pay";
    public Flow flow;
    /**
     * True until the first onResume, then true again only after an activity result. This lets
     * flow.onShown tell whether the screen came back from a result.
     */
    private boolean shownAfterResult = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flow = getIntent().getBooleanExtra(EXTRA_PAY, false) ? new ScanCodePayLogin(this) : new ScanCodeLogin(this);
        flow.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A flow that finished the activity during create gets no onShown.
        if (!isFinishing()) flow.onShown(shownAfterResult);
        shownAfterResult = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set before the result is forwarded, so the onResume that follows reports it.
        // ResultIntent.from is called even when data is null.
        shownAfterResult = true;
        flow.onActivityResult(requestCode, resultCode, data, ResultIntent.from(data));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        flow.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        flow.onRestoreState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Back first asks a LoginFlow to cancel its login. The default back runs only when the
        // flow is not a LoginFlow or cancelLogin returns false.
        if (!(flow instanceof LoginFlow && ((LoginFlow) flow).cancelLogin())) super.onBackPressed();
    }
}
