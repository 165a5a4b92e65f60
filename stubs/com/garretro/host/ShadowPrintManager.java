/*
 * The host's print service (stand-in for Android's print spooler; Robolectric has none).
 * PrintManager.print queues the job on the main looper; there it runs the app's PrintDocumentAdapter
 * as a spooler does: onStart, onLayout with A4 attributes, onWrite of all pages into
 * <folder>/<n>.pdf (folder: the app's cache dir, print/, unless set), onFinish. Each job is kept
 * in `jobs`.
 * Registered in src/test/resources/robolectric.properties (tests and the start).
 */
package com.garretro.host;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@Implements(PrintManager.class)
public class ShadowPrintManager {
	public static File folder = null;
	public static List<Job> jobs = new ArrayList<>();

	public static class Job {
		public String name;
		public File file;
		public PrintDocumentInfo info;
		/** null until onWriteFinished; then the pages written. */
		public PageRange[] written;
		public CharSequence failed;
	}

	@Implementation
	protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
		Job job = new Job();
		job.name = name;
		jobs.add(job);
		new Handler(Looper.getMainLooper()).post(() -> run(job, adapter));
		return null;
	}

	static void run(Job job, PrintDocumentAdapter adapter) {
		File dir = folder != null ? folder : new File(RuntimeEnvironment.getApplication().getCacheDir(), "print");
		dir.mkdirs();
		job.file = new File(dir, jobs.indexOf(job) + 1 + ".pdf");
		PrintAttributes a4 = new PrintAttributes.Builder()
				.setMediaSize(PrintAttributes.MediaSize.ISO_A4)
				.setResolution(new PrintAttributes.Resolution("spooler", Context.PRINT_SERVICE, 300, 300))
				.setMinMargins(PrintAttributes.Margins.NO_MARGINS)
				.setColorMode(PrintAttributes.COLOR_MODE_COLOR).build();
		adapter.onStart();
		adapter.onLayout(null, a4, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
			@Override
			public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
				job.info = info;
			}

			@Override
			public void onLayoutFailed(CharSequence error) {
				job.failed = error;
			}
		}, new Bundle());
		if (job.info != null) {
			try {
				// left open: the adapter's stream closes it (ParcelFileDescriptor.close needs java.io opened on Java 17)
				ParcelFileDescriptor fd = ParcelFileDescriptor.open(job.file, ParcelFileDescriptor.MODE_READ_WRITE
						| ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
				adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, fd, new CancellationSignal(),
						new PrintDocumentAdapter.WriteResultCallback() {
							@Override
							public void onWriteFinished(PageRange[] pages) {
								job.written = pages;
							}

							@Override
							public void onWriteFailed(CharSequence error) {
								job.failed = error;
							}
						});
			} catch (IOException e) {
				job.failed = e.toString();
			}
		}
		adapter.onFinish();
	}
}
