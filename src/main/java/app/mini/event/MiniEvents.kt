package app.mini.event

/** Lite-video saving: progress in percent; saving false when it stopped. */
class LiteVideoSaveEvent(@JvmField val saving: Boolean, @JvmField val progress: Int)

/** The room the player watched (2009) closed: the home screen refreshes its room list. */
class RoomCloseEvent

/** A top toast for the mini home panel. */
class TopToastEvent(@JvmField val msg: String?, @JvmField val durationMs: Long)
