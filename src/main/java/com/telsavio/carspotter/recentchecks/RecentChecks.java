/*
 * Shows recent vehicle checks inside a tab group and switches between two lists: free searches and
 * non-free checks. The current list lives in the data field, which the inner adapter reads
 * directly. Each switch therefore replaces data from the injected CheckService and then calls
 * notifyDataSetChanged. The flag field records which list is on screen and decides which child
 * activity a row tap starts in the parent TabGroupActivity: the pre-report or the full report. The
 * chosen list is also stored in the application's flagSearches, so it is restored when the
 * activity is created again.
 */
package com.telsavio.carspotter.recentchecks;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.inject.Inject;
import com.telsavio.carspotter.R;
import com.telsavio.carspotter.checkvehicle.CheckVehiclePreReport;
import com.telsavio.carspotter.checkvehicle.VehicleReport;
import com.telsavio.carspotter.main.CarSpotterApp;
import com.telsavio.carspotter.recentchecks.servicio.CheckService;
import com.telsavio.carspotter.sqlite.DbAdapter;
import com.telsavio.carspotter.tabsactivity.TabGroupActivity;

import java.util.ArrayList;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class RecentChecks extends RoboActivity{
	
	/**
	 * Message line above the list, showing an empty-list notice or cleared to an empty string;
	 * RoboGuice injects it once the content view is set.
	 */
	@InjectView(R.id.textView1) private TextView notification;
	/**
	 * Header view holding the two toggle buttons; it is added to the list as a header, so it
	 * scrolls with the rows.
	 */
	private View buttonTop;

	private ListView list;
	/**
	 * Current rows, replaced as a whole on each switch; EfficientAdapter reads this field on every
	 * getCount and getView, so it must be reassigned before notifyDataSetChanged.
	 */
	private ArrayList<SearchItem> data;
	EfficientAdapter adapter;
	/**
	 * 0 while the free searches list is shown, 1 while the other list is shown; read when a row is
	 * tapped to pick the target screen.
	 */
	private int flag=0;
	
	private Typeface arial;
	
	/**
	 * Enclosing tab group, taken from getParent in onCreate; child screens are pushed through it
	 * rather than started directly.
	 */
	private TabGroupActivity parentActivity;
	private int flagActivity=0;
	private DbAdapter mDbHelper;
	private SQLiteDatabase database;
	

	/**
	 * Supplies both lists; each call builds a new list from the database.
	 */
	@Inject
	private CheckService service;
	
	
	/**
	 * Registers this activity on the application object through setChecksactivity once its window
	 * is attached.
	 */
	@Override
	public void onAttachedToWindow() {
	    super.onAttachedToWindow();
	    ((CarSpotterApp)getApplication()).setChecksactivity(this);
	}
	
	/**
	 * Reloads the free searches list, sets flag to 0 and shows the matching empty-list notice; the
	 * toggle button backgrounds and the application's flagSearches are left unchanged.
	 */
	public void updateDateBase(){
		
		data=service.getDataListSearch();
    	adapter.notifyDataSetChanged();
    	flag=0;
		if (data.size()==0){
			notification.setText("No searches completed");
		}else{
			notification.setText("");
		}   
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.menu_help, menu);
	    // Installs the inflater factory when the menu is created so that it applies to the menu
	    // item views.
	    setMenuBackground();
	    return true;
	}
	
    /**
     * Sets a factory on this activity's inflater that builds icon menu item views itself and gives
     * each a black background; for any other view name, or when creation fails, it returns null so
     * the inflater falls back to its normal creation.
     */
    protected void setMenuBackground(){
            getLayoutInflater().setFactory( new LayoutInflater.Factory() {
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                      if ( name.equalsIgnoreCase( "com.android.internal.view.menu.IconMenuItemView" ) ) {
                                try { // Ask our inflater to create the view
                                          LayoutInflater f = getLayoutInflater();
                                          final View view = f.createView( name, null, attrs );
                                          // Posted so it is applied after the item view has been set up
                                          new Handler().post( new Runnable() {
                                            public void run () {
                                                      // sets the background color
                                            	view.setBackgroundResource(R.drawable.black_background);
                                          } } );    
                                          return view;
                                } catch ( InflateException e ) {
                                } catch ( ClassNotFoundException e ) {
                                }
                      }return null;} } );}
   
	
	/**
	 * setContentView comes first so the injected and looked-up views exist; the cast assumes this
	 * activity runs as a child of a TabGroupActivity.
	 */
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check);
		parentActivity = (TabGroupActivity) this.getParent();
		parentActivity.sendMenuData(parentActivity);
		setupRedBanner();
		setupUIA();
		
		flagActivity=1;
		
		arial=Typeface.createFromAsset(getAssets() , "fonts/arial.ttf");
	}
	
	/**
	 * Builds the list with its header toggle, wires both buttons and then shows whichever list the
	 * application's flagSearches selects; each path sets data, the button backgrounds, flag and
	 * the notice together so that they match.
	 */
	public void setupUIA(){
		
		
		data=service.getDataListSearch();
		
		list=(ListView) findViewById(R.id.listViewChecks);
		
		// The adapter gets the application context, but getView inflates rows through the
		// activity's own inflater.
		adapter=new EfficientAdapter(getApplicationContext());
		buttonTop=LayoutInflater.from(this).inflate(R.layout.head_checks, null);


		final Button searches= (Button)buttonTop.findViewById(R.id.buttonHeadSearches);
		final Button reports= (Button)buttonTop.findViewById(R.id.buttonHeadReports);
		// The header is added before setAdapter, the order ListView requires on older platform
		// versions.
		list.addHeaderView(buttonTop);
		
		list.setAdapter(adapter);

		// Default look with searches selected (grey) and reports selectable (red); the restore
		// step below sets these again.
		searches.setBackgroundResource(R.drawable.search_grey);
		reports.setBackgroundResource(R.drawable.reports_red);
		
		searches.setText("");
		reports.setText("");
		
		if (data.size()==0){
			notification.setText("No searches completed");
		}else{
			notification.setText("");
		}       	
		
		
		// Switches to the free searches list and records 0 in flagSearches so the choice survives
		// recreation.
		searches.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((CarSpotterApp)getApplication()).flagSearches=0;
				FlurryAgent.onEvent("2.0 - Recent checks Searches");
				Log.d("flurry",  "Sending event - 2.0 - Recent check searches");
				
				searches.setText("");
				reports.setText("");
				data=service.getDataListSearch();
            	adapter.notifyDataSetChanged();
            	
            	searches.setBackgroundResource(R.drawable.search_grey);
            	reports.setBackgroundResource(R.drawable.reports_red);
            	flag=0;
            	if (data.size()==0){
        			notification.setText("No searches completed");
        		}else{
        			notification.setText("");
        		}       
			}
		});
		
		// Switches to the non-free checks list and records 1 in flagSearches.
		reports.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((CarSpotterApp)getApplication()).flagSearches=1;
				searches.setBackgroundResource(R.drawable.search_red);
				reports.setBackgroundResource(R.drawable.reports_grey);
				searches.setText("");
				reports.setText("");
				FlurryAgent.onEvent("2.0a - Recent checks Searches");
				Log.d("flurry",  "Sending event - 2.0a - Recent check Searches");
				
				data=service.getDataListSearchBuy();	
            	adapter.notifyDataSetChanged();

            	flag=1;
            	if (data.size()==0){
        			notification.setText("No reports completed");
        		}else{
        			notification.setText("");
        		}       
			}
		});


		// Restores the last chosen list: 0 shows searches, and any other value shows reports; the
		// analytics event is sent here as well, so each opening logs one view.
		int flagSearches=((CarSpotterApp)getApplication()).flagSearches;
		
		
		if (flagSearches==0){
			FlurryAgent.onEvent("2.0 - Recent checks Searches");
			Log.d("flurry",  "Sending event - 2.0 - Recent check searches");
			searches.setText("");
			reports.setText("");
			data=service.getDataListSearch();
	    	adapter.notifyDataSetChanged();
	    	
        	searches.setBackgroundResource(R.drawable.search_grey);
        	reports.setBackgroundResource(R.drawable.reports_red);

        	flag=0;
        	if (data.size()==0){
    			notification.setText("No searches completed");
    		}else{
    			notification.setText("");
    		}       	
		}else{
			searches.setBackgroundResource(R.drawable.search_red);
			reports.setBackgroundResource(R.drawable.reports_grey);
			searches.setText("");
			reports.setText("");
			
			FlurryAgent.onEvent("2.0a - Recent checks Searches");
			Log.d("flurry",  "Sending event - 2.0a - Recent check Searches");
			data=service.getDataListSearchBuy();
	    	adapter.notifyDataSetChanged();

        	flag=1;
        	if (data.size()==0){
    			notification.setText("No reports completed");
    		}else{
    			notification.setText("");
    		}       	
		}
		
		
	}

	public void setupRedBanner(){
		TextView textview=(TextView) findViewById(R.id.textViewRedBanner);
		textview.setText("Car Checks");
	}
	
	/**
	 * Adapter over the activity's data field; it holds no copy, so it reflects whatever list data
	 * points to when the list redraws.
	 */
	public class EfficientAdapter extends BaseAdapter{
		private Context MyContext;
		
		public EfficientAdapter (Context context){
			MyContext=context;
		}
		
		public int getCount() {
			return data.size();
		}
		public Object getItem(int arg0) {
			return null;
		}
		public long getItemId(int arg0) {
			return arg0;
		}
		
		/**
		 * Reuses convertView when one is given, fills the row from data at position, picks a
		 * background that joins the rows into one table and sets a tap handler. With three rows,
		 * position 0 gets table_top, 1 gets table_middle and 2 gets table_bottom; a single row
		 * gets one_table_entry.
		 */
		public View getView(final int position, final View convertView, ViewGroup parent) {
		    View grid;
		    
		    if (convertView == null) {  
		        grid = getLayoutInflater().inflate(R.layout.custom_row_vehicle_report, parent, false);
		        
		    } else {
		        grid = convertView;
		    }
		    
		    TextView name = (TextView)grid.findViewById(R.id.textViewCustomRowName);
		    ImageView status = (ImageView)grid.findViewById(R.id.imageViewCustomRow);
		    TextView placa = (TextView)grid.findViewById(R.id.textViewCustomRowPlaca);
		    RelativeLayout row = (RelativeLayout)grid.findViewById(R.id.relativeLayoutCustomRow);
		    
		    if(data.size()>0){
		    	name.setText("Check was performed on " + data.get(position).name);
				placa.setText(data.get(position).plate);
				// status holds a drawable resource id set by the service.
				status.setBackgroundResource(data.get(position).status);

				if (position==0){
					if (data.size()==1){
						row.setBackgroundResource(R.drawable.one_table_entry);
					}else{
						row.setBackgroundResource(R.drawable.table_top);
					}
					
				}else if(position==data.size()-1){
					row.setBackgroundResource(R.drawable.table_bottom);
				}else{
					row.setBackgroundResource(R.drawable.table_middle);
				}
					
				// A new listener is set on every bind, replacing the one from the row's previous
				// position on a recycled view.
				row.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
			            ((CarSpotterApp)getApplication()).setPlacaSecond(data.get(position).plate);
			            ((CarSpotterApp)getApplication()).setPlaca(data.get(position).plate);              
			            
			            // flag is read at tap time, so the target follows the list currently
			            // shown: the pre-report for searches and the full report for the other
			            // list.
			            if (flag==0){
			            	Intent i1 = new Intent(RecentChecks.this,  CheckVehiclePreReport.class);
			            	parentActivity.startChildActivity("preReport",i1);
			            }else if (flag==1){
		    				Intent i1 = new Intent(RecentChecks.this,  VehicleReport.class);
			    			parentActivity.startChildActivity("Report",i1);
			            }
					}
				});
				
		    }

		    return grid;
		}

	}

}
