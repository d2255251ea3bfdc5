/*
 * Shows the full detail sheet for the vehicle whose registration the application object currently
 * holds. onCreate logs an analytics event and puts the registration in the red banner. setupUI
 * then asks the injected VehicleService for that registration's detail report and copies each JSON
 * field into its text view. Date fields arrive as seconds since the epoch and are shown as
 * dd/MM/yyyy; the keeper, export and scrap dates may instead hold "N/A", which is shown unchanged.
 * The Status field selects the large status icon and a clear or not-clear sentence.
 */
package com.telsavio.carspotter.checkvehicle;

import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.inject.Inject;
import com.telsavio.carspotter.R;
import com.telsavio.carspotter.checkvehicle.servicio.VehicleService;
import com.telsavio.carspotter.main.CarSpotterApp;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.activity.RoboActivity;

public class VehicleDetails extends RoboActivity {

	@Inject private VehicleService service;	
	private FrameLayout police;
	private FrameLayout detail;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehicle_details);
		
		FlurryAgent.onEvent("1.3a - Report Detail");
		Log.d("flurry", "Sending event -1.3a - report event");
		
		setupRedBanner();
		setupUI();
	}

	/***
	 * This method is for initialized the main view
	 */
	private void setupUI() {		
			// The registration is the one VehicleReport's row click stored in CarSpotterApp just
			// before starting this activity.
			JSONObject sqlData = service.getDetailReport(((CarSpotterApp) getApplication()).getPlaca());
				
			// Main logo
			ImageView status = (ImageView) findViewById(R.id.imageViewVehicleDetailA);
			TextView vrm = (TextView) findViewById(R.id.TextViewDetailVRm);
			TextView make = (TextView) findViewById(R.id.TextView1DetailMake);
			TextView model = (TextView) findViewById(R.id.TextViewDetailModel);
			TextView date = (TextView) findViewById(R.id.TextViewDetailYear);
			TextView engine = (TextView) findViewById(R.id.TextViewDetailEngine);
			TextView fuel = (TextView) findViewById(R.id.TextViewDetailFuel);
			TextView keeper = (TextView) findViewById(R.id.TextViewDetailKeeper);
			TextView doors = (TextView) findViewById(R.id.TextViewDetailDoor);
			TextView gearBox = (TextView) findViewById(R.id.TextViewDetailGearbox);
			TextView textStatus = (TextView) findViewById(R.id.textView2);
			TextView textColor = (TextView) findViewById(R.id.TextViewDetailColour);
			TextView engineNumber = (TextView) findViewById(R.id.TextViewDetailEngineNumber);
			TextView co2Rating = (TextView) findViewById(R.id.TextViewDetailCO2Rating);
			TextView co2Emisions = (TextView) findViewById(R.id.TextViewDetailCO2Emmisions);
			TextView yearManufacture = (TextView) findViewById(R.id.TextViewDetailYearManufacture);
			TextView currentKeeper = (TextView) findViewById(R.id.TextViewDetailcurrentKeeper);
			TextView exported = (TextView) findViewById(R.id.TextViewDetailExported);
			TextView scrapped = (TextView) findViewById(R.id.TextViewdetailScrapped);
			
			// A missing key throws JSONException at that point. Views already filled keep their
			// text, and the rest keep their layout defaults.
			try {
				vrm.setText(((CarSpotterApp) getApplication()).getPlaca());
				make.setText(sqlData.getString("Make"));
				model.setText(sqlData.getString("Model"));
				
				String dateL = sqlData.getString("UkFirstRegister");
		        // Appending "000" multiplies the seconds by 1000 to get milliseconds. For example,
		        // "1262304000" becomes 1262304000000, which is 1 January 2010 00:00 UTC. The field
		        // must be all digits or Long.parseLong throws NumberFormatException, which the
		        // JSONException catch does not handle.
		        Date registered = new Date(Long.parseLong(dateL+"000"));
		        // SimpleDateFormat uses the device's default time zone, so a timestamp near
		        // midnight UTC can show as the neighbouring day.
		        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		        String datePerformed = dateFormat.format(registered);
		        date.setText(datePerformed);
		        
				engine.setText(sqlData.getString("Engine"));
				fuel.setText(sqlData.getString("Fuel")); 
				keeper.setText(sqlData.getString("NumberKeepers"));
				doors.setText(sqlData.getString("DoorPaln"));
				gearBox.setText(sqlData.getString("Transmission"));
				textColor.setText(sqlData.getString("Colour"));
				
				// Read here but applied only at the end, after every text field.
				String statusS = sqlData.getString("Status");
				
				engineNumber.setText(sqlData.getString("EngineNumber"));
				co2Rating.setText(sqlData.getString("co2Rating"));
				co2Emisions.setText(sqlData.getString("Co2Emission"));
				yearManufacture.setText(sqlData.getString("YearManufacture"))  ;
				
				String stringCurrentKeeper = sqlData.getString("KeeperFrom");
				// "N/A" is shown as is; any other value is treated as epoch seconds, like the
				// first-registration date.
				if(!stringCurrentKeeper.equals("N/A")){
			        Date dateY = new Date(Long.parseLong(stringCurrentKeeper+"000"));
			        SimpleDateFormat dateFormatY = new SimpleDateFormat("dd/MM/yyyy");
			        stringCurrentKeeper = dateFormatY.format(dateY);
			        
				}
				currentKeeper.setText(stringCurrentKeeper);
				
				String stringExported= sqlData.getString("ExportedDate");
				// Same "N/A" check and seconds-to-date conversion as the keeper date.
				if(!stringExported.equals("N/A")){
			        Date dateY = new Date(Long.parseLong(stringExported+"000"));
			        SimpleDateFormat dateFormatY = new SimpleDateFormat("dd/MM/yyyy");
			        stringExported = dateFormatY.format(dateY);
				}
				exported.setText(stringExported);
				
				
				String stringScrapped = sqlData.getString("scrappedDate");
				// Same pattern again, for the scrapped date.
				if(!stringScrapped.equals("N/A")){
			        Date dateY = new Date(Long.parseLong(stringScrapped+"000"));
			        SimpleDateFormat dateFormatY = new SimpleDateFormat("dd/MM/yyyy");
			        stringScrapped = dateFormatY.format(dateY);
				}
				scrapped.setText(stringScrapped);
				
				
				
				// "0" gives the tick, "1" the question icon and "2" the exclamation icon. Any
				// other value leaves the icon and sentence at their layout defaults.
				if (statusS.compareTo("0") == 0){
					status.setBackgroundResource(R.drawable.tick_large);
					textStatus.setText("This vehicle is clear.");
				}
				else if(statusS.compareTo("1") == 0){
					status.setBackgroundResource(R.drawable.question_icon);
					textStatus.setText("This vehicle is not clear.");
				}
				else if(statusS.compareTo("2") == 0){
					status.setBackgroundResource(R.drawable.exclamation_icon);
					
					textStatus.setText("This vehicle is not clear.");
				}
				
			} catch (JSONException e) {
				// The error is only printed, and the screen stays partly filled.
				e.printStackTrace();
			}
					
	}
	
	public void setupRedBanner() {
		TextView title = (TextView) findViewById(R.id.textViewRedBanner);
		// The banner shows the registration, not a category title.
		title.setText(((CarSpotterApp) getApplication()).getPlaca());
	}
	
}
