/*
 * Drives the location screens: it lists the stored locations, routes each selection from its
 * popups and forms, and turns checked user input into Request objects passed to
 * RequestWorker.buildRequest. showLocationList builds the list, either as a popup pushed on the
 * display or as a picker added to display.form. onChange tells apart the location list, action
 * popup, add popup, delete confirmation and permission prompt by comparing the changed list with
 * the widget fields. Each form's Done button (or its text field's action) goes through handle. The
 * flags changing and showAddNew, set by open or openChangeLocation, must be set before any
 * selection arrives, because they decide the popup style and how list rows map to store indices.
 * closeLocations drops the widget references and hands control back to the listener.
 */
package phone;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;

import app.ui.Commands;
import app.ui.UiHelper;
import app.weather.AppConfig;
import app.weather.Request;
import app.weather.SettingsStore;
import ui.Button;
import ui.ChoiceList;
import ui.Checkbox;
import ui.CommandListener2;
import ui.Container;
import ui.EventHandler;
import ui.LabelWidget;
import ui.ListListener;
import ui.Screen;
import ui.TextField;
import ui.TextFieldListener;
import ui.TextItem;
import ui.Widget;

/**
 * Receives list changes, text-field actions, button presses and commands from every popup it
 * builds, so each handler first works out which widget fired by comparing it with the fields
 * below.
 */
public final class LocationManager  implements EventHandler, ListListener, TextFieldListener, CommandListener2{


   /**
    * Created lazily by getInstance; once it exists, the display and controller passed to later
    * getInstance calls are ignored.
    */
   private static LocationManager instance;

   private MainScreen display;
   private RequestWorker    controller;
   /**
    * Set by open, openChangeLocation or setListener; when it is the display itself, goBack pops
    * the top widget and closeLocations reloads menus instead of casting it to ContentDisplay.
    */
   private CommandListener2 listener; 
   private ListListener listenerParent;

   /**
    * The list inside either the change-location popup or the picker; when showAddNew is set, its
    * row 0 is "Add New..." and stored location i sits at row i+1.
    */
   public ChoiceList locationList;
   private LabelWidget  locationPicker;

   /**
    * True only after openChangeLocation; makes showLocationList push a popup instead of adding a
    * picker, and stops the placeholder soft key from being added.
    */
   private boolean changing;
   private boolean showAddNew;

   private ChoiceList actionList;
   private Checkbox actionMenu;
   private ChoiceList addList;
   private Checkbox addMenu;
   private Checkbox editForm;
   private TextField zipField;
   private TextField cityField;
   private TextField stateField;
   private Button okButton;
   private Button cancelButton;
   private Button renameDone;
   private Button zipDone;
   private Button cityDone;
   private TextField nameField;


   // 0 = make current, 2 = rename, 1 = delete
   private int[] actionCodes = { 0, 
      2,
      1 };

   /**
    * Filled in the constructor as locationActions[actionCodes[i]], so the popup rows follow the
    * order of actionCodes, not the order of the MainScreen table.
    */
   private String[] actionLabels = new String[actionCodes.length];

   // 0 = by zipcode, 1 = by city and state, 2 = mobile location
   private int[] addCodes = { 0,
      1 }; 

   /**
    * Reallocated in the constructor when AppConfig.hasSprintLbs puts code 2 first, so its length
    * always matches addCodes.
    */
   private String[] addLabels = new String[addCodes.length];
   /**
    * Filled only when AppConfig.hasSprintLbsCopy is set; otherwise all four entries stay null.
    */
   private String[] promptLabels = new String[4];

   /**
    * Built by showPermissionPrompt; onChange handles its rows 0 to 3.
    */
   private ChoiceList permissionList = null;

   /**
    * Set by removeLocation to the name of the current location being deleted, while the app first
    * switches to another location.
    */
   public String pendingLocation = null;

   public CommandListener2 pendingListener = null;

   /**
    * The Mobile Location explanation, shown with layer code 21, which is the same code the
    * goCommand branch of onCommand checks for.
    */
   public Checkbox alertDialog;

   private Checkbox deleteDialog;
   /**
    * The request held back while the permission prompt is shown; onChange changes it as the chosen
    * row requires, then sends it or drops it.
    */
   private Request  pendingRequest = null;

   /**
    * Store index of the location being renamed; handle reads its stored name when the rename is
    * sent.
    */
   private int selectedIndex = 0;

   private Checkbox locationsMenu     = null;
   private Checkbox helpDialog       = null;


   private SettingsStore    locationStore;	 
   private Font         labelFont = AppConfig.medFont;
   private Font         textFont  = AppConfig.medFont;

   private int deleteIndex;


   /**
    * Private so that getInstance is the only way to build the singleton.
    */
   private LocationManager(MainScreen display, RequestWorker controller) {

      this.display = display;
      this.controller = controller;

      this.locationStore = SettingsStore.getInstance();

      // Each label is looked up by its action code; for example, row 1 gets locationActions[2].
      for (int i = 0; i<this.actionCodes.length; i++) 
         this.actionLabels[i] = app.ui.MainScreen.locationActions[this.actionCodes[i]];

      // With AppConfig.hasSprintLbs, the mobile-location method (code 2) becomes the first of
      // three add options, ahead of zipcode and city/state.
      if (AppConfig.hasSprintLbs) {   
         this.addCodes = new int[] { 2, 
            0,
            1 }; 

         this.addLabels = new String[addCodes.length];
      }
      for (int i = 0; i<this.addCodes.length; i++) 	   
         this.addLabels[i] = app.ui.MainScreen.locationMethods[this.addCodes[i]];

      // The prompt labels are copied only for this configuration, and showPermissionPrompt builds
      // its list from them.
      if (AppConfig.hasSprintLbsCopy) 
         for (int i = 0; i<this.promptLabels.length; i++) 	   
            this.promptLabels[i] = app.ui.MainScreen.permissionChoices[i];

   }

