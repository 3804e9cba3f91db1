/*
 * A single callback carrying the result code and an untyped result object.
 */
package com.telderex.sdk;

/** Result of an SDK task (code 0 = done). */
public interface TaskCallback {
    void onResult(int code, Object result);
}
