/*
 * Preference that shows a scrollable, fixed text notice about the free demo's limits as its dialog
 * content, built in code rather than from a layout resource.
 */
package com.melvetro.myweatherfree.livewallpaper;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class GuideDialog extends DialogPreference {

	private Context mContext;

	public GuideDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	protected View onCreateDialogView() {
		// Vertical container with 15-pixel padding on every side, holding a ScrollView so that
		// long text can scroll on small screens.
		LinearLayout l = new LinearLayout(mContext);
		l.setOrientation(LinearLayout.VERTICAL);
		l.setPadding(15, 15, 15, 15);
		ScrollView sl = new ScrollView(mContext);
		TextView trial = new TextView(mContext);
		trial
		      .setText("Since this is the free demo version of Weather Live Wallpaper, location options are disabled and the application will only use the Default weather values. You still have all weather elements enabled so you can have a fully customizable wallpaper but you will have to manually change the weather options to get different results.\n\nTo recieve locational weather, please download the full version.");
		trial.setTextSize(15);
		// The text view is the ScrollView's only child; a ScrollView accepts just one direct
		// child.
		sl.addView(trial);
		l.addView(sl);
		return l;
	}

	@Override
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);
	}
}
