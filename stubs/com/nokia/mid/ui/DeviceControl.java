/*
 * Stand-in for the Nokia UI API's DeviceControl (backlight), which no registry serves.
 * It only lets phone.i run on the emulator: there is no backlight to drive, so the call does nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {

  public static void setLights(int light, int level) {
  }
}
