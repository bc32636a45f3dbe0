/*
 * Application subclass holding bitmaps and a seekbar value in static fields shared app-wide;
 * onTerminate drops the bitmap array.
 */
package com.example.mainapplication;

import android.app.Application;
import android.graphics.Bitmap;

public class myapplication extends Application
{
    public static Bitmap bitmaps[] = null;
    public static int seekbar;
    @Override
    public void onTerminate()
    {
        super.onTerminate();
        if (bitmaps!=null)
        {
            bitmaps=null;
        }
    }
}
