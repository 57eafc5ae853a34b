/*
 * Runs one timed question of a quiz held in a RecordBook. The constructor lays out the question,
 * shuffled answers, score and a countdown bar, and onStart starts the TimedQuiz timer. Answers
 * come from list selection or the number keys through selectAnswer, ticks arrive through
 * onStateChanged, and a timeout also ends in showAnswerResult, which reveals the outcome and
 * schedules a delayed step. nextQuestion then pushes a fresh QuizScreen on the same RecordBook, or
 * after the last entry submits the score, whose reply is shown in an ImagePickerScreen. The result
 * images are static and shared by every instance, so loadImages must run before construction;
 * quitting, pausing, dismissing or finishing releases them.
 */
package unnamed;

import java.io.IOException;
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import galveMex.AppStrings;
import galveMex.ServiceActions;
import galveMex.UiConfig;

public final class QuizScreen extends AppScreen implements ResultListener {

    private TitleBarScreen panel;
    private RecordBook quiz;
    private TimedQuiz quizState;
    private ItemList choices;
    private WrappedText timeLabel;
    private WrappedText countLabel;
    private ThermometerView timerBar;
    /**
     * Answer position last chosen by the user, used to highlight that row when the answer is
     * judged wrong.
     */
    private int selectedIndex;

    /**
     * Shared result and header widgets, created by loadImages and set to null by releaseImages.
     * Each screen adds them to its own root.
     */
    private static ImageItem2 correctImage;

    private static ImageItem2 incorrectImage;

    private static ImageItem2 timeUpImage;

    private static ImageItem2 headerImage;

    private static Image questionImage;

    private WidgetContainer root;

    /**
     * Set once the question is resolved, stopped, quit or paused. It keeps nextQuestion and
     * showAnswerResult from running twice, and makes onStart offer score submission instead of
     * restarting the timer.
     */
    private boolean finished;

    /**
     * True from the reply command until the list command. While true it blocks nextQuestion,
     * including the call from the delayed task.
     */
    private boolean paused;

    /**
     * Milliseconds at the last onStart, used to drop selections that arrive too soon.
     */
    private long startTime;


