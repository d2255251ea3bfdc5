/*
 * Shows a vehicle registration entry screen, checks the typed plate against a pattern, and moves
 * the user on to a pre-report screen or an error. A check comes from the button or the keyboard
 * action: the text is cleaned and validated, stored on the application object, and then either
 * opens the pre-report at once or, when the service reports 0 for the plate, calls saveData on a
 * background thread behind a waiting dialog. LoadingDataHandler then reads the shared flag field
 * and the application's error code to pick the next screen. Views are looked up in init, so init
 * must run only after the vehicle layout is set.
 */
package com.telsavio.carspotter.checkvehicle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.inject.Inject;
import com.telsavio.carspotter.APIException;
import com.telsavio.carspotter.R;
import com.telsavio.carspotter.checkvehicle.servicio.VehicleService;
import com.telsavio.carspotter.information.AboutUs;
import com.telsavio.carspotter.main.CarSpotterApp;
import com.telsavio.carspotter.tabsactivity.TabGroupActivity;
import com.telsavio.carspotter.util.WaitingDialogHandler;

import java.util.regex.Pattern;

import roboguice.activity.RoboActivity;
import roboguice.util.RoboThread;

public class CheckVehicle extends RoboActivity {
	private EditText plate;
	private Pattern platePattern;
	private Button checkVehicle;
	private Button carreport;
	private TabGroupActivity parentActivity;
	private LoadingDataHandler loadingDataHandler;
	/**
	 * Set to null before each check and set to the exception text when the background save throws
	 * APIException; postAction treats any non-null value as a failed lookup.
	 */
	private String flag;
	/**
	 * Set to 1 by the keyboard action while a fetch it started is running, so further editor
	 * actions are ignored until the background thread or postAction resets it to 0. The button
	 * path never sets it.
	 */
	private int flagkeyboard = 0;

