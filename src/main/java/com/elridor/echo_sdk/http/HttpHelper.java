/*
 * HTTP calls that return the response as a JSONObject or throw.
 */
package com.elridor.echo_sdk.http;

import org.json.JSONObject;

public interface HttpHelper {
    public JSONObject post(String url, String body) throws Exception;
    public JSONObject get(String url) throws Exception;
}
