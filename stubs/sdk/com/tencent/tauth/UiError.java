// Stand-in for the Tencent QQ SDK (com.tencent.tauth): the error a QQ call reports to its listener.
package com.tencent.tauth;

public class UiError {
    /**
     * The SDK's UiError fields are public and include errorDetail.
     */
    private final int errorCode;
    private final String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "errorCode: " + errorCode + ", errorMessage: " + errorMessage;
    }
}
