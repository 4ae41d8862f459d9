package com.meldebex.sppsdk;

//블루투스 활성화 확인하는 인터페이스
public interface IOnBluetoothEnabled {
	/**
	 * resultCode is 1 when adapter enable() returned true, otherwise -1.
	 */
	public void onBluetoothResult(int resultCode);
}
