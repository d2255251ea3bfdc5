/*
 * Implements the vehicle-check service on top of the application object, a remote web-service
 * command layer and a local SQLite search table keyed by plate. saveData runs the "id_request"
 * command, stores the plate on the application and inserts a new row whose status is "free".
 * downloadFullReport later reads that stored plate back, runs "check_request" with the purchase
 * signature and receipt, and updates the same row, so it depends on saveData having run first. The
 * read methods select rows by plate and copy columns into JSON objects, and isPlateAvailable
 * classifies a plate as absent, unused or already checked. saveData and downloadFullReport record
 * failures on the application through setError before throwing an APIException.
 */
package com.telsavio.carspotter.checkvehicle.impl;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.telsavio.carspotter.APIException;
import com.telsavio.carspotter.R;
import com.telsavio.carspotter.checkvehicle.servicio.VehicleService;
import com.telsavio.carspotter.main.CarSpotterApp;
import com.telsavio.carspotter.sqlite.DbAdapter;
import com.telsavio.ws.WSCommand;
import com.telsavio.ws.WSFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;


public class VehicleImpl implements VehicleService {

	/** tag para el LOG */
	private final static String TAG = VehicleImpl.class.getSimpleName();

	/**
	 * Resolved once at construction. Every method casts its application context to CarSpotterApp,
	 * so the running application must be that class or each call fails with a ClassCastException.
	 */
	private final Context context;

	@Inject
	VehicleImpl(Provider<Context> context) {

		this.context = context.get();

	}

	// escapa un valor como literal SQLite entre comillas dobles
	private static String quoteValue(String value) {
		// Doubles any embedded double quote, so AB"1 becomes "AB""1". String.valueOf turns a null
		// argument into the four-letter text null rather than failing.
		return "\"" + String.valueOf(value).replace("\"", "\"\"") + "\"";
	}

	@Override
	public void saveData(String plate) {

		CarSpotterApp car = (CarSpotterApp) context.getApplicationContext();
		// The plate is kept on the application because downloadFullReport takes its plate from
		// there and not from a parameter.
		car.setPlaca(plate);

		DbAdapter mDbHelper = car.getAdapter();
		ArrayList<String> tempdata = new ArrayList<String>();
		WSCommand tokComm = WSFactory.getCommand(context.getApplicationContext(), "id_request");
		Log.i(TAG, "IdRequest");
		String email = car.getEmail();
		tokComm.setParameter("vrm", plate);
		tokComm.setParameter("email", email);
		if (!tokComm.execute()) {
			// The error text prefers "_hpiapi_error" and falls back to "_error_message". It can
			// still be null if neither result is present, and the exception then carries a null
			// message.
			String error = (String) tokComm.getResult("_hpiapi_error");
			if (error == null)
				error = (String) tokComm.getResult("_error_message");
			Log.w(TAG, "IdRequest " + error);

			car.setError(error);

			throw new APIException(error);

		}

		// The result is cast without a check, so a missing "id" object fails with a
		// NullPointerException at the first isNull call below.
		JSONObject jsId = (JSONObject) tokComm.getResult("id");

		Date date = new Date();
		// Two-digit day, month and year with 24-hour time. The same pattern is used for
		// PerformedDate in downloadFullReport.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy HH:mm");
		String datePerformed = dateFormat.format(date);
		try {

			// The values are positional and carry no column names, so their order and count must
			// match what insertRow expects for the search table.
			tempdata.add(plate);// Placa
			tempdata.add(datePerformed);// fecha
			tempdata.add("");
			tempdata.add("dummy");
			// isPlateAvailable returns 1 only while Status still equals this literal.
			tempdata.add("free");// status

			if (!jsId.isNull("model"))// model
				tempdata.add(jsId.getString("model"));
			else
				tempdata.add("N/A");

			if (!jsId.isNull("make"))// make
				tempdata.add(jsId.getString("make"));
			else
				tempdata.add("N/A");

			// Only one leading zero is removed. "01.6" becomes "1.6", "001.6" becomes "01.6", and
			// "0" becomes an empty string.
			if (!jsId.isNull("engine_size")) {
				if (jsId.getString("engine_size").startsWith("0"))
					tempdata.add(jsId.getString("engine_size")
							.substring(1, jsId.getString("engine_size").length()));
				else
					tempdata.add(jsId.getString("engine_size"));
			} else
				tempdata.add("N/A");

			if (!jsId.isNull("colour"))
				tempdata.add(jsId.getString("colour"));
			else
				tempdata.add("N/A");

			if (!jsId.isNull("fuel"))
				tempdata.add(jsId.getString("fuel"));
			else
				tempdata.add("N/A");

			if (!jsId.isNull("year_of_manufacture"))
				tempdata.add(jsId.getString("year_of_manufacture"));
			else
				tempdata.add("N/A    ");

		}

		catch (JSONException e) {
			// A malformed identity object becomes an APIException with a fixed message. In that
			// case no row is inserted, even though the plate has already been stored on the
			// application.
			e.printStackTrace();

			car.setError("error leyendo el JSON");

			Log.e("error leyendo el JSON", "error leyendo el JSON");

			throw new APIException("error leyendo el JSON");

		}

		// las columnas restantes quedan vacias
		tempdata.add("");
		tempdata.add("");
		tempdata.add("");
		tempdata.add("");
		tempdata.add("");
		tempdata.add("");
		tempdata.add("");
		tempdata.add("");
		tempdata.add("");
		tempdata.add("");
		tempdata.add("");
		tempdata.add("");
		tempdata.add("");
		tempdata.add("");
		tempdata.add("");
		tempdata.add("");
		tempdata.add("");
		tempdata.add("");
		tempdata.add("");
		tempdata.add("");
		tempdata.add("");

		// The row passed here has 11 data values followed by the 21 empty strings above, 32 values
		// in all. A negative row id is treated as a failed insert.
		long rowId = mDbHelper.insertRow(tempdata, car.getSearchTable());

		if (rowId < 0) {
			car.setError("error insertando en la base de datos");

			Log.e("error insertando en la base de datosN", "error insertando en la base de datosN");

			throw new APIException("error insertando en la base de datos");
		}

	}

