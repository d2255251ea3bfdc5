/*
 * Entry screen that creates the app's tables, then on a background thread checks the user row with
 * id 1 and, about three seconds later, opens Register or TabsActivity. getData returns 1 only when
 * that row has valA "ok"; otherwise it inserts a first-use row and returns 0, and the flag field
 * hands that result to the thread's finally block.
 */
package com.telsavio.carspotter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.telsavio.carspotter.main.CarSpotterApp;
import com.telsavio.carspotter.register.Register;
import com.telsavio.carspotter.sqlite.DbAdapter;
import com.telsavio.carspotter.tabsactivity.TabsActivity;

import java.util.ArrayList;

public class Splash extends Activity
{
	/**
	 * 1 routes to TabsActivity, 0 to Register.
	 */
	private int flag = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		((CarSpotterApp) getApplication()).creatAllTables();

		Thread splashTimer = new Thread()
		{

			int wait = 0;
			@Override
			public void run()
			{
				// The query runs before the wait, so its time adds to the three seconds.
				flag = getData();
				try
				{
					super.run();
					while (wait < 3000)
					{
						sleep(100);
						wait += 100;
					}
				}
				catch (Exception e)
				{
					// an interrupted wait just moves on to the next screen
				}
				finally
				{
					// Reached even if the sleep is interrupted; an exception from getData, raised
					// before the try, skips it.
					Intent nxt;
					if (flag == 0) nxt = new Intent(Splash.this, Register.class);
					else
						nxt = new Intent(Splash.this, TabsActivity.class);

					startActivity(nxt);
					finish();
				}
			}
		};
		splashTimer.start();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		Log.d("flurry", "Starting session");
		FlurryAgent.onEvent("0.0 - Splash");
		Log.d("flurry", "Sending event - 0.0 - splash");
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		FlurryAgent.onEndSession(this);
		Log.d("flurry", "Ending Sessions from onBackPressed splash");
	}

	public int getData()
	{

		DbAdapter mDbHelper = ((CarSpotterApp) getApplication()).getAdapter();

		String DB_TABLE_USER = ((CarSpotterApp) getApplication()).getUserTable();
		String sql = "select * from " + DB_TABLE_USER + " where id = 1;";
		mDbHelper.open();
		Cursor c = mDbHelper.fetchUser(sql);

		// A null cursor triggers table creation and one retry of the same query.
		if (c == null)
		{
			((CarSpotterApp) getApplication()).creatAllTables();
			c = mDbHelper.fetchUser(sql);
		}
		c.moveToFirst();
		int tam = c.getCount();

		if (tam != 0)
		{
			String email = c.getString(c.getColumnIndexOrThrow("email"));
			((CarSpotterApp) getApplication()).setEmail(email);

			String s = c.getString(c.getColumnIndexOrThrow("valA"));
			((CarSpotterApp) getApplication()).setEmail(email);
			// Exact, case-sensitive match; any other value leads to Register.
			if (s.compareTo("ok") == 0)
			{
				c.close();
				return 1;
			}
			else
			{
				insertarPrimerUso();
				c.close();
				return 0;
			}
		}
		else
		{
			insertarPrimerUso();
			c.close();
			return 0;
		}
	}

	/**
	 * Inserts a row of "", "ok" and "dummy" into the user table; which columns they fill is
	 * decided by DbAdapter.insertRow.
	 */
	public void insertarPrimerUso()
	{

		DbAdapter mDbHelper2 = ((CarSpotterApp) getApplication()).getAdapter();
		ArrayList<String> tempdata = new ArrayList<String>();
		tempdata.add("");
		tempdata.add("ok");
		tempdata.add("dummy");

		mDbHelper2.insertRow(tempdata, ((CarSpotterApp) getApplication()).getUserTable());
	}

}
