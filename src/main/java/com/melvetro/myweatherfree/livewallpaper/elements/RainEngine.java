/*
 * Animates rain streaks and hail pellets that fall and drift sideways with the wind. updateEngine
 * picks the drop count limit and hail share from the rain and hail levels, and rotates the streak
 * bitmap to match the wind; draw stays idle until it has run with a positive level. updateRain
 * moves each live drop, retires those that leave the screen into a recycle list, and starts at
 * most one new drop per call, reusing a retired drop when one is waiting.
 */
package com.melvetro.myweatherfree.livewallpaper.elements;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;

public class RainEngine
{
  boolean b_mActive = false;

  int i_mIntensity = 1, i_mMasterSpeed;
  float f_mHail = 0f;

  Random rand = new Random();

  Paint paint = new Paint();

  HashSet<Drop> activePool = new HashSet<Drop>();
  /**
   * Holds retired drops for reuse; updateRain trims at most one per call once it exceeds 20.
   */
  ArrayList<Drop> recyclePool = new ArrayList<Drop>(20);

  private Bitmap mRainOrig, mRain;
  private Matrix matrix = new Matrix();

  // Recycle drops
  Drop reusableDrop;

  public RainEngine (int width, int height, Bitmap rain)
  {
    i_mWidth = width;
    i_mHeight = height;

    paint.setColor(Color.WHITE);
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL_AND_STROKE);
    paint.setShadowLayer(1f, 0f, 0f, Color.WHITE);

    mRainOrig = rain;
  }

  public void draw (Canvas c)
  {
    if(b_mActive)
    {
      for(Drop d : activePool)
      {
        if(!d.b_mHail) c.drawBitmap(mRain, d.i_mX, d.i_mY, null);
        else c.drawCircle(d.i_mX, d.i_mY, 2f, paint);
      }
    }
  }

  public void updateRain ()
  {
    if(b_mActive)
    {
      Iterator<Drop> it = activePool.iterator();
      while(it.hasNext())
      {
        reusableDrop = it.next();
        reusableDrop.tick();
        // Drops blown off the sides are always recycled, on the left only once past the spawn
        // margin; those past the bottom are recycled half the time and otherwise restarted above
        // the top.
        if(reusableDrop.i_mX > i_mWidth || reusableDrop.i_mX < -1 - 50*i_mMasterSpeed)
        {
          recyclePool.add(reusableDrop);
          it.remove();
        }
        else if(reusableDrop.i_mY > i_mHeight)
        {
          if(rand.nextBoolean())
          {
            recyclePool.add(reusableDrop);
            it.remove();
          }
          else reusableDrop.i_mY = 0 - rand.nextInt(300);
        }
      }

      // Integer division gives 0 while fewer drops are live than the limit, so a drop starts on
      // almost every call; once the count reaches the limit the quotient is at least 1 and
      // nextFloat never exceeds it.
      if((rand.nextFloat() > activePool.size()/i_mIntensity)) startDrop();

      if(recyclePool.size() > 20)  recyclePool.remove(0);
    }
  }

  // Resize
  int i_mWidth, i_mHeight;

  public void updateDimensions(int w, int h)
  {
    i_mWidth = w;
    i_mHeight = h;
  }

  public void updateEngine (int r, int h, int s)
  {
    if(r <= 0 && h <= 0) b_mActive = false;
    else
    {
      // Share of hail among new drops: the weaker kind counts half. E.g. r = 3, h = 1 gives limit
      // r and hail 1/3 * 0.5 ≈ 0.17; equal levels give 0.5.
      if(h == 0)
      {
        i_mIntensity = r;
        f_mHail = 0f;
      }
      else if(r == 0)
      {
        i_mIntensity = h;
        f_mHail = 1f;
      }
      else if(r > h)
      {
        i_mIntensity = r;
        f_mHail = ((float) h/r)*0.5f;
      }
      else if(h > r)
      {
        i_mIntensity = h;
        f_mHail = 1f-((float) r/h)*0.5f;
      }
      else
      {
        i_mIntensity = r;
        f_mHail = 0.5f;
      }

      // Levels 1 to 4 become limits of 8, 16, 32 and 64 live drops; other values are used as the
      // limit directly.
      if(i_mIntensity == 1) i_mIntensity = 8;
      else if(i_mIntensity == 2) i_mIntensity = 16;
      else if(i_mIntensity == 3) i_mIntensity = 32;
      else if(i_mIntensity == 4) i_mIntensity = 64;

      i_mMasterSpeed = s;

      matrix.reset();
      // The 3x32 streak is tilted by the wind speed in degrees, leaning against the rightward
      // drift.
      matrix.postRotate(-s);
      mRain = Bitmap.createBitmap(mRainOrig, 0, 0, 3, 32, matrix, true);

      b_mActive = true;
    }
  }

  private void startDrop()
  {
    // Drops start up to 50 px per wind step left of the screen, so a rightward drift can still
    // carry them across the left part.
    int x = rand.nextInt(i_mWidth + (50*i_mMasterSpeed)) - 50*i_mMasterSpeed, y = -10;
    boolean h = false;

    if(rand.nextFloat() < f_mHail) h = true;

    if(recyclePool.size() > 0)
    {
      recyclePool.get(0).recycleDrop(x, y, h);
      activePool.add(recyclePool.get(0));
      recyclePool.remove(0);
    }
    else
    {
      activePool.add(new Drop(x, y, h));
    }
  }

  protected class Drop
  {
    int i_mX, i_mY, i_mSpeed;

    boolean b_mHail = false;

    protected Drop(int x, int y, boolean h)
    {
      b_mHail = h;
      i_mX = x;
      i_mY = y;
      // nextInt(2) - 1 is -1 or 0, so each drop's wind speed is the master speed or one less.
      i_mSpeed = i_mMasterSpeed + (rand.nextInt(2) - 1);
    }

    void recycleDrop(int x, int y, boolean h)
    {
      b_mHail = h;
      i_mX = x;
      i_mY = y;
      i_mSpeed = i_mMasterSpeed + (rand.nextInt(2) - 1);
    }

    void tick()
    {
      // A drop at full wind speed falls 30 px and one a step slower falls 29; both move right by
      // their own wind speed.
      i_mY += 30 - (i_mMasterSpeed - i_mSpeed);
      i_mX += i_mSpeed;
    }
  }
}
