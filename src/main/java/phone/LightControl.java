/*
 * Lazily creates one shared light controller by loading class phone.i reflectively and wraps any
 * failure in a RuntimeException. The base activate and deactivate do nothing.
 */
package phone;

public class LightControl {

  private static LightControl shared;


  public static LightControl getInstance() {
    try {
      if(shared == null) {
        String className = "phone.i";

        shared = (LightControl)Class.forName(className).newInstance();
      }

      return shared;
    } catch(Exception e) {
      throw new RuntimeException("Missing class " + e.getMessage());
    }
  }


  public void activate() {
  }


  public void deactivate() {
  }
}
