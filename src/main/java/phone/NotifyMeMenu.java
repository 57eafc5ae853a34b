/*
 * Builds and runs the Notify Me screens: a main menu with optional storm-tracking rows, a two-step
 * phone registration flow, a notifications settings menu, and a per-location dialog of four
 * alert-type checkboxes. List picks arrive through onChange, Done buttons through handle, and soft
 * keys through onCommand. Each screen is tagged with setLayer(this, n), and onCommand tests that
 * same n as events to decide where a back press leads. Actions that need the server are expressed
 * as a Request with a numeric type passed to RequestWorker.buildRequest. Alert choices are stored
 * per location as a four-bit mask in frameCount: 1 warnings, 2 watches, 4 advisory, 8 lightning.
 */
package phone;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;

import app.ui.Commands;
import app.ui.MenuText;
import app.ui.Settings;
import app.ui.UiHelper;
import app.weather.AppConfig;
import app.weather.Option;
import app.weather.Request;
import app.weather.SettingsStore;
import ui.Button;
import ui.CheckBox;
import ui.Checkbox;
import ui.CommandListener2;
import ui.Container;
import ui.EventHandler;
import ui.LabelWidget;
import ui.ChoiceList;
import ui.ListListener;
import ui.TextFieldListener;
import ui.TextItem;
import ui.Widget;

/**
 * Implements four listener roles so one object can receive text-field Enter, button presses, list
 * changes and soft-key commands for every widget it builds.
 */
