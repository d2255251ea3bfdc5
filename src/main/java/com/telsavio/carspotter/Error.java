/*
 * Error screen: shows the error_page layout, replaces the text with "No Data Found" when the
 * application's error code is "4", and logs a Flurry connection-error event.
 */
package com.telsavio.carspotter;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.telsavio.carspotter.main.CarSpotterApp;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class Error extends RoboActivity {
	@InjectView(R.id.textView2)
	private TextView textView2;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.error_page);

		CarSpotterApp car = (CarSpotterApp) getApplicationContext();
		String error = car.getError();
		// Null or any other code keeps the layout's own text.
		if (error != null && error.equals("4"))
			textView2.setText("No Data Found");

		FlurryAgent.onEvent("0.11 - Connection error");
		Log.d("flurry", "Sending event - 0.11 - Connection error");
	}

}
