/*
 * Shows the advice page on buying from a dealer as a child of a tab group. It logs an analytics
 * event, passes 1 to the parent's fromMenu and sets the banner. It then renders a raw HTML
 * resource into the generic layout. Its options menu offers only Help, which opens inside the same
 * tab group.
 */
package com.telsavio.carspotter.information;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.telsavio.carspotter.R;
import com.telsavio.carspotter.tabsactivity.TabGroupActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import roboguice.activity.RoboActivity;

public class BuyFrom extends RoboActivity{
	
	private TabGroupActivity parentActivity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.generic_view);
		FlurryAgent.onEvent("7.0b Buying From a dealer");
		Log.d("flurry", "Sending event - 7.0b Buying from a dealer");
		parentActivity =(TabGroupActivity) getParent();
		parentActivity.fromMenu(1);
		setupRedBanner();
		setupUI();

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_help, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Help is started through the parent tab group under the id "help", so it stays inside the
		// current tab. Any other item goes to the default handling.
		case R.id.help:
			Intent intent = new Intent(getApplicationContext(), Help.class);
			parentActivity.startChildActivity("help", intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	private void setupUI() {
		// Lines are joined without separators because readLine strips terminators. If an
		// IOException occurs, the text gathered so far is still rendered below.
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				getResources().openRawResource(R.raw.buying_from_a_dealer)));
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
		// Html.fromHtml turns the markup into styled text. The layout has no movement method, so
		// links are not clickable here.
		genericText.setText(Html.fromHtml(cadena));
		
	}

	public void setupRedBanner() {
		TextView textViewRedBanner=(TextView) findViewById(R.id.textViewRedBanner);
		textViewRedBanner.setText("Buying from a dealer");
	}
}
