/*
 * A focusable, clickable grid of equal square cells holding icons, with the selected icon's label
 * drawn centred above the grid. The cell size comes from the first icon's height plus padding on
 * both sides. Columns and rows are the number of whole cells that fit in the inner area below the
 * label strip, and the leftover pixels are used to centre the grid. Key and pointer events move
 * selectedIndex; FIRE, or a release on the selected cell after a press inside the grid, reports
 * the index through onMoodChosen. The pressed flag ties a pointer press to the drags and the
 * release that follow it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IconGrid extends Widget {
	
	private Image[] icons;
	private String[] labels;
	private int selectedIndex;
    private IconListener listener;
	private int cellSize;
	private int columns;
	private int rows;
	private int labelHeight;
	private TextFont font = UiSettings.smallFont;
	private int padding = AppConfig.iconPalettePadding;
	private int spareWidth;
	private int spareHeight;
	private boolean pressed;
	
	/**
	 * Only icons[0] decides the cell size, so every icon is laid out as if it had that height.
	 */
	public IconGrid(int id, int x, int width, int height, Image[] icons, String[] labels, TextFont font) {
		super(0, 0, width, height);
		this.icons = icons;
		this.labels = labels;
		this.font = font;
		clickable = true;
		focusable = true;
		if (labels != null) {
			labelHeight = font.getHeight() + UiSettings.verticalWidgetSpacing;
		}
		if (icons != null) {
			selectedIndex = 0;
			// For example, a 24 px icon with padding 3 gives 30 px cells; an inner width of 100
			// then holds 3 columns and leaves spareWidth at 10.
			cellSize = icons[selectedIndex].getHeight() + 2 * padding;
			columns = getInnerWidth() / cellSize;
			rows = (getInnerHeight() - labelHeight) / cellSize;
			spareHeight = getInnerHeight() - labelHeight - (rows * cellSize);
			spareWidth = getInnerWidth() - (columns * cellSize);
		} else {
			// Null icons are rejected here; an empty array fails earlier, at icons[0], with an
			// index exception.
			throw new IllegalArgumentException("Must include at least one icon");
		}
	}
	
	public final void setListener(IconListener l) {	
		listener = l;
	}
	
	public final void select(int index) {
        if (index >= 0 && index < icons.length) {
            selectedIndex = index;
        }
	}
	
	protected final void paintContent(Graphics g, boolean hasFocus) {
        if (labels != null && selectedIndex < labels.length && selectedIndex >= 0 && labels[selectedIndex] != null) {
			font.drawText(g, labels[selectedIndex], getContentX() + getInnerWidth() / 2, getContentY(), Graphics.TOP | Graphics.HCENTER);
		}
		// Shifts the grid by half the spare space, giving any odd pixel to the left or top; for
		// example, spareWidth 11 gives an offset of 5 + 1 = 6.
		int startX = getContentX() + spareWidth / 2 + spareWidth % 2;
		int startY = getContentY() + labelHeight + spareHeight / 2 + spareHeight % 2;
		int currentX = startX;
		int currentY = startY;
		for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                int index = i * columns + j;
                // Cells past the last icon stay empty but still take up room in the grid.
                if (index > -1 && index < icons.length) {
                    g.drawImage(icons[index], currentX + padding, currentY + padding, Graphics.TOP | Graphics.LEFT);
                }
				if (index == selectedIndex) {
					g.setColor(getBorderColor());
					g.drawRect(currentX, currentY, cellSize - 1, cellSize - 1);
				}
				currentX += cellSize;
			}
			currentX = startX;
			currentY += cellSize;
		}
	}
	
	public final void handleKey(int keyCode) {
        int action = display.getGameAction(keyCode);
        // Gives the same value as columns.
        int gridWidth = getInnerWidth() / cellSize;
        switch (action) {
            case Canvas.UP:
                // UP moves only when there is a whole row above; otherwise the selection stays
                // where it is.
                if (selectedIndex - gridWidth > -1) {
                    selectedIndex -= gridWidth;
                }
                break;
            case Canvas.LEFT:
                // LEFT and RIGHT step through the icons in order, wrapping across rows, and stop
                // at the first and last icon.
                selectedIndex = Math.max(0, selectedIndex - 1);
                break;
            case Canvas.RIGHT:
                selectedIndex = Math.min(icons.length - 1, selectedIndex + 1);
                break;
            case Canvas.DOWN:
                // DOWN moves only if the cell one row below holds an icon.
                if (selectedIndex + gridWidth < icons.length) {
                    selectedIndex += gridWidth;
                }
                break;
            case Canvas.FIRE:
                if (listener != null) {
                    listener.onMoodChosen(selectedIndex);
                }
                break;
        }
        refresh();
        display.repaint();
    }
	
	public final void onPointerPressed(int x, int y) {
        if (containsPoint(x, y)) {
			pressed = true;
			// A press inside the widget but outside any icon cell keeps the old selection while
			// still setting pressed.
			int index = cellIndexAt(x, y);
			if (index != -1) {
				selectedIndex = index;
			}
        } else {
            pressed = false;
        }
		refresh();
		display.repaint();
    }
	
	public final void onPointerInput(int x, int y) {
		onPointerPressed(x, y);
	}
	
    public final void onPointerDragged(int x, int y) {
		int index;
		int oldIndex = selectedIndex;
		// The selection follows a drag only after a press that began inside the widget, and the
		// widget repaints only when the index actually changes.
		if (pressed && containsPoint(x, y) && (index = cellIndexAt(x, y)) != -1) {
			selectedIndex = index;
		}
		if (oldIndex != selectedIndex) {
			refresh();
			display.repaint();
		}
    }

	public final void forwardDragged(int x, int y) {
		onPointerDragged(x, y);
	}
	
    public final void onPointerReleased(int x, int y) {
		if (pressed && containsPoint(x, y)) {
            int index = cellIndexAt(x, y);
			// Because drags move the selection, this normally fires when the finger lifts on the
			// cell last dragged to.
			if (listener != null && index == selectedIndex) {
				listener.onMoodChosen(selectedIndex);
			}
		}
		refresh();
		display.repaint();
		pressed = false;
    }

	/**
	 * A forwarded release just cancels the press and never notifies the listener.
	 */
	public final void forwardReleased(int x, int y) {
		pressed = false;
		refresh();
		display.repaint();
	}
	
	private int cellIndexAt(int x , int y) {
		int startX = getContentX() + spareWidth / 2 + spareWidth % 2;
		int startY = getContentY() + labelHeight + spareHeight / 2 + spareHeight % 2;
		// Integer division truncates toward zero, so points up to one cell left of startX would
		// land in column 0; the x >= startX check below rejects them.
		int column = (x - startX) / cellSize;
		int row = (y - startY) / cellSize;
		int index = row * columns + column;
		if (x >= startX && column < columns && index > -1 && index < icons.length) {
			return index;
		}
		return -1;
	}
}
