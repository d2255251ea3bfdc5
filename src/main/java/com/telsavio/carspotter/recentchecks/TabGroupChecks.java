/*
 * Tab group for the checks tab; on creation it pushes RecentChecks as its first child under the id
 * "Checks".
 */
package com.telsavio.carspotter.recentchecks;

import android.content.Intent;
import android.os.Bundle;

import com.telsavio.carspotter.tabsactivity.TabGroupActivity;

public class TabGroupChecks extends TabGroupActivity {
	public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        Intent i1 = new Intent(TabGroupChecks.this,  RecentChecks.class);
        startChildActivity("Checks",i1);

    }

}
