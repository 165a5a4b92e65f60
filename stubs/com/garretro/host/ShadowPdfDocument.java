/*
 * The host's android.graphics.pdf.PdfDocument (stand-in: Robolectric has no working one). Each page's
 * Canvas is a real bitmap canvas (GraphicsMode NATIVE), 3 pixels per PDF point, that also notes the
 * texts drawn on it; writeTo writes a PDF whose pages each hold their bitmap as one Flate-compressed
 * RGB image. The pages of the last written document stay readable in `written`.
 * Registered in src/test/resources/robolectric.properties (tests and the start).
 */
package com.garretro.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {
	static final int SCALE = 3;
	/** The pages of the document written last. */
	public static List<PageCanvas> written = new ArrayList<>();
	final List<PageCanvas> pages = new ArrayList<>();

	/** A page's canvas: draws into its bitmap and keeps the texts drawn, in order. */
	public static class PageCanvas extends Canvas {
		public final Bitmap bitmap;
		public final int width, height;
		public final List<String> texts = new ArrayList<>();

		PageCanvas(int width, int height) {
			this(Bitmap.createBitmap(width * SCALE, height * SCALE, Bitmap.Config.ARGB_8888), width, height);
		}

		private PageCanvas(Bitmap bitmap, int width, int height) {
			super(bitmap);
			this.bitmap = bitmap;
			this.width = width;
			this.height = height;
			drawColor(Color.WHITE);
			scale(SCALE, SCALE);
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
			super.drawText(text, x, y, paint);
		}
	}

	@Implementation
	protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
		PageCanvas canvas = new PageCanvas(info.getPageWidth(), info.getPageHeight());
		pages.add(canvas);
		return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
				ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, info));
	}

	@Implementation
	protected void finishPage(PdfDocument.Page page) {
	}

	@Implementation
	protected void close() {
	}

	@Implementation
	protected void writeTo(OutputStream out) throws IOException {
		written = new ArrayList<>(pages);
		Pdf pdf = new Pdf();
		pdf.add("<< /Type /Catalog /Pages 2 0 R >>");
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < pages.size(); i++) kids.append(3 + 3 * i).append(" 0 R ");
		pdf.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
		for (int i = 0; i < pages.size(); i++) {
			PageCanvas p = pages.get(i);
			int w = p.bitmap.getWidth(), h = p.bitmap.getHeight();
			pdf.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + p.width + " " + p.height + "] /Resources << /XObject << /Im0 "
					+ (4 + 3 * i) + " 0 R >> >> /Contents " + (5 + 3 * i) + " 0 R >>");
			int[] argb = new int[w * h];
			p.bitmap.getPixels(argb, 0, w, 0, 0, w, h);
			ByteArrayOutputStream image = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(image)) {
				byte[] row = new byte[w * 3];
				for (int y = 0; y < h; y++) {
					for (int x = 0; x < w; x++) {
						int c = argb[y * w + x];
						row[3 * x] = (byte) (c >> 16);
						row[3 * x + 1] = (byte) (c >> 8);
						row[3 * x + 2] = (byte) c;
					}
					z.write(row);
				}
			}
			pdf.stream("/Type /XObject /Subtype /Image /Width " + w + " /Height " + h
					+ " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode", image.toByteArray());
			pdf.stream("", ("q " + p.width + " 0 0 " + p.height + " 0 0 cm /Im0 Do Q").getBytes(StandardCharsets.US_ASCII));
		}
		out.write(pdf.finish());
	}

	/** Numbered objects, then the cross-reference table and trailer. */
	static class Pdf {
		final ByteArrayOutputStream b = new ByteArrayOutputStream();
		final List<Integer> offsets = new ArrayList<>();

		Pdf() {
			text("%PDF-1.4\n");
		}

		void text(String s) {
			b.writeBytes(s.getBytes(StandardCharsets.US_ASCII));
		}

		void add(String dict) {
			offsets.add(b.size());
			text(offsets.size() + " 0 obj\n" + dict + "\nendobj\n");
		}

		void stream(String dict, byte[] data) {
			offsets.add(b.size());
			text(offsets.size() + " 0 obj\n<< " + dict + " /Length " + data.length + " >>\nstream\n");
			b.writeBytes(data);
			text("\nendstream\nendobj\n");
		}

		byte[] finish() {
			int xref = b.size();
			text("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
			for (int o : offsets) text(String.format("%010d 00000 n \n", o));
			text("trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
			return b.toByteArray();
		}
	}
}
