// Stand-in for xUtils 2's HttpException (not served by any registry): the error that
// RequestCallBack.onFailure receives when a request fails or the server answers an error status.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    /**
     * xUtils 2's HttpException also carries an exception code; this stub keeps only the message
     * and cause.
     */
    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
