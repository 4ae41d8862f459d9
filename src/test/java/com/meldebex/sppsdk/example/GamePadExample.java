/*
 * A sample screen that wires the library in the order it needs: onCreate builds BluetoothManager
 * and a ServiceController whose PackageParser reports back to the screen, then asks for Bluetooth.
 * Result code 1 starts discovery, each found device starts a connection, and parsed buttons and
 * touches are printed. The test plays Android's and the pad's part: it announces one device, waits
 * for the connection toast, writes two packets into the shared socket and lets the touch end
 * before destroying the screen.
 */
package com.meldebex.sppsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;

import com.meldebex.sppsdk.BluetoothManager;
import com.meldebex.sppsdk.FindDeviceEvent;
import com.meldebex.sppsdk.IOnBluetoothEnabled;
import com.meldebex.sppsdk.OnGamePadEvent;
import com.meldebex.sppsdk.PackageParser;
import com.meldebex.sppsdk.ServiceController;
import com.meldebex.sppsdk.ServiceControllerTest;

import java.util.HexFormat;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** An app screen that finds a pad, connects to it and prints its events. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceControllerTest.ShadowSppBluetoothDevice.class)
public class GamePadExample {
	public static class PadActivity extends Activity implements IOnBluetoothEnabled, FindDeviceEvent, OnGamePadEvent {
		private BluetoothManager bluetoothManager;
		private ServiceController serviceController;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			bluetoothManager = new BluetoothManager(this, this);
			serviceController = new ServiceController(this, new PackageParser(this, this));
			bluetoothManager.enableBluetooth();
		}

		public void onBluetoothResult(int resultCode) {
			// Any other result code leaves the screen without discovery.
			if (resultCode == 1) bluetoothManager.findDevice(this);
		}

		public void deviceFind(String name, String address, int signalStrength) {
			System.out.println("found " + name + " " + address + " " + signalStrength);
			// Every device found starts a connection at once, without waiting for discovery to
			// end.
			serviceController.startService(address);
		}

		public void findingEnd() {}

		public void buttonClick(int button) {
			System.out.println("button " + button);
		}

		public void touch(int action, int slot, float x, float y) {
			System.out.println("touch " + action + " slot " + slot + " " + x + "," + y);
		}

		public void sendMessage(String msg) {}

		@Override
		protected void onDestroy() {
			serviceController.stopService();
			super.onDestroy();
		}
	}

	// Android's and the pad's part
	@Test
	public void run() throws Exception {
		// setup runs onCreate, and enableBluetooth answers 1 at once, so discovery is running
		// before the broadcast.
		ActivityController<PadActivity> screen = Robolectric.buildActivity(PadActivity.class).setup();
		BluetoothDevice pad = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(pad).setName("Pad");
		// Taken first, so it is the shared socket the service will read.
		BluetoothSocket socket = pad.createRfcommSocketToServiceRecord(UUID.randomUUID());
		screen.get().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, pad).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -45));
		screen.get().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		// Any toast means the connection attempt has finished, whichever way.
		ServiceControllerTest.await(() -> ShadowToast.getTextOfLatestToast() != null);
		System.out.println(ShadowToast.getTextOfLatestToast());
		// Two 23-byte packets in packet() layout: buttons 0500 with one point at 100,150, then
		// buttons 0001 with one point at 112,150.
		shadowOf(socket).getInputStreamFeeder().write(HexFormat.of().parseHex("A5A5000005000100640096"
				+ "0".repeat(24) + "A5A5000000010100700096" + "0".repeat(24)));
		ServiceControllerTest.await(() -> socket.getInputStream().available() == 0);
		// The sleep lets the reading thread post both packets; idling 50 ms then delivers them and
		// lets the held touch time out.
		Thread.sleep(100);
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		screen.destroy();
	}
}
