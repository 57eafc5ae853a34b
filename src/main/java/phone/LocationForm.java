/*
 * Collects the home location at startup and sends a registration Request through the
 * RequestWorker. Depending on config flags, the constructor either builds a request at once from
 * stored settings or pushes a zip-code form or a phone-number form onto the MainScreen. The Done
 * button and the text field's action both call handle, which checks the input length, shows an
 * error popup if it is wrong, and otherwise fills in a Request. sendRequest keeps its arguments in
 * pendingPhone and pendingZip so onCommand can send them again once the yes command sets
 * confirmed. onCommand also pops popups and restores the exit and back commands.
 */
package phone;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;

import app.ui.Commands;
import app.ui.UiHelper;
import app.weather.AppConfig;
import app.weather.Request;
import app.weather.SettingsStore;
import ui.Button;
import ui.Checkbox;
import ui.CommandListener2;
import ui.Container;
import ui.EventHandler;
import ui.Screen;
import ui.TextField;
import ui.TextFieldListener;
import ui.TextItem;
import ui.Widget;

public final class LocationForm extends Container implements EventHandler, TextFieldListener, CommandListener2 {
    private MainScreen canvas;
    private RequestWorker navigator;
    private Checkbox homeForm;
    private Checkbox phoneForm;
    private SettingsStore settings;
    private TextField zipField;
    public TextField phoneField;
    private Button doneButton;
    private boolean confirmed = false;
    private String pendingPhone = null;
    private String pendingZip = null;

    public LocationForm(RequestWorker navigator, SettingsStore settings, MainScreen canvas, boolean retry) {
        this.canvas = canvas;
        this.settings = settings;
        this.navigator = navigator;
        if (AppConfig.cmdPlaceholder) {
            canvas.addCommand(UiHelper.emptyCommand);
        }

        if (!AppConfig.noExit && !retry) {
            canvas.addCommand(Commands.exitCommand2);
        }

        ((Canvas) canvas).setCommandListener(canvas);
        Request request;
        // This branch handles the location-service flow; when noLws or cellmania is set, or soLinc
        // is set on a first pass, the phone form in the else branch is shown instead.
        if (!AppConfig.noLws && !AppConfig.cellmania && (!AppConfig.soLinc || retry)) {
            // On a first pass with the copy flag set, the request goes out at once and no form is
            // shown.
            if (AppConfig.hasSprintLbsCopy && !retry) {
                (request = new Request(0, this)).sprintMode = true;
                request.title = AppConfig.areg;
                request.regCode = AppConfig.subNo;
                request.overwriteCode = "1";
                if (AppConfig.key != null) {
                    request.status = AppConfig.key;
                }

                navigator.buildRequest(request);
            } else if (retry || AppConfig.areg != null) {
                // The stored zip is reused only when it is exactly 5 characters long;
                // carrierDeviceId, if set, replaces subNo as the registration code. If neither
                // retry nor areg applies, this branch shows nothing.
                if (AppConfig.isConvertable && settings.zipCode != null && settings.zipCode.length() == 5) {
                    (request = new Request(0, this)).overwriteCode = "1";
                    request.title = AppConfig.areg;
                    request.regCode = AppConfig.subNo;
                    request.ulocSpec = settings.zipCode;
                    if (AppConfig.carrierDeviceId != null) {
                        request.regCode = AppConfig.carrierDeviceId;
                    }

                    if (AppConfig.key != null) {
                        request.status = AppConfig.key;
                    }

                    navigator.buildRequest(request);
                } else {
                    this.showZipForm();
                }
            }
        } else {
            Font font = AppConfig.medFont;
            Font fieldFont = AppConfig.medFont;
            if (AppConfig.mapOKKey) {
                this.canvas.addCommand(Commands.okCommand);
            }

            if (AppConfig.blankSoftKey) {
                this.canvas.removeCommand(UiHelper.emptyCommand);
            }

            TextItem prompt = new TextItem("", 5, 2, font.stringWidth(""), font, 0);
            int y = 2 + (font.getHeight() + AppConfig.fontHeightMod);
            this.phoneField = new TextField(10, fieldFont, 4, 5, y, -1);
            this.phoneField.setListener((TextFieldListener) this);
            y += font.getHeight() + 4 + AppConfig.fontHeightMod;
            this.doneButton = new Button(5, y, "Done");
            this.doneButton.setListener((EventHandler) this);
            Vector focusOrder;
            (focusOrder = new Vector()).addElement(this.phoneField);
            focusOrder.addElement(this.doneButton);
            Widget[] widgets;
            (widgets = new Widget[5])[0] = prompt;
            widgets[1] = this.phoneField;
            widgets[2] = this.doneButton;
            Widget panel;
            // The panel is capped at the popup's preferred width so the form fits inside it.
            if ((panel = new Container(0, 0, widgets, 10, 0)).getWidth3() > Checkbox.getPreferredWidth(0)) {
                panel.setWidth(Checkbox.getPreferredWidth(0));
            }

            this.canvas.peekWidget().focusNext(false);
            // Centres the button, for example a 160-wide panel and a 40-wide button give x = 60.
            this.doneButton.setX(panel.getWidth3() / 2 - this.doneButton.getWidth3() / 2);
            this.phoneForm = new Checkbox(panel, AppConfig.brandName, 0, false);
            this.phoneForm.setFocusOrder(focusOrder);
            this.phoneForm.setLayer(this, 11);
            this.canvas.push(this.phoneForm);
            this.canvas.requestRepaint();
        }

        if (!AppConfig.soLinc && "".length() > 0 && settings.isLocationEmpty()) {
            String message = "".trim();
            if (AppConfig.noLws) {
                message = "".trim();
            }

            canvas.showAlert(this, "Welcome!", message, (Command)null);
        }

    }

