package com.meldebex.sppsdk;

public interface Constants {
	// Message types sent from the BluetoothService Handler
	public static final int MESSAGE_LOG = 1;
	/**
	 * MESSAGE_READ carries the hex packet under MESSAGE; ServiceController hands it to
	 * PackageParser.parse.
	 */
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_DEVICE_NAME = 3;
	public static final int MESSAGE_TOAST = 4;

	// Key names received from the BluetoothService Handler
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";
	public static final String MESSAGE = "message";
}
