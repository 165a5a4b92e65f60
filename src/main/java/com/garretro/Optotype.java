/*
 * Decodes run-length-coded glyph images from four raw resources (letters, ETDRS, numbers, child),
 * selected in a large or small variant, into per-image alpha arrays, and returns them as scaled
 * ALPHA_8 or black ARGB_8888 bitmaps. It also draws Landolt rings and Snellen E figures directly
 * from geometry. The constructor counts the records in every resource to size pgList; the Load
 * methods then append decoded images at pgListOffset. With the large variant nothing is loaded
 * until those methods are called, so lookups fail before that. Shrunken images are written to the
 * app cache directory and read back on later requests of the same size.
 */
package com.garretro;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Environment;
import android.util.Log;

import com.garretro.optoptypelibrary.R;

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

// importiert Signatur-Bilder aus ressources
public class Optotype extends Activity {
	/**
	 * One decoded image: the group label passed by the loader, the name from its record header,
	 * its size, and width*height alpha bytes in row-major order with the top row first.
	 */
	private class PG
	{
		public String group;
		public String name;
		public int width;
		public int height;
		public byte data[];
	}

	// ************************
	// Fields
	private Context appContext = null;
	/**
	 * Sized in the constructor to the record count of all four resources and filled from index 0
	 * without gaps, so the first null slot marks the end of the loaded images.
	 */
	private PG pgList[];
	/**
	 * Capacity of pgList, not the number loaded; loops over it must skip or stop at null entries.
	 */
	private int pgListLen = 0;
	/**
	 * Next free slot in pgList; each load call adds the number of images it stored.
	 */
	private int pgListOffset = 0;
	private int resIDLetters = 0;
	private int resIDNumbers = 0;
	private int resIDChild = 0;
	private int resIDETDRS = 0;
	/**
	 * These flags make the Load methods run once each; a second load would append the same group
	 * again, and because pgList has exactly room for every record it would run past the end of the
	 * array.
	 */
	private boolean bLettersLoaded = false;
	private boolean bNumbersLoaded = false;
	private boolean bETDRSLoaded = false;
	/**
	 * Every ID ever passed to LoadChilds, including '*'; null until the first call.
	 */
	private char loadedChildIDs[]; 
	// ************************
	// Construction
	public Optotype(Context context, boolean bLarge)
	{
		appContext = context;

		pgListLen = 0;
		// bLarge selects the resource set, and every group is counted now so the array can hold
		// all of them whatever is loaded later.
		if (bLarge) resIDLetters = R.raw.letters;
		else resIDLetters = R.raw.smallletters;
		int iNumLetters = GetNumImagesInPGS(resIDLetters);

		if (bLarge) resIDETDRS = R.raw.etdrs;
		else resIDETDRS = R.raw.smalletdrs;
		int iNumETDRS = GetNumImagesInPGS(resIDETDRS);

		if (bLarge) resIDNumbers = R.raw.numbers;
		else resIDNumbers = R.raw.smallnumbers;
		int iNumNumbers = GetNumImagesInPGS(resIDNumbers);

		if (bLarge) resIDChild = R.raw.child;
		else resIDChild = R.raw.smallchild;
		int iNumChilds = GetNumImagesInPGS(resIDChild);

		pgListLen = iNumLetters + iNumETDRS + iNumNumbers + iNumChilds;
		pgList = new PG[pgListLen];

		pgListOffset = 0;
		// The small set is decoded right away; with bLarge the list stays empty until the Load
		// methods are called.
		if (!bLarge)
		{
			LoadLetters();
			LoadETDRS();
			LoadNumbers();
			LoadChilds('*');
		}
	}
	
	public void LoadLetters()
	{
		if (!bLettersLoaded)
		{
			// LoadPGS writes starting at the current offset and returns how many images it stored,
			// which moves the offset past them.
			pgListOffset += LoadPGS(resIDLetters, "letters", pgListOffset, '*');
			bLettersLoaded = true;
		}
	}
	public void LoadETDRS()
	{
		if (!bETDRSLoaded)
		{
			pgListOffset += LoadPGS(resIDETDRS, "ETDRS", pgListOffset, '*');
			bETDRSLoaded = true;
		}
	}
	public void LoadNumbers()
	{
		if (!bNumbersLoaded)
		{
			pgListOffset += LoadPGS(resIDNumbers, "numbers", pgListOffset, '*');
			bNumbersLoaded = true;
		}
	}
	/**
	 * Each child ID is loaded at most once, because loadedChildIDs records every requested ID. '*'
	 * loads every child image not loaded before, and any other character loads only the images
	 * whose name starts with it.
	 */
	public void LoadChilds(char cID)
	{
		// A request returns early if the same ID or '*' was requested before, so after '*' no
		// single ID loads anything more.
		if (loadedChildIDs != null)
		{
			for(int i=0;i<loadedChildIDs.length;i++)
				if (loadedChildIDs[i] == cID || loadedChildIDs[i] == '*')
					return;
			
			// Grows the array by one: copy to tmp, reallocate one larger, copy back, append cID.
			char tmp[] = new char[loadedChildIDs.length];
			for(int i=0;i<loadedChildIDs.length;i++)
				tmp[i] = loadedChildIDs[i];

			loadedChildIDs = new char[tmp.length + 1];
			for(int i=0;i<tmp.length;i++)
				loadedChildIDs[i] = tmp[i];
			loadedChildIDs[loadedChildIDs.length-1] = cID;
		}
		else
		{
			loadedChildIDs = new char[1];
			loadedChildIDs[0] = cID;
		
		}

		// The ID is recorded before loading because a '*' load reads loadedChildIDs to skip images
		// whose first name character was already requested individually.
		pgListOffset += LoadPGS(resIDChild, "child", pgListOffset, cID);
	}