   /**
    * Stores next as pendingRequest, then stacks two labels and the choice list vertically. y
    * starts at 2 and grows by each label's height, plus a 3-pixel gap before the list; with
    * 12-pixel labels the list lands at y = 2 + 12 + 3 + 12 = 29.
    */
   public final void showPermissionPrompt(Request next) {

      this.pendingRequest = next;
      int y = 2;

      Widget hd1 = UiHelper.createLabel("May we obtain", labelFont, 5, y, 0);
      y += hd1.getHeight2();

      Widget hd2 = UiHelper.createLabel("your location?", labelFont, 5, y, 0);

      y+= 3 + hd2.getHeight2();

      // The list width is measured from the labels, title fonts and the theme's selAltImage width
      // (0 when there is no image), then clamped to the Checkbox preferred width.
      int width = Checkbox.getPreferredWidth(0);
      int logoWidth = (locationStore.theme.selAltImage == null) ? 0 : locationStore.theme.selAltImage.getWidth();
      int neededWidth = ChoiceList.measureWidth(AppConfig.menuFont,
            AppConfig.menuTitleFont, 
            AppConfig.brandName, 
            promptLabels, logoWidth);
      if (neededWidth > width) neededWidth = width;

   
      // This manager is the list's listener, so the chosen row arrives in onChange's
      // permissionList branch.
      this.permissionList = new ChoiceList(neededWidth, promptLabels, 0, AppConfig.menuLineMod, true, this);
      this.permissionList.setY(y);

      Widget container = new Container(0, 0, new Widget[] { hd1,hd2,  
            permissionList }, 10, 0);

      // The whole container is clamped to the same preferred width, because two labels wider than
      // the list could otherwise widen it.
      if (container.getWidth3() > Checkbox.getPreferredWidth(0)) 
         container.setWidth(Checkbox.getPreferredWidth(0));

      this.editForm = new Checkbox(container, AppConfig.brandName, 0);
      // Layer code 28 identifies this prompt; focus goes to the list so keys move its selection at
      // once.
      this.editForm.setLayer(this, 28);


      this.editForm.setFocused(permissionList);


      // These soft-key changes depend only on configuration flags and take effect before the form
      // is pushed.
      if (AppConfig.mapOKKey) display.addCommand(Commands.okCommand);

      if (AppConfig.blankSoftKey) this.display.removeCommand(UiHelper.emptyCommand);

      // Pushing puts the prompt on top of the display stack; the repaint request shows it.
      this.display.push(this.editForm);
      this.display.requestRepaint();
   }


   /**
    * Treats the action key on a text field as a press of the Done button of that field's form. A
    * field it does not recognise goes to the null-button path, which sends a request only when
    * AppConfig.hasSprintLbsCopy is set.
    */
   public final void onTextFieldAction(TextField tf) {

      if (tf == this.nameField) handle(this.renameDone); 
      else if (tf == this.zipField) handle(this.zipDone); 
      else if (tf == this.cityField || tf == this.stateField) handle(this.cityDone);
      else handle((Button) null);
   }  

   /**
    * Checks the input of the form whose Done button was pressed. When a check fails, it shows a
    * "Format Error" alert and sends nothing; otherwise it sends one Request through the
    * controller.
    */
   public final void handle(Button button) {

      Request next;

      // A null button means a request for the mobile location: a type 2 request with sprintMode,
      // built only under AppConfig.hasSprintLbsCopy.
      if (button==null) {

         if (AppConfig.hasSprintLbsCopy) { 
            next = new Request(2, this);
            next.sprintMode = true;
            this.controller.buildRequest(next);
         } 	
         return;
      }

      if (button == this.renameDone) {

         // The name must have a non-blank trimmed text; the text sent in hoName is the untrimmed
         // field text.
         if ("".equals(this.nameField.getText().trim())) {
            showError("Please enter a new name for this location.");
            return;
         }

         // The rename request names the old location by the stored name at selectedIndex, which
         // onChange set when the rename form opened.
         next = new Request(5, this);
         next.hoidSpec = this.locationStore.locations[this.selectedIndex].name;
         next.hoName = this.nameField.getText();
         
         this.controller.buildRequest(next);
      } 	  

      else if (button == this.zipDone) {

         // The trimmed zipcode must be exactly 5 characters long; for example, " 1234 " trims to 4
         // characters and is rejected.
         if ("".equals(this.zipField.getText().trim())||this.zipField.getText().trim().length()!= 5) {
            showError("Please enter the 5-character zipcode for the new location.");
            return;
         }

         next = new Request(2, this);
         next.ulocSpec = zipField.getText();
         this.controller.buildRequest(next);
      }

      if (button == this.cityDone) {

         // The city must not be blank, and the untrimmed state text must be exactly two
         // characters.
         if ("".equals(this.cityField.getText().trim()) || this.stateField.getText().length()!=2) {
            showError("Please enter the city and the two character state code.");
            return;
         }

         // Finds "wx " and falls back to "Wx "; weather stays -1 when neither is present.
         int  weather = 0;
         if ((weather = this.cityField.getText().indexOf("wx "))==-1)
            weather = this.cityField.getText().indexOf("Wx "); 

         // a "wx " entry with state DA or NI is sent as a keypad-coded search
         if (weather != -1&&(this.stateField.getText().equals("DA")||this.stateField.getText().equals("NI"))) {

            // weatherCode starts empty so the later += calls build on a known string.
            next = new Request(4, this);
            next.weatherCode = "";
            String city;

            // If the city text does not start with 'W' and contains "b", the part before the first
            // "b" is keypad-coded and followed by "b". For "xb wx yz" this gives
            // toKeypadCode("x")+"b"; then the text after "wx " ("yz") is keypad-coded and
            // appended.
            if (this.cityField.getText().charAt(0)!= 'W' && this.cityField.getText().indexOf("b") != -1) {
               city = (this.cityField.getText().substring(0, this.cityField.getText().indexOf("b")));
               next.weatherCode = UiHelper.toKeypadCode(city)+"b";

            }
            String station; 
            station = UiHelper.toKeypadCode(this.cityField.getText().substring(weather+3));
 
            next.weatherCode += station;

            // The state code "NI" adds "&night=1" to the same code that "DA" would produce.
            if (this.stateField.getText().equals("NI")) next.weatherCode+="&night=1";
            this.controller.buildRequest(next);
            return;
         }

         // Otherwise the city and state are joined with a comma; for example, "Springfield" and
         // "IL" become ulocSpec "Springfield,IL".
         next = new Request(2, this);

         next.ulocSpec = this.cityField.getText()+(",")+
         this.stateField.getText();
         this.controller.buildRequest(next);
      }
   }

