// Stand-in for xUtils 2's RequestParams (not served by any registry): the parameters of one
// HttpUtils.send. Query-string parameters go into the URL (POST too), body parameters into a
// form-encoded body.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * xUtils 2's RequestParams also takes headers and file parts; this stub keeps only text name-value
 * pairs.
 */
public class RequestParams {

    private final List<NameValuePair> queryStringParams = new ArrayList<>();
    private final List<NameValuePair> bodyParams = new ArrayList<>();

    public void addQueryStringParameter(String name, String value) {
        queryStringParams.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new BasicNameValuePair(name, value));
    }

    public List<NameValuePair> getQueryStringParams() {
        return queryStringParams;
    }

    /** The form body, or null when no body parameter was added. */
    public HttpEntity getEntity() {
        return bodyParams.isEmpty() ? null : new UrlEncodedFormEntity(bodyParams, StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return URLEncodedUtils.format(queryStringParams, StandardCharsets.UTF_8) + " "
                + URLEncodedUtils.format(bodyParams, StandardCharsets.UTF_8);
    }
}