    public QuizScreen(BaseScreen parentScreen, RecordBook quiz) {
        super(parentScreen);
        this.finished = false;
        this.paused = false;
        this.quiz = quiz;

        this.quizState = quiz.getCurrentEntry();

        this.quizState.setListener(this);
        // The entry total and best score are multiplied by 1000 to give the quiz timer's duration
        // and tick interval.
        this.quizState.duration = quiz.entryTotal * 1000;
        this.quizState.interval = quiz.bestScore * 1000;
        this.panel = new TitleBarScreen(UiConfig.quizThemeStyle);
        this.root = new WidgetContainer(0, 0, this.panel.getBody().getInnerWidth(), this.panel.getBody().getInnerHeight());
        this.panel.getBody().addChild(this.root);
        this.root.setBackgroundOverride(11450849);

        WrappedText numberLabel;
        int usableWidth = this.root.getInnerWidth();
        int center = this.root.getInnerHeight();

        // Question label, for example the label text followed by 3/10, right-aligned 2 pixels from
        // the root's right edge.
        String title = AppStrings.quizQuestionLabel.concat(" ".concat(String.valueOf(quiz.getPosition()).concat("/".concat(String.valueOf(quiz.getEntryCount())))));
        numberLabel = new WrappedText(title, UiSettings.boldFont);
        numberLabel.setPosX(this.root.getInnerWidth() - UiSettings.boldFont.stringWidth(title) - 2);
        numberLabel.setPosY(4);
        numberLabel.setTransparent(true);
        numberLabel.setForegroundOverride(0);

        // headerImage is read here, so loadImages must have run since the last releaseImages. A
        // header shorter than the bold font is moved down by the difference plus 5, so font 16 and
        // header 10 give y 11.
        if (headerImage.getHeight2() < UiSettings.boldFont.getHeight()) {
            headerImage.setPosY(UiSettings.boldFont.getHeight() - headerImage.getHeight2() + 5);
        }


        if (((GameScreen) display).wideScreen && !UiConfig.showQuizInfo) {
            numberLabel.setVisible(false);
        }

        int averageTextWidth = UiSettings.smallFont.getHeight();
        RichTextLayout promptText;
        (promptText = new RichTextLayout(UiHelper.createStyle(UiSettings.smallFont))).setParsedText(2, this.quizState.label);
        promptText.setTransparent(true);
        promptText.getStyle().dirty = 0;
        Widget questionLabel = UiHelper.createLayoutItemSized(promptText, usableWidth, center, averageTextWidth);
        // The question starts at the top when the header is hidden on this layout, and otherwise
        // just below the header's bottom edge.
        if ((((GameScreen) display).wideScreen || UiConfig.noQuizHeader) && !UiConfig.showQuizInfo) {
            questionLabel.setPosY(0);
        } else {
            questionLabel.setPosY(headerImage.getBottom());
        }

        // The question's height is capped at the smaller of the text's own height and the sized
        // box.
        questionLabel.setHeight(Math.min(promptText.getHeight2(), questionLabel.getHeight2()));
        questionLabel.setTransparent(true);
        boolean crossAxisSize;
        crossAxisSize = false;
        ChoiceOptions questionImageItem;
        (questionImageItem = new ChoiceOptions()).setImage(questionImage);
        questionImageItem.dirty = crossAxisSize;
        questionImageItem.setBounds(UiSettings.smallFont);
        // The score label shows the total score over ten points per question so far, for example
        // 20/30 at question 3.
        this.timeLabel = new WrappedText(quiz.totalScore + "/" + (quiz.getPosition() * 10), 3, 0, UiSettings.boldFont);
        this.timeLabel.setPosY(this.root.getInnerHeight() - this.timeLabel.getHeight2());
        this.timeLabel.setTransparent(true);
        this.timeLabel.setForegroundOverride(0);
        if (((GameScreen) display).wideScreen && !UiConfig.showQuizInfo) {
            this.timeLabel.setVisible(false);
        }

        Widget remainingItem;
        (remainingItem = new WrappedText(AppStrings.quizScoreLabel, 0, 0,
                UiSettings.boldFont)).setPosY(this.timeLabel.getPosY() - remainingItem.getHeight2() - 1);
        remainingItem.setTransparent(true);
        remainingItem.setForegroundOverride(0);
        int listLength;
        if (((GameScreen) display).wideScreen && !UiConfig.showQuizInfo) {
            // The answer list fills the gap between the question and the score caption. When both
            // score lines are hidden on a wide screen, it extends down to the score line instead.
            listLength = this.timeLabel.getBottom() - questionLabel.getBottom();
        } else {
            listLength = remainingItem.getPosY() - questionLabel.getBottom();
        }

        //这里是创建答案数据
        this.choices = new ItemList(usableWidth, listLength, this.quizState.shuffleAnswers(), this, questionImageItem);
        this.choices.setPosY(questionLabel.getBottom());
        this.choices.setTransparent(true);
        this.choices.setForegroundOverride(0);
        this.choices.setBorderOverride(16711680);
        if (((GameScreen) display).wideScreen && !UiConfig.showQuizInfo) {
            remainingItem.setVisible(false);
        }

        // The bar gets the full duration and, as its second argument, the interval times
        // (countdown - 1). For example, interval 1000 and countdown 10 give 9000.
        this.timerBar = new ThermometerView(this.quizState.duration, this.quizState.interval * (this.quizState.countdown - 1));
        this.timerBar.setPosX(this.root.getInnerWidth() - this.timerBar.getWidth2() - 2);
        this.timerBar.setPosY(this.root.getInnerHeight() - this.timerBar.getHeight2() - 5);
        // The three result images are centred horizontally, 5 pixels above the bottom, and stay
        // hidden until showAnswerResult.
        correctImage.setPosX(this.root.getInnerWidth() / 2 - correctImage.getWidth2() / 2);
        correctImage.setPosY(this.root.getInnerHeight() - correctImage.getHeight2() - 5);
        correctImage.setVisible(false);
        incorrectImage.setPosX(this.root.getInnerWidth() / 2 - incorrectImage.getWidth2() / 2);
        incorrectImage.setPosY(this.root.getInnerHeight() - incorrectImage.getHeight2() - 5);
        incorrectImage.setVisible(false);
        timeUpImage.setPosX(this.root.getInnerWidth() / 2 - timeUpImage.getWidth2() / 2);
        timeUpImage.setPosY(this.root.getInnerHeight() - timeUpImage.getHeight2() - 5);
        timeUpImage.setVisible(false);
        countLabel = new WrappedText(Integer.toString(this.quizState.countdown));
        // The countdown number is centred on the timer bar and shifted by configured offsets. The
        // same formula is reapplied whenever its text changes.
        this.countLabel.setPosX(this.timerBar.getPosX() + this.timerBar.getWidth2() / 2 - this.countLabel.getWidth2() / 2 + UiConfig.quizTimerNumberModX);
        this.countLabel.setPosY(this.timerBar.getBottom() - this.countLabel.getHeight2() + UiConfig.quizTimerNumberModY);
        this.countLabel.setForegroundOverride(0);
        this.countLabel.setTransparent(true);
        // Header and question label are attached only on a narrow screen with a non-empty header
        // that configuration does not disable, or whenever quiz info is forced on.
        if (!((GameScreen) super.display).wideScreen && headerImage.getWidth2() > 0 && !UiConfig.noQuizHeader || UiConfig.showQuizInfo) {
            this.root.addChild(headerImage);
            this.root.addChild(numberLabel);
        }

        this.root.addChild(questionLabel);
        this.root.addChild(this.choices);
        this.root.addChild(this.timeLabel);
        this.root.addChild(remainingItem);
        this.root.addChild(correctImage);
        this.root.addChild(incorrectImage);
        this.root.addChild(timeUpImage);
        this.root.addChild(this.timerBar);
        this.root.addChild(this.countLabel);
        this.root.setFocus(this.choices);
    }

