// Stand-in for xUtils 2's ResponseInfo (not served by any registry): what
// RequestCallBack.onSuccess receives; callers read the body from result.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    /**
     * xUtils 2 also gives fields such as statusCode and reasonPhrase here.
     */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
