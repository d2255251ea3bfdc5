/*
 * Shows the same raw help HTML as Help, with clickable links, but without a tab group parent. It
 * never calls getParent, so it can run as a standalone activity. The only other steps are an
 * analytics event and the banner title.
 */
package com.telsavio.carspotter.information;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.telsavio.carspotter.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import roboguice.activity.RoboActivity;

public class HelpRegister extends RoboActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_view);
		FlurryAgent.onEvent("0.1 - Register details");
		Log.d("flurry", "Sending event - 0.1 - Register Details");
		setupRedBanner();
		setup();
	}

	/**
	 * This reads R.raw.help, the same resource Help uses, so changing that file changes both
	 * pages.
	 */
	private void setup() {

		BufferedReader reader = new BufferedReader(new InputStreamReader(
				getResources().openRawResource(R.raw.help)));
		String cadena = "";
		String strLine = null;
		try {
			while ((strLine = reader.readLine()) != null)
				cadena = cadena + strLine;
			reader.close();
		} catch (IOException e) {

			e.printStackTrace();
		}
		TextView genericText = (TextView) findViewById(R.id.textView1);
		genericText.setText(Html.fromHtml(cadena));
		// The movement method lets links in the rendered HTML respond to taps.
		genericText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public void setupRedBanner() {
		TextView textViewRedBanner = (TextView) findViewById(R.id.textViewRedBanner);
		textViewRedBanner.setText("Help");
	}

}
