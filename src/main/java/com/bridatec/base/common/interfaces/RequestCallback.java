/*
 * Outcome of a server request: the answer's data, or a failure code and message.
 */
package com.bridatec.base.common.interfaces;

/**
 * 请求回调，在主线程调用
 */
public interface RequestCallback {
    void onSuccess(Object data);

    void onFailure(int code, String msg);
}
