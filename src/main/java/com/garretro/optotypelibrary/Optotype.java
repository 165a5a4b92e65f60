/*
 * Loads grayscale optotype glyphs from four run-length-encoded raw resources (letters, ETDRS,
 * numbers, child) into one shared array, returns them as ALPHA_8 or black ARGB bitmaps at
 * requested sizes, and also draws Landolt rings and tumbling E figures in code. The constructor
 * counts every record in all four resources to size pgList. The Load methods then append decoded
 * glyphs at pgListOffset, so lookups find only what has been loaded, in load order. Lookups by
 * group and name go through GetListindex, and size requests end in ScaleAlpha. ScaleAlpha returns
 * the original pixels when close enough, reuses a scaled copy in the app cache directory, upscales
 * with filtering, or area-averages down and writes the result to that cache. With small data every
 * group is loaded at construction; with large data the caller must call the Load methods before
 * asking for glyphs.
 */
package com.garretro.optotypelibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

/**
 * Built with a caller's Context, which is used for resources and the cache directory; decoded
 * glyphs live only in this object, while scaled copies persist as files in the cache directory.
 */
public class Optotype extends Activity {
    /**
     * One decoded glyph: data holds width*height alpha bytes, one per pixel, with rows stored in
     * the reverse of the order they are decoded; group and name are the keys the lookups match
     * ignoring case.
     */
    private class Glyph {
        public int width;
        public int height;
        public String group;
        public String name;
        public byte[] data;
    }

    /**
     * Supplies the raw resources and the cache directory; all resource and file access goes
     * through it.
     */
    private Context appContext;
    /**
     * Slots 0 to pgListOffset-1 hold loaded glyphs contiguously; later slots stay null, which
     * GetListindex treats as the end of the list.
     */
    private Glyph pgList[];
    /**
     * Total record count of all four resources, so pgList can hold every glyph whatever is loaded
     * and in whatever order.
     */
    private int pgListLen;
    /**
     * Next free slot in pgList; each load call advances it by the number of glyphs it stored.
     */
    private int pgListOffset = 0;
    /**
     * Raw resource ids picked by the constructor; resIDChild is also compared in LoadPGS so the
     * already-loaded child-type skip applies only to that file.
     */
    private int resIDLetters = 0;
    private int resIDNumbers = 0;
    private int resIDChild = 0;
    private int resIDETDRS = 0;
    /**
     * These flags make repeated LoadLetters, LoadETDRS and LoadNumbers calls no-ops, so a group is
     * never appended a second time past the room counted for it.
     */
    private boolean bLettersLoaded = false;
    private boolean bNumbersLoaded = false;
    private boolean bETDRSLoaded = false;
    /**
     * Child types already loaded, '*' standing for all; null until the first LoadChilds call.
     */
    private char loadedChildIDs[];

    /**
     * Sums the record counts and allocates pgList before any load, because every load writes
     * directly into slots of that array.
     */
    public Optotype(Context ctx, boolean largeData) {
        super();
        appContext = ctx;

        pgListLen = 0;

        if (largeData)
            resIDLetters = R.raw.letters;
        else
            resIDLetters = R.raw.smallletters;
        pgListLen += GetNumImagesInPGS(resIDLetters);

        if (largeData)
            resIDETDRS = R.raw.etdrs;
        else
            resIDETDRS = R.raw.smalletdrs;
        pgListLen += GetNumImagesInPGS(resIDETDRS);

        if (largeData)
            resIDNumbers = R.raw.numbers;
        else
            resIDNumbers = R.raw.smallnumbers;
        pgListLen += GetNumImagesInPGS(resIDNumbers);

        if (largeData)
            resIDChild = R.raw.child;
        else
            resIDChild = R.raw.smallchild;
        pgListLen += GetNumImagesInPGS(resIDChild);

        pgList = new Glyph[pgListLen];
        pgListOffset = 0;

        // Small data is decoded here at once; with large data nothing is decoded yet and each
        // group appears only after its Load method is called.
        if (largeData == false) {
            LoadLetters();
            LoadETDRS();
            LoadNumbers();
            LoadChilds('*');
        }
    }

    /**
     * Appends the letters after whatever is already loaded; the order of Load calls changes only
     * slot positions, since lookups match by group and name.
     */
    public void LoadLetters(){
        if(bLettersLoaded)
            return;
        pgListOffset += LoadPGS(resIDLetters, "letters", pgListOffset,'*');
        bLettersLoaded = true;
    }

    public void LoadETDRS() {
        if(bETDRSLoaded)
            return;
        pgListOffset += LoadPGS(resIDETDRS, "ETDRS", pgListOffset,'*');
        bETDRSLoaded = true;
    }

    public void LoadNumbers() {
        if(bNumbersLoaded)
            return;
        pgListOffset += LoadPGS(resIDNumbers, "numbers", pgListOffset,'*');
        bNumbersLoaded = true;
    }

