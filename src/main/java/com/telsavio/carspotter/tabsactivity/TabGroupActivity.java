package com.telsavio.carspotter.tabsactivity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.flurry.android.FlurryAgent;
import com.telsavio.carspotter.R;
import com.telsavio.carspotter.information.Help;
import com.telsavio.carspotter.main.CarSpotterApp;

import java.util.ArrayList;

import roboguice.activity.RoboActivityGroup;

/**
 * This class takes care of creating the view hierarchy of the navigation in the 
 * application, so this is the main class because a TabHost requires a main Activity 
 * to host the tabs. 
 * Then, the TabHost requires a View for each tab (a given Intent specification)
 */


public class TabGroupActivity extends RoboActivityGroup{

    /**
     * Stack of child activity ids in the order they were started; the last entry is the child on
     * screen.
     */
    private ArrayList<String> mIdList;
    private TabGroupActivity parentActivity;
    private Menu menu;
    private int menuCreated=0;
    private int flag=0;

    /**
     * This method makes the initial configuration of the activity and it create a 
     * list to keep track of the activities being used in the application
     * 
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);     
            if (mIdList == null) mIdList = new ArrayList<String>();
    }
   
    /**
     * This method is called by the child to finish it from them. In that way, if it detects 
     * that there are no more activities in the hierarchy, then it finishes this activity, 
     * otherwise it shows the previous activity again. If the finished activity was the 
     * preReport activity, then it is destroyed.
     *  
     * @param Child contains the activity to be finished
     */
    public void finishFromChild(Activity child) {
            LocalActivityManager manager = getLocalActivityManager();
            // Pops the top id, so the list must not be empty. When that was the last entry, every
            // child is removed and the group finishes.
            int index = mIdList.size()-1;
            String previousActivity = mIdList.get(index);
            mIdList.remove(index);
            index--;
            if (index < 0) {
                    manager.removeAllActivities();
                    //Flurry session ending
                    FlurryAgent.onEndSession(this);
                    Log.d("flurry","Ending session from finish from child");          
                    finish();
            } else {
            	// In the case that we were in the preReport activity then it is possible to destroy it 
            	if(previousActivity.equals("preReport")){
            		
            		// Destroying preReport means the next start creates it anew instead of reusing
            		// the old instance.
            		manager.destroyActivity(previousActivity,true);	
            		Log.d("Billing service", "UnBinded");
            	}	
               // The new top child is restarted with its own original intent, so its window
               // becomes the content again.
               String id = mIdList.get(index);
               Intent lastIntent = manager.getActivity(id).getIntent();
               Window newWindow = manager.startActivity(id, lastIntent);
               setContentView(newWindow.getDecorView());
            }
    }
   
