/*
 * Drives a sequence of queries to a connected device, one at a time, on a java.util.Timer. Each
 * query id has a waiting flag; ask() marks ids as waiting and schedules a repeating task for one
 * id that sends that query's command strings through the activity and triggers follow-up calls.
 * next() picks the lowest waiting id above ALL and asks it, returning ALL when none is left. Only
 * one task and timer exist at a time, because ask() stops the previous pair before creating a new
 * one.
 */
package com.garretro.binocontrol;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

class Question {
	
	/**
	 * Ids 1 to 8 are queries; ALL stands for the whole set and never becomes a task's id, and
	 * NO_OF_QUESTIONS sizes the waiting array.
	 */
	public final static int ALL       = 0;
	public final static int VERSION       = 1;
	public final static int SPECIALS  = 2;
	public final static int CVA       = 3;
	public final static int CV        = 4;
	public final static int CFG       = 5;
	public final static int FUNCTIONS = 6;
	public final static int CD        = 7;
	public final static int DESCRIPTION = 8;
	public final static int NO_OF_QUESTIONS = 9;
	public final static int STATE_NONE     = 7;
	public final static int STATE_WAITING  = 6;
	public final static int STATE_ASKING   = 5;

	// private
	private Timer timer;

	// public
	public int delay = 1000;
	/**
	 * Initial delay and repeat period in milliseconds, passed to Timer.schedule.
	 */
	public int predelay = 0;
	public IdTimerTask tita;
	/**
	 * Indexed by question id; ask() never sets index ALL.
	 */
	public boolean[] waiting = new boolean[NO_OF_QUESTIONS];
	MainActivity myActivity;

	/**
	 * No task gives NONE, a task for this id gives ASKING and any other task gives WAITING; since
	 * a task's id is never ALL, getState() yields only NONE or WAITING.
	 */
	public int getState(int QuestionId) {
		if (tita == null) return STATE_NONE;
		return (tita.qId == QuestionId)?STATE_ASKING:STATE_WAITING;
	}
	
	public int getState() {
		return getState(ALL);
	}
	
	Question (MainActivity a) {
		myActivity = a;
		for (int i=0; i<waiting.length; i++) {
			waiting[i]=false;
		}
	}
	
	/**
	 * The base run() does nothing; ask() overrides it in an anonymous subclass, and qId selects
	 * which query the task sends.
	 */
	class IdTimerTask extends TimerTask {
		public int qId;
		public void run() {
			;
		}
	}
	
	public int getCurrent() {
		if (tita == null) {
			return ALL;
		} else {
			return tita.qId;
		}
	}
	
	/**
	 * Cancelling the timer also ends its background thread; nothing happens when no task is
	 * active.
	 */
	public void stop() {
		if (tita != null) {
			tita.cancel();
			tita = null;
			if (timer != null) timer.cancel();
			timer = null;
		}
	}
	
