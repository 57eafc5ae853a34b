/*
 * Intro screen shown before a quiz. It builds a titled panel with an optional header image, the
 * quiz's playerName as rich text and a start button. Pressing the button, or the done command when
 * the button is left out, replaces this state with a QuizScreen for the same quiz, and the back
 * command returns to the parent. attachView and detachView push and remove the panel, while
 * onStart and onStop add and remove the same commands in matching pairs.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class QuizHeaderForm extends BaseScreen implements ResultListener4 {

	private RecordBook quiz;
	private TitleBarScreen contentPanel;

	public QuizHeaderForm(BaseScreen parent, RecordBook quiz) {
		super(parent);
		this.quiz = quiz;

		contentPanel = new TitleBarScreen(galveMex.UiConfig.quizThemeStyle);
		Widget header = new ImageItem2("/res/wx-quiz-header.png", 0, 0, false);
		WidgetContainer root = contentPanel.getBody();
		root.setBackgroundOverride(0xAEB9E1);
		// The header is shown on narrow screens, and on wide screens only when showQuizInfo is
		// set; the same test decides later whether the text is placed below it.
		if (!((GameScreen) display).wideScreen || galveMex.UiConfig.showQuizInfo)
			root.addChild(header);

		int width = root.getInnerWidth();
		// Text height leaves room for one padded button row.
		int height = root.getInnerHeight() - TextButton.paddedHeight(UiSettings.buttonFont);
		int spacing = UiSettings.smallFont.getHeight();

		RichTextLayout text = new RichTextLayout(UiHelper.createStyle(UiSettings.smallFont));
		text.setParsedText(2, quiz.playerName);
		text.setTransparent(true);
		text.getStyle().paragraphSpacing = 0;

		// A header shorter than a bold line is moved down by the difference plus 5. For example, a
		// 10-pixel header with a 16-pixel bold font moves down by 11.
		if (header.getHeight2() < UiSettings.boldFont.getHeight())
			header.setPosY(header.getPosY() + UiSettings.boldFont.getHeight() - header.getHeight2() + 5);

		Widget begin = UiHelper.createLayoutItemSized(text, width, height, spacing);
		begin.setTransparent(true);
		// Shrinks the layout item to the text's height when the text is shorter.
		begin.setHeight(Math.min(text.getHeight2(), begin.getHeight2()));
		if (!((GameScreen) display).wideScreen || galveMex.UiConfig.showQuizInfo)
			begin.setPosY(header.getBottom());

		TextButton button = new TextButton(0, text.getBottom(), galveMex.AppStrings.quizButtonLabel);
		button.setPosX(width / 2 - button.getWidth2() / 2);
		button.setListener(this);
		button.setTransparent(true);
		button.setPosY(begin.getBottom());

		root.addChild(begin);
		// With noQuizHeader the button is never added, and onStart offers the done command in its
		// place.
		if (!galveMex.UiConfig.noQuizHeader) {
			root.addChild(button);
			root.setFocus(button);
		}
	}

	public void onStart() {
		((GameScreen) display).addCommand(AppUtil.backCommand);
		if (galveMex.UiConfig.noQuizHeader)
			((GameScreen) display).addCommand(AppUtil.doneCommand);
	}

	public void onStop() {
		((GameScreen) display).removeCommand(AppUtil.backCommand);
		if (galveMex.UiConfig.noQuizHeader)
			((GameScreen) display).removeCommand(AppUtil.doneCommand);
	}

	protected void attachView() {
		((GameScreen) display).pushScreen(contentPanel);
	}

	protected void detachView() {
		((GameScreen) display).removeScreen(contentPanel);
	}

	/**
	 * Reports every command as handled, including ones that match neither command.
	 */
	public boolean handleCommand(Command cmd, Widget panel) {
		if (cmd == AppUtil.backCommand)
			display.replaceState(parent);
		if (cmd == AppUtil.doneCommand)
			display.replaceState(new QuizScreen(parent, quiz));
		return true;
	}

	public void onResult(TextButton button) {
		display.replaceState(new QuizScreen(parent, quiz));
	}

}
