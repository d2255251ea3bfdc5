/*
 * Holds application-wide state and wiring. addApplicationModules adds CarSpotterModule to the
 * RoboGuice injector. getAdapter creates the SQLite layer lazily: creatAllTables fills Tables
 * first, because creatSearchTable and creatUserTable read their table names from it, and then
 * opens a DbAdapter with the column lists and a trigger. The other members hold plate, product,
 * error and email values shared between activities, validate email input with dialogs, and report
 * whether a network is active.
 */
package com.telsavio.carspotter.main;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.inject.Module;
import com.telsavio.carspotter.checkvehicle.CheckVehicle;
import com.telsavio.carspotter.recentchecks.RecentChecks;
import com.telsavio.carspotter.sqlite.DbAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import roboguice.application.RoboApplication;

public class CarSpotterApp extends RoboApplication {

    /**
     * Stays null until the first getAdapter or creatAllTables call.
     */
    private DbAdapter mDbHelper;
    private String email = "";
    private Pattern emailPattern;
    /**
     * Index 0 holds the search table name and index 1 the user table name; the create methods and
     * the trigger rely on this order.
     */
    private ArrayList<String> Tables;
    private String error, placa;
    private String productid;
    /**
     * Plate values start as "0" rather than null until they are set.
     */
    private String plateFirst = "0";
    private String plateSecond = "0";
    private RecentChecks recentChecks;
    private CheckVehicle checkVehicle;
    public boolean purchaseSucceed = false;
    public int flagSearches=0;
    public CarSpotterApp() {

        emailPattern = Pattern.compile(".+@.+\\.[a-z]+");

    }

    /**
     * Used with test Instrumentation. It attaches the target context.
     */
    public CarSpotterApp(Instrumentation instr) {
        // Chaining to this() makes sure emailPattern is compiled before the test context is
        // attached.
        this();
        this.attachBaseContext(instr.getTargetContext());
    }

