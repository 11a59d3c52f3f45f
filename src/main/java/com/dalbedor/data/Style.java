/*
 * Holds one playback style's display name, instrument group, time signature and asset file name.
 */
package com.dalbedor.data;

public class Style {
	
	public String name;
	public String group;
	public String time;
	public String filename;
	
	public Style(String name, String group, String time, String asset) {
		this.name = name;
		this.group = group;
		this.time = time;
		this.filename = asset;
	}
}
