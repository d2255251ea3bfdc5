/*
 * Implements CheckService by querying the application's search table through its DbAdapter,
 * turning rows into SearchItem lists or a JSON map of flags. Each query follows the same steps:
 * build SQL against getSearchTable, fetch a cursor, and if the fetch returns null, create all
 * tables and fetch once more before reading. Each cursor is closed after its rows are read.
 */
package com.telsavio.carspotter.recentchecks.impl;

import android.content.Context;
import android.database.Cursor;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.telsavio.carspotter.R;
import com.telsavio.carspotter.main.CarSpotterApp;
import com.telsavio.carspotter.recentchecks.SearchItem;
import com.telsavio.carspotter.recentchecks.servicio.CheckService;
import com.telsavio.carspotter.sqlite.DbAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckImpl implements CheckService {

	private Context context;

	/**
	 * The Context provider is resolved once here; the application object is fetched from it on
	 * each call.
	 */
	@Inject
	CheckImpl(Provider<Context> context) {
		this.context = context.get();
	}

	/**
	 * Returns up to ten rows whose Status is free, highest id first, each with the small grey tick
	 * icon.
	 */
	public ArrayList<SearchItem> getDataListSearch() {
		// arraylist for the listView
		ArrayList<SearchItem> listSearch = new ArrayList<SearchItem>();

		CarSpotterApp car = ((CarSpotterApp) this.context
				.getApplicationContext());

		String query = "select Plate,PerformedDate from " + car.getSearchTable()
				+ " where Status=\"free\" ORDER BY id DESC LIMIT 10;";

		DbAdapter mDbHelper = car.getAdapter();
		Cursor note = mDbHelper.fetchUser(query);

		// A null cursor is treated as missing tables: they are created and the same query is run
		// again.
		if (note == null) {
			car.creatAllTables();
			note = car.getAdapter().fetchUser(query);
		}

		note.moveToFirst();

		int tam = note.getCount();

		for (int i = 0; i < tam; i++) {
			SearchItem item = new SearchItem();
			note.moveToPosition(i);
			item.plate = note.getString(note.getColumnIndexOrThrow("Plate"));
			item.name = note.getString(note
					.getColumnIndexOrThrow("PerformedDate"));
			item.status = R.drawable.tick_small_grey;
			listSearch.add(item);
		}

		note.close();

		return listSearch;
	}

	/**
	 * Fetches the ten rows with the highest id regardless of status and drops free ones in the
	 * loop, so fewer than ten may come back; if four of those ten are free, six are returned.
	 */
	public ArrayList<SearchItem> getDataListSearchBuy() {
		ArrayList<SearchItem> listReport = new ArrayList<SearchItem>();

		CarSpotterApp car = ((CarSpotterApp) this.context
				.getApplicationContext());

		String query = "select Plate,PerformedDate,Status from " + car.getSearchTable()
				+ " ORDER BY id DESC LIMIT 10;";
		DbAdapter mDbHelper = car.getAdapter();
		Cursor note = mDbHelper.fetchUser(query);

		if (note == null) {
			car.creatAllTables();
			note = car.getAdapter().fetchUser(query);
		}

		note.moveToFirst();

		int tam = note.getCount();

		for (int i = 0; i < tam; i++) {
			SearchItem item = new SearchItem();
			note.moveToPosition(i);

			String status = note.getString(note.getColumnIndexOrThrow("Status"));
			if (status.compareTo("free") != 0) {
				item.plate = note
						.getString(note.getColumnIndexOrThrow("Plate"));
				item.name = note.getString(note
						.getColumnIndexOrThrow("PerformedDate"));
				// Status codes map to icons: "0" large tick, "1" question mark, "2" exclamation
				// mark; any other value leaves item.status at its default of 0.
				if (status.compareTo("0") == 0)
					item.status = R.drawable.tick_large;
				else if (status.compareTo("1") == 0)
					item.status = R.drawable.question_icon;
				else if (status.compareTo("2") == 0)
					item.status = R.drawable.exclamation_icon;
				listReport.add(item);
			}

		}

		note.close();
		return listReport;
	}

	/**
	 * Returns an empty list; nothing is read.
	 */
	public ArrayList<String> getResumData() {
		ArrayList<String> listResum = new ArrayList<String>();

		return listResum;
	}

	/**
	 * Reads the flag columns for the plate held in the application and stores them under fixed
	 * keys; only the first matching row is used.
	 */
	public JSONObject getFlagsReport() {
		JSONObject flags = new JSONObject();

		CarSpotterApp car = ((CarSpotterApp) this.context
				.getApplicationContext());

		// double quotes inside the plate are doubled so they stay part of the literal
		String query = "select flagStolen,flagSecurity,flagFinance,flagDamage,flagTheft,flagInspected,flagPlateTranfer from "
				+ car.getSearchTable()
				+ " where Plate=\""
				+ String.valueOf(car.getPlaca()).replace("\"", "\"\"")
				+ "\";";

		DbAdapter mDbHelper = car.getAdapter();
		Cursor note = mDbHelper.fetchUser(query);

		if (note == null) {
			car.creatAllTables();
			note = car.getAdapter().fetchUser(query);
		}

		note.moveToFirst();

		try {
			// Indexes follow the select order, not the key order: 0 flagStolen, 1 flagSecurity as
			// watch, 2 flagFinance, 3 flagDamage as Off, 4 flagTheft as Thef, 5 flagInspected, 6
			// flagPlateTranfer.
			flags.put("Stolen", note.getString(0));
			flags.put("Thef", note.getString(4));
			flags.put("Finance", note.getString(2));
			flags.put("watch", note.getString(1));
			flags.put("Off", note.getString(3));
			flags.put("OffInspected", note.getString(5));
			flags.put("Tranfer", note.getString(6));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		note.close();

		return flags;
	}
}
