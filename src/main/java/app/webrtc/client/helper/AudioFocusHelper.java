/*
 * A main-looper handler, the audio manager and a listener that ignores focus changes are created
 * once and exposed as final fields.
 */
package app.webrtc.client.helper;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/** Holds what RtcClient needs to request game-audio focus, and gives it back. */
public final class AudioFocusHelper {
    public final AudioManager audioManager;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final AudioManager.OnAudioFocusChangeListener focusListener = focusChange -> { };

    public AudioFocusHelper(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void abandon() {
        if (audioManager != null) {
            // Abandoning with the same listener instance lets AudioManager match the earlier
            // request; a null manager skips the call.
            audioManager.abandonAudioFocus(focusListener);
        }
    }
}
