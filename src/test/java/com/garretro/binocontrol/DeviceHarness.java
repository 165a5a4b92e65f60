package com.garretro.binocontrol;

import android.os.Looper;

import com.garretro.host.StandInDevice;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared setup for tests that run the app with the stand-in device:
 *   h = new DeviceHarness(chosenBefore)  pairs the stand-in (h.device); chosenBefore: the app's files
 *                                        hold it as the device chosen before, so the app connects on start
 *   h.start()                            launches MainActivity as Android would (h.activity)
 *   h.waitFor(condition)                 runs the main looper (and its clock) until the condition holds, 20 s at most
 *   h.end()                              (in @After) stops the device and the app's Bluetooth and hand-shake threads
 */
public class DeviceHarness {

	public static final String ADDRESS = "00:11:22:33:44:55";
	public final StandInDevice device;
	public MainActivity activity;

	public DeviceHarness(boolean chosenBefore) throws Exception {
		device = new StandInDevice(ADDRESS, "Vision tester");
		// Must come before start(), because the app reads its files when it starts.
		if (chosenBefore) device.chosenBefore(RuntimeEnvironment.getApplication());
	}

	public MainActivity start() {
		// setup() runs create, start and resume, as a launch would.
		return activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	public void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The limit is 20 s of real time. Each round moves the main looper's clock 10 ms, then
		// sleeps 10 ms so other threads can run. The condition is checked only after the first
		// idle.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) return;
		}
		// Lists the received lines to show where the exchange stopped.
		fail("timed out; the device received " + device.received);
	}

	public void end() throws InterruptedException {
		// activity is null when a test fails before start(). The app's thread is stopped first,
		// then the device, then Bluetooth.
		if (activity != null) activity.t.stop();
		device.end();
		if (activity != null && activity.mBluetoothModul != null) activity.mBluetoothModul.stop();
	}
}