public final class NotifyMeMenu
implements EventHandler,
ListListener,
TextFieldListener,
CommandListener2
{
    private MainScreen host;
    private LocationManager manager;
    private RequestWorker worker;
    private SettingsStore settings;
    /**
     * Most recent popup built by onChange (phone entry, confirmation entry or alert-type dialog);
     * each new one replaces the reference.
     */
    private Checkbox dialog;
 
    /**
     * These four boxes are created only in the location branch of onChange, and handle reads them
     * only when the pressed button is alertsDone, which is created in that same branch.
     */
    private CheckBox warningsBox;
    private CheckBox watchesBox;
    private CheckBox advisoryBox;
    private CheckBox lightningBox;
    private Button alertsDone;
    private Button phoneDone;
    private ui.TextField phoneField;
    /**
     * Kept so a back press with events 11 can tell this alert apart from other layer-11 popups and
     * pop one extra level.
     */
    private Checkbox registeredDialog;
    private Checkbox nextDialog;
    private ui.TextField confirmField;
    private Button confirmDone;
    /**
     * Non-null while a help popup opened from onCommand is showing; a second help press or a back
     * on it closes it and resets this to null.
     */
    private Checkbox helpDialog;
    /**
     * Each id is used twice: as an index into MenuText.menuTitles for the row label, and as the
     * case value in onChange that picks the action; 14 is appended only when Notify Me is enabled.
     */
    public int[] menuIds =
    {
        12, 11, 13
    };
    /**
     * Maps a track-menu row index to an action code, so row 0 gives 1, row 1 gives 2, and so on;
     * onChange switches on the result.
     */
    private int[] menuActions =
    {
        1, 2, 3, 4
    };
    /**
     * First menuIds.length slots hold menu titles; with Settings.enabled, storm-tracking rows
     * follow them.
     */
    public String[] menuLabels = new String[menuIds.length];
    public LabelWidget mainMenu;
    private LabelWidget settingsMenu;
    private LabelWidget trackMenu;
    /**
     * Worker mode to restore when leaving the track menu by back (events 41); overwritten from
     * worker.getMode() each time the track menu opens, and 2 applies if it was never opened.
     */
    private int savedIndex = 2;
    private LabelWidget registerMenu;
    /**
     * Index into settings.locations of the location whose alert dialog is open; handle uses it
     * both to name the request and to compare the old mask.
     */
    private int selectedLocation = 0;
    
    /**
     * Sizes and fills the main-menu label array, then builds mainMenu from it; the label array and
     * menuIds must stay aligned because onChange indexes both with the same row number.
     */
    public NotifyMeMenu(MainScreen parent, RequestWorker control)
    {
        host = parent;
        worker = control;
        manager = LocationManager.getInstance(parent, control);
        settings = SettingsStore.getInstance();
        
        // The Notify Me row appears when the stored flag or the force-on switch is set, but
        // force-off wins over both.
        if ((settings.hasFlag || AppConfig.forceNotifyMeOn)
            && !AppConfig.forceNotifyMeOff)
        {
            menuIds = new int[]
            {
                12, 11, 13, 14
            };
            menuLabels = new String[menuIds.length];
        }
        
        // Example: with three ids and two storm entries, combined has 5 slots, 0 to 2 for titles
        // and 3 to 4 for "@Track: " rows; with no entries it has 4 slots and the last one is
        // "Hurricanes".
        if (Settings.enabled) {
            int cycloneCount = 0; 
            if (Option.entries != null) {
                cycloneCount = Option.entries.length;
            }
            String[] combined;
            if (cycloneCount > 0) {
                combined = new String[menuLabels.length + cycloneCount];
            } else {
                combined = new String[menuLabels.length + 1];
            }
            // Copying keeps the first menuIds.length slots reserved for the titles that the loop
            // after createMenu fills.
            for (int i = 0; i < menuLabels.length; i++) {
                combined[i] = menuLabels[i];
            }
            for (int i = 0; i < cycloneCount; i++) {
                // The leading "@" is removed again by substring(1) in onChange before the text
                // becomes a menu title.
                combined[menuLabels.length + i] = "@Track: " + Option.entries[i].label;
            }
            
            if (cycloneCount == 0) {
                combined[menuLabels.length] = "Hurricanes";
            }
            menuLabels = combined;
        }
        
        mainMenu = host.createMenu(MenuText.menuTitles[2],
            menuLabels, this, false);
        // Only the id-backed slots are written here; the appended track rows keep their text.
        for (int i = 0; i < menuIds.length; i++) {
            menuLabels[i] = MenuText.menuTitles[menuIds[i]];
        }
    }

    /**
     * Enter in either field runs the same path as its Done button, so validation lives only in
     * handle.
     */
    public final void onTextFieldAction(ui.TextField field)
    {
        if (field == phoneField)
        {
            this.handle(phoneDone);
        }
        if (field == confirmField)
        {
            this.handle(confirmDone);
        }
    }

    /**
     * Tells the three Done buttons apart by identity and sends request type 18 for alert masks or
     * 19 for the phone number and confirmation code.
     */
    public final void handle(Button arg)
    {
        if (arg == alertsDone)
        {
            final Request r = new Request(18, this);
            int alertData = 0;
            
            if (warningsBox.isSelected())
            {
                // Bits are summed into one mask; for example warnings plus lightning checked gives
                // 1 + 8 = 9.
                alertData += 1;
            }
            if (watchesBox.isSelected())
            {
                alertData += 2;
            }
            if (advisoryBox.isSelected())
            {
                alertData += 4;
            }
            if (lightningBox.isSelected())
            {
                alertData += 8;
            }
            r.alertState = alertData;
            r.hoidSpec = settings.nameAt(selectedLocation);

            // An unchanged mask sends nothing and simply leaves the dialog as if back had been
            // pressed.
            if (alertData == settings.locations[selectedLocation].frameCount)
            {
                host.commandAction(UiHelper.backCommand, host);
            }
            else
            {
                worker.buildRequest(r);
            }
        }
        
        if (arg == phoneDone)
        {
            // The empty test runs first so charAt(0) is never called on an empty string; after it,
            // only the first character and the exact length of 10 are checked, so an 11-character
            // entry starting with 1 fails on both counts.
            if ("".equals(phoneField.getText())
                || phoneField.getText().charAt(0) == '1'
                || phoneField.getText().length() != 10)
            {
                host.showAlert(this, "Problem", "Please enter the ten digit "
                               + "phone number of this phone with the area "
                               + "code first and without the leading 1."
                               , null);
            }
            else
            {
                Request r;
                r = new Request(19, this);
                // The phone number travels in the emailAddress field of a type 19 request.
                r.emailAddress = phoneField.getText();
                worker.buildRequest(r);
            }
        }
        if (arg == confirmDone)
        {
            if (confirmField.getText().length() == 0)
            {
                host.showAlert(this, "Problem", "Please enter your "
                               + "confirmation code exactly as it appears in "
                               + "your text message."
                               , null);
                // Returning here keeps an empty code from reaching the worker.
                return;
            }
            final Request r = new Request(19, this);
            r.confirmCode = confirmField.getText();
            worker.buildRequest(r);
        }
    }

    /**
     * Produces the Review Settings text: the global on/off state, then one block per location
     * whose mask is non-zero, listing the set bits in fixed order.
     */
    private String buildSettingsText()
    {
        final StringBuffer result = new StringBuffer();
        int flagReturned = 0;
        boolean addLabel = true;
        
        // Bit 1 of settings.flags is the global enabled state; the same bit also gates snoozing
        // and picks the toggle label.
        if ((settings.flags & 1) == 0)
        {
            result.append("Notifications are "
                            + "currently disabled.\n\n");
        }
        else
        {
            result.append("Notifications are "
                            + "currently enabled.\n\n");
        }
        
        for (int i = 0; i < settings.locations.length; i++)
        {
            // Assigns and tests in one step; a location with mask 0 gets no block at all.
            if ((flagReturned = settings.locations[i].frameCount) == 0)
            {
                continue;
            }
            // The heading is written once, just before the first location that has any bit set.
            if (addLabel)
            {
                result.append("The following locations are set to "
                            + "receive notifications. \n\n");
                addLabel = false;
            }
            // With hasSprintLbs, slot 0 is shown as "Mobile Location" instead of its code,
            // matching the title used for its alert dialog.
            if (AppConfig.hasSprintLbs && i == 0)
            {
                result.append("Mobile Location:\n");
            }
            else
            {
                result.append(settings.locations[i].code + ":\n");
            }
            if ((flagReturned & 1) != 0)
            {
                result.append("- Warnings\n");
            }
            if ((flagReturned & 2) != 0)
            {
                result.append("- Watches\n");
            }
            if ((flagReturned & 4) != 0)
            {
                result.append("- Advisory\n");
            }
            if ((flagReturned & 8) != 0)
            {
                result.append("- Lightning\n");
            }
            result.append("\n");
        }
        // addLabel still true means no location had a non-zero mask, which also covers an empty
        // locations array.
        if (addLabel == true)
        {
            result.append("None of your locations are set to receive "
                            + "notifications. Select the \"Notify Me For...\" "
                            + "option to set up your locations.");
        }
        return result.toString();
    }
    
    /**
     * Pops the top popup and detaches the location picker from the form before asking the host to
     * show the "Notify Me For..." menu screen.
     */
    public final void showNotifyForMenu()
    {
        host.popAndRedraw();
        host.form.removeChild(manager.getLocationPicker());
        host.showMenuScreen("Notify Me For...", this, this, false, 1);
        
        host.markDirty();
        host.repaint();
    }
    
    public final void showPhoneSent()
    {
        registeredDialog = host.showAlert(this, "Notify Me",
                                "Your phone number has been sent. You will "
                                + "soon receive a text message with a "
                                + "confirmation code. Enter that code into "
                                + "the \"Confirm\" screen to confirm your "
                                + "registration."
                                , null);
        // Layer 11: a back press with events 11 pops this alert and, because it is
        // registeredDialog, pops once more and selects the Confirm row of the register menu.
        registeredDialog.setLayer(this, 11);
    }
    
    public final void showRegistered()
    {
        nextDialog = host.showAlert(this, "Notify Me",
                                    "You have successfully registered your "
                                    + "phone to receive notifications. Press "
                                    + "\"Next\" to select the alert types for "
                                    + "your locations!",
                                    Commands.nextCommand);
        // Layer 12 plus the Next command: onCommand treats either Next or events 12 as the step
        // into the location list.
        nextDialog.setLayer(this, 12);
        host.addCommand(Commands.nextCommand);
    }

    /**
     * Setting reregNeeded and saving means later Notify Me picks in onChange go straight to the
     * settings menu instead of the registration text.
     */
    public final void showAlertMenu() {
        host.form.removeChild(host.currentMenu);
        settings.reregNeeded = true;
        settings.save();
        settingsMenu = host.createMenu(MenuText.menuTitles[14],
            updateToggleLabel(), this, false);
        settingsMenu.setLayer(this, 25);
        host.form.removeChild(mainMenu);
        host.form.addChild(settingsMenu);
        host.currentMenu = settingsMenu;
        host.markDirty();
        host.invalidate();
    }

    private void showRegisterMenu()
    {
        // The register menu is built once and reused; layer 24 makes back return to the main menu.
        if (registerMenu == null) {
            final String[] labels =
            {
                "Set Phone #", "Confirm", "Help"
            };

            registerMenu = host.createMenu("Register Phone",
                    labels, this, false);
        }
        registerMenu.setLayer(this, 24);

        host.form.addChild(registerMenu);
        host.form.setFocused(registerMenu.getFocused());
        host.currentMenu = registerMenu;
        host.markDirty();
        host.invalidate();
    }

    /**
     * Rebuilds each menu that already exists so its labels reflect current state: mainMenu from
     * menuLabels, the settings menu from updateToggleLabel, the track menu from mapMenuOptions
     * with its old title; when the old menu was current, the current pointer moves to the new one.
     */
    public final void refreshMenus()
    {
        if (mainMenu != null)
        {
            final LabelWidget menu = host.createMenu(
                MenuText.menuTitles[2],
                menuLabels, this, false);
            if (mainMenu == host.currentMenu)
            {
                host.form.removeChild(mainMenu);
                host.currentMenu = menu;
            }
            mainMenu = menu;
        }
        if (settingsMenu != null)
        {
            final LabelWidget menu = host.createMenu(MenuText.menuTitles[14],
                updateToggleLabel(), this, false);
            menu.setLayer(this, 25);
            if (settingsMenu == host.currentMenu)
            {
                host.form.removeChild(settingsMenu);
                host.currentMenu = menu;
            }
            settingsMenu = menu;
        }
        if (trackMenu != null)
        {
           final LabelWidget menu = host.createMenu(
                trackMenu.getText(), app.ui.MainScreen.mapMenuOptions, this, false);
           menu.setLayer(this, 41);
            if (trackMenu == host.currentMenu)
            {
                host.form.removeChild(trackMenu);
                host.currentMenu = menu;
            }
            trackMenu = menu;
        }
    }

    /**
     * Any confirmed pick in a list handled here acts like a back press.
     */
    public final void onSelect(ChoiceList source)
    {
        host.commandAction(UiHelper.backCommand, host);
    }
    
    /**
     * Checks the source in a fixed order: track menu, main menu, settings menu, register menu;
     * anything that matched none of them is treated as a pick from the location list, so a new
     * list must be caught above that last block.
     */
    public final void onChange(ChoiceList source)
    {
        if (trackMenu != null && source == trackMenu.getFocused())
        {
            // Entries are checked again at pick time, so if the storm list is empty a notice is
            // shown instead of a request.
            if (Option.entries != null && Option.entries.length > 0) {
                Request r;
                // Example: row 2 maps to action 3, which sets worker mode 1 and sends request 15.
                switch (menuActions[source.getIndex()])
                {
                    case 1:
                        r = new Request(27, this);
                        worker.buildRequest(r);
                        break;
                    case 2:
                        r = new Request(13, this);
                        worker.setMode(2);
                        worker.buildRequest(r);
                        break;
                    case 3:
                        r = new Request(15, this);
                        worker.setMode(1);
                        worker.buildRequest(r);
                        break;
                    case 4:
                        r = new Request(28, this);
                        worker.buildRequest(r);
                        break;
                }
            } else {
                Checkbox notice = UiHelper.createPopup("Hurricanes",
                    "There are currently no active hurricanes in range.");
                host.push(notice);
                host.repaint();
                notice.setLayer(this, 0);
            }
            return;
        }
        
        if (source == mainMenu.getFocused())
        {
            // Rows past the last menuIds slot are the track rows appended in the constructor.
            if (source.getIndex() > menuIds.length - 1) {
                if (Option.entries != null && Option.entries.length > 0) {
                    // Saved because actions 2 and 3 in the track menu change the worker mode, and
                    // back with events 41 restores it.
                    savedIndex = worker.getMode();
                    // Example: "@Track: Alpha" becomes the title "Track: Alpha", and the substring
                    // below passes "Alpha" to setBrand.
                    String label = source.getSelectedItem().substring(1, source.getSelectedItem().length());
                    trackMenu = host.createMenu(label,
                            app.ui.MainScreen.mapMenuOptions, this, false);
                    trackMenu.setLayer(this, 41);
                    
                    host.form.removeChild(mainMenu);
                    host.form.addChild(trackMenu);
                    host.currentMenu = trackMenu;
                    host.markDirty();
                    host.invalidate();

                    settings.setBrand(
                        label.substring("Track: ".length(), label.length()));
                    // Both setBrand and setBusy(true) are paired with setBusy(false) when back
                    // leaves the track menu or the register and settings menus.
                    settings.setBusy(true);
                } else {
                    String label = "Hurricanes";
                    trackMenu = host.createMenu(label,
                            app.ui.MainScreen.mapMenuOptions, this, false);
                    trackMenu.setLayer(this, 41);
                    
                    host.form.removeChild(mainMenu);
                    host.form.addChild(trackMenu);
                    host.currentMenu = trackMenu;
                    host.markDirty();
                    host.invalidate();

                    settings.setBrand(label);
                    settings.setBusy(true);
                }
                return;
            }
            // Ids 11, 12 and 13 send requests 14, 15 and 16 directly; 14 is the Notify Me entry.
            switch (menuIds[source.getIndex()])
            {
                case 11:
                    worker.buildRequest(new Request(14, this));
                    return;
                case 12:
                    worker.buildRequest(new Request(15, this));
                    return;
                case 13:
                    worker.buildRequest(new Request(16, this));
                    return;
                case 14:
                {
                    String description = "Notify Me will allow you to "
                            + "receive text messages when the National "
                            + "Weather Service issues severe weather "
                            + "notices for any of your locations.  You "
                            + "can specify any combination of warnings, "
                            + "watches, and advisories. We can also notify "
                            + "you when lightning strikes close to your "
                            + "area. \n\n";
                    if (settings.reregNeeded || !AppConfig.notifyMeSimpleReg
                            || AppConfig.demoMode) {
                        // Demo mode offers the upgrade; a registered phone
                        // goes straight to the notification menu.
                        if (AppConfig.demoMode) {
                            description =
                                    description + "This feature is only"
                                    + " available in the full version. To "
                                    + "purchase the full version press 'Buy'.";
                            final Command c = UiHelper.buyCommand;
                            host.setLastAlert(host.showAlert(this, "Notify Me"
                                    , description, c));
                            // Layer 13 with the Buy command: Buy opens the purchase page, and back
                            // with events 13 in demo mode removes the command and closes the
                            // alert.
                            host.getLastAlert().setLayer(this, 13);

                        } else if (settings.reregNeeded ||
                                AppConfig.notifyMeSkipReg) {

                            settingsMenu = host.createMenu(
                                    MenuText.menuTitles[14],
                                    updateToggleLabel(), this, false);
                            settingsMenu.setLayer(this, 25);

                            host.form.removeChild(mainMenu);
                            host.form.addChild(settingsMenu);
                            host.currentMenu = settingsMenu;
                            host.markDirty();
                            host.invalidate();
                        } else {
                            description =
                                    description
                                    + "Enter your phone number in the "
                                    + "\"Enter Phone #\" section. "
                                    + "You will then receive a text "
                                    + "message containing a confirmation "
                                    + "code. Enter this code into the "
                                    + "\"Confirm\" screen.\n\nWhen the "
                                    + "code is accepted you can choose "
                                    + "the notification types that you "
                                    + "would like to have sent to you.\n\n"
                                    + " Press the OK button to continue";
                            // Only reached when simple registration is off, so OK here comes back
                            // as goCommand with events 13 and opens the register menu.
                            host.setLastAlert(host.showAlert(this, "Notify Me",
                                    description, null));
                            host.getLastAlert().setLayer(this, 13);
                        }
                    // With simple registration, alerts not yet set up and no
                    // demo mode, tell the user about messaging charges first.
                    } else {
                            description = description
                                    + "Please note that normal text "
                                    + "messaging charges may apply for each "
                                    + "alert that is sent to your phone. "
                                    + "Press the OK button to continue and "
                                    + "select \"Notify Me For...\" to assign "
                                    + "the types of messages you wish to "
                                    + "receive for your locations.";
                            // OK here comes back as goCommand with events 13 and, with simple
                            // registration on, sends a type 19 request.
                            host.setLastAlert(host.showAlert(this, "Notify Me",
                                    description, null));
                            host.getLastAlert().setLayer(this, 13);
                        }
                    return;
                }
                default:
                    return;
            }
        }

        if (settingsMenu != null && source == settingsMenu.getFocused())
        {
            // Row order is 0 Notify Me For, 1 Review Settings, 2 enable or disable, 3 snooze, 4
            // help; row 2 is the slot whose label updateToggleLabel rewrites.
            switch (source.getIndex())
            {
                case 0:
                    host.form.removeChild(settingsMenu);
                    host.showMenuScreen("Notify Me For...", this,
                                        this, false, 1);
                    host.addCommand(UiHelper.helpCommand);
                    // Layer 26 on the location list: back returns to the settings menu, and help
                    // with events 26 shows the location help text.
                    manager.locationList.setLayer(this, 26);

                    host.markDirty();
                    host.repaint();
                    return;
                case 1:
                    host.showAlert(this, "Settings:", buildSettingsText()
                                   , null);
                    return;
                case 2:
                    // A type 19 request with no phone or code set, from the enable or disable row.
                    worker.buildRequest(new Request(19, this));
                    return;
                case 3:
                    // Snoozing is refused while bit 1 of the flags is clear.
                    if ((settings.flags & 1) != 0)
                    {
                        worker.buildRequest(new Request(20, this));
                    }
                    else
                    {
                        host.showAlert(this, "Notifications",
                                       "You must enable notifications " +
                                       "before snoozing.", null);
                    }
                    return;
                case 4:
                    host.showAlert(this, "Help",
                                   "This menu allows you to manage your "
                                   + "notifications. Use the \"Notify Me For...\" "
                                   + "option to assign the type of messages you "
                                   + "wish to receive for your locations. "
                                   + "The \"Review Settings\" option will show "
                                   + "an overview of all your settings."
                                   + "\n\n  "
                                   + "To permanently enable or disable "
                                   + "notifications select the \"Enable/Disable Notify\" "
                                   + "option. If you do not wish to be disturbed "
                                   + "for a period of time you may select the "
                                   + "snooze option. This will stop any messages "
                                   + "from being sent to you for the snooze "
                                   + "period. ",

                                   null);
                    return;
                default:
                    return;
            }
        }
        
        /* This is where the registration text boxes are built. */
        if (registerMenu != null && source == registerMenu.getFocused())
        {
            // Row 0 builds the phone entry dialog, row 1 the confirmation dialog, any other row
            // shows help.
            if (source.getIndex() == 0)
            {

                int loc = 0;
                TextItem intro = null;

                if (AppConfig.textIntro)
                {
                    intro = new TextItem("Press the OK button to enter text.",
                        5,
                        0,
                        AppConfig.medFont.stringWidth("Press the OK button to enter text."),
                        AppConfig.medFont,
                        0);

                    // Widgets are stacked by a running y offset; for example an intro 12 high with
                    // fontHeightMod 2 puts the label at 12 + 5 + 2 = 19.
                    loc += intro.getHeight2() + 5 +
                               AppConfig.fontHeightMod;
                }

                final TextItem phoneLabel = UiHelper.createLabel("Phone #:",
                        AppConfig.medFont, 5, loc, 0);

                loc += phoneLabel.getHeight2() + 2;

                phoneField = new ui.TextField(10, AppConfig.medFont,
                        4, 5, loc, -1);
                phoneField.setListener(this);
                phoneField.setText("");

                // Prefills the field with the stored noteInline text when there is any.
                if (settings.noteInline.length() != 0)
                {
                    phoneField.setText(settings.noteInline);
                }

                loc += phoneField.getHeight2() + 2;
                // The x given here is provisional; it is replaced below once the container width
                // is known.
                phoneDone = new Button(
                                       phoneField.getWidth3() / 2, loc,
                                       "Done");
                // The last slot stays empty when there is no intro text.
                final Container contents = new Container(
                    0, 0, new Widget[]
                    {
                    phoneLabel, phoneField,
                    phoneDone, intro
                }, 10, 0);
                // Centers the button: a container 120 wide and a button 40 wide give x = 60 - 20 =
                // 40.
                phoneDone.setX(contents.getWidth3() / 2 -
                               phoneDone.getWidth3() / 2);
                phoneDone.setListener(this);
                dialog = new Checkbox(
                    contents, "Notify Me", 0);
                final Vector order = new Vector();
                order.addElement(phoneField);
                order.addElement(phoneDone);
                dialog.setFocusOrder(order);
                // Layer 10: back with events 10 pops this dialog and shows the register menu
                // again.
                dialog.setLayer(this, 10);
                dialog.setFocused(phoneField);
                host.push(dialog);
                host.invalidate();
            }
            else if (source.getIndex() == 1)
            {
                TextItem intro = null;

                int loc = 0;
                if (AppConfig.textIntro)
                {
                    intro = new TextItem("Press the OK button to enter text.",
                    5,
                        0,
                        AppConfig.medFont.stringWidth("Press the OK button to enter text."),
                        AppConfig.medFont,
                        0);
                    loc += intro.getHeight2() + 5 +
                               AppConfig.fontHeightMod;
                }

                final TextItem confirmLabel = UiHelper.createLabel("Confirm Number:",
                        AppConfig.medFont, 5, loc, 0);

                loc += confirmLabel.getHeight2() + 2;
                // Same layout as the phone dialog, with a code field and its own Done button that
                // handle checks only for emptiness.
                confirmField = new ui.TextField(7, AppConfig.medFont,
                        4, 5, loc, -1);

                confirmField.setListener(this);
                loc += confirmField.getHeight2() + 2;
                confirmDone = new Button(
                                         confirmField.getWidth3() / 2, loc,
                                         "Done");
                // The last slot stays empty when there is no intro text.
                final Container contents = new Container(
                0, 0, new Widget[]
                {
                confirmLabel, confirmField,
                confirmDone, intro
                }, 10, 0);
                contents.setLayer(this, 0);
                confirmDone.setX(contents.getWidth3() / 2 -
                                 confirmDone.getWidth3() / 2);
                confirmDone.setListener(this);
                dialog = new Checkbox(
                    contents, "Registration", 0);
                final Vector order = new Vector();
                order.addElement(confirmField);
                order.addElement(confirmDone);
                dialog.setFocusOrder(order);
                dialog.setFocused(confirmField);
                host.push(dialog);
                host.invalidate();
            }
            else
            {
                host.showAlert(this, "Registration Help"
                               , "To register your phone "
                 + "to receive notifications you need to enter your "
                 + "phone number in the \"Enter Phone #\" section."
                 + "\n\n"
                 + "You will then receive a text message containing "
                 + "a confirmation code. Enter this code into the "
                 + "\"Confirm\" screen. When the code is accepted you "
                 + "can choose the kind of notifications you are "
                 + "interested in."
                 , null);
            }
            return;
        }

        // A location was picked: build its alert type checkboxes.
        final NotifyMeMenu menu = host.helpMenu;
        // Converts the picked list row to an index into settings.locations. Every field below is
        // written on host.helpMenu, the object whose handle will later read the boxes and
        // selectedLocation.
        final int index = manager.toListIndex(source.getSelectedIndex());
        menu.selectedLocation = index;
        final String WARNINGS = "Warnings: ";
        final String WATCHES = "Watches: ";
        final String ADVISORY = "Advisory: ";
        final String LIGHTNING = "Lightning: ";
        int scalar = 5;
        final Font font = AppConfig.smallFont;
        // All boxes share one x, the width of the lightning label plus 5, plus scalar 5, so they
        // sit in a single column right of the labels.
        int txtWidth = font.stringWidth(LIGHTNING) + 5;

        String title = menu.settings.locations[index].code;

        if (AppConfig.hasSprintLbs && index == 0)
        {
            title = "Mobile Location";
        }
        CheckBox cb;

        final TextItem warningsLabel = UiHelper.createLabel(WARNINGS,
            font, 5, 2, 0);

        cb = new CheckBox(txtWidth + scalar, 2);
        menu.warningsBox = cb;
        // Each box starts checked when its bit is set in the stored mask, so pressing Done without
        // changes gives an equal mask and no request.
        if ((menu.settings.locations[index].frameCount & 1)
            != 0)
        {
            cb.setSelected(true);
        }
        int loc = 2;

        // Rows are stacked from y 2 downward by each label's height.
        loc += warningsLabel.getHeight2();

        final TextItem watchesLabel = UiHelper.createLabel(WATCHES,
            font, 5, loc, 0);

        cb = new CheckBox(txtWidth + scalar, loc);
        menu.watchesBox = cb;
        if ((menu.settings.locations[index].frameCount & 2)
            != 0)
        {
            cb.setSelected(true);
        }

        loc += watchesLabel.getHeight2();
        final TextItem advisoryLabel = UiHelper.createLabel(ADVISORY,
            font, 5, loc, 0);
        cb = new CheckBox(txtWidth + scalar, loc);
        menu.advisoryBox = cb;
        if ((menu.settings.locations[index].frameCount & 4)
            != 0)
        {
            cb.setSelected(true);
        }

        loc += advisoryLabel.getHeight2();
        final TextItem lightningLabel = UiHelper.createLabel(
            LIGHTNING, font, 5, loc, 0);
        cb = new CheckBox(txtWidth + scalar, loc);
        menu.lightningBox = cb;
        if ((menu.settings.locations[index].frameCount
             & 8)
            != 0)
        {
            cb.setSelected(true);
        }
        // The button goes below the last row, using the font height plus fontHeightMod and one
        // pixel.
        loc += font.getHeight() + AppConfig.fontHeightMod + 1;
        menu.alertsDone = new Button(5, loc, "Done");

        menu.alertsDone.setListener(menu);
        final Container contents = new Container(
            0, 0, new Widget[]
            {
            warningsLabel, menu.warningsBox,
            watchesLabel, menu.watchesBox,
            advisoryLabel, menu.advisoryBox,
            lightningLabel, menu.lightningBox,
            menu.alertsDone
        }, 6, 0);

        contents.setLayer(menu, 0);
        menu.alertsDone.setX(contents.getWidth3() / 2 -
                        menu.alertsDone.getWidth3() / 2);
        menu.warningsBox.layout(warningsLabel);
        menu.watchesBox.layout(watchesLabel);
        menu.advisoryBox.layout(advisoryLabel);
        menu.lightningBox.layout(lightningLabel);

        // Focus starts on the warnings box and moves through the four boxes, then Done.
        menu.dialog = new Checkbox(contents, title, 0);
        menu.dialog.setFocused(menu.warningsBox);
        final Vector order2 = new Vector();
        order2.addElement(menu.warningsBox);
        order2.addElement(menu.watchesBox);
        order2.addElement(menu.advisoryBox);
        order2.addElement(menu.lightningBox);
        order2.addElement(menu.alertsDone);
        menu.dialog.setFocusOrder(order2);

        // Pressing help in this dialog reaches the onCommand branch for widgets outside the
        // location picker, which toggles the alert-type help.
        menu.host.addCommand(UiHelper.helpCommand);

        menu.host.push(menu.dialog);
        menu.host.invalidate();
    }

    /**
     * Rewrites slot 2 of the shared static notifyOptions array and returns that same array, so
     * every menu built from it shows the new label; the two tests are complements, so exactly one
     * assignment runs.
     */
    private String[] updateToggleLabel()
    {
        if ((settings.flags & 1) != 0)
        {
            app.ui.MainScreen.notifyOptions[2] = "Disable Notify";
        }
         
        else if ((settings.flags & 1) == 0)
        {
            app.ui.MainScreen.notifyOptions[2] = "Enable Notify";
        }
        return app.ui.MainScreen.notifyOptions;
    }

    /**
     * Refreshes the settings list items in place after the flags may have changed, then shows
     * settings.text.
     */
    public final void showNotificationsInfo()
    {
        ((ChoiceList) settingsMenu.getFocused()).setItems
                (updateToggleLabel());
        ((ChoiceList) settingsMenu.getFocused()).invalidate();
        host.showAlert(this, "Notifications:", settings.text, null);
    }

    public final void showSnoozeInfo()
    {
        ((ChoiceList) settingsMenu.getFocused()).setItems
                (updateToggleLabel());
        ((ChoiceList) settingsMenu.getFocused()).invalidate();
        host.showAlert(this, "Snooze:", settings.text, null);
    }

    /**
     * Branches are tested in order (Buy, Go, help, Next, back) and several return early; anything
     * left falls through to a final invalidate.
     */
    public final void onCommand(Command c, Widget p, int events)
    {
        
        if (c == UiHelper.buyCommand)
        {
            worker.midlet.launchBuyPage(false);
            return;
        }
        
        // Go with events 13 is OK on the Notify Me intro alert; simple registration sends request
        // 19, otherwise the register menu is shown unless in demo mode.
        if (c == Commands.goCommand && events == 13)
        {
            host.popAndRedraw();
            host.removeCommand(UiHelper.buyCommand);
            host.setLastAlert((Checkbox) null);
            
            
            if (AppConfig.notifyMeSimpleReg) {
                Request r;
                r = new Request(19, this);
                worker.buildRequest(r);
            } else if (!AppConfig.demoMode) {
                host.form.removeChild(host.currentMenu);
                showRegisterMenu();
                return;
            }
        } else if (c == Commands.goCommand) {
            this.onCommand(UiHelper.backCommand, p, events);
            return;
        }
        
        if (c == UiHelper.helpCommand && events == 26)
        {
            String message = "Select a location to configure alert types. "
                            + "Locations marked with an 'X' "
                            + "have been set to receive Notifications. ";
            
            if (AppConfig.hasSprintLbs) {
                message = message + "\n Press the 'Mobile Location' item to "
                                  + "configure alerts for "
                                  + "your last known location. Note that "
                                  + "this location is updated when you "
                                  + "select 'Mobile Location' in the "
                                  + "manage locations screen.";
            }
            helpDialog = host.showAlert(this, "Notify Help",
                                        message, null);
            return;
        }
        // Help from a widget not inside the location picker toggles the alert-type help popup.
        if (p.getParent() != manager.getLocationPicker()
            && c == UiHelper.helpCommand)
        {
            if (helpDialog != null)
            {
                host.popAndRedraw();
                helpDialog = null;
                host.invalidate();
                return;
            }
            helpDialog = host.showAlert(this, "Notify Help",
                                        "You may specify any "
                                        + "combination of notifications "
                                        + "for this location. Your settings "
                                        + "will be saved on the server. You may "
                                        + "review your settings for all "
                                        + "locations using the \"Review "
                                        + "Settings\" option in the \"Notify Me\" menu."
                                        , null);
            return;
        }
        
        // Next or events 12 ends registration: reregNeeded is saved so later visits skip it, two
        // popups are removed, and the settings menu is rebuilt so a back from the location list
        // has somewhere to return.
        if (c == Commands.nextCommand || events == 12)
        {
            host.removeCommand(Commands.nextCommand);
            settings.reregNeeded = true;
            settings.save(); 
            host.popAndRedraw();
            host.popAndRedraw();
            
            settingsMenu = host.createMenu(
                "Notifications",
                updateToggleLabel(), this, false);
            settingsMenu.setLayer(this, 25);
            ((ChoiceList) settingsMenu.getFocused()).setSelectedIndex(0);
            
            host.getForm().removeChild(host.currentMenu);
            host.showMenuScreen("Notify me for...", this, this, false, 1);
            host.addCommand(UiHelper.helpCommand);
            manager.locationList.setLayer(this, 26);
            host.markDirty();
            host.invalidate();
            return;
        }
        
        if (c == UiHelper.backCommand)
        {
            // Leaving the track menu restores the worker mode saved when it was opened.
            if (events == 41)
            {
                host.setCurrentMenu(mainMenu);
                SettingsStore.getInstance().setBusy(false);
                worker.setMode(savedIndex);
                return;
            }
            
            // Back from the register menu (24) or settings menu (25) returns to the main menu and
            // clears the busy state.
            if (events == 24
                || events == 25)
            {
                host.setCurrentMenu(mainMenu);
                SettingsStore.getInstance().setBusy(false);
                return;
            }
            if (helpDialog != null && p == helpDialog.getFocused())
            {
                host.popAndRedraw();
                helpDialog = null;
                host.invalidate();
                return;
            }
            // Events 22 or 26 return to the settings menu.
            if (events == 22 || events == 26)
            {
                host.setCurrentMenu(settingsMenu);
                return;
            }
            // Events 11 pops one popup; if the focused widget belongs to registeredDialog, a
            // second pop follows and the register menu moves to its Confirm row.
            if (events == 11)
            {
                host.popAndRedraw();
                if (registeredDialog
                    != null && p == registeredDialog.getFocused())
                {
                    host.popAndRedraw();
                    ((ChoiceList) registerMenu.getFocused())
                            .setSelectedIndex(
                            1);
                }
                host.invalidate();
                return;
            }
            if (events == 10)
            {
                host.popAndRedraw();
                showRegisterMenu();
                return;
            }
            if (events == 13 && AppConfig.demoMode)
            {
                host.removeCommand(UiHelper.buyCommand);
                host.popAndRedraw();
                host.invalidate();
                return;
            }
            // Any other back on a widget that has a parent closes the top popup.
            if (p.hasParent())
            {
                host.popAndRedraw();
                host.invalidate();
                return;
            }
            // Back on the worker's location list returns to the settings menu.
            LocationManager loader = worker.getLoader();
            if (p == loader.locationList)
            {
                host.setCurrentMenu(settingsMenu);
                return;
            }
        }
        host.invalidate();
    }

}
