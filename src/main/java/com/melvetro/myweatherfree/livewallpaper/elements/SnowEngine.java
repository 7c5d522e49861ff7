/*
 * Animates snowflakes as small white dots that fall, sway and drift with the wind. updateEngine
 * turns the snow level into a live flake limit and sets the wind speed; draw stays idle until a
 * positive level is given. updateSnow moves each flake, retires those past the right or bottom
 * edge into a recycle list, and starts at most one new flake per call, reusing a retired one when
 * it can.
 */
package com.melvetro.myweatherfree.livewallpaper.elements;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;

public class SnowEngine
{
  boolean b_mActive = false;

  int i_mIntensity, i_mSpeed;

  Random rand = new Random();

  Paint paint = new Paint();

  HashSet<Flake> activePool = new HashSet<Flake>();
  ArrayList<Flake> recyclePool = new ArrayList<Flake>(5);

  // Animation resource for the flakes
  public int[] anim = {2,4,2,0,-2,-4,-2,0};

  // Recycle flakes
  Flake reusableFlake;

  public SnowEngine (int width, int height)
  {
    i_mWidth = width;
    i_mHeight = height;

    paint.setColor(Color.WHITE);
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL_AND_STROKE);
    paint.setShadowLayer(1f, 0f, 0f, Color.WHITE);
  }

  public void draw (Canvas c)
  {
    if(b_mActive)
      for(Flake d : activePool)
        c.drawCircle(d.i_mX, d.i_mY, 2f, paint);
  }

  public void updateSnow ()
  {
    if(b_mActive)
    {
      Iterator<Flake> it = activePool.iterator();
      while(it.hasNext())
      {
        reusableFlake = it.next();
        reusableFlake.tick();
        if(reusableFlake.i_mX > i_mWidth || reusableFlake.i_mY > i_mHeight)
        {
          recyclePool.add(reusableFlake);
          it.remove();
        }
      }

      // The quotient is 0 until the live count reaches the limit, so a flake starts almost every
      // call below it and none at or above it.
      if((rand.nextFloat() > activePool.size()/i_mIntensity)) startFlake();

      if(recyclePool.size() > 15)  recyclePool.remove(0);
    }
  }

  // Resize
  int i_mWidth, i_mHeight;

  public void updateDimensions(int w, int h)
  {
    i_mWidth = w;
    i_mHeight = h;
  }

  public void updateEngine (int sn, int sp)
  {
    if(sn > 0)
    {
      // Snow level 3 allows up to 30 live flakes.
      i_mIntensity = sn*10;
      i_mSpeed = sp;

      b_mActive = true;
    }
    else b_mActive = false;
  }

  private void startFlake()
  {
    int x = 0, y = -10;

    if(i_mSpeed > 0)
    {
      // With wind, flakes start up to 150 px per wind step left of the screen, at a y from -10 up
      // to the wind speed minus 10, so they can drift in across the left part.
      x = rand.nextInt(i_mWidth + (150*i_mSpeed))-(150*i_mSpeed);

      if(x < i_mWidth) y = rand.nextInt(i_mSpeed)-10;
    }
    else x = rand.nextInt(i_mWidth);

    if(recyclePool.size() > 0)
    {
      recyclePool.get(0).recycleFlake(x, y);
      activePool.add(recyclePool.get(0));
      recyclePool.remove(0);
    }
    else
    {
      activePool.add(new Flake(x, y));
    }
  }

  protected class Flake
  {
    int i_mX, i_mY, count = 0, frame = 0;

    protected Flake(int x, int y)
    {
      i_mX = x;
      i_mY = y;
    }

    void recycleFlake(int x, int y)
    {
      i_mX = x;
      i_mY = y;
    }

    void tick()
    {
      // The sway table shifts both axes; with wind 20 a flake falls 8 - 2 - anim, from 2 to 10 px,
      // and moves right by 20 + anim.
      if(i_mSpeed > 0)
        i_mY += 8 - (i_mSpeed/10) - anim[frame]*i_mSpeed/20;
      else i_mY += 8;

      i_mX += i_mSpeed + anim[frame];

      // The sway frame changes every fourth tick after the first, so one pass of the 8 frames
      // takes about 32 ticks.
      if(count == 4)
      {
        count = 0;
        if(frame < 7) frame++;
        else frame = 0;
      }

      count++;
    }
  }
}
