package com.solnevik.core.interfaces;

/**
 * The answer of one SDK call.
 */
public interface UnionCallBack<T> {
    String onSuccess(T result);

    void onFailure(String errorMsg);
}
