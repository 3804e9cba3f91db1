/*
 * Connects a game session to the official business controller, which is started against the view's
 * activity during construction. The callback sends results back to the session in two ways: an
 * action can exit the game before its follow-up runnable runs, and a message is sent to the
 * session as input code 15.
 */
package app.gaming.web;

import android.view.View;

import com.netease.android.cloudgame.plugin.export.interfaces.BizType;

import app.core.ServiceLocator;
import app.gaming.GameSession;
import app.log.Logger2;
import app.mini.MiniActionCallback;
import app.mini.MiniLaunchCallback;
import app.mini.MiniPlatformManager;
import gaming.touch.ActivityUtils;

public class BusinessHandler
{
    public MiniLaunchCallback businessListener;
    public GameSession host;
    
    public BusinessHandler(final View view, final GameSession host) {
        this.host = host;
        final MiniLaunchCallback bizController = ServiceLocator.getService(MiniPlatformManager.class).getBizController(BizType.OFFICIAL);
        this.businessListener = bizController;
        bizController.launchWith(ActivityUtils.getActivity(view), new MiniActionCallback() {
            @Override
            public void onAction(final boolean b, final Runnable runnable) {
                Logger2.info("HandleBusiness", "closeGame = " + b);
                Logger2.info("HandleBusiness", "afterExitGame = " + runnable);
                // When closeGame is true, the runnable is handed to exitGame instead of being run
                // here; otherwise it runs at once on the calling thread.
                if (b) {
                    BusinessHandler.this.host.exitGame(runnable);
                }
                else {
                    runnable.run();
                }
            }
            
            @Override
            public void onMessage(final String s) {
                final GameSession session = BusinessHandler.this.host;
                // host is public and not final, so messages are dropped while no session is set.
                if (session != null) {
                    session.sendInput(15, s);
                }
            }
        });
    }
}
