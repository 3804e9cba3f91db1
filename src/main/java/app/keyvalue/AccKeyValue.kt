/*
 * Key-value pair. Because timestamp is declared in the body, equals, hashCode, copy and toString
 * ignore it.
 */
package app.keyvalue

data class AccKeyValue(var key: String?, var value: String?) {
    var timestamp = 0L
}
