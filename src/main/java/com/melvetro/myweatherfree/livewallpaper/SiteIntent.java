/*
 * Preference that opens a web page in a viewer when clicked, by attaching an ACTION_VIEW intent at
 * construction.
 */
package com.melvetro.myweatherfree.livewallpaper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;

public class SiteIntent extends Preference {

	public SiteIntent(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIntent(new Intent().setAction(Intent.ACTION_VIEW).setData(
		      Uri.parse("http://weather.vendor.example/")));
	}

}
