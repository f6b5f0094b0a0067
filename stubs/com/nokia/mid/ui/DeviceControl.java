/*
 * Stand-in for the Nokia UI API's DeviceControl, which no registry serves. The vibration motor is
 * a device's: on the emulator there is none, so startVibra does nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {
	public static void startVibra(int freq, long duration) {
	}
}
