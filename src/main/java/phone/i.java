/*
 * Uses DeviceControl.setLights to set light 0 to level 100 on activate and to 0 on deactivate.
 */
package phone;

import com.nokia.mid.ui.DeviceControl;

public class i extends LightControl {
  public final void activate() {
    DeviceControl.setLights(0, 100);
  }


  public final void deactivate() {
    DeviceControl.setLights(0, 0);
  }
}
