package com.telsavio.carspotter.tabsactivity;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.telsavio.carspotter.R;
import com.telsavio.carspotter.checkvehicle.TabGroupVehicle;
import com.telsavio.carspotter.information.TabGroupInformation;
import com.telsavio.carspotter.main.CarSpotterApp;
import com.telsavio.carspotter.recentchecks.TabGroupChecks;

import roboguice.activity.RoboActivity;

/**
 * This class creates the TabHost that acts like the menu bar, in this way it contains
 * the different options that can be selected, which are the Check a vehicle, Recent Checks
 * and Information.
 */


public class TabsActivity extends RoboActivity {
    
	private  LocalActivityManager mlam;
	private TabHost tabHost;
	private TabHost.TabSpec spec2;	
	@SuppressWarnings("unused")
	private RadioGroup rg;	
	private TabGroupActivity parentActivity;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	        
	    setContentView(R.layout.main_tab);        

	    // This must be initialized after the super.onCreate(state); and we need it in
	    // order to work after changing the type of TabsActivity to ActivityTask
	    // we need to work with the TabGroupActivity to start activites in different views
	    parentActivity = (TabGroupActivity) getParent();

	    // Obtain the resource to add images to the tabs
	    Resources res = getResources();

	    // This is the main element of the Tab hierarchy
	    mlam = new LocalActivityManager(this, false);
	    
	    // Declaration of TabHost, it has to be TabHost to work with our external XML of tabs
	    tabHost = (TabHost)findViewById(R.id.tabhost);
	    
	    // The local manager must receive dispatchCreate before tabHost.setup(mlam) is called. Tabs
	    // whose content is an Intent run through it, and onResume and onPause forward the
	    // lifecycle to it.
	    mlam.dispatchCreate(savedInstanceState);
	    tabHost.setup(mlam);
 
	    Intent vehicle = new Intent(this,TabGroupVehicle.class);
	    Intent error = new Intent(this,com.telsavio.carspotter.Error.class);
	    Intent check = new Intent(this, TabGroupChecks.class);
	    Intent info = new Intent(this, TabGroupInformation.class);
	    
	    ((CarSpotterApp)TabsActivity.this.getApplication()).setError("connection_error");
	    
	    // Define the three tabs intents and also their images and names
	    TabHost.TabSpec spec=  tabHost.newTabSpec("vehicle").setIndicator("Check Vehicle", res.getDrawable(R.drawable.tabs_a)).setContent(vehicle);
	    // The order in which tabs are added fixes the widget indexes 0, 1 and 2 used for the
	    // backgrounds below.
	    tabHost.addTab(spec);
	    spec2 = spec;	    
	    spec=  tabHost.newTabSpec("checks").setIndicator("Recent Checks", res.getDrawable(R.drawable.tabs_b)).setContent(check);
	    tabHost.addTab(spec);	    
	    spec=  tabHost.newTabSpec("info").setIndicator("Information", res.getDrawable(R.drawable.tabs_c)).setContent(info);
	    tabHost.addTab(spec);	    
	    
	    // Set the background of the tabs
	   tabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.tab_backgound );
	   tabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.tab_backgound );
	   tabHost.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.tab_backgound );
	    
	       
	    // Force the tab titles to be in color white
	    for(int i=0;i<tabHost.getTabWidget().getChildCount();i++)
	    {
	    	  // Assumes each indicator uses the default layout with a TextView whose id is
	    	  // android.R.id.title; otherwise findViewById returns null.
	    	  TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); //Unselected Tabs
	    	  tv.setTextColor(Color.WHITE);
	    }
	    
	    //Configura l'events listener per canviar de pestanya dinàmicament.
	    tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){ 
			@Override
			//canvia de pestanya
			public void onTabChanged(String tabId) {
				Log.d("Tabs" , "Change tab id = " + tabId);
				// Add a hidden EditText to hide the soft keyboard through its window token
				LinearLayout mainLayout = (LinearLayout)findViewById(R.id.maintablayout);
				EditText hiddenText = new EditText(getApplicationContext());
				hiddenText.setVisibility(View.GONE);
				mainLayout.addView(hiddenText);
				final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(hiddenText.getWindowToken(), 0);
		        
			    // Switching tabs swaps the current plate. The vehicle tab refreshes its layout and
			    // restores the first stored plate, and the checks tab restores the second. The
			    // info tab leaves the plate unchanged.
			    if(tabId.equals("vehicle"))
			    {
			    	((CarSpotterApp)TabsActivity.this.getApplication()).getLayoutCheckVehicle().updateLayout();
			    	((CarSpotterApp)TabsActivity.this.getApplication()).setPlaca(((CarSpotterApp)TabsActivity.this.getApplication()).getPlacaFirst());	    	
			    }
			    else if(tabId.equals("checks"))
			    {
			    	((CarSpotterApp)TabsActivity.this.getApplication()).setPlaca(((CarSpotterApp)TabsActivity.this.getApplication()).getPlacaSecond());
			    }
			    
			}  
	    	
	    	}); 
	}


	@Override
	public void onResume() {
	    super.onResume();
	    // Without these forwards, the tab content activities would never be resumed or paused.
	    mlam.dispatchResume();
	}

	@Override
	public void onPause() {
	    super.onPause();
	    mlam.dispatchPause(isFinishing());
	}
	
	public void onBackPressed()
	{
	   super.onBackPressed();
	   finish();
	}
}
