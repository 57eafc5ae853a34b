/*
 * Collects a personal observation from three choice fields, for condition, feels-like and mood,
 * and submits it as a request. Each field opens its own picker through the empty command. Mood
 * uses an icon grid dialog answered by onMoodChosen. The other two use a choice menu answered by
 * onSelect, where a "Custom..." entry opens a text editor answered by onResult. The select command
 * checks that something is chosen and shows a summary dialog carrying the edit command; that
 * command builds and sends the request, and onStateEntered shows the reply. The callbacks pick the
 * field to fill from the layout's focused widget.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import galveMex.AppStrings;
import galveMex.GalveMexMidlet;
import galveMex.ServiceActions;
import galveMex.UiConfig;

public final class RequestForm extends AppScreen implements SelectionListener, ResultListener3, ResultListener4, IconListener {
	private TitleBarScreen session;
	private ChoiceItem conditionField;
	private ChoiceItem moodField;
	private ChoiceItem feelsLikeField;
	private TextButton extraControl;
	private WidgetContainer layout;
	private IconTable options;

	public RequestForm(BaseScreen parent, String subtitle, String title, IconTable options) {
		super(parent);
		this.options = options;
		session = GalveMexMidlet.createTextPanel(UiConfig.obsThemeStyle, subtitle);
		TextBlock header = new TextBlock(new StringBuffer().append(AppStrings.headerPrefix).append(" ").append(title).toString(), 1, 0, 0, this.session.getBody().getInnerWidth(), this.session.getBody().getInnerHeight());
		int vSpacing = UiSettings.verticalWidgetSpacing;
		int hSpacing = UiSettings.horizontalWidgetSpacing;
		// A field may be at most the body's inner width less 10.
		int maxFieldWidth = this.session.getBody().getInnerWidth() - 10;
		int innerHeight = header.getInnerHeight();
		Widget conditionLabel = new WrappedText(AppStrings.conditionLabel, 0, 0);
		conditionField = new ChoiceItem(0, conditionLabel.getBottom() + vSpacing, options.extraLabels, AppStrings.conditionLabel);
		conditionField.setWidth(Math.min(conditionField.getWidth2(), maxFieldWidth));
		Widget feelsLikeLabel = new WrappedText(AppStrings.feelsLikeLabel, 0, conditionField.getBottom() + vSpacing);
		feelsLikeField = new ChoiceItem(0, feelsLikeLabel.getBottom() + vSpacing, options.altLabels, AppStrings.feelsLikeLabel);
		feelsLikeField.setWidth(Math.min(feelsLikeField.getWidth2(), maxFieldWidth));
		Widget moodLabel = new WrappedText(AppStrings.moodLabel, 0, feelsLikeField.getBottom() + vSpacing);
		moodField = new ChoiceItem(0, moodLabel.getBottom() + vSpacing, options.labels, options.icons, AppStrings.moodLabel, null);
		// contentHeight is the bottom of the last stacked widget and is compared below with the
		// header's inner height.
		int contentHeight = moodField.getBottom();
		if (AppConfig.extraSoftKeyButtons) {
			extraControl = new TextButton(0, contentHeight + vSpacing, AppStrings.submit);
			contentHeight = extraControl.getBottom();
		}

		// Stacked layout does not fit: place labels beside their fields instead
		if (contentHeight > innerHeight) {
			// The first row starts four vertical spacings down and rows are two spacings apart;
			// for example, a spacing of 3 gives a top of 12 and gaps of 6.
			conditionLabel = new WrappedText(AppStrings.conditionLabel, 0, vSpacing << 2);
			conditionField = new ChoiceItem(conditionLabel.getRight() + hSpacing, conditionLabel.getPosY(), options.extraLabels, AppStrings.conditionLabel);
			conditionField.setWidth(Math.min(conditionField.getWidth2(), maxFieldWidth - conditionLabel.getWidth2() - hSpacing));
			conditionLabel.alignMiddleWith(conditionField);
			feelsLikeLabel = new WrappedText(AppStrings.feelsLikeLabel, 0, conditionField.getBottom() + (vSpacing << 1));
			feelsLikeField = new ChoiceItem(feelsLikeLabel.getRight() + hSpacing, feelsLikeLabel.getPosY(), options.altLabels, AppStrings.feelsLikeLabel);
			feelsLikeField.setWidth(Math.min(feelsLikeField.getWidth2(), maxFieldWidth - feelsLikeLabel.getWidth2() - hSpacing));
			feelsLikeLabel.alignMiddleWith(feelsLikeField);
			moodLabel = new WrappedText(AppStrings.moodLabel, 0, feelsLikeField.getBottom() + (vSpacing << 1));
			moodField = new ChoiceItem(moodLabel.getRight() + hSpacing, moodLabel.getPosY(), options.labels, options.icons, AppStrings.moodLabel, null);
			// All fields move to the rightmost start and take the widest width so they form one
			// column; each label is then right-aligned against its field with hSpacing between.
			int maxPosX = Math.max(conditionField.getPosX(), Math.max(feelsLikeField.getPosX(), moodField.getPosX()));
			conditionField.setPosX(maxPosX);
			feelsLikeField.setPosX(maxPosX);
			moodField.setPosX(maxPosX);
			int maxWidth = Math.max(conditionField.getWidth2(), Math.max(feelsLikeField.getWidth2(), moodField.getWidth2()));
			conditionField.setWidth(maxWidth);
			feelsLikeField.setWidth(maxWidth);
			moodField.setWidth(maxWidth);
			conditionLabel.setPosX(conditionField.getPosX() - hSpacing - conditionLabel.getWidth2());
			feelsLikeLabel.setPosX(feelsLikeField.getPosX() - hSpacing - feelsLikeLabel.getWidth2());
			moodLabel.setPosX(moodField.getPosX() - hSpacing - moodLabel.getWidth2());
			if (AppConfig.extraSoftKeyButtons) {
				extraControl = new TextButton(0, moodField.getBottom() + vSpacing, AppStrings.submit);
			}
		}

		if (AppConfig.extraSoftKeyButtons) {
			layout = new WidgetContainer(0, 0, new Widget[] { moodLabel, moodField, feelsLikeLabel, feelsLikeField, conditionLabel, conditionField, extraControl }, 0, 0);
			extraControl.setAlignment(2);
		}
		else {
			layout = new WidgetContainer(0, 0, new Widget[] { moodLabel, moodField, feelsLikeLabel, feelsLikeField, conditionLabel, conditionField }, 0, 0);
		}

		header.addAligned(layout, 1);
		session.getBody().addAligned(header, 1);
		// onSelect and onResult compare layout.getFocused() with these field objects, so the ones
		// handed here must be the final fields built above.
		layout.setChildren(new Widget[] { conditionField, feelsLikeField, moodField });
		if (AppConfig.extraSoftKeyButtons) {
			layout.addFocusable(extraControl);
			extraControl.setListener(this);
		}
	}

	protected final void onStart() {
		((GameScreen)display).addCommand(AppUtil.backCommand);
		((GameScreen)display).addCommand(AppUtil.selectCommand);
	}

	protected final void onStop() {
		((GameScreen)display).removeCommand(AppUtil.backCommand);
		((GameScreen)display).removeCommand(AppUtil.selectCommand);
	}

	protected final void attachView() {
		((GameScreen)display).pushScreen(session);
	}

	protected final void detachView() {
		((GameScreen)display).removeScreen(session);
	}

	/**
	 * At least one field must be chosen; otherwise a required-field dialog is pushed and false is
	 * returned, which blocks both the summary and the submit.
	 */
	private boolean hasSelection() {
		if (!feelsLikeField.selectionMade && !conditionField.selectionMade && !moodField.selectionMade) {
			MessageDialog dialog = new MessageDialog(this, AppStrings.requiredTitle, AppStrings.requiredMessage);
			display.pushState(dialog);
			return false;
		}
		else {
			return true;
		}
	}

	public final boolean handleCommand(Command cmd, Widget target) {
		if (AppUtil.isDismissCommand(cmd)) {
			display.pushState(parent);
			return true;
		}
		else if (cmd == AppUtil.emptyCommand && target instanceof ChoiceItem) {
			// A choice item asked for its picker: mood gets an icon grid, and the other two get a
			// list menu.
			ChoiceItem choice = (ChoiceItem)target;
			Image[] images;
			String[] labels;
			TextFont itemFont;
			int[] dimension;
			IconGrid grid;
			if (target == moodField) {
				images = moodField.getIcons();
				labels = moodField.getChoices();
				itemFont = UiSettings.smallFont;
				int maxWidth = CollapsibleItem.maxWidth() - 8;
				int maxHeight = CollapsibleItem.maxHeight() - 8;
				int[] cachedSize = null;

				// Size the icon grid to fit the icons and the widest label within the available area
				int iconSize;
				int cols;
				if (images != null && images.length > 0) {
					// Example: icons 20 high with padding 2 give iconSize 24. With maxWidth 120
					// that makes 5 columns, so 7 icons need 2 rows. Width is the larger of 5 × 24
					// and the widest label, capped at 120. Height is 48 plus one text line and
					// spacing, capped at maxHeight.
					iconSize = images[0].getHeight() + 2 * AppConfig.iconPalettePadding;
					// The area must be larger than one icon, which also keeps cols at least 1 for
					// the divisions below; otherwise the whole area is used.
					if (maxHeight > iconSize && maxWidth > iconSize) {
						cols = maxWidth / iconSize;
						int rows = images.length / cols + (images.length % cols == 0 ? 0 : 1);
						int minWidth = Math.min(cols, images.length);
						int maxTextWidth = 0;
						int textHeightSum = 0;
						if (labels != null) {
							// Room for one text line is added only when labels exist.
							textHeightSum = itemFont.getHeight() + UiSettings.verticalWidgetSpacing;

							for (int i = 0; i < labels.length; ++i) {
								if (labels[i] != null) {
									maxTextWidth = Math.max(maxTextWidth, itemFont.stringWidth(labels[i]));
								}
							}
						}

						cachedSize = new int[] { Math.min(maxWidth, Math.max(minWidth * iconSize, maxTextWidth)), Math.min(maxHeight, rows * iconSize + textHeightSum) };
					}
					else {
						cachedSize = new int[] { maxWidth, maxHeight };
					}
				}
				else {
					cachedSize = new int[] { maxWidth, maxHeight };
				}

				dimension = cachedSize;
				grid = new IconGrid(0, 0, dimension[0], dimension[1], moodField.getIcons(), moodField.getChoices(), UiSettings.smallFont);
				grid.setListener(this);
				// The grid opens with the current mood already selected.
				grid.select(moodField.getSelectedIndex());
				CollapsibleItem picker = new CollapsibleItem(grid, AppStrings.moodPickerTitle, 0, 4);
				MessageDialog dialog = new MessageDialog(this, picker, true);
				dialog.setActionMode(-1);
				display.pushState(dialog);
			}
			else {
				ChoiceOptions palette = new ChoiceOptions();
				// The menu is drawn over the display theme's background image.
				palette.setImage(((GameScreen)display).theme.backgroundImage);
				palette.dirty = true;
				ChoiceMenuState state = new ChoiceMenuState(this, choice.getChoices(), choice.getLabel(), palette);
				state.selectItem(choice.getSelectedIndex());
				state.setChoiceListener(this);
				display.pushState(state);
			}

			return false;
		}
		else if (cmd == AppUtil.selectCommand) {
			if(this.hasSelection()) {
				// The summary lists only the fields that have a selection, each as its summary
				// label followed by its display text.
				StringBuffer summary = new StringBuffer(AppStrings.confirmPrefix);
				if (this.conditionField.selectionMade) {
					summary.append(AppStrings.conditionSummary).append(" ").append(this.conditionField.getDisplayText());
				}

				if (this.feelsLikeField.selectionMade) {
					summary.append(AppStrings.feelsLikeSummary).append(" ").append(this.feelsLikeField.getDisplayText());
				}

				if (this.moodField.selectionMade) {
					summary.append(AppStrings.moodSummary).append(" ").append(this.moodField.getDisplayText());
				}

				MessageDialog dialog = new MessageDialog(this, AppStrings.confirmTitle, summary.toString(), 2);
				// The summary dialog carries the edit command; handling that command below is what
				// sends the request.
				dialog.setExtraCommand(AppUtil.editCommand, 1, true);
				this.display.pushState(dialog);
			}

			return true;
		}
		else if (cmd == AppUtil.editCommand) {
			if(this.hasSelection()) {
				HttpRequest request = new HttpRequest();
				// Selected indexes map to server keys through the parallel key arrays in options;
				// custom feels-like text is sent as CustObs in place of the feelsLike key.
				request.put("req", ServiceActions.submitPersonalObsAction);
				if (this.moodField.selectionMade) {
					request.putInt("mood", this.options.keys[this.moodField.getSelectedIndex()]);
				}

				if (this.feelsLikeField.getValue() != null) {
					request.put("CustObs", this.feelsLikeField.getValue());
				}
				else if (this.feelsLikeField.selectionMade) {
					request.putInt("feelsLike", this.options.altKeys[this.feelsLikeField.getSelectedIndex()]);
				}
				if (this.conditionField.selectionMade) {
					request.putInt("condition", this.options.extraKeys[this.conditionField.getSelectedIndex()]);
				}

				request.put("uloc", GalveMexMidlet.getSelectedLocation().name);
				this.openScreen(this, request, true);
			}

			return true;
		}
		else {
			return false;
		}
	}

	public final void onSelect(ChoiceMenuState state, int index) {
		// The focused field tells which menu answered, so focus must still be on the field that
		// opened it.
		if (layout.getFocused() == moodField) {
			moodField.setSelectedIndex(index);
			display.pushState(this);
		}
		else if (layout.getFocused() == conditionField) {
			conditionField.setSelectedIndex(index);
			// Choosing the entry labelled "Custom..." clears selectionMade until text is entered,
			// and opens an editor whose parent is the menu state and whose initial text is the
			// field's current value.
			if (options.extraLabels[index].equals("Custom...")) {
				conditionField.selectionMade = false;
				TextEditScreen editScreen = new TextEditScreen(state, AppStrings.conditionLabel, conditionField.getValue());
				editScreen.setListener(this);
				display.pushState(editScreen);
			}
			else {
				// A normal choice drops any earlier custom text, moves focus to the next field and
				// returns to the form.
				conditionField.setValue(null);
				layout.moveFocus(true);
				display.pushState(this);
			}
		}
		else if (layout.getFocused() == feelsLikeField) {
			feelsLikeField.setSelectedIndex(index);
			if (options.altLabels[index].equals("Custom...")) {
				feelsLikeField.selectionMade = false;
				TextEditScreen editScreen = new TextEditScreen(state, AppStrings.feelsLikeLabel, feelsLikeField.getValue());
				editScreen.setListener(this);
				display.pushState(editScreen);
			}
			else {
				feelsLikeField.setValue(null);
				layout.moveFocus(true);
				display.pushState(this);
			}
		}
	}

	public final void onMoodChosen(int index) {
		display.pushState(this);
		moodField.setSelectedIndex(index);
		// Focus moves on only when the submit button exists; without it, mood is the last field.
		if (AppConfig.extraSoftKeyButtons) {
			layout.moveFocus(true);
		}
	}

	public final void onResult(BaseScreen source, Object result) {
		// Text from the editor marks the focused field as chosen, stores the text as its value,
		// moves focus on and returns to the form; results from other sources are ignored.
		if (source instanceof TextEditScreen) {
			if (layout.getFocused() == feelsLikeField) {
				feelsLikeField.selectionMade = true;
				feelsLikeField.setValue((String) result);
				layout.moveFocus(true);
				display.pushState(this);
			}
			else if (layout.getFocused() == conditionField) {
				conditionField.selectionMade = true;
				conditionField.setValue((String) result);
				layout.moveFocus(true);
				display.pushState(this);
			}
		}
	}

	public final void onStateEntered(NetRequest state) {
		ImageListRecord message = new ImageListRecord();
		try {
			message.parse(((HttpRequest) state).stateName());
			// The reply is parsed into a title and images, and the result dialog's back and select
			// both lead to this form's parent; parse errors go to handleError.
			MessageDialog dialog = new MessageDialog(this, AppStrings.resultTitle, message.title, message.images);
			dialog.setBackScreen(getParent());
			dialog.setAltScreen(getParent(), AppUtil.selectCommand);
			dialog.setCommandsHidden(false);
			display.pushState(dialog);
		} catch (IOException e) {
			handleError(e, state);
		}
	}

	public final void onResult(TextButton button) {
		// The on-screen submit button replays the select command through the canvas, so it follows
		// the same confirm path as the soft key.
		if (AppConfig.extraSoftKeyButtons && button == extraControl) {
			GameScreen.instance.commandAction(AppUtil.selectCommand, display);
		}
	}
}
