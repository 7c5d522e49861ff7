/*
 * Mutable holder for one set of weather values: scalar readings start at −1 and precipitation, fog
 * and thunder intensities start at 0. clearData puts every field back to these defaults, and
 * createCondition maps text into one intensity field.
 */
package com.melvetro.myweatherfree.livewallpaper;

import java.util.Date;

public class WeatherSet {
	public Date timestamp = new Date();
	public boolean mActive = false;

	public int mTemp = -1;
	public int mSpeed = -1;
	public int mDirect = -1;
	public int mCover = -1;
	public int i_mRain = 0;
	public int i_mSnow = 0;
	public int i_mHail = 0;
	public int i_mFog = 0;
	public int i_mThun = 0;

	public WeatherSet() {
	}

	void clearData() {
		mActive = false;
		mTemp = -1;
		mSpeed = -1;
		mDirect = -1;
		mCover = -1;
		i_mRain = 0;
		i_mSnow = 0;
		i_mHail = 0;
		i_mFog = 0;
		i_mThun = 0;
	}

	/**
	 * Maps intensity text to 1–4 and stores it in the first field whose name appears in type;
	 * "very" is tested before "light", so "very light" gives 1. Example: "moderate" with type
	 * "rain" sets i_mRain to 3. If either argument is "none", nothing changes; an intensity that
	 * matches no word stores 0.
	 */
	void createCondition(String condition, String intensity, String type) {
		int i = 0;
		if (!intensity.equals("none") && !condition.equals("none")) {
			if (intensity.contains("very"))
				i = 1;
			else if (intensity.contains("light"))
				i = 2;
			else if (intensity.contains("moderate"))
				i = 3;
			else if (intensity.contains("heavy"))
				i = 4;

			if (type.contains("rain"))
				i_mRain = i;
			else if (type.contains("snow"))
				i_mSnow = i;
			else if (type.contains("hail"))
				i_mHail = i;
			else if (type.contains("fog"))
				i_mFog = i;
			else if (type.contains("thunder"))
				i_mThun = i;
		}
	}
}
