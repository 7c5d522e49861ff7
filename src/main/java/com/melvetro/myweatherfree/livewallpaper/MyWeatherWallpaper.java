/*
 * Live wallpaper engine that paints a three-colour sky gradient and layers sun, cloud, rain, snow
 * and thunder element engines on it. The base loop calls iteration, which advances every element,
 * and then drawFrame, which locks the surface canvas and paints background to foreground.
 * updateOnVisibility picks the gradient colours from the hour and minute, splitting the day into
 * day (6–19), dawn (5), dusk (20) and night, and darkens them by the rain level. updateElements
 * pushes the current weather settings into each element engine.
 */
package com.melvetro.myweatherfree.livewallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.melvetro.myweatherfree.R;
import com.melvetro.myweatherfree.livewallpaper.elements.CloudEngine;
import com.melvetro.myweatherfree.livewallpaper.elements.RainEngine;
import com.melvetro.myweatherfree.livewallpaper.elements.SnowEngine;
import com.melvetro.myweatherfree.livewallpaper.elements.SunEngine;
import com.melvetro.myweatherfree.livewallpaper.elements.ThunderEngine;

import java.util.Calendar;

public class MyWeatherWallpaper extends AnimationWallpaper {

	@Override
	public WallpaperService.Engine onCreateEngine() {
		return new WallpaperEngine();
	}

	class WallpaperEngine extends AnimationEngine {
		/**
		 * Three gradient stops; the array is written in place by updateOnVisibility and then used
		 * to build a new GradientDrawable.
		 */
		int[] mGradientColors = { 0xff000000, 0, 0 };

		GradientDrawable mBackGradient = new GradientDrawable(
		      GradientDrawable.Orientation.BOTTOM_TOP, mGradientColors);

		private int offsetX;

		/**
		 * Set from the display metrics in onCreate and replaced by the surface size in
		 * onSurfaceChanged.
		 */
		int width, visibleWidth, height;// width taken under offset

		Canvas c = new Canvas();
		SurfaceHolder holder = getSurfaceHolder();

		SunEngine mSun;
		CloudEngine mCE;
		RainEngine mRE;
		SnowEngine mSE;
		ThunderEngine mTE;

		WallpaperEngine() {
			super();
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);

			width = getResources().getDisplayMetrics().widthPixels;
			height = getResources().getDisplayMetrics().heightPixels;

