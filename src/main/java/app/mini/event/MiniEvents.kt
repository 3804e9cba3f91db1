package app.mini.event

/** The room the player watched (2009) closed: the home screen refreshes its room list. */
class RoomCloseEvent

/** A top toast for the mini home panel. */
class TopToastEvent(@JvmField val msg: String?, @JvmField val durationMs: Long)
