/*
 * Unchecked exception that wraps either a cause or any object's string form.
 */
package com.sybebex.jjzk1217.exception;

public class BusinessException extends RuntimeException {

    public BusinessException(Throwable e) {
        super(e);
    }

    /**
     * The message comes from toString(), so a null argument throws NullPointerException before the
     * exception exists.
     */
    public BusinessException(Object message) {
        super(message.toString());
    }

}