   /**
    * Pops the top widget only when the display itself is the listener, then closes with retain set
    * to true.
    */
   public final void goBack() {
      if (this.listener == this.display) this.display.popAndRedraw();
      closeLocations(true);
   }   

   /**
    * Clears the widget references so that later identity checks in onChange and onCommand no
    * longer match old popups. When the display is the listener, it reloads menus and keeps the
    * listener fields. Otherwise it calls leaveScreen on the listener, which must then be a
    * ContentDisplay, and clears all three listener fields.
    */
   public final void closeLocations(boolean retain) {

      this.zipField = null;   
      this.okButton = null;
      this.cancelButton = null;
      this.renameDone = null;
      this.nameField = null;

      this.locationsMenu = null; 
      this.actionList = null;
      this.actionMenu = null;
      this.editForm = null; 
      this.alertDialog = null;  

      if (this.listener == display) {
         this.display.reloadMenus(retain);
         return;
      }

      // Status, bars and menus are refreshed only under AppConfig.handleSizeChanged, before the
      // listener leaves its screen.
      if (AppConfig.handleSizeChanged) {
         display.refreshStatus();  
         display.layoutBars();
         display.refreshMenus();

      }
      ((ContentDisplay) this.listener).leaveScreen(); 

      this.listener = null;
      this.listenerParent = null;	   
      this.pendingListener = null;
   }

   /**
    * The alert is stored as the display's last alert, so onCommand can recognise it when it is
    * dismissed.
    */
   private void showError(String message) {

      this.display.setLastAlert(this.display.showAlert(this, "Format Error", message, null));
   }


   /**
    * Records the mode, then builds the picker. The arguments map by position: editorHeight, leftX,
    * rightX and italicX become the four geometry values passed to createChoiceBox, and listType
    * becomes the list style that picks the row markers.
    */
   public final void open(String title, CommandListener2 listener, ListListener listenerParent, boolean showAddNew, int editorHeight, int leftX, int rightX, int italicX, int listType) { 
      this.showAddNew = showAddNew;
      this.changing = false;
      this.listener = listener; 
      this.listenerParent = listenerParent;
      this.showLocationList(title, editorHeight, leftX, rightX, italicX, listenerParent, listType);
      // Marks the new list and the screen for redraw, because the picker is added to the form
      // rather than pushed.
      this.locationList.invalidate();
      ((Screen) this.display).markDirty();	
   }


   /**
    * Always shows the "Add New..." row, whatever the showAddNew argument is. The changing flag
    * sends showLocationList down the popup path, where the -1 geometry values are not used; style
    * 0 uses the '!' marker.
    */
   public final void openChangeLocation(CommandListener2 listener, ListListener listenerParent, boolean showAddNew) { 
      this.showAddNew = true;
      this.changing = true;
      this.listener = listener; 
      this.listenerParent = listenerParent;
      this.showLocationList("Change Location", -1, -1, -1, -1, listenerParent, 0);
   }

