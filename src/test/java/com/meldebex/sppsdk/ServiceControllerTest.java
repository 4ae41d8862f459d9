/*
 * Runs ServiceController and BluetoothService together against Robolectric's Bluetooth shadows.
 * The test takes the socket the pad hands out, starts the service by address, writes raw packet
 * bytes into that socket's input stream and waits while the real reading thread posts them to the
 * main looper and on to PackageParser. The shadow class below makes the insecure socket the same
 * shared one, so the result does not depend on which mode the controller asks for.
 */
package com.meldebex.sppsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceControllerTest.ShadowSppBluetoothDevice.class)
public class ServiceControllerTest {
	/** The insecure socket is Robolectric's shared pad socket, as the secure one is. */
	@Implements(BluetoothDevice.class)
	public static class ShadowSppBluetoothDevice extends ShadowBluetoothDevice {
		@Implementation
		protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
			return createRfcommSocketToServiceRecord(uuid);
		}
	}

	private static final String ADDRESS = "00:11:22:33:44:55";
	private final List<String> events = new ArrayList<String>();
	private ServiceController controller;
	private BluetoothDevice pad;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BluetoothAdapter.getDefaultAdapter().enable();
		pad = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
		shadowOf(pad).setName("Pad");
		controller = new ServiceController(activity, new PackageParser(activity, new OnGamePadEvent() {
			public void buttonClick(int button) { events.add("button " + button); }
			public void touch(int action, int slot, float x, float y) { events.add("touch " + action + " " + slot); }
			public void sendMessage(String msg) {}
		}));
	}

	/**
	 * Polls up to 1000 times with 10 ms sleeps, idling the main looper each round so messages from
	 * the reading thread are delivered; the final assert fails if the condition never holds.
	 */
	public static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 1000 && !done.call(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.call());
	}

	private static void send(BluetoothSocket socket, String packet) throws IOException {
		// Turns the 46 hex characters from packet() back into the 23 bytes the reading thread
		// waits for.
		shadowOf(socket).getInputStreamFeeder().write(HexFormat.of().parseHex(packet));
	}

	@Test
	public void connectsAndHandsPacketsToTheParser() throws Exception {
		// Taken before startService, so it is the shared socket the service connects through.
		BluetoothSocket socket = pad.createRfcommSocketToServiceRecord(UUID.randomUUID());
		controller.startService(ADDRESS);
		send(socket, PackageParserTest.packet("0500", 100, 200));
		send(socket, PackageParserTest.packet("0001", 110, 200));
		// Five events come from the packets themselves; the end of the touch follows only after
		// the 50 ms hold below.
		await(() -> events.size() == 5);
		assertEquals("Connected to Pad", ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		assertEquals(Arrays.asList("touch 0 0", "button 6", "button 8", "touch 1 0", "button 16",
				"touch 2 0"), events);
	}

	@Test
	public void failedConnectionToastsAndAllowsAnotherAndStopEndsDelivery() throws Exception {
		BluetoothSocket refused = pad.createRfcommSocketToServiceRecord(UUID.randomUUID());
		refused.close();
		// With a connect exception set, the first attempt fails and yields the connect-failure
		// toast.
		shadowOf(refused).setConnectException(new IOException("refused"));
		controller.startService(ADDRESS);
		await(() -> "Unable to connect device".equals(ShadowToast.getTextOfLatestToast()));

		// Clears the shadow's static state, so the next socket from the pad connects normally.
		ShadowBluetoothDevice.reset();
		BluetoothSocket socket = pad.createRfcommSocketToServiceRecord(UUID.randomUUID());
		controller.startService(ADDRESS);
		await(() -> "Connected to Pad".equals(ShadowToast.getTextOfLatestToast()));
		controller.stopService();
		send(socket, PackageParserTest.packet("8000"));
		// Waits until the fed bytes are gone, then sleeps and idles so anything the stopped thread
		// posted would arrive before the empty check.
		await(() -> socket.getInputStream().available() == 0);
		Thread.sleep(50);
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList(), events);
	}
}
