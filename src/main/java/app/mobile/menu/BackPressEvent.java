package app.mobile.menu;

/** The back key on a cloud-phone game screen (the floating menu shows its quit dialog). */
public final class BackPressEvent {}