    /**
     * overwriteCode is "0" on the first no-LWS attempt with a phone number entered, and "1" once
     * the yes command has set confirmed. With a zip form present the zip text is sent as ulocSpec;
     * otherwise the given spec and label are used.
     */
    private void sendRequest(String spec, String label) {
        this.pendingPhone = spec;
        this.pendingZip = label;
        Request request;
        (request = new Request(0, null)).overwriteCode = "1";
        if (AppConfig.noLws && this.phoneField.getText() != null && !this.confirmed) {
            request.overwriteCode = "0";
        }

        request.title = AppConfig.areg;
        request.notifyPhone = this.phoneField.getText();
        if (AppConfig.noLws) {
            request.regCode = this.phoneField.getText();
        }

        if (this.zipField != null) {
            request.ulocSpec = this.zipField.getText();
        } else {
            request.spec = spec;
            request.label = label;
        }

        request.source = this;
        this.navigator.buildRequest(request);
    }

    /**
     * Builds the zip form: an optional intro line, then the label and field on one row, then the
     * Done button below, with the form pushed over the canvas. focusOrder makes the field take
     * focus first and the button second.
     */
    private void showZipForm() {
        int y = 0;
        Font font = AppConfig.medFont;
        Font fieldFont = AppConfig.medFont;
        y += 5;
        Widget intro = null;
        if (AppConfig.mapOKKey) {
            this.canvas.addCommand(Commands.okCommand);
        }

        if (AppConfig.blankSoftKey) {
            this.canvas.removeCommand(UiHelper.emptyCommand);
        }

        if (AppConfig.textIntro) {
            intro = new TextItem("Press the OK button to enter text.", 5, 5, font.stringWidth("Press the OK button to enter text."), font, 0);
            // The label row moves down below the intro by the intro's height plus 5 and the font
            // adjustment.
            y = 5 + (intro.getHeight2() + 5 + AppConfig.fontHeightMod);
        }

        String labelText = "Zipcode: ";
        Widget zipLabel = new TextItem(labelText, 5, y, font.stringWidth(labelText), font, 0);
        int fieldX = 5 + zipLabel.getWidth3();
        this.zipField = new TextField(5, fieldFont, 4, fieldX, y, -1);
        this.canvas.getHeight();
        this.canvas.getWidth();
        this.zipField.setListener((TextFieldListener) this);
        y += font.getHeight() + 5 + AppConfig.fontHeightMod;
        this.doneButton = new Button(5, y, "Done");
        this.doneButton.setListener((EventHandler) this);
        Vector focusOrder;
        (focusOrder = new Vector()).addElement(this.zipField);
        focusOrder.addElement(this.doneButton);
        Widget[] widgets;
        (widgets = new Widget[4])[0] = zipLabel;
        widgets[1] = this.zipField;
        widgets[2] = this.doneButton;
        if (AppConfig.textIntro) {
            widgets[3] = intro;
        }

        Widget panel;
        if ((panel = new Container(0, 0, widgets, 10, 0)).getWidth3() > Checkbox.getPreferredWidth(0)) {
            panel.setWidth(Checkbox.getPreferredWidth(0));
        }

        this.canvas.peekWidget().focusNext(false);
        this.doneButton.setX(panel.getWidth3() / 2 - this.doneButton.getWidth3() / 2);
        this.homeForm = new Checkbox(panel, "Home location:", 0, false);
        this.homeForm.setFocusOrder(focusOrder);
        this.homeForm.setLayer(this, 11);
        this.canvas.push(this.homeForm);
        this.canvas.markDirty();
        this.canvas.requestRepaint();

    }

