/*
 * Row data for the checks list; status is a drawable resource id.
 */
package com.telsavio.carspotter.recentchecks;

public class SearchItem {

	public String name;
	public int status;
	public String plate;

}