    /**
     * This method is executed to start a new child activity
     * 
     * @param Id desired activity name
     * @param intent contains the activity to be created
     */
    public void startChildActivity(String Id, Intent intent) {
            // The id is pushed only when a window was returned. An id already in the list is
            // pushed again, so it can appear twice.
            Window window = getLocalActivityManager().startActivity(Id,
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            if (window != null) {
                    mIdList.add(Id);
                    setContentView(window.getDecorView());
            }
    }
   
    /**
     * Capture the key down of the device
     * 
     * @param KeyCode
     * @param Event
     * @return true that the event was consumed
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK)
            {
            	// Back is consumed on key down so that it acts only once, when onKeyUp sees the
            	// release.
            	return true;
            }
                  
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Capture the key up of the device
     * 
     * @param KeyCode
     * @param Event
     * @return true that the event was consumed
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	
            if (keyCode == KeyEvent.KEYCODE_BACK) 
            {
            	onBackPressed();
            	return true;
            }
            
            return super.onKeyUp(keyCode, event);
    }

    /**
     * This method checks when the back button is pressed. In that case, it 
     * goes back and finish that activity of the hierarchy to show the previous one, 
     * until there is only one left
     * 
     */
    public void onBackPressed() {
    	
    		InputMethodManager imm= (InputMethodManager) getApplication().getSystemService(Activity.INPUT_METHOD_SERVICE);
    	    // Back does nothing while the soft keyboard is accepting text.
    	    if(!imm.isAcceptingText()){ 
    	    
		        int length = mIdList.size();
		        // With more than one child, only the top one is finished. Finishing a child of an
		        // activity group calls finishFromChild, which pops it from mIdList.
		        if (length > 1) {
		        	String actualActivity = mIdList.get(length-1);
		        	Activity current = getLocalActivityManager().getActivity(mIdList.get(length - 1));
		            current.finish();
		            //Leaving the report: reset the purchase flag and go back one more level
		            if((length==3)&&(actualActivity.equals("Report"))){
		            	// Leaving Report at depth three, the recursive call sees two entries and
		            	// pops one more level, ending on the first child.
		            	Log.d("BackPressed","Enter to the double back pressed");
		            	((CarSpotterApp) getApplication()).purchaseSucceed=false; //Cancel the flag that consume the report
		            	onBackPressed();
		            }
        		} else {
                   // Close the database
                    ((CarSpotterApp)getApplication()).getAdapter().close();
                    
                    // Only one child is left here, so back leaves the group entirely, after the
                    // database adapter has been closed.
                    LocalActivityManager manager = getLocalActivityManager();
                    manager.removeAllActivities();
                    //Flurry session ending
                    FlurryAgent.onEndSession(this);
            		Log.d("flurry","Ending Sessions from onBackPressed");
                    
                    finish();
        		}
    	    }
    }

    /**
     * This method inflates the Menu Help
     * 
     * @param _menu that contains the application menu already configured
     * @return true if it is created
     */
    @Override
    public boolean onCreateOptionsMenu(Menu _menu) {
            menu=_menu;   
            // Inflate the menu_help.xml file
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_help, _menu);
            if(menuCreated==0){
            	menuCreated=1;
            }
            return true;
    }
    

    /**
     * This method is used from the child activities and is executed when then menu is clicked, this
     * is because to know if it was execute from the own child activity or not, whether from the first 
     * layout of the Check a Vehicle to not select the Help of it because it is the same that the 
     * Information Help
     * 
     * @param flag that indicates with value 1 or 0 if it was executed from the first layout of preReport
     * 
     */
    public void fromMenu(int _flag){
    	flag=_flag;
    }
    
   /**
    * This method is used to get the TabGroupActivity to start the help menu option activity
    * 
    * @param tba the TabGroupActivity used to start the help activity
    */
    public void sendMenuData(TabGroupActivity tba){
    	// Must be called before the help option is used, because onOptionsItemSelected starts help
    	// through this reference.
    	parentActivity = tba;
    }
    
    /**
     * This method detects which menu option was clicked and call the correspondent method
     * 
     * @return true that menu item is performed
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        	boolean checking=false;
        	int length;
        	Intent help=null;

            switch (item.getItemId()){
                case R.id.help:
                	// Help is not pushed again when it is already the top child. It is started
                	// through parentActivity, not through this group.
                	length = mIdList.size();	
                	// Start the help activity unless it is already being shown
	                		if(!mIdList.get(length-1).equals("help")){ 	 	    				                   	 	        		
	                		help = new Intent(getApplicationContext(),Help.class);
							parentActivity.startChildActivity("help",help);
	                		}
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
     * Set the background property of the Menu
     * 
     */
 	protected void setMenuBackground(){
 		getLayoutInflater().setFactory( new LayoutInflater.Factory() {	
 				
 				public View onCreateView( String name, Context context, AttributeSet attrs ) {
 					
 					// Only the icon menu item view is replaced. Every other name returns null for
 					// default creation, including when createView throws.
 					if ( name.equalsIgnoreCase( "com.android.internal.view.menu.IconMenuItemView" ) ) {
 						try { 
 							LayoutInflater f = getLayoutInflater();
 							final View view = f.createView( name, null, attrs );		
 							// Deferred to a later message, after the inflater has finished with
 							// the view.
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
 					return null;
 				}
 	 	    });
 	}
	
	/**
     * This method finishes the application
     */ 	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Destroying this group ends the whole process with System.exit(0); the adapter is closed
		// before that.
		((CarSpotterApp) this.getApplication()).getAdapter().close();
		System.exit(0);
	} 
}
