// Stand-in for the phone's Nokia UI class, which no package registry serves: the backlight is a
// device, so this only keeps the level asked for.
package com.nokia.mid.ui;

public class DeviceControl {
    static int[] lights = new int[2];

    public static void setLights(int num, int level) {
        lights[num] = level;
    }
}
