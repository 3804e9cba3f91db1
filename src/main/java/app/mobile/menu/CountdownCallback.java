/*
 * Reacts when the download panel's count-up timer finishes by adding the interval to a running
 * total and showing a cellular-data reminder dialog with the elapsed minutes.
 */
package app.mobile.menu;

import app.dialog.CommonDialogConfig;
import app.ui.timer.CountUpHelper;
import app.event.EventBusHolder;

public class CountdownCallback implements CountUpHelper.CountUpListener {

  public final MobileMenuHandler.DownloadPanel menu;

  public CountdownCallback(MobileMenuHandler.DownloadPanel menu) {
    this.menu = menu;
  }

  @Override
  public void onTick(int seconds) {
  }

  @Override
  public void onFinish() {
    // Adds one remind interval to the total kept on the panel, e.g. an interval of 300 after 300
    // already saved gives 600, so minutes is 600 / 60 + 1 = 11.
    int currentOffset = menu.cellularRemindTime + menu.savedTime;
    menu.savedTime = currentOffset;
    int minutes = currentOffset / 60 + 1;
    String msg = menu.cellularRemindText.replace("{x}", String.valueOf(minutes));
    // In single mode pendingFlag lets the reminder show once and the timer is not restarted;
    // otherwise every finish shows it and restarts the helper from zero for another interval.
    if (menu.cellularIncreaseSingle) {
      if (!menu.pendingFlag) {
        menu.pendingFlag = true;
        EventBusHolder.bus.post(new CommonDialogConfig(msg, 3000));
      }
    } else {
      EventBusHolder.bus.post(new CommonDialogConfig(msg, 3000));
      menu.countUpHelper.startCount = 0;
      menu.countUpHelper.currentCount = 0;
      menu.countUpHelper.start(1000L, menu.cellularRemindTime);
    }
  }
}
