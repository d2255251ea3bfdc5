/*
 * Shows the car buying advice menu inside a tab group. On creation it logs an analytics event and
 * has the parent refresh its menu data. It then sets the banner and fills the car_buy layout. Two
 * tappable rows start BuyPrivately or BuyFrom as child activities of the same tab group, so each
 * page stays inside the tab.
 */
package com.telsavio.carspotter.information;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.telsavio.carspotter.R;
import com.telsavio.carspotter.tabsactivity.TabGroupActivity;

import roboguice.activity.RoboActivity;

public class CarBuy extends RoboActivity {
	private TabGroupActivity parentActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_buy);
		FlurryAgent.onEvent("7.0 - Car Buying");
		Log.d("flurry", "Sending event -  7.0 - Car Buying");
		parentActivity = (TabGroupActivity) getParent();
		parentActivity.sendMenuData(parentActivity);
		setupRedBanner();
		setupUI();
	}

	private void setupUI() {

		RelativeLayout buyPrivately = (RelativeLayout) findViewById(R.id.relativeLayoutBuyPrivatly);
		RelativeLayout buyFrom = (RelativeLayout) findViewById(R.id.relativeLayoutBuyForm);
		TextView terms = (TextView) findViewById(R.id.textView1);
		// The intro text is set in code rather than read from a raw resource like the advice
		// pages.
		String text = "Buying a used vehicle can be both exciting and daunting for many people. To help you consider all the risks and make a safe and secure purchase, check out the buying advice on this service.";
		terms.setText(text);
		buyPrivately.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						BuyPrivately.class);
				// Each target uses its own child id, "carBuyPri" here and "carBuyFrom" below, when
				// passed to startChildActivity.
				parentActivity.startChildActivity("carBuyPri", intent);
			}
		});
		buyFrom.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						BuyFrom.class);
				parentActivity.startChildActivity("carBuyFrom", intent);
			}
		});

	}

	public void setupRedBanner() {
		TextView textViewRedBanner = (TextView) findViewById(R.id.textViewRedBanner);
		textViewRedBanner.setText("Car Buying Advice");
	}

}
