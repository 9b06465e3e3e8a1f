/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.zennerix.spider.constant.exception;

public class BaseRunException extends RuntimeException {

    public BaseRunException(String message) {
        super(message);
    }
}
