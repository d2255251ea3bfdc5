/*
 * Hosts the Information tab by starting Information as its first child under the id "Information".
 * The pages it opens are started through this same parent.
 */
package com.telsavio.carspotter.information;

import android.content.Intent;
import android.os.Bundle;

import com.telsavio.carspotter.tabsactivity.TabGroupActivity;

public class TabGroupInformation extends TabGroupActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startChildActivity("Information", new Intent(this, Information.class));
	}
}
