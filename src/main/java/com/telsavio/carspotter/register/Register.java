package com.telsavio.carspotter.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;
import com.google.inject.Inject;
import com.telsavio.carspotter.R;
import com.telsavio.carspotter.checkvehicle.servicio.VehicleService;
import com.telsavio.carspotter.information.HelpRegister;
import com.telsavio.carspotter.main.CarSpotterApp;
import com.telsavio.carspotter.tabsactivity.TabsActivity;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * The first activation screen has the objective to ask for the user's mail,
 * which is then stored by the application.
 * 
 */
public class Register extends RoboActivity {

	@InjectView(R.id.editTextRegisterEmail1)
	private EditText email;
	@InjectView(R.id.editTextRegisterEmail2)
	private EditText emailConf;
	@InjectView(R.id.buttonRegisterContinue)
	private Button continues;
	@InjectView(R.id.buttonRegisterSkip)
	private Button skip;
	@Inject
	private VehicleService service;
	private Menu menu;
	/**
	 * Records whether the menu factory has been installed. LayoutInflater accepts setFactory only
	 * once and throws on a second call, so onCreateOptionsMenu installs it only on the first menu
	 * creation.
	 */
	private int menuCreated=0;
	
  	@Override
  	public void onCreate(Bundle savedInstanceState){
      
    	super.onCreate(savedInstanceState);
    	
        setContentView(R.layout.register);
      
        //Flurry event - 0.1 Register details
        FlurryAgent.onEvent("0.1 - Register details");
        Log.d("flurry","Sending event - 0.1 - Register Details");
        
        setup();     
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        
        //Flurry End Session 
        FlurryAgent.onEndSession(this);
        Log.d("flurry","Ending session from Register details");
        
    } 
    
    /**
     * This method is the event handler for the continue button or skip button
     * 
     */
    public void setup(){
    	
    	//Handling click on the Skip button
    	skip.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//Start the first activity - TabsActivity
				Intent cont = new Intent(Register.this, TabsActivity.class);
    	        startActivity(cont);
    	        // Finishing right after starting the tabs, here and after a valid Continue, keeps
    	        // back from returning to the registration screen.
    	        finish();
			}
    		
    	});
    	
    	//Handling click on the Continue button
    	continues.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
	        	// Both fields are trimmed before they are compared, so surrounding spaces never
	        	// cause a mismatch.
	        	String emailFirst = email.getText().toString().trim();
	        	String emailConfiguration = emailConf.getText().toString().trim();
	        	// Verify whether the email is correct, i.e. both emails are the same
	        	if(((CarSpotterApp)getApplication()).checkEmails(emailFirst, emailConfiguration, getDialogContext()).compareTo("ok")==0)
	        	{
	        		// If it is fine, store the email in the application and register the first use
	        		((CarSpotterApp)getApplication()).setEmail(emailFirst);
	        		service.insertfirstUse(emailFirst);
	        		
	        		Intent cont = new Intent(Register.this, TabsActivity.class);
	        		startActivity(cont);
	        		finish();
   	        	}
			}
    		
    	});
    }
    
	/**
	 * When this activity runs as a child of another, dialogs use the parent as context; otherwise
	 * they use this activity.
	 */
	private Context getDialogContext() {
		Context context;
		if (getParent() != null) context = getParent();
		else context = this;
		return context;
	} 
    
    @Override
    public boolean onCreateOptionsMenu(Menu _menu) {
        menu = _menu;
        // Inflate the menu_help.xml file
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_help, _menu);          
        // Configure the menu background                	
    	if(menuCreated==0){
        	setMenuBackground();
        	menuCreated=1;
        }
        return true;
    }
    
    /**
     * This method detects which menu option was clicked and call the correspondent method
     * 
     * @return true that menu item is performed
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        	boolean checking=false;
            switch (item.getItemId()){
                case R.id.help:
                	Intent help = new Intent(getApplicationContext(), HelpRegister.class);
                    help.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                	startActivity(help);
                	checking=true;  
                	break;
                default:
                	// Any other item gets the default handling.
                	checking=super.onOptionsItemSelected(item);
                	break;
            }
           return checking;
    }
    
    /**
     * This method configures the menu background
     */
 	protected void setMenuBackground(){
 		getLayoutInflater().setFactory( new LayoutInflater.Factory() {	
 				
 				public View onCreateView( String name, Context context, AttributeSet attrs ) {
 					
 					// Only the icon menu item view is replaced. Every other name returns null, so
 					// the inflater creates it the usual way.
 					if ( name.equalsIgnoreCase( "com.android.internal.view.menu.IconMenuItemView" ) ) {
 						try { 
 							LayoutInflater f = getLayoutInflater();
 							final View view = f.createView( name, null, attrs );		
 							// The background is set in a later message, after the inflater has
 							// finished with the view.
 							new Handler().post( new Runnable() {
 								public void run () {
 									view.setBackgroundResource( R.drawable.black_background );
 								}
 							} );
 							return view;
 						}
 						catch ( InflateException e ) {}
 						catch ( ClassNotFoundException e ) {}
 					}
 					// This is also reached when creating the view throws, which leaves creation to
 					// the inflater's default path.
 					return null;
 				}
 	 	    });
 	 }
    
}