    public final void onStart() {
        ((GameScreen) display).addCommand(AppUtil.quitCommand);
        // A fresh screen starts both timers and records the start time. A screen already finished,
        // for example after onStop, instead offers the zoom command, which submits the score.
        if (!this.finished) {
            this.timerBar.start();
            this.quizState.start();
            this.startTime = (new Date()).getTime();
        } else {
            ((GameScreen) display).addCommand(AppUtil.zoomCommand);
        }
    }

    public final void onStop() {
        ((GameScreen) display).removeCommand(AppUtil.quitCommand);
        ((GameScreen) display).removeCommand(AppUtil.replyCommand);
        ((GameScreen) display).removeCommand(AppUtil.listCommand);
        ((GameScreen) display).removeCommand(AppUtil.zoomCommand);
        // Stopping always counts as finishing, so later timer callbacks, showAnswerResult and
        // nextQuestion do nothing on this screen.
        this.finished = true;
        this.timerBar.stop();
        this.quizState.stopTimer();
    }

    protected final void attachView() {
        ((GameScreen) display).pushScreen(this.panel);
    }

    protected final void detachView() {
        ((GameScreen) display).removeScreen(this.panel);
    }

    /**
     * Must run before any QuizScreen is built, because the constructor reads these fields.
     */
    public static void loadImages() {
        correctImage = new ImageItem2("/res/Quiz_Correct_Blue.png", 0, 0, false);
        incorrectImage = new ImageItem2("/res/Quiz_Incorrect_Red.png", 0, 0, false);
        timeUpImage = new ImageItem2("/res/Quiz_TimeUp_Red.png", 0, 0, false);
        headerImage = new ImageItem2("/res/wx-quiz-header.png", 0, 0, false);
        questionImage = AppUtil.loadImageOrNull("/res/questionmark.png", true);
    }

    /**
     * Drops the shared images. A new quiz needs loadImages again before its first screen.
     */
    private static void releaseImages() {
        questionImage = null;
        headerImage = null;
        timeUpImage = null;
        incorrectImage = null;
        correctImage = null;
    }

    private synchronized void nextQuestion() {
        // Runs at most once per screen and never while paused. The shared images are detached from
        // this root before the next screen's constructor adds them to its own.
        if (!this.finished && !this.paused) {
            this.finished = true;
            this.root.removeChild(correctImage);
            this.root.removeChild(incorrectImage);
            this.root.removeChild(timeUpImage);
            this.root.removeChild(headerImage);
            // A non-null result from advance pushes a new screen that reads its entry from the
            // same RecordBook. A null result ends the quiz with a score submission.
            if (this.quiz.advance() != null) {
                display.pushState(new QuizScreen(this.parent, this.quiz));
            } else {
                this.submitScore();
            }
        }
    }

