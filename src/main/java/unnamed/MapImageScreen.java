/*
 * Drives a map screen through a state machine kept in state, with four values: 100 idle, 101
 * waiting, 102 fetching an animation, and 103 playing it in a PlaybackView layer. updateView first
 * requests any tiles flagged 1. Otherwise it moves an idle screen to 101 or 102 depending on
 * ready, and in 102 it sends one animation request. onStateEntered passes the response to
 * loadTiles, which switches to 103 and starts playback. slideStatusIn and slideStatusOut flip
 * ready and run updateView again, while onStart and onStop pause, resume or abandon the work. Most
 * entry points are synchronized on the screen, so their state changes are serialized.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;

import galveMex.AppStrings;
import galveMex.GalveMexMidlet;

public final class MapImageScreen extends TileMapScreen implements TripleCallback {

    // attributes to keep track of "playing" states.
    private int state;

    /**
     * When false, updateView parks an idle screen in 101 instead of fetching. slideStatusIn sets
     * it and slideStatusOut clears it.
     */
    private boolean ready;

    /**
     * Records at onStop whether playback was running, so onStart resumes only an animation that
     * was actually playing.
     */
    private boolean pendingPlay;

    /**
     * Download progress of the animation, 0 to 100. A value of 0 makes showLoadingText fall back
     * to the base loading text.
     */
    private int progressPercent;

    public MapImageScreen(BaseScreen parent, GameSession session, int mapIndex,
                          LabeledItem layer) {
        super(parent, session, mapIndex, layer);
        // The screen starts idle and ready, so the first updateView goes straight to 102 unless
        // flagged tiles are requested first.
        this.state = 100;
        this.ready = true;
        this.pendingPlay = false;

    }

    /**
     * The map layer is a PlaybackView, and every cast of mapLayer in this class relies on that.
     */
    protected final MapScroller createLayer(int startX, int startY) {
        return new PlaybackView(startX, startY, TileMapScreen.computeCacheSize(startX, startY), ImageCell.defaultFactory, this);
    }

    public final synchronized void onStart() {
        // Playback resumes only if the screen is in 103 and was playing at onStop. pendingPlay is
        // cleared either way, so it cannot carry over into a later start.
        if (this.state == 103 && this.pendingPlay) {
            ((PlaybackView) this.mapLayer).play();
        }

        this.pendingPlay = false;
        super.onStart();
    }

    public final synchronized void onStop() {
        // A fetch still in progress is abandoned rather than kept. Playback in 103 is paused, and
        // its running flag is saved for onStart.
        if (this.state == 102) {
            this.resetToIdle();
        } else if (this.state == 103) {
            this.pendingPlay = ((PlaybackView) this.mapLayer).isPlaying();
            ((PlaybackView) this.mapLayer).pause();
        }

        super.onStop();
    }

    protected final Vector buildCommandList() {
        Vector commandList;
        (commandList = super.buildCommandList()).insertElementAt(new CommandItem(AppUtil.actionCommand,
                this.state != 103), 0);
        return commandList;
    }

    public final synchronized void onRefresh(NetRequest resp) {
        // Only a response to the current request counts, and only while idle. The lightning data
        // is loaded asynchronously with this screen as its callback.
        if (this.state == 100 && resp == this.pendingRequest) {
            LightningData lightning;
            (lightning = new LightningData()).loadAsync((HttpRequest) resp, this);
        }
    }

    public final synchronized void handleResult(NetRequest recipient, TileEntity value) {
        // Results for any request other than the pending one are dropped. A matching cell is
        // flagged 8 and the view is redrawn.
        if (recipient == super.pendingRequest) {
            ImageCell imageCell = (ImageCell) value;
            super.mapLayer.flagCell(imageCell, 8);
            super.refreshView();
        }

    }

    public final boolean handleCommand(Command command, Widget sender) {
        // While playing, the action command calls restart on the layer. Any other command, or the
        // same command in another state, goes to the base screen.
        if (command == AppUtil.actionCommand && this.state == 103) {
            PlaybackView playbackView;
            (playbackView = (PlaybackView) super.mapLayer).restart();
            return true;
        } else {
            return super.handleCommand(command, sender);
        }
    }

    protected final void updateCommands() {
        super.updateCommands();
        // With plain context-menu commands, the action command is removed and then added again
        // after the base update, so it is registered anew on the display.
        if (UiSettings.plainContextMenuCommands && display.popScreen() == this) {
            ((GameScreen) super.display).removeCommand(AppUtil.actionCommand);
            ((GameScreen) super.display).addCommand(AppUtil.actionCommand);
        }

    }

    private synchronized void resetToIdle() {
        // Only a fetching or playing screen is reset: the pending request is cancelled, the state
        // returns to 100 and the loading message is cleared with null.
        if (this.state == 103 || this.state == 102) {
            super.cancelPendingRequest();
            this.state = 100;
            super.showLoadingMessage((String) null);
        }
    }

    /* this method processes the data fetched from the server */
    public final void onStateEntered(NetRequest resp) {
        super.onStateEntered(resp);

        try {
            if (resp == super.pendingRequest) {
                // The response stream is parsed by loadTiles. Any failure, including a failed
                // cast, goes to handleError.
                this.loadTiles(((HttpRequest) resp).stateName());
            }
        } catch (Throwable error) {
            handleError(error, resp);
        }

    }

    private synchronized void loadTiles(StreamProvider provider) throws IOException {
        // Responses that arrive after the screen has left 102 are ignored, for example after
        // onStop reset it.
        if (this.state == 102) {
            this.state = 103;
            PlaybackView playbackView;
            FrameHeader header = (playbackView = (PlaybackView) super.mapLayer).load(provider);
            // Shows 100% once loading is done, then clears progressPercent so later loading text
            // uses the base method.
            super.showLoadingMessage(AppStrings.loadingLabel + "...100%");
            this.progressPercent = 0;
            super.setZoomLevels(header.frameIndexes);
            super.selectZoom(header.frameCount);
            super.setScaleOverride(header.timeValue);
            super.setProjectionId(header.reserved5);
            int count;
            // The message depends on the strike count: 0 gives none, 1 to 10 few, 11 to 75 some,
            // and above 75 many. For example, 40 strikes shows someStrikesMessage for 2000 ms.
            if ((count = playbackView.countStrikes()) == 0) {
                super.startDelayedAction(AppStrings.noStrikesMessage, 2000L);
            } else if (count <= 10) {
                super.startDelayedAction(AppStrings.fewStrikesMessage, 2000L);
            } else if (count <= 75) {
                super.startDelayedAction(AppStrings.someStrikesMessage, 2000L);
            } else {
                super.startDelayedAction(AppStrings.manyStrikesMessage, 2000L);
            }

            playbackView.play();
            super.refreshView();
        }
    }

    public final synchronized void resetView() {
        this.state = 100;
        super.resetView();
    }

    public final synchronized void updateView() {
        // Nothing runs while a request is pending or an animation is playing.
        if (super.pendingRequest == null && this.state != 103) {
            TileEntity[] cellsWithFlag;
            // Cells flagged 1 are fetched first as one tile request, with the current scale
            // override as timeValue, and are then marked 2.
            if ((cellsWithFlag = super.mapLayer.getCellsWithFlag(true, 1)).length > 0) {
                this.state = 100;
                super.startLoadingAnimation();
                int scale = super.scaleOverride;
                TileEntity[] tilesCopy = cellsWithFlag;
                MapImageScreen screen = this;
                HttpRequest request;
                (request = super.buildTileRequest(tilesCopy)).putInt("timeValue", scale);
                request.putInt("maxBins", 15);
                request.putBoolean("excludeBasemap", false);
                request.putBoolean("paintStrikes", true);
                super.sendRequest(request);
                super.mapLayer.markCells(cellsWithFlag, 2);
                return;
            }

            if (this.state == 100) {
                // When not ready, the screen parks in 101. If needsRefresh is set, it shows the
                // key or touch hint for 5000 ms and clears the flag; otherwise it starts an empty
                // 5000 ms delayed action.
                if (!this.ready) {
                    this.state = 101;
                    if (super.needsRefresh) {
                        super.startDelayedAction(SwitchWords.expandSwitches(((GameScreen) display).hasPointerEvents()
                                        ? AppStrings.touchHintMessage : AppStrings.keyHintMessage, ScreenLayout.getInstance().labelWidth), 5000L);
                        super.refreshView();
                        super.needsRefresh = false;
                        return;
                    }

                    super.startDelayedAction("", 5000L);
                    return;
                }

                // When ready, the screen falls through to 102 and fetches at once.
                this.state = 102;
            }

            if (this.state == 102) {
                this.progressPercent = 0;
                super.startLoadingAnimation();
                TileMapScreen screen = this;
                HttpRequest request;
                (request = new HttpRequest()).setUrl(screen.context.url);
                int halfWidth;
                // Tile sizes are rounded up to an even number, so 175 becomes 176.
                if ((halfWidth = screen.mapLayer.getWidth2()) % 2 != 0) {
                    ++halfWidth;
                }

                int halfHeight;
                if ((halfHeight = screen.mapLayer.getHeight2()) % 2 != 0) {
                    ++halfHeight;
                }

                request.put("fmt", "png");
                request.putInt("tileW", halfWidth);
                request.putInt("tileH", halfHeight);
                request.put("bpp", "8");
                request.putInt("scale", screen.getCurrentScale());
                WeatherLocation location;
                request.put("uloc", (location = GalveMexMidlet.getSelectedLocation()).name);
                request.putInt("w", ((GameScreen) GameScreen.instance).getWidth());
                request.putInt("h", ((GameScreen) GameScreen.instance).getUsableHeight());
                request.putInt("pixelOffset.X", screen.mapLayer.getPosX2());
                request.putInt("pixelOffset.Y", (screen.mapLayer).getPosY2());
                request.put("anim", "horiz");
                // Requests the whole animation as a single tile at 0,0, with timeValue -1 and up
                // to 45 bins, sized to the screen width and usable height.
                request.putInt("timeValue", -1);
                request.putInt("maxBins", 45);
                request.putBoolean("excludeBasemap", false);
                request.put("t[0].x", "0");
                request.put("t[0].y", "0");
                dispatchRequest(request, this);
                super.refreshView();
            }
        }
    }

    /* this method loads the message on the button {loading (0-100)%} */
    protected final synchronized void showLoadingText(int step) {
        // While no progress is known, the base loading text is used. Otherwise the percentage set
        // by onValuesChanged is shown and the display repainted.
        if (this.progressPercent == 0) {
            super.showLoadingText(step);
        } else {
            super.showStatus(AppStrings.loadingLabel + "..." + this.progressPercent + "%");
            display.repaint();
        }

    }

    public final synchronized void onValuesChanged(int source, int done, int total) {
        // Progress is tracked only while fetching and only with a positive total, which also
        // avoids dividing by zero. For example, 30 of 120 gives 25, and any overshoot is clamped
        // to 100.
        if (total > 0 && this.state == 102) {
            this.progressPercent = Math.min(done * 100 / total, 100);
        }

    }

    public final synchronized void slideStatusIn() {
        // Only a screen waiting in 101 moves on: it becomes ready, enters 102 and fetches
        // immediately.
        if (this.state == 101) {
            this.state = 102;
            this.ready = true;
            this.updateView();
        }

    }

    public final synchronized void slideStatusOut() {
        // Cancels any fetch or playback and marks the screen not ready. It then runs updateView
        // again, which moves an idle screen with no flagged cells and no pending request to 101.
        this.resetToIdle();
        this.ready = false;
        this.updateView();
    }
}
