package app.mobile.menu;

/** The user left the cloud-phone game screen (home key). */
public final class UserLeaveEvent {}
