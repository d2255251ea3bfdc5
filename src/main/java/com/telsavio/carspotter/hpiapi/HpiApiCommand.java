package com.telsavio.carspotter.hpiapi;

import android.util.Log;

import com.telsavio.ws.BaseWSCommand;
import com.telsavio.ws.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A call to the vehicle data service: GET <base>/<name>. The Java system property carspotter.ws,
 * when set, replaces the base address. An error answer puts its code under "_hpiapi_error";
 * no usable answer puts the client's error message under "_error_message".
 */
public abstract class HpiApiCommand extends BaseWSCommand {

    protected abstract String getName();

    /**
     * Sets the command's results from a successful answer.
     */
    protected abstract void parse(JSONObject body) throws JSONException;

    @Override
    protected String getBaseURL() {
        return System.getProperty("carspotter.ws", ROOT_URI + "/" + INTERNAL_URI);
    }

    @Override
    protected String getURL() {
        return getBaseURL() + "/" + getName();
    }

    @Override
    protected boolean returnStatus(RestClient client) {
        int code = client.getResponseCode();
        if (code == 200) {
            return true;
        }
        try {
            if (code == 400 || code == 404) {
                JSONObject error = new JSONObject(client.getResponse()).getJSONObject("error");
                resultMap.put("_hpiapi_error", error.getString("code"));
                return false;
            }
        } catch (JSONException e) {
            // not the error JSON: reported as the client's message below
        }
        resultMap.put("_error_message", String.valueOf(client.getErrorMessage()));
        return false;
    }

    @Override
    protected void doParse(RestClient client) {
        try {
            parse(new JSONObject(client.getResponse()));
        } catch (JSONException e) {
            Log.w(getName(), "unreadable answer: " + e.getMessage());
        }
    }
}
