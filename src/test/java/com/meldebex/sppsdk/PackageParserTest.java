/*
 * Feeds PackageParser hex packets and checks the button numbers and touch actions it reports, with
 * coordinates scaled to the display Robolectric provides. One test walks a single touch from begin
 * through a move, an ignored short packet and a jump to its end; the other shows held touches
 * ending 50 ms after the last packet.
 */
package com.meldebex.sppsdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.Display;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PackageParserTest {
	private final List<String> events = new ArrayList<String>();
	private PackageParser parser;
	private int width;
	private int height;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Display display = activity.getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		parser = new PackageParser(activity, new OnGamePadEvent() {
			public void buttonClick(int button) { events.add("button " + button); }
			public void touch(int action, int slot, float x, float y) {
				events.add("touch " + action + " " + slot + " " + x + " " + y);
			}
			public void sendMessage(String msg) {}
		});
	}

	/**
	 * Builds 46 hex characters: the A5A50000 header, four button digits, a point count of
	 * xy.length / 2, and eight 16-bit values padded with zeros; packet("0581", 100, 200) gives
	 * count 01, then 0064 and 00C8, then six 0000.
	 */
	static String packet(String buttons, int... xy) {
		StringBuilder hex = new StringBuilder("A5A50000" + buttons + String.format("%02X", xy.length / 2));
		for (int i = 0; i < 8; i++) hex.append(String.format("%04X", i < xy.length ? xy[i] : 0));
		return hex.toString();
	}

	/**
	 * Flips the pad range onto the display: x 0 maps to width and 1277 to 0, y 0 to height and 719
	 * to 0.
	 */
	private String touch(int action, int slot, int x, int y) {
		return "touch " + action + " " + slot + " " + Math.abs(width / 1277f * x - width) + " "
				+ Math.abs(height / 719f * y - height);
	}

	@Test
	public void buttonBitsAndATouchThatBeginsMovesHoldsJumpsAndEnds() {
		parser.parse(packet("0581", 100, 200));
		parser.parse(packet("0000", 119, 181));
		// Only 22 characters, and the expected list shows no event from it.
		parser.parse(packet("0000", 119, 181).substring(0, 22));
		parser.parse(packet("0000", 139, 181));
		parser.parse(packet("0000"));
		assertEquals(Arrays.asList(touch(0, 0, 100, 200), "button 6", "button 8", "button 9", "button 16",
				touch(1, 0, 119, 181), touch(0, 0, 139, 181), touch(2, 0, 139, 181)), events);
	}

	@Test
	public void heldTouchesEndFiftyMillisecondsAfterTheLastPacket() {
		parser.parse(packet("0000", 100, 200, 300, 400));
		ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
		// The 0,0 pair leaves slot 2 empty, so only slot 3 is new and the count reaches three.
		parser.parse(packet("0000", 100, 200, 300, 400, 0, 0, 500, 600));
		ShadowLooper.idleMainLooper(49, TimeUnit.MILLISECONDS);
		assertEquals(3, events.size());
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		assertEquals(Arrays.asList(touch(2, 0, 100, 200), touch(2, 1, 300, 400), touch(2, 3, 500, 600)),
				events.subList(3, events.size()));
	}
}
