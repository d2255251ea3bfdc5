package com.telsavio.carspotter.checkvehicle.servicio;

import org.json.JSONObject;

/**
 * Interface that services in Vehicle Service must implement
 */

public interface VehicleService {

    /**
     * Asks the service for the vehicle and stores it as a free search
     * 
     * @param plate
     */
    void saveData(String plate);

    /**
     * Get the pre-report data stored for the plate
     * 
     * @return JSONObject
     */
    JSONObject getPreReport(String placa);

    /**
     * Get the report header (reference, performed date and status icon)
     * 
     * @return JSONObject
     */
    JSONObject getVehicleHeadData(String placa);

    /**
     * Downloads the full report of the current plate for a purchase
     * 
     * @param signature
     * @param signedData
     */
    void downloadFullReport(String signature, String signedData);

    /**
     * @return 0 when the plate is not stored, 1 when it is a free search, 2 when reported
     */
    int isPlateAvailable(String plate);

    /**
     * Get every stored detail of the plate
     * 
     * @return JSONObject
     */
    JSONObject getDetailReport(String placa);

    /**
     * Stores the email in the user row
     * 
     * @param email
     */
    void insertfirstUse(String email);

    /**
     * @return the product id of the full report, or null when it can't be had
     */
    String getProductID();

    /**
     * @return the price of the full report, or null when it can't be had
     */
    String getProductPrice();
}
