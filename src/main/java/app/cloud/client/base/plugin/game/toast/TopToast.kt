package app.cloud.client.base.plugin.game.toast

/** A notice shown at the top for a while, with a button text. */
class TopToast(val content: String, val durationMs: Int, val buttonText: String)
