/*
 * Wraps the device's default Bluetooth adapter for one activity. The constructor looks up the
 * adapter and, when none exists, shows a long toast and finishes the activity. Callers should not
 * use the other methods in that case, because they use the adapter without a null check. Enabling
 * reports a result code to the listener given at construction. Discovery streams each found device
 * to a callback until the scan finishes, registering its receiver on the shared activity.
 */
package com.meldebex.sppsdk;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

//블루투스 관리
public class BluetoothManager {
	private static final int RESULT_OK = 1;
	private static final int RESULT_FAILURE = -1;
	private BluetoothAdapter mBluetoothAdapter = null;
	private IOnBluetoothEnabled mListener = null;
	private Activity mActivity = null;

	//블루투스 매니저 초기화
	public BluetoothManager(Activity activity,
			IOnBluetoothEnabled listener) {
		// Get local Bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// If the adapter is null, then Bluetooth is not supported
		mListener = listener;
		mActivity = activity;
		if (mBluetoothAdapter == null) {
			Toast.makeText(activity, "Bluetooth is not available",
					Toast.LENGTH_LONG).show();
			activity.finish();
		}
	}

	
	//블루투스활성화
	public void enableBluetooth() {
		// enable() returns true once turn-on has begun, not once the adapter is on, so the
		// listener gets 1 for an accepted request and -1 for a refused one.
		if (mBluetoothAdapter.enable()) {
			mListener.onBluetoothResult(RESULT_OK);
		} else {
			mListener.onBluetoothResult(RESULT_FAILURE);
		}
	}
	
	//블루투스활성화상태 체크
	public boolean isBluetoothEnabled() {
		return mBluetoothAdapter.isEnabled();
	}

	//디바이스 탐색
	public void findDevice(final FindDeviceEvent event) {
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					// When the intent carries no RSSI, the signal strength defaults to
					// Short.MIN_VALUE (-32768), widened to int.
					event.deviceFind(device.getName(), device.getAddress(),
							intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE));
				} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
					// Unregistering here ties each receiver to one scan, since every findDevice
					// call registers a new one.
					mActivity.unregisterReceiver(this);
					event.findingEnd();
				}
			}
		};
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// The receiver is registered before discovery starts so that no early ACTION_FOUND
		// broadcast is missed.
		mActivity.registerReceiver(receiver, filter);
		mBluetoothAdapter.startDiscovery();
	}
}
