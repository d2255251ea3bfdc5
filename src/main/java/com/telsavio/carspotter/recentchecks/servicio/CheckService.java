package com.telsavio.carspotter.recentchecks.servicio;

import com.telsavio.carspotter.recentchecks.SearchItem;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Interface that services in Checks Service must implement
 */

public interface CheckService {


    /**
     * Get all reports information from local to reports list view
     * 
     * @return ArrayList<SearchItem>
     */
    ArrayList<SearchItem> getDataListSearch();

	/**
     * Get all reports information of bought vehicles from local to reports list view
     * 
     * @return ArrayList<SearchItem>
     */
    ArrayList<SearchItem> getDataListSearchBuy();

	/**
     * This method get flages and reports information from local 
     * 
     * @return JSONObject
     */
    JSONObject getFlagsReport();
    
    /**
     * This method get resume data report for vehicle selected in recent checks 
     * 
     * @return ArrayList<String> 
     */
    ArrayList<String> getResumData();
    
    
}