	public void ask(final int qId_in) {
		if (qId_in>waiting.length) return;
		// ALL marks every query waiting and starts with VERSION.
		final int qId = (qId_in == ALL) ? VERSION : qId_in;
		if (qId_in == ALL) {
			for (int i=1; i<waiting.length; i++) {
				waiting[i] = true;
			}
		} else {
			waiting[qId] = true;
		}
		if (tita != null) {
			stop();
		}
		tita = new IdTimerTask () {
			@Override
            public void run() {
				if (myActivity.myPolaphor == null) {
					return;
				}
				// The task repeats every delay milliseconds until this flag reads false, then
				// cancels itself.
				if (myActivity.t.waiting[this.qId] == false) {
					cancel();
					return;
				}
				String toSend = "";  // empty != null
				PackageInfo pInfo = null;
					switch(this.qId) {
					case VERSION:
						myActivity.infoD("    " + myActivity.getString(R.string.txt_question_load) + " Version ... ");
						myActivity.send("?");
						try {
							pInfo = myActivity.getPackageManager().getPackageInfo(myActivity.getPackageName(), 0);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						if (pInfo != null) {
							// E.g. versionCode 42 gives "!1.42"; if the package lookup failed,
							// only "?" is sent.
							toSend = String.format("!%01d.%s", 1, pInfo.versionCode);
							myActivity.send(toSend);
						}
						break;
					case SPECIALS:
						if (myActivity.myPolaphor != null) {
							myActivity.infoD("    " 
									+ myActivity.myPolaphor.versionInfo 
									+ " \u2713                                      \n");
						} else {
							myActivity.infoD("    Version: unknown  \u2713                                      \n");
						}
						myActivity.infoD("    " + myActivity.getString(R.string.txt_question_load) + " " + myActivity.getString(R.string.txt_question_specials) + " ... ");
						myActivity.send("?s");
						break;
					case CVA:
						myActivity.infoD("    " + myActivity.getString(R.string.txt_question_load) + " " + myActivity.getString(R.string.txt_question_specials) + ". \u2713        \n");
						String visusdados = myActivity.fo.loadStringMacDependentFromBofFile("visus");
						if (visusdados == null) {
							visusdados = new String("00500063008001000125016002000250032004000500063008001000");							
						} else if (visusdados.isEmpty()) {
							visusdados = new String("00500063008001000125016002000250032004000500063008001000");							
						}
						// every 4 digits become "d.ddd"
						toSend = "";
						// Integer division drops any digits past the last full group of four.
						for (int i=0; i<visusdados.length()/4; i++) {
							int offset = i*4;
							toSend += visusdados.substring(offset, offset+1) + "." + visusdados.substring(offset+1, offset+4);
						}
						toSend = "CVA" + toSend;
						myActivity.send(toSend);
						break;
					case CV:
						myActivity.infoD("    " + myActivity.getString(R.string.txt_question_load) + " " + myActivity.getString(R.string.txt_question_visus_info) + " ... ");
						myActivity.send("CV?");
						myActivity.call(VAS.MESSAGE_RECEIVED_CV);
						myActivity.call(VAS.MESSAGE_TEST_LIST_IS_UPDATED);
						break;
					case CFG:
						myActivity.infoD("    " + myActivity.getString(R.string.txt_question_load) + " " + myActivity.getString(R.string.txt_question_visus_info) + ". \u2713       \n");
						String lastMac = myActivity.LastMac;
						String macConst = "default";
						// E.g. a MAC of "AA:BB" gives "defaultAABB.bof".
						String filename = macConst + new String(lastMac.replaceAll(":", "")) + ".bof";
						String readString = myActivity.fo.loadStringFromFile(filename);
						myActivity.send(readString);
						// Locale.US keeps the digits ASCII whatever the device locale.
						String dump = String.format(Locale.US, "=D%d", System.currentTimeMillis());
						myActivity.send(dump);
						myActivity.call(VAS.MESSAGE_RECEIVED_CFG);
						break;
					case FUNCTIONS:
						myActivity.send("?f");
						myActivity.call(VAS.MESSAGE_RECEIVED_FUNCTIONS);
						myActivity.send("gr");
						break;
					case CD:
						myActivity.call(VAS.MESSAGE_RECEIVED_CD);
						break;
					case DESCRIPTION:
						myActivity.send("??");
						myActivity.call(VAS.MESSAGE_RECEIVED_DESCRIPTION);
						break;
					}
				} 
		};
		tita.qId = qId;
		timer = new Timer(String.format("ask for QID:%d", qId_in));
		// Runs first after predelay ms and then every delay ms on the timer's own thread.
		timer.schedule(tita, predelay, delay);
	}
	
	public int next() {
		if (tita != null) {
			stop();
		}
		int i;
		for (i=1; i<waiting.length; i++) {
			if (waiting[i] == true) {
				break;
			}
		}
		// The scan found nothing waiting, so the timer is stopped and ALL tells the caller the
		// sequence is done.
		if (i==waiting.length) {
			stop();
			return ALL;
		} else {
			ask(i);
			return i;
		}
		
	}
}
