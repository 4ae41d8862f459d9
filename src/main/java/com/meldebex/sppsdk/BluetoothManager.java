package com.meldebex.sppsdk;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.widget.Toast;

//블루투스 관리
public class BluetoothManager {
	/**
	 * Not Android's Activity.RESULT_OK, which is -1; listeners must compare against 1 and -1.
	 */
	private static final int RESULT_OK = 1;
	private static final int RESULT_FAILURE = -1;
	private BluetoothAdapter mBluetoothAdapter = null;
	private IOnBluetoothEnabled mListener = null;

	//블루투스 매니저 초기화
	public BluetoothManager(Activity activity,
			IOnBluetoothEnabled listener) {
		// Get local Bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// If the adapter is null, then Bluetooth is not supported
		mListener = listener;
		// The activity is finished but the object is still built; later calls need a non-null
		// adapter.
		if (mBluetoothAdapter == null) {
			Toast.makeText(activity, "Bluetooth is not available",
					Toast.LENGTH_LONG).show();
			activity.finish();
		}
	}

	
	//블루투스활성화
	public void enableBluetooth() {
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
}
