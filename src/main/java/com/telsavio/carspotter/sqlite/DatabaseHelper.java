/*
 * Builds the local SQLite database from statement lists handed in by the caller. onCreate runs
 * each create statement, then any trigger statements; onUpgrade drops every table named in the
 * table list and reruns onCreate, so upgrading discards all stored rows.
 */
package com.telsavio.carspotter.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Creates the database of application and  with its tables and the needed triggers.
 */

public class DatabaseHelper extends SQLiteOpenHelper {

	private static String DATABASE_NAME = "applicationdata";
    private ArrayList<String> TABLE;
    private ArrayList<String> DATABASE_CREATE;
    private ArrayList<String> TRIGGER_CREATE;
    /**
     * Raising this above 1 makes SQLiteOpenHelper call onUpgrade on existing installs.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context,ArrayList<String> table,ArrayList<String> creatQuery, ArrayList<String> creatTrigger) {
            
    	super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.TABLE=table;
        this.DATABASE_CREATE=creatQuery;  
        this.TRIGGER_CREATE=creatTrigger;
        
    }

    @Override
    public void onCreate(SQLiteDatabase database) {

    	// Tables are created before triggers, since a trigger needs its table to exist.
    	for(int i=0;i<DATABASE_CREATE.size();i++){
    		database.execSQL(DATABASE_CREATE.get(i));
    	}
    	// Triggers are optional, but the create list has no null check and must be non-null.
    	if(TRIGGER_CREATE!=null)
    	{
    		for(int i=0;i<TRIGGER_CREATE.size();i++){
        		database.execSQL(TRIGGER_CREATE.get(i));
        	}	
    	}
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            for(int i=0;i<TABLE.size();i++){
                db.execSQL("DROP TABLE IF EXISTS " + TABLE.get(i));
            }
            onCreate(db);
    }
}
