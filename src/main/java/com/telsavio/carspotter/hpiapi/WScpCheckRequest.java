package com.telsavio.carspotter.hpiapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The paid full check. Parameters vrm, email, signature and receipt; results "check" (JSONObject)
 * and "transaction_id" (String).
 */
public class WScpCheckRequest extends HpiApiCommand {

    @Override
    protected String getName() {
        return "check_request";
    }

    @Override
    protected void parse(JSONObject body) throws JSONException {
        resultMap.put("check", body.getJSONObject("check"));
        resultMap.put("transaction_id", body.getString("transaction_id"));
    }
}