    /**
     * Treats the field's action like a press of Done.
     */
    public final void onTextFieldAction(TextField field) {
        this.handle(this.doneButton);
    }

    /**
     * Swaps exit for back so that the back branch in onCommand can pop this popup and put exit
     * back.
     */
    private void showError(String title, String message) {
        Checkbox popup = UiHelper.createPopup(title, message);
        this.canvas.push(popup);
        popup.setLayer(this, 11);
        if (!AppConfig.addExit) {
            this.canvas.removeCommand(Commands.exitCommand2);
        }

        this.canvas.addCommand(UiHelper.backCommand);
        this.canvas.requestRepaint();
    }

    /**
     * The zip path runs when there is no phone form or the zip form is on top; otherwise the phone
     * number is checked. Only the length is checked: 5 characters for a zip, 10 for a phone
     * number.
     */
    public final void handle(Button button) {
        Request request = new Request(0, this);
        if (this.phoneField == null || this.canvas.peekWidget() == this.homeForm) {
            String zip = "";
            if (this.zipField != null) {
                if (this.zipField.getText().length() != 5) {
                    this.showError("Format Error", "Enter a 5-digit zipcode to initialize " + AppConfig.midletName + ".\n");
                    return ;
                }

                zip = this.zipField.getText();
            }

            // When only one of the two forms exists, the request is built here directly; when both
            // exist, sendRequest also attaches the phone number.
            if (this.phoneField == null || this.zipField == null) {
                request.overwriteCode = "1";
                if (AppConfig.noLws && this.phoneField != null && !this.confirmed) {
                    request.overwriteCode = "0";
                }

                request.title = AppConfig.areg;
                request.regCode = AppConfig.subNo;
                if (this.zipField != null) {
                    request.ulocSpec = zip;
                }

                if (AppConfig.noLws) {
                    request.regCode = this.phoneField.getText();
                }

                // carrierDeviceId takes priority over both subNo and the phone text as the
                // registration code.
                if (AppConfig.carrierDeviceId != null) {
                    request.regCode = AppConfig.carrierDeviceId;
                }

                if (AppConfig.key != null) {
                    request.status = AppConfig.key;
                }

                this.navigator.buildRequest(request);
            } else {
                this.sendRequest(null, null);
            }
        } else {
            if (this.phoneField.getText().length() != 10) {
                this.showError("Format Error", "Please enter your ten digit phone number with the area code first and without the leading 1.");
                return;
            }

            this.sendRequest(null, null);
        }

    }

    /**
     * Command ids 40 and 19 pop the top widget and either open a fresh form in retry mode or show
     * the zip form if it is not already on top.
     */
    public final void onCommand(Command command, Widget source, int id) {
        if (id == 40 || id == 19) {
            this.canvas.popAndRedraw();
            if (!AppConfig.noLws && !AppConfig.cellmania && !AppConfig.soLinc) {
                new LocationForm(this.navigator, this.settings, this.canvas, true);
            } else if (((Screen) this.navigator.display).peekWidget() != this.homeForm) {
                this.showZipForm();
                this.canvas.removeCommand(Commands.exitCommand2);
                this.canvas.addCommand(UiHelper.backCommand);
            }
        } else if ((command == Commands.okCommand || command == UiHelper.yesCommand) && command == UiHelper.yesCommand) {
            // confirmed must be set before the resend so sendRequest uses overwriteCode "1" this
            // time.
            this.confirmed = true;
            this.canvas.removeCommand(UiHelper.yesCommand);
            this.canvas.popAndRedraw();
            this.sendRequest(this.pendingPhone, this.pendingZip);
        } else if (command == UiHelper.backCommand || command == Commands.goCommand) {
            this.canvas.popAndRedraw();
            this.canvas.removeCommand(UiHelper.backCommand);
            this.canvas.removeCommand(UiHelper.yesCommand);
            if (!AppConfig.noExit) {
                this.canvas.addCommand(Commands.exitCommand2);
            }

            ((Canvas) this.canvas).repaint();
        }

    }
}
