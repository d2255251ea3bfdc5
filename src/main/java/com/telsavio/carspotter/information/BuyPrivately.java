/*
 * Shows the advice page on buying a car privately inside a tab group. It has the same flow as the
 * dealer page: an analytics event, fromMenu(1) on the parent and the banner title. It then renders
 * a raw HTML resource, and a Help menu item opens Help within the same tab group.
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

public class BuyPrivately extends RoboActivity {

	private TabGroupActivity parentActivity;
	/**
	 * This field is kept on the instance but is only used inside setupUI.
	 */
	private BufferedReader reader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_view);
		FlurryAgent.onEvent("7.0a - Buying Privately");
		Log.d("flurry", "Sending event - 7.0a - Buying Privately");
		parentActivity = (TabGroupActivity) getParent();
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
		// Help is started as a child of the parent tab group under the id "help", so it shows
		// within this tab. Other items fall through to the default handling.
		case R.id.help:
			Intent intent = new Intent(getApplicationContext(), Help.class);
			parentActivity.startChildActivity("help", intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void setupUI() {
		// Lines are joined with nothing between them because readLine removes the terminators. On
		// an IOException, the partial text is still rendered.
		reader = new BufferedReader(new InputStreamReader(getResources()
				.openRawResource(R.raw.buy_privately)));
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
		textViewRedBanner.setText("Buying privately");
	}
}
