/*
 * Shows a sprite map's animation inside a titled panel and lets the user step through it or play
 * it. Keys 1 or left and 3 or right stop playback and move one frame, while 5 or fire toggles
 * playback. The view command requests the session's URL; a response whose req value lies in that
 * URL opens a new preview of the loaded sprites, and a help response opens a dialog of help
 * images. Playback stops in onStop and resumes in onStart if it was running.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import galveMex.GalveMexMidlet;

public final class PreviewScreen extends AppScreen {

  public PreviewScreen(final BaseScreen parent, final SpriteMapEntity sprites, final int style, final GameSession session) {
    super(parent);
    this.session = session;
    this.titleBar = GalveMexMidlet.createTextPanel(style, session.title);
    this.player = new AnimationPlayer(0, 0, this.titleBar.getBody().getInnerWidth(),
        this.titleBar.getBody().getInnerHeight(), sprites);
    this.player.showCorners(15);
    this.titleBar.getBody().addChild(this.player);
  }

  protected final void onStart() {
    ((GameScreen) this.display).addCommand(AppUtil.backCommand);
    // With plain context-menu commands, view and action are separate soft keys in an order set by
    // reverseSoftKeyOrder; otherwise one help command opens a menu holding both.
    if (UiSettings.plainContextMenuCommands) {
      if (!AppConfig.reverseSoftKeyOrder) {
        ((GameScreen) this.display).addCommand(AppUtil.viewCommand);
        ((GameScreen) this.display).addCommand(AppUtil.actionCommand);
      } else {
        ((GameScreen) this.display).addCommand(AppUtil.actionCommand);
        ((GameScreen) this.display).addCommand(AppUtil.viewCommand);
      }
    } else {
      ((GameScreen) this.display).addCommand(AppUtil.helpCommand);
    }
    // Plays on the first show, and later only if onStop found it playing.
    if (this.firstShow) {
      this.player.play();
      this.firstShow = false;
    }
  }

  protected final void onStop() {
    if (UiSettings.plainContextMenuCommands) {
      ((GameScreen) this.display).removeCommand(AppUtil.actionCommand);
      ((GameScreen) this.display).removeCommand(AppUtil.viewCommand);
    } else {
      ((GameScreen) this.display).removeCommand(AppUtil.helpCommand);
    }
    ((GameScreen) this.display).removeCommand(AppUtil.backCommand);
    // Saved before stopping so onStart can resume playback.
    this.firstShow = this.player.isPlaying();
    this.player.stopPlayback();
  }

  protected final void attachView() {
    ((GameScreen) this.display).pushScreen(this.titleBar);
  }

  protected final void detachView() {
    ((GameScreen) this.display).removeScreen(this.titleBar);
  }

  public final boolean handleKey(final int keyCode, final boolean repeated) {
    if (keyCode == Canvas.KEY_NUM1) {
      this.player.stopPlayback();
      this.player.previousFrame();
    } else if (keyCode == Canvas.KEY_NUM3) {
      this.player.stopPlayback();
      this.player.nextFrame();
    } else if (keyCode != Canvas.KEY_NUM5) {
      switch (((GameScreen) this.display).getGameAction(keyCode)) {
        case Canvas.LEFT: {
          this.player.stopPlayback();
          this.player.previousFrame();
          break;
        }
        case Canvas.RIGHT: {
          this.player.stopPlayback();
          this.player.nextFrame();
          break;
        }
        case Canvas.FIRE: {
          this.player.togglePlayback();
          break;
        }
        default:
          break;
      }
    } else {
      this.player.togglePlayback();
    }
    // Every key is consumed and causes a refresh and repaint, even when it changed nothing.
    this.player.refresh();
    this.display.repaint();
    return true;
  }

  public final void onStateEntered(final NetRequest request) {
    if (request instanceof HttpRequest) {
      final HttpRequest httpRequest = (HttpRequest) request;
      try {
        final String action = httpRequest.get("req", null);
        // Responses without a req parameter are ignored.
        if (action == null) {
          return;
        }
        // The response belongs to this session if its req value occurs anywhere in the session
        // URL; the loaded sprite map is shown in a new preview with the same parent and session.
        if (this.session.url.indexOf(action) > -1) {
          final SpriteMapEntity sprites = new SpriteMapEntity();
          sprites.load(((HttpRequest) request).stateName());
          this.display.pushState(new PreviewScreen(this.parent, sprites, galveMex.UiConfig.mapThemeStyle, this.session));
          return;
        }
        if (action.equals(galveMex.ServiceActions.getHelpMmlAction)) {
          final ImageListRecord record = new ImageListRecord();
          record.load(httpRequest.stateName());
          // A help response is read as an image list record and shown as a dialog with its title
          // and images.
          this.display.pushState(new MessageDialog(this, galveMex.AppStrings.helpTitle, record.title, record.images));
        }
        return;
      } catch (final IOException e) {
        this.handleError(e, request);
        return;
      }
    }
  }

  public final boolean handleCommand(final Command command, final Widget source) {
    if (AppUtil.isDismissCommand(command)) {
      // Dismissing pushes the parent onto the display instead of replacing this state.
      this.display.pushState(this.parent);
      return true;
    }
    if (command == AppUtil.helpCommand) {
      this.display.pushState(new CommandMenu(this, this.session.shortTitle,
          new Command[] { AppUtil.actionCommand, AppUtil.viewCommand }));
      return true;
    }
    if (command == AppUtil.actionCommand) {
      this.player.restartPlayback();
      return true;
    }
    if (command == AppUtil.viewCommand) {
      final HttpRequest httpRequest = new HttpRequest();
      httpRequest.setUrl(this.session.url);
      this.openScreen(this, httpRequest, true);
      return true;
    }
    // Unknown commands return false so they stay unhandled.
    return false;
  }

  private TitleBarScreen titleBar;
  private AnimationPlayer player;
  private GameSession session;
  /**
   * Starts true so the first onStart plays the animation.
   */
  private boolean firstShow = true;
}
