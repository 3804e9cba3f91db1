package app.mini

/** State of the mini game as reported to MiniGameState; [code] is the server's status code. */
class GameStatus(val code: Int)
