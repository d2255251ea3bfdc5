/*
 * Lets the user change the stored contact email. The two fields start filled with the app's
 * current email. Save trims both fields and asks the app to check them. Only when the check
 * returns "ok" is the email written to the user table and the app state, followed by a short
 * toast. The page sits in a tab group and asks the parent to refresh its menu data on creation.
 */
package com.telsavio.carspotter.information;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.LayoutInflater.Factory;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.telsavio.carspotter.R;
import com.telsavio.carspotter.main.CarSpotterApp;
import com.telsavio.carspotter.sqlite.DbAdapter;
import com.telsavio.carspotter.tabsactivity.TabGroupActivity;

import java.util.ArrayList;

import roboguice.activity.RoboActivity;

public class Settings extends RoboActivity {
	private TabGroupActivity parentActivity;
	/**
	 * Both fields are read later by the click listener and by insertarPrimerUso, so they are held
	 * on the instance.
	 */
	private EditText email1;
	private EditText email2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		FlurryAgent.onEvent("8.0 - Settings");
		Log.d("flurry", "Sending event -8.0 - Settings");
		parentActivity = (TabGroupActivity) getParent();
		parentActivity.sendMenuData(parentActivity);
		setupRedBanner();
		setupUI();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_help, menu);
		// LayoutInflater accepts a factory only once per inflater, so this call must run at most
		// once for the activity's inflater.
		setMenuBackground();
		return true;
	}

	// Gives the options menu items a black background
	@SuppressLint("InflateParams")
	protected void setMenuBackground() {
		// The factory handles only the icon menu item view. Any other name, or an inflation or
		// class-loading failure, returns null so the inflater falls back to its default.
		getLayoutInflater().setFactory(new Factory() {
			@Override
			public View onCreateView(String name, Context context,
					AttributeSet attrs) {
				if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
					try {
						LayoutInflater li = getLayoutInflater();
						final View view = li.createView(name, null, attrs);
						// The background is set through a posted Runnable, so it runs after the
						// view has been returned and set up by the menu.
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

	private void setupUI() {

		Button save = (Button) findViewById(R.id.buttonSettingsSave);
		email1 = (EditText) findViewById(R.id.editTextVehicleEmail);
		email2 = (EditText) findViewById(R.id.EditTextVehicleEmailConfirm);
		// Both fields are pre-filled with the same stored value, so saving without edits gives a
		// matching pair to the check.
		String email = ((CarSpotterApp) getApplication()).getEmail();
		email1.setText(email);
		email2.setText(email);
		save.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				String emailA = email1.getText().toString().trim();
				String emailB = email2.getText().toString().trim();
				// Only the exact string "ok" counts as success. Any other result leaves the
				// database and the app state untouched.
				if (((CarSpotterApp) getApplication()).checkEmails(emailA,
						emailB, getDialogContext()).compareTo("ok") == 0) {
					// The database row is updated before the app's in-memory email is replaced.
					// Both use the same trimmed text from the first field.
					insertarPrimerUso();
					((CarSpotterApp) getApplication()).setEmail(emailA);
					Toast toast = Toast.makeText(getApplicationContext(),
							"new email address saved", Toast.LENGTH_SHORT);
					toast.show();

				}

			}

		});

	}

	public void setupRedBanner() {
		TextView textViewRedBanner = (TextView) findViewById(R.id.textViewRedBanner);
		textViewRedBanner.setText("Settings");
	}

	/**
	 * This sets the "email" column of the user table on the row whose id is 1. It builds one
	 * column list and one value list of equal length.
	 */
	public void insertarPrimerUso() {
		DbAdapter dbAdapter = ((CarSpotterApp) getApplication()).getAdapter();
		ArrayList<String> tempdata = new ArrayList<String>();
		ArrayList<String> campos = new ArrayList<String>();
		// The value is read from the field again rather than passed in, so it equals emailA only
		// because nothing changes the field in between.
		tempdata.add(email1.getText().toString().trim());
		campos.add("email");
		dbAdapter
				.updateTable(((CarSpotterApp) getApplication()).getUserTable(),
						campos, tempdata, "id", 1);

	}

	/**
	 * Uses the hosting activity when there is one, and falls back to this activity when it is
	 * started on its own.
	 */
	private Context getDialogContext() {
		Context context;
		if (getParent() != null) {
			context = getParent();
		} else {
			context = this;
		}
		return context;
	}
}
