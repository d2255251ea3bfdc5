package com.telsavio.carspotter.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class create the local database, create the tables and insert data in the tables.
 */

public class DbAdapter{
	
	private static final String TAG = "DbAdapter";
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    private ArrayList<ArrayList<String>> DataAtribute;
    private ArrayList<String> TRIGGER;
    private ArrayList<String> atributosObjeto;
    private ArrayList<String> DATABASE_TABLE;
    private ArrayList<String> QUERY;
    private HashMap tables;
    private Context context;
    
    /**
     * Constructor to create the tables and the triggers for a new database
     * 
     * @param _context 
     * @param data_base table names
     * @param atributos attributes of each table, the last element being its create query
     * @param triggers trigger creation statements		
     */
    public DbAdapter(Context _context, ArrayList<String> data_base,ArrayList<ArrayList<String>> atributos, ArrayList<String> triggers) 
    {
        this.context = _context;
        int tam = atributos.size();
        QUERY=new ArrayList<String>();
        this.tables = new HashMap();
        DataAtribute= new ArrayList<ArrayList<String>>();
        // The lists are paired by index: data_base.get(i) names the table whose attributes are
        // atributos.get(i). The last entry of each inner list is moved into QUERY as the create
        // statement, and the caller's list is shortened in place. Example: ["id","plate","CREATE
        // TABLE ..."] adds "CREATE TABLE ..." to QUERY and maps the table to ["id","plate"]. An
        // empty inner list throws.
        for(int i=0;i<tam;i++)
        {
        	int Tam2= atributos.get(i).size();
        	QUERY.add(atributos.get(i).get(Tam2-1));
        	atributos.get(i).remove(Tam2-1);
        	DataAtribute.add(atributos.get(i));
        	this.tables.put(data_base.get(i),atributos.get(i));
        }
        this.TRIGGER=triggers;
        this.DATABASE_TABLE=data_base;
    }
	
    /**
     *  Open a database for reading and writing 
     *  In case of errors a SQL exception is thrown
     *  @return this (self reference, allowing this to be chained in an initialization call)
     *  @throws SQLException if the database could be neither opened or created
     */
    public DbAdapter open() throws SQLException 
    {
    	// Only the first call, or one after close, builds the helper and the writable database;
    	// later calls return this unchanged.
    	if (dbHelper == null || !database.isOpen()) {
        	dbHelper =new  DatabaseHelper(context, DATABASE_TABLE, QUERY,TRIGGER);
            database = dbHelper.getWritableDatabase();
        }
        return this;
    }

    /**
     * Closes the database. 
     */
    public void close() 
    {
        dbHelper.close();
    }

    /**
     * Inserts a new row into the database.
     * 
     * @param datos array of input data
     *  @param table table name
     *   @return rowId or -1 if failed
     */
    public long insertRow(ArrayList<String> datos, String table) 
    {
    	ContentValues initialValues = new ContentValues();
    	int tam = datos.size();
    	ArrayList<String> atributes = (ArrayList<String>)this.tables.get(table);
    	for(int i=0; i<tam;i++)
    	{
    		// Values map from the second attribute onward: datos.get(0) goes to atributes.get(1).
    		// So datos may hold at most one entry fewer than the table has attributes.
    		initialValues.put(atributes.get(i+1), datos.get(i));
    	}
        return database.insert(table, null, initialValues);
    }
    /**
     *  Method to makes the query to the database.
     *  Return a Cursor over the result set 
     */
    public Cursor fetchUser(String query) throws SQLException 
    {
    	if(!database.isOpen()){
    	this.open();
    	}
        return database.rawQuery(query, null);
    }
    
    /**
     * Update the rows of the table that match the condition
     * 
     * @param table table name
     * @param campos attributes of the table
     * @param valores values to enter in the table
     * @param condition attribute used in the condition
     * @param val value the condition attribute must have
     * @return boolean true if at least one row was updated 
     */
    public boolean updateTable(String table,ArrayList<String> campos, ArrayList<String> valores,String condition,Object val) 
    {
        ContentValues args = new ContentValues();
        for(int i=0;i<campos.size();i++)
        {
        	args.put(campos.get(i), valores.get(i));
        }
        // The where clause is condition and val joined by "=". For example, condition "id" with
        // val 5 gives "id=5". campos and valores are paired by index.
        return database.update(table, args, condition+"="+val, null) > 0;
    }
    
    /**
     * Remove the existing data that was in database 
     */
    public void deleteData()
    {
    	for(int i=0;i<DATABASE_TABLE.size();i++)
    	{
    		// Drops every table and then reruns the helper's create statements and triggers,
    		// leaving empty tables.
    		database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE.get(i));
    	}
    	dbHelper.onCreate(database);
    }
    	
    	
}
