/*
 * Shows the agreement check on create. Accept turns on data collection and starts the cloud game
 * from this activity; reject sets rejected and finishes.
 */
package com.telderex.example;

import android.app.Activity;
import android.os.Bundle;

import com.telderex.micro.core.MicroManager;
import com.telderex.micro.interfaces.ProtocolCallback;

/** The host's launcher: asks for the user agreement, then plays the cloud game. */
public class ExampleActivity extends Activity {
    public static final String AGREEMENT_URL = "http://127.0.0.1/agreement";
    /**
     * Set only by the reject callback, so it shows which path ran.
     */
    public boolean rejected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MicroManager.checkUserProtocol(this, true, AGREEMENT_URL, new ProtocolCallback() {
            @Override
            public void onClickAccept() {
                // Data collection is enabled before the game starts.
                MicroManager.enableDataCollect();
                MicroManager.startCloudGame(ExampleActivity.this);
            }

            @Override
            public void onClickReject() {
                rejected = true;
                finish();
            }
        });
    }
}
