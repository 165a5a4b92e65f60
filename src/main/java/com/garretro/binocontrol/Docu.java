/*
 * Builds Drawables by drawing layered bitmap resources onto a smaller bitmap, using the resources
 * of the MainActivity passed to the constructor. The static tables map index positions to string
 * resource ids, and every entry shown is names_rg. getStreetDrawable delegates to
 * getMesoDrawable_obsolet, so both share one compositing path.
 */
package com.garretro.binocontrol;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class Docu {

    /**
     * Every decode gets its resources from this activity, and only the constructor sets it, so a
     * null activity makes the drawable methods throw.
     */
    MainActivity myActivity;
    static final int TYP_MESO    =0;
    static final int TYP_STREET  =1;
    static final int TYP_ALLGEM  =2;

    static int[] zeit  ={12,2,3,4,6,8,9,10};
    int zeichenposition=0;


    Docu(MainActivity myAct) {this.myActivity=myAct;}

    /**
     * Nested 2 by 2 by 9 array; every entry is R.string.names_rg, so any index in range yields the
     * same id.
     */
    public static int[][][] streetNameRes= {  {{R.string.names_rg,
                                R.string.names_rg,
                                R.string.names_rg,
                                R.string.names_rg,
                                R.string.names_rg,
                                R.string.names_rg,
                                R.string.names_rg,
                                R.string.names_rg,
                                R.string.names_rg},
                               {R.string.names_rg,
                                R.string.names_rg,
                                R.string.names_rg,
                                R.string.names_rg,
                                R.string.names_rg,
                                R.string.names_rg,
                                R.string.names_rg,
                                R.string.names_rg,
                                R.string.names_rg} },

                              {{R.string.names_rg,
                                R.string.names_rg,
                                R.string.names_rg,
                                R.string.names_rg,
                                R.string.names_rg,
                                R.string.names_rg,
                                R.string.names_rg,
                                R.string.names_rg,
                                R.string.names_rg},
                               {R.string.names_rg,
                                R.string.names_rg,
                                R.string.names_rg,
                                R.string.names_rg,
                                R.string.names_rg,
                                R.string.names_rg,
                                R.string.names_rg,
                                R.string.names_rg,
                                R.string.names_rg} }
    };

    /**
     * Eight rows of ten ids, each one R.string.names_rg; a row index above 7 or a column index
     * above 9 throws.
     */
    public static int[][] mesoNameRes= {{R.string.names_rg,
            R.string.names_rg,
            R.string.names_rg,
            R.string.names_rg,
            R.string.names_rg,
            R.string.names_rg,
            R.string.names_rg,
            R.string.names_rg,
            R.string.names_rg,
            R.string.names_rg},

            { R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg },

            { R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg },

            { R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg },

            { R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg },

            { R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg },

            { R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg } ,

            { R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg,
                    R.string.names_rg }



    };






    /**
     * Creates a bitmap 5/11 as wide and as high as the base, with the same config, and scales the
     * whole base into its top-left 6/9, leaving the rest undrawn. Example: an 1100x990 source
     * gives a 500x450 bitmap and a 333x300 target rect, using integer division. Each call decodes
     * its resources again.
     */
    public Drawable getMesoDrawable_obsolet(int koordinate, boolean sepTest) {
        Bitmap b1=BitmapFactory.decodeResource(myActivity.getResources(),R.drawable.m40000);
        int b2w=b1.getWidth()*5/11;
        int b2h=b1.getHeight()*5/11;
        Bitmap b2 = Bitmap.createBitmap(b2w, b2h, b1.getConfig());
        Rect  src = new Rect(0,0,b1.getWidth(),b1.getHeight());
        Rect  dst = new Rect(0,0,b2w*6/9,b2h*6/9);
        Canvas c  = new Canvas(b2);
        c.drawBitmap(b1,src,dst, null);


        // Overlays reuse the base's src rect and the same dst and are drawn after it, so they sit
        // on top; m00 is drawn last.
        if (sepTest) c.drawBitmap(BitmapFactory.decodeResource(myActivity.getResources(),R.drawable.m4),src,dst,null);
        // Only koordinate 0 adds the m00 layer; any other value adds nothing.
        if (koordinate==0) c.drawBitmap(BitmapFactory.decodeResource(myActivity.getResources(),R.drawable.m00),src,dst,null);
        // Passing the activity's resources lets the BitmapDrawable take the screen density.
        return(new BitmapDrawable(myActivity.getResources(),b2));
    }

    /**
     * Returns the base image with the m00 layer and no m4 layer, whatever textRess, row and col
     * are.
     */
    Drawable getStreetDrawable(int textRess,int row,int col) {

        return(getMesoDrawable_obsolet(0,false));
    }


}
