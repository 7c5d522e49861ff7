/*
 * Drives the settings screen through Robolectric as a user would and checks that what it stores
 * changes what the running engine draws. open finds the settings activity from the wallpaper
 * service's metadata rather than by class name. click taps a preference row and returns the dialog
 * it raised, and find digs a view of a given type out of that dialog's layout. Each engine test
 * starts a dark night, edits a setting on screen, then hides and shows the engine before it counts
 * the lit pixels of a frame.
 */
package com.melvetro.myweatherfree.livewallpaper;

import static com.melvetro.myweatherfree.livewallpaper.MyWeatherWallpaperTest.darkNight;
import static com.melvetro.myweatherfree.livewallpaper.MyWeatherWallpaperTest.litAt;
import static com.melvetro.myweatherfree.livewallpaper.MyWeatherWallpaperTest.prefs;
import static com.melvetro.myweatherfree.livewallpaper.MyWeatherWallpaperTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperInfo;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melvetro.myweatherfree.host.ShadowWallpaperEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen, opened as the wallpaper host opens it, and what it hands the engine. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWallpaperEngine.class)
public class MyWeatherSettingsTest {

	/** Opens the activity that the wallpaper's metadata names as its settings. */
	static PreferenceActivity open() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// Matching the wallpaper service action within this package finds the declared service,
		// and get(0) takes the first match.
		Intent wallpaper = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(app
		      .getPackageName());
		// GET_META_DATA is needed so that WallpaperInfo can read the service's wallpaper XML,
		// which names the settings activity.
		WallpaperInfo info = new WallpaperInfo(app, app.getPackageManager().queryIntentServices(
		      wallpaper, PackageManager.GET_META_DATA).get(0));
		// setup runs create, start and resume, so the preference list exists before any row is
		// tapped.
		return Robolectric.buildActivity(
		      Class.forName(info.getSettingsActivity()).asSubclass(PreferenceActivity.class)).setup().get();
	}

	/** Taps the row of the preference with this key, or of this class. */
	static AlertDialog click(PreferenceActivity screen, String keyOrClass) {
		ListAdapter rows = screen.getPreferenceScreen().getRootAdapter();
		// Every matching row is clicked, so if several rows share a key or class name, each opens
		// in turn and only the latest dialog is returned.
		for (int i = 0; i < rows.getCount(); i++) {
			Preference p = (Preference) rows.getItem(i);
			if (keyOrClass.equals(p.getKey()) || keyOrClass.equals(p.getClass().getSimpleName()))
				screen.getListView().performItemClick(null, i, i);
		}
		// Clicks post their work to the main looper, and idling it lets the dialog show before it
		// is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Depth-first search that returns the view itself if it matches, otherwise the first match
	 * among its descendants, or null when there is none.
	 */
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void levelChosenOnTheScreenReachesTheRunningEngine() throws Exception {
		MyWeatherWallpaper.WallpaperEngine engine = darkNight();
		assertEquals(0, litAt(engine, 23));
		ShadowToast.reset();

		// Picks index 4 of the rain list dialog, and the stored value is then expected as the
		// string "4", not an int.
		click(open(), "myweather_def_rain").getListView().performItemClick(null, 4, 4);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("4", prefs().getString("myweather_def_rain", null));

		// The hide-and-show pair makes the engine reread the settings, and the toast asserted next
		// shows that the reread happened.
		engine.onVisibilityChanged(false);
		engine.onVisibilityChanged(true);
		assertEquals("Settings Saved", ShadowToast.getTextOfLatestToast());
		// Three seconds of main-looper time lets drops fall into view before pixels are counted.
		run(3000);
		assertTrue(litAt(engine, 23) > 0);
	}

	@Test
	public void coverIsStoredAsAnIntAndBuildsClouds() throws Exception {
		MyWeatherWallpaper.WallpaperEngine engine = darkNight();
		AlertDialog dialog = click(open(), "myweather_def_cover");
		// The seek bar sits inside the dialog's custom frame, so find locates it. The positive
		// button then has SeekBarDialog persist 70 as an int.
		find(dialog.findViewById(android.R.id.custom), SeekBar.class).setProgress(70);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(70, prefs().getInt("myweather_def_cover", 0));

		engine.onVisibilityChanged(false);
		engine.onVisibilityChanged(true);
		// With sun and stars off at night, more than 20000 lit pixels can only come from the
		// clouds that cover 70 builds.
		assertTrue(litAt(engine, 23) > 20000);
	}

	@Test
	public void noticeOpensWithItsText() throws Exception {
		// GuideDialog is matched by the row's simple class name, since click accepts either a key
		// or a class name.
		AlertDialog dialog = click(open(), "GuideDialog");
		assertTrue(dialog.isShowing());
		assertTrue(find(dialog.findViewById(android.R.id.custom), TextView.class).getText()
		      .toString().contains(
		      "location options are disabled"));
	}

	@Test
	public void siteLinkOpensItsPage() throws Exception {
		PreferenceActivity screen = open();
		// SiteIntent starts an activity instead of opening a dialog, so the test checks the next
		// started intent rather than the returned dialog.
		click(screen, "SiteIntent");
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse("http://weather.vendor.example/"), started.getData());
	}
}
