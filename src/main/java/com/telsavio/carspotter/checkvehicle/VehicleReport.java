/*
 * Builds the summary list of check results for the current registration and lets the user open the
 * detail behind each row. onCreate has the parent tab group send its menu data and sets the red
 * banner. fillData then turns CheckService's flags JSON into eight ReportData rows, and setupUI
 * adds a header built from VehicleService's head data before attaching EfficientAdapter. flagsApi
 * and imageValue map each flag string to a message and an icon. The adapter reads the shared data
 * list. A tap on the first row opens VehicleDetails and a tap on any other row opens
 * VehicleDetailGeneric with the row name as its title, both through the parent tab group.
 */
package com.telsavio.carspotter.checkvehicle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.inject.Inject;
import com.telsavio.carspotter.R;
import com.telsavio.carspotter.checkvehicle.servicio.VehicleService;
import com.telsavio.carspotter.main.CarSpotterApp;
import com.telsavio.carspotter.recentchecks.servicio.CheckService;
import com.telsavio.carspotter.tabsactivity.TabGroupActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.activity.RoboActivity;

public class VehicleReport extends RoboActivity {
	
	/**
	 * Created at the start of fillData, before any key is read, so it is non-null when the adapter
	 * reads it.
	 */
	private ArrayList<ReportData> data;
	private EfficientAdapter adapter;
	@Inject private VehicleService service;
	@Inject private CheckService serviceSearch;
	/**
	 * Also used by the row click listener to start child activities inside the tab.
	 */
	private TabGroupActivity parentActivity;
	/**
	 * Kept so the click listener can read the registration back from the banner.
	 */
	private TextView redLabelText;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehicle_report);
		
		FlurryAgent.onEvent("1.3 - Report Summary");
		Log.d("flurry", "Sending event - 1.3 - Report sumary");
		parentActivity = (TabGroupActivity) getParent();
		parentActivity.sendMenuData(parentActivity);
		
		setupRedBanner();
		// A missing flag key ends fillData early. The list then holds only the rows added before
		// it, and setupUI still runs.
		try {
			fillData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setupUI();
	}
	
	//Function for values in the API in order to show the message according a type
	public String flagsApi(String flag, int value) {
		// Stays "" for any flag or index without a branch. For example, flagsApi("1", 0) returns
		// an empty message, while imageValue("1") gives the question icon.
		String message = "";
		// value is the category index in fillData's order: 0 stolen, 1 insurance theft, 2 finance,
		// 3 security watch, 4 written off, 5 inspected, 6 plate transfer.
		if (value == 0) {
			if (flag.compareTo("0") == 0)
				message = "Not recorded as stolen";
			else if (flag.compareTo("null") == 0)
				message = "Not available";
			else if (flag.compareTo("2") == 0)
				message = "Recorded by Police as stolen";
		}
		else if (value == 1) {
			if (flag.compareTo("0") == 0)
				message = "Not recorded as an insurance theft";
			else if (flag.compareTo("2") == 0)
				message = "Recorded as an insurance theft";
			else if (flag.compareTo("null") == 0)
				message = "Not available";
		}
		else if (value == 2) {
			if (flag.compareTo("0") == 0)
				message = "Not recorded as still on finance";
			else if (flag.compareTo("2") == 0)
				message = "Recorded as still on finance";
			else if (flag.compareTo("null") == 0)
				message = "Not available";
		}
		else if (value == 3) {
			if (flag.compareTo("0") == 0)
				message = "Not recorded as on security watch";
			else if (flag.compareTo("2") == 0)
				message = "Recorded as on security watch";
			else if (flag.compareTo("null") == 0)
				message = "Not available";
		}
		else if (value == 4) {
			if (flag.compareTo("0") == 0)
				message = "Not recorded as an insurance total loss";
			else if (flag.compareTo("2") == 0)
				message = "Recorded as an insurance total loss";
			else if (flag.compareTo("null") == 0)
				message = "Not available";
		}
		else if (value == 5) {
			if (flag.compareTo("0") == 0)
				message = "Not recorded as inspected after total loss";
			else if (flag.compareTo("2") == 0)
				message = "Recorded as inspected after total loss";
			else if (flag.compareTo("null") == 0)
				message = "Not available";
		}
		else if (value == 6) {
			// Plate transfer marks "recorded" with "1" rather than "2", so its recorded row gets
			// the question icon, not the exclamation icon.
			if (flag.compareTo("0") == 0)
				message = "Not recorded as having previous plates";
			else if (flag.compareTo("1") == 0)
				message = "Recorded as having previous plates";
			else if (flag.compareTo("null") == 0)
				message = "Not available";
		}		
		return message;
	}

	//Function to return the value according the type of result
	public int imageValue(String flag) {
		// The starting value is the tick, so a flag outside "0", "1", "2" and "null" (such as "3")
		// also shows the tick.
		int imageRes = R.drawable.tick_large;

		if (flag.compareTo("0") == 0)
			imageRes = R.drawable.tick_large;
		else if (flag.compareTo("1") == 0 || flag.compareTo("null") == 0)
			imageRes = R.drawable.question_icon;
		else if (flag.compareTo("2") == 0)
			imageRes = R.drawable.exclamation_icon;
		
		return imageRes;
	}
	
	/***
	 * This method loads the report flags and fills the array
	 * @throws JSONException
	 */
	public void fillData() throws JSONException {
		data = new ArrayList<ReportData>();		

		// getFlagsReport takes no registration; it returns whatever report CheckService currently
		// holds.
		JSONObject flags = serviceSearch.getFlagsReport();
			
			// The fixed first row reads no flag. Its position 0 is what makes a tap open
			// VehicleDetails.
			ReportData report = new ReportData("Vehicle Details", "Vehicle details available", R.drawable.tick_large);
			data.add(report);
			// Each following pair reads one key and passes the same string to flagsApi, with its
			// category index, and to imageValue.
			String temp = flags.getString("Stolen");
			ReportData report1 = new ReportData("Stolen", flagsApi(temp, 0), imageValue(temp));
			data.add(report1);
			temp = flags.getString("Thef");
			ReportData report2 = new ReportData("Insurance Theft", flagsApi(temp, 1), imageValue(temp));
			data.add(report2);
			temp = flags.getString("Finance");
			ReportData report3 = new ReportData("Outstanding Finance", flagsApi(temp, 2), imageValue(temp));
			data.add(report3);
			temp = flags.getString("watch");
			ReportData report4 = new ReportData("Security Watch", flagsApi(temp, 3), imageValue(temp));
			data.add(report4);
			temp = flags.getString("Off");
			ReportData report5 = new ReportData("Written Off", flagsApi(temp, 4), imageValue(temp));
			data.add(report5);
			temp = flags.getString("OffInspected");
			ReportData report6 = new ReportData("Written Off and Inspected", flagsApi(temp, 5), imageValue(temp));
			data.add(report6);
			temp = flags.getString("Tranfer");
			ReportData report7 = new ReportData("Plate transfer", flagsApi(temp, 6), imageValue(temp));
			data.add(report7);
	}
	
	//This Class is a model for use in the list
	public class ReportData {		
		/**
		 * name is the row title and the "TITLE" extra, message is the status text, and state
		 * is a drawable resource id.
		 */
		public String name;
		public String message;	
		public int state = R.drawable.icon;
		
		public ReportData(String name, String message, int state) {
			this.name = name;
			this.message = message;
			this.state = state;
		}
	}

	/***
	 * This method is for load the list with the report flags and details
	 */
	private void setupUI() {
		// Header data is fetched separately from the flags, keyed by the registration held in
		// CarSpotterApp.
		JSONObject headText = service.getVehicleHeadData(((CarSpotterApp) getApplication()).getPlaca());
		ListView list = (ListView) findViewById(R.id.listViewVehicleReport);
		// Dividers are removed because each row draws its own top, middle or bottom background.
		list.setDivider(null);
		list.setDividerHeight(0);
		
		adapter = new EfficientAdapter(getApplicationContext());
		
		//Custom header
		View mTop = LayoutInflater.from(this).inflate(R.layout.head_vehicle, null);
		ImageView logomain = (ImageView) mTop.findViewById(R.id.imageViewHeadVehicle);
		TextView reference = (TextView) mTop.findViewById(R.id.textViewHeadvehicleRef);
		TextView performedOn = (TextView) mTop.findViewById(R.id.textViewHeadVehicleperformed);
		TextView title = (TextView) mTop.findViewById(R.id.textViewHeadVehicleBigTitle);
		TextView subTitle = (TextView) mTop.findViewById(R.id.textViewHeadVehicleNormalTitle);
		
		try {
			reference.setText(headText.getString("Preference"));
			performedOn.setText(headText.getString("Performed"));
			// "state" is used directly as a drawable resource id. The comparisons below match it
			// against the three status icons, and any other id leaves the titles at their layout
			// text.
			logomain.setBackgroundResource(headText.getInt("state"));
			
			//Logic for Text for Image shown on top
			if ( headText.getInt("state") == R.drawable.tick_large ) {
				title.setText("Good news!");
				subTitle.setText("This vehicle is clear");
			}
			else if ( headText.getInt("state") == R.drawable.question_icon ) {
				title.setText("Caution!");
				subTitle.setText("This vehicle is not clear");
			}
			else if ( headText.getInt("state") == R.drawable.exclamation_icon ) {
				title.setText("Warning!");
				subTitle.setText("This vehicle is not clear");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The header is added before setAdapter, which older ListView versions require. Adapter
		// positions in getView do not count the header.
		list.addHeaderView(mTop);

		list.setAdapter(adapter);
	}
	
	public void setupRedBanner() {
		redLabelText = (TextView) findViewById(R.id.textViewRedBanner);
		redLabelText.setText(((CarSpotterApp) getApplication()).getPlaca());
	}
	
	public class EfficientAdapter extends BaseAdapter {

		private Context myContext;
			
		public EfficientAdapter(Context context) {
			myContext = context;
		}
		
		public int getCount() {
			// One row per entry in data: eight when every flag was read.
			return data.size();
		}
		
		public Object getItem(int position) {
			return null;
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycles convertView. Text, icon, background and listener are all set again on each
			// call, so a reused row does not keep another row's content.
			View grid = convertView;
			
			if (grid == null) {
				grid = getLayoutInflater().inflate(R.layout.custom_row_vehicle_report, parent, false);
			}
			
			TextView name = (TextView) grid.findViewById(R.id.textViewCustomRowName);
			ImageView status = (ImageView) grid.findViewById(R.id.imageViewCustomRow);
			TextView placa = (TextView) grid.findViewById(R.id.textViewCustomRowPlaca);
			RelativeLayout row = (RelativeLayout) grid.findViewById(R.id.relativeLayoutCustomRow);
			
			if ( data.size() > 0 ) {
				// The status message goes into the view with the "Name" id and the category name
				// into the "Placa" view.
				name.setText(data.get(position).message);
				placa.setText(data.get(position).name);
				status.setBackgroundResource(data.get(position).state);
				
				//Logic for style of the Rows
				if (position == 0) {
					row.setBackgroundResource(R.drawable.table_top);
				}
				else if (position == data.size() - 1) {
					row.setBackgroundResource(R.drawable.table_bottom);
				}
				else {
					row.setBackgroundResource(R.drawable.table_middle);
				}
				
				//Clic ListnerOnClick
				row.setOnClickListener(new View.OnClickListener() {							
					public void onClick(View v) {
						((CarSpotterApp)getApplication()).setPlaca(redLabelText.getText().toString());						
						if ( position == 0 ) {
							Intent detail = new Intent(VehicleReport.this, VehicleDetails.class);						
							// Started through the tab group under the "detail" id so it opens
							// inside the current tab.
							parentActivity.startChildActivity("detail", detail);
						}
						else {
							Intent detail = new Intent(VehicleReport.this, VehicleDetailGeneric.class);
							// The title equals the row name, which VehicleDetailGeneric compares
							// exactly against its seven category names.
							detail.putExtra("TITLE", data.get(position).name);
							parentActivity.startChildActivity("detailGeneric", detail);
						}
					}
				});
			}
			return grid;
		}
	}
}