   /**
    * Builds the row labels from the store's location codes and shows them, either as a popup
    * (changing mode) or as a picker in the form.
    */
   private void showLocationList(String title, int leftX, int rightX, int italicX, int listType, ListListener listenerParent, int listStyle) {

      String[] locationNames = new String[this.locationStore.locations.length];

      if (title == null) title = "Manage Locs";

      // indexAdj moves stored locations down one row when "Add New..." takes row 0; for example, 3
      // stored locations give 4 rows, and toListIndex undoes the shift.
      int indexAdj = 0;
      int defaultMod = 0; 

      if (this.showAddNew) {

         defaultMod++;
         indexAdj++;

         locationNames = new String[this.locationStore.locations.length+defaultMod];
         locationNames[0] = "Add New...";

      }


      // Style 0 adds '!' when hasWarning(interval) is true; style 1 adds '*' when frameCount is
      // not zero and '^' when it is zero; any other case shows the plain code.
      for (int i=0; i<locationStore.locations.length; i++) {

         if (listStyle == 0 && hasWarning(this.locationStore.locations[i].interval))
            locationNames[i+indexAdj] = '!' + this.locationStore.locations[i].code;

         else if (listStyle == 1 && 0 != this.locationStore.locations[i].frameCount)
            locationNames[i+indexAdj] = '*' + this.locationStore.locations[i].code;

         else if (listStyle == 1 && (0 == this.locationStore.locations[i].frameCount))
            locationNames[i+indexAdj] = '^' + this.locationStore.locations[i].code;

         else locationNames[i+indexAdj] = this.locationStore.locations[i].code;

      }   	  

      // Under AppConfig.hasSprintLbs, stored location 0 is labelled "Mobile Location" with the
      // same marker rules; this needs at least one stored location.
      if (AppConfig.hasSprintLbs) {	 

         if (listStyle == 0 && hasWarning(this.locationStore.locations[0].interval))
            locationNames[indexAdj] = '!' + "Mobile Location";

         else if (listStyle == 1 && 0 != this.locationStore.locations[0].frameCount)
            locationNames[indexAdj] = '*' +"Mobile Location";   

         else if (listStyle == 1 && (0 == this.locationStore.locations[0].frameCount))
            locationNames[indexAdj] = '^' + "Mobile Location";

         else locationNames[indexAdj] = "Mobile Location";
      }
      final int offset = 0;

      // In changing mode the popup uses layer code 17 and is pushed on top of the display;
      // locationList is taken from its focused widget.
      if (this.changing) {

         this.locationsMenu = UiHelper.createListPopup(locationNames, title, offset, listenerParent);   
         this.locationsMenu.setLayer(this, 17);

         this.locationList = (ChoiceList) this.locationsMenu.getFocused();

         this.display.push(this.locationsMenu);
         return;
      }
      // Otherwise a choice box is built and added to display.form, and its list is focused so
      // selections go to listenerParent.
      this.locationPicker = UiHelper.createChoiceBox(title, locationNames, listenerParent, leftX, rightX, italicX, listType, false);

      this.locationList = (ChoiceList) locationPicker.getFocused();

      // The list's layer is registered with the current listener: code 26 for style 1 and 22 for
      // every other style.
      if (listStyle == 1) this.locationList.setLayer(this.listener, 26);
      else  this.locationList.setLayer(this.listener, 22);

      this.display.form.addChild(this.locationPicker);  

      this.display.form.setFocused(this.locationList);  

   }

   public final LabelWidget getLocationPicker() {
      return this.locationPicker;
   }

   // either of the two lowest flag bits marks an active warning or watch
   private static boolean hasWarning(int flags) {
      // For example, flags 4 (binary 100) give false and flags 6 (binary 110) give true.
      if ((flags & 1) == 0 && (flags & 2) == 0) {
         return false;
      }
      return true;
   }

   /**
    * Rebuilds the list from the current store contents, and does nothing when refresh is false. In
    * changing mode the null title becomes "Manage Locs", and a new popup is pushed. Otherwise the
    * old picker is removed, and its x, y, width and height are passed as the geometry for the new
    * one; showAddNew keeps its value from the last open.
    */
   public final void refreshLocations(boolean refresh) {

      if (refresh) {

         if (this.changing) {
            this.showLocationList(null, -1, -1, -1, -1, this.listenerParent, 0);
            return;
         }

         this.display.form.removeChild(this.locationPicker);
         this.showLocationList("Manage Locs", this.locationPicker.getX(), this.locationPicker.getY(),
               this.locationPicker.getWidth3(), this.locationPicker.getHeight2(), this.listenerParent, 0);
      }
   }

   public final Checkbox getLocationsMenu() {
      return this.locationsMenu;
   }


    /**
     * Stores the name as the region and sends a type 4 request naming it. sprintMode is set only
     * under AppConfig.hasSprintLbsCopy when the name is the store's index 0; showInline carries
     * the current flag.
     */
    public final void setCurrentName(String name, boolean current) {

      this.locationStore.region = name;
      Request _next = new Request(4, this);

      if (AppConfig.hasSprintLbsCopy && 
          (this.locationStore.indexOfLocation(name) == 0))
         _next.sprintMode = true; 

      _next.hoidSpec = name;
      _next.showInline = current;
      this.controller.buildRequest(_next);
   }


   /**
    * Returns false, with an alert, when deleting would leave no ordinary location: that is when
    * one location remains, or two when AppConfig.hasSprintLbs reserves slot 0. A location that is
    * not current is deleted at once with a type 3 request.
    */
   public final boolean removeLocation(int current, CommandListener2 listener) {

      if (this.locationStore.locations.length == 1 
         || (AppConfig.hasSprintLbs && this.locationStore.locations.length == 2)) {
         this.display.setLastAlert(this.display.showAlert(listener, "Last Location", 
                  "You cannot delete your last location.", null));
         return false;
      }

      if (current != this.locationStore.currentIndex) {

         // The region is reset to the current name, so the delete request keeps the current
         // location selected.
         this.locationStore.region = this.locationStore.getCurrentName();

         Request next = new Request(3, listener);
         next.index = current;
         next.currentIndex = this.locationStore.currentIndex;
         next.hoidSpec = this.locationStore.locations[current].name;
         this.controller.buildRequest(next);
         return true;
      }

      // Deleting the current location first switches to another one. Without hasSprintLbs it picks
      // index 1 when the current index is 0, otherwise index 0. With hasSprintLbs it picks 2 when
      // the current index is 0 or 1, otherwise 1. For example, deleting current index 3 of 4
      // switches to index 1.
      int otherIndex = 0;	   
      if (this.locationStore.currentIndex == 0 ||
         (AppConfig.hasSprintLbs && this.locationStore.currentIndex == 1)) {	

         if (AppConfig.hasSprintLbs)
            otherIndex = 2;
         else otherIndex = 1;
      }

      else if (AppConfig.hasSprintLbs) otherIndex = 1;

      // The name to delete and its listener are kept in the public pending fields, and the switch
      // request is sent with showInline false.
      this.pendingLocation = this.locationStore.nameAt(current);
      this.pendingListener = listener;

      this.setCurrentName(this.locationStore.nameAt(otherIndex), false); 
      return true;	
   }

