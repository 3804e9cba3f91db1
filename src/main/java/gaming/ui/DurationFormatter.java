package gaming.ui;

/**
 * Formats whole minutes and drops leftover seconds. 60 or fewer, including negatives, gives "0分钟".
 * 3725 gives 62 minutes, which is "1小时2分钟".
 */
public class DurationFormatter {
  public long startTime = 0;
  public boolean cancelled = false;
  public boolean paused = false;
  /** The cloud PC may keep running in the background (user setting, read when the screen pauses). */
  public boolean haltAllowed = false;

  public String format(long seconds) {
    if (seconds <= 60) {
      return "0分钟";
    }
    long minutes = seconds / 60;
    long hours = minutes / 60;
    minutes -= hours * 60;

    StringBuilder builder = new StringBuilder();
    if (hours > 0) {
      builder.append(hours).append("小时");
    }
    if (minutes > 0) {
      builder.append(minutes).append("分钟");
    }
    if (builder.length() == 0) {
      builder.append("0分钟");
    }

    return builder.toString();
  }
}
