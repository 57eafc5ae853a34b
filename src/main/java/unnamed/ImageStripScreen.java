/*
 * Drives a tile map that first loads static tiles and then downloads and plays an animated image
 * strip. The phase field is a small state machine: 100 covers tile loading, 101 waits with a hint
 * shown, 102 covers the strip request, and 103 means the strip is loaded and playing. updateView
 * moves between phases, while slideStatusIn and slideStatusOut push the phase forward or reset it.
 * The network callbacks act only while their request is still the pending one. Most methods lock
 * the screen while they read or change phase, progress and the pending request.
 */
package unnamed;

import java.io.IOException;

import galveMex.AppStrings;
import galveMex.GalveMexMidlet;

public final class ImageStripScreen extends TileMapScreen implements TripleCallback {
	/**
	 * Starts true, so once the first tiles are in, updateView skips phase 101 and goes straight to
	 * the strip request; slideStatusOut clears it and slideStatusIn sets it again.
	 */
	private boolean completed = true;
	/**
	 * Remembers across onStop and onStart whether the strip was playing, so only a strip that was
	 * running gets resumed.
	 */
	private boolean animating = false;
	private int phase = 100;
	/**
	 * Download percentage from 0 to 100; 0 makes showLoadingText fall back to the default loading
	 * text.
	 */
	private int progress = 0;

	public ImageStripScreen(BaseScreen parent, GameSession session, int maxTiles, LabeledItem header) {
		super(parent, session, maxTiles, header);
	}

	protected final MapScroller createLayer(int posX, int posY) {
		return new ItemCarousel(posX, posY, TileMapScreen.computeCacheSize(posX, posY), StaticIcon.renderer, this);
	}

	public final void onStart() {
		synchronized (this) {
			if (phase == 103 && animating) {
				((ItemCarousel) mapLayer).play();
			}

			animating = false;
		}

		super.onStart();
	}

	public final void onStop() {
		synchronized (this) {
			if (phase == 103) {
				animating = ((ItemCarousel) mapLayer).isPlaying();
				((ItemCarousel) mapLayer).pause();
			}
		}

		super.onStop();
	}

	public final synchronized void onRefresh(NetRequest state) {
		// Tile replies are parsed only while in phase 100 and only for the current request;
		// replies to a replaced request are ignored.
		if (phase == 100 && state == pendingRequest) {
			TileTable table = new TileTable();
			table.loadAsync((HttpRequest) state, this);
		}
	}

	public final synchronized void handleResult(NetRequest state, TileEntity unit) {
		if (state == pendingRequest) {
			// Each parsed tile is flagged with 8 and the view is redrawn.
			mapLayer.flagCell(unit, 8);
			refreshView();
		}
	}

	private synchronized void finishImport(StreamProvider stream) throws IOException {
		// Setting phase 103 makes a repeated call do nothing, and clearing pendingRequest stops
		// onStateEntered from matching this request again.
		if (phase == 102) {
			phase = 103;
			pendingRequest = null;
			ItemCarousel carousel = (ItemCarousel) mapLayer;
			FrameHeader header = carousel.load(stream);
			startDelayedAction(new StringBuffer().append(AppStrings.progressLabel).append("...100%").toString(), 1000L);
			progress = 0;
			// The frame header decoded from the stream supplies zoom levels, the chosen zoom, the
			// scale override and the projection before playback starts.
			setZoomLevels(header.frameIndexes);
			selectZoom(header.frameCount);
			setScaleOverride(header.timeValue);
			setProjectionId(header.reserved5);
			carousel.play();
			refreshView();
		}
	}

	public final synchronized void onStateEntered(NetRequest state) {
		super.onStateEntered(state);
		if (state == pendingRequest) {
			try {
				finishImport(((HttpRequest) state).stateName());
			} catch (Throwable ex) {
				// Any failure, runtime errors included, is reported through handleError with the
				// request.
				handleError(ex, state);
			}
		}
	}

	public final synchronized void resetView() {
		phase = 100;
		super.resetView();
	}

	private synchronized void restart() {
		cancelPendingRequest();
		progress = 0;
		phase = 100;
	}

