/*
 * Scan callbacks: deviceFind per found device, then findingEnd.
 */
package com.meldebex.sppsdk;

//디바이스탐색 이벤트
public interface FindDeviceEvent {
	void deviceFind(String name, String address, int signalStrength);
	void findingEnd();
}
