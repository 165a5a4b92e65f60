/*
 * Downloads an HTTP resource in one of three modes chosen by the constructor: into an in-memory
 * buffer when only a URL is given, into a file through a background AsyncTask when a destination
 * path is given, or through a queue of URL/path pairs fetched one after another by child instances
 * of this class. Callers poll IsRunning, GetResult and GetProgress, which read fields written by
 * the worker thread and the task. When a file or queue finishes, a message carrying destination
 * names under "DstFilename" goes to msgHandler, so msgHandler, msg2Send and msgParam must be set
 * before start().
 */
package com.garretro.binocontrol;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Queue;

public class InternetDownload extends Thread {
	
	// Attribute -----------------------------------------------------------------------------
	
	// Input
	private String dlUrl;
	/**
	 * Destination path; when non-null, run() hands the transfer to DownloadFileTask instead of
	 * reading into memory.
	 */
	private String dst;
	/**
	 * Set by cancel() and checked by every read loop and by the queue's wait loop.
	 */
	private boolean bMustCancel;
	/**
	 * When true, only the Last-Modified header is fetched and no body is read.
	 */
	private boolean bOnlyDate = false;
	
	// Output
	private byte[]  dlBuffer  = null;
	/**
	 * Stays -1 until a transfer completes and is set to 0 on success.
	 */
	private int rslt    = -1;
	/**
	 * gesamt is the expected byte count from the Content-Length header and erledigt the bytes
	 * written so far; both feed GetProgress.
	 */
	private int gesamt, erledigt;
	private long lastModifiedTime;
	private boolean bFailed = false;
    /**
     * Starts true, so IsRunning reports true even before start(); cleared when the transfer ends
     * or fails.
     */
    private boolean bRunning  = true;
    public MainHandler msgHandler = null;
    /**
     * Used as the what and arg1 values of the finish message.
     */
    public int msg2Send, msgParam;
    
    ProgressDialog progressDialog = null;
    
    /**
     * Held so cancel() can stop a file transfer that is in progress.
     */
    private DownloadFileTask downloadFileTask = null;

    int numFilesToLoad = 0, numFilesLoaded = 0;
    /**
     * Children created by a queue set this so they leave the shared dialog for the parent to
     * dismiss.
     */
    boolean bIsPartOfQueue = false;
    /**
     * Parallel queues of URLs and destination paths, consumed by polling in run().
     */
    private Queue<String> queueUrl, queueDfn;

    
    // concstructor ----------------------------------------------------------------------------
    
	InternetDownload(String thisUrl) {
		this.dlUrl = thisUrl;
		this.dst = null;
		this.bMustCancel = false;
		this.lastModifiedTime = 0;
	}
	
	InternetDownload(String thisUrl, String dstFilename) {
		this.dlUrl = thisUrl;
		this.dst = dstFilename;
		this.bMustCancel = false;
		this.lastModifiedTime = 0;
	}
	
	/**
	 * The total file count is fixed here from the URL queue's size and drives all progress
	 * arithmetic.
	 */
	InternetDownload(Queue<String> my_dlUrl, Queue<String> my_dst, ProgressDialog showProgressDialog) {
		this.queueUrl = my_dlUrl;
		this.queueDfn = my_dst;
		this.numFilesToLoad = my_dlUrl.size();
		numFilesLoaded = 0;
		this.bMustCancel = false;
		this.lastModifiedTime = 0;
		this.progressDialog = showProgressDialog;
	}
	
	// Methoden --------------------------------------------------------------------------------
	
