// Stand-in for xUtils 2's HttpRequest (not served by any registry): only its HttpMethod enum,
// which HttpUtils.send takes.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        /**
         * xUtils 2 has more methods, such as PUT and DELETE.
         */
        GET, POST
    }
}
