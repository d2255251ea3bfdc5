package com.telsavio.carspotter.hpiapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Free identification of a vehicle. Parameters vrm and email; result "id" (JSONObject with make,
 * model, engine_size, colour, fuel and year_of_manufacture).
 */
public class WScpIdRequest extends HpiApiCommand {

    @Override
    protected String getName() {
        return "id_request";
    }

    @Override
    protected void parse(JSONObject body) throws JSONException {
        resultMap.put("id", body.getJSONObject("id"));
    }
}