   /**
    * Turns a list row into a store index by removing the "Add New..." row; for example, row 3
    * becomes index 2 when showAddNew is set.
    */
   public final int toListIndex(int realIndex) {

      int extraItems = 0;

      if (this.showAddNew) extraItems++;

      return realIndex-extraItems;
   }

   public static LocationManager getInstance(MainScreen display, RequestWorker controller) {
      if (instance == null)
         instance = new LocationManager(display, controller);

      return instance;
   }


   /**
    * Works out which of this manager's lists changed by comparing it with the stored widgets, and
    * handles only the first match.
    */
   public final void onChange(ChoiceList list) {

      // Row 0 of the delete confirmation confirms; both rows first pop the confirmation, and only
      // row 0 calls removeLocation with the index saved when the confirmation opened.
      if (this.deleteDialog != null && list == this.deleteDialog.getFocused()) {
         if( list.getSelectedIndex() == 0 ) {
            System.out.println("yes");
            this.display.popAndRedraw();
            if (removeLocation(this.deleteIndex, this))
               return;
         }

         else {
            System.out.println("no");
            this.display.popAndRedraw();
            this.display.requestRepaint();
         }

         return;
      }

      else if (list == this.locationList) {

         // Row 0 is always treated as "Add New..." and opens the add popup.
         if( list.getSelectedIndex() == 0) {	        
            this.showAddLocation();
            return;
         }

         int listIndex = instance.toListIndex(list.getSelectedIndex());

         // The first time the mobile location row is chosen (hasExtra false), an explanation alert
         // appears instead. Its OK press reaches onCommand's goCommand branch, which sets hasExtra
         // and then switches location.
         if (AppConfig.hasSprintLbs &&
               listIndex == 0 && !this.locationStore.hasExtra) {

            this.display.removeCommand(UiHelper.helpCommand);

            if (AppConfig.cmdPlaceholder && !this.changing) 
               this.display.addCommand(UiHelper.emptyCommand);

            this.alertDialog = this.display.showAlert(this, "Mobile Location", 
                  "'Mobile Location' finds your current position now and each time you start this application. Re-selecting 'Mobile Location' also updates your current position. \n\nPress the OK button to continue.", null);
            alertDialog.setLayer(this, 21);

            return;
         }

         // Once hasExtra is true, choosing the mobile location row switches to it directly through
         // the loader, skipping the action popup.
         if (AppConfig.hasSprintLbs && listIndex == 0) { 

            this.controller.getLoader().setCurrentName(this.locationStore.nameAt(listIndex), true);
            return; 
         }

         // Any other row opens the action popup, titled with the location's code and listened to
         // by this manager.
         this.display.removeCommand(UiHelper.helpCommand);

         if (AppConfig.cmdPlaceholder && !this.changing) 
            this.display.addCommand(UiHelper.emptyCommand);

         String name = this.locationStore.locations[listIndex].code;

         this.actionMenu = UiHelper.createListPopup(this.actionLabels, name, 0, this);
         this.actionList = (ChoiceList) this.actionMenu.getFocused();
         this.actionMenu.setLayer(instance, 0);
         this.display.push(this.actionMenu);
         this.display.requestRepaint();

         return;			   
      }

      else if (this.actionList != null && list == this.actionList) {

         LocationManager loc = this;  
         // The location is found again from locationList's selection, because the action popup
         // only knows which action row was chosen.
         final int listIndex = loc.toListIndex(this.locationList.getSelectedIndex());
         // The switch is on the action code rather than the row, so reordering actionCodes
         // reorders the menu without changing these cases.
         switch(this.actionCodes[list.getSelectedIndex()]) {

            case 2: // rename
            {        	                  

               loc.selectedIndex = listIndex;

               int y = 5;
               Widget msg1 = null;

               // With AppConfig.textIntro, the intro text moves the rest of the form down by its
               // height plus 5 plus fontHeightMod.
               if (AppConfig.textIntro) {
                  msg1 = new TextItem("Press the OK button to enter text.", 5, y, loc.labelFont.stringWidth("Press the OK button to enter text."), loc.labelFont, 0);   
                  y += msg1.getHeight2() + 5 +AppConfig.fontHeightMod;}

               Widget messageLabel = UiHelper.createLabel("New Name:", loc.labelFont,
                     5, y, 0);
               y += messageLabel.getHeight2();

               loc.nameField = new TextField(30, loc.textFont, 
                     2, 5, 
                     y, 
                     loc.textFont.stringWidth("a really long location")); 

               if (AppConfig.keySwitch) {
                  ((Screen) loc.display).getWidth();
                  loc.display.getHeight();
               }

               // The name field allows spaces and the extra characters given, and capitalises
               // automatically; its action key runs onTextFieldAction.
               loc.nameField.allowSpace = true;   
               loc.nameField.setAllowedChars("-.");
               loc.nameField.autoCapitalize = true;  
               loc.nameField.setListener(loc);

               loc.renameDone = new Button(loc.nameField.getWidth3()/2,
                     loc.nameField.getY() + loc.nameField.getHeight2() +2, "Done");                  

               // Slot 3 holds the intro text only when textIntro is set.
               Widget[] components = new Widget[4];
               components[0] = messageLabel;
               components[1] = loc.nameField;
               components[2] = loc.renameDone;
               if (AppConfig.textIntro) components[3] = msg1;

               Widget container = new Container(0, 0, components, 10, 0);

               // After the container width is clamped, Done is centred: for a 120-pixel container
               // and a 40-pixel button, x = 60 - 20 = 40. The field is then made 7 pixels narrower
               // than the container.
               if (container.getWidth3() > Checkbox.getPreferredWidth(0))
                  container.setWidth(Checkbox.getPreferredWidth(0));

               loc.renameDone.setX((container.getWidth3()/2)-
                  (loc.renameDone.getWidth3()/2));   

               loc.renameDone.setListener(loc);
               loc.nameField.setWidth(container.getWidth3()-7); 

               loc.editForm = new Checkbox(container, "Rename", 0);

               // The focus order is field, then Done, and the form starts with the field focused.
               Vector focusOrder = new Vector();

               focusOrder.addElement(loc.nameField);
               focusOrder.addElement(loc.renameDone);

               loc.editForm.setFocusOrder(focusOrder);
               loc.editForm.setLayer(loc, 18);
               loc.editForm.setFocused(loc.nameField); 

               loc.display.push(loc.editForm);
               loc.display.requestRepaint();
            } 		   
            break;

            case 0: // make current

               // Pops the action popup and clears actionList, so a later change cannot match it.
               loc.display.popAndRedraw();
               loc.actionList = null;

               // Leaving the mobile location (current index 0) for another row clears and saves
               // hasExtra, so the mobile explanation appears again the next time the mobile row is
               // chosen.
               if (this.locationStore.currentIndex == 0
                  && AppConfig.hasSprintLbs && listIndex > 0) {

                  this.locationStore.hasExtra = false;
                  this.locationStore.save();	         
               }  

               this.setCurrentName(this.locationStore.nameAt(listIndex), true);
               break;
            case 1: // delete
               // With AppConfig.locDeletePrompt, a yes/no popup with its first row preselected
               // records the target in deleteIndex; onChange's first branch finishes the delete.
               // Without it, the location is removed at once.
               if (AppConfig.locDeletePrompt) {
                  this.deleteDialog = UiHelper.createListPopupAt(app.ui.MainScreen.yesNoOptions, "Delete?", 0, this, AppConfig.pointerForgive); 
                  this.deleteDialog.setLayer(this, 17);
                  ((ChoiceList) this.deleteDialog.getFocused()).setSelectedIndex(0);
                  this.deleteIndex = listIndex;
                  this.display.push(deleteDialog);
                  this.display.requestRepaint();
               }
               else { 
                  if (removeLocation(listIndex, this))
                     return;
               }

            default:
                     break;
         } 
         return;
      }

      else if (this.addList != null&&(list == this.addList)) {

         LocationManager loc = this; 

         // The switch is on the add code rather than the row, so the hasSprintLbs order {2, 0, 1}
         // still reaches the right case.
         switch(this.addCodes[list.getSelectedIndex()]) {

            case 0: // by zipcode
            {	

               int y = 5;
               Widget msg1 = null;

               if (AppConfig.textIntro) {
                  msg1 = new TextItem("Press the OK button to enter text.", 5, y, loc.labelFont.stringWidth("Press the OK button to enter text."), loc.labelFont, 0);   
                  y += msg1.getHeight2() + 5 +AppConfig.fontHeightMod;}

               Widget messageLabel = UiHelper.createLabel("Zipcode: ", loc.labelFont,
                     5, y, 0);

               // The zip field is placed just right of its label: x = 5 + label width.
               loc.zipField = new TextField(5, loc.textFont, 4, 
                     5+messageLabel.getWidth3(), 
                     y,-1);

               if (AppConfig.keySwitch) {
                  ((Screen) loc.display).getWidth();
                  loc.display.getHeight();
               }

               loc.zipField.setListener(loc);

               loc.zipDone = new Button(loc.zipField.getWidth3()/2,
                     loc.zipField.getY() + loc.zipField.getHeight2() +2, "Done");                  

               // Slot 3 holds the intro text only when textIntro is set.
               Widget[] s = new Widget[4];
               s[0] = messageLabel;
               s[1] = loc.zipField;
               s[2] = loc.zipDone;
               if (AppConfig.textIntro) s[3] = msg1;

               Widget container = new Container(0, 0, s, 10, 0);

               // Done is centred in the container; for example, a 100-pixel container and a
               // 40-pixel button give x = 30.
               loc.zipDone.setX((container.getWidth3()/2)-
                  (loc.zipDone.getWidth3()/2));

               loc.zipDone.setListener(loc);
               loc.editForm = new Checkbox(container, "New Location", 0);

               Vector ZipFocusOrder = new Vector();
               ZipFocusOrder.addElement(loc.zipField);
               ZipFocusOrder.addElement(loc.zipDone);

               loc.editForm.setFocusOrder(ZipFocusOrder);
               loc.editForm.setLayer(loc, 18);
               loc.editForm.setFocused(loc.zipField); 

               loc.display.push(loc.editForm);
               loc.display.requestRepaint();
               return;
            }

            case 1: // by city and state
            {

               int y = 5;

               Widget msg1 = null;
               int temp = 5;

               if (AppConfig.textIntro) {
                  msg1 = new TextItem("Press the OK button to enter text.", 5, y, loc.labelFont.stringWidth("Press the OK button to enter text."), loc.labelFont, 0);   
                  y += msg1.getHeight2() + 5 +AppConfig.fontHeightMod;}

               Widget messageLabel = null;	    
               // The city field starts at x = 5 + 5 + the width of "City:". The state label is
               // right-aligned to end at w + 5, so both fields start at the same x.
               int w = loc.labelFont.stringWidth("City:");    
               String citystring = "City:  ";		        
               messageLabel = new TextItem(citystring, 5, y, loc.labelFont.stringWidth(citystring), loc.labelFont, 0);

               temp +=5+w;

               loc.cityField = new TextField(30, loc.textFont, 
                     2, 
                     temp,
                     y, 
                     loc.textFont.stringWidth("a really long location")) ;  

               if (AppConfig.keySwitch) {
                  ((Screen) loc.display).getWidth();
                  loc.display.getHeight();
               }

               loc.cityField.allowSpace = true;	
               loc.cityField.setAllowedChars("-.");
               loc.cityField.autoCapitalize = true;  
               loc.cityField.setListener(loc);

               y += (loc.cityField.getHeight2() + 2);

               String stateString = "ST:";	
               Widget stateLabel = new TextItem(stateString, 5, y, loc.labelFont.stringWidth(stateString), loc.labelFont, 0);

               // For example, if w is 30 and "ST:" is 20 pixels wide, the state label goes at x =
               // 15.
               stateLabel.setX(w + 5 - stateLabel.getWidth3()); 

               loc.stateField =  new TextField(2, loc.textFont, 
                     1, 
                     temp,
                     y, -1);

               if (AppConfig.keySwitch) {
                  ((Screen) loc.display).getWidth();
                  loc.display.getHeight();
               }

               loc.stateField.setListener(loc);

               loc.cityDone = new Button(loc.stateField.getWidth3()/2,
                     loc.stateField.getY() + loc.stateField.getHeight2() +2, "Done");                  

               // Slot 5 holds the intro text only when textIntro is set.
               Widget[] componentsHere = new Widget[6];
               componentsHere[0] = messageLabel;
               componentsHere[1] = loc.cityField;
               componentsHere[2] = stateLabel;
               componentsHere[3] = loc.stateField;
               componentsHere[4] = loc.cityDone;
               if (AppConfig.textIntro) componentsHere[5] = msg1;

               Widget container = new Container(0, 0, componentsHere, 10, 0);

               if (container.getWidth3() > Checkbox.getPreferredWidth(0)) {

                  container.setWidth(Checkbox.getPreferredWidth(0));

               }
               // The state label is moved down 2 pixels after the container is built, to line it
               // up with the state field's row.
               stateLabel.setY(stateLabel.getY()+2);

               loc.cityDone.setX((container.getWidth3()/2)-
                  (loc.cityDone.getWidth3()/2));

               loc.cityDone.setListener(loc);

               // The city field fills the container width after its label, less 7 pixels.
               loc.cityField.setWidth(container.getWidth3()-messageLabel.getWidth3()-7);
               loc.editForm = new Checkbox(container, "New Location", 0);

               // The focus order is city, state, Done; both fields' action keys end in
               // handle(cityDone).
               Vector CityStateFocusOrder = new Vector();

               CityStateFocusOrder.addElement(loc.cityField);
               CityStateFocusOrder.addElement(loc.stateField);
               CityStateFocusOrder.addElement(loc.cityDone);

               loc.editForm.setFocusOrder(CityStateFocusOrder);

               loc.editForm.setLayer(loc, 18);
               loc.editForm.setFocused(loc.cityField);

               loc.display.push(loc.editForm);
               loc.display.requestRepaint();		    

               break;

            } 	
            case 2: // mobile location
            {
               // Pops the add popup, then takes the null-button path of handle, which sends a
               // request only under AppConfig.hasSprintLbsCopy.
               loc.display.popAndRedraw();
               loc.handle((Button) null);
               return;
            } 

            default:
               break;
         }
      }		 

      else if (this.permissionList != null && list == this.permissionList) {
         switch(list.getSelectedIndex()) {
            case 0:
            {
               // Row 0 sends the held request with noRetry set.
               this.pendingRequest.noRetry = true;
               this.display.popAndRedraw();
               this.controller.buildRequest(this.pendingRequest);
            }	 break;
            case 1:
            {
               // Row 1 saves altUrl in the store before sending the held request.
               this.locationStore.altUrl = true;
               this.locationStore.save();
               this.display.popAndRedraw();
               this.controller.buildRequest(this.pendingRequest);
            } break;
            case 2:
            {
               // Row 2 depends on the held request's typeIndex: 0 opens a LocationForm, 1 resends
               // the request with sprintMode off, and any other value only closes the prompt.
               if (this.pendingRequest.typeIndex == 0) {
                  this.display.popAndRedraw();
                  new LocationForm(
                        this.controller, this.locationStore, display, true);
                  return;

               }
               else if (this.pendingRequest.typeIndex == 1) {
                  this.display.popAndRedraw();
                  this.pendingRequest.sprintMode = false;
                  this.controller.buildRequest(this.pendingRequest);
               } else {
                  this.display.popAndRedraw();
                  return;
               }
            }  break;
            case 3:
               // Row 3 removes the exit command and, under AppConfig.cmdPlaceholder, the
               // placeholder key, then shows help with layer code 29 while the prompt stays
               // underneath.
               this.display.removeCommand(Commands.exitCommand2);
               if (AppConfig.cmdPlaceholder) 
                  this.display.removeCommand(UiHelper.emptyCommand);
               this.helpDialog = this.display.showAlert(this, "Help", 
                     "With your permission, this application may obtain your handset location when you use it. ", null);
               helpDialog.setLayer(this, 29);
         }
      }
   }

