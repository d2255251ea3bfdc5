/*
 * Shows a fixed About page inside a tab group. On creation it logs an analytics event and asks the
 * parent tab group to refresh its menu data. It then sets the banner title and renders a raw HTML
 * resource into the shared generic layout.
 */
package com.telsavio.carspotter.information;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.telsavio.carspotter.R;
import com.telsavio.carspotter.tabsactivity.TabGroupActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import roboguice.activity.RoboActivity;

public class AboutUs extends RoboActivity {

	private TabGroupActivity parentActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_view);
		FlurryAgent.onEvent("5.0 - About Us");
		Log.d("flurry", "Sending event - 5.0 - about Us");
		// The cast throws ClassCastException unless this activity is hosted by a TabGroupActivity.
		parentActivity = (TabGroupActivity) getParent();
		parentActivity.sendMenuData(parentActivity);
		setupRedBanner();
		
		setupUI();

	}

	private void setupUI() {
		// readLine drops line terminators and the lines are joined with nothing between them, so
		// any layout must come from the HTML tags themselves.
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				getResources().openRawResource(R.raw.about)));
		String cadena = "";
		String strLine = null;
		try {
			while ((strLine = reader.readLine()) != null)
				cadena = cadena + strLine;
			reader.close();
		} catch (IOException e) {

			e.printStackTrace();
		}
		TextView genericText = (TextView) findViewById(R.id.textView1);
		genericText.setText(Html.fromHtml(cadena));

	}
	
	public void setupRedBanner() {
		TextView textViewRedBanner=(TextView) findViewById(R.id.textViewRedBanner);
		textViewRedBanner.setText("About Us");
	}

}
