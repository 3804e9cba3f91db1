package app.lib.core.base.service.plugin.event

/** Asks the home panel to start the game again. */
class RestartGameEvent
