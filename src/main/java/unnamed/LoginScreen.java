/*
 * Login and registration screen: builds a form, registers the device with the service, then loads
 * configuration and branding before it moves to the main menu. The form can hold an intro text, a
 * code entry field (built only when no follow-me location is given), a list of records from
 * settings, and a done button, all wrapped in a collapsible panel. When skippable is false the
 * panel is never attached and onStart sends the registration at once. The register response stores
 * credentials and sends an update request. The update response applies the config and either
 * fetches branding or opens the menu. The brand response saves the brand and also opens the menu.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;

import galveMex.AppStrings;
import galveMex.GalveMexMidlet;
import galveMex.ProgressBarItem;
import galveMex.ServiceActions;
import galveMex.UiConfig;

public final class LoginScreen extends AppScreen
implements SelectionListener, SelectionListener2, ResultListener4 {

    /**
     * Wrapper pushed onto the display when the view is attached; form is its content.
     */
    private CollapsibleItem panel; 
    private WidgetContainer form;
    private TextInput pinField;
    private TextButton actionButton;
    private ChoiceItem locationChoice;
    private RecordList settings;
    /**
     * When false, the form is never shown and only the progress screen of the request appears.
     */
    private boolean skippable = true;

    /**
     * Key of the chosen settings record; it is sent as promoId only when settings has records.
     */
    private String promoId;
    /**
     * When non-null, no entry field is built, and this value comes first for the uloc parameter.
     */
    private String followMeLocation = null;

    private boolean pending = false;

    protected LoginScreen(BaseScreen parent, RecordList settings, String location) {
        super(parent);
        this.settings = settings;
        this.followMeLocation = location;

        // True only when no city is stored and either no follow-me location is given or there are
        // records to pick from. For example, with an empty city, a follow-me location and zero
        // records, it is false, so the request goes out without user input.
        this.skippable = AppUtil.isNullOrEmpty(resources.cityName) 
        && (this.followMeLocation == null || settings.count > 0);

        // Running vertical position; each row adds its own height plus rowSpacing.
        int y = 2 * UiSettings.verticalWidgetSpacing;
        int rowSpacing = 2 * UiSettings.verticalWidgetSpacing;
        // Empty placeholders, so both variables are assigned even when the intro is off.
        Widget textfieldLabel = new WrappedText("");
        Widget textfieldHelp = new WrappedText("");

        if (UiSettings.textFieldIntro) {
            // With no split point the whole message becomes one block. Otherwise the text before
            // the split becomes the label, the character at the split is dropped, and the rest
            // becomes help placed at the label's bottom.
            int split = AppUtil.findSplitPoint(Labels.textfieldMessage);
            if (split == -1) {
                textfieldLabel = new WrappedText(Labels.textfieldMessage, 0, y,
                    UiSettings.smallFont);
                y += textfieldLabel.getHeight2() + rowSpacing;
            } else {
                textfieldLabel = new WrappedText(
                    Labels.textfieldMessage.substring(0, split), 0, y, UiSettings.smallFont);
                textfieldHelp = new WrappedText(
                    Labels.textfieldMessage.substring(split + 1), 0, textfieldLabel.getBottom(),
                    UiSettings.smallFont);
                y += textfieldLabel.getHeight2() + textfieldHelp.getHeight2() + rowSpacing;
            }
        }

        Vector widgets = new Vector();
        Vector selectable = new Vector();

        if (this.followMeLocation == null) {

            WrappedText textfieldPrompt =
                new WrappedText(AppStrings.entryPrompt  + " ", 0, y);

            // Postal entry puts the field on its own row below the prompt, with the configured
            // length and constraints; otherwise the field sits beside the prompt on the same row.
            if (AppConfig.postalEntry) {
                y += textfieldPrompt.getHeight2() + rowSpacing;
                pinField = new TextInput(AppConfig.postalLength, UiSettings.smallFont,
                    AppConfig.postalConstraints, 0, y);
                if (AppConfig.postalAllowSpaces) {
                    pinField.allowSpaces = true;
                }
                if (AppConfig.postalSpecialChars.length() > 0) {
                    pinField.setAllowedChars(AppConfig.postalSpecialChars);
                }
            } else {
                pinField = new TextInput(5, UiSettings.smallFont, 4,
                    textfieldPrompt.getRight(), textfieldPrompt.getPosY());
            }
            // In the postal case y has already passed the prompt, so this moves below the field
            // itself.
            y += pinField.getHeight2() + rowSpacing;

            widgets.addElement(textfieldPrompt);
            widgets.addElement(pinField);

            selectable.addElement(pinField);

            pinField.setListener(this);
        }

        // The record section exists only when settings has at least one record; keys and values
        // are used as parallel arrays by index.
        if (settings.count > 0) {

            // Each prompt's width is its exact string width at the small font.
            WrappedText locationPrompt =
                    new WrappedText(AppStrings.locationPrompt, 0, y + 1,
                        UiSettings.smallFont.stringWidth(AppStrings.locationPrompt),
                        UiSettings.smallFont.getHeight(), UiSettings.smallFont,
                        0);

            y += locationPrompt.getHeight2() + rowSpacing;

            WrappedText prompt =
                    new WrappedText(AppStrings.promoPrompt, 0, y + 1,
                        UiSettings.smallFont.stringWidth(AppStrings.promoPrompt),
                        UiSettings.smallFont.getHeight(), UiSettings.smallFont,
                        0);

            y += prompt.getHeight2() + rowSpacing;

            locationChoice =
                new ChoiceItem(0, y, settings.values, AppStrings.choiceLabel);
            // The first record is preselected and promoId is set to keys[0], so the two agree
            // before any selection.
            locationChoice.setSelectedIndex(0);
            // The list is capped at the panel's maximum width.
            locationChoice.setWidth(
                Math.min(CollapsibleItem.maxWidth(), locationChoice.getWidth2()));
            promoId = settings.keys[0];

            y += locationChoice.getHeight2() + rowSpacing;

            actionButton = new TextButton(0, y, Labels.done);

            widgets.addElement(locationPrompt);
            widgets.addElement(prompt);
            widgets.addElement(locationChoice);
            selectable.addElement(locationChoice);
        }

        // The button goes below all rows at the final y.
        actionButton = new TextButton(0, y, Labels.done);

        widgets.addElement(actionButton);
        selectable.addElement(actionButton);

        // Intro texts are added only to widgets and not to selectable, so they never take focus.
        if (UiSettings.textFieldIntro) {
            widgets.addElement(textfieldLabel);
            widgets.addElement(textfieldHelp);
        }

        Widget[] items = new Widget[widgets.size()];
        widgets.copyInto(items);

        form = new WidgetContainer(0, 0, items, 5, 5);
        actionButton.setListener(this);
        // Center the button horizontally in the form.
        actionButton.setPosX((form.getInnerWidth() - actionButton.getWidth2()) / 2);

        // Focus order is entry field, then record list, then button, for whichever of these exist.
        form.setChildren(selectable);
        panel = new CollapsibleItem(form, AppStrings.pageTitle, 0);
        panel.setCenterOnResize(true);
    }

    /**
     * While this screen is active the panel is not selectable. The first command is chosen by the
     * entry field when it has focus. A non-skippable screen sends the registration right away,
     * without a promoId.
     */
    protected final void onStart() {
        panel.setSelectable(false);
        if (form.getFocused() == pinField) {
            AppUtil.updateFirstCommand(display, form, pinField);
        } else {
            ((GameScreen) display).addCommand(AppUtil.primaryCommand);
        }
        if (!skippable) {
            sendRequest(false);
        }
    }

    /**
     * Undoes onStart: makes the panel selectable again and removes the primary command.
     */
    protected final void onStop() {
        panel.setSelectable(true);
        ((GameScreen) display).removeCommand(AppUtil.primaryCommand);
    }

    /**
     * attachView and detachView act only when skippable, so a non-skippable screen never shows the
     * panel.
     */
    protected final void attachView() {
        if (skippable) {
            ((GameScreen) display).pushScreen(panel);
        }
    }

    protected final void detachView() {
        if (skippable) {
            ((GameScreen) display).removeScreen(panel);
        }
    }

    /**
     * Only the entry field is checked. Without one (follow-me case) this always passes. On empty
     * text it focuses the field, pushes a message dialog and returns false.
     */
    private boolean validateInput() {
        if (pinField != null &&
            pinField.getText().length() == 0) {
            form.setFocus(pinField);
            MessageDialog message = new MessageDialog(this, AppStrings.emptyInputTitle,
                AppStrings.emptyInputMessage);
            display.pushState(message);
            return false;
        }
        return true;
    }

    /**
     * The secondary command exits the app. The back command opens the settings screen. The toggle
     * command deletes a character from the entry field. The empty command opens a choice menu when
     * it comes from the record list, or validates and sends the request when it comes from the
     * button. The backspace command stores credentials when the app is convertible, then makes the
     * platform request.
     */
    public final boolean handleCommand(Command command, Widget source) {
        // If widget has a function then have the widget use it.
        // Otherwise handle the command at page level.
        if (source != null && source.handleCommand(command)) {
            return true;
        } else if (command == AppUtil.secondaryCommand) {
            dismissDialog();
            app.exit();
        } else if (command == AppUtil.backCommand) {
            SettingsScreen2 site = new SettingsScreen2(this, display);
            display.pushState(site);
        } else if (command == AppUtil.toggleCommand) {
            pinField.deleteChar();
        } else if (command == AppUtil.emptyCommand && source == locationChoice) {
            ChoiceOptions basic = new ChoiceOptions();
            basic.setImage(((GameScreen) display).theme.image);
            basic.visible = basic.dirty = true;
            // The menu opens on the current selection and reports the pick to onSelect.
            ChoiceMenuState menu =
                new ChoiceMenuState(this, locationChoice.getChoices(),
                    locationChoice.getLabel(), basic);
            menu.selectItem(locationChoice.getSelectedIndex());
            menu.setChoiceListener(this);
            display.pushState(menu);
        } else if (command == AppUtil.emptyCommand && source == actionButton) {
            if (validateInput()) {
                // promoId is included only when records exist.
                sendRequest(settings.count > 0);
            }
        } else if (command == AppUtil.backspaceCommand) {
            if (AppConfig.isConvertible) {
                try {
                    app.storeCredentials();
                } catch (AppException ex) {
                    // A storage failure is reported, but the platform request below still runs.
                    onError(this, ex, this);
                }
            }
            AppUtil.requestPlatform(app, AppConfig.platformRequestExit || AppConfig.isConvertible);
        } else {
            return false;
        }
        return true;
    }

    public final void onSizeChanged(int width, int height) {
        // Rebuild the screen for the new size, keeping the input and the focus.
        if (skippable) {
            // A fresh screen is built with the same arguments, so layout uses the new size. Entry
            // text, list selection and focus are copied over before it is pushed.
            LoginScreen extra = new LoginScreen(parent, settings, followMeLocation);
            if (pinField != null) {
                extra.pinField.setText(pinField.getText());
            }
            if (locationChoice != null) {
                extra.locationChoice.setSelectedIndex(locationChoice.getSelectedIndex());
            }
            if (panel.getFocused() == pinField) {
                extra.panel.setFocus(extra.pinField);
            } else if (panel.getFocused() == locationChoice) {
                extra.panel.setFocus(extra.locationChoice);
            } else if (panel.getFocused() == actionButton) {
                extra.panel.setFocus(extra.actionButton);
            }
            display.pushState(extra);
        }
    }

    public final boolean handleKey(int key, boolean repeat) {
        // The back key exits only when a follow-me location is given and records exist; otherwise
        // the key is not handled here.
        if (followMeLocation == null || settings.count <= 0) {
            return false;
        } else if (!repeat && key == UiSettings.backKeyCode) {
            dismissDialog();
            app.exit();
            return true;
        }
        return super.handleKey(key, repeat);
    }

    /**
     * For a non-skippable screen the progress screen gets the exit command and is nested. Errors
     * are suppressed, so handleError shows the retry dialog for codes 3 and 4.
     */
    private void sendRequest(boolean offers) {
        HttpRequest req = new HttpRequest();
        ScreenWrapper screen = new ScreenWrapper(this, req, new ProgressBarItem());
        if (!skippable) {
            screen.setPrimaryCommand(AppUtil.secondaryCommand);
            screen.markNested(true);
            req.suppressErrors = true;
        }

        req.put("req", ServiceActions.registerAction);

        if (AppConfig.forceTcp) {
            req.putAll(AppConfig.tcpOptionalParams);
        }

        // Later sources of the subscriber code override earlier ones.
        String code = null;
        if (AppConfig.randomSubscriberNumber) {
            Random random = new Random();
            // Random code: the absolute value of a random long, written in base 36.
            code = Long.toString(Math.abs(random.nextLong()), 36);
        }

        if (AppConfig.subNo != null) {
            code = AppConfig.subNo;
        }

        if (AppConfig.carrierDeviceId != null) {
            code = AppConfig.carrierDeviceId;
        }

        // An empty or missing code is left out of the request.
        if (code != null && code.length() > 0) {
            req.put("code", code);
        }

        if (AppConfig.key != null && AppConfig.key.length() > 0) {
            req.put("pin", AppConfig.key);
        }

        if (offers) {
            req.put("promoId", promoId);
        }

        // uloc comes from the follow-me location, then the typed text, then the stored city. If
        // all are blank the parameter is omitted.
        if (!AppUtil.isBlank(followMeLocation)) {
            req.put("uloc", followMeLocation);
        } else if (pinField != null && !AppUtil.isBlank(pinField.getText())) {
            req.put("uloc", pinField.getText());
        } else if (!AppUtil.isBlank(resources.cityName)) {
            req.put("uloc", resources.cityName);
        }

        // The reply comes back to onStateEntered, or to handleError on failure.
        transitionHandler.send(req, this, screen.getContent());
        display.pushState(screen);
    }

    /**
     * Code 3 with suppressed errors shows the retry dialog. Code 4 on a convertible app restores
     * credentials, then either shows the expired dialog or goes straight to the update request
     * with followMeLoc. On other apps code 4 acts like code 3. Every other case falls to the
     * superclass.
     */
    public final void handleError(Throwable exception, NetRequest response) {
        if (exception instanceof ErrorCodeException) {
            ErrorCodeException error = (ErrorCodeException) exception;

            switch (error.getCode()) {
                case 3:
                    if (response.suppressErrors) {
                        showRetryDialog();
                        return;
                    }
                    break;
                case 4:
                    if (AppConfig.isConvertible) {
                        try {
                            app.restoreCredentials();

                            if (app.isTrialExpired()) {
                                MessageDialog messageScreen =
                                    new MessageDialog(this, Labels.expiredTitle,
                                        AppStrings.expiredMessage);
                                messageScreen.setExtraCommand(AppUtil.backspaceCommand,
                                    2, true);
                                messageScreen.setOkMode(true);
                                display.pushState(messageScreen);
                                return;
                            }

                            HttpRequest req = new HttpRequest();
                            req.put("req", ServiceActions.updateAction);
                            req.put("f", "png");
                            req.putInt("w", ((GameScreen) display).getWidth());
                            req.putInt("h", ((GameScreen) display).getHeight());
                            req.putInt("SevereIconSize", UiConfig.severeIconSize);
                            if (AppConfig.brand != null) {
                                req.put("brand", AppConfig.brand);
                            }
                            if (followMeLocation != null) {
                                req.put("followMeLoc", followMeLocation);
                            }
                            openScreen(this, req, true);
                            return;
                        } catch (AppException ex) {
                            onError(this, ex, this);
                            return;
                        }
                    } else {
                        if (response.suppressErrors) {
                            showRetryDialog();
                            return;
                        }
                    }
                    break;
            }
        }

        super.handleError(exception, response);
    }

    /**
     * Its extra command is backspaceCommand, which handleCommand turns into the platform request.
     */
    private void showRetryDialog() {
        MessageDialog messageScreen = new MessageDialog(this, Labels.expiredTitle,
            AppStrings.expiredMessage);
        messageScreen.setExtraCommand(AppUtil.backspaceCommand, 2, true);
        messageScreen.setOkMode(true);
        display.pushState(messageScreen);
    }

    /**
     * Dispatches on the "req" value of the finished request. Any exception here, including a parse
     * failure, is passed to handleError.
     */
    public final void onStateEntered(NetRequest response) {
        HttpRequest request = (HttpRequest) response;
        try {
            String action = response.get("req", "");
            if (action.equals(ServiceActions.registerAction)) {
                PairRecord credentials = new PairRecord();
                // Credentials parsed from the response are stored in resources and set as headers,
                // so later requests carry code and pin.
                credentials.parse(request.stateName());

                resources.nickname = credentials.code;
                transitionHandler.putHeader("code", resources.nickname);

                resources.password = credentials.description;
                transitionHandler.putHeader("pin", resources.password);

                resources.timestamp = System.currentTimeMillis();

                resources.started = true;

                // A city is filled in only if none is stored: the typed text when there is no
                // follow-me location, otherwise the follow-me location.
                if (AppUtil.isNullOrEmpty(resources.cityName)) {
                    if (followMeLocation == null && pinField != null) {
                        resources.cityName = pinField.getText();
                    } else if (followMeLocation != null) {
                        resources.cityName = followMeLocation;
                    }
                }

                // Save the application specific info for future sessions.
                RecordStoreUtil.save(AppConfig.msid, resources);

                HttpRequest req = new HttpRequest();
                req.put("req", ServiceActions.updateAction);
                req.put("f", "png");
                req.putInt("w", ((GameScreen) display).getWidth());
                req.putInt("h", ((GameScreen) display).getHeight());
                req.putInt("SevereIconSize", UiConfig.severeIconSize);
                if (AppConfig.brand != null) {
                    req.put("brand", AppConfig.brand);
                }

                openScreen(this, req, true);
            } else if (action.equals(ServiceActions.getBrandAction)) {
                ItemData data = new ItemData();

                try {
                    // A parse or save failure is only logged; the menu still opens with whatever
                    // brand is current.
                    data.parse(request.stateName());

                    RecordStoreUtil.save("galvemex7.brand", data);
                    GalveMexMidlet.setBrand(data);
                } catch (Exception e) {
                    System.out.println ("unable to parse or save brand response");
                }

                MenuPage menuPage = new MenuPage(null, GalveMexMidlet.getMainMenu());
                // replaceState swaps out the progress screen instead of stacking the menu on it.
                display.replaceState(menuPage);
            } else if (action.equals(ServiceActions.updateAction)) {
                RecordingData config = new RecordingData();
                config.parse(request.stateName());
                GalveMexMidlet.applyConfig(config, request);


                // Branding is fetched again only when the config's state index, as a string,
                // differs from the current brand code. For example, index 2 with brand code "2"
                // goes straight to the menu.
                String stateId = String.valueOf(config.state.index);
                String trialMinutesId = GalveMexMidlet.getBrand().code;
                if (!stateId.equals(trialMinutesId)) {
                    HttpRequest req = new HttpRequest();
                    ScreenWrapper screen = new ScreenWrapper(this, req, new ProgressBarItem());
                    req.put("req", ServiceActions.getBrandAction);
                    req.putInt("w", ((GameScreen) display).getWidth());
                    req.putInt("h", ((GameScreen) display).getHeight());
                    
                    if (AppConfig.brand != null) {
                        req.put("brand", AppConfig.brand);

                        // The alternate screen size is sent only when a brand is set and size
                        // changes are handled.
                        if (UiSettings.handleSizeChanged) {
                            req.putInt("ss", 1);
                            req.putInt("aw", UiSettings.altScreenWidth);
                            req.putInt("ah", UiSettings.altScreenHeight);
                        }
                    }

                    screen.setPrimaryCommand(AppUtil.secondaryCommand);
                    screen.markNested(true);
                    transitionHandler.send(req, this, screen.getContent());
                    display.pushState(screen);
                } else {
                    MenuPage menuPage = new MenuPage(null, GalveMexMidlet.getMainMenu());
                    display.replaceState(menuPage);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            handleError(exception, response);
        }
    }

    public final void onSelect(ChoiceMenuState state, int index) {
        // Keeps promoId and the list selection on the same index, moves focus past the list, and
        // replaces the menu with this screen.
        promoId = settings.keys[index];
        locationChoice.setSelectedIndex(index);
        form.moveFocus(true);
        display.replaceState(this);
    }

    public final void onResult(TextButton source) {
        // A button press takes the same path as the empty command from the button.
        handleCommand(AppUtil.emptyCommand, source);
    }

    public final void onEnter() {
        // Enter in the entry field moves focus to the record list when one exists; otherwise it
        // validates and sends.
        if (form.getFocused() == pinField && settings.count > 0) {
            form.moveFocus(true);
        } else {
            if (validateInput()) {
                sendRequest(settings.count > 0);
            }
        }
    }

    public final void onItemAdded(TextInput source) {
        display.pushState(CharPickerScreen.create(this, source));
    }

    public final void onExit() {
        // When a clear command exists, the toggle command is swapped back for the primary command.
        if (UiSettings.hasClearCommand) {
            ((GameScreen) display).removeCommand(AppUtil.toggleCommand);
            ((GameScreen) display).addCommand(AppUtil.primaryCommand);
        }
    }

    public final void onItemRemoved(TextInput source) {
        AppUtil.updateFirstCommand(display, form, source);
    }

    public final void onItemChanged(TextInput source) {
        AppUtil.updateFirstCommand(display, form, source);
    }
}
