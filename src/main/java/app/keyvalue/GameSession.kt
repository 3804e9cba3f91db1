/*
 * Holds a fixed game code and an optional extra string that can be changed.
 */
package app.keyvalue

class GameSession(val gameCode: String, var extra: String?)