    @Override
    protected void addApplicationModules(List<Module> modules) {
        modules.add(new CarSpotterModule());
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    // Tables Methods
    ////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Call every table method
     */
    public void creatAllTables() {
        Tables = new ArrayList<String>();
        ArrayList<ArrayList<String>> queries = new ArrayList<ArrayList<String>>();
        // Each table name must be added before its create method runs, because creatSearchTable
        // reads Tables.get(0) and creatUserTable reads Tables.get(1).
        Tables.add(getSearchTable());
        queries.add(creatSearchTable());

        Tables.add(getUserTable());
        queries.add(creatUserTable());

        ArrayList<String> Triggers = new ArrayList<String>();

        // On each insert into the search table, when it holds more than 22 rows, deletes the count
        // minus 22 rows with the lowest ids. For example, 25 rows delete the 3 oldest ids.
        String qt="CREATE TRIGGER limitrow INSERT ON "+
                Tables.get(0) +
                " WHEN (select count(*) from "+
                Tables.get(0)+")>22 BEGIN DELETE FROM "+
                Tables.get(0) +" WHERE "+ Tables.get(0)+".id IN  (SELECT "+ Tables.get(0)+".id FROM "+ Tables.get(0)+" ORDER BY "+Tables.get(0)+".id limit "+
                "(select count(*) -22 from "+

                Tables.get(0)+" ));END;";


        Triggers.add(qt);

        // The adapter is opened right away, so getAdapter always hands out an adapter that has
        // already been opened.
        mDbHelper = new DbAdapter(this, Tables, queries,Triggers);
        mDbHelper.open();
    }

    public String getSearchTable() {
        return "carSpotterSearch";
    }

    /**
     * Returns the creation search sql string and its attributes
     */
    public ArrayList<String> creatSearchTable() {
        // Local column names for the search table. The list below keeps them in this order, as its
        // index comments show.
        final String KEY_ROWID = "id";
        final String KEY_PLACA = "Plate";
        final String KEY_DATE  = "PerformedDate";
        final String KEY_REFERENCIA = "Reference";
        final String KEY_YEAR = "UkFirstRegister";
        final String KEY_STATUS = "Status";
        final String KEY_MODEL = "Model";
        final String KEY_BRAND = "Make";
        final String KEY_ENGINE = "Engine";
        final String KEY_COLOR = "Colour";
        final String KEY_OIL = "Fuel";
        final String KEY_FIRST = "RegistrationDate";
        final String KEY_DOORS = "DoorPaln";
        final String KEY_SERIAL = "EngineNumber";
        final String KEY_MANUFACTURER = "YearManufacture";
        final String KEY_HOUSEHOLDER = "NumberKeepers";
        final String KEY_SINCE = "KeeperFrom";
        final String KEY_GEARS = "Transmission";
        final String KEY_GASES = "Co2Emission";
        final String KEY_GCO2 = "co2Rating";
        final String KEY_EXPORT = "Exported";
        final String KEY_EXPORT_DATE = "ExportedDate";
        final String KEY_SCRAPPED = "Scrapped";
        final String KEY_SCRAPPED_DATE = "scrappedDate";
        final String KEY_STOLEN = "flagStolen";
        final String KEY_SAFE = "flagSecurity";
        final String KEY_FINANCE = "flagFinance";
        final String KEY_DAMAGES = "flagDamage";
        final String KEY_ROBBED = "flagTheft";
        final String KEY_ISEXPORTED = "flagInspected";
        final String KEY_TRASFERED = "flagPlateTranfer";
        final String KEY_STATUSREQUEST = "StatusRequest";
        final String KEY_ORDERID="OrderId";

        ArrayList<String> tempAtrib = new ArrayList<String>();
        String query = ("create table " + this.Tables.get(0) + " (");
        tempAtrib.add(KEY_ROWID); //0
        tempAtrib.add(KEY_PLACA); //1
        tempAtrib.add(KEY_DATE);//2
        tempAtrib.add(KEY_REFERENCIA);//3
        tempAtrib.add(KEY_YEAR); //4
        tempAtrib.add(KEY_STATUS); //5
        tempAtrib.add(KEY_MODEL); //6
        tempAtrib.add(KEY_BRAND);//7
        tempAtrib.add(KEY_ENGINE);//8
        tempAtrib.add(KEY_COLOR);//9
        tempAtrib.add(KEY_OIL);//10
        tempAtrib.add(KEY_FIRST);//11
        tempAtrib.add(KEY_DOORS);//12
        tempAtrib.add(KEY_SERIAL);//13
        tempAtrib.add(KEY_MANUFACTURER);//14
        tempAtrib.add(KEY_HOUSEHOLDER);//15
        tempAtrib.add(KEY_SINCE);//16
        tempAtrib.add(KEY_GEARS);//17
        tempAtrib.add(KEY_GASES);//18
        tempAtrib.add(KEY_GCO2);//19
        tempAtrib.add(KEY_EXPORT);//20
        tempAtrib.add(KEY_EXPORT_DATE);//21
        tempAtrib.add(KEY_SCRAPPED);//22
        tempAtrib.add(KEY_SCRAPPED_DATE);//23
        tempAtrib.add(KEY_STOLEN);//24
        tempAtrib.add(KEY_SAFE);//25
        tempAtrib.add(KEY_FINANCE);//26
        tempAtrib.add(KEY_DAMAGES);//27
        tempAtrib.add(KEY_ROBBED);//28
        tempAtrib.add(KEY_ISEXPORTED);//29
        tempAtrib.add(KEY_TRASFERED);//30
        tempAtrib.add(KEY_STATUSREQUEST);//31
        tempAtrib.add(KEY_ORDERID);//32

        // Only id is an autoincrement integer key; every other column is declared text not null,
        // so inserts must supply a value for each of them.
        query += tempAtrib.get(0) + " integer primary key autoincrement ";

        for (int i = 1; i < tempAtrib.size(); i++) {
            query += "," + tempAtrib.get(i) + " text not null";
        }
        query += ");";


        // The finished SQL is appended after the 33 column names, so it sits at index 33. It reads
        // "create table carSpotterSearch (id integer primary key autoincrement ,Plate text not
        // null,...);".
        tempAtrib.add(query);

        return tempAtrib;
    }

    /**
     * Same layout as the search table: four column names, then the create SQL at index 4, using
     * the name at Tables.get(1).
     */
    public ArrayList<String> creatUserTable() {

        final String KEY_ROWID = "id";
        final String KEY_EMAIL = "email";
        final String VALUE_A = "valA";
        final String VALUE_B = "valB";


        ArrayList<String> tempAtrib = new ArrayList<String>();
        String query = ("create table " + this.Tables.get(1) + " (");
        tempAtrib.add(KEY_ROWID);
        tempAtrib.add(KEY_EMAIL);
        tempAtrib.add(VALUE_A);
        tempAtrib.add(VALUE_B);


        query += tempAtrib.get(0) + " integer primary key autoincrement ";

        for (int i = 1; i < tempAtrib.size(); i++) {
            query += "," + tempAtrib.get(i) + " text not null";
        }
        query += ");";


        tempAtrib.add(query);

        return tempAtrib;
    }

    public DbAdapter getAdapter() {
        // The first call builds the tables and the trigger; later calls reuse the same adapter.
        if (mDbHelper == null) {
            creatAllTables();
        }
        return mDbHelper;
    }

    public String getUserTable() {
        return "carspotterUser";
    }

    /**
     * Stores the email associated to user.
     *
     * @param mail
     */
    public void setEmail(String mail) {
        this.email = mail;
    }

    /**
     * Gets the email associated to user.
     *
     * @return the email
     */
    public String getEmail() {
        return this.email;
    }

    /**
     * Returns "ok" or "no" and shows a dialog for the first failed check only. Each dialog is
     * non-cancelable, so the user has to press Ok to close it.
     */
    public String checkEmails(String email, String emailConf, Context con) {
        String message = "ok";
        // The empty check uses the raw strings, so "  " passes here but then fails the pattern,
        // because it trims to nothing.
        if (email.compareTo("") == 0 || emailConf.compareTo("") == 0) {
            // create adialog informing that one of the fields are empty.
            AlertDialog.Builder builder = new AlertDialog.Builder(con);
            builder.setMessage("One of the fields are empty")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            message = "no";
        } else {
            // compare both emails
            if (!emailPattern.matcher(email.trim()).matches() || !emailPattern.matcher(emailConf.trim()).matches()) {
                // the emails are not valid emails.
                AlertDialog.Builder builder = new AlertDialog.Builder(con);
                builder.setMessage("Please enter a valid email address")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                message = "no";
            } else if (email.compareTo(emailConf) != 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(con);
                builder.setMessage("The emails do not match")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                message = "no";
            }
        }
        return message;
    }

    public String getPlacaFirst() {
        return plateFirst;
    }

    public void setPlacaFirst(String _placa) {
        this.plateFirst = _placa;
    }

    public String getPlacaSecond() {
        return plateSecond;
    }

    public void setPlacaSecond(String _placa) {
        this.plateSecond = _placa;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String _placa) {
        this.placa = _placa;
    }

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public void setChecksactivity(RecentChecks recentChecks) {
        this.recentChecks = recentChecks;
    }

    public RecentChecks getChecksactivity() {
        return recentChecks;
    }


    public void setLayoutCheckVehicle(CheckVehicle obj){
        this.checkVehicle=obj;
    }

    public CheckVehicle getLayoutCheckVehicle(){
        return this.checkVehicle;
    }

    public String getError() {
        return this.error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * Returns true whenever the system reports an active network, without asking whether that
     * network is connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

}
