/*
 * Renders a multi-line reading text for the test id set by Start, scaling it so the longest row
 * and the number of rows fit the canvas. show takes the text after the '@' marker, removes an
 * optional red warning introduced by @W, and splits the rest at tabs into at most 21 rows,
 * breaking overlong rows in two. It then picks one text size from the measured widths and heights
 * and draws the rows with a blank line-height between them.
 */
package com.garretro.binocontrol.tests;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.garretro.binocontrol.MainActivity;

public class T_Lesetext extends T_LEER {


    public void init(MainActivity myActivity) {
        // Ten ids; the displayed id is taken from currentID as set by Start, not parsed from the
        // command text.
        this.TIDs = new int[]{21905, 21805, 21705, 21605, 21505, 21405, 21305, 21205, 21105, 21005};

        this.myActivity = myActivity;
    }

    public String getTitle(String text) {
        return "Lesetext";
    }


    public T___Features show(Canvas canvas, String text) {

        Paint paint = new Paint();
        int id = currentID;
        int indexHash = text.indexOf('@');
        Point center = new Point(canvas.getWidth() / 2, canvas.getHeight() / 2);
        features.bgColor = Draw.fillBg(canvas, Color.WHITE);

        // Without '@', or with fewer than two characters after it, nothing beyond the white
        // background is drawn.
        if (indexHash == -1) return null;

        if (text.length() <= indexHash + 2) return null;
        String description = new String(text.substring(indexHash));

        features.isVisus = true;
        if (description.length() < 6) return null;
        String shortDesc;
        // Skips the '@' and the four characters after it, so @ABCDHello leaves Hello; descriptions
        // shorter than six characters return null after isVisus is already set.
        shortDesc = description.substring(5, description.length());

        int warnWIdx;
        // Everything after @W is a warning drawn in red at 2.5 times the default size, at 2.5% of
        // the width and 95% of the height, and is then cut off from the text.
        if (-1 != (warnWIdx = shortDesc.indexOf("@W"))) {
            String sWarning = shortDesc.substring(warnWIdx + 2);
            paint.setColor(Color.RED);
            float t = paint.getTextSize();
            paint.setTextSize(t * 2.5f);
            canvas.drawText(sWarning, (float) (center.x * 0.05), (float) (center.y * 1.9), paint);
            shortDesc = shortDesc.substring(0, warnWIdx);
            paint.setTextSize(t);
        }


        // search for ? that will be replaced with '
        final boolean fixVSS = true;
        // For id 20105 only, a '?' directly after s, l, S or L becomes an apostrophe; other
        // question marks stay.
        if (fixVSS && id == 20105)
            for (int p = 1; p < shortDesc.length(); p++)
                if (shortDesc.charAt(p) == '?') { //replace ? to \' (after l or s)
                    {
                        if (shortDesc.charAt(p - 1) == 's' || shortDesc.charAt(p - 1) == 'l' || shortDesc.charAt(p - 1) == 'S' || shortDesc.charAt(p - 1) == 'L')
                            shortDesc = String.format("%s%s%s", shortDesc.substring(0, p), "'", shortDesc.substring(p + 1, shortDesc.length()));
                    }
                }


        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        Rect bounds = new Rect();

        String[] lines = new String[21]; // no more than 20 lines, plus one for a split last line

        int index, startlines, maxXwidth;
        // Each pass takes the text up to the next tab as one row, and the last row, having no tab,
        // ends the loop. The count stops at 20 before a split, and a split at row 19 uses the 21st
        // slot.
        for (startlines = maxXwidth = index = 0; -1 != index && startlines < 20; ) {
            index = shortDesc.indexOf('\t');
            lines[startlines] = shortDesc.substring(0, (index != -1) ? index : shortDesc.length());
            if (lines[startlines].length() < 117) {
                paint.getTextBounds(lines[startlines], 0, lines[startlines].length(), bounds);
                if (maxXwidth < bounds.right - bounds.left) maxXwidth = bounds.right - bounds.left;

                //cut this line from shortDesc
                if (shortDesc.length() > index + 1) shortDesc = shortDesc.substring(index + 1);
                startlines++;
            } else { // zeile kürzen
                // Rows of 117 characters or more are split near the middle. For a 120-character
                // row the search starts at 66 and tests one position after and one before,
                // drifting back one step per round for ten rounds; without a space the cut lands
                // ten before the start.
                int newIndex = lines[startlines].length() / 2 + 6;
                if (lines[startlines].charAt(newIndex) != ' ')
                    for (int k = 0; k < 10; k++)
                        if (lines[startlines].charAt(++newIndex) == ' ') break;
                        else if (lines[startlines].charAt(newIndex -= 2) == ' ') break;

                lines[startlines] = shortDesc.substring(0, newIndex);
                // The second half is indented by four spaces and measured as well, so it counts
                // toward the width scale.
                String rest_of_line = "    " + shortDesc.substring(newIndex, (index != -1) ? index : shortDesc.length());

                paint.getTextBounds(lines[startlines], 0, lines[startlines].length(), bounds);
                if (maxXwidth < bounds.right - bounds.left) maxXwidth = bounds.right - bounds.left;
                //nach vorn einen neuen anhängen
                lines[1 + startlines] = rest_of_line;
                paint.getTextBounds(lines[1 + startlines], 0, lines[1 + startlines].length(), bounds);
                if (maxXwidth < bounds.right - bounds.left) maxXwidth = bounds.right - bounds.left;

                //cut this line from shortDesc
                if (shortDesc.length() > index + 1) shortDesc = shortDesc.substring(index + 1);
                startlines += 2;
            }
        }


        float tmpSize, scaleX, scaleY;
        // Widths and row height are measured at the default text size, and the smaller factor
        // wins. The widest row then spans 90% of the width, or the rows, each given two row
        // heights, span 80% of the height. The row height comes from the last measured row.
        scaleX = (float) (canvas.getWidth() * 0.9) / maxXwidth;
        scaleY = (float) (canvas.getHeight() * 0.8) / (startlines * 2 * Math.abs(bounds.top - bounds.bottom));

        tmpSize = (scaleY < scaleX) ? scaleY : scaleX;
        paint.setTextSize(12 * tmpSize);


        paint.getTextBounds(lines[0], 0, lines[0].length(), bounds);
        int lineheight = Math.abs(bounds.bottom - bounds.top);

        // Rows sit two line heights apart: 3 rows with a 40 px line height put the baselines at
        // -60, +20 and +100 px from the centre. x starts left of the centre by half the scaled
        // widest row plus 3% of it.
        for (int i = 0; i < startlines; i++) {
            canvas.drawText(lines[i], (int) (center.x - tmpSize * maxXwidth / 2.0f - tmpSize * 0.03 * maxXwidth), (int) (center.y - (startlines - 1.5) * lineheight + i * lineheight * 2), paint);

        }


        return features;
    }

    public int[] getIDs() {

        return TIDs;
    }


}
