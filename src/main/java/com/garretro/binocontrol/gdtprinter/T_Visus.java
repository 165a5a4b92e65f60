/*
 * Prints visual acuity results for several test distances, each a RES_VISUS whose
 * richtige[eye][step] holds an optional Messwert per eye and per acuity step. The mask selects
 * distances by bit, with bit n standing for visus[n]. Format 1 prints, for each selected distance
 * and eye, the best step reached before the first failure. Format 0 draws a framed table per
 * distance that lists every step's value and upper bound in a pass or fail colour. Selected
 * distances are laid side by side 135 px apart, and yp[1] is moved below the tallest block.
 */
package com.garretro.binocontrol.gdtprinter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.garretro.binocontrol.Common;
import com.garretro.binocontrol.R;

public final class T_Visus extends T {

	/**
	 * Bit flags for the mask: the first three equal 1 << distance index for indices 0 to 2. In
	 * format 0, USE_WORK also changes the label of distance 1.
	 */
	final public static int USE_Ferne = 1;
	final public static int USE_Mittl = 2;
	final public static int USE_Nähe = 4;
	public final static int USE_WORK = 8; //Arbeitsplatz

	public static String PrüfDist[] = {Common.myActivity.getString(R.string.printer_ferne), Common.myActivity.getString(R.string.printer_meter), Common.myActivity.getString(R.string.printer_naehe), Common.myActivity.getString(R.string.printer_arbeit)};

	/**
	 * Accepts either a distance index or a letter code. Both 4 and 'W' give the work label, and
	 * any other value returns null.
	 */
	private static String getPrüfDistString(int mask) {
			switch (mask){
				case 0:
				case 'F':
	            return PrüfDist[0];

	        case 1:
	        case 'M':
	            return PrüfDist[1];

	        case 2:
	        case 'N':
	            return PrüfDist[2];

	        case 4:
	        case 'W':
	            return PrüfDist[3];

	        default:
        }
		return null;
	}


	/**
	 * Indexed by eye 0 to 2, so richtige may hold at most three eye rows.
	 */
	final private static String[] augenString= {Common.myActivity.getString(R.string.printer_rechts), Common.myActivity.getString(R.string.printer_links), Common.myActivity.getString(R.string.printer_bin)};
	public static boolean bAllgAviable;
	
	public static int[] attach(Canvas c, int[] yp, RES_VISUS[] visus, int mask) {
		return attach(c, yp, visus, mask, Common.myActivity.getString(R.string.printer_visus_descr));
	}

	/**
	 * Scans all eight steps of every eye at every distance, ignoring the mask. It returns true at
	 * the first entry with a nonzero value or upper bound, and every richtige row must hold at
	 * least eight steps.
	 */
	static boolean bFoundAtLeastOneMW(RES_VISUS[] visus){
		for( int PrüfEntf = 0; PrüfEntf < visus.length; PrüfEntf++)			
		for( int StrVisI = 0; StrVisI < 8; StrVisI++)
		for( int iAugenIdx = 0; iAugenIdx < visus[PrüfEntf].richtige.length; iAugenIdx++)
		{
			PrintResult.Messwert m = visus[PrüfEntf].richtige[iAugenIdx][StrVisI]; 
			if (m != null) {
				if (m.value != 0) return true;
				if (m.Normalwert_obere_Grenze != 0) return true;
			}
		}
		return false;
	}