   /**
    * Adjusts the soft keys, then opens the add-method popup unless the store already holds
    * AppConfig.locLimit or more locations; for example, with a limit of 10 and 10 stored
    * locations, it shows an alert and returns.
    */
   public final void showAddLocation() {

      this.display.removeCommand(UiHelper.helpCommand);

      if (AppConfig.cmdPlaceholder && !this.changing) 
         this.display.addCommand(UiHelper.emptyCommand);

      if (this.locationStore.locations.length >= AppConfig.locLimit) {

         this.display.setLastAlert(this.display.showAlert(this, "Location Limit", 
                  "You have reached your limit of "+AppConfig.locLimit + " locations. " + "Please remove locations before adding more.", null));
         return;

      }

      this.addMenu = UiHelper.createListPopup(this.addLabels, "Add New...", 0, this);
      this.addList = (ChoiceList) this.addMenu.getFocused();
      // The add popup's list is kept in addList, so onChange can tell its changes from the others.
      this.addMenu.setLayer(instance, 0);

      this.display.push(this.addMenu);
      this.display.requestRepaint();

   }

   /**
    * A select on any of these lists is forwarded to the display as a Back command.
    */
   public final void onSelect(ChoiceList list) {

      this.display.commandAction(UiHelper.backCommand, this.display);
   }


