/*
 * Carries which way the app moved between foreground and background, plus an optional component
 * name set after construction; toString prints both for logs.
 */
package com.netease.android.cloudgame.lifecycle

import android.content.ComponentName

/** Posted on the event bus by ActivityTracker when the app comes to the foreground or goes to the background. */
class LifecycleEvent(val type: EventType) {
    /** The activity whose resume or stop caused the event. */
    var componentName: ComponentName? = null

    enum class EventType { APP_FOREGROUND, APP_BACKGROUND }

    override fun toString(): String = "LifecycleEvent(type=$type, componentName=$componentName)"
}
