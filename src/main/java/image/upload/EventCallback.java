package image.upload;

/**
 * What a game session hands its upload panel (UploadHandler) to get picked images back: the image
 * uploader, or the session's activity-result listener that forwards to it.
 */
public interface EventCallback {
}
