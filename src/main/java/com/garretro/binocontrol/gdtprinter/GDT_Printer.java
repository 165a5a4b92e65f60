/*
 * Renders one GDT record as a single-page A4 PDF and then either sends it to the Android print
 * framework or saves it in the public Downloads folder. print(GDT_Satz) opens a PrintedPdfDocument
 * in static fields, lets PrintLayout.make draw on page 0, and writes the file. When path is null,
 * the adapter pda later streams Downloads/temp.pdf to the printer. The static document, page and
 * curCan fields are shared with the layout code, which can switch pages through nextPage while the
 * document is open.
 */
package com.garretro.binocontrol.gdtprinter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;

import com.garretro.binocontrol.MainActivity;
import com.garretro.binocontrol.R;
import com.garretro.binocontrol.gdt.GDT_Satz;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GDT_Printer {
	/**
	 * When non-null, this is the file name under Downloads that is saved and media-scanned; when
	 * null, the PDF goes to Downloads/temp.pdf and is printed.
	 */
	public String path = null;  //null wenn Datei auf Printer geschrieben werden soll
 	private final boolean MULTI_PAGE_SUPPORT = false;	//derzeit nicht genutzt

	/**
	 * Canvas of the page currently being drawn; nextPage replaces it, and PrintLayout.drawDocument
	 * reads it back after drawing the data.
	 */
	public static Canvas curCan = null;
	static PrintedPdfDocument document = null;
	static PdfDocument.Page page = null;
	/**
	 * Static, so the activity from the most recently built printer is the one every print and the
	 * layout's logo loading use.
	 */
	static MainActivity myActivity = null;

	public GDT_Printer(MainActivity activity) {
		myActivity = activity;
	}
	
	/**
	 * Only valid while print(GDT_Satz) has the document open, that is, during PrintLayout.make; it
	 * closes the current page, starts page iPageNo, and callers must keep drawing on the returned
	 * canvas.
	 */
	static Canvas nextPage(Canvas aCanvas, int iPageNo) {
		document.finishPage(page);
		page = document.startPage(iPageNo);
		curCan = page.getCanvas();
		return curCan;
	}
	
	public void print(GDT_Satz aSentence) {
		PrintAttributes.Builder builder = new PrintAttributes.Builder();
		builder.setColorMode(PrintAttributes.COLOR_MODE_COLOR);
		builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4);
		builder.setResolution(new PrintAttributes.Resolution("test", Context.PRINT_SERVICE, 300, 300));
		builder.setMinMargins(PrintAttributes.Margins.NO_MARGINS);
		PrintAttributes pa = builder.build();

		// Stored in the static field before layout starts so that nextPage can reach the same
		// document.
		document = new PrintedPdfDocument(myActivity,pa);
		@SuppressWarnings("unused")
		final PrintedPdfDocument printedDocument = new PrintedPdfDocument(myActivity,pa);

		int mPageNum = 0;
		page = document.startPage(mPageNum);
		Canvas canvas = page.getCanvas();

		PrintLayout.make(canvas, aSentence);
		// The page must be finished before writeTo, or its drawing would not be part of the
		// written PDF.
		document.finishPage(page);

	    FileOutputStream out = null;
	    boolean written = false;
	    try {
	    	String strPath = path;
	    	if (strPath == null) {
	    		strPath = "temp.pdf";
	    	}
	    	// Append is false, so an existing file of the same name is overwritten rather than
	    	// extended.
	    	out = new FileOutputStream(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + strPath, false);
		    document.writeTo(out);
		    written = true;


	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
    	    if (out != null) {
	            try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		    }
		    // Closed in every case; after this the static document, page and curCan refer to a
		    // closed document until the next print call.
		    document.close();
	    }

	    // Only runs when the write succeeded, so printing never picks up an older temp.pdf.
	    if (!written) {
	    	return;
	    }
	    if (path == null) {
	    	//Print doc
	    	print();
	    } else {
	    	//automatisch speichern
			File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + path);
			// Registers the saved file with the media store so other apps can see it.
			MediaScannerConnection.scanFile(myActivity, new String[]{file.toString()}, null, null);
	    }
	}

	/**
	 * Helper method for starting the print process
	 */
	private void print() {
		// The framework then calls pda.onLayout and afterwards pda.onWrite; both run after this
		// method has returned.
		PrintManager printManager =
				(PrintManager) myActivity.getSystemService(Context.PRINT_SERVICE);

		// Create a print job with name and adapter instance
		String jobName = myActivity.getString(R.string.app_name) + " Document";
		printManager.print(jobName, pda, null);
	}

	/**
	 * Does no rendering of its own and only copies the PDF that print(GDT_Satz) already wrote.
	 */
	PrintDocumentAdapter pda = new PrintDocumentAdapter() {

		@Override
		public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
							CancellationSignal cancellationSignal, WriteResultCallback callback) {

			InputStream input = null;
			OutputStream output = null;

			try {
				// The fixed name matches the file written only when path was null, which is the
				// only case in which print() is called.
				input = new FileInputStream(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/temp.pdf");

				output = new FileOutputStream(destination.getFileDescriptor());
				// read returns -1 at end of file, which stops the loop; each chunk of up to 1024
				// bytes is passed through unchanged.
				byte[] buf = new byte[1024];
				int bytesRead;
				while ((bytesRead = input.read(buf)) > 0) {
					output.write(buf, 0, bytesRead);
				}

				// This is only reached when the whole copy succeeded; on any exception
				// onWriteFailed is invoked instead.
				callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
			} catch (FileNotFoundException ee) {
				//Catch exception
				callback.onWriteFailed(ee.getMessage());
			} catch (Exception e) {
				//Catch exception
				callback.onWriteFailed(e.getMessage());
			} finally {
				try {
					if (input != null)
						input.close();
					if (output != null)
						output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		@Override
		public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {

			if (cancellationSignal.isCanceled()) {
				callback.onLayoutCancelled();
				return;
			}

			// No page count is set; passing true to onLayoutFinished reports the layout as
			// changed, so the framework asks for a new write.
			PrintDocumentInfo info = new PrintDocumentInfo
					.Builder("Name of file")
					.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
					.build();
			callback.onLayoutFinished(info, true);
		}

	};
	
}
