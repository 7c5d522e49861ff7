/*
 * Places and draws the sun by day, or the moon and two star layers by night, along an arc set by
 * the current time. update reads the hour and minute to choose day or night and an x position,
 * derives y from a parabola centred on the screen, and tints the sun by its height. draw uses only
 * the flags and positions that update last stored, and updateDimensions reruns update only when
 * the width changes.
 */
package com.melvetro.myweatherfree.livewallpaper.elements;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.melvetro.myweatherfree.R;

import java.util.Calendar;
import java.util.Random;

public class SunEngine
{
  boolean b_mSunMoonActive = false, b_mStarsActive = false, b_mDay = true;

  private Bitmap mMoonTex, mSunTex;

  Resources mRes;

  public int i_mSunX, i_mSunY;
  int i_mHour, i_mOffsetX;

  // Sun colors by height on screen
  public static final int mSunColors[] = {0xFFFF5A00, 0xFFFFEFD5, 0xFFFFE4C6,
    0xFFFFDAB7, 0xFFFFCFA7, 0xFFFFC498, 0xFFFFBA89,
    0xFFFFAF7A, 0xFFFFA46A, 0xFFFF9A5B, 0xFFFF8F4C,
    0xFFFF843D, 0xFFFF7A2D, 0xFFFF6F1E, 0xFFFF640F, 0xFFFF5A00};

  /**
   * Each array holds 30 x,y pairs with random positions inside the starting surface; the first is
   * drawn as points, the second as 1 px circles.
   */
  float[] mStars1 = new float[60], mStars2 = new float[60];

  Random rand = new Random(); // Just for stars

  Paint mSunPaint = new Paint(), mStarPaint1 = new Paint(), mStarPaint2 = new Paint();

  int i_mWidth;

  public SunEngine (int w, int h, Resources r)
  {
    mSunPaint.setColor(0xFFFF5400);
    mSunPaint.setShadowLayer(40f, 0f, 0f, 0xFFFF9400);

    mStarPaint1.setColor(0xCCFFFAEE);
    mStarPaint2.setColor(0xAAE0FFFF);

    // i runs 0, 2, …, 58, filling all 30 pairs of both arrays.
    for(int i=0; i<59; i+=2)
    {
      mStars1[i] = rand.nextInt(w);
      mStars1[i+1] = rand.nextInt(h);
      mStars2[i] = rand.nextInt(w);
      mStars2[i+1] = rand.nextInt(h);
    }

    mRes = r;

    mMoonTex = BitmapFactory.decodeResource(mRes, R.drawable.moon_full);
    mSunTex = BitmapFactory.decodeResource(mRes, R.drawable.sun);

    i_mWidth = w;
  }

  public void draw (Canvas c)
  {
    if(!b_mDay && b_mStarsActive)
    {
      c.drawPoints(mStars1, mStarPaint1);

      for(int i=0; i<59; i+=2)
        c.drawCircle(mStars2[i], mStars2[i+1], 1f, mStarPaint2);
    }

    if(b_mSunMoonActive)
    {
      if(b_mDay)
      {
        c.drawCircle(i_mSunX, i_mSunY, 58f, mSunPaint);
        c.drawBitmap(mSunTex, i_mSunX-75, i_mSunY-75, null);
      }
      else c.drawBitmap(mMoonTex, i_mSunX-60, i_mSunY-60, null);
    }
  }

  // NORMAL UPDATE
  public void update(Calendar c, int w, int h, boolean sun, boolean phases, boolean stars)
  {
    b_mSunMoonActive = sun;
    b_mStarsActive = stars;

    if(b_mSunMoonActive)
    {
      int hour = c.get(Calendar.HOUR_OF_DAY), mins = c.get(Calendar.MINUTE);
      i_mHour = hour;

      // Night maps 20:00 to the left edge (0) and midnight to the centre; day maps 6:00 near the
      // left and noon to the centre. E.g. w = 720: 12:00 gives 360, 20:00 gives 0, 23:59 gives
      // 318, 0:00 gives 360, 19:59 gives 743.
      if(hour > 19) // PM
      {
        i_mSunX = (int) (((((hour*60)+mins)-1200)) * (w/540.0f));
        if(b_mDay) b_mDay = false;
      }
      else if(hour < 6) // AM
      {
        i_mSunX = (int) (((((hour*60)+mins)*1.1f)+360.0f) * (w/720.0f));
        if(b_mDay) b_mDay = false;
      }
      else if(hour < 12) // AM
      {
        i_mSunX = (int) (((((hour*60)+mins)-330.0f)) * (w/780.0f));
        if(!b_mDay) b_mDay = true;
      }
      else // PM
      {
        i_mSunX = (int) (((((hour-12)*60)+mins)*0.8f+360.0f) * (w/720.0f));
        if(!b_mDay) b_mDay = true;
      }

      // Height follows a parabola from its lowest y of 50 at the centre. E.g. w = 720, h = 1280:
      // the divisor is 56.25, so x = 360 gives 50 and x = 27 gives about 2021, below the screen.
      i_mSunY = (int) ((Math.pow((i_mSunX - w/2), 2) / ((float) w/h*100)) + 50);

      if(b_mDay)
      {
        // Each band of h/15 px down the screen picks the next sun colour, from pale near the top
        // to deep orange; above the top the first entry is used and below the bottom the last.
        if(i_mSunY < h && i_mSunY > 0) mSunPaint.setColor(mSunColors[i_mSunY/(h/15)]);
        else if(i_mSunY <= 0) mSunPaint.setColor(mSunColors[0]);
        else mSunPaint.setColor(mSunColors[15]);
      }
    }
  }

  // Resize
  public void updateDimensions(int w, int h)
  {
    // Positions depend only on the time and size, so they are recomputed from the current time
    // only when the width changes, keeping the current sun and star settings.
    if(w != i_mWidth)
    {
      update(Calendar.getInstance(), w, h, b_mSunMoonActive, false, b_mStarsActive);
      i_mWidth = w;
    }
  }
}
