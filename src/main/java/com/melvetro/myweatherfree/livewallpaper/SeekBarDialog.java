/*
 * Lets the user pick an int on a seek bar inside a preference dialog. The constructor reads the
 * bar's top from the XML max attribute. onSetInitialValue loads the stored or default value into
 * i_mValue and the summary. onCreateDialogView builds a new bar at that value each time the dialog
 * opens, and onDialogClosed writes the bar's progress back.
 */
package com.melvetro.myweatherfree.livewallpaper;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Preference dialog that picks a whole number from 0 to android:max on a seek bar and stores it
 * as an int.
 */
public class SeekBarDialog extends DialogPreference {

	private Context mContext;
	private SeekBar mSeekBar;
	private int i_mMax, i_mValue;

	public SeekBarDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Uses 100 as the top when the max attribute is absent.
		i_mMax = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max",
		      100);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// restoreValue is true once a value has been stored, so a saved level wins over the XML
		// default.
		i_mValue = restoreValue ? getPersistedInt(0) : (Integer) defaultValue;
		setSummary(String.valueOf(i_mValue));
	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout l = new LinearLayout(mContext);
		l.setPadding(15, 15, 15, 15);
		mSeekBar = new SeekBar(mContext);
		mSeekBar.setMax(i_mMax);
		mSeekBar.setProgress(i_mValue);
		l.addView(mSeekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
		      LinearLayout.LayoutParams.WRAP_CONTENT));
		return l;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Cancelling, or a change listener that returns false, leaves the stored value, i_mValue
		// and the summary unchanged.
		if (positiveResult && callChangeListener(mSeekBar.getProgress())) {
			i_mValue = mSeekBar.getProgress();
			persistInt(i_mValue);
			setSummary(String.valueOf(i_mValue));
		}
	}
}
