// Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves: the members the app calls.
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;

    public UiError(int code, String message) {
        errorCode = code;
        errorMessage = message;
    }
}
