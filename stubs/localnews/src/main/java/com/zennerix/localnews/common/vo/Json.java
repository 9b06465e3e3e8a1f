package com.zennerix.localnews.common.vo;

/**
 * Stand-in for the maker's localnews common library (not available): answer of the localnews service.
 */
public class Json<T> {

    private boolean success;

    private T result;

    public boolean success() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