	/**
	 * Counts loaded entries whose group matches ignoring case; a group not yet loaded gives 0.
	 */
	public int getNumSignsInGroup(String groupNmae)
	{
		int rslt = 0;
		for(int i=0;i<pgListLen;i++)
		{
			if (pgList[i] != null)
				if (pgList[i].group.equalsIgnoreCase(groupNmae))
					rslt++;
		}
		return rslt;
	}
	
	public String[] GetNames(String group)
	{
		Queue<String> rslt = new LinkedList<String>();
		for(int i=0;i<pgListLen;i++)
		{
			if (pgList[i] != null)
				if (pgList[i].group.equalsIgnoreCase(group))
					rslt.add(pgList[i].name);
		}

		String StringResult[] = null;
		int size = rslt.size();
		// No match gives null rather than an empty array; otherwise names come in list order.
		if (size == 0)
			StringResult = null;
		else
		{
			StringResult = new String[size];
			for(int i=0;i<size;i++)
				StringResult[i] = rslt.poll();
		}
		return StringResult;
	}
	/**
	 * index counts only entries of the given group, in list order; an index past the last match,
	 * or a negative one, gives null.
	 */
	public String GetName(String group, int index)
	{
		int found = 0;
		for(int i=0;i<pgListLen;i++)
		{
			if (pgList[i] != null)
				if (pgList[i].group.equalsIgnoreCase(group))
				{
					if (found == index)
						return pgList[i].name;
					found++;
				}
		}

		return null;
	}
	// Hilfsfunktionen ********************************************************
	private int LoadPGS(int resID, String gruppe, int pgListOffset, char fnc)
	{
		// Each record starts with a 14-byte header: width in bytes 0-1 and height in bytes 2-3
		// (little-endian), a name of up to 8 bytes in 4-11 ending at the first zero, and in 12-13
		// the record length in 16-bit words, header included. The 20 KB buffer is reused across
		// records and replaced only when a record is larger.
		byte pgsBuffer[] = new byte[1024 * 20];
		InputStream stream=appContext.getResources().openRawResource(resID);

		int imagesFound = 0;

		while (true)
		{
			// Kopf lesen
			try {
				// End of stream ends the scan, as does a read error.
				if (stream.read(pgsBuffer, 0, 14) < 0)
					break;
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
			// Example: bytes 0x28, 0x01 give 40 + 1*256 = 296.
			int breite = (pgsBuffer[0]&0xFF) + (pgsBuffer[1]&0xFF)*256;
			int höhe = (pgsBuffer[2]&0xFF) + (pgsBuffer[3]&0xFF)*256;
			String name = "";
			for (int nameLen = 0; nameLen < 8; nameLen++) {
				if (pgsBuffer[nameLen + 4] == 0) break;
				name += String.valueOf((char)pgsBuffer[nameLen + 4]);
			}
			// Example: a word count of 300 gives a 600-byte record, leaving 586 data bytes after
			// the header.
			int pgSize = ((pgsBuffer[12]&0xFF) + (pgsBuffer[13]&0xFF)*256) * 2;

			// Data lesen
			if ((fnc != '*')&&(fnc != pgsBuffer[4]) || fnc == '*' && resID == resIDChild && new String(loadedChildIDs).indexOf(pgsBuffer[4]) >= 0)
			{
				long l = pgSize - 14;
				try {
					stream.skip(l);
				} catch (IOException e) {
					continue;
				}
				continue;
			}

			if (pgsBuffer.length < pgSize)
				pgsBuffer = new byte[pgSize];
			int dataSize = pgSize - 14;
			try {
				stream.read(pgsBuffer, 14, dataSize);
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}

			pgList[pgListOffset + imagesFound] = new PG();
			pgList[pgListOffset + imagesFound].group = gruppe;
			pgList[pgListOffset + imagesFound].name = name;
			pgList[pgListOffset + imagesFound].width = breite;
			pgList[pgListOffset + imagesFound].height = höhe;
			pgList[pgListOffset + imagesFound].data = new byte[breite * höhe];

			// y starts at -1 so the first new-row command reaches row 0 without padding anything;
			// rows are written at index h-y, so the record lists rows from the bottom up.
			int x=0, y=-1;
			int h = höhe - 1;
			int alphaFront = 0;
			int alphaBack = 255;
			// Each little-endian word holds a command in its top 4 bits and a value in the low 12.
			// Example: 0x4005 gives cmd 4, wert 5: start a new row, then 5 background pixels.
			for (int wordOffset = 14; wordOffset < pgSize; wordOffset += 2)
			{
				int bufferWord = (pgsBuffer[wordOffset]&0xFF) + (pgsBuffer[wordOffset+1]&0xFF) * 256;
				int cmd = bufferWord / 4096;
				int wert = bufferWord & 0xFFF;
				// Bit 4 of cmd (0x4000) ends the current row, padding its rest with background
				// alpha, and is cleared so the remaining bits still pick a case below.
				if ((cmd & 4) == 4)
				{
					if (y >= 0)
						for(;x<breite;x++)
							pgList[pgListOffset + imagesFound].data[(h-y) * breite + x] = (byte)(alphaBack);
					y++;
					x=0;
					cmd -= 4;
				}
				// cmd: 0bACBB
					//  C : neue Zeile
					//  BB: Daten (0=Backgrund, 1=Front, 2=Alpha(Background), 3=Alpha(Front)
					//  8/9: Hintergrund-/Vordergrund-Alpha setzen
					switch (cmd)
					{
						// Cases 0 and 1 write runs of wert pixels; x keeps advancing, so
						// consecutive runs continue along the same row.
						case 0:
							for(int j=0;j<wert;j++)
								pgList[pgListOffset + imagesFound].data[(h-y) * breite + (x++)] = (byte)(alphaBack);
							break;
						case 1:
							for(int j=0;j<wert;j++)
								pgList[pgListOffset + imagesFound].data[(h-y) * breite + (x++)] = (byte)(alphaFront);
							break;
						// Cases 2 and 3 write one pixel of alpha 255 - wert, or 255 when the
						// current background or foreground alpha is 255.
						case 2:
						{
							int alpha = (alphaBack == 255 ? 255 : 255 - wert);
							pgList[pgListOffset + imagesFound].data[(h-y) * breite + (x++)] = (byte)(alpha);
							break;
						}
						case 3:
						{
							int alpha = (alphaFront == 255 ? 255 : 255 - wert);
							pgList[pgListOffset + imagesFound].data[(h-y) * breite + (x++)] = (byte)(alpha);
							break;
						}
						// Sets the background alpha to 255 - wert; the extra step of 2 plus the
						// loop's own step skips the word that follows the command.
						case 8: // send background color
							alphaBack = 255 - wert;
							// Hintergrund löschen wenn am Anfang
							wordOffset += 2;
							if (wordOffset == 8)
							{
								Arrays.fill(pgList[pgListOffset + imagesFound].data, (byte)(alphaBack));
							}
							break;
						case 9: // send foreground color
							// Same as case 8 for the foreground alpha, again skipping the
							// following word.
							alphaFront = 255 - wert;
							wordOffset += 2;
							break;
					}
			}
			imagesFound++;
		}
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return imagesFound;
	}
	private int GetNumImagesInPGS(int ResourceID)
	{
		// Reads only headers and skips each record's data, counting every record with no ID
		// filter, so the total covers whatever LoadPGS may later store.
		InputStream stream=appContext.getResources().openRawResource(ResourceID);
		int imagesFound = 0;

		while (true)
		{
			// Kopf lesen
			byte pgsBuffer[] = new byte[14];
			try {
				if (stream.read(pgsBuffer, 0, 14) < 0)
					break;
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
			int pgSize = ((pgsBuffer[12]&0xFF) + (pgsBuffer[13]&0xFF)*256) * 2;

			// Daten überspringen
			long l = pgSize - 14;
			try {
				stream.skip(l);
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
			imagesFound++;
		}
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return imagesFound;
	}
	/**
	 * Returns the first entry matching group and name, both ignoring case, or -1. It stops at the
	 * first null because loaded entries are contiguous from index 0.
	 */
	private int GetListindex(String group, String name)
	{
		for(int i=0;i<pgListLen;i++)
		{
			if (i >= pgList.length)
				return -1;
			if (pgList[i] == null)
				return -1;
			if ((pgList[i].group.equalsIgnoreCase(group))
				&&(pgList[i].name.equalsIgnoreCase(name)))
				return i;
		}
		return -1;
	}

	private Bitmap ScaleAlpha(int listIndex, double factor)
	{
		// Rounds to the nearest pixel: width 40 at factor 0.33 gives (int)(13.2 + 0.5) = 13.
		int newWidth = (int) ((pgList[listIndex].width * factor) + 0.5);
		int newHeight = (int) ((pgList[listIndex].height * factor) + 0.5);
		return ScaleAlpha(listIndex, newWidth, newHeight);
	}
	private Bitmap ScaleAlpha(int listIndex, int newX, int newY)
	{
		Bitmap rslt = null;
		// invalid Parameters?
		if (newX == 0)
			return rslt;
		if (newY == 0)
			return rslt;
		if (listIndex < 0)
			return rslt;
		if (listIndex > pgListLen)
			return rslt;

		// if scale factor is near 1 we do not need to use the cache
		if ((Math.abs(pgList[listIndex].width - newX) < 2)
		  &&(Math.abs(pgList[listIndex].height - newY) < 2))
		{
			rslt = Bitmap.createBitmap(pgList[listIndex].width, pgList[listIndex].height,
					Bitmap.Config.ALPHA_8);
			ByteBuffer b = ByteBuffer.wrap(pgList[listIndex].data);
			b.position(0);
			rslt.copyPixelsFromBuffer(b);
			return rslt;
		}

		// in cache?
		int len = 0;
		// Example: index 3, name "A", 12x15 gives the cache file "00003A0001200015.psi".
		String strFileName = appContext.getCacheDir() + String.format(Locale.US, "/%05d%s%05d%05d.psi",
				listIndex, pgList[listIndex].name, newX, newY);
		File file = new File(strFileName);
		if (file.exists())
			len = (int) file.length();
		// A cache file is used once it holds at least newX*newY bytes; the shrink path writes
		// outStride*(newY+1) bytes. A read error falls through to computing the image again.
		if (len >= newX * newY)
		{
			boolean geladen = true;
			rslt = Bitmap.createBitmap(newX, newY, Bitmap.Config.ALPHA_8);
			try {
				FileInputStream is = new FileInputStream(file);
				ByteBuffer b = ByteBuffer.allocate(len);
				is.read(b.array());
				is.close();
				rslt.copyPixelsFromBuffer(b);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				geladen = false;
			} catch (IOException e) {
				e.printStackTrace();
				geladen = false;
			}
			if (geladen)
				return rslt;
		}
		// Verkleinern: eigene Flächenmittelung, Vergrößern: createScaledBitmap
		boolean bZoomIn = false;
		// Only the width decides: when newX exceeds the stored width, the image is enlarged by
		// createScaledBitmap with filtering and not cached.
		if (((float)pgList[listIndex].width / (float)newX) < 1)
			bZoomIn = true;
		if (!bZoomIn)
		{
			int stride = pgList[listIndex].width;

			Bitmap bmpOut = Bitmap.createBitmap(newX, newY, Bitmap.Config.ALPHA_8);

			byte alIn[], alOut[];
			int outStride = bmpOut.getRowBytes();
			int offIn, ByteCounter = 0;
			alIn = pgList[listIndex].data;
			// One spare row is allocated, and each output row starts at Y*outStride, so the
			// bitmap's row padding is respected.
			alOut = new byte[outStride * (bmpOut.getHeight() + 1)];

			// na sums the output pixels of the current output row, and naSub collects the share of
			// a boundary source row that belongs to the next output row; the extra slot takes the
			// spill written to I + 1.
			long na[] = new long[newX + 1], naSub[] = new long[newX + 1], naNext[] = new long[newX + 1];

			// Integral-Wert aufsummieren und den mittleren Laufschritt errechnen
			long nMiddle = (int)(1000 * ((float)pgList[listIndex].width / (float)newX) * ((float)pgList[listIndex].height / (float)newY));

			int Y=0, X, I;
			// nextY is the fractional index of the last source row inside the current output row.
			// Example: height 30 to 12 gives 1.5: rows 0 and 1 lie inside, row 2 is split with ny
			// = 500, nextY becomes 4.0, and row 4 (ny = 0) closes output row 1.
			float nextY = ((float)pgList[listIndex].height / (float)newY) - 1;
			float nextX;
			long nx;

			for(int iRow=0;iRow<pgList[listIndex].height;iRow++)
			{
				offIn = iRow * stride;
				I = 0;
				X = 0;
				// The column boundary restarts for every source row, the same way as nextY.
				nextX = ((float)pgList[listIndex].width / (float)newX) - 1;
				if (iRow < nextY)
				{
					// Quellzeile liegt ganz innerhalb der aktuellen Zielzeile
					for(int iCol=0;iCol<pgList[listIndex].width;iCol++)
					{
						if(iCol >= nextX)
						{
							nx = (int)(((float)(iCol) - nextX) * 1000 );
							na[I] += (1000 - nx) * (alIn[offIn] & 0xFF);
							na[I + 1] += nx * (alIn[offIn++] & 0xFF);
							nextX += ((float)pgList[listIndex].width / (float)newX);
							I++;
							X++;
						} else
							na[I] += 1000 * (alIn[offIn++] & 0xFF);
					}
				} else
				{
					// Quellzeile schließt die Zielzeile ab, Rest in die nächste Zeile übertragen
					long ny = (int)((iRow - nextY) * 1000 );

					for(int iCol=0;iCol<pgList[listIndex].width;iCol++)
					{
						if(iCol >= nextX)
						{
							nx = (int)(((float)(iCol) - nextX) * 1000 );
							// On a boundary row the pixel is split four ways by the products of
							// (1000 - ny or ny) and (1000 - nx or nx), divided by 1000 to keep the
							// 1000 scale; na[I] is then complete and written out.
							na[I] += (1000 - ny) * (1000 - nx) * (alIn[offIn] & 0xFF) / 1000;
							alOut[ByteCounter++] = (byte)((na[I] / nMiddle) & 0xFF);
							naSub[I] += (1000 - nx) * ny * (alIn[offIn] & 0xFF) / 1000;
							na[I + 1] += (1000 - ny) * nx * (alIn[offIn] & 0xFF) / 1000;
							naSub[I + 1] = ny * nx * (alIn[offIn] & 0xFF) / 1000;
							offIn++;
							I++;
							X++;
							nextX += ((float)pgList[listIndex].width / (float)newX);
						} else
						{
							na[I] += (1000 - ny) * (alIn[offIn] & 0xFF);
							naSub[I] += (alIn[offIn++] & 0xFF) * ny;
						}
					}
					// Writes the last output column if the row ended before a boundary column
					// emitted it.
					if (X<newX)
					{
						alOut[ByteCounter++] = (byte)((na[I] / nMiddle) & 0xFF);
					}
					// Swapping makes the carried shares the accumulator of the next output row.
					long nt[] = na;
					na = naSub;
					naSub = nt;
					naSub[0] = 0;

					Y++;
					// Jumps to the start of the next output row.
					ByteCounter = Y * outStride;
					nextY += ((float)pgList[listIndex].height / (float)newY);
				}
			}
			// Writes the last output row if the source rows ran out before closing it.
			if (Y<newY)
				for(int i=0;i<newX;i++)
				{
					alOut[ByteCounter++] = (byte)((na[i] / nMiddle) & 0xFF);
				}

			ByteBuffer b = ByteBuffer.wrap(alOut);
			b.position(0);
			bmpOut.copyPixelsFromBuffer(b);
			rslt = bmpOut;

			// save scaled version
			file = new File(strFileName);
			if (file.exists())
				file.delete();
			try {
				FileOutputStream os = new FileOutputStream(file);
				os.write(alOut);
				os.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return rslt;
		} else
		{
			Bitmap bmpIn = Bitmap.createBitmap(pgList[listIndex].width, pgList[listIndex].height,
					Bitmap.Config.ALPHA_8);
			ByteBuffer b = ByteBuffer.wrap(pgList[listIndex].data);
			b.position(0);
			bmpIn.copyPixelsFromBuffer(b);
			Bitmap bmpScale = Bitmap.createScaledBitmap(bmpIn, newX, newY, true);
			rslt = bmpScale;

			//Bild speichern für Debug
			boolean bDebugSave = false;
			if (bDebugSave)
			{
				char cName = pgList[listIndex].name.charAt(0);
				if (cName == 'D')
				{
					FileOutputStream output = null;
					Paint black = new Paint();
					Bitmap bmpOut = Bitmap.createBitmap(bmpIn.getWidth(), bmpIn.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas graphic = new Canvas(bmpOut);
					bmpOut.eraseColor(0xFFFFFFFF);
					black.setColor(0xFF000000);
					graphic.drawBitmap(bmpIn, 0, 0, black);

					String fileName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + String.format("%c original.jpg", cName);
					try {
					output = new FileOutputStream(fileName);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					boolean rsltSave = false;
					if (output != null)
					   rsltSave = bmpOut.compress(Bitmap.CompressFormat.JPEG, 90, output);
					try {output.close();	} catch (IOException ignore) {  }
					if (!rsltSave)
						Log.i("OptotypeDebug", "Speichern fehlgeschlagen");
				}
			}
		}
		return rslt;
	}
	// Schnittstellen ********************************************************
	/**
	 *
	 * @param name
	 * @param höhe in Pixel
	 * @return Bitmap im ARGB_8888
	 */
	public Bitmap Sign(String group, String name, int höhe)
	{
		// Android draws an ALPHA_8 bitmap in the paint's colour, so the result is a black glyph
		// whose opacity is the stored alpha. An unknown name gives null.
		Bitmap rslt = null;
		Bitmap bmpAlpha = SignAlpha(group, name, höhe);
		if (bmpAlpha == null) return rslt;

		rslt = Bitmap.createBitmap(bmpAlpha.getWidth(), bmpAlpha.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(rslt);
		Rect r = new Rect(0, 0, rslt.getWidth(), rslt.getHeight());
		Paint p = new Paint(0);
		p.setColor(Color.BLACK);
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		c.drawBitmap(bmpAlpha, r, r, p);

		return rslt;
	}
	public float GetRatio(String Group, String Name)
	{
		int listIndex = GetListindex(Group, Name);
		if (listIndex < 0)
			return 1.0f;
		// An unknown sign gives 1.0; a 40x50 image gives 1.25.
		return (float)pgList[listIndex].height / (float)pgList[listIndex].width;
	}
	/**
	 * Skaliert das Zeichen passend zu Abstand, Visus (in 1/1000) und Pixelabstand.
	 *
	 * @param name
	 * @return Bitmap im Alpha
	 */
	public Bitmap SignAlpha(String group, String name, int dist, int milliVisus, double pitch)
	{
		Bitmap rslt = null;
		// Example: dist 5000, milliVisus 1000, pitch 0.1 gives 13.2*5000 / (1000*0.1*6000) = 0.11.
		double OptoFactor = 13.200000000000001 * dist / (milliVisus * pitch * 6000);

		int listIndex = GetListindex(group, name);
		if (listIndex < 0)
			return rslt;
		rslt = ScaleAlpha(listIndex, OptoFactor);

		return rslt;
	}
	public Bitmap SignAlpha(String group, String name, int höhe)
	{
		Bitmap rslt = null;
		int listIndex = GetListindex(group, name);
		if (listIndex < 0)
			return rslt;
		// The stored height is returned without scaling; otherwise 50 to 100 gives factor 2.0,
		// which takes the enlargement path.
		if (höhe == pgList[listIndex].height)
		{
			rslt = Bitmap.createBitmap(pgList[listIndex].width, pgList[listIndex].height, Bitmap.Config.ALPHA_8);
			ByteBuffer b = ByteBuffer.wrap(pgList[listIndex].data);
			b.position(0);
			rslt.copyPixelsFromBuffer(b);
		} else
			rslt = ScaleAlpha(listIndex, (double)höhe / (double)pgList[listIndex].height);
		return rslt;
	}
	public Bitmap SignAlpha(String group, String name, double factor)
	{
		Bitmap rslt = null;
		int listIndex = GetListindex(group, name);
		if (listIndex < 0)
			return rslt;
		rslt = ScaleAlpha(listIndex, factor);
		return rslt;
	}
	public Point GetSignSize(String group, String name) {
		// An unknown sign gives (0, 0).
		Point rslt = new Point(0,0);
		int li = GetListindex(group, name);
		if (li >= 0) {
			rslt.x = pgList[li].width;
			rslt.y = pgList[li].height;
		}

		return rslt;
	}

	/**
	 *
	 * @param dir  Lage der Lücke als Uhrzeit, 0: geschlossener Ring
	 * @param size in Pixel
	 * @return Bitmap im ARGB_8888
	 */
	public Bitmap Landolt(int dir, int size)
	{
		Bitmap rslt = null;
		// The ring is drawn in black onto a transparent size x size bitmap, using the alpha ring
		// as coverage.
		rslt = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(rslt);
		Rect r = new Rect(0, 0, size-1, size-1);
		Paint p = new Paint(0);
		p.setColor(Color.BLACK);
		p.setStyle(Paint.Style.FILL_AND_STROKE);

		c.drawBitmap(LandoltAlpha(dir, size), r, r, p);

		return rslt;
	}

	/**
	 *
	 * @param dir
	 * @param size in Pixel
	 * @return Bitmap im Alpha
	 */
	public Bitmap LandoltAlpha(int dir, int size) {
		return LandoltAlpha(dir, (double) size);
	}
	public Bitmap LandoltAlpha(int dir, double ddurchmesser)
	{
		// The bitmap size is rounded up to an even number (25 and 25.3 both give 26, 24 stays 24),
		// while the ring is sized from the unrounded diameter.
		int durchmesser = (int)Math.ceil(ddurchmesser);
		if ((durchmesser % 2) == 1)
			durchmesser++;

		double radiusA = ddurchmesser / 2;
		// The stroke is a fifth of the diameter: 25 gives an outer radius of 12.5, a stroke of 5
		// and an inner radius of 7.5.
		double strichbreite = ddurchmesser / 5;
		double radiusI = radiusA - strichbreite;

		double xm = durchmesser / 2.0;
		double ym = durchmesser / 2.0;

		Bitmap rslt = null;
		rslt = Bitmap.createBitmap(durchmesser, durchmesser, Bitmap.Config.ALPHA_8);
		int iStride = rslt.getRowBytes();
		byte alIn[] = new byte[iStride * (durchmesser + 1)];

		double w, m, n, x, y, d;
		double mr, nr;  // definiert die Senkrechte zu m/n durch den Bezugspunkt

		// Hours 1, 5, 7 and 11 are mapped to 2, 4, 8 and 10.
		if (dir == 1) dir = 2;
		else if (dir == 5) dir = 4;
		else if (dir == 7) dir = 8;
		else if (dir == 11) dir = 10;

		// For diagonal gaps the centre line is y = m*x + n through the middle, slope 1 for 4/10
		// and -1 for 2/8, and mr is the slope of its perpendicular. Directions 0, 3, 6, 9 and 12
		// do not use these values.
		if ((dir == 4)||(dir == 10))
		{
			m = 1;
			n = ym - xm;
			mr = -1;
		} else if ((dir == 2)||(dir == 8))
		{
			m = -1;
			n = ym + xm;
			mr = 1;
		} else
		{
			m = 1;
			n = 0;
			mr = 1;
		}
		// untere Hälfte zeilenweise, jeder Pixel wird in alle vier Quadranten gespiegelt
		int cy = (int)Math.floor(ym+radiusA);
		// Each row starts scanning at the column where the previous row reached the ring.
		int sx = (int)xm;		// linker Ringrand der vorherigen Zeile
		while (cy >= ym)
		{
			int cys = (int)ym-(cy-(int)ym)-1;	// gespiegelte Zeile
			int cx = sx;
			x = cx + 0.5;
			y = cy + 0.5;
			while (true)
			{
				d = Math.sqrt(((xm-x)*(xm-x)) + ((ym-y)*(ym-y)));
				// Pixels in the inner hole are skipped until the distance is within half a pixel
				// of the inner radius; from there the run continues to the outer edge.
				if (d >= radiusI-0.5)
				{
					sx = cx;
					int cxr = (int)xm-(cx-(int)xm)-1;	// gespiegelte Spalte
					for(;d < 0.5 + radiusA;d = Math.sqrt(((xm-x)*(xm-x)) + ((ym-y)*(ym-y))))
					{
						// w is pixel coverage: a centre on the outer radius gives 0.5, fully
						// inside the stroke gives 1.
						w = 1;
						if ((0.5 + radiusA - d) > 0)
							if ((0.5 + radiusA - d) < 1)
								w *= 0.5 + radiusA - d;
						if ((d - radiusI + 0.5) > 0)
							if ((d - radiusI + 0.5) < 1)
								w *= d - radiusI + 0.5;

						// Pixel im Ring?
						if (w > 0)
						{
							double dl;	// Abstand zur Mittellinie der Lücke
							// dl is the distance to the gap's centre line. For direction 0 it is
							// the stroke width, which gives wLinie 1 for any stroke of at least
							// one pixel, so the ring stays closed.
							if ((dir == 3)||(dir == 9))
								dl = y - ym;
							else if ((dir == 6)||(dir == 12))
								dl = x - xm;
							else if (dir == 0)
								dl = strichbreite;
							else
							{
								double px = ((dir == 2)||(dir == 4)) ? x : cxr - 1.0;
								double py = ((dir == 4)||(dir == 8)) ? y : cys - 1.0;
								// Intersects the perpendicular through (px, py) with the centre
								// line to get the foot point (xs, ys).
								nr = py - mr*px;
								double xs = (nr-n)/(m-mr);
								double ys = m*xs+n;
								dl = Math.sqrt(((xs-px)*(xs-px)) + ((ys-py)*(ys-py)));
							}
							double wLinie;
							// Pixels closer than half a stroke to the centre line get 0, with a
							// one-pixel ramp up to 1, so the gap is one stroke wide.
							if ((dl - strichbreite/2 + 0.5) <= 0)
								wLinie = 0;
							else if ((dl - strichbreite/2 + 0.5) < 1)
								wLinie = dl - strichbreite/2 + 0.5;
							else
								wLinie = 1;

							// Pixel Auffüllen
							if ((dir == 12)||(dir == 2)||(dir == 3))
								alIn[cys*iStride + cx] = (byte)(255*w*wLinie);
							else
								alIn[cys*iStride + cx] = (byte)(255*w);
							if ((dir == 9)||(dir == 10)||(dir == 12))
								alIn[cys*iStride + cxr] = (byte)(255*w*wLinie);
							else
								alIn[cys*iStride + cxr] = (byte)(255*w);
							if ((dir == 3)||(dir == 4)||(dir == 6))
								alIn[cy*iStride + cx] = (byte)(255*w*wLinie);
							else
								alIn[cy*iStride + cx] = (byte)(255*w);
							if ((dir == 6)||(dir == 8)||(dir == 9))
								alIn[cy*iStride + cxr] = (byte)(255*w*wLinie);
							else
								alIn[cy*iStride + cxr] = (byte)(255*w);
						}
						cx++;
						x += 1;
						cxr = (int)xm-(cx-(int)xm)-1;
					}
					// Once the ring run ends the row is finished and the scan moves one row up.
					cy--;
					break;
				}
				cx++;
				x += 1;
			}
		}

		ByteBuffer b = ByteBuffer.wrap(alIn);
		b.position(0);
		rslt.copyPixelsFromBuffer(b);
		return rslt;
	}

	/**
	 *
	 * @param dir 'n', 's', 'w', sonst 'e'
	 * @param size in Pixel
	 * @return Bitmap im ARGB_8888
	 */
	public Bitmap Snellen(char dir, int size)
	{
		Bitmap rslt = null;
		// The figure is drawn in black onto a transparent size x size bitmap; for an even size the
		// alpha bitmap is one pixel larger, and only the rectangle (0,0)-(size-1,size-1) is
		// copied.
		rslt = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(rslt);
		Rect r = new Rect(0, 0, size-1, size-1);
		Paint p = new Paint(0);
		p.setColor(Color.BLACK);
		p.setStyle(Paint.Style.FILL_AND_STROKE);

		c.drawBitmap(SnellenAlpha(dir, size), r, r, p);

		return rslt;
	}

	/**
	 *
	 * @param dir 'n', 's', 'w', sonst 'e'
	 * @param size in Pixel
	 * @return Bitmap im Alpha
	 */
	public Bitmap SnellenAlpha(char dir, int size)
	{
		Bitmap rslt = null;
		// Adding 32 turns capitals into lower case ('N' gives 'n'); any other character ends up in
		// the default case.
		if (dir < 'a')
			dir = (char) (dir + 32);
		// An odd size gives a centre pixel: 20 becomes 21, mitte 10.
		if ((size % 2) == 0)
			size++;
		int mitte = size / 2;

		// 5x5-Raster der Klötze
		boolean bKlotz[][] = new boolean[5][5];
		// The 5x5 grid is indexed [column][row] with row 0 at the top. Four fixed holes plus four
		// cleared blocks per direction open two slots toward that side; 'e' clears columns 2 and 4
		// of rows 1 and 3, leaving column 0 as the spine.
		java.util.Arrays.fill(bKlotz[0], true);
		java.util.Arrays.fill(bKlotz[1], true);
		java.util.Arrays.fill(bKlotz[2], true);
		java.util.Arrays.fill(bKlotz[3], true);
		java.util.Arrays.fill(bKlotz[4], true);
		bKlotz[1][1] = false;
		bKlotz[3][1] = false;
		bKlotz[1][3] = false;
		bKlotz[3][3] = false;
		switch (dir)
		{
			case 'n':
				bKlotz[1][0] = false;
				bKlotz[3][0] = false;
				bKlotz[1][2] = false;
				bKlotz[3][2] = false;
				break;
			case 's':
				bKlotz[1][2] = false;
				bKlotz[3][2] = false;
				bKlotz[1][4] = false;
				bKlotz[3][4] = false;
				break;
			case 'w':
				bKlotz[0][1] = false;
				bKlotz[0][3] = false;
				bKlotz[2][1] = false;
				bKlotz[2][3] = false;
				break;
			default:	// 'e'
				bKlotz[2][1] = false;
				bKlotz[2][3] = false;
				bKlotz[4][1] = false;
				bKlotz[4][3] = false;
				break;
		}

		rslt = Bitmap.createBitmap(size, size, Bitmap.Config.ALPHA_8);
		int iStride = rslt.getRowBytes();
		byte alIn[] = new byte[iStride * (size + 1)];

		// Block boundaries use integer division: size 21 gives 0, 4, 8, 12, 16, 20.
		int randk[] = { mitte-(size*5/10),
						mitte-(size*3/10),
						mitte-(size*1/10),
						mitte+(size*1/10),
						mitte+(size*3/10),
						mitte+(size*5/10) };
		double gewicht[] = new double[6];
		double w;
		// gewicht holds one minus the fractional part of each exact boundary: size 21 gives 10 -
		// 10.5 = -0.5, so 0.5, and 10 - 6.3 = 3.7, so 0.3.
		w = mitte-(5.0*size/10.0);gewicht[0] = (1-(w-Math.floor(w)));
		w = mitte-(3.0*size/10.0);gewicht[1] = (1-(w-Math.floor(w)));
		w = mitte-(1.0*size/10.0);gewicht[2] = (1-(w-Math.floor(w)));
		w = mitte+(1.0*size/10.0);gewicht[3] = (1-(w-Math.floor(w)));
		w = mitte+(3.0*size/10.0);gewicht[4] = (1-(w-Math.floor(w)));
		w = mitte+(5.0*size/10.0);gewicht[5] = (1-(w-Math.floor(w)));
		for(int y=0;y<size;y++)
			for(int x=0;x<size;x++)
			{
				int si = y*iStride + x;
				w = 0;
				// Each pixel sums its coverage by all 25 blocks: gewicht on a block's first row or
				// column, 1 - gewicht of the next boundary on its last, their product at corners
				// and 1 inside. Neighbouring blocks share boundary pixels, hence the clamp below.
				for(int ky=0;ky<5;ky++)
					for(int kx=0;kx<5;kx++)
						if (bKlotz[kx][ky])
							if ((x>=randk[kx])&&(x<=randk[kx+1]))
								if ((y>=randk[ky])&&(y<=randk[ky+1]))
								{
									if (x == randk[kx])
										if (y == randk[ky])
											w += gewicht[kx] * gewicht[ky];
										else
											if (y == randk[ky+1])
												w += gewicht[kx]*(1-gewicht[ky+1]);
											else
												w += gewicht[kx];
									else
									if (x == randk[kx+1])
										if (y == randk[ky])
											w += (1-gewicht[kx+1])*gewicht[ky];
										else
										if (y == randk[ky+1])
											w += (1-gewicht[kx+1])*(1-gewicht[ky+1]);
										else
											w += (1-gewicht[kx+1]);
									else
									if (y == randk[ky])
										w += gewicht[ky];
									else
									if (y == randk[ky+1])
										w += (1-gewicht[ky+1]);
									else
										w += 1;
								}
				if (w > 1)
					w = 1;
				if (w < 0)
					w = 0;
				alIn[si] = (byte)(w*255);
			}
		ByteBuffer b = ByteBuffer.wrap(alIn);
		b.position(0);
		rslt.copyPixelsFromBuffer(b);
		return rslt;
	}
}
