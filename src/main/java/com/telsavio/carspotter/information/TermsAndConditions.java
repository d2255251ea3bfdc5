/*
 * Shows the terms and conditions page inside a tab hosted by a TabGroupActivity. onCreate
 * registers the activity with its parent for menu data, then picks a layout by network state:
 * online it loads the terms page into a WebView, offline it shows the error layout.
 * HelloWebViewClient keeps ordinary links inside the same WebView and sends mailto links to
 * sendEmail. onKeyDown turns the back key into WebView history navigation while there is history
 * to go back to.
 */
package com.telsavio.carspotter.information;

import android.content.Intent;
import android.net.MailTo;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.telsavio.carspotter.R;
import com.telsavio.carspotter.main.CarSpotterApp;
import com.telsavio.carspotter.tabsactivity.TabGroupActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import roboguice.activity.RoboActivity;

public class TermsAndConditions extends RoboActivity{
	TextView terms;
	WebView webview;
	private TabGroupActivity parentActivity;

	
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_conditions);
		
		FlurryAgent.onEvent("4.0 - Terms & Conditions");
		Log.d("flurry", "Sending event - 4.0 - Terms & Conditions");
		
		// The parent must be a TabGroupActivity, because the cast throws a ClassCastException
		// otherwise.
		parentActivity = (TabGroupActivity) getParent();
		parentActivity.sendMenuData(parentActivity);
		setupRedBanner();
		
		if(((CarSpotterApp)getApplication()).isNetworkAvailable())
		{
			// Setting the content view again replaces the view tree, so the banner text set above
			// is lost and has to be set again below.
			setContentView(R.layout.terms_conditions);
			
			FlurryAgent.onEvent("4.0 - Terms & Conditions");
			Log.d("flurry", "Sending event - 4.0 - Terms & Conditions");

			setupRedBanner();
			
			showWebview();
		}
		else
		{
			// With no active network the WebView is never created, so webview stays null and
			// onKeyDown falls through to the default back behaviour.
			setContentView(R.layout.error_page);
		}
			setupRedBanner();
	}

	private void showWebview() {
		
			webview = (WebView) findViewById(R.id.webview);
            webview.setWebViewClient(new HelloWebViewClient());
            // JavaScript is turned on so the terms page can run its scripts.
            webview.getSettings().setJavaScriptEnabled(true);

            webview.loadUrl("https://www.terms.example/cms/carspotters/termsconditions.html");
		}
	 //////////////////////////////////////////////////////////////////////////////////////////
    // Helper: Sets up the UI.
    ////////////////////////////////////////////////////////////////////////////////////////// 
    
	//Store info of file in a string
	private void setupUI() {
			// Lines are appended without separators, so the file is joined into one string before
			// Html.fromHtml parses it.
			String cadena="";
			
			//Read file
		    BufferedReader in = new BufferedReader(new InputStreamReader (getResources().openRawResource(R.raw.terms_and_conditions)));
				String strLine = null;
			        try {
			        	
			        	//repeat until all lines is read
						while ((strLine = in.readLine()) != null){
						    cadena += strLine;
						}
			        	
			        } catch (IOException e) {
						e.printStackTrace();
					}    	
			
		    TextView genericText = (TextView) findViewById(R.id.textView1);
			genericText.setText(Html.fromHtml(cadena));
			genericText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public void setupRedBanner(){
		((TextView)this.findViewById(R.id.textViewRedBanner)).setText("Terms");
	}
	
	/**
	 * Builds an ACTION_SEND intent whose only recipient is the given address, with an empty
	 * subject and body, and lets the user pick a mail app from a chooser.
	 */
	public void sendEmail(String email){
		
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {email});
		String mySubject = "";
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mySubject);
		String myBodyText = "";

		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, myBodyText);

		startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		
		
	}


	 /////////////////////////////////////////////////////////////////////////////////////////
    // Innerclass: HelloWebViewClient.
    ////////////////////////////////////////////////////////////////////////////////////////

	private class HelloWebViewClient extends WebViewClient {
        
		/**
		 * Returning true tells the WebView that this client has handled every navigation itself,
		 * so each link is either loaded here by loadUrl or turned into an email.
		 */
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// Only a URL with the mailto: scheme goes to the mail chooser.
			if(MailTo.isMailTo(url)){
				MailTo mt = MailTo.parse(url);
				String email = mt.getTo();
				sendEmail(email);
				// Reloading keeps the current page on screen after the mail chooser opens.
				view.reload();
			}
			else{
				view.loadUrl(url);
			}
			
            return true;
        }
    }
	
	 /////////////////////////////////////////////////////////////////////////////////////////
    // Keydown events.
    ////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // webview is only set up when the network was available
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview != null && webview.canGoBack()) {
        	webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
