/*
 * Reports a request's outcome: failure with code and message, or success text.
 */
package com.valvolia.libraryjiayzsdk.listener;

public interface HttpCallBack {
    void onFailed(int errorcode, String message);// 错误

    void onSuccess(String result);
}
