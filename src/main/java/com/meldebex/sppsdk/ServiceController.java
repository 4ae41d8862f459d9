/*
 * Connects to a device by address through BluetoothService and routes what that service posts to
 * mHandler. Received packets go to the PackageParser, while device-name and toast messages become
 * short toasts on the activity. stopService drops the service, so a later startService builds a
 * new one.
 */
package com.meldebex.sppsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class ServiceController{
    private Activity activity;
    private BluetoothAdapter mBluetoothAdapter;
    private PackageParser packageParser;
    private BluetoothService mService;
    
    public ServiceController(Activity activity, PackageParser packageParser){
    	this.activity = activity;
    	this.packageParser = packageParser;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // mHandler is a field initializer, so it is already set when the constructor body passes
        // it here.
        if (mService == null) mService = new BluetoothService(mHandler);
    }
    
    
    public void startService(String address){
    	// Rebuilds the service after stopService has cleared it.
    	if(mService == null) mService = new BluetoothService(mHandler);
    	// only connect while the service is idle
    	if (mService.getState() == BluetoothService.STATE_NONE) {
    		mService.start();
    		// getRemoteDevice throws IllegalArgumentException for a malformed address.
    		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
    		mService.connect(device, false);
    	}
    }
    
    public void stopService(){
    	if (mService != null){
        	mService.stop();
        	mService = null;
    	}
    }
    
    /**
     * The no-argument Handler binds to the looper of the thread that builds the controller, so
     * parsing and toasts run there. MESSAGE_LOG and unknown codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case Constants.MESSAGE_READ:
               	// parse reads fixed character positions, so a short payload makes substring throw
               	// on this handler's thread.
               	packageParser.parse(msg.getData().getString(Constants.MESSAGE));
                break;
            case Constants.MESSAGE_DEVICE_NAME:
                // read the connected device's name
        		String connectedDeviceName = msg.getData().getString(Constants.DEVICE_NAME);
                if (null != activity) {
                    Toast.makeText(activity, "Connected to "
                            + connectedDeviceName, Toast.LENGTH_SHORT).show();
                }
                break;
            case Constants.MESSAGE_TOAST:
                if (null != activity) {
                    Toast.makeText(activity, msg.getData().getString(Constants.TOAST),
                                   Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    };
}