    /**
     * Each child type is loaded at most once. The list of loaded ids grows by one on each new
     * type. Once '*' is loaded, later single types are skipped; '*' after single types loads only
     * the types not loaded yet.
     */
    public void LoadChilds(char type) { // '*' = all types
        // A type already in the list, or an earlier '*', means its records are already in pgList,
        // and loading again would duplicate them.
        if(loadedChildIDs!=null){
            for(int i=0;i<loadedChildIDs.length;i++)
                if(loadedChildIDs[i]==type || loadedChildIDs[i]=='*')
                    return;
            // Grows the id list by one: the old ids are copied out and back into an array one
            // longer, and the new type goes in the last slot.
            char oldLoadedChildIDs[] = new char[loadedChildIDs.length];
            for(int i=0;i<loadedChildIDs.length;i++)
                oldLoadedChildIDs[i]=loadedChildIDs[i];
            loadedChildIDs = new char[oldLoadedChildIDs.length+1];
            int i = 0;
            for(i=0;i<oldLoadedChildIDs.length;i++)
                loadedChildIDs[i]=oldLoadedChildIDs[i];
            loadedChildIDs[i] = type;
        } else {
            loadedChildIDs = new char[1];
            loadedChildIDs[0] = type;
        }

        // The type is recorded before LoadPGS runs, so for '*' the skip check there already sees
        // the list including '*'; the type char is passed on as the first-name-byte filter.
        pgListOffset += LoadPGS(resIDChild, "child", pgListOffset,type);
    }

    /**
     * Counts loaded glyphs whose group equals the argument ignoring case; null slots are skipped,
     * and an unloaded or unknown group gives 0.
     */
    public int getNumSignsInGroup(String group) {
        int count = 0;
        for (int i = 0; i < pgListLen; i++) {
            if (pgList[i] != null)
                if (pgList[i].group.equalsIgnoreCase(group) == true)
                    count++;
        }

        return count;
    }

    /**
     * Collects matching names in slot order through a queue, then copies them out; returns null
     * rather than an empty array when nothing matches.
     */
    public String[] GetNames(String group) {
        Queue<String> names = new LinkedList<String>();
        for (int i = 0; i < pgListLen; i++) {
            if (pgList[i] == null)
                continue;
            if (pgList[i].group.equalsIgnoreCase(group) == true)
                names.add(pgList[i].name);
        }
        int count = names.size();
        if (count == 0)
            return null;
        String items[] = new String[count];
        for (int j = 0; j < count; j++)
            items[j] = names.poll();
        return items;

    }

    /**
     * Returns the name of the position-th glyph of the group in slot order, counting from 0, so it
     * agrees with GetNames(group)[position]; a negative or too large position gives null.
     */
    public String GetName(String group, int position) {
        int count = 0;
        for (int i = 0; i < pgListLen; i++) {

            if (pgList[i] == null)
                continue;
            if (pgList[i].group.equalsIgnoreCase(group) == true) {
                if (count == position)
                    return pgList[i].name;
                count++;
            }
        }
        return null;
    }



