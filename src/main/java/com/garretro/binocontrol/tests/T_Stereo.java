/*
 * Draws one of three kinds of stereo figure on white, chosen by currentID, and flags the result as
 * deep in the shared features object. The first group draws a gray dot with one bar above and one
 * below. The second draws a dot with four bars whose length, width and gray tone swap with vRL.
 * The third draws a disc between two triangles, plus a blue number. Colors follow either vRL or
 * the activity's polaphor filter setting; any other ID leaves only the white background.
 */
package com.garretro.binocontrol.tests;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.garretro.binocontrol.MainActivity;

public class T_Stereo extends T_LEER
{

    @Override
    public void init(MainActivity ma) {
        myActivity = ma;
        TIDs = new int[]{15037,
                15237,
                15337,
                15437,
                12037,
                12237,
                12437,
                12637
        };
    }

    @Override
    public String getTitle(String cmd) {return "Stereo";}

    @Override
    public T___Features show(Canvas canvas, String cmd) {
        // A fresh Paint on each call keeps settings from earlier figures from leaking in.
        p = new Paint();
        features.isDeep=true;
        features.bgColor=Draw.fillBg(canvas, Color.WHITE);
        int vRadius = getSmallerSide(canvas);
        p.setStrokeWidth(vRadius/30 + 1);
        Point center = new Point(canvas.getWidth()/2, canvas.getHeight()/2);
        // EH is a tenth of the smaller side and sets every distance in the first two groups.
        int EH=getSmallerSide(canvas)/10;
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        switch (currentID) {
            case 15037:
            case 15237:   // 15237: both bars follow the eye side only
                p.setColor(Color.GRAY);
                canvas.drawCircle(center.x,center.y, EH/4,p);
                for (int vy=-1;vy<2;vy+=2) {
                    // For 15037, the top bar (vy=-1) is compared using vRL and the bottom bar
                    // using -vRL. So with vRL 1 or -1, exactly one bar is black, and vRL picks
                    // which one.
                    p.setColor(((currentID==15237?vRL:-vy*vRL)==-1)?Color.BLACK:Color.LTGRAY);
                    canvas.drawLine(center.x,
                            center.y+vy*1*EH,
                            center.x,
                            center.y+vy*3*EH,p);
                }
                break;
           case 15337:
           case 15437:

               // 15337 and 15437 draw the same figure. Any vRL other than -1 takes the second
               // look.
               int vSign = vRL;

               p.setColor(vSign==-1?Color.BLACK:Color.LTGRAY);
               canvas.drawCircle(center.x,center.y, EH/4,p);
               // vRadius/30 is an integer division done before scaling. With vRadius 900 the
               // stroke is 30*1.2+1 = 37 or 30*0.9+1 = 28.
               p.setStrokeWidth((int)(vRadius/30*(vSign==-1?1.2:0.9)) + 1);
               p.setColor(vSign==-1?Color.BLACK:Color.LTGRAY );
               // Each bar is centered two EH from the dot. Its half length uses the same factor as
               // its width, so with EH 90 the top bar reaches 108 px or 81 px each way.
               canvas.drawLine(center.x,center.y-EH*2-(int)(EH*(vSign==-1?1.2:0.9)),
                       center.x,center.y-EH*2+(int)(EH*(vSign==-1?1.2:0.9)),p);
               p.setStrokeWidth((int)(vRadius/30*(vSign==-1?1.0:1.1)) + 1);
               p.setColor(vSign==-1?Color.GRAY:Color.DKGRAY);
               canvas.drawLine(center.x,center.y+EH*2-(int)(EH*(vSign==-1?1.0:1.1)),
                       center.x,center.y+EH*2+(int)(EH*(vSign==-1?1.0:1.1)),p);

               p.setStrokeWidth((int)(vRadius/30*(vSign==-1?0.9:1.2)) + 1);
               p.setColor(vSign==-1?Color.LTGRAY:Color.BLACK);
               // EH*-4/2 equals -2 EH, which places this bar left of the dot; the next bar mirrors
               // it on the right.
               canvas.drawLine(center.x+EH*-4/2, center.y-(int)(EH*(vSign==-1?0.9:1.2)),
                       center.x+EH*-4/2, center.y+(int)(EH*(vSign==-1?0.9:1.2)),p);
               p.setStrokeWidth((int)(vRadius/30*(vSign==-1?1.1:1.0)) + 1);
               p.setColor(vSign==-1?Color.DKGRAY:Color.GRAY);
               canvas.drawLine(center.x+EH*4/2, center.y-(int)(EH*(vSign==-1?1.1:1.0)),
                       center.x+EH*4/2, center.y+(int)(EH*(vSign==-1?1.1:1.0)),p);

               break;
           case 12037:
           case 12237:
           case 12437:
           case 12637:
                   // 12037 and 12237 keep full spacing. 12437 and 12637 pull the disc and
                   // triangles toward the center by a factor of 0.7.
                   double deepCompress=currentID<12437?1:0.7;
                   p.setColor(myActivity.myPolaphor.mySpc.Filter==2?Color.BLACK:Color.GRAY);
                   p.setStyle(Paint.Style.FILL);
                   // With vRadius 900 the radius is 300/4*5/6 = 62 at full spacing, or 210/4*5/6 =
                   // 43 compressed.
                   canvas.drawCircle(center.x,center.y,
                           (int)((vRadius/3)*deepCompress)/4*5/6,p);

                   if (currentID>=12437) {
                       p.setStrokeWidth(vRadius/200 + 1);
                       // 12437 draws five lines (i from -2 to 2) and 12637 draws three. They are
                       // spaced a sixteenth of vRadius/3 apart, across the disc.
                       for (int i=(currentID==12437?-2:-1);i<(currentID==12437?3:2);i++) {
                           canvas.drawLine(center.x + i * (vRadius/3) / 16,
                                   center.y + (vRadius/3) / 4,
                                   center.x + i * (vRadius/3) / 16,
                                   center.y - (vRadius/3) / 4, p);
                       }
                   }
                   p.setColor(myActivity.myPolaphor.mySpc.Filter==2?Color.GRAY:Color.BLACK);
                   for (int vy=-1; vy<2;vy+=2) {

                       Draw.TriangleEquilateral(canvas,
                               new Point(center.x,
                                       center.y-(int)(vy*deepCompress*vRadius/4f)),
                                vy * Math.PI/2.,
                               vRadius/3, p);
                   }

                   p.setColor(Color.BLUE);
                   p.setTextAlign(Paint.Align.CENTER);
                   p.setTextSize(vRadius/10);
                   // currentID/200 is 60, 61, 62 and 63 for the four IDs, so 12037 and 12437 show
                   // "20" and the other two show "11". A cmd containing "@20" or "@11" overrides
                   // this, and "@11" wins when both appear. cmd must not be null here.
                   String LRMarker="20";if (currentID/200%2==1) LRMarker="11";
                   if (cmd.contains("@20")) LRMarker="20";
                   if (cmd.contains("@11")) LRMarker="11";
                   canvas.drawText(LRMarker,canvas.getHeight()-vRadius/10,canvas.getHeight()-vRadius/30,p);
                   break;
            default:
        }
        return features;
    }
}