	public long getLastModified() {
		// A cached nonzero time is returned directly; otherwise a date-only helper instance runs
		// the request on its own thread while the caller sleeps in 100 ms steps until it ends. The
		// helper's time is returned without being stored here, and is 0 when the server sent no
		// Last-Modified header or the request failed.
		if (this.lastModifiedTime != 0) {
			return this.lastModifiedTime;
		}
		InternetDownload store = new InternetDownload(this.dlUrl);
		store.bOnlyDate = true;
		store.start();
		while (store.isAlive()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				;
			}
		}
		return store.lastModifiedTime;
	}

	public byte[] GetBuffer() { return dlBuffer; }
	public boolean IsRunning() { return bRunning; }
	public int GetResult() { return rslt; }
	/**
	 * For a queue, finished files count as whole shares and the current file adds its fraction of
	 * one share; e.g. 4 files with 1 done and the current one half loaded gives 0.25 + 0.5 / 4 =
	 * 0.375.
	 */
	public float GetProgress() {
		if (this.numFilesToLoad>1) {
			return (float)this.numFilesLoaded / this.numFilesToLoad + (float)this.erledigt / this.gesamt / this.numFilesToLoad;
		} else {
			return (float)this.erledigt / this.gesamt;
		}
	}
	public int getProgressPercent() {
		return (int)(this.GetProgress()*100);
	}
	/**
	 * The task is cancelled with interruption, and the flag also ends the read loops and the
	 * queue's wait.
	 */
	public void cancel() {
		if (downloadFileTask != null) {
			downloadFileTask.cancel(true);
			downloadFileTask = null;
		}
		bMustCancel = true;  // ... als Hilfe
	}

    
	/**
	 * Dispatches on the constructor's mode: a queue first, then a file destination, otherwise a
	 * blocking GET on this thread.
	 */
	public void run() {
		
		// Each pair becomes a child instance whose run() starts a file task, and this thread polls
		// the child every 100 ms until its bRunning drops.
		if (queueUrl != null) {
			// Loop through each entry 
			final String[] dstFilenameArr = new String[numFilesToLoad];
			while(queueUrl.isEmpty() == false) {
				// The destination name is kept by index so the finish message can list every loaded
				// file in queue order.
				dstFilenameArr[numFilesLoaded] = queueDfn.poll();
				InternetDownload aktDownload = new InternetDownload(queueUrl.poll(), dstFilenameArr[numFilesLoaded]);
				aktDownload.bIsPartOfQueue = true;
				aktDownload.progressDialog = this.progressDialog;
				// The child gets the overall counts so its own GetProgress, published to the
				// shared dialog, reports progress across the whole queue rather than for one file.
				aktDownload.numFilesToLoad = this.numFilesToLoad;
				aktDownload.numFilesLoaded = this.numFilesLoaded;
				aktDownload.start();
				while (aktDownload.bRunning == true && bMustCancel == false) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						;
					}
				}
				// A cancel ends the wait and is passed on to the current child.
				if (bMustCancel == true) {
					aktDownload.cancel();
					// Returning here skips the finish message and leaves the dialog open.
					return;
				}
				if (aktDownload.bFailed == true) {
					// Only the file task sets bFailed, on an I/O error, so such an entry is left
					// out of the finish message.
					dstFilenameArr[numFilesLoaded] = null;
				}
				this.numFilesLoaded++;
				if (this.progressDialog != null) {
					// Whole-file progress in percent, e.g. 2 of 3 files gives 200 / 3 = 66.
					this.progressDialog.setProgress(numFilesLoaded*100/numFilesToLoad);
				}
			}
			if (this.msgHandler != null) {
				Message dataMsg = this.msgHandler.obtainMessage(msg2Send, msgParam, 0);
				Bundle dataBundle = new Bundle();
				String dstFilenames = "";
				for (int i=0; i<numFilesToLoad; i++) {
					// Names of loaded files are joined with a trailing "*" after each, e.g. "a*b*".
					if (dstFilenameArr[i] != null) {
						dstFilenames += dstFilenameArr[i] + "*";
					}
				}
				dataBundle.putString("DstFilename", dstFilenames);
				dataMsg.setData(dataBundle);
				dataMsg.sendToTarget();
			}
			if (this.progressDialog != null) {
				this.progressDialog.dismiss();
				this.progressDialog = null;
			}
			return;  // finish this thread
		}
		// The task clears bRunning itself when it ends, so this thread can return at once.
		if (this.dst != null) {
			downloadFileTask = new DownloadFileTask();
			downloadFileTask.execute(this.dlUrl);
			// Die Task beendet "bRunning" selbst.
			return;
		}
		HttpURLConnection c = null;
		try {
			URL u = new URL(this.dlUrl);
			c = (HttpURLConnection) u.openConnection();
			c.setRequestMethod("GET");
			c.setDoOutput(true);
			c.connect();            
			// HttpURLConnection reports 0 when the server sends no Last-Modified header.
			this.lastModifiedTime = c.getLastModified();
			if (this.bOnlyDate == true) {
				rslt = 0;
			} else if (this.dst == null) {
				InputStream in = c.getInputStream();
				// The data is read in chunks until the end of the stream and then copied into the
				// buffer.
				ByteArrayOutputStream bufferOut = new ByteArrayOutputStream();
				byte[] chunk = new byte[4096];
				int chunkLength;
				while ((chunkLength = in.read(chunk)) != -1) {
					bufferOut.write(chunk, 0, chunkLength);
				}
				dlBuffer = bufferOut.toByteArray();
				in.close();
				rslt = 0;
			} else {
				InputStream in = c.getInputStream();
				File File2Write = new File(this.dst);
				if (File2Write.exists() == true) {
					File2Write.delete();
				}
				FileOutputStream fileOutput = new FileOutputStream(File2Write, false);
				gesamt = c.getContentLength();
				erledigt = 0;            			
				dlBuffer = new byte[(gesamt<1024)?gesamt:1024];  // no more than this!
				int bufferLength = 0;
				// read thru while data is available and we want to!
				while ((bufferLength = in.read(dlBuffer)) != -1 && bMustCancel == false) {
					// add buffer to file
					fileOutput.write(dlBuffer, 0, bufferLength);
					erledigt += bufferLength;
				}
				in.close();
				fileOutput.close();
				File2Write.setLastModified(this.lastModifiedTime);  // Datum angleichen
				rslt = 0;
			}
		} catch (IOException e2) {
			// On failure rslt stays -1 and only bRunning is cleared.
			bRunning = false;
			return;
		} finally {
			if (c!=null) { c.disconnect(); }
		}
		bRunning = false;
		// In the memory and date-only paths gesamt and erledigt are both still 0, so this check
		// passes.
		if (this.gesamt == this.erledigt) {
			rslt = 0;
		}
	}
	
	
    // private class, runs in background ------------------------------------------------------
	
