/*
 * Holds the latest status text or exception passed to it as a ResultCallback. Both handlers ignore
 * datum and return true.
 */
package app.gaming;

import app.callback.ResultCallback;

/** Keeps the last status the session was told about (a result text or the error). */
public final class StatusHolder implements ResultCallback<String> {
    public String status;
    public Exception error;

    @Override
    public boolean onSuccess(String result, Object datum) {
        status = result;
        // A success clears an earlier error; a failure keeps the last status text.
        error = null;
        return true;
    }

    @Override
    public boolean onFailure(Exception exception, Object datum) {
        error = exception;
        return true;
    }
}
