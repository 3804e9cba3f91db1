package com.netease.android.cloudgame.gaming.net;

import com.google.gson.annotations.SerializedName;

/** The user's in-game settings of a game (net overlay, key transparency, mouse, fps, coin rate). */
public final class CommonSettingResponse {
  @SerializedName("show_network")
  public boolean showNetwork;
  /** Virtual-key transparency as a seek-bar progress 0..100. */
  @SerializedName("pc_key_transparency")
  public int keyTransparency = 50;
  @SerializedName("pc_mouse_sensitivity")
  public float mouseSensitivity = 1.0f;
  @SerializedName("haptic_feedback")
  public boolean hapticFeedback = true;
  @SerializedName("coins_consume_per_minute")
  public double coinsConsumePerMinute = 1.0;
  /** The cloud PC keeps running (hang-up) while the app is in the background. */
  @SerializedName("allow_halt_backend")
  public boolean allowHaltBackend;
  public Game game;

  public static final class Game {
    /** The frame rate the server locks the game to (30 or 60). */
    public int fps = 60;
  }

  public float getMouseSensitivity() {
    return mouseSensitivity;
  }

  /** Mouse sensitivity as a seek-bar progress 0..100: 50 is 1.0, the range 0.0..2.0. */
  public void setMouseSensitivity(int progress) {
    mouseSensitivity = Math.max(0, Math.min(100, progress)) / 50f;
  }

  public int getMouseSensitivityProgress() {
    return Math.round(mouseSensitivity * 50);
  }

  public boolean isHapticFeedback() {
    return hapticFeedback;
  }

  public double getCoinsConsumePerMinute() {
    return coinsConsumePerMinute;
  }

  /** Progress 0..100 to a view alpha: 0 still leaves the keys faintly visible (0.1), 100 is opaque. */
  public static float progress2Alpha(int progress) {
    int p = Math.max(0, Math.min(100, progress));
    return 0.1f + 0.9f * p / 100f;
  }
}
