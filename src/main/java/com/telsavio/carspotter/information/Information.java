/*
 * Shows the top-level Information menu of its tab. On creation it logs an analytics event, has the
 * parent tab group refresh its menu data and sets the banner. Five rows each start a page as a
 * child of the same tab group: terms, about, help, car buying and settings. The terms row first
 * checks the network and shows the app's Error activity when offline. A Help options menu item
 * opens Help in the same way.
 */
package com.telsavio.carspotter.information;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.LayoutInflater.Factory;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.telsavio.carspotter.R;
import com.telsavio.carspotter.main.CarSpotterApp;
import com.telsavio.carspotter.tabsactivity.TabGroupActivity;

import roboguice.activity.RoboActivity;

public class Information extends RoboActivity {
	private TabGroupActivity parentActivity;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information);
		FlurryAgent.onEvent("3.0 - Info");
		Log.d("flurry", "Sending event - 3.0 - Info");
		parentActivity = (TabGroupActivity) getParent();
		parentActivity.sendMenuData(parentActivity);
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
		// Help opens under the same "help" id as the help row below, so both routes reach the same
		// child.
		case R.id.help:
			Intent intent = new Intent(getApplicationContext(), Help.class);
			parentActivity.startChildActivity("help", intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// Gives the options menu items a black background
	@SuppressLint("InflateParams")
	protected void setMenuBackground() {
		// The factory intercepts view creation for the icon menu item class only. Returning null
		// for any other name, or after an inflation or class-loading exception, lets the inflater
		// fall back to its default creation.
		getLayoutInflater().setFactory(new Factory() {

			@Override
			public View onCreateView(String name, Context context,
					AttributeSet attrs) {
				if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
					try {
						LayoutInflater li = getLayoutInflater();
						final View view = li.createView(name, null, attrs);

						// Posting the background change to the main thread's queue runs it after
						// the current call returns, so it is applied once the item view has been
						// handed back to the menu.
						new Handler().post(new Runnable() {
							public void run() {
								view.setBackgroundResource(R.drawable.black_background);
							}
						});
						return view;
					} catch (InflateException e) {
					} catch (ClassNotFoundException e) {
					}
				}
				return null;

			}

		});

	}

	public void setupUI() {
		RelativeLayout terms = (RelativeLayout) findViewById(R.id.RelativeLayoutInfoTerms);
		RelativeLayout about = (RelativeLayout) findViewById(R.id.RelativeLayoutInfoAbout);
		RelativeLayout help = (RelativeLayout) findViewById(R.id.RelativeLayoutInfoHelp);
		RelativeLayout carBuy = (RelativeLayout) findViewById(R.id.relativeLayoutInfoCarBuy);
		RelativeLayout settings = (RelativeLayout) findViewById(R.id.RelativeLayoutInfoSettings);
		
		
		terms.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent;
				// Terms and conditions is opened only when the app reports a network. Otherwise it
				// clears the app's error text to "" and opens the Error activity under the same
				// "terms" id.
				if (((CarSpotterApp) getApplication()).isNetworkAvailable()) {
					intent = new Intent(getApplicationContext(),
							TermsAndConditions.class);
				} else {
					((CarSpotterApp) getApplication()).setError("");
					// The fully qualified name is needed because java.lang.Error would otherwise
					// be the class meant by a bare Error.
					intent = new Intent(getApplicationContext(), com.telsavio.carspotter.Error.class);
				}
				parentActivity.startChildActivity("terms", intent);
			}
		});

		about.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						AboutUs.class);
				parentActivity.startChildActivity("about", intent);
			}
		});

		help.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), Help.class);
				parentActivity.startChildActivity("help", intent);
			}
		});

		carBuy.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),CarBuy.class);
				parentActivity.startChildActivity("carBuy", intent);
			}
		});

		settings.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						Settings.class);
				parentActivity.startChildActivity("settings", intent);
			}
		});
	}

	public void setupRedBanner() {
		TextView textViewRedBanner = (TextView) findViewById(R.id.textViewRedBanner);
		textViewRedBanner.setText("Information");
	}


}
