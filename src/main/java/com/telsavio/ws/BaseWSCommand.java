/*
 * Base for web service calls: subclasses give the URL and may override the method, parameter and
 * header building, status check and parsing. execute() copies the parameters into a RestClient and
 * sends the request. On success it keeps the raw body under "_response" with "_save" set to true,
 * then calls doParse to fill the result map. execute(String) skips the network and parses a given
 * body, which lets caching decorators replay stored responses. Failures never throw: they return
 * false and leave a message for status().
 */
package com.telsavio.ws;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class BaseWSCommand implements WSCommand {
    protected final String ROOT_URI = "http://wsapi.example";
    protected final String INTERNAL_URI = "c5bb1";

    private String statusString;
    protected HashMap<String, Object> parameterMap;
    protected HashMap<String, Object> resultMap;

    public BaseWSCommand() {
        parameterMap = new HashMap<String, Object>();
        resultMap = new HashMap<String, Object>();
    }

    protected abstract String getURL();

    protected String getBaseURL() {
        return null;
    }

    public void setParameter(String key, Object value) {
        parameterMap.put(key, value);
    }

    public Object getResult(String key) {
        return resultMap.get(key);
    }

    public String status() {
        return statusString;
    }

    /**
     * Builds the client around a ready body instead of making a request, and returns true whatever
     * doParse finds.
     */
    public boolean execute(String resultString) {
        RestClient client = new RestClient(getURL(), resultString);
        doParse(client);
        return true;
    }

    public boolean execute() {
        try {
            boolean check;
            // Results from an earlier run are dropped, so getResult only sees this run's values.
            resultMap.clear();
            RestClient client = new RestClient(this.getURL());
            ArrayList<NameValuePair> params = getParamList();
            // With no explicit list, every parameterMap entry goes through getParam, which calls
            // toString on the value; a null value throws and the call ends in the catch below.
            if (params == null) {
                Iterator<Entry<String, Object>> entryIterator = parameterMap
                        .entrySet().iterator();
                while (entryIterator.hasNext()) {
                    Entry<String, Object> item = entryIterator.next();
                    NameValuePair nameValuePair = this.getParam(item.getKey(),
                            item.getValue());
                    client.addParam(nameValuePair.getName(),
                            nameValuePair.getValue());
                }
            } else {
                for (NameValuePair pair : params) {
                    client.addParam(pair.getName(), pair.getValue());
                }
            }
            params = getHeaderList();
            // With no header list, the same parameterMap entries are also sent as headers, so by
            // default each parameter goes out twice.
            if (params == null) {
                Iterator<Entry<String, Object>> entryIterator = parameterMap
                        .entrySet().iterator();
                while (entryIterator.hasNext()) {
                    Entry<String, Object> item = entryIterator.next();
                    NameValuePair nameValuePair = this.getHeader(item.getKey(),
                            item.getValue());
                    client.addHeader(nameValuePair.getName(),
                            nameValuePair.getValue());
                }
            } else {
                for (NameValuePair pair : params) {
                    client.addHeader(pair.getName(), pair.getValue());
                }
            }
            client.execute(this.getMethod(), forceAcceptCertificate());
            Log.d("Client Response:", client.getResponse());
            // Set before the status check, so status() reports the client's error message even
            // after a success.
            statusString = client.getErrorMessage();
            // Only a passing status stores and parses the body; with the default check a 404 or
            // 500 returns false with an empty result map.
            if (check = returnStatus(client)) {
                String response = client.getResponse();
                Log.d("***RESP>", response);
                resultMap.put("_response", response);
                resultMap.put("_save", true);
                doParse(client);
            }
            return check;
        } catch (Exception ex) {
            statusString = ex.getMessage();
            resultMap.put("_exception", ex);
        }
        return false;
    }

    protected boolean returnStatus(RestClient client) {
        return client.getResponseCode() == 200;
    }

    protected void doParse(RestClient client) {

    }

    protected RestClient.RequestMethod getMethod() {
        return RestClient.RequestMethod.GET;
    }

    protected ArrayList<NameValuePair> getParamList() {
        return null;
    }

    protected NameValuePair getParam(String key, Object value) {
        return new BasicNameValuePair(key, value.toString());
    }

    protected ArrayList<NameValuePair> getHeaderList() {
        return null;
    }

    protected NameValuePair getHeader(String key, Object value) {
        return new BasicNameValuePair(key, value.toString());
    }

    boolean forceAcceptCertificate() {
        return false;
    }
}
