/*
 * Shows a free summary of the vehicle for the current plate and sells the full report through
 * in-app billing. onCreate creates the billing observer. init then reads the plate from the
 * application object, loads the price synchronously and fills the screen from the service's
 * pre-report JSON. The buy path runs in this order: the email check, the terms panel, and Accept
 * calling checkBillingSupported. When the observer's onBillingSupported reports support, it calls
 * getDataInternet, which shows a waiting dialog and requests the purchase on a worker thread. The
 * purchase callbacks download the report and close that dialog. The flag field carries an error
 * string from the worker and callbacks to LoadingReportData.postAction, where null means success.
 */
package com.telsavio.carspotter.checkvehicle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.inject.Inject;
import com.telsavio.carspotter.APIException;
import com.telsavio.carspotter.R;
import com.telsavio.carspotter.billing.BillingService;
import com.telsavio.carspotter.billing.Consts;
import com.telsavio.carspotter.billing.PurchaseObserver;
import com.telsavio.carspotter.billing.ResponseHandler;
import com.telsavio.carspotter.checkvehicle.servicio.VehicleService;
import com.telsavio.carspotter.main.CarSpotterApp;
import com.telsavio.carspotter.tabsactivity.TabGroupActivity;
import com.telsavio.carspotter.util.WaitingDialogHandler;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;
import roboguice.util.RoboThread;

/**
 * This class shows the pre-report of the vehicle and lets the user buy the
 * full report
 */
public class CheckVehiclePreReport extends RoboActivity {

	@InjectView(R.id.editTextVehicleEmail) private EditText emailBuy;
	/**
	 * Red banner text: it shows the plate normally and "Terms & Conditions" while the terms panel
	 * is open. Accept, Cancel and Back each restore the plate.
	 */
	private TextView redLabelText;

	@InjectView(R.id.EditTextVehicleEmailConfirm) private EditText emailBuyConf;
	@InjectView(R.id.buttonVehicleBuy) private Button buyReport;
	/**
	 * Tab group host, taken from getParent in setupUI, used to push the Report or Error child
	 * activity.
	 */
	private TabGroupActivity parentActivity;
	private WebView webview;
	private RelativeLayout termsLayout;

	private String plate;
	public String TAG = "CheckVehiclePreReport";
	@Inject private VehicleService service;
	private JSONObject sqlData;
	/**
	 * Dialog ids handled by onCreateDialog.
	 */
	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	@Inject private BillingService billingService;
	private TextView terms;
	/**
	 * Error text: null means no error. It is set by the purchase worker or the purchase callback
	 * and read in LoadingReportData.postAction.
	 */
	private String flag = null;
	private String productID;
	/**
	 * Static and replaced on each purchase attempt in getDataInternet. The billing callbacks and
	 * the timeout thread dereference it, so they rely on getDataInternet having run first.
	 */
	private static LoadingReportData loadReportData;
	private BillingObserver observer;
	private Handler handler;
	private String productPrice;

