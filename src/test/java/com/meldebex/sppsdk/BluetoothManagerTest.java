/*
 * Checks BluetoothManager under Robolectric: enabling Bluetooth reports result code 1 and leaves
 * the adapter on, a missing adapter shows a toast and finishes the activity, and discovery reports
 * each found device through FindDeviceEvent until the discovery-finished broadcast. All events go
 * into one list of strings, so their order is checked as well.
 */
package com.meldebex.sppsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BluetoothManagerTest {
	private final List<String> events = new ArrayList<String>();
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Names the device on its shadow, then broadcasts ACTION_FOUND with the signal strength as a
	 * short extra; idling the main looper delivers it before the helper returns.
	 */
	private void found(String address, String name, short rssi) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_RSSI, rssi));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void enableBluetoothAnswersOne() {
		BluetoothManager manager = new BluetoothManager(activity, resultCode -> events.add("result " + resultCode));
		assertFalse(manager.isBluetoothEnabled());
		manager.enableBluetooth();
		// The callback has already run by the time enableBluetooth returns.
		assertEquals(Arrays.asList("result 1"), events);
		assertTrue(manager.isBluetoothEnabled());
	}

	@Test
	public void noAdapterToastsAndFinishes() {
		// Set before the manager exists, so its constructor finds no Bluetooth support.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		new BluetoothManager(activity, null);
		assertEquals("Bluetooth is not available", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void findDeviceReportsEachDeviceUntilDiscoveryFinishes() {
		new BluetoothManager(activity, null).findDevice(new FindDeviceEvent() {
			public void deviceFind(String name, String address, int signalStrength) {
				events.add(name + " " + address + " " + signalStrength);
			}
			public void findingEnd() { events.add("end"); }
		});
		// findDevice has already started discovery on the default adapter.
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		found("00:11:22:33:44:55", "Pad A", (short) -40);
		found("66:77:88:99:AA:BB", "Pad B", (short) -70);
		activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		ShadowLooper.idleMainLooper();
		// Pad C arrives after discovery finished and must not be reported.
		found("00:11:22:33:44:66", "Pad C", (short) -50);
		assertEquals(Arrays.asList("Pad A 00:11:22:33:44:55 -40", "Pad B 66:77:88:99:AA:BB -70", "end"),
				events);
	}
}