		public static int[] attach(Canvas c, int[] yp, RES_VISUS[] visus, int mask, String UeberschriftText) {

        PrintResult.Messwert m=null;
			// With bAllgAviable false and hideEmpty set, nothing is drawn.
			if(  !bAllgAviable  && hideEmpty ) return yp;
			
			switch(PrintLayout.FORMAT)
			{
			case 1:{
				Paint paint;
				int yStart, xStart;
				paint=new Paint();
				yp=setTestUeberschrift(c,yp,UeberschriftText,Common.myActivity.getString(R.string.printer_visus_sub));
			      
			      xStart = yp[0];
			      // Labels go 26 px below the heading position and results 13 px below the labels;
			      // yStart becomes the new yp[1].
			      yStart = yp[1]+13+13;
			      paint.setColor(Color.DKGRAY);
			      int idx=-1;
			      for(int PrüfEntf =0; PrüfEntf<visus.length; PrüfEntf++)
			      {
			    	  if((mask & (1<<PrüfEntf))==0 ) continue;
			    	  // idx counts only selected distances, so a skipped distance leaves no empty
			    	  // column.
			    	  idx++;
			    	  String str = PrüfDist[PrüfEntf]+":";
			    		  
			    	  
			    	  c.drawText(str, xStart+10+135*idx, yStart-13*2, fonts[1].paint);
			          for(int i=0; i<visus[PrüfEntf].richtige.length; i++)
			    	  {
			        	  // Eye columns are 27 px apart inside each 135 px block: idx 1 with eye 0
			        	  // gives 135 + 23 + 27 = 185.
			        	  int xpos = 135*idx+23 + (i+1)*27;
			        	  String Augenstr;
			        	  Paint paintAG = fonts[0].paint;
			        	  Augenstr = augenString[i];
			        	  c.drawText(Augenstr, xStart+xpos, yStart-13*2, paintAG);
			        	  
			        	  m = null;
			        	  int iErgebnis = -1;
			        	  // iErgebnis keeps the last step with value 3 or more before the first
			        	  // failure, skipping nulls. Passes at steps 0 and 1 followed by a failure
			        	  // at step 2 print StrVisus[1].
			        	  for(int StrVisI = 0; StrVisI < 8; StrVisI++)
			        	  {
			        		  if((m=visus[PrüfEntf].richtige[i][StrVisI])==null)
			        			  continue;
			        		  if( m.value < 3)
			        		  {
			        			  break;
			        		  }
			        		  else {
			        			  iErgebnis = StrVisI;
			        		  }
			        	  }
			        	  // Without any pass, a fail mark appears only when a measured step
			        	  // stopped the scan. An eye with no results stays blank.
			        	  if(iErgebnis !=-1) {
			        	  c.drawText(RES_VISUS.StrVisus[iErgebnis], xStart+xpos, yStart-13, fonts[0].paint);
			        	  }
			        	  else
			        	  {
			        		  if(m==null) continue;
							  if (m != null) {
								  showFALSE(c, xStart+xpos, yStart-13);
							  }
			        	  }

			         }
			      }
			      yp[1] = yStart;
			      break;
			      }
			case 0:{
				int offy;
				Paint paint;
				int xStart, yStart;
				// Format 0 draws nothing, not even the heading, when no distance holds a usable
				// entry.
				if(!bFoundAtLeastOneMW(visus)) return yp;
				paint=new Paint(0);
				yp=setTestUeberschrift(c,yp,UeberschriftText,Common.myActivity.getString(R.string.printer_visus_sub2));
				offy = yp[1]+13;

			    xStart = yp[0];
			    yStart = offy;
				// maxY starts one row below the heading and grows to the bottom of the tallest
				// block.
				int maxY = offy + 13;
			    paint.setColor(Color.DKGRAY);
			    int idx = -1;
			    for (int PrüfEntf =0; PrüfEntf<visus.length; PrüfEntf++) {
					if((mask & (1<<PrüfEntf))==0 ) continue;
					int linelen = 0;
			    	for (int StrVisI = 0; StrVisI < 8; StrVisI++) {
			    		idx = StrVisI;
			    		// Step 0 uses a different font in grey. These Paint objects are shared
			    		// font paints, so their colour changes persist.
			    		Paint paintAG = (StrVisI < 1 ? LP.fonts[2] : LP.fonts[0]).paint;
			    		paintAG.setColor(StrVisI < 1 ? Color.GRAY : Color.DKGRAY);
			    		for (int iAugenIdx = 0; iAugenIdx < visus[PrüfEntf].richtige.length; iAugenIdx++) {
							if((m=visus[PrüfEntf].richtige[iAugenIdx][StrVisI])==null) continue;
							// Each eye prints "value (upper bound)" in colorGood for 3 or more and
							// in colorBad otherwise, in row step+1 below yStart.
							paintAG.setColor(m.value >= 3 ? colorGood : colorBad);
			        	String str2 = String.format("  %d (%d)",m.value,m.Normalwert_obere_Grenze);
			        	c.drawText(str2, xStart+23+((iAugenIdx+1)*27), yStart + idx*13 + 13, paintAG);
								// the character after "@D" is read but not printed
								int sw_idx = m.TestIdent.indexOf("@D");
			        		if(sw_idx!=-1) {
			        			int len = m.TestIdent.length();
			        			if( (sw_idx+2) < len ) {
			        				m.TestIdent.charAt(sw_idx+2);
			        			}
					        	}
				   			// Resets the shared font paint so that later text drawn with it does
				   			// not keep a result colour.
				   			paintAG.setColor(colorStd);
			         	}
			    		paintAG = (idx==0 ? fonts[2].paint : fonts[0].paint);
			    		c.drawText(RES_VISUS.StrVisus[idx], xStart+23, yStart + (idx * 13) +13, paintAG);
			    		paint = LP.fonts[0].paint;
			    		// After the eight steps linelen is 104, the block height used for the
			    		// frame and for maxY.
			    		linelen += 13;
			         	}
					// At this point paint is the shared fonts[0] paint, so the scaled stroke width
					// and grey colour stay set on it.
					paint.setStrokeWidth(new Paint().getStrokeWidth() * 0.6f);
					paint.setColor(Color.DKGRAY);
			    	// When USE_WORK is in the mask, distance 1 is labelled with the work string
			    	// from getPrüfDistString(4).
			    	if((PrüfEntf==1) && ((mask & USE_WORK) !=0)) {
	                    String str2 = "    " + (getPrüfDistString(4) + ':');
	                    c.drawText(str2, xStart, yStart - 13, paint);
			    	}
			    	else
			    	{
			    		String str2 = "    " + (getPrüfDistString(PrüfEntf) + ':');
			    		c.drawText(str2, xStart, yStart - 13, paint);
			    	}

					c.drawText("  "+Common.myActivity.getString(R.string.printer_rechts), xStart+50, yStart, paint );
					c.drawText("  "+Common.myActivity.getString(R.string.printer_links), xStart+77, yStart, paint );
					c.drawText("   "+Common.myActivity.getString(R.string.printer_bin), xStart+104, yStart, paint );
					relRect(c, xStart+5, (yStart-13)+5, 131, linelen+13, drawPaint);
					drawPaint.setColor( Color.GRAY);
					//Reiter
					c.drawLine(xStart+5, yStart+5, xStart+136, yStart+5, drawPaint);
					c.drawLine(xStart+18+27, (yStart-13)+5, xStart+18+27, yStart+5 + linelen, drawPaint);
					c.drawLine(xStart+18, (yStart-13)+18, xStart+18, yStart+5 + linelen, drawPaint);
					drawPaint.setColor( Color.DKGRAY);
					c.drawText(Common.myActivity.getString(R.string.printer_auge)+" \u2192", xStart+12, yStart, paint);

					// Every block shares the same yStart and moves 135 px to the right for each
					// selected distance.
					xStart+=135;
					if( (yStart+13+linelen) > maxY) { maxY = (yStart+13+linelen);  } // finally find the biggest Y after the loop
				}
				yStart = maxY;
			    yp[1] = yStart;
			    break;
			    }
			}
			return yp;
	}
}