			// Element engines start at the full display size; the rain engine also gets its drop
			// bitmap decoded from the rain drawable.
			mSun = new SunEngine(width, height, getResources());
			mCE = new CloudEngine(width, height);
			Bitmap graphic = BitmapFactory.decodeResource(getResources(),
			      R.drawable.rain);
			mRE = new RainEngine(width, height, graphic);
			mSE = new SnowEngine(width, height);
			mTE = new ThunderEngine(width, height);
		}

		

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
		      int height) {
			getDesiredMinimumWidth();
			this.height = height;

			if (isPreview()) {
				this.width = width;
			} else {
				this.width = width;
			}
			visibleWidth = width;

			// Every element engine gets the new size before the super call, which runs iteration
			// and drawFrame, so the first frame after a resize already uses it.
			mSun.updateDimensions(this.width, this.height);
			mCE.updateDimensions(this.width, this.height);
			mRE.updateDimensions(this.width, this.height);
			mSE.updateDimensions(this.width, this.height);
			mTE.updateDimensions(this.width, this.height);
			mBackGradient.setBounds(0, 0, width, height);

			super.onSurfaceChanged(holder, format, width, height);
		}

		protected void drawFrame() {

			try {
				// lockCanvas can return null when the surface is not ready; the frame is then
				// skipped, and only a canvas that was locked is unlocked and posted.
				c = holder.lockCanvas();
				if (c != null) {
					draw();
				}
			} finally {
				if (c != null)
					holder.unlockCanvasAndPost(c);
			}

		}

		void draw() {

			// Paint order sets the layering: background, sun, lower clouds, precipitation and
			// lightning, then upper clouds over everything.
			mBackGradient.draw(c);
			mSun.draw(c);
			mCE.drawBottom(c, offsetX);
			mRE.draw(c);
			mSE.draw(c);
			mTE.draw(c);
			mCE.drawTop(c, offsetX);
		}

		protected void iteration() {
			// Each element advances one step before super.iteration schedules the next frame.
			mCE.updateClouds();
			mRE.updateRain();
			mSE.updateSnow();
			mTE.update();
			super.iteration();
		};

		protected void updateOnVisibility(Calendar c) {
			float[] HSV = new float[3];

			int h = c.get(Calendar.HOUR_OF_DAY);
			int m = c.get(Calendar.MINUTE);

			// Hours 6 to 19 use a fixed day sky. Rain level lowers the saturation and brightness
			// of the middle and last stops; with rain 4 the middle stop has saturation 0.55 − 0.32
			// = 0.23 and brightness 0.6.
			if (h > 5 && h < 20) {
				HSV[0] = 190;
				HSV[1] = 0.10f; // saturation
				HSV[2] = 1f; // brightness
				mGradientColors[0] = Color.HSVToColor(HSV);

				HSV[1] = 0.55f - (mCurrWeather.i_mRain * .08f); // saturation
				HSV[2] = 1f - (mCurrWeather.i_mRain * .10f); // brightness
				mGradientColors[1] = Color.HSVToColor(HSV);

				HSV[1] = 0.65f - (mCurrWeather.i_mRain * .10f); // saturation
				HSV[2] = 1f - (mCurrWeather.i_mRain * .10f); // brightness
				mGradientColors[2] = Color.HSVToColor(HSV);

				if (h == 6 && b_mSunrise) {
					// In hour 6, m/10 runs from 0 to 5, so p runs from 5 down to 0; at 6:25, p = 5
					// − 2 = 3.
					int p = 5 - m / 10;
					mGradientColors[0] = mSunsetColors[p];
				} else if (h == 19 && b_mSunset) {
					int p = m / 10;
					mGradientColors[0] = mSunsetColors[p];
				}
				// A new drawable is built from the updated colours and given bounds again, since
				// the new drawable has none of its own.
				mBackGradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
				      mGradientColors);
				mBackGradient.setBounds(0, 0, width, height);
			} else if (h >= 5 && h <= 20) { // proceed through dawn/dusk
				if (h == 5) { // dawn
					if (b_mSunrise) {
						// At 5:30, p = 11 − 3 = 8; over the hour p runs from 11 down to 6,
						// covering the darker half of mSunsetColors.
						int p = 11 - m / 10; // top gradient set to dark as a guide
						mGradientColors[0] = mSunsetColors[p];
					} else {
						HSV[0] = 216 - m / 2.4f; // top gradient set to dark blue
						HSV[1] = 1 - m / 66.6f;
						HSV[2] = 0.25f + (m * 0.0125f);
						mGradientColors[0] = Color.HSVToColor(HSV);
					}

					HSV[0] = 211 - m / 2.9f; // mid gradient goes from cloudy(dawn) to
					                         // daylight
					HSV[1] = 1 - (m / 133.3f) - ((mCurrWeather.i_mRain * .08f) / (60 - m));
					HSV[2] = 0.15f + (m * 0.0141f) - ((mCurrWeather.i_mRain * .10f) / (60 - m));
					mGradientColors[1] = Color.HSVToColor(HSV);

					HSV[0] = 204 - m / 4.3f; // bottom gradient brightens towards the
					                         // end of dawn
					HSV[1] = 1 - (m / 171.4f) - ((mCurrWeather.i_mRain * .10f) / (60 - m));
					HSV[2] = (m * 0.016f) - ((mCurrWeather.i_mRain * .10f) / (60 - m));
					mGradientColors[2] = Color.HSVToColor(HSV);
					mBackGradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
					      mGradientColors);
					mBackGradient.setBounds(0, 0, width, height);
				} else {
					if (b_mSunset) {
						// At 20:45, p = 6 + 4 = 10; over the hour p runs from 6 to 11.
						int p = 6 + m / 10;
						mGradientColors[0] = mSunsetColors[p];
					} else {
						HSV[0] = 190 + m / 2.4f; // standard day sky is 190 to 211
						HSV[1] = 0.1f + m / 66.6f;
						HSV[2] = 1 - (m * 0.0125f);
						mGradientColors[0] = Color.HSVToColor(HSV);
					}

					HSV[0] = 190 + m / 2.9f; // standard day sky is 190 to 211
					// Here the rain term is divided by (m + 1), so rain darkens the sky most at
					// the start of hour 20 and fades out as m grows.
					HSV[1] = .55f - ((mCurrWeather.i_mRain * .08f) / (m + 1)) + (m / 133.3f);
					HSV[2] = 1 - ((mCurrWeather.i_mRain * .10f) / (m + 1)) - (m * 0.0141f);
					mGradientColors[1] = Color.HSVToColor(HSV);

					HSV[0] = 190 + m / 4.3f; // standard day sky is 190 to 211
					HSV[1] = 0.65f - ((mCurrWeather.i_mRain * .10f) / (m + 1)) + (m / 171.4f);
					HSV[2] = 1 - ((mCurrWeather.i_mRain * .10f) / (m + 1)) - (m * 0.016f);
					mGradientColors[2] = Color.HSVToColor(HSV);
					mBackGradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
					      mGradientColors);
					mBackGradient.setBounds(0, 0, width, height);
				}
			} else {// night
				// Night uses fixed dark blues with no rain adjustment; saturation stays at 1 for
				// all three stops.
				HSV[0] = 216;
				HSV[1] = 1f; // saturation
				HSV[2] = 0.25f; // brightness
				mGradientColors[0] = Color.HSVToColor(HSV);

				HSV[0] = 211;
				HSV[2] = 0.15f;
				mGradientColors[1] = Color.HSVToColor(HSV);

				HSV[0] = 204;
				HSV[2] = 0f;
				mGradientColors[2] = Color.HSVToColor(HSV);

				mBackGradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
				      mGradientColors);
				mBackGradient.setBounds(0, 0, width, height);
			}

			// gather planets and stars here to update sun
			mSun.update(c, width, height, b_mSun, false, b_mStars);

		}

		// this is called when a new preference is set
		@Override
		protected void updateElements() {
			// Cloud coverage is regenerated only when cover or rain changed, or the hour moved
			// more than 3 hours past the stored one or went backward. Example: stored hour 10, now
			// 14 gives 4 > 3 and a regeneration; now 9 gives −1 and also a regeneration.
			if (mCurrWeather.mCover != mCE.i_mCoverage
			      || mCurrWeather.i_mRain != mCE.i_mRain
			      || (mCal.get(Calendar.HOUR_OF_DAY) - mCE.i_mHour) > 3
			      || (mCal.get(Calendar.HOUR_OF_DAY) - mCE.i_mHour) < 0)
				mCE.updateCoverage(mCurrWeather.mCover, mCurrWeather.i_mRain, mCal
				      .get(Calendar.HOUR_OF_DAY));

			// Fog, wind, rain, hail, snow and thunder settings are pushed into their engines on
			// every call, even when coverage was kept.
			mCE.updateEngine(mCurrWeather.i_mFog, mCurrWeather.mSpeed);
			mRE.updateEngine(mCurrWeather.i_mRain, mCurrWeather.i_mHail,
			      mCurrWeather.mSpeed);
			mSE.updateEngine(mCurrWeather.i_mSnow, mCurrWeather.mSpeed);
			mTE.updateEngine(mCurrWeather.i_mThun);
		}

	}
}
