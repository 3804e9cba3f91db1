/*
 * Sample listener that keeps only the most recent RTC sample; each onSample replaces the one
 * before, and lastSample stays null until the first sample arrives.
 */
package com.netease.android.cloudgame.gaming.view.notify;

import android.content.Context;
import android.widget.FrameLayout;

import app.gaming.RtcReporter;

/** A logged-in player's session watcher: keeps the latest RTC sample of the running game. */
public final class SessionHandler implements RtcReporter.SampleListener {
   public final Context context;
   public final FrameLayout parent;
   public RtcReporter.SampleInfo lastSample;

   public SessionHandler(Context context, FrameLayout parent) {
      this.context = context;
      this.parent = parent;
   }

   @Override
   public void onSample(RtcReporter.SampleInfo sample) {
      lastSample = sample;
   }
}