   /**
    * Handles soft-key commands for the location screens. Help either opens the help text or
    * dismisses a form or popup. goCommand with type 21 confirms the mobile location explanation.
    * The remaining paths decide whether the help key should come back, then pop the top widget.
    */
   public final void onCommand(Command command, Widget item, int type) {

      LocationManager loc = this;

      if (command == UiHelper.helpCommand && 
            ((Screen) display).peekWidget() != this.helpDialog) {

         this.display.removeCommand(UiHelper.helpCommand);

         // When a form or popup is on top, Help works as a dismiss and does not show the help
         // text.
         if (((Screen) display).peekWidget() instanceof Checkbox) { 
            this.display.popAndRedraw();
            this.display.requestRepaint();
            return;
         }

         String message = "This list contains all of your current locations.  " +
         "Select a location to switch to it, rename or delete it.\n\n" + 
         "Click the Add New... option to add a location to this list. " +
         "You may add up to " + AppConfig.locLimit + " locations."+
         "  \n\nA location with a \"!\" in front of it has a currently active severe weather warning or watch.";

         // The mobile location paragraph is added only under AppConfig.hasSprintLbs.
         if (AppConfig.hasSprintLbs) message += 
            "\n\n'Mobile Location' finds your current position now and each time you start this application. Re-selecting 'Mobile Location' also updates your current position. ";

         display.setLastAlert(display.showAlert(this, "Manage Locations", message, null));

         return;
      }

      else if (command == Commands.goCommand  && type == 21) { 

         // Confirming the explanation saves hasExtra, so later choices of the mobile row switch to
         // it directly, then switches to stored location 0 with showInline set.
         this.display.popAndRedraw();

         this.locationStore.hasExtra = true;
         this.locationStore.save();	         
         this.controller.getLoader().setCurrentName(this.locationStore.nameAt(0), true); 
         return;	         
      }

      else if (item == this.locationList&&this.listener == this.display) {

         this.display.setCurrentMenu(this.display.leftMenu);
         return;
      }

      // When help was opened from the permission prompt (no location list open), the exit command
      // comes back and the back command is removed.
      if (((Screen) display).peekWidget()==loc.helpDialog && 
            (loc.locationsMenu==null&&  loc.locationPicker==null)) {
         display.addCommand(Commands.exitCommand2);
         this.display.removeCommand(UiHelper.backCommand); 
      }

      // The help key comes back when the top widget is none of the known overlays. It also comes
      // back outside changing mode when the top widget is the help dialog with no locations popup
      // on screen, or is the last alert.
      if ( ((Screen) display).peekWidget() != loc.helpDialog &&
            ((Screen) display).peekWidget() != this.display.getLastAlert() &&
            ((Screen) display).peekWidget() != loc.editForm &&
            ((Screen) display).peekWidget() != controller.alert &&
            ((Screen) display).peekWidget() != loc.locationsMenu &&
            !((Screen) display).containsItem((Widget)loc.locationsMenu) ) {
         if (AppConfig.cmdPlaceholder) 
            this.display.removeCommand(UiHelper.emptyCommand);     
         this.display.addCommand(UiHelper.helpCommand);
      }

      else if (!loc.changing&&((Screen) display).peekWidget()==loc.helpDialog &&
            !((Screen) display).containsItem((Widget)loc.locationsMenu)) {
         if (AppConfig.cmdPlaceholder) 
            this.display.removeCommand(UiHelper.emptyCommand);     
         this.display.addCommand(UiHelper.helpCommand);
      }

      else if(!loc.changing&&((Screen)this.display).peekWidget()==this.display.getLastAlert()) {
         if (AppConfig.cmdPlaceholder) 
            this.display.removeCommand(UiHelper.emptyCommand);     
         this.display.addCommand(UiHelper.helpCommand);	
      }

      // Every path that gets this far pops the top widget and repaints.
      this.display.popAndRedraw();
      this.display.requestRepaint();
   }

   /**
    * Replaces the listener on its own; the other fields keep their values.
    */
   public final void setListener(CommandListener2 listener) {
      this.listener = listener;
   }


} // end of locationmanager