private class DownloadFileTask extends AsyncTask<String, Integer, Boolean> {
		
		/**
		 * Streams the body into the destination file, replacing any existing file, and stamps it
		 * with the server's modification time. Progress is published only when the whole percent
		 * differs from the previous chunk's. rslt becomes 0 only if bytes written equal
		 * Content-Length, so a cancelled transfer or an unknown length (-1) keeps -1; an I/O error
		 * sets bFailed and returns false.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			HttpURLConnection c = null;
			try {
				URL u = new URL(InternetDownload.this.dlUrl);
				c = (HttpURLConnection) u.openConnection();
				c.setRequestMethod("GET");
				c.setDoOutput(false);
				c.connect();            
				InternetDownload.this.lastModifiedTime = c.getLastModified();
				if (bOnlyDate == true) {
					;
				} else {
					InputStream in = c.getInputStream();
					File File2Write = new File(InternetDownload.this.dst);
					if (File2Write.exists() == true) {
						File2Write.delete();
					}
					FileOutputStream fileOutput = new FileOutputStream(File2Write, false);
					InternetDownload.this.gesamt = c.getContentLength();
					InternetDownload.this.erledigt = 0;            			
					// Chunks here are up to 4096 bytes, capped by a known nonzero content length.
					dlBuffer = new byte[(InternetDownload.this.gesamt>0 && InternetDownload.this.gesamt<4096)?InternetDownload.this.gesamt:4096];  // no more than this!
					int bufferLength = 0;
					// read thru while data is available and we want to!
					int progressPercentLast = -1;
					int progressPercent;
					while ((bufferLength = in.read(dlBuffer)) != -1 && bMustCancel == false && isCancelled() == false) {
						// add buffer to file
						fileOutput.write(dlBuffer, 0, bufferLength);
						InternetDownload.this.erledigt += bufferLength;
						progressPercent = InternetDownload.this.getProgressPercent();
						if (progressPercent != progressPercentLast) {
							this.publishProgress(progressPercent);
						}
						progressPercentLast = progressPercent;
					}
					in.close();
					fileOutput.close();
					File2Write.setLastModified(InternetDownload.this.lastModifiedTime);  // Datum angleichen
				}
				c.disconnect();
			} catch (IOException e2) {
				InternetDownload.this.bFailed = true;
				InternetDownload.this.bRunning = false;
				return false;
			} finally {
				if (c!=null) { c.disconnect(); }
			}
			InternetDownload.this.bRunning = false;
			if (InternetDownload.this.gesamt == InternetDownload.this.erledigt) {
				InternetDownload.this.rslt = 0;
			}
			return true;
		}
		
		/**
		 * AsyncTask delivers these on the UI thread, where the dialog can be updated.
		 */
		protected void onProgressUpdate(Integer... progress) {
			// Hintergrundfortschritt erscheint im UI-Thread
			if (progressDialog != null) {
				progressDialog.setProgress(progress[0]);
			}
		}
		
		/**
		 * AsyncTask calls this only for an uncancelled task. Queue children are never given a
		 * msgHandler, so only standalone file downloads send a per-file message here, and queue
		 * children leave the dialog for the parent.
		 */
		protected void onPostExecute(Boolean result) {
			bRunning = false;
			if (progressDialog != null) {
				if (!bIsPartOfQueue)  {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
			if (msgHandler != null) {
				Message dataMsg = msgHandler.obtainMessage(msg2Send, msgParam, 0);
				Bundle dataBundle = new Bundle();
				dataBundle.putString("DstFilename", InternetDownload.this.dst);
				dataMsg.setData(dataBundle);
				dataMsg.sendToTarget();
			}
		}
	}
}
