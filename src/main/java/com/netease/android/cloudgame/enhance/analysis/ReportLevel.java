package com.netease.android.cloudgame.enhance.analysis;

/** How soon a report goes out: URGENT ones jump ahead of the reports still waiting. */
public enum ReportLevel {
    NORMAL,
    URGENT
}
