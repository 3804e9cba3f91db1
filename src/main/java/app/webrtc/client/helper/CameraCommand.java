/*
 * Plain mutable fields that a command is read into, with no check of op or of the value ranges.
 */
package app.webrtc.client.helper;

/** A page's camera command: op "openCamera"/"closeCamera", facing (0 front, 1 back), showToast 1 to toast the result. */
public final class CameraCommand {
    public String op;
    public int facing;
    public int showToast;
}
