package com.telderex.entity.eventbus;

/** Posted when the download settings (MicroManager.setRunningConfig) change. */
public class DownEvent {
}
