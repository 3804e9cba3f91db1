/*
 * Checks TimeUtils.formatWithPatterns with the tools module's time_count_format_array across each
 * unit from seconds to years, and checks how formatDuration rounds minutes.
 */
package com.netease.android.cloudgame.home2;

import static org.junit.Assert.assertEquals;

import com.netease.android.cloudgame.tools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.TimeUtils;

/** The remaining-time texts of the home panel: each unit branch of the five-pattern format. */
@RunWith(RobolectricTestRunner.class)
public class TimeFormatTest {
    private static String f(long seconds) {
        return TimeUtils.INSTANCE.formatWithPatterns(seconds, R.array.time_count_format_array);
    }

    @Test
    public void formatsEachUnit() {
        // A negative count is shown as zero minutes.
        assertEquals("0分钟", f(-5));
        assertEquals("45秒", f(45));
        assertEquals("2分钟", f(150));
        assertEquals("1小时", f(3600));
        // 7530 seconds is 2 h 5 min 30 s. Once hours are shown, only minutes follow and the
        // seconds are dropped.
        assertEquals("2小时5分钟", f(2 * 3600 + 5 * 60 + 30));
        assertEquals("3天4小时", f(3 * 86400 + 4 * 3600));
        // 367 days is shown as 1 year and 2 days, so a year counts as 365 days here.
        assertEquals("1年2天", f(367L * 86400));
    }

    @Test
    public void durationRoundsMinutesUp() {
        assertEquals("0分钟", TimeUtils.INSTANCE.formatDuration(0));
        // From 1 to 59 seconds the text is the under-a-minute one, while 0 gives zero minutes.
        assertEquals("小于一分钟", TimeUtils.INSTANCE.formatDuration(59));
        // 125 s is 2 min 5 s, which rounds up to 3 minutes.
        assertEquals("3分钟", TimeUtils.INSTANCE.formatDuration(125));
        assertEquals("1小时1分钟", TimeUtils.INSTANCE.formatDuration(3601));
    }
}
