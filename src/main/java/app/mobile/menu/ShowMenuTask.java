/*
 * An action callback that starts the download panel's download, passing true, each time it is
 * called.
 */
package app.mobile.menu;

import app.util.ActionCallback;

public final class ShowMenuTask implements ActionCallback {
  public final MobileMenuHandler.DownloadPanel menu;

  public ShowMenuTask(MobileMenuHandler.DownloadPanel menu) {
    this.menu = menu;
  }

  @Override
  public final void call() {
    menu.startDownload(true);
  }
}
