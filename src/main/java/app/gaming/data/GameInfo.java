/*
 * Gson fills these fields from the named JSON keys. The class has a no-argument constructor, so an
 * absent key leaves camera and mic allowed and no message.
 */
package app.gaming.data;

import com.google.gson.annotations.SerializedName;

/** The in-game panel's info answer: camera/mic allowed, and an optional message for the host. */
public class GameInfo {
    @SerializedName("video_enabled")
    public boolean videoEnabled = true;
    @SerializedName("audio_enabled")
    public boolean audioEnabled = true;
    @SerializedName("has_message")
    public boolean hasMessage;
    @SerializedName("message")
    public String message;
}
