/*
 * Runs one request per execute: parameters are URL-encoded into a query string appended to the
 * url, headers become request properties, and the body, response code and error message are kept
 * in fields for the getters.
 */
package com.telsavio.ws;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * HTTP client for BaseWSCommand. Parameters go in the query string, headers as request headers.
 * execute never throws: a failure is kept as the error message, and the response is then empty.
 */
public class RestClient {

    public enum RequestMethod {
        GET
    }

    private String url;
    private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
    private ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
    private int responseCode;
    /**
     * Starts empty, so a client that never ran answers an empty string.
     */
    private String response = "";
    /**
     * Null after a 200 answer; otherwise the code and reason, e.g. "404 Not Found", or the
     * exception's text.
     */
    private String errorMessage;

    public RestClient(String url) {
        this.url = url;
    }

    /**
     * A client holding a response that was obtained before, to be parsed without a call.
     */
    public RestClient(String url, String response) {
        this.url = url;
        this.response = response;
    }

    public void addParam(String name, String value) {
        params.add(new BasicNameValuePair(name, value));
    }

    public void addHeader(String name, String value) {
        headers.add(new BasicNameValuePair(name, value));
    }

    /**
     * forceAcceptCertificate is false for every command here (BaseWSCommand's default), so
     * certificates are always checked as usual.
     */
    public void execute(RequestMethod method, boolean forceAcceptCertificate) {
        try {
            // Built as "?" before the first pair and "&" before each later one; e.g. vrm=AB 12 and
            // email=x gives "?vrm=AB+12&email=x".
            StringBuilder query = new StringBuilder();
            for (NameValuePair param : params) {
                query.append(query.length() == 0 ? "?" : "&")
                        .append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            // The query is appended as is, so url must not already carry one.
            HttpURLConnection connection = (HttpURLConnection) new URL(url + query)
                    .openConnection();
            connection.setRequestMethod(method.name());
            for (NameValuePair header : headers) {
                connection.addRequestProperty(header.getName(), header.getValue());
            }
            responseCode = connection.getResponseCode();
            // Codes from 400 up have their body on the error stream, which may be null; that case
            // leaves an empty response.
            InputStream body = responseCode < 400 ? connection.getInputStream()
                    : connection.getErrorStream();
            response = body == null ? "" : read(body);
            // Any code but 200, including other 2xx and 3xx codes, counts as an error here.
            errorMessage = responseCode == HttpURLConnection.HTTP_OK ? null
                    : responseCode + " " + connection.getResponseMessage();
            connection.disconnect();
        } catch (Exception e) {
            // responseCode keeps whatever it held when the failure came, 0 if it was never set.
            response = "";
            errorMessage = e.toString();
        }
    }

    private static String read(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int count; (count = in.read(buffer)) != -1;) {
                out.write(buffer, 0, count);
            }
            // The whole body is buffered and decoded as UTF-8 at once.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public String getResponse() {
        return response;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