    /**
     * Builds the submission from the quiz id and the accumulated total score, and opens it with
     * this screen.
     */
    private void submitScore() {
        HttpRequest request;
        (request = new HttpRequest()).put("req", ServiceActions.wxQuizSubmitScoreAction);
        request.put("QuizId", this.quiz.version);
        request.putInt("QuizScore", this.quiz.totalScore);
        int one = 1;
        openScreen(this, request, true);
    }

    public final synchronized void onResult(ItemList source) {
        // Selections within 100 ms of onStart are ignored, so one arriving at 60 ms does nothing.
        if((new Date()).getTime() - this.startTime < 100L) return;
        // In state 2 the question is still open and a selection answers it. In any other state a
        // selection moves on to the next question.
        if(this.quizState.state == 2)
        {
            ((GameScreen)display).showMessage("submit answer", 1);
            this.selectAnswer(source.getSelectedIndex());
        } else {
            ((GameScreen)display).showMessage("next question", 1);
            this.nextQuestion();
        }
    }

    private void selectAnswer(int position) {
        RecordBook currentQuiz = this.quiz;
        int position1 = position;
        RecordBook quizAlias = currentQuiz;
        TimedQuiz entry = currentQuiz.getCurrentEntry();
        int entryIndex = position1;
        TimedQuiz entryAlias = entry;
        // An answer already marked selected is ignored, so choosing the same row again cannot
        // record it twice.
        if (entry.findEntryByPosition(entryIndex).selected) {
            return;
        }

        this.selectedIndex = position;
        this.quiz.recordAnswer(position);
        this.showAnswerResult(position);
    }

    private void showAnswerResult(int index) {
        // Skipped once finished, so a late timeout or a second resolution has no effect.
        if (!this.finished) {
            ((GameScreen) display).addCommand(AppUtil.replyCommand);
            this.timerBar.stop();
            // Marks the answers for the given index, which is -1 on a timeout. It then reloads the
            // list with the marked answers and refreshes the score line when it is visible.
            this.quizState.markAnswers(index);
            this.choices.setItems(this.quizState.answers);
            if (!((GameScreen) display).wideScreen || UiConfig.showQuizInfo) {
                this.timeLabel.setText(this.quiz.totalScore + "/"
                        + (this.quiz.getPosition() * 10));
            }

            ((ItemList) this.choices).items[this.quizState.findEntryByIndex(4).id].select(true);
            ChoiceOptions choiceLayout = this.choices.getStyle();
            boolean viewportAlias = false;
            ChoiceOptions choiceLayoutAlias = choiceLayout;
            choiceLayout.visible = viewportAlias;
            // State 3 shows the correct image. State 4 also highlights the chosen row, empties the
            // timer bar and shows 0. State 0 shows the time-up image.
            if (this.quizState.state == 3) {
                correctImage.setVisible(true);
            } else if (this.quizState.state == 4) {
                ((ItemList) this.choices).setSelected(this.selectedIndex);
                incorrectImage.setVisible(true);
                this.timerBar.resetProgress();
                this.countLabel.setText("0");
                this.countLabel.setPosX(this.timerBar.getPosX() + this.timerBar.getWidth2() / 2 - this.countLabel.getWidth2() / 2 + UiConfig.quizTimerNumberModX);
            } else if (this.quizState.state == 0) {
                timeUpImage.setVisible(true);
            } else {
                System.out.println("Quiz item resolved to an unknown state");
            }

            // A CallbackTask for this screen is scheduled on the shared screen timer to run 5000
            // ms later.
            GameScreen.instance.timer.schedule(new CallbackTask(this), 5000L);
            // On a wide screen without quiz info, the result images are hidden again straight
            // away, leaving only the marked list.
            if (((GameScreen) display).wideScreen && !UiConfig.showQuizInfo) {
                correctImage.setVisible(false);
                incorrectImage.setVisible(false);
                timeUpImage.setVisible(false);
            }

            display.repaint();
        }
    }

    public final void onCancel() {
    }