	public final synchronized void updateView() {
		// Nothing new is requested while a request is pending or while the strip is already
		// playing.
		if (pendingRequest == null && phase != 103) {
			// Cells carrying flag 1 still need tiles; sending them puts the phase back to 100, and
			// the sent cells are then marked with flag 2.
			TileEntity[] tiles = mapLayer.getCellsWithFlag(true, 1);
			if (tiles.length > 0) {
				phase = 100;
				startLoadingAnimation();
				int scaleValue = scaleOverride;
				TileEntity[] tiles1 = tiles;
				HttpRequest request = super.buildTileRequest(tiles1);
				request.put("anim", "horiz");
				request.putInt("timeValue", scaleValue);
				request.putInt("frames", 1);
				sendRequest(request);
				mapLayer.markCells(tiles, 2);
			}
			else {
				if (phase == 100) {
					// With completed false the screen parks in phase 101 for 5000 ms. The first
					// time, it shows a hint worded for pointer or keys, depending on whether the
					// canvas has pointer events; later waits show an empty status.
					if (!completed) {
						phase = 101;
						if (needsRefresh) {
							startDelayedAction(
									SwitchWords.expandSwitches(
											((GameScreen) display).hasPointerEvents() ? AppStrings.pointerHint
													: AppStrings.keyHint,
											ScreenLayout.getInstance().labelWidth),
									5000L);
							refreshView();
							needsRefresh = false;
						}
						else {
							startDelayedAction("", 5000L);
						}

						return;
					}

					phase = 102;
				}

				// Phase 101 stops here until slideStatusIn moves it to 102.
				if (phase != 102) {
					return;
				}

				progress = 0;
				startLoadingAnimation();
				ImageStripScreen self = this;
				HttpRequest request = new HttpRequest();
				request.setUrl(self.context.url);
				// Tile dimensions are rounded up to even values
				int tileW = self.mapLayer.getWidth2();
				// For example, a width of 175 becomes 176.
				if (tileW % 2 != 0) {
					++tileW;
				}

				int tileH = self.mapLayer.getHeight2();
				if (tileH % 2 != 0) {
					++tileH;
				}

				request.put("fmt", "png");
				request.putInt("tileW", tileW);
				request.putInt("tileH", tileH);
				request.put("bpp", "8");
				request.putInt("scale", self.getCurrentScale());
				WeatherLocation location = GalveMexMidlet.getSelectedLocation();
				request.put("uloc", location.name);
				request.putInt("w", ((GameScreen) MainMidlet.getCanvas()).getWidth());
				request.putInt("h", ((GameScreen) MainMidlet.getCanvas()).getUsableHeight());
				request.putInt("pixelOffset.X", self.mapLayer.getPosX2());
				request.putInt("pixelOffset.Y", self.mapLayer.getPosY2());
				// The strip request asks for AppConfig.maxFrames frames of one tile at 0,0 sized
				// to the map, caps the reply at AppConfig.bufSize, and passes this screen to
				// dispatchRequest.
				request.put("anim", "strip_plus_one");
				request.putInt("timeValue", -1);
				request.putInt("frames", AppConfig.maxFrames);
				request.putInt("rspMaxLen", AppConfig.bufSize);
				request.put("t[0].x", "0");
				request.put("t[0].y", "0");
				dispatchRequest(request, this);
				refreshView();
			}
		}
	}

	public final void onValuesChanged(int action, int done, int total) {
		// Progress counts only during the strip download, and a total above zero avoids dividing
		// by zero; for example, 30 of 120 done gives 25.
		if (total > 0 && phase == 102) {
			progress = done * 100 / total;
		}

	}

	protected final synchronized void showLoadingText(int state) {
		if (progress == 0) {
			super.showLoadingText(state);
		}
		else {
			showStatus(new StringBuffer().append(AppStrings.progressLabel).append("...").append(progress).append("%").toString());
		}
	}

	public final synchronized void slideStatusIn() {
		// Ends the hint wait: it marks completed and at once sends the strip request through
		// updateView.
		if (phase == 101) {
			phase = 102;
			completed = true;
			updateView();
		}

	}

	public final synchronized void slideStatusOut() {
		// A pending or playing strip is cancelled and the phase reset to 100 before the tiles are
		// checked again.
		if (phase == 103 || phase == 102) {
			restart();
		}

		completed = false;
		updateView();
	}
}
