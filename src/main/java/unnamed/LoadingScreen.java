/*
 * Map screen that loads tile cells in batches, one request at a time, and shows a status hint once
 * nothing is left to load. updateView gathers the cells flagged 1, sends one request for them and
 * marks them 2. onRefresh hands the matching response to a TileSetLoader, whose handleResult
 * callback flags the returned cell 8. Both steps ignore any response other than the current
 * pendingRequest. attachView creates statusLabel, so it has to run before updateView can show the
 * hint.
 */
package unnamed;

/**
 * map display that loads all pending tiles
 */
public final class LoadingScreen extends TileMapScreen {
    /**
     * Makes sure the hint is slid in, and its timers scheduled, at most once per screen instance.
     */
    private boolean hintShown = false;
    private WrappedText statusLabel;

    public LoadingScreen(BaseScreen backScreen, GameSession mapInfo,
                         int tileSetId, LabeledItem selectedItem) {
        super(backScreen, mapInfo, tileSetId, selectedItem);
    }

    protected final MapScroller createLayer(int cacheWidth, int cacheHeight) {
        // The layer is a TouchSelector, which updateView later casts back to in order to read the
        // selected item.
        return new TouchSelector(cacheWidth, cacheHeight, TileMapScreen.computeCacheSize(cacheWidth, cacheHeight), WeatherIcon.textStyle, this, galveMex.AppStrings.enterKeyCode);
    }

    protected final void attachView() {
        super.attachView();
        int maxWidth = panel.getBody().getInnerWidth();
        int edgeY = panel.getBody().getInnerHeight();
        // Touch devices get the pointer hint; other devices get the key hint.
        String hint = ((GameScreen) display).hasPointerEvents() ? galveMex.AppStrings.pointerHint : galveMex.AppStrings.keyHint;
        statusLabel = new WrappedText(SwitchWords.expandSwitches(hint, ScreenLayout.getInstance().labelWidth));
        statusLabel.setAllBorders(2);
        // Caps the label at 80% of the body width, e.g. 192 pixels for a 240-pixel body.
        statusLabel.setMaxWidth(maxWidth * 8 / 10);
        statusLabel.setWrapped(true);
        statusLabel.setAlignment(2);
        statusLabel.setBordered2(true);
        statusLabel.rewrap();
        // With transitions the label starts at the right edge so updateView can slide it in.
        // Without them it is placed centred and kept hidden until updateView shows it.
        if (UiSettings.transitions) {
            statusLabel.setPosX(maxWidth);
        } else {
            statusLabel.setPosX(maxWidth / 2 - statusLabel.getWidth2() / 2);
            statusLabel.setVisible(false);
        }
        statusLabel.setPosY(edgeY / 2 - statusLabel.getHeight2() / 2);
        statusLabel.setTransparent(true);
        statusLabel.setBackgroundOverride(0);
        statusLabel.setForegroundOverride(0xffffff);
        panel.getBody().addChild(statusLabel);
    }

    public final void onStart() {
        super.onStart();
        refreshView();
    }

    public final synchronized void onRefresh(NetRequest response) {
        // Stale responses from an earlier request are dropped.
        if (response == pendingRequest) {
            TileSetLoader task = new TileSetLoader();
            task.loadAsync((HttpRequest) response, this);
        }
    }

    public final synchronized void handleResult(NetRequest response, TileEntity tile) {
        if (response == pendingRequest) {
            // Cells from this screen's layer are expected to be WeatherIcon instances; any other
            // type would throw here.
            WeatherIcon map = (WeatherIcon) tile;
            mapLayer.flagCell(map, 8);
            refreshView();
        }
    }

    public final synchronized void updateView() {
        // Nothing new is started while a request is still outstanding.
        if (pendingRequest == null) {
            TileEntity[] pendingTiles = mapLayer.getCellsWithFlag(true, 1);
            if (pendingTiles.length > 0) {
                startLoadingAnimation();
                sendRequest(buildTileRequest(pendingTiles));
                // Re-marking the cells with 2 keeps them from being picked up again by the next
                // flag-1 scan.
                mapLayer.markCells(pendingTiles, 2);
                refreshView();
                return;
            } else if (!hintShown) {
                hintShown = true;
                //slide hint in
                if (UiSettings.transitions) {
                    statusLabel.startAnimation(new MoveAnimation(20, panel.getBody().getInnerWidth() / 2 - statusLabel.getWidth2() / 2, statusLabel.getPosY()));
                } else {
                    statusLabel.setVisible(true);
                }
                // After the hint appears, a RefreshTask2 fires after 2500 ms and the delayed
                // action on the selected item runs after 2000 ms.
                GameScreen.instance.timer.schedule(new RefreshTask2(this), 2500L);
                startDelayedAction(((TouchSelector) mapLayer).getSelectedItem(), 2000L);
                return;
            }
            // Reached only after the hint has already been shown and no cells remain flagged 1.
            showLoadingMessage((String) null);
        }
    }

    /**
     * Moves the label to the panel's right edge over 10 steps, or hides it when transitions are
     * off.
     */
    private void slideStatusIn() {
        if (UiSettings.transitions) {
            statusLabel.startAnimation(new MoveAnimation(10, panel.getInnerWidth(), statusLabel.getPosY()));
        } else {
            statusLabel.setVisible(false);
        }
    }

    /**
     * Takes the hint away before the delayed action runs with the message after 2000 ms.
     */
    public final void showMessage(String message) {
        slideStatusIn();
        startDelayedAction(message, 2000L);
    }

    /**
     * Static entry point to the private slideStatusIn for other classes in the package.
     */
    static void updateStatusFor(LoadingScreen screen) {
        screen.slideStatusIn();
    }
}