    public final synchronized void onStateChanged(TimedQuiz quiz) {
        if (!this.finished) {
            // Ticks are ignored after finishing or once the answer is judged correct. Otherwise
            // the countdown text is updated and recentred.
            if (this.quizState.state != 3) {
                this.countLabel.setText(Integer.toString(this.quizState.countdown));
                this.countLabel.setPosX(this.timerBar.getPosX() + this.timerBar.getWidth2() / 2 - this.countLabel.getWidth2() / 2 + UiConfig.quizTimerNumberModX);
                // While the question is open, the list is refreshed and the next tick is scheduled
                // one interval later. State 0 means time ran out, and the question is resolved
                // with no answer.
                if (quiz.state == 2) {
                    this.choices.setItems(this.quizState.answers);
                    this.quizState.scheduleTimer((long) this.quizState.interval);
                } else if (quiz.state == 0) {
                    this.showAnswerResult(-1);
                }

                display.repaint();
            }
        }
    }

    public final boolean handleCommand(Command command, Widget widget) {
        // Reply pauses the automatic advance and swaps itself for the list command. The list
        // command resumes and advances at once.
        if (command == AppUtil.replyCommand) {
            this.paused = true;
            ((GameScreen) super.display).removeCommand(AppUtil.replyCommand);
            ((GameScreen) super.display).addCommand(AppUtil.listCommand);
        }

        if (command == AppUtil.listCommand) {
            this.paused = false;
            this.nextQuestion();
        }

        // Quit abandons the quiz: the screen is finished, the images released, the timer bar
        // stopped, the question state forced to 0 and the parent shown.
        if (command == AppUtil.quitCommand) {
            this.finished = true;
            releaseImages();
            this.timerBar.stop();
            this.quizState.state = 0;
            display.pushState(this.parent);
        }

        if (command == AppUtil.zoomCommand) {
            this.submitScore();
        }

        // Returns true for every command, including ones this screen does not act on.
        display.repaint();
        return true;
    }

    /**
     * Shows the server's result. On a read failure the error is shown and no result screen is
     * built.
     */
    public final void onStateEntered(NetRequest resp) {
        HttpRequest request = (HttpRequest) resp;
        ImageListRecord imagePicker = new ImageListRecord();

        try {
            imagePicker.load(request.stateName());
        } catch (IOException e) {
            IOException ioException = e;
            e.printStackTrace();
            showError(this.parent, ioException, resp);
            return;
        }
        Image[] images = new Image[1];
        String message = imagePicker.title;
        // When the header has a width, the header image is loaded again and referenced as image 0
        // at the start of the message.
        if (headerImage.getWidth2() > 0) {
            images[0] = AppUtil.loadImage("/res/wx-quiz-header.png");
            message = "<img 0 l/><br>" + message;
        }

        // Images are released before leaving, so a later quiz must reload them.
        QuizScreen.releaseImages();
        display.pushState(new ImagePickerScreen(this.parent, message, images));
    }

    public final void onDismiss(NetRequest resp) {
        // Dismissal ends the quiz like quitting does, except that the question state is left
        // unchanged.
        this.finished = true;
        this.timerBar.stop();
        releaseImages();
        display.pushState(this.parent);
    }

    public final void handleError(Throwable e, NetRequest resp) {
        // Marks the screen finished and shows the error over the parent.
        this.finished = true;
        showError(this.parent, e, resp);
    }

    public final synchronized boolean handleKey(int keyCode, boolean isPressed) {
        // While the question is open, number keys 1 to 4 (key codes 49 to 52) answer positions 0
        // to 3, and the method returns false. In other states only the UP and DOWN game actions
        // are reported as consumed.
        if (this.quizState.state == 2) {
            switch (keyCode) {
                case 49:
                    this.selectAnswer(0);
                    break;
                case 50:
                    this.selectAnswer(1);
                    break;
                case 51:
                    this.selectAnswer(2);
                    break;
                case 52:
                    this.selectAnswer(3);
            }
        } else {
            return (((GameScreen) display).getGameAction(keyCode)) == 1
                    || (((GameScreen) display).getGameAction(keyCode)) == 6;
        }

        return false;
    }

    /**
     * 处理窗口暂停
     */
    public final void onPause() {
        // Pausing finishes the question and releases the images. onResume then returns to the
        // parent rather than restoring the quiz.
        this.finished = true;
        this.timerBar.stop();
        releaseImages();
    }

    public final void onResume() {
        display.pushState(this.parent);
    }

    // called by the delayed task scheduled after an answer is shown
    static void triggerNextQuestion(QuizScreen screen) {
        screen.nextQuestion();
    }

}
