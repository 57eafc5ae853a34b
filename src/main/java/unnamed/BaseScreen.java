/*
 * Base lifecycle for app screens managed by the StateCanvas. show waits a configured delay, marks
 * the screen active, attaches the view and then starts the screen. hide waits, stops the screen,
 * detaches the view and then clears the active flag. The active and started flags make repeated
 * show, hide, start3 or stop calls do nothing, so onStart and onStop run once per cycle.
 * Subclasses supply the four abstract hooks. The key, command, pause and resume handlers do
 * nothing by default, and a size change is passed up to the parent.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public abstract class BaseScreen {
   /**
    * These three are taken from MainMidlet once, when the screen is built, so those accessors must
    * already return the live objects before any screen is constructed.
    */
   protected final MainMidlet app = MainMidlet.getInstance();
   protected final StateCanvas display = MainMidlet.getCanvas();
   protected final SaveData resources = MainMidlet.getSettings();
   protected BaseScreen parent;
   private boolean active;
   private boolean started;

   public BaseScreen(BaseScreen parent) {
      this.parent = parent;
   }

   /**
    * Reports the error, then pushes an ErrorDetailScreen over this screen and gives it backScreen
    * as the screen to go back to.
    */
   public void onError(BaseScreen backScreen, AppException error, Object context) {
      AppUtil.handleError(error, context);
      error.printStackTrace();
      ErrorDetailScreen errorScreen;
      (errorScreen = new ErrorDetailScreen(this, error)).setBackScreen(backScreen);
      this.display.pushState(errorScreen);
   }

   public final BaseScreen getParent() {
      return this.parent;
   }

   public final boolean isActive() {
      return this.active;
   }

   public final void show() {
      if(this.active) {
         System.out.println("WARNING: Trying to enter " + this + ", but it is already active");
      } else {
         AppUtil.sleep((long)AppConfig.stateEntranceDelay);
         this.active = true;
         this.attachView();
         this.start3();
      }
   }

   public final void hide() {
      if(this.active) {
         AppUtil.sleep((long)AppConfig.stateExitDelay);
         this.stop();
         this.detachView();
         this.active = false;
      }
   }

   public final boolean isStarted() {
      return this.started;
   }

   public final void start3() {
      if(!this.started) {
         this.started = true;
         this.onStart();
      }
   }

   public final void stop() {
      if(this.started) {
         this.started = false;
         this.onStop();
      }
   }

   public boolean handleCommand(Command command, Widget focused) {
      return false;
   }

   public boolean handleKey(int keyCode, boolean repeated) {
      return false;
   }

   public void onSizeChanged(int width, int height) {
      if(this.parent != null) {
         this.parent.onSizeChanged(width, height);
      }

   }

   protected abstract void onStart();

   protected abstract void onStop();

   protected abstract void attachView();

   protected abstract void detachView();

   public void onPause() {
   }

   public void onResume() {
   }

   public String toString() {
      String className;
      // Keeps the part of the class name after the last character 46, or the whole name when there
      // is none, then appends the hash code in hex.
      String simpleName = (className = this.getClass().getName()).substring(className.lastIndexOf(46) + 1);
      return simpleName + "@" + Integer.toHexString(this.hashCode());
   }

   public boolean isModal() {
      return false;
   }
}
