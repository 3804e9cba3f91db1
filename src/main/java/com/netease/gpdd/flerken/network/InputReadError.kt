/*
 * An IOException subtype carrying both a message and its underlying cause.
 */
package com.netease.gpdd.flerken.network

import java.io.IOException

class InputReadError(message: String, cause: Throwable) : IOException(message, cause)
