/*
 * Shows the help page inside a tab group. It calls the parent's fromMenu with 1 on creation and
 * with 0 when paused, and in between it renders the raw help HTML with clickable links.
 */
package com.telsavio.carspotter.information;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.telsavio.carspotter.R;
import com.telsavio.carspotter.tabsactivity.TabGroupActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import roboguice.activity.RoboActivity;

public class Help extends RoboActivity {
	private TabGroupActivity parentActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_view);
		FlurryAgent.onEvent("6.0 - Help");
		Log.d("flurry", "Sending event - 6.0 - Help");
		parentActivity = (TabGroupActivity) getParent();
		parentActivity.fromMenu(1);
		setupRedBanner();
		setupUI();
	}

	private void setupUI() {

		BufferedReader reader = new BufferedReader(new InputStreamReader(
				getResources().openRawResource(R.raw.help)));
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
		// Without LinkMovementMethod, anchors in the HTML would be styled but would not respond to
		// taps.
		genericText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public void setupRedBanner() {
		TextView textViewRedBanner = (TextView) findViewById(R.id.textViewRedBanner);
		textViewRedBanner.setText("Help");
	}

	@Override
	public void onPause() {
		super.onPause();
		// This undoes the fromMenu(1) set in onCreate each time the page leaves the foreground.
		parentActivity.fromMenu(0);
	}
}
