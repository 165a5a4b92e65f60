/*
 * Parses a packed character buffer into a Rows×Cols grid of sign descriptions, derives the acuity
 * text shown on a button and stored on myVAS, and draws the grid on the activity's canvas.
 * UpdateDescriptionArray fills Description; UpdateVisusView then reads it to fill VisusToShow and
 * MultiVisus and to set myVAS.visus; drawStandard renders the cells selected by myVAS.Mask, PosX
 * and PosY, calling drawVisus per cell and drawContrast at the end. Description is row-major
 * (index row*Cols+col), so Rows and Cols must match it before any of these run. myVAS.type is
 * shared state, written while parsing and drawing and read by the later steps.
 */
package com.garretro.binocontrol;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class Standards {

    /**
     * Shared state: screen size, grid position, mask, sign type and the activity whose canvas is
     * drawn on.
     */
    VAS myVAS;
    /**
     * Row-major cell strings; a cell containing "0.000" is treated as blank when drawing.
     */
    public String[] Description;
    public int Rows, Cols;
    /**
     * One acuity string per row; Rows must not exceed 20, since UpdateVisusView writes
     * VisusToShow[i] for each row.
     */
    public String[] VisusToShow = new String[20];
    /**
     * Index of the last row whose acuity differs from row 0; 0 means every row agrees.
     */
    public int MultiVisus = 0;

    /**
     * Leaves a one-sign gap around and between cells by dividing each axis by 2n+1, e.g. width
     * 1000 with Cols 2 gives 200 and height 600 with Rows 1 gives 200, so 200 is returned. When
     * the height is the limit the value comes back negated: height 300 gives 100, which is less
     * than 200, so the result is -100.
     */
    public int getSignSize(int[] windowSize)
    {
        int SizeX = windowSize[0] / (Cols*2 + 1);
        int SizeY = windowSize[1] / (Rows*2 + 1);
        if(SizeY < SizeX)                   // too deep (>Rows)
            SizeX = -SizeY;
        return SizeX;
    }

    /**
     * Chooses the character range that holds the acuity figure from the first character of
     * Description[0], fills VisusToShow per row, trims trailing zeros, sets the button text and
     * parses row 0 into myVAS.visus. It always returns false, returning early only for an 's'
     * description that is too short or not flagged.
     */
    public boolean UpdateVisusView(View view)
    {
        String Text;
        int Start = 0, End = 0;

        myVAS.Vis = new String[16];
        // Cleared so an empty description leaves "" instead of the previous text.
        VisusToShow[0] = "";

        if( Description != null && Description.length > 0 )
        {
            if( Description[0] != null && Description[0].length() > 0 )
            {
                int hd;
                hd = Description[0].charAt( 0 );
                // && binds tighter than ||, so this tests two ranges; digits and capitals then
                // share the '0' case.
                if( hd >= '0' && hd <= '9' || hd >= 'A' && hd <= 'Z')
                {
                    hd = '0';
                }
                switch( hd )
                {
                    case '0':
                        // A six-character cell such as "A0.500" yields substring(1,6) = "0.500".
                        Start = 1;
                        End = 6;
                        break;
                    case 'g':
                    case 'c':
                        // An eight-character cell such as "c051.000" yields substring(3,8) =
                        // "1.000".
                        Start = 3;
                        End = 8;
                        break;
                    case 'e':
                        // A seven-character cell yields characters 2 to 6, the five after the type
                        // and one extra character.
                        Start = 2;
                        End = 7;
                        break;
                    case 's':
                        if( hd == 's' && Description[0].length() >= 6 )
                        {
                            this.myVAS.type = 's';
                        }
                        else
                        {
                            return false;
                        }
                        // Characters 1 to 5 are read as a number; if parsing fails iTmp stays -1
                        // and the method returns false below.
                        Text = Description[0].substring( 1, 6 );
                        int iTmp;
                        iTmp = -1;
                        try
                        {
                            iTmp = Integer.parseInt( Text );
                        }
                        catch( Exception e){};
                        if(	iTmp!=20305
                                &&	iTmp!=20405
                                &&	iTmp!=20105
                                &&	iTmp!=20205 )
                        {
                            // Any code other than these four switches the mask to Off.
                            this.myVAS.Mask = Standards.Off;
                        }
                        if( iTmp != -1 && myVAS.myDefs.hasFlag( iTmp, 1 ) )
                        {
                            // Without an '@', indexOf gives -1, so the range becomes 0 to 5.
                            Start = Description[0].indexOf( '@', 0 )+1;
                            End = Start + 5;
                        }
                        else
                            return false;
                        break;
                    // Other first characters keep Start and End at 0, so every row substring is
                    // empty.
                    default:
                        if(  Description[0].length() >= 6 )
                        {
                            VisusToShow[0] = "VIS";
                        }
                }

                MultiVisus = 0;

                if( Description != null )
                    for( int i = 0; i < Rows; i++)
                    {
                        // Rows whose first cell is missing or shorter than End are skipped and
                        // keep their old VisusToShow entry.
                        if( Description[i*Cols] == null || Description[i*Cols].length() < End )
                            continue;
                        int j;
                        // Scans across the row for the first cell whose range is not "0.000"; if
                        // all are, j reaches Cols and "0.000" remains. Each later cell in the row
                        // must be non-null and at least End long.
                        for( j = 0;"0.000".equals(VisusToShow[i] = Description[j+i*Cols].substring( Start, End ) ); )
                            if( ++j >= Cols )
                                break;
                        // Each row that differs overwrites the value, so the last differing row
                        // wins.
                        if( !VisusToShow[0].equals( VisusToShow[i] ) )
                            MultiVisus = i;
                    }
            }
        }

        if( VisusToShow != null &&  VisusToShow.length > MultiVisus )
        {
            // Stops at the first null or shorter-than-5 entry, so only a leading run of rows is
            // trimmed.
            for( int i = 0; i < VisusToShow.length && VisusToShow[i] != null && VisusToShow[i].length() >= 5; i++)
            {
                int pos = VisusToShow[i].length();

                // Trailing zeros are stripped, then one is restored after a bare point: "1.000"
                // becomes "1.0" and "0.500" becomes "0.5".
                while( pos > 0 && '0' == VisusToShow[i].charAt( pos-1 ) )
                    pos--;

                if( '.' == VisusToShow[i].charAt( pos-1 ) )
                    pos++;

                VisusToShow[i] = VisusToShow[i].substring( 0, pos );

            }
        }

        // True when there is no customize object, or when its stateVis is 45.
        boolean IsLand = this.myVAS.myActivity.customize == null;
        if( this.myVAS.myActivity.customize != null && this.myVAS.myActivity.customize.stateVis == 45 )
            IsLand = true;

        // view must be a Button or null; the cast throws for any other view.
        Button btn = (Button)view;

        if( IsLand )
        {
            if( null != VisusToShow && btn != null)
                btn.setText( MultiVisus == 0 ? VisusToShow[0] : "VIS" );
        }
        else
        {
            // Otherwise the customized text is shown, unless it is null or "-".
            if( this.myVAS.myActivity.customize != null &&
                    this.myVAS.myActivity.customize.visus != null &&
                    !this.myVAS.myActivity.customize.visus.equals( "-" ) && btn != null )
                btn.setText( this.myVAS.myActivity.customize.visus );
        }


        // Runs only when row 0 reads like "d.ddd", with the point at index 1.
        if( null != VisusToShow && VisusToShow.length > 0 && VisusToShow[0].length() > 2 && VisusToShow[0].charAt( 1 ) == '.' )
        {
            // The trimmed text is padded back to the d.ddd form, then digit bytes at positions
            // 0, 2, 3 and 4 are read; "0.25" gives 250/1000 = 0.25. The decimal point sits at index 1.
            byte[] vb = ( VisusToShow[0] + "00" ).getBytes();
            this.myVAS.visus =
                    (double)(1*1000)*(double)(vb[0] - 48) +
                            (double)(100*1)*(double)(vb[2] - 48) +
                            (double)(10*1)*(double)(vb[3] - 48) +
                            (double)(1  *1)*(double)(vb[4] - 48);
            this.myVAS.visus /= 1000;
        }
        // The result is always false; callers get nothing from it.
        return false;

    }

    /**
     * Walks Sign one cell at a time. Descriptions lie back to back after a single 9-character
     * prefix, and each one's first character sets its length: 8 for g and c, 7 for e, up to the
     * first zero for s, 6 for a digit or capital. Returns the total characters consumed, or -1 as
     * soon as a cell is shorter than 4 or lacks a '.' fourth from the end.
     */
    public int UpdateDescriptionArray( char[] Sign )
    {
        int countCharsProcessed = 0;
        int chars = 0x00;
        for( int j = 0; j < Rows*Cols; j++)
        {
            // Once Sign runs out, the remaining cells are skipped, not cleared.
            if( Sign.length > 8+countCharsProcessed+1 )
            {
                switch( Sign[8+countCharsProcessed+1] )		// 9
                {
                    case 'g':  // Grating
                        chars = 8;
                        // 'g' is recorded with the same Type string as 'c'.
                        this.myVAS.Type = "c";
                        break;
                    case 'c':
                        chars = 8;
                        this.myVAS.Type = "c";
                        break;
                    case 's':  // Sehtest StandardSign
                        // For 's' the length runs from the description start up to, but not
                        // including, the first zero byte.
                        chars = Sign.length-8-1-countCharsProcessed;
                        for( int i = 0; i < chars; i++)
                        {
                            if( Sign[8+1+countCharsProcessed+i] != 0 )
                                continue;
                            else
                            {
                                chars = i;
                                break;
                            }
                        }
                        this.myVAS.Type = "s";
                        break;
                    case 'e':
                        chars = 7;
                        this.myVAS.Type = "e";
                        break;
                    // For any other character chars keeps its previous value; in the first cell
                    // that is 0, which copies "" and returns -1.
                    default:
                        if( Sign[9+countCharsProcessed] >= '0' && Sign[9+countCharsProcessed] <= '9'
                                || Sign[9+countCharsProcessed] >= 'A' && Sign[9+countCharsProcessed] <= 'Z' )
                            chars = 0x06;
                }
                // Equivalent to Sign holding all chars characters that start at offset
                // 9+countCharsProcessed; otherwise Description[j] keeps its old value.
                if( Sign.length > 8+countCharsProcessed+chars ) // string starts at 8+1+countCharsProcessed
                {
                    Description[j] = String.copyValueOf( Sign, 0+8+1+countCharsProcessed, chars );
                }
                if( Description[j] == null )			// Description is now Standard-String
                    return -1;
                if( Description[j].length() < 4 )
                    return -1;
                // "c051.000" passes: its length is 8 and index 4 is '.'.
                if( Description[j].charAt( Description[j].length()-4 ) != '.' )
                    return -1;
                // Only the description length is added, because the 9-character prefix is counted
                // once in every index.
                countCharsProcessed += chars;
            }
        }
        // Two 'c' cells, for example, give 16.
        return countCharsProcessed;
    }


    public static final boolean SET_MASK_SHADOWED = false;


    /**
     * Mask modes: Row, Col and Single narrow the cells drawStandard draws and pin their position
     * to the screen centre.
     */
    public static final int  All  = 0;
    public static final int  Single = 1;
    public static final int  Row  = 2;
    public static final int  Col  = 3;
    public static final int  Off  = 4;

    /**
     * Scales only the horizontal spacing between cells, not the bitmaps.
     */
    public double scaleX = 1;

    public Standards(VAS vas)
    {
        myVAS = vas;
    }

    /**
     * Draws the cells chosen by Mask: Row and Single limit drawing to row PosY, Col and Single to
     * column PosX, and any other mask draws the whole grid. Each cell's bitmap is picked by its
     * first character and centred at its grid slot around the screen centre, then the acuity text,
     * extra info and contrast follow. Always returns false.
     */
    public boolean drawStandard( int SizeX)
    {
        Paint p = new Paint();
        p.setAlpha( 100 );
        p.setColor( Color.BLACK );

        Point PointStart = new Point(0,0);
        Point PointEnd   = new Point(Cols,Rows);

        // A position outside the grid ignores the mask and draws the full grid.
        if( myVAS.PosY  < Rows &&	myVAS.PosX < Cols )
        {
            if(		myVAS.Mask == Standards.Row	|| myVAS.Mask == Standards.Single)
            {
                PointStart.y  = myVAS.PosY;
                PointEnd.y  = PointStart.y+1;
            }
            if(		myVAS.Mask == Standards.Col 	|| myVAS.Mask == Standards.Single)
            {
                PointStart.x  = myVAS.PosX;
                PointEnd.x  = PointStart.x+1;
            }
        }

        int Pos[] = new int[2];
        Pos[0] = 0;
        Pos[1] = 0;
        // Reset to '-' before the loop and not per cell, so a blank cell that follows a drawn one
        // still triggers drawVisus.
        myVAS.type = '-';
        for( int i = PointStart.x; i < PointEnd.x; i++)
            for( int j = PointStart.y; j < PointEnd.y; j++)	// Rows
            {
                Point p1 = new Point();
                Bitmap bmp = null;
                Boolean done = false;

                p.setColor( Color.BLACK );

                if( null != Description[j*Cols+i] )
                {
                    if( !Description[j*Cols+i].isEmpty() )
                    {
                        if( !Description[j*Cols+i].contains( "0.000" ) )
                        {
                            myVAS.type = Description[j*Cols+i].charAt( 0 );
                            switch( myVAS.type )
                            {
                                case 'c' :
                                    myVAS.myActivity.cfgSpecials.setSequences( false );
                                    ImageView view = ((ImageView)myVAS.myActivity.findViewById( R.id.imageView1 ));
                                    int c = Color.WHITE;
                                    view.setBackgroundColor(c);
                                    // Characters 1 and 2 form a two-digit number, e.g. "c05…"
                                    // gives 0*10+5 = 5.
                                    bmp = myVAS.myActivity.myOptotype.LandoltAlpha( (Description[j*Cols+i].charAt( 1 )-48)*10 + Description[j*Cols+i].charAt( 2 )-48, SizeX );
                                    done = true;
                                    break;
                                case 'e' :
                                    myVAS.myActivity.cfgSpecials.setSequences( false );
                                    ((ImageView)myVAS.myActivity.findViewById( R.id.imageView1 )).setBackgroundColor(Color.WHITE);

                                    bmp = myVAS.myActivity.myOptotype.SnellenAlpha( Description[j*Cols+i].charAt( 1 ), SizeX );
                                    done = true;
                                    break;
                                case 'g' :
                                    myVAS.myActivity.cfgSpecials.setSequences( false );
                                    myVAS.typeExtra = Description[j*Cols+i].charAt( 1 );

                                    ((ImageView)myVAS.myActivity.findViewById( R.id.imageView1 )).setBackgroundColor(Color.WHITE);
                                    // Characters 1 and 2 are passed as text with scale SizeX/200,
                                    // e.g. 0.5 for SizeX 100; the first argument is the literal
                                    // "child".
                                    String child = (Description[j*Cols+i]).substring( 1, 3 );

                                    bmp = myVAS.myActivity.myOptotype.SignAlpha( "child", child, (double)(SizeX)/(double)(200) );
                                    done = true;
                                    break;
                                default:
                                    ((ImageView)myVAS.myActivity.findViewById(R.id.imageView1)).setBackgroundColor(Color.WHITE);

                                    if(myVAS.type <= '9' && myVAS.type >= '0') {
                                        myVAS.myActivity.cfgSpecials.setSequences(false);
                                        // String.format is static, so this makes a one-character
                                        // string from the type.
                                        bmp = myVAS.myActivity.myOptotype.SignAlpha("numbers", new String("").format("%c", myVAS.type), SizeX);
                                    }
                                    if(myVAS.type >= 'A' && myVAS.type <= 'Z') {
                                        myVAS.myActivity.cfgSpecials.setSequences(false);
                                        bmp = myVAS.myActivity.myOptotype.SignAlpha("letters", new String("").format("%c", myVAS.type), SizeX);
                                    }
                                    done = true;

                                    break;
                                // The switch matches 's' even though it sits after default;
                                // drawSpecial does the drawing and bmp stays null, so nothing
                                // below is drawn.
                                case 's' :
                                    myVAS.drawSpecial();
                                    break;
                            }
                        }

                        if( !Description[j*Cols+i].contains( "0.000" ) )
                        {
                            if( bmp != null )
                            {
                                if( myVAS.type == 'c'
                                        ||	myVAS.type == 'g'
                                        ||	myVAS.type == 'e'
                                        ||	(myVAS.type >= 'A' && myVAS.type <= 'Z')
                                        ||	(myVAS.type >= '0' && myVAS.type <= '9')
                                        )
                                {
                                    Pos[0] = (SizeX - bmp.getWidth()) / 2;
                                    Pos[1] = (SizeX - bmp.getHeight()) / 2;
                                    // With rows that differ, signs shift left by half a sign,
                                    // leaving room for the per-row text.
                                    int hd = 0;
                                    if( MultiVisus > 0 )
                                    {
                                        hd = -(SizeX / 2);
                                    }
                                    // Cells are 2*SizeX apart and symmetric about the centre: Cols
                                    // 3 and SizeX 100 give offsets -200, 0 and +200, times scaleX,
                                    // minus half the bitmap width. Col and Single masks force
                                    // offset 0.
                                    p1.x = (int)(myVAS.screen[0]/2
                                            + (myVAS.Mask == Standards.Col ||  myVAS.Mask == Standards.Single ? 0 : -(Cols-1)*SizeX+i*2*SizeX)*scaleX
                                            - bmp.getWidth()/2 + hd);
                                    // Same layout vertically, without scaleX; Row and Single masks
                                    // force offset 0.
                                    p1.y = myVAS.screen[1]/2 +
                                            (myVAS.Mask == Standards.Row ||  myVAS.Mask == Standards.Single ? 0 : -(Rows-1)*SizeX+j*2*SizeX)
                                            - bmp.getHeight()/2;
                                    myVAS.myActivity.SehTestCan.drawBitmap(bmp, p1.x, p1.y, p );
                                }
                            }
                        }
                    }
                }

                drawMask( i, j, SizeX );
                byte type = 0;
                // drawVisus runs for row j whenever the current type is one of the drawable kinds.
                if	(		myVAS.type == 'c'
                        ||	myVAS.type == 'e'
                        ||	myVAS.type == 'g'
                        ||	(myVAS.type >= '0' && myVAS.type <= '9')
                        ||  (myVAS.type >= 'A' && myVAS.type <= 'Z')
                        )
                    type = 0x01;

                if( 0 != (type&0x01) )
                    drawVisus( j, SizeX );
            }
        int i = 0;
        // Finds the first non-null cell without "0.000", so the reported type reflects real
        // content.
        while( i < Description.length && ( null == Description[i] || -1 != Description[i].indexOf( "0.000" ) ) )
            i++;
        if( i < Description.length )
        {
            myVAS.type = Description[i].charAt( 0 );
            // A 'g' cell with 'B' as its second character is reported as 'b', which the test below
            // excludes.
            if( myVAS.type == 'g' && Description[i].charAt( 1 ) == 'B' )
                myVAS.type = 'b';
        }

        if(	myVAS.type == 'c'
                ||	myVAS.type == 'g'
                ||	(myVAS.type >= '0' && myVAS.type <= '9')
                ||  (myVAS.type >= 'A' && myVAS.type <= 'Z')
                ||	myVAS.type == 'e'	)
        {
            if( -1 != Description.toString().indexOf( '@', 0 )+1 )
            {
                Paint mPaint = new Paint();
                mPaint.setStyle( Paint.Style.FILL );
                mPaint.setColor( Color.RED );
                mPaint.setTextAlign( Paint.Align.LEFT );
                // Text size is a tenth of the shorter screen side plus one: 1080×1920 gives 109,
                // drawn at x 23 and y 1920-96 = 1824.
                int minOfRc = (myVAS.screen[0] < myVAS.screen[1]) ? myVAS.screen[0] : myVAS.screen[1];
                mPaint.setTextSize(minOfRc / 10 + 1);
                if (myVAS.extraInfo != null) {
                    myVAS.myActivity.SehTestCan.drawText(myVAS.extraInfo, minOfRc / 50 + 2, myVAS.screen[1] - myVAS.screen[1] /20, mPaint);
                }
            }
        }

        // Drawn last, so the contrast mark sits over the signs.
        drawContrast();

        return false;
    }

    // Draw contrast value in percent
    void drawContrast()
    {
        // Nothing is drawn while contrast display is off.
        if( myVAS.milliContrast == VAS.milliContrast_OFF )
            return;
        Paint paint = new Paint();
        paint.setColor( this.myVAS.myActivity.getResources().getColor( android.R.color.holo_blue_light ) );
        paint.setStrokeWidth( 3 );
        paint.setStyle( Paint.Style.STROKE );

        // Stroke width grows with screen width: 1080 gives 1+2 = 3.
        paint.setStrokeWidth( 1 + myVAS.screen[0]/400 );
        int InsetHeight = myVAS.screen[1]/8;				// height for header
        int insetWidth	= myVAS.screen[0]*2/3;
        paint.setTextSize( Common.getRefDimVal() );
        // The centre x is the inset's left edge plus 1.5 slots, where a slot is the inset width
        // over the myFunction count; width 1200 and 4 entries give 200+300 = 500. myFunction must
        // be non-empty.
        Point p = new Point( myVAS.screen[0]/2 - insetWidth/2 + insetWidth/myVAS.myDefs.myFunction.length*3/2,
                (InsetHeight-4)/2+4 );
        int r = InsetHeight/3;


        // Angles run clockwise from three o'clock, so 90 to 270 outlines the left half and the
        // next arc fills the right half.
        this.myVAS.myActivity.SehTestCan.drawArc(new RectF(p.x-r, p.y-r, p.x+r, p.y+r), 90, 180, true, paint);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.myVAS.myActivity.SehTestCan.drawArc(new RectF(p.x-r, p.y-r, p.x+r, p.y+r), 270, 180, false, paint);


        Rect bounds = new Rect();
        String s = "0.00%";
        // The bounds of the sample text only set the gap: the text baseline sits three text
        // heights below the circle centre.
        paint.getTextBounds(s, 0, s.length(), bounds);

        paint.setTextAlign( Paint.Align.CENTER );
        String Text = "";
        // milliContrast is held in thousandths; 12500 gives "12", then ".5", then " %", and 5000
        // gives "5 %".
        Text = Text+String.format("%d",myVAS.milliContrast/1000) ;

        int contrast = myVAS.milliContrast%1000;
        if(    contrast!= 0 )
        {
            Text = Text+"."+String.format("%03d", contrast).replaceAll("0+$", "") ;
        }
        Text= Text+" %";
        this.myVAS.myActivity.SehTestCan.drawText( Text, p.x, p.y+bounds.height()*3, paint );
    }

    /**
     * Draws a row's acuity text in blue, right-aligned to the screen edge by the width of "0.000".
     * When rows differ, the text sits at that row's vertical slot, offset by half the height of
     * "0.00"; otherwise it sits at the bottom right.
     */
    void drawVisus( int row, int SizeX )
    {
        Paint paint = new Paint();
        paint.setColor( Color.BLUE );
        paint.setTextSize(Common.getRefDimVal());
        Rect b = new Rect();
        String StrF = "0.00o";
        paint.getTextBounds(StrF, 0, 4, b);

        {
            Rect bounds = new Rect();
            String s = "0.000";
            paint.getTextBounds(s, 0, s.length(), bounds);
            if( MultiVisus > 0 )
            {
                for( int i = 0; i < MultiVisus; i++)
                {
                    if( VisusToShow[row] != null )
                    {
                        int y = myVAS.screen[1]/2 +
                                (myVAS.Mask == Standards.Row ||  myVAS.Mask == Standards.Single ? 0 : -(Rows-1)*SizeX+row*2*SizeX)
                                + b.height()*1/2;

                        this.myVAS.myActivity.SehTestCan.drawText( VisusToShow[row], myVAS.screen[0] - bounds.right, y, paint );
                    }
                }
            }
            else if( null != VisusToShow && VisusToShow.length > row && VisusToShow[row] != null)
            {
                this.myVAS.myActivity.SehTestCan.drawText( VisusToShow[row], myVAS.screen[0]-bounds.right-1, myVAS.screen[1]-Math.abs(bounds.bottom - bounds.top), paint );
            }
        }
    }

    void drawMask ( int i, int j, int Size ){
        Paint p = new Paint();

        p.setAlpha(100);
        p.setColor(Color.BLACK);
        p.setColor(Color.BLACK);
        p.setAlpha(100);
    }


}
