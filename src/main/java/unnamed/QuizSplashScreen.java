package unnamed;

import java.io.IOException;

import galveMex.ServiceActions;
import galveMex.UiConfig;

/**
 * Quiz entry: shows the quiz header while the quiz is fetched, then opens the quiz's intro form
 * over the menu that started it.
 */
public final class QuizSplashScreen extends TitledScreen {
  private boolean requested;

  public QuizSplashScreen(final BaseMenuScreen parent) {
    super(parent, UiConfig.quizThemeStyle);
    final WidgetContainer root = this.titleBar.getBody();
    root.setBackgroundOverride(0xAEB9E1);
    // Centred both ways.
    root.addAligned(new ImageItem2("/res/wx-quiz-header.png", 0, 0, false), 3);
  }

  /**
   * The quiz is requested on the first start only, so coming back after an error does not ask
   * again.
   */
  protected final void onStart() {
    super.onStart();
    if (!this.requested) {
      this.requested = true;
      final HttpRequest request = new HttpRequest();
      request.put("req", ServiceActions.wxQuizGetQuizAction);
      this.openScreen(this, request, true);
    }
  }

  /**
   * QuizScreen's shared images are loaded here, before any QuizScreen is built.
   */
  public final void onStateEntered(final NetRequest request) {
    final HttpRequest httpRequest = (HttpRequest) request;
    try {
      if (ServiceActions.wxQuizGetQuizAction.equals(httpRequest.get("req", null))) {
        final RecordBook book = new RecordBook();
        book.load(httpRequest.stateName());
        QuizScreen.loadImages();
        this.display.pushState(new QuizHeaderForm(this.parent, book));
      }
    } catch (final IOException e) {
      this.handleError(e, request);
    }
  }
}
