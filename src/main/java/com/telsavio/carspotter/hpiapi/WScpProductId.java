package com.telsavio.carspotter.hpiapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The full report's product. No parameters; results "productid" and "productprice" (String).
 */
public class WScpProductId extends HpiApiCommand {

    @Override
    protected String getName() {
        return "product_id";
    }

    @Override
    protected void parse(JSONObject body) throws JSONException {
        resultMap.put("productid", body.getString("productid"));
        resultMap.put("productprice", body.getString("productprice"));
    }
}
