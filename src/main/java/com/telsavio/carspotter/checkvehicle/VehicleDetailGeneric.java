/*
 * Shows an explanatory paragraph for one report category, chosen by the "TITLE" string extra on
 * the launching intent. onCreate reads the title and has the parent tab group send its menu data.
 * It then puts the title in the red banner and the matching text in the body. setupUI compares the
 * title against seven category names, logs an analytics event and picks a paragraph, which is
 * rendered as HTML so its mail link can be tapped. The titles are the row names VehicleReport
 * passes when any row other than its first is tapped.
 */
package com.telsavio.carspotter.checkvehicle;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.telsavio.carspotter.R;
import com.telsavio.carspotter.tabsactivity.TabGroupActivity;

import roboguice.activity.RoboActivity;

public class VehicleDetailGeneric extends RoboActivity {

	/**
	 * Read once from the "TITLE" extra. It is both the banner text and the key that selects the
	 * paragraph.
	 */
	private String vehicleTitle;
	private TabGroupActivity parentActivity;

	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_view);
		
		Intent intent = getIntent();	
		// The intent must carry a "TITLE" extra. Without one, vehicleTitle is null and the first
		// compareTo in setupUI throws.
		vehicleTitle = intent.getExtras().getString("TITLE");
		// The cast succeeds only when this activity runs as a child of a TabGroupActivity.
		parentActivity = (TabGroupActivity) getParent();
		parentActivity.sendMenuData(parentActivity);
		// Both setup calls read vehicleTitle, so they must come after it is assigned.
		setupRedBanner();
		setupUI();		
	}
	
	private void setupUI() {
		// Stays empty when the title matches no category, which leaves the text view blank.
		String infoReport = "";

		// compareTo returning 0 means exact, case-sensitive equality, so "stolen" in lower case
		// would match no branch.
		if (vehicleTitle.compareTo("Stolen") == 0) {
			FlurryAgent.onEvent("1.3b - Vehicle details stolen");
			Log.d("flurry", "Sending event - 1.3b - Vehicle details stolen");
			infoReport = "The Carspotter Car Data Check provides information from the Police National Computer on vehicles that are recorded as currently stolen. " +
					"If this vehicle is recorded by the Police as stolen and you want to find out more, you should contact " +
					"the registered keeper for further information.";
		}
		else if (vehicleTitle.compareTo("Insurance Theft") == 0) {
			FlurryAgent.onEvent("1.3c - Vehicle details insurance theft");
			Log.d("flurry", "Sending event - 1.3c - vehicle details insurance theft");
			infoReport = "Each year 150,000 vehicle thefts are recorded by insurers. " +
					"If this vehicle is recorded by an insurer as an insurance theft and you want to find out more, you should contact " +
					"the registered keeper for further information.";
		}
		else if (vehicleTitle.compareTo("Outstanding Finance") == 0) {
			FlurryAgent.onEvent("1.3d - Vehicle details Outstanding Finance");
			Log.d("flurry", "Sending event - 1.3d - Vehicle details Outstanding Fiance");
			infoReport = "Nearly two thirds of new vehicles sold every year are purchased using some form of finance agreement. " +
					"If this vehicle is recorded as having outstanding finance and you want to find out more, you should contact " +
					"the registered keeper for further information.";
		}
		else if (vehicleTitle.compareTo("Security Watch") == 0) {
			FlurryAgent.onEvent("1.3e - Vehicle details Security Watch");
			Log.d("flurry", "Sending event - 1.3e Vehicle details Security Watch");
			infoReport = "This register typically records vehicles at high risk of fraud or theft (e.g. hire cars, demonstrator vehicles " +
					"and garage forecourt stock). If this vehicle is recorded as being on the security watch register " +
					"and you want to find out more, you should contact the registered keeper for further information.";
		}
		else if (vehicleTitle.compareTo("Written Off") == 0) {
			FlurryAgent.onEvent("1.3f - Vehicle details Written Off");
			Log.d("flurry", "Sending event - 1.3f Vehicle details Written Off");
			infoReport = "This register warns that a vehicle has been subject to an insurance total loss claim, or 'written-off', because of damage " +
					"or because it has been stolen and not recovered. If this vehicle is recorded by an insurer as a total loss/write-off, and you want to find out more, " +
					"you should contact the registered keeper for further information.";
		}
		else if (vehicleTitle.compareTo("Written Off and Inspected") == 0) {
			FlurryAgent.onEvent("1.3g - Vehicle details Written Off and Inspected");
			Log.d("flurry", "Sending event - 1.3g - Vehicle Written Off and Inspected");
			infoReport = "This register was introduced in 1990 and gives details of 'written-off' vehicles that have subsequently passed " +
					"an independent structural inspection. If this vehicle is recorded by an insurer as a total loss/write-off, " +
					"has subsequently been inspected and you want to find out more, you should contact the registered keeper for further information.";
		}
		else if (vehicleTitle.compareTo("Plate transfer") == 0) {
			FlurryAgent.onEvent("1.3h - Vehicle details Plate transfer");
			// This is the only paragraph with markup. Html.fromHtml turns its anchor into a link
			// span, and the italic tag into styled text.
			infoReport = "This register indicates whether a vehicle has had a legitimate registration plate change since April 1990. " +
					"Most plate changes are innocent but sometimes they can mask a more sinister history for the vehicle. " +
					"The Carspotter Car Data Check can only return information against the current registration plate. " +
					"If this vehicle is recorded as having previous plates there could be an interest recorded against them. " +
					"To find out more, you should contact the registered " +
					"keeper for further information, or contact us at <a href=\"mailto:info@vehicle-checks.example\"><i>info@vehicle-checks.example</i></a> ";
			Log.d("flurry", "Sending event - 1.3h - Vehicle details Plate transfer");
		}
		
		TextView genericText = (TextView) findViewById(R.id.textView1);
		genericText.setText(Html.fromHtml(infoReport));
		// Without LinkMovementMethod the link span would be drawn but would not respond to taps.
		genericText.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/***
	 * Method to setup red banner label
	 */
	public void setupRedBanner() {
		// Shows the raw title, so the banner always names the category even when no paragraph
		// matched.
		TextView title = (TextView) findViewById(R.id.textViewRedBanner);
		title.setText(vehicleTitle);
	}
	
}
