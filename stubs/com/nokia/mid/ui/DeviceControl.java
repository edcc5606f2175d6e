/*
 * Device stand-in for the phone's Nokia UI API (backlight and vibra), which no registry serves.
 * It only prints each call, so a run shows what the phone would do. Never packed into the MIDlet
 * jar.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    public static void setLights(int num, int level) {
        System.out.println("DeviceControl.setLights(" + num + ", " + level + ")");
    }

    public static void startVibra(int freq, long duration) {
        System.out.println("DeviceControl.startVibra(" + freq + ", " + duration + ")");
    }

    public static void stopVibra() {
        System.out.println("DeviceControl.stopVibra()");
    }
}
