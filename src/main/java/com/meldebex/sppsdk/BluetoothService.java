/*
 * Opens a Serial Port Profile RFCOMM connection to one Bluetooth device on a background thread and
 * posts what it receives to the handler given at construction: the device name once connected,
 * each 23-byte packet as 46 uppercase hex characters, and a toast text when connecting fails or
 * the link drops. Only one ConnectedThread is current at a time, and connect and start stop the
 * old one first. Each message carries its thread as obj, which lets cancel remove that thread's
 * queued messages.
 */
package com.meldebex.sppsdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.UUID;

//블루투스 SPP 연결
public class BluetoothService {
	// Serial Port Profile
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	// PackageParser.parse reads 46 hex chars: 23 bytes
	private static final int PACKET_SIZE = 23;

	static final int STATE_NONE = 0;
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_CONNECTED = 2;

	private final Handler mHandler;
	private int mState = STATE_NONE;
	private ConnectedThread mThread;

	public BluetoothService(Handler handler) {
		mHandler = handler;
	}

	public synchronized int getState() {
		return mState;
	}

	public synchronized void start() {
		stop();
	}

	//연결과 수신은 별도 스레드에서
	public synchronized void connect(BluetoothDevice device, boolean secure) {
		// Stopping first closes any earlier socket, so two connections never read at once.
		stop();
		mThread = new ConnectedThread(device, secure);
		mState = STATE_CONNECTING;
		mThread.start();
	}

	public synchronized void stop() {
		if (mThread != null) mThread.cancel();
		mThread = null;
		mState = STATE_NONE;
	}

	private synchronized void setState(ConnectedThread thread, int state) {
		// A stopped thread may still fail later, and ignoring it keeps it from resetting the state
		// of its replacement.
		if (mThread != thread) return;
		mState = state;
		if (state == STATE_NONE) mThread = null;
	}

	private class ConnectedThread extends Thread {
		private final BluetoothDevice mDevice;
		private final boolean mSecure;
		private volatile BluetoothSocket mSocket;
		private volatile boolean mCanceled = false;

		ConnectedThread(BluetoothDevice device, boolean secure) {
			mDevice = device;
			mSecure = secure;
		}

		@Override
		public void run() {
			String failure = "Unable to connect device";
			try {
				mSocket = mSecure ? mDevice.createRfcommSocketToServiceRecord(SPP_UUID)
						: mDevice.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
				// If cancel ran while the socket was being created, close found no socket to
				// close, so the thread gives up here.
				if (mCanceled) return;
				mSocket.connect();
				failure = "Device connection was lost";
				setState(this, STATE_CONNECTED);
				send(Constants.MESSAGE_DEVICE_NAME, Constants.DEVICE_NAME, mDevice.getName());
				DataInputStream in = new DataInputStream(mSocket.getInputStream());
				byte[] packet = new byte[PACKET_SIZE];
				while (true) {
					// Blocks until all 23 bytes arrive; a stream that ends mid-packet throws and
					// leaves through the catch.
					in.readFully(packet);
					StringBuilder hex = new StringBuilder();
					// Each byte becomes two hex digits, so 0xA5 gives "A5".
					for (byte b : packet) hex.append(String.format("%02X", b));
					send(Constants.MESSAGE_READ, Constants.MESSAGE, hex.toString());
				}
			} catch (IOException e) {
				close();
				setState(this, STATE_NONE);
				send(Constants.MESSAGE_TOAST, Constants.TOAST, failure);
			}
		}

		private synchronized void send(int what, String key, String value) {
			// This and cancel lock the same thread, so a message is either skipped or already
			// queued when cancel removes it.
			if (mCanceled) return;
			Message msg = mHandler.obtainMessage(what, this);
			Bundle bundle = new Bundle();
			bundle.putString(key, value);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}

		//이후 메시지는 전달하지 않음
		synchronized void cancel() {
			mCanceled = true;
			mHandler.removeCallbacksAndMessages(this);
			close();
		}

		private void close() {
			try {
				if (mSocket != null) mSocket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
