package com.telsavio.carspotter.checkvehicle;

import android.content.Intent;
import android.os.Bundle;

import com.telsavio.carspotter.tabsactivity.TabGroupActivity;

/**
 * Basic activity for the Check Vehicle View. Fires off and navigates among
 * other activities that represent the pages of the activity.
 */
public class TabGroupVehicle extends TabGroupActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Start the root activity within the group
		startChildActivity("CheckVehicleActivity", new Intent(
				TabGroupVehicle.this, CheckVehicle.class));
	}
}