	@Inject
    private VehicleService service;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CarSpotterApp app = (CarSpotterApp) getApplication();
        // Hands this instance to the application object each time the activity is attached to a
        // window.
        app.setLayoutCheckVehicle(this);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.menu_help, menu);
    	setMenuBackground();
    	return true;
    }
    
    
    protected void setMenuBackground(){

    	// The factory intercepts only the icon menu item class. It builds that view itself and
    	// posts the background change to run after the current inflation call returns. Returning
    	// null for every other name, or after an inflation or class lookup failure, lets the
    	// inflater create the view in its default way.
    	getLayoutInflater().setFactory( new LayoutInflater.Factory() {

    		public View onCreateView(String name, Context context, AttributeSet attrs) {

    			if ( name.equalsIgnoreCase( "com.android.internal.view.menu.IconMenuItemView" ) ) { 
                    try {   
                        LayoutInflater li = getLayoutInflater();
                        final View view = li.createView( name, null, attrs );

                        new Handler().post( new Runnable() {
							public void run() {
                                   view.setBackgroundResource( R.drawable.black_background ); 
                            }
                    } );
                    return view;
                } catch ( InflateException e ) {

                } catch (ClassNotFoundException e){

                }
            }
            return null;
            }
    	});
    }
    
    
    @Override
	public void onResume(){
		super.onResume();
		// The hosting activity is cast to TabGroupActivity, so this screen must run inside one.
		parentActivity = (TabGroupActivity) this.getParent();
		parentActivity.sendMenuData(parentActivity);
    }
    
    public void clearView() {
    	plate.setText("");
    }
    
    public void init() {
    	checkVehicle = (Button) findViewById(R.id.buttonVehicleCheckvehicle);
    	carreport = (Button) findViewById(R.id.buttonCheckVehicleMore);
    	plate = (EditText) findViewById(R.id.editTextVehiclePlate);
    	
    	setupRedBanner();
    	setupUI();
    	clearView();
    	// On focus the field centres its text, drops the hint, keeps the screen on and forces the
    	// soft keyboard. On losing focus it restores the left-aligned hint layout.
    	plate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
    		
			public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
            	plate.setGravity(Gravity.CENTER);
            	plate.setPadding(0, 0, 0, 0);
            	plate.setHint("");
            	plate.setKeepScreenOn(true);
        		InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                } else {
        	    plate.setGravity(Gravity.LEFT);
        		plate.setPadding(0, 4, 0, 0);
        		plate.setHint("      ENTER REG");
        		plate.setKeepScreenOn(false);
                }

            }

        });
    }
    
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		CarSpotterApp app = (CarSpotterApp) getApplication();
		// Same layout choice as updateLayout, repeated when the activity is reused with a new
		// intent.
		if (app.isNetworkAvailable()) {
			setContentView(R.layout.vehicle);
			FlurryAgent.onEvent("1.0 - Home");
			Log.d("flurry", "Sending event - 1.0 Home");
			init();
		} else {
			setContentView(R.layout.error_page);
		}
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Matching uses matches(), which needs the whole string to fit one alternative, so the ^
        // and $ on the first and last alternatives change nothing. For example "AB12CDE" fits the
        // final two-letters, two-digits, three-letters form, and "1234" fits the
        // three-to-five-digit form.
        platePattern = Pattern.compile("^[0-9]{3,5}|[0-9]{1,4}[A-Z]{1,3}|[A-Z]{1,3}[0-9]{1,4}|[A-Z]{2}[0-9]{6}|[A-Z][0-9]{5,6}|[A-Z]{3}[0-9]{1,3}[A-Z]|[A-Z][0-9]{1,3}[A-Z]{3}|[0-9]{3}[A-Z][0-9]{3}|[A-Z]{2}[0-9]{2}[A-Z]{3}$");
        // The pattern is compiled before the layout is built because the listeners wired in init
        // call checkPlate.
        updateLayout();
    }
    
    public void updateLayout() {
    	CarSpotterApp app = (CarSpotterApp) getApplication();
    	if (app.isNetworkAvailable()) {
			setContentView(R.layout.vehicle);
			FlurryAgent.onEvent("1.0 - Home");
			Log.d("flurry", "Sending event - 1.0 Home");
			init();
		} else {
			setContentView(R.layout.error_page);
		}
    }
    /**
     * Uses the checkVehicle, carreport and plate fields, so init must have found those views
     * first.
     */
    public void setupUI() {
		TextView moreAbout = (TextView) findViewById(R.id.textView2);
		
		// Get access to parent activity
		parentActivity = (TabGroupActivity) this.getParent();
		
		// Set click listener for the "More" text view; when clicked start child activity
		moreAbout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				Intent about = new Intent(getApplicationContext(),
						AboutUs.class);
				parentActivity.startChildActivity("about", about);
			}
		});
		
		// Check button click
		checkVehicle.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) { 
		
        		InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        		
        		inputMethodManager.hideSoftInputFromWindow(checkVehicle.getWindowToken(), 0);
        		
				// Spaces are removed and the text is uppercased, so " ab12 cde" becomes "AB12CDE"
				// before validation.
				String plateNumber = plate.getText().toString().replaceAll(" ", ""); 
				
				plateNumber = plateNumber.toUpperCase();
				
				flag = null;
				
				int errores = checkPlate(plateNumber);
				
				CarSpotterApp app = (CarSpotterApp) getApplication();

				// The plate is stored on the application even when it fails validation.
				app.setPlacaFirst(plateNumber);
				
				app.setPlaca(plateNumber);
				
				if(errores==0)
				{	
					// A result of 0 starts a network fetch; any other value opens the pre-report
					// straight away.
					int flagdatabase = service.isPlateAvailable(plateNumber);
					
					if(flagdatabase==0)
					{
						getDataInternet();
					}
					else
					{
						Intent prereport = new Intent(CheckVehicle.this,
								CheckVehiclePreReport.class);
						parentActivity.startChildActivity("preReport", prereport);
					}
				}

			}
	         
		});
		
		carreport.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				Intent about = new Intent(getApplicationContext(),
						AboutUs.class);
				parentActivity.startChildActivity("about", about);
			}
		});
		
		
		plate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	   			 
			public boolean onEditorAction(TextView textView, int i,
					KeyEvent keyEvent) {
				
				if(flagkeyboard == 0)
				{
			
	        		InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        		
	        		inputMethodManager.hideSoftInputFromWindow(checkVehicle.getWindowToken(), 0);
					
					String plateNumber = plate.getText().toString().replaceAll(" ", "");
					
					plateNumber = plateNumber.toUpperCase();
					
					flag = null;
					
					int errores = checkPlate(plateNumber);
					
					CarSpotterApp app = (CarSpotterApp) getApplication();
					
					app.setPlaca(plateNumber);
					
					app.setPlacaFirst(plateNumber);
					

					if(errores==0)
					{
						int flagdatabase = service.isPlateAvailable(plateNumber);
						
						if(flagdatabase==0)
						{
							// Raised before the fetch starts so that repeated editor actions
							// during the load do nothing.
							flagkeyboard = 1;
							getDataInternet();
						}
						else
						{
							Intent prereport = new Intent(CheckVehicle.this,
									CheckVehiclePreReport.class);
							parentActivity.startChildActivity("preReport", prereport);
						}
					}

				}
				
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs.
				return false;
			}

		});
	}
    
    /**
     * Returns 0 for a valid plate and 1 otherwise. On a mismatch it first shows a non-cancelable
     * alert. An empty string matches no alternative, so it counts as invalid.
     */
    public int checkPlate(String plateNumber) {
    	
    	int errors = 0;
    	
    	plateNumber = plateNumber.toUpperCase();
    	
    	if( !platePattern.matcher( plateNumber.trim() ).matches() )
    	{
    		
			AlertDialog.Builder builder = new AlertDialog.Builder(getDialogContext());
			builder.setMessage("Please enter a valid registration number.").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener(){

				public void onClick(DialogInterface arg0, int arg1) {
					
				}
			});
			
			AlertDialog alert = builder.create();
			alert.show();
			errors = 1;
			
    	}
    	
    	return errors;
    }
    
	public void setupRedBanner() {
		TextView titleBannerText = (TextView) findViewById(R.id.textViewRedBanner);
		titleBannerText.setText("Carspotter Car Check");

	}
	
    /**
     * Prefers the parent tab activity as the dialog context and falls back to the application
     * context when there is no parent.
     */
    private Context getDialogContext() {
		Context context;
		if (getParent() != null)
			context = getParent();
		else
			context = getApplicationContext();
		return context;
	}
    
    /**
     * The waiting dialog is shown on the calling UI thread, and the save then runs on a
     * RoboThread. That thread reads the plate back from the application object, so callers must
     * store it first, as both listeners do.
     */
    public void getDataInternet() {
    	loadingDataHandler = new LoadingDataHandler(getDialogContext());
    	loadingDataHandler.show();
    	
        new RoboThread() {
            @Override
            public void run() {
                try {   
                	CarSpotterApp app = (CarSpotterApp) getApplication();
    	        	String placa = app.getPlaca();
    	        	service.saveData(placa);
    	        	// Reset before close so that a new keyboard action is accepted once loading
    	        	// ends.
    	        	flagkeyboard = 0;
    	    		loadingDataHandler.close();

                }
                catch(APIException e) {
					// A non-null flag sends postAction down the error branch even when close
					// reports success.
					flag=e.toString();
    	        	flagkeyboard = 0;
    	    		loadingDataHandler.close();
                }
                catch (Exception e) {
                    // Other exceptions pass their message to close and leave flag unchanged.
                    loadingDataHandler.close(e.getMessage());
                	flagkeyboard = 0;
                }
            }
        }.start();
    }
    
    class LoadingDataHandler extends WaitingDialogHandler {
		public LoadingDataHandler(Context ctx) {
			super(ctx);
		}
		
		/**
		 * On success, a null flag opens the pre-report. Otherwise error code "3" or "4" shows a
		 * not-found alert, and any other code opens the Error screen. After either branch, the
		 * checks activity, if one is registered, is told to refresh. flagkeyboard is cleared
		 * whether or not the load succeeded.
		 */
		public void postAction(boolean success) {
			if (success) {

				CarSpotterApp app = (CarSpotterApp) getApplication();
				
				String error = app.getError();
				
				if(flag==null)
				{
					Intent prereport = new Intent(CheckVehicle.this,CheckVehiclePreReport.class);
					parentActivity.startChildActivity("preReport", prereport);
					flagkeyboard = 0;
				}
				else
				{
					if(error.equals("3")||error.equals("4"))
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(getDialogContext());
						builder.setMessage("Sorry we cannot find a record of the registration").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener(){
	
							public void onClick(DialogInterface arg0, int arg1) {
								
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
					else
					{
						Intent error2 = new Intent(CheckVehicle.this,com.telsavio.carspotter.Error.class);
						parentActivity.startChildActivity("Error", error2);
						
					}
					
				}
				
				if(app.getChecksactivity() != null)
				{
					app.getChecksactivity().updateDateBase();
				}
				
				flagkeyboard = 0;
				
			}
			
			flagkeyboard = 0;
		}
	}
    
}