	@Override
	public JSONObject getPreReport(String placa) {

		// Each matching row overwrites the same keys, so the last row wins. No match returns an
		// empty object. A missing column is caught, and the keys already put for that row are
		// kept.
		JSONObject pre = new JSONObject();

		CarSpotterApp car = (CarSpotterApp) context.getApplicationContext();

		String query = "select * from " + car.getSearchTable() + " where Plate =" + quoteValue(placa) + ";";
		DbAdapter mDbHelper = car.getAdapter();

		Cursor note = mDbHelper.fetchUser(query);
		note.moveToFirst();

		int tam = note.getCount();

		for (int i = 0; i < tam; i++) {
			note.moveToPosition(i);

			try {
				pre.put("Make", note.getString(note.getColumnIndexOrThrow("Make")));
				pre.put("Model", note.getString(note.getColumnIndexOrThrow("Model")));
				pre.put("Date", note.getString(note.getColumnIndexOrThrow("RegistrationDate")));
				pre.put("Fuel", note.getString(note.getColumnIndexOrThrow("Fuel")));
				pre.put("Engine", note.getString(note.getColumnIndexOrThrow("Engine")));
				pre.put("Colour", note.getString(note.getColumnIndexOrThrow("Colour")));

			}

			catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		note.close();

		return pre;

	}

	@Override
	public JSONObject getVehicleHeadData(String placa) {

		JSONObject head = new JSONObject();

		CarSpotterApp car = (CarSpotterApp) context.getApplicationContext();

		String query = "select * from " + car.getSearchTable() + " where Plate =" + quoteValue(placa) + ";";
		DbAdapter mDbHelper = car.getAdapter();
		Cursor note = mDbHelper.fetchUser(query);
		// A null cursor is treated as missing tables. All tables are created and the query is run
		// again through a freshly fetched adapter.
		if (note == null) {
			car.creatAllTables();
			note = car.getAdapter().fetchUser(query);

		}
		note.moveToFirst();

		int tam = note.getCount();

		for (int i = 0; i < tam; i++) {
			note.moveToPosition(i);

			try {

				// The Reference column is exposed under the key "Preference". downloadFullReport
				// fills that column with the transaction id.
				head.put("Preference", note.getString(note.getColumnIndexOrThrow("Reference")));
				head.put("Performed", note.getString(note.getColumnIndexOrThrow("PerformedDate")));
				String status = note.getString(note.getColumnIndexOrThrow("Status"));
				// The texts "0", "1" and "2" map to drawable resource ids. Any other status, such
				// as "free" before a full report, leaves "state" absent.
				if (status.compareTo("0") == 0)
					head.put("state", R.drawable.tick_large);

				else if (status.compareTo("1") == 0)
					head.put("state", R.drawable.question_icon);

				else if (status.compareTo("2") == 0)
					head.put("state", R.drawable.exclamation_icon);

			}

			catch (JSONException e) {
				e.printStackTrace();
			}

		}

		note.close();

		return head;

	}

	@Override
	public void downloadFullReport(String signature, String signedData) {

		CarSpotterApp car = (CarSpotterApp) context.getApplicationContext();
		DbAdapter mDbHelper = car.getAdapter();

		// This plate was stored on the application by saveData, so calling this method first would
		// update rows for whatever plate is held there.
		String plate = car.getPlaca();

		ArrayList<String> tempdata = new ArrayList<String>();

		ArrayList<String> campos = new ArrayList<String>();

		WSCommand tokComm = WSFactory.getCommand(context.getApplicationContext(), "check_request");
		String email = car.getEmail();

		tokComm.setParameter("signature", signature);
		tokComm.setParameter("receipt", signedData);
		tokComm.setParameter("vrm", plate);
		tokComm.setParameter("email", email);
		if (!tokComm.execute()) {
			String error = (String) tokComm.getResult("_hpiapi_error");
			if (error == null)
				error = (String) tokComm.getResult("_error_message");

			car.setError(error);

			throw new APIException(error);
		}
		// Only the "check" object is read for fields. The transaction id comes from a separate
		// command result further down.
		JSONObject jsCheck = (JSONObject) tokComm.getResult("check");

		Log.w(TAG, "!!!resp=" + jsCheck.toString());

		try {
			Date date = new Date();
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy HH:mm");
			String datePerformed = dateFormat.format(date);

			// tempdata and campos are parallel lists: each value is appended together with its
			// column name at the same index, and updateTable pairs them by position. Every field
			// below keeps this pairing by adding its name after the if/else.
			tempdata.add(datePerformed);// fecha
			campos.add("PerformedDate");

			// Status is written only when summary_status is present. Without it the row keeps
			// "free", so isPlateAvailable still returns 1 after a paid check.
			if (!jsCheck.isNull("summary_status")) {
				tempdata.add(jsCheck.getString("summary_status"));
				campos.add("Status");
			}

			if (!jsCheck.isNull("door_plan"))
				tempdata.add(jsCheck.getString("door_plan"));
			else
				tempdata.add("N/A");
			campos.add("DoorPaln");

			if (!jsCheck.isNull("engine_number"))
				tempdata.add(jsCheck.getString("engine_number"));
			else
				tempdata.add("N/A");
			campos.add("EngineNumber");

			if (!jsCheck.isNull("year_of_manufacture"))
				tempdata.add(jsCheck.getString("year_of_manufacture"));
			else
				tempdata.add("N/A");
			campos.add("YearManufacture");

			if (!jsCheck.isNull("number_of_former_keepers"))
				tempdata.add(jsCheck.getString("number_of_former_keepers"));
			else
				tempdata.add("N/A");
			campos.add("NumberKeepers");

			if (!jsCheck.isNull("current_keeper_from"))
				tempdata.add(jsCheck.getString("current_keeper_from"));
			else
				tempdata.add("N/A");
			campos.add("KeeperFrom");

			if (!jsCheck.isNull("transmission"))
				tempdata.add(jsCheck.getString("transmission"));
			else
				tempdata.add("N/A");
			campos.add("Transmission");

			if (!jsCheck.isNull("co2_emissions"))
				tempdata.add(jsCheck.getString("co2_emissions"));
			else
				tempdata.add("N/A");
			campos.add("Co2Emission");

			if (!jsCheck.isNull("co2_rating"))
				tempdata.add(jsCheck.getString("co2_rating"));
			else
				tempdata.add("N/A");
			campos.add("co2Rating");

			if (!jsCheck.isNull("exported_date"))
				tempdata.add(jsCheck.getString("exported_date"));
			else
				tempdata.add("N/A");
			campos.add("ExportedDate");

			if (!jsCheck.isNull("scrapped_date"))
				tempdata.add(jsCheck.getString("scrapped_date"));
			else
				tempdata.add("N/A");
			campos.add("scrappedDate");

			if (!jsCheck.isNull("first_registered_in_uk"))
				tempdata.add(jsCheck.getString("first_registered_in_uk"));
			else
				tempdata.add("N/A");
			campos.add("UkFirstRegister");

			// getJSONObject throws if "flags" is absent, which ends in the APIException below.
			// Missing individual flags default to the text "null", not "N/A".
			JSONObject jsFlags = jsCheck.getJSONObject("flags");
			if (!jsFlags.isNull("stolen"))
				tempdata.add(jsFlags.getString("stolen"));
			else
				tempdata.add("null");
			campos.add("flagStolen");

			if (!jsFlags.isNull("security"))
				tempdata.add(jsFlags.getString("security"));
			else
				tempdata.add("null");
			campos.add("flagSecurity");

			if (!jsFlags.isNull("finance"))
				tempdata.add(jsFlags.getString("finance"));
			else
				tempdata.add("null");
			campos.add("flagFinance");

			if (!jsFlags.isNull("vcar_damaged"))
				tempdata.add(jsFlags.getString("vcar_damaged"));
			else
				tempdata.add("null");
			campos.add("flagDamage");

			if (!jsFlags.isNull("vcar_theft"))
				tempdata.add(jsFlags.getString("vcar_theft"));
			else
				tempdata.add("null");
			campos.add("flagTheft");

			if (!jsFlags.isNull("inspected"))
				tempdata.add(jsFlags.getString("inspected"));
			else
				tempdata.add("null");
			campos.add("flagInspected");

			if (!jsFlags.isNull("plate_transfer"))
				tempdata.add(jsFlags.getString("plate_transfer"));
			else
				tempdata.add("null");
			campos.add("flagPlateTranfer");

			// The value is cast from the command result without a check. A null here is passed on
			// to updateTable unchanged.
			tempdata.add((String) tokComm.getResult("transaction_id"));// Id
			// transaccion
			campos.add("Reference");

		} catch (JSONException e) {
			e.printStackTrace();

			car.setError("error leyendo el JSON");

			throw new APIException("error leyendo el JSON");
		}

		// StatusRequest is always set to this literal once the check succeeds.
		tempdata.add("estadoFinal");// estadoFinal
		campos.add("StatusRequest");
		// The plate is passed already quoted, so updateTable must place the value into its where
		// clause as-is.
		boolean work = mDbHelper.updateTable(car.getSearchTable(), campos, tempdata, "Plate",
				quoteValue(plate));

		if (!work) {

			car.setError("error insertando en la base de datos");

			throw new APIException("error insertando en la base de datos");
		}

	}

	@Override
	public int isPlateAvailable(String plate) {

		CarSpotterApp car = (CarSpotterApp) context.getApplicationContext();

		String query = "select * from " + car.getSearchTable() + " where Plate =" + quoteValue(plate) + ";";
		DbAdapter mDbHelper = car.getAdapter();
		// Return codes: 0 means no row, 1 means the first row's Status is "free", and 2 means any
		// other status.
		int resp = 0;

		Cursor note = mDbHelper.fetchUser(query);
		if (note == null) {
			car.creatAllTables();
			note = car.getAdapter().fetchUser(query);

		}
		note.moveToFirst();

		int tam = note.getCount();

		if (tam == 0) {
			note.close();

		}// No existe la placa en la tabla
		else {
			// entro solo una vez por la placa
			note.moveToPosition(0);
			// Only the first matching row is examined, even if several rows share the plate.
			if (note.getString(note.getColumnIndexOrThrow("Status")).compareTo("free") == 0) {
				resp = 1;
				note.close();

			}// placa no fue usada -> puede reportar
			else {
				resp = 2;
				note.close();

			}// ya fue usada
		}// Hubo match de placas

		return resp;

	}

	@Override
	public JSONObject getDetailReport(String placa) {
		// Works like getPreReport but adds the columns that downloadFullReport writes. A missing
		// column skips the remaining keys for that row.
		JSONObject pre = new JSONObject();

		CarSpotterApp car = (CarSpotterApp) context.getApplicationContext();

		String query = "select * from " + car.getSearchTable() + " where Plate =" + quoteValue(placa) + ";";
		DbAdapter mDbHelper = car.getAdapter();

		Cursor note = mDbHelper.fetchUser(query);
		if (note == null) {
			car.creatAllTables();
			note = car.getAdapter().fetchUser(query);

		}
		note.moveToFirst();

		int tam = note.getCount();

		for (int i = 0; i < tam; i++) {
			note.moveToPosition(i);

			try {

				pre.put("Colour", note.getString(note.getColumnIndexOrThrow("Colour")));
				pre.put("Make", note.getString(note.getColumnIndexOrThrow("Make")));
				pre.put("Model", note.getString(note.getColumnIndexOrThrow("Model")));

				pre.put("UkFirstRegister",
						note.getString(note.getColumnIndexOrThrow("UkFirstRegister")));
				pre.put("Engine", note.getString(note.getColumnIndexOrThrow("Engine")));
				pre.put("Fuel", note.getString(note.getColumnIndexOrThrow("Fuel")));

				pre.put("NumberKeepers",
						note.getString(note.getColumnIndexOrThrow("NumberKeepers")));
				pre.put("DoorPaln", note.getString(note.getColumnIndexOrThrow("DoorPaln")));
				pre.put("Transmission", note.getString(note.getColumnIndexOrThrow("Transmission")));
				pre.put("Status", note.getString(note.getColumnIndexOrThrow("Status")));

				pre.put("co2Rating", note.getString(note.getColumnIndexOrThrow("co2Rating")));
				pre.put("Co2Emission", note.getString(note.getColumnIndexOrThrow("Co2Emission")));
				pre.put("KeeperFrom", note.getString(note.getColumnIndexOrThrow("KeeperFrom")));

				pre.put("ExportedDate", note.getString(note.getColumnIndexOrThrow("ExportedDate")));

				pre.put("scrappedDate", note.getString(note.getColumnIndexOrThrow("scrappedDate")));
				pre.put("YearManufacture",
						note.getString(note.getColumnIndexOrThrow("YearManufacture")));

				pre.put("EngineNumber", note.getString(note.getColumnIndexOrThrow("EngineNumber")));

			}

			catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		note.close();

		return pre;
	}

	@Override
	public void insertfirstUse(String email) {
		CarSpotterApp car = (CarSpotterApp) context.getApplicationContext();
		DbAdapter mDbHelper = car.getAdapter();

		ArrayList<String> tempdata = new ArrayList<String>();
		ArrayList<String> campos = new ArrayList<String>();

		tempdata.add(email);// Correo
		campos.add("email");

		// Targets the user-table row whose id is 1. The boolean result is ignored, so a failed
		// update goes unreported.
		mDbHelper.updateTable(car.getUserTable(), campos, tempdata, "id", 1);

	}

	@Override
	public String getProductID() {

		// Each call runs a new request. A failed request returns null instead of throwing.
		WSCommand tokComm = WSFactory.getCommand(context.getApplicationContext(), "product_id");

		if (!tokComm.execute()) {
			return null;

		}
		return (String) tokComm.getResult("productid");

	}

	@Override
	public String getProductPrice() {
		// Runs the same "product_id" command as getProductID, as a separate request, and reads the
		// "productprice" result instead.
		WSCommand tokComm = WSFactory.getCommand(context.getApplicationContext(), "product_id");

		if (!tokComm.execute()) {
			return null;

		}
		return (String) tokComm.getResult("productprice");

	}

}