	/**
	 * Set true when the terms are accepted, and cleared when a purchase response arrives or the
	 * waiting dialog's postAction runs. In this class it is only read in a log line.
	 */
	private boolean wasBuyButtonPressed = false;
	private LoadingProductPrice loadProductPrice;
	/**
	 * Tracks whether the terms panel is visible, so onBackPressed closes the panel instead of
	 * finishing.
	 */
	private boolean isTermsOn = false;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		//We inflate the help menu
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_help, menu);
		
		//Lets change the background
		setMenuBackground();
		return true;
	}
	
	/**
	 * Installs a LayoutInflater factory that intercepts only the internal icon menu item view and
	 * gives it a black background. For any other name, or when creation throws, it returns null so
	 * the default inflation proceeds.
	 */
	protected void setMenuBackground(){

	    getLayoutInflater().setFactory(new LayoutInflater.Factory() {

	        @Override
	        public View onCreateView(String name, Context context, AttributeSet attrs) {

	            if ( name.equalsIgnoreCase( "com.android.internal.view.menu.IconMenuItemView" ) ) {

	                try {

	                    LayoutInflater f = getLayoutInflater();
	                    final View view = f.createView( name, null, attrs );

	                    // The background is posted to a Handler so it is applied after the factory
	                    // has returned the view, not while it is being created.
	                    new Handler().post( new Runnable() {
	                        public void run() {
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
	    } );
	}






	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_vehicle_pre_report);
		// Billing setup runs before init so the observer exists before onStart registers it and
		// before any buy action can reach the billing callbacks.
		initBillingVariables();
		init();
		//Update dbHistory with recent checks
		if(((CarSpotterApp) this.getApplication())
				.getChecksactivity()!=null){
			((CarSpotterApp) this.getApplication())
			.getChecksactivity().updateDateBase();			
		}

	}

	/**
	 * Initialize the variables necessaries for CheckVehicle
	 */
	public void init() {

		//FlurryAgent Reporting
		FlurryAgent.onEvent("1.1 - Results");
		Log.d("flurry", "Sending event 1.1 - Result");


		// The plate is captured here and written back with setPlaca on each buy click, so the
		// app-wide plate matches this screen at purchase time.
		plate = ((CarSpotterApp) this.getApplication()).getPlaca();
		wasBuyButtonPressed=false;

		// Must run before setupUI, which writes productPrice onto the button and compares it with
		// the "Service Unavailable" text.
		getProductPrice();
		setupUI();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reusing the activity for a new intent re-fetches the price and rebuilds the screen for
		// the current plate.
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registration is paired with onStop's unregister. initBillingVariables also registers the
		// same observer once during onCreate.
		ResponseHandler.register(observer);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ResponseHandler.unregister(observer);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("Finish","Finish CheckVehiclePreReport Activity");
		billingService.unbind();

	}

	/**
	 * Initialize the variables of Billing Library and register the purchase
	 * observer
	 */
	public void initBillingVariables() {

		handler = new Handler();
		observer = new BillingObserver(handler);
		billingService.setContext(null);
		Log.d("Billing service", "Binding billing service");
		ResponseHandler.register(observer);
	}



	/**
	 * Inflate the view with the data obtained from the Server
	 */
	private void setupUI() {

		termsLayout = (RelativeLayout) findViewById(R.id.webViewAgree);
		// The terms panel stays hidden until both emails are confirmed.
		termsLayout.setVisibility(RelativeLayout.GONE);
		showWebview();
		parentActivity = (TabGroupActivity) getParent();

		// Pre-report lookup for the plate stored in the application, read with the keys Make,
		// Model, Date, Fuel, Engine and Colour.
		sqlData = service.getPreReport(((CarSpotterApp) this.getApplication())
				.getPlaca());

		setupRedBanner();

		TextView Make = (TextView) findViewById(R.id.textViewVehicleMake);
		TextView Model = (TextView) findViewById(R.id.TextViewVehicleModel);
		TextView Date = (TextView) findViewById(R.id.TextViewVehicleDate);
		TextView Fuel = (TextView) findViewById(R.id.textViewVehicleFuel);
		TextView Engine = (TextView) findViewById(R.id.TextViewVehicleEngine);
		TextView Colour = (TextView) findViewById(R.id.textViewVehicleColour);

		// A missing key throws JSONException and skips every field after it. For example, if Fuel
		// is absent, Engine and Colour keep their layout defaults.
		try {
			Make.setText(sqlData.getString("Make"));
			Model.setText(sqlData.getString("Model"));
			// Only the first four characters are shown, so "2007-03-01" displays as "2007".
			Date.setText(sqlData.getString("Date").substring(0, 4));
			Fuel.setText(sqlData.getString("Fuel"));
			Engine.setText(sqlData.getString("Engine"));
			Colour.setText(sqlData.getString("Colour"));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		String email = ((CarSpotterApp) this.getApplication()).getEmail();
		emailBuy.setText(email);
		emailBuyConf.setText(email);
		buyReport.setText(productPrice);
		
		//If the service is unavailable the button gets no buy action
		if(!productPrice.equals("Service Unavailable")){
			
			buyReport.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {

					final String emailA = emailBuy.getText().toString().trim();
					String emailB = emailBuyConf.getText().toString().trim();

					// The warning appears only when both fields are empty. If just one is empty,
					// the pair still goes to checkEmails.
					if (((emailA.compareTo("") == 0) && (emailB.compareTo("") == 0))) {

						AlertDialog.Builder builder = new AlertDialog.Builder(
								getDialogContext());
						builder.setMessage(
								"Email is required to purchase a report")
								.setCancelable(false)
								.setPositiveButton("Ok",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {

											}
										});
						AlertDialog alert = builder.create();
						alert.show();

						// Verify the two emails are the same
					} else {

						// checkEmails compares the two addresses. Only an "ok" result opens the
						// terms panel below.
						String conf = ((CarSpotterApp) getApplication())
								.checkEmails(emailA, emailB, getDialogContext());
						int cache = 0;

						((CarSpotterApp) CheckVehiclePreReport.this
								.getApplication()).setPlaca(plate);
						// If the report was already purchased point the user
						// to the recent checks tab
						if (cache == 2) {

							AlertDialog.Builder builder1 = new AlertDialog.Builder(
									getDialogContext());
							builder1.setMessage(
									"Report already purchased, please use the 'Recent Checks' tab.")
									.setCancelable(false)
									.setPositiveButton(
											"Ok",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {


												}
											});
							AlertDialog alert1 = builder1.create();
							alert1.show();

						} else {
							Log.d(TAG, "conf = " + conf.toString() + " wasbuypressed = "
									+ wasBuyButtonPressed);
							if (conf.compareTo("ok") == 0) {// If emails
								// are the same
								termsLayout.setVisibility(RelativeLayout.VISIBLE);
								Button accept = (Button) findViewById(R.id.buttonAgree);
								Button cancel = (Button) findViewById(R.id.buttoncancel);
								isTermsOn = true;
								// We change the red label
								redLabelText.setText("Terms & Conditions");

								// Accept stores the email, records first use and checks billing
								// support. If billing is supported, the purchase continues only
								// through the observer's onBillingSupported callback. The panel
								// closes either way.
								accept.setOnClickListener(new Button.OnClickListener() {

									public void onClick(View v) {
										wasBuyButtonPressed = true;
										((CarSpotterApp) getApplication())
										.setEmail(emailA);
										service.insertfirstUse(emailA);
										service.insertfirstUse(emailBuy
												.getText().toString().trim());
										// When billing is unsupported, the localized help page
										// opens in a browser instead.
										if (!billingService
												.checkBillingSupported()) {// Billing
											// not supported
											billingNotSupported();
										} 
										termsLayout.setVisibility(RelativeLayout.GONE);
										isTermsOn = false;
										redLabelText.setText(((CarSpotterApp) getApplication()).getPlaca());

									}
								});

								cancel.setOnClickListener(new Button.OnClickListener() {

									public void onClick(View v) {
										termsLayout.setVisibility(RelativeLayout.GONE);
										isTermsOn = false;

										redLabelText.setText(((CarSpotterApp) getApplication()).getPlaca());
									}
								});

							}
						}
					}
				}
			});
		}
	}

	public void billingNotSupported() {
		// Builds the localized help URL and opens it with a view intent.
		String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));

		Uri helpUri = Uri.parse(helpUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
		startActivity(intent);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// The cannot-connect id builds a warning dialog. The billing-not-supported id opens the
		// help page directly, so no dialog is returned for it.
		switch (id) {
		case DIALOG_CANNOT_CONNECT_ID:
			dialog = createDialog(R.string.cannot_connect_title,
					R.string.cannot_connect_message);
			break;
		case DIALOG_BILLING_NOT_SUPPORTED_ID:
			String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));

			Uri helpUri = Uri.parse(helpUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
			startActivity(intent);
		default:
			break;
		}
		return dialog;
	}

	private Dialog createDialog(int titleId, int messageId) {
		// The help Uri is final so the Learn more listener can capture it. OK simply dismisses the
		// dialog.
		String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
		Log.i(TAG, helpUrl);
		final Uri helpUri = Uri.parse(helpUrl);

		AlertDialog.Builder builder = new AlertDialog.Builder(getDialogContext());
		builder.setTitle(titleId)
				.setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(messageId)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(R.string.learn_more,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										Intent.ACTION_VIEW, helpUri);
								startActivity(intent);
							}
						});
		return builder.create();
	}

	/**
	 * Replaces the language and/or country of the device into the given URL.
	 * 
	 * Put %lang% and/or %region% in help_url where the replacements should
	 * take place; both are replaced in lower case.
	 * 
	 * @param url
	 *            The url to get the language/country fields Return the new
	 *            string
	 */
	private String replaceLanguageAndRegion(String url) {
		// Substitute language and or region if present in string
		if (url.contains("%lang%") || url.contains("%region%")) {
			Locale locale = Locale.getDefault();
			// Replaces every occurrence of each token. For a default locale of en_GB, "%lang%"
			// becomes "en" and "%region%" becomes "gb". A URL with neither token is returned
			// unchanged.
			url = url.replace("%lang%", locale.getLanguage().toLowerCase());
			url = url.replace("%region%", locale.getCountry().toLowerCase());
		}
		return url;
	}

	/**
	 * Receives billing callbacks for this activity through the Handler created in
	 * initBillingVariables.
	 */
	private class BillingObserver extends PurchaseObserver {

		public BillingObserver(Handler handler) {
			super(CheckVehiclePreReport.this, handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {
			Log.i(TAG, "Is Billing supported: " + supported);
			if (supported) {// Is billing supported?
				// We start the purchase of SKU only if BILLING is supported on
				// the device otherwise we open the help page
				getDataInternet();
			} else {
				billingNotSupported();
			}
		}

		@Override
		public void onPurchaseStateChange(
				String signedData, String signature,
				Consts.PurchaseState purchaseStatus) {
			// Notify the user
			Log.i(TAG, "Purchase State Change to: " + purchaseStatus);

			// On PURCHASED, the full report is downloaded with the signature and signed data. A
			// failure is stored in flag before the dialog closes, so the later postAction routes
			// to the Error page.
			if (purchaseStatus == Consts.PurchaseState.PURCHASED) {// purchase
				// successful

				Log.d(TAG, "Purchase successfull");

				try {
					service.downloadFullReport(signature, signedData);// IF
					// purchase was succesfull the report is downloaded
				} catch (APIException e) {

					flag = e.toString();
					Log.d("Exception on purchase successful", flag + "");

				}
				// Closed with no message on success. The cancel and refund branches below pass a
				// message for the user.
				if (loadReportData.isShowing()) {
					loadReportData.close();
					Log.i(TAG, "Downloading dialog closed.");
				}// Close the downloading dialog
			} else if (purchaseStatus == Consts.PurchaseState.CANCELED) {// If the
				// purchase was cancelled
				Log.i(TAG, "System cancelled purchase");
				if (loadReportData.isShowing()) {
					loadReportData.close("Purchase Cancelled.");
					Log.i(TAG, "Downloading dialog closed.");
				}
			} else if (purchaseStatus == Consts.PurchaseState.REFUNDED) {
				Log.i(TAG, "purchase refunded");

				if (loadReportData.isShowing()) {

					loadReportData.close("Purchase refunded.");
					Log.i(TAG, "Downloading dialog closed.");
				}
			}

		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
				Consts.ResponseCode responseCode) {

			Log.d(TAG, request.mProductId + ": " + responseCode);
			// RESULT_OK only logs, and the dialog stays open until onPurchaseStateChange closes
			// it. A user cancel and every other code each close it with a message.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				Log.i(TAG, "purchase was successfully sent to server");

			} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
				Log.i(TAG, "user cancelled purchase");

				if (loadReportData.isShowing()) {
					loadReportData.close("Purchase Cancelled.");
					Log.i(TAG, "Downloading dialog closed.");
				}

			} else {
				Log.i(TAG, "purchase failed");

				if (loadReportData.isShowing()) {
					loadReportData.close("Purchase refunded.");
					Log.i(TAG, "Downloading dialog closed.");
				}
			}
			// Reset after any response, whatever the code.
			wasBuyButtonPressed = false;
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
				Consts.ResponseCode responseCode) {
		}

	}

	/**
	 * Starts a background countdown that sleeps in 100 ms steps until 120000 ms are reached, which
	 * is 1200 iterations or two minutes. It then closes the waiting dialog with a timeout message
	 * if the dialog is still showing.
	 */
	public void marketRequestTimeOut() {

		Log.d("Timeout", "CountDown of market response started.");

		new RoboThread() {// Create a thread to count the time

			int wait = 0;

			public void run() {
				try {
					super.run();
					while (wait < 120000) {// Count down the market response time
						sleep(100);
						wait += 100;
					}
				} catch (Exception e) {
					// the dialog is closed in finally
				} finally {
					if (loadReportData.isShowing()) {
						loadReportData
						.close("The Android Market it´s taking too long to send the response.Please check this report later.");
						Log.i(TAG, "Downloading dialog closed.");
					}
				}
			}
		}.start();
	}

	/**
	 * Get the appropriate context for the dialog
	 */
	private Context getDialogContext() {
		// A child hosted in a tab group uses its parent as the dialog context. A standalone
		// activity falls back to itself.
		Context context;
		if (getParent() != null) {
			context = getParent();
		} else {
			context = this;
		}
		return context;
	}

	/**
	 * Opens the full report or the error view once the downloading dialog
	 * finishes
	 */

	class LoadingReportData extends WaitingDialogHandler {

		public LoadingReportData(Context ctx) {
			super(ctx);
		}

		@Override
		public void postAction(boolean done) {

			// If done is false, no page is opened, but wasBuyButtonPressed is still reset below.
			if (done) {

				// A null flag means success: the recent checks list is refreshed, purchaseSucceed
				// is set and VehicleReport is pushed. Otherwise the Error page receives flag under
				// the "error" extra.
				if (flag == null) {

					//Update dbHistory with recent checks
					if(((CarSpotterApp) CheckVehiclePreReport.this.getApplication())
							.getChecksactivity()!=null){
						((CarSpotterApp) CheckVehiclePreReport.this.getApplication())
						.getChecksactivity().updateDateBase();			
					}

					((CarSpotterApp) CheckVehiclePreReport.this
							.getApplication()).purchaseSucceed = true;
					Intent intent = new Intent(CheckVehiclePreReport.this,
							VehicleReport.class);
					parentActivity.startChildActivity("Report", intent);
				} else {

					Intent intent = new Intent(CheckVehiclePreReport.this,
							com.telsavio.carspotter.Error.class);
					intent.putExtra("error", flag);
					parentActivity.startChildActivity("Error", intent);

				}
			}
			wasBuyButtonPressed = false;
		}

	}

	/**
	 * Set the plate to be displayed in the red banner
	 */
	public void setupRedBanner() {

		// The banner initially shows the plate stored in the application.
		redLabelText = (TextView)findViewById(R.id.textViewRedBanner);
		redLabelText.setText((((CarSpotterApp)this.getApplication()).getPlaca()));
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// mailto links open an email chooser and then reload the page. Every other link loads
			// inside the same WebView. Returning true keeps all navigation in the app.
			if (MailTo.isMailTo(url)) {
				MailTo mt = MailTo.parse(url);
				String email = mt.getTo();
				sendEmail(email);
				view.reload();
			} else {
				view.loadUrl(url);
			}
			return true;
		}
	}

	/**
	 * Get the product ID and launch the purchase while the downloading dialog
	 * is shown
	 */
	private void getDataInternet() {

		// A new dialog object is created on each purchase attempt and shown on the dialog context
		// before the worker starts.
		loadReportData = new LoadingReportData(getDialogContext());
		loadReportData.show("Downloading data ...");

		Log.d(TAG, "Start showing downloading dialog ");

		new RoboThread() {// Asynchronous task to communicate whit server to
			// download report.

			public void run() {
				try {

					// The product id is fetched on the worker thread. If it is null, the error is
					// recorded in flag and in the application, and the dialog closes with no
					// message.
					productID = service.getProductID();
					if (productID == null) {// If the productiD can´t be
						// obtained
						flag = "Product ID = null";
						((CarSpotterApp) CheckVehiclePreReport.this
								.getApplication()).setError("Product ID = null");
						if (loadReportData.isShowing()) {
							loadReportData.close();
							Log.i(TAG, "Downloading dialog closed.");
						}// Close the downloading dialog
					} else {
						((CarSpotterApp) CheckVehiclePreReport.this
								.getApplication()).setProductid(productID);							
						
						// requestPurchase returning false closes the dialog with an update
						// message. Returning true sends an analytics event and leaves the dialog
						// open for the billing callbacks.
						if (!billingService.requestPurchase(productID, null)) {// Launch
							// the purchase

							if (loadReportData.isShowing()) {
								loadReportData
								.close("The version of the android market does not supports billing, please update it.");
								Log.i(TAG, "Downloading dialog closed.");
							}


						}
						else{//FlurryAgent Reporting
							FlurryAgent.onEvent("1.2a - Purchase Confirm");
							Log.d("flurry", "Sending event - 1.2a - Purchase Confirm");
						}
					}
				} catch (Exception e) {
					// Any exception closes the dialog with no message and leaves flag as it was.
					if (loadReportData.isShowing()) {
						loadReportData.close();
						Log.i(TAG, "Downloading dialog closed.");
					}
				}
			}
		}.start();
	}


	/**
	 * Get the product price and build the buy button text
	 */
	private void getProductPrice() {


		// The price dialog is shown and closed within this same call. The service call runs on the
		// calling thread.
		loadProductPrice = new LoadingProductPrice(getDialogContext());
		loadProductPrice.show();


		try {
			productPrice = service.getProductPrice();

			if (productPrice == null) {// If the price can´t be obtained

				// This sentinel, which is also used when an exception is thrown, is what setupUI
				// checks before wiring the buy action.
				productPrice = "Service Unavailable";

			} else {
				// For example, a returned price of "2.99" becomes "Buy Report £2.99".
				productPrice="Buy Report £"+productPrice;
			}
			loadProductPrice.close();

		} catch (Exception e) {

			productPrice = "Service Unavailable";
			loadProductPrice.close();
		}

	}

	class LoadingProductPrice extends WaitingDialogHandler {

		public LoadingProductPrice(Context ctx) {

			super(ctx);
		}

		/**
		 * The price dialog needs no follow-up action once it closes.
		 */
		@Override
		public void postAction(boolean done) {

		}
	}

	private void showWebview() {
		webview = (WebView) findViewById(R.id.webview);
		webview.setWebViewClient(new HelloWebViewClient());
		WebSettings webSettings = webview.getSettings();
		// JavaScript is enabled for the terms page, and its links are handled by
		// HelloWebViewClient.
		webSettings.setJavaScriptEnabled(true);
		webview.loadUrl("http://www.vehiclereports.example/cms/carspotters/termsconditions.html");
	}

	public void sendEmail(String email) {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// Prefills only the recipient, with an empty subject and body, and lets the user pick the
		// mail app from a chooser.
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { email });
		String mySubject = "";
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mySubject);
		String myBodyText = "";
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, myBodyText);
		startActivity(Intent.createChooser(emailIntent, "Send mail..."));

	}

	@Override
	public void onBackPressed() {
		// The first Back press closes an open terms panel and restores the banner. Otherwise Back
		// finishes the activity.
		if (isTermsOn) {
			termsLayout.setVisibility(RelativeLayout.GONE);
			redLabelText.setText(((CarSpotterApp) getApplication()).getPlaca());
			isTermsOn=false;
		} else {
			finish();
		}
	}


}