    /**
     * Decodes records of a raw resource into pgList from slot offset on and returns how many were
     * stored. Each record starts with a 14-byte header: little-endian 16-bit width and height, an
     * 8-byte zero-padded name, then a 16-bit length. The length counts 16-bit words of the whole
     * record, header included, and is followed by 16-bit run-length codes.
     */
    private int LoadPGS(int resID, String group, int offset,char type) { // '*' = all types

        // Starting buffer, reused across records and replaced by a larger one when a record is
        // longer.
        byte[] buf = new byte[20 * 1024];

        InputStream is = appContext.getResources().openRawResource(resID);
        int count = 0;
        while (true) {

            try {
                // A negative read means the end of the resource and ends the loop normally; a read
                // error also ends it and keeps the glyphs stored so far.
                if (is.read(buf, 0, 14) < 0)
                    break;
            } catch (IOException e1) {
                e1.printStackTrace();
                break;
            }

            // Example: bytes 0x2C and 0x01 give a width of 44 + 1*256 = 300.
            int width = (buf[0] & 0xFF) + (buf[1] & 0xFF) * 256;
            int height = (buf[2] & 0xFF) + (buf[3] & 0xFF) * 256;

            String name = "";
            // The name stops at the first zero byte, or after 8 bytes if there is none.
            for (int i = 0; i < 8; i++) {
                if (buf[i + 4] != 0)
                    name += (char) buf[i + 4];
                else
                    break;
            }

            // The word count doubles to bytes: 0x0100 gives a 512-byte record, 498 of them after
            // the header.
            int imagesize = (buf[12] & 0xFF) + (buf[13] & 0xFF) * 256;
            imagesize *= 2;

            // A type filter compares against the first name byte. Records that don't match are
            // skipped without taking a slot in pgList, as are, for '*' on the child file, records
            // of a type loaded before.
            if(type!='*' && type!=buf[4] || type=='*' && resID==resIDChild && new String(loadedChildIDs).indexOf(buf[4])>=0){
                try {
                    is.skip(imagesize - 14);
                } catch (IOException e) {
                }
                continue;
            }

            if (buf.length < imagesize)
                buf = new byte[imagesize];
            int len = imagesize - 14;
            try {
                // The codes are read at offset 14 so indices in buf match positions within the
                // record, which is why the decoding loop starts at 14.
                is.read(buf, 14, len);
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }

            pgList[offset + count] = new Glyph();
            pgList[offset + count].group = group;
            pgList[offset + count].name = name;
            pgList[offset + count].width = width;
            pgList[offset + count].height = height;
            pgList[offset + count].data = new byte[width * height];

            // Decoder state: y starts at -1 so the first row marker only opens row 0 without
            // padding a previous row; color and curColor are the two current alpha levels, set by
            // modes 8 and 9.
            int x = 0;
            int y = -1;
            int color = 255;
            int curColor = 0;
            for (int i = 14; i < imagesize; i += 2) {
                // The top 4 bits of each little-endian word give the mode and the low 12 bits the
                // value; 0x4005, for example, is mode 4 with value 5: a new row, then a run of 5
                // pixels.
                int code = (buf[i] & 0xFF) + (buf[i + 1] & 0xFF) * 256;
                int mode = code / 4096;
                int val = code & 4095;
                // Mode bit 4 marks a new row: the unfinished rest of the current row is filled
                // with color, x returns to 0, and the remaining mode (0 to 3 or 8 to 11) is
                // handled below on the new row.
                if ((mode & 4) == 4) {
                    mode -= 4;
                    if (y >= 0)
                        for (; x < width; x++) {
                            pgList[offset + count].data[x + width * (height - 1 - y)] = (byte) color;
                        }
                    x = 0;
                    y++;
                }
                switch (mode) {
                    // Mode 0 is a run of val pixels in color, mode 1 a run in curColor; decoded
                    // row y is written to row height-1-y, so the first decoded row becomes the
                    // last stored row.
                    case 0:
                        for (int j = 0; j < val; j++) {
                            pgList[offset + count].data[x + width * (height - 1 - y)] = (byte) color;
                            x++;
                        }
                        break;
                    case 1:
                        int newColor = curColor;
                        for (int j = 0; j < val; j++) {
                            pgList[offset + count].data[x + width * (height - 1 - y)] = (byte) newColor;
                            x++;
                        }
                        break;
                    // Modes 2 and 3 write one pixel at level 255-val from the chosen color slot,
                    // except that a slot holding 255 writes 255.
                    case 2:
                        newColor = color == 255 ? 255 : 255 - val;
                        pgList[offset + count].data[x + width * (height - 1 - y)] = (byte) newColor;
                        x++;

                        break;
                    case 3:
                        newColor = curColor == 255 ? 255 : 255 - val;
                        pgList[offset + count].data[x + width * (height - 1 - y)] = (byte) newColor;
                        x++;

                        break;
                    // Mode 8 sets color to 255-val (val 16 gives 239) and also skips the following
                    // word together with the loop step; mode 9 does the same for curColor. Any
                    // other mode writes nothing.
                    case 8:
                        color = 255 - val;
                        i += 2;
                        if (i == 8)
                            Arrays.fill(pgList[offset + count].data, (byte) color);
                        break;
                    case 9:
                        curColor = 255 - val;
                        i += 2;
                        break;
                }
            }
            count++;
        }
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Counts records by reading each 14-byte header and skipping the rest, with no type filter, so
     * the count covers every record and bounds what LoadPGS stores; a skip failure returns the
     * count so far.
     */
    private int GetNumImagesInPGS(int resID) {
        int numItems = 0;

        InputStream is = appContext.getResources().openRawResource(resID);
        int num = 0;

        byte[] buf = new byte[14];
        while (num >= 0) {
            try {
                num = is.read(buf, 0, 14);
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
            if (num < 0)
                break;

            // Same length rule as in LoadPGS: word count times two, minus the header already read.
            int imagesize = (buf[12] & 0xFF) + (buf[13] & 0xFF) * 256;
            imagesize *= 2;
            imagesize -= 14;
            try {
                is.skip(imagesize);
            } catch (IOException e) {
                e.printStackTrace();
                return numItems;
            }

            numItems++;
        }
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return numItems;
    }

    /**
     * Linear search for the first glyph matching both group and name ignoring case; it stops at
     * the first null slot because loaded glyphs are contiguous from slot 0, and returns -1 when
     * the glyph is unknown or not loaded yet.
     */
    private int GetListindex(String group, String name) {
        int list_index;
        for (list_index = 0; list_index < pgListLen; list_index++) {
            if (list_index >= pgList.length)
                return -1;
            if (pgList[list_index] == null)
                return -1;
            if (pgList[list_index].group.equalsIgnoreCase(group) == true
                    && pgList[list_index].name.equalsIgnoreCase(name) == true)
                return list_index;
        }
        return -1;
    }

    /**
     * Turns a scale factor into target sizes rounded to nearest: width 45 and factor 0.5 give 22.5
     * + 0.5 = 23.
     */
    private Bitmap ScaleAlpha(int list_index, double snellen) {
        return ScaleAlpha(list_index, (int) (pgList[list_index].width * snellen + 0.5), (int) (pgList[list_index].height * snellen + 0.5));
    }

    /**
     * Builds an ALPHA_8 bitmap of the glyph at new_width by new_height, taking the first case that
     * applies: null for a zero size or bad index, the unscaled glyph, a cached scaled copy, a
     * filtered upscale, or an area-averaging downscale that is then written to the cache.
     */
    private Bitmap ScaleAlpha(int list_index, int new_width, int new_height) {
        if (new_width == 0)
            return null;

        if (new_height == 0)
            return null;

        if (list_index < 0 || list_index > pgListLen)
            return null;

        // Within one pixel on both axes the glyph is returned at its own size, so a 100x120 glyph
        // asked for at 101x119 comes back as 100x120 and nothing is cached.
        if (Math.abs(pgList[list_index].width - new_width) < 2 && Math.abs(pgList[list_index].height - new_height) < 2) {
            Bitmap bb = Bitmap.createBitmap(pgList[list_index].width, pgList[list_index].height, Bitmap.Config.ALPHA_8);
            final ByteBuffer buff = ByteBuffer.wrap(pgList[list_index].data);
            buff.position(0);
            bb.copyPixelsFromBuffer(buff);

            return bb;
        }
        // Cache key is slot, name and target size: slot 3 named E at 40x48 maps to
        // 00003E0004000048.psi in the cache directory; the file holds raw rows of rowBytes each.
        String cachePath = appContext.getCacheDir() + String.format(Locale.US, "/%05d%s%05d%05d.psi", list_index, pgList[list_index].name, new_width, new_height);
        File cacheFile = new File(cachePath);
        int cachedSize = 0;
        if (cacheFile.exists())
            cachedSize = (int) cacheFile.length();
        // A cache file at least width*height bytes long is taken as the scaled copy; if reading it
        // fails, the bitmap is rebuilt below.
        if (cachedSize >= (new_width * new_height)) {
            boolean ok = false;
            Bitmap bb = Bitmap.createBitmap(new_width, new_height, Bitmap.Config.ALPHA_8);
            try {
                FileInputStream fis = new FileInputStream(cacheFile);
                ByteBuffer buff = ByteBuffer.allocate(cachedSize);
                fis.read(buff.array());
                fis.close();
                bb.copyPixelsFromBuffer(buff);
                ok = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (ok)
                return bb;
        }

        float scalex = (float) pgList[list_index].width / (float) new_width;
        float scaley = (float) pgList[list_index].height / (float) new_height;

        // Only the width ratio picks the branch: below 1 the target is wider than the glyph, and
        // Android's filtered scaling does the work.
        if (scalex < 1.0f) { // resizing up
            Bitmap tempBitmap = Bitmap.createBitmap(pgList[list_index].width, pgList[list_index].height, Bitmap.Config.ALPHA_8);
            final ByteBuffer buff = ByteBuffer.wrap(pgList[list_index].data);
            buff.position(0);
            tempBitmap.copyPixelsFromBuffer(buff);
            return Bitmap.createScaledBitmap(tempBitmap, new_width, new_height, true);
        }

        int old_width = pgList[list_index].width;

        Bitmap scaledBitmap = Bitmap.createBitmap(new_width, new_height, Bitmap.Config.ALPHA_8);
        //resizing down
        int rowBytes = scaledBitmap.getRowBytes();
        byte[] scaledBytes = new byte[(scaledBitmap.getHeight() + 1) * rowBytes];

        // Two row accumulators: xBuf1 collects the output row being finished, xBuf2 the next one
        // for source rows that straddle a row edge; spare slots absorb the write to index x+1 at
        // the last column.
        long[] yBuf = new long[new_width + 1];
        long[] xBuf1 = new long[new_width + 1 + 1];
        long[] xBuf2 = new long[new_width + 1];
        int y = 0;
        // xpos and ypos mark, offset by one, where the current output pixel ends in source
        // coordinates. Indices below them lie wholly inside; the first index at or past them
        // straddles. With scalex 2, xpos starts at 1, so output pixel 0 averages sources 0 and 1.
        float ypos = scaley - 1.0f;


        // Full weight of one output pixel: scalex*scaley source pixels at 1000 each. For 2 by 2
        // that is 4000, and four pixels of 255 sum to 1020000, which divided by 4000 gives 255.
        int sum = (int) (scalex * 1000 * scaley);
        int offset = y * rowBytes;
        for (int dy = 0; dy < pgList[list_index].height; dy++) {

            int xyoffset = dy * old_width; // sizable chunk out of the pixel offset calculation we don't have to do again in the loop
            float xpos = scalex - 1.0f;
            // Source rows wholly inside the current output row only add to xBuf1.
            if ((float) dy < ypos) { // simply add the pixels on the first pass (line buffer 1)
                int x = 0;
                for (int dx = 0; dx < pgList[list_index].width; dx++) {
                    if ((float) dx < xpos) { // simply add the pixels on the first pass (line buffer 1)
                        xBuf1[x] += 1000 * (pgList[list_index].data[xyoffset++] & 0xFF);
                    } else {
                        long smallxpos = (int) (((float) dx - xpos) * 1000);
                        xBuf1[x] += (1000 - smallxpos) * (pgList[list_index].data[xyoffset] & 0xFF);
                        x++;
                        xBuf1[x] += smallxpos * (pgList[list_index].data[xyoffset++] & 0xFF);
                        xpos += scalex;
                    }
                }
            } else {
                // A source row crossing the output row edge splits its weight: 1000-smallypos goes
                // to the row being finished and smallypos to the next one.
                long smallypos = (int) (((float) dy - ypos) * 1000);
                int x = 0;
                int omul = 0;
                for (int dx = 0; dx < pgList[list_index].width; dx++) {
                    if ((float) dx < xpos) { // simply add the pixels on the first pass (line buffer 1)

                        xBuf1[x] += (1000 - smallypos) * (pgList[list_index].data[xyoffset] & 0xFF);
                        xBuf2[x] += (smallypos * (pgList[list_index].data[xyoffset++] & 0xFF));
                    } else {
                        long smallxpos = (int) (((float) dx - xpos) * 1000);
                        // At a column edge the pixel's four shares go to the four sides of the
                        // split, divided by 1000 to stay in thousandths; output pixel x is written
                        // once its own share is in.
                        xBuf1[x] += (1000 - smallypos) * (1000 - smallxpos) * (pgList[list_index].data[xyoffset] & 0xFF) / 1000;
                        // this output pixel is complete
                        scaledBytes[offset] = (byte) (xBuf1[x] / sum);
                        xBuf2[x] += (1000 - smallxpos) * smallypos * (pgList[list_index].data[xyoffset] & 0xFF) / 1000;
                        x++;
                        omul++;
                        xBuf1[x] += (1000 - smallypos) * smallxpos * (pgList[list_index].data[xyoffset] & 0xFF) / 1000;
                        // Assignment, not addition, clears the stale value of this slot in the
                        // next-row buffer before it starts collecting.
                        xBuf2[x] = smallypos * smallxpos * (pgList[list_index].data[xyoffset++] & 0xFF) / 1000;

                        xpos += scalex;
                        offset++;
                    }
                }
                // When float rounding leaves the last column without an edge, it is written from
                // what has been collected.
                if (omul < new_width) {
                    scaledBytes[offset] = (byte) (xBuf1[x] / sum);
                }
                // Slot 0 never gets the clearing assignment above, so it is reset here before this
                // buffer becomes the next-row buffer.
                xBuf1[0] = 0;

                y += 1;
                ypos += scaley;

                // Rows start at multiples of rowBytes, which can be larger than new_width.
                offset = y * rowBytes;

                long xtemp[] = xBuf1;
                xBuf1 = xBuf2;
                xBuf2 = xtemp;
            }

        }
        // The last output row usually has no source row crossing its lower edge, so its sums are
        // flushed here.
        if (y < new_height) {
            for (int x = 0; x < new_width; x++) {
                scaledBytes[offset++] = (byte) ((xBuf1[x]) / sum);
            }
        }
        final ByteBuffer buff = ByteBuffer.wrap(scaledBytes);

        buff.position(0);
        scaledBitmap.copyPixelsFromBuffer(buff);

        // Replaces any old file with the raw bytes, row padding included, which the cache check
        // above reads back.
        File destFile = new File(cachePath);
        if (destFile.exists())
            destFile.delete();
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(destFile);
            fos.write(scaledBytes);
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return scaledBitmap;
    }


    /**
     * Tints the alpha glyph with opaque black: drawing an ALPHA_8 bitmap through a Paint uses the
     * paint colour, so glyph alpha becomes black coverage on a transparent bitmap; null when the
     * glyph is missing or scales to nothing.
     */
    public Bitmap Sign(String group, String name, int size_in_pixel) {
        Bitmap alpha = SignAlpha(group, name, size_in_pixel);
        if (alpha == null)
            return null;
        Bitmap bm = Bitmap.createBitmap(alpha.getWidth(), alpha.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Rect dest = new Rect(0, 0, bm.getWidth(), bm.getHeight());
        Paint p = new Paint(0);
        p.setColor(0xff000000);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawBitmap(alpha, dest, dest, p);
        return bm;
    }

    /**
     * Height over width of the stored glyph, e.g. 120 by 100 gives 1.2; 1.0 when the glyph is
     * unknown or not loaded.
     */
    public float GetRatio(String group, String name) {
        int list_index = GetListindex(group, name);
        if (list_index < 0)
            return 1.0f;

        return (float) pgList[list_index].height / (float) pgList[list_index].width;
    }

    /**
     * Factor from item height in millimetres, viewing distance in metres and acuity: 100 mm at 1 m
     * and acuity 0.1 give 100*13.2/(1*0.1*6000) = 2.2, so a 50-pixel-wide glyph becomes 110 pixels
     * wide.
     */
    public Bitmap SignAlpha(String group, String name, int snellenItemHeight_mm, int viewingDistance_m, double acuity) {
        double snellen = (snellenItemHeight_mm * 13.200000000000001) / (viewingDistance_m * acuity * 6000.0);
        int list_index = GetListindex(group, name);
        if (list_index < 0)
            return null;
        return ScaleAlpha(list_index, snellen);
    }

    /**
     * A request equal to the stored height returns the glyph unscaled; otherwise the factor is
     * size over height, so 100 pixels for a 200-pixel glyph halves both sides and keeps the aspect
     * ratio.
     */
    public Bitmap SignAlpha(String group, String name, int size_in_pixel) {
        int list_index = GetListindex(group, name);
        if (list_index < 0)
            return null;

        if (size_in_pixel == pgList[list_index].height) {
            Bitmap bb = Bitmap.createBitmap(pgList[list_index].width, pgList[list_index].height, Bitmap.Config.ALPHA_8);
            final ByteBuffer buff = ByteBuffer.wrap(pgList[list_index].data);
            buff.position(0);
            bb.copyPixelsFromBuffer(buff);
            return bb;
        }

        return ScaleAlpha(list_index, size_in_pixel / (double) pgList[list_index].height);
    }

    /**
     * Predicts the size ScaleAlpha gives for this factor, with the same rounding; (0,0) when not
     * found. It does not apply the within-one-pixel rule under which ScaleAlpha keeps the original
     * size.
     */
    public Point getSignSize(String group, String name, double factor) {
        int list_index = GetListindex(group, name);
        if (list_index < 0)
            return new Point(0, 0);

        return new Point((int) (pgList[list_index].width * factor + 0.5), (int) (pgList[list_index].height * factor + 0.5));
    }

    /**
     * Stored size of the glyph, or (0,0) when it is unknown or not loaded.
     */
    public Point GetSignSize(String group, String name) {
        Point size = new Point(0, 0);

        int list_index = GetListindex(group, name);
        if (list_index < 0)
            return size;

        size.x = pgList[list_index].width;
        size.y = pgList[list_index].height;

        return size;
    }

    /**
     * Scales by a free factor; a size that rounds to 0 on either side gives null.
     */
    public Bitmap SignAlpha(String group, String name, double factor) {
        int list_index = GetListindex(group, name);
        if (list_index < 0)
            return null;

        return ScaleAlpha(list_index, factor);
    }


    /**
     * Black ring on a transparent square, made by drawing the alpha mask through a black Paint;
     * orientation is read as in LandoltAlpha.
     */
    public Bitmap Landolt(int orientation, int size_in_pixel) {
        Bitmap bm = Bitmap.createBitmap(size_in_pixel, size_in_pixel, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Rect dest = new Rect(0, 0, size_in_pixel - 1, size_in_pixel - 1);
        Paint p = new Paint(0);
        p.setColor(0xff000000);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawBitmap(LandoltAlpha(orientation, size_in_pixel), dest, dest, p);

        return bm;
    }

    public Bitmap LandoltAlpha(int orientation, int size_in_pixel) {
        return LandoltAlpha(orientation, size_in_pixel + 0.0);
    }

    /**
     * Draws an antialiased Landolt ring into an ALPHA_8 bitmap: outer radius half the requested
     * size, stroke and gap a fifth of it. The bitmap side is rounded up to an even number so the
     * centre falls on a pixel corner and the quadrants mirror exactly; 23.3 gives 24, and 23 also
     * gives 24.
     */
    public Bitmap LandoltAlpha(int orientation, double size_in_pixel) {
        int size = (int) Math.ceil(size_in_pixel);
        if (size % 2 == 1)
            size = size + 1;

        double r = size_in_pixel / 2.0;
        double b = size_in_pixel / 5.0;
        // i is the inner radius; a size of 50 gives r 25, b 10 and i 15.
        double i = r - b;

        double mid = size / 2.0;

        Bitmap bb = Bitmap.createBitmap(size, size, Bitmap.Config.ALPHA_8);
        int rowBytes = bb.getRowBytes();
        byte[] buf = new byte[(size + 1) * rowBytes];

        // Codes 1, 5, 7 and 11 are drawn as 2, 4, 8 and 10, so only four diagonal openings exist.
        if (orientation == 1)
            orientation = 2;
        else if (orientation == 5)
            orientation = 4;
        else if (orientation == 7)
            orientation = 8;
        else if (orientation == 11)
            orientation = 10;

        // For diagonal openings the gap follows a line through the centre: y = x for 4 and 10, y =
        // size - x for 2 and 8; highslope is that line's slope and lowslope the perpendicular
        // slope used to drop a foot point.
        double lowslope = 1;
        double highslope = 1;
        double yatpos0 = 0;
        // Only the lower half is scanned, from the ring's bottom up to the centre row, and each
        // pixel found is written to four mirrored positions; dataX carries over between rows
        // because the inner circle's edge only moves outward as rows near the centre.
        int dataY = (int) Math.floor(mid + r);
        int dataX = (int) mid;

        if (orientation == 4 || orientation == 10) {
            yatpos0 = mid - mid;
            highslope = 1;
            lowslope = -1;
        } else if (orientation == 2 || orientation == 8) {
            yatpos0 = mid + mid;
            highslope = -1;
            lowslope = 1;
        }

        while (dataY >= mid) {
            // Mirror of this row across the centre: with mid 12, row 14 maps to row 9.
            int mirror_dataY = (int) mid - (dataY - (int) mid) - 1;
            double yPosition = dataY + 0.5;
            double xPosition = dataX + 0.5;
            double yDistanceSquared = (mid - yPosition) * (mid - yPosition);
            // skip the pixels inside the inner circle
            double distance = Math.sqrt((mid - xPosition) * (mid - xPosition) + yDistanceSquared);
            // Distances are measured from pixel centres; a pixel counts while its centre is within
            // half a pixel outside either circle's edge.
            while (distance < i - 0.5) {
                dataX++;
                xPosition += 1.0;
                distance = Math.sqrt((mid - xPosition) * (mid - xPosition) + yDistanceSquared);
            }
            int tmpDataX = dataX;
            int mirror_dataX = (int) mid - (tmpDataX - (int) mid) - 1;
            // draw the ring pixels of this row and its mirrored copies
            while (distance < r + 0.5) {
                // ratio is the pixel's ring coverage: the fraction still inside the outer edge
                // times the fraction outside the inner edge, e.g. a distance of r+0.2 gives 0.3.
                double ratio = 1.0;
                double tmpDiff = ((r + 0.5) - distance);
                if (tmpDiff > 0 && tmpDiff < 1.0)
                    ratio = 1.0 * tmpDiff;
                tmpDiff = (distance - i + 0.5);
                if (tmpDiff > 0 && tmpDiff < 1.0)
                    ratio *= tmpDiff;
                if (ratio > 0) {
                    // ratio_slope is the distance from the gap's centre line: the vertical offset
                    // for 3 and 9, the horizontal offset for 6 and 12, the perpendicular distance
                    // to the diagonal for the others, and b for 0, which for b of 1 or more leaves
                    // the ring uncut.
                    double ratio_slope;
                    if ((orientation == 3) || (orientation == 9))
                        ratio_slope = yPosition - mid;
                    else if ((orientation == 6) || (orientation == 12))
                        ratio_slope = xPosition - mid;
                    else if (orientation == 0) // if orientation == 0 there is
                        // no opening
                        ratio_slope = b;
                    else {
                        double y = 0;
                        double x = 0;

                        // For diagonals the point is taken from the copy in the quadrant that
                        // holds the opening: the pixel itself on the lower or right side, its
                        // mirrored coordinates on the other.
                        if ((orientation == 2) || (orientation == 4))
                            x = xPosition;
                        else
                            x = mirror_dataX - 1.0;
                        if ((orientation == 4) || (orientation == 8))
                            y = yPosition;
                        else
                            y = mirror_dataY - 1.0;

                        // Foot of the perpendicular from (x, y) on the diagonal, where the
                        // diagonal meets the line of slope lowslope through the point; its
                        // distance from the point is the distance from the gap's centre line.
                        final double hx = (y - (lowslope * x) - yatpos0) / (highslope - lowslope);
                        final double hy = (highslope * hx) + yatpos0;

                        double rx = hx - x;
                        double ry = hy - y;
                        ratio_slope = Math.sqrt(rx * rx + ry * ry);

                    }
                    {
                        // Turns that distance into a cut factor: 0 within b/2-0.5 of the line, 1
                        // from b/2+0.5 on, linear between; b 10 and distance 5.2 give 0.7.
                        double tmp = ratio_slope - b / 2 + 0.5;
                        if (tmp <= 0)
                            ratio_slope = 0;
                        else if (tmp > 0 && tmp < 1.0)
                            ratio_slope = tmp;
                        else
                            ratio_slope = 1;
                    }

                    // Each mirrored write applies the cut only for openings in its quadrant:
                    // upper-right for 12, 2, 3; upper-left for 9, 10, 12; lower-right for 3, 4, 6;
                    // lower-left for 6, 8, 9. So 3 opens right, 6 down, 9 left and 12 up.
                    if ((orientation == 12) || (orientation == 2) || (orientation == 3)) {
                        buf[tmpDataX + mirror_dataY * rowBytes] = (byte) (255 * ratio * ratio_slope);
                    } else
                        buf[tmpDataX + mirror_dataY * rowBytes] = (byte) (255 * ratio);

                    if ((orientation == 9) || (orientation == 10) || (orientation == 12)) {
                        buf[mirror_dataX + mirror_dataY * rowBytes] = (byte) (255 * ratio * ratio_slope);
                    } else
                        buf[mirror_dataX + mirror_dataY * rowBytes] = (byte) (255 * ratio);

                    if ((orientation == 3) || (orientation == 4) || (orientation == 6)) {
                        buf[tmpDataX + dataY * rowBytes] = (byte) (255 * ratio * ratio_slope);
                    } else
                        buf[tmpDataX + dataY * rowBytes] = (byte) (255 * ratio);

                    if ((orientation == 6) || (orientation == 8) || (orientation == 9)) {
                        buf[mirror_dataX + dataY * rowBytes] = (byte) (255 * ratio * ratio_slope);
                    } else
                        buf[mirror_dataX + dataY * rowBytes] = (byte) (255 * ratio);
                }
                // Steps outward along the row while the mirrored column moves inward in step: with
                // mid 12, column 13 mirrors to 10.
                tmpDataX++;
                xPosition += 1.0;
                mirror_dataX = (int) mid - (tmpDataX - (int) mid) - 1;
                distance = Math.sqrt((mid - xPosition) * (mid - xPosition) + yDistanceSquared);
            }
            dataY--;
        }

        final ByteBuffer buff = ByteBuffer.wrap(buf);
        buff.position(0);
        bb.copyPixelsFromBuffer(buff);

        return bb;
    }

    /**
     * Opaque black figure from SnellenAlpha on a transparent square; the letter selects the
     * orientation as SnellenAlpha reads it.
     */
    public Bitmap Snellen(char letter, int size_in_pixel) {


        Bitmap bm = Bitmap.createBitmap(size_in_pixel, size_in_pixel, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Rect dest = new Rect(0, 0, size_in_pixel - 1, size_in_pixel - 1);
        Paint p = new Paint(0);
        p.setColor(0xff000000);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawBitmap(SnellenAlpha(letter, size_in_pixel), dest, dest, p);

        return bm;
    }

    /**
     * Draws a tumbling E on a grid split in fifths, with 255 as ink, 0 in the two gaps and partial
     * levels where a boundary falls inside a pixel. The figure is built opening to the right, then
     * rotated or mirrored by the letter.
     */
    public Bitmap SnellenAlpha(char letter, int size_in_pixel) {

        // Characters below 'a' are shifted by 32, so 'N', 'S' and 'W' act like their lowercase
        // forms.
        if (letter < 'a')
            letter += 32;
        Bitmap bb = Bitmap.createBitmap(size_in_pixel, size_in_pixel, Bitmap.Config.ALPHA_8);

        int rowBytes = bb.getRowBytes();
        // Every byte starts as ink, so the spine and the three bars need no writes; only the gaps
        // are cleared.
        byte[] buf = new byte[(size_in_pixel + 1) * rowBytes];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = (byte) 255;
        }

        double size = (double) size_in_pixel;

        // posI turns the fraction of size/5 into a level for the boundary rows at posB; posO does
        // the same, inverted, for the boundary at 2/5. Size 21 gives posB 4 with posI about 51,
        // and posA 8 with posO about 153.
        int posB = size_in_pixel / 5; // "Breite" = width
        int posI = (int) ((size / 5.0 - posB) * 255.0);
        byte colI = (byte) posI;
        int posA = (size_in_pixel * 2) / 5; // "Abstand" = distance
        int posO = (int) (255.0 - ((size_in_pixel * 2) / 5.0 - posA) * 255.0);
        byte colO = (byte) posO;

        // posEH and posE mirror posA and posB from the bottom: size 21 gives 12 and 16, so the
        // lower gap fills rows 13 to 15 as the upper one fills rows 5 to 7.
        int posEH = size_in_pixel - 1 - posA;
        int posE = size_in_pixel - 1 - posB;

        // Gap boundary rows get the partial levels: rows posB and posE use colI, rows posA and
        // posEH use colO, and column posB in the gap rows uses colI, so the spine edge is smoothed
        // too.
        for (int xPos = posB, offset = xPos + posB * rowBytes; xPos < size_in_pixel; xPos++, offset++) { // Horizontal
            buf[offset] = colI;
        }

        for (int yPos = posB + 1; yPos < posA; yPos++) {
            int offset = posB + yPos * rowBytes;
            buf[offset++] = colI;
            for (int xPos2 = posB + 1; xPos2 < size_in_pixel; xPos2++, offset++) {
                buf[offset] = 0;
            }
        }
        {
            int offset = posB + posA * rowBytes;
            // Where the spine edge meets a bar edge, the larger of the two levels is used.
            buf[offset++] = (posO > posI ? colO : colI);
            for (int xPos2 = posB + 1; xPos2 < size_in_pixel; xPos2++, offset++) {
                buf[offset] = colO;
            }
        }
        {
            int offset = posB + posEH * rowBytes;
            buf[offset++] = (posO > posI ? colO : colI);
            for (int xPos2 = posB + 1; xPos2 < size_in_pixel; xPos2++, offset++) {
                buf[offset] = colO;
            }
        }
        for (int yPos = posEH + 1; yPos < posE; yPos++) {
            int offset = posB + yPos * rowBytes;
            buf[offset++] = colI;
            for (int xPos2 = posB + 1; xPos2 < size_in_pixel; xPos2++, offset++) {
                buf[offset] = 0;
            }
        }
        for (int xPos = posB, offset = xPos + posE * rowBytes; xPos < size_in_pixel; xPos++, offset++) {
            buf[offset] = colI;
        }

        // 'n' turns the figure so the opening faces row 0, 's' transposes it so the opening faces
        // the last row, and 'w' swaps the spine to the right side; any other letter keeps the
        // opening on the right.
        switch (letter) {  // rotate
            case 'n':
                // Rotations write into a new buffer because source and target positions overlap;
                // pixel (x, y) takes old row x, column size-1-y.
                byte[] buf2 = new byte[(size_in_pixel + 1) * rowBytes];
                for (int y = 0, offset = y * rowBytes; y < size_in_pixel; y++, offset = y * rowBytes)
                    for (int x = 0; x < rowBytes; x++, offset++) {
                        buf2[offset] = buf[x * rowBytes + size_in_pixel - 1 - y];
                    }
                buf = buf2;
                break;

            case 's':
                // Pixel (x, y) takes old row x, column y: a mirror across the main diagonal.
                buf2 = new byte[(size_in_pixel + 1) * rowBytes];
                for (int y = 0, offset = y * rowBytes; y < size_in_pixel; y++, offset = y * rowBytes)
                    for (int x = 0; x < rowBytes; x++, offset++) {
                        buf2[offset] = buf[x * rowBytes + y];
                    }
                buf = buf2;
                break;
            case 'w':
                // mirror the rows horizontally
                for (int yPos = posB; yPos <= posE; yPos++) {
                    int offset = yPos * rowBytes;
                    int mirrorX = size_in_pixel - 1;
                    for (int xPos2 = 0; xPos2 <= posB; xPos2++) {
                        byte tempByte = buf[offset + xPos2];
                        buf[offset + xPos2] = buf[offset + mirrorX];
                        buf[offset + mirrorX] = tempByte;
                        mirrorX--;
                    }
                }
                break;

            default:
                break;
        }
        ByteBuffer buff = ByteBuffer.wrap(buf);
        buff.position(0);
        bb.copyPixelsFromBuffer(buff);

        return bb;
    }


}
