/*
 * Base class for drawable screen elements. It holds a position relative to an optional parent
 * Container, a size, colors that fall back to the parent and then the Screen, and two dirty flags.
 * paint skips widgets with nothing to draw; otherwise it clips to the area the parent chain leaves
 * visible, fills the background and calls paintContent. It then frames inset widgets and calls
 * paintExtras, and restores the Graphics clip, font and color afterwards. Subclasses override the
 * paint hooks and the pointer and key handlers.
 */
package ui;

import app.ui.UiHelper;
import app.weather.BarImages;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class Widget {

	/**
	 * Taken from UiHelper.currentScreen at construction. paint returns early when it is null, but
	 * getTheme and the root color fallbacks dereference it.
	 */
	protected Screen display;
	
	/**
	 * Offsets from the parent's absolute position; getAbsoluteX and getAbsoluteY add them up the
	 * parent chain.
	 */
	protected int posX, posY;
	protected int width, height;
	protected boolean inset;
	public boolean visible = true;
	protected boolean active = false;
	protected boolean flagged;
	protected boolean rounded;
	protected boolean square;

	public final boolean isVisible() {
		return this.visible;
	}
	
	public final boolean isActive() {
		return active;
	}
	protected Container parent;
	protected CommandListener2 layer;
	private int layerIndex = -1;
	
	/**
	 * needsPaint triggers the background, content and frame pass; repainting triggers only the
	 * paintExtras pass.
	 */
	protected volatile boolean needsPaint;
	private volatile boolean repainting = false;
	
	/**
	 * A value of -1 means inherit from the parent, or from the Screen at the root.
	 */
	protected int fillColor = -1;
	protected int textColor = -1;
	protected int accentColor = -1;

	
	protected Widget(){
		this.display = UiHelper.currentScreen;
		needsPaint = true;
	}

	public Widget(int x, int y, int width, int height) {
		this();

		this.posX = x;
		this.posY = y;
		this.width = width;
		this.height = height;

	}
	
	   protected final BarImages getTheme() {
	        return display.getTheme();
	    }

	
	public final int getHeight2() {
		return this.height;
	}
	
	public final int getWidth3() {
		return this.width;
	}

	public final int getX() {
		return this.posX;
	}
	
	public final int getY() {
		return this.posY;
	}

	public final void setX(int x) {
		this.posX = x;
	}
	
	public final void setY(int y) {
		this.posY = y;
	}

	public final void setWidth(int w) {
		this.width = w;
	}
	
	public boolean isFocusable() {
		return false;
	}
		
	public final Container getParent() {
		return this.parent;
	}

	public final boolean hasParent() {
		if (parent != null)
			return true;
		else
			return false;
	}
	
	public final void setParent(Container parent) {
		this.parent = parent;
	}
	
	/**
	 * Flags only the extras pass, so the next paint skips the background and content unless
	 * needsPaint is also set.
	 */
	protected final void markDirty() {
		this.repainting = true;;
	}
	
	public void invalidate() {
		this.needsPaint = true;
	}
	
	/**
	 * Keys travel up the parent chain until a subclass handles them.
	 */
	public void onKey(int keyCode){
		
		if (this.hasParent())
			this.parent.onKey(keyCode);
		
	}
	
	public void onPress(int x, int y) {
		
		// A press inside a non-focusable widget with a parent makes it the parent's focused child
		// and repaints.
		if (this.contains(x, y) && this.hasParent() && !this.isFocusable()){
			parent.setFocused(this);
			parent.invalidate();
			if (display != null)
				display.repaint();
		}
		
		
	}
	
	public void onRelease(int x, int y) {
		
		
	}
	
	public void onDrag(int x, int y) {
		
		
	}
	
	public final void setFlagged(boolean flagged){
		
		this.flagged = flagged;
		
	}
	
	private int getClipX() {

		int x = Math.max(0, this.posX);

		if (this.hasParent())
			x += ((Widget) this.parent).getClipX();

		return x;
	}

	private int getClipY() {

		int y = Math.max(this.posY, 0);

		if (this.hasParent())
			y += ((Widget) this.parent).getClipY();

		return y;

	}

	public final int getAbsoluteX() {
		int x = this.posX;

		if (this.hasParent())
			x += this.parent.getAbsoluteX();

		return x;
	}

	public final int getAbsoluteY() {
		int y = this.posY;

		if (this.hasParent())
			y += this.parent.getAbsoluteY();

		return y;
	}
	
	public boolean contains(int x, int y) {
		
		// Both edges are inclusive, so a widget of width 10 accepts 11 x values.
		if (x >= this.getAbsoluteX() && y >= this.getAbsoluteY() &&
				 x <= this.getAbsoluteX()+this.width && y <= this.getAbsoluteY()+this.height) {
				
				
				return true;
				
			}
			else 
				return false;
		
		
	}
	
	
	
	
final void paint(Graphics g){
		
		if (display == null)
			return;
		
	// A focusable widget always gets through, so its paintOverlay runs on every paint call.
	if (!(this.needsPaint || repainting || this.isFocusable() || display.needsRepaint)){
			return;
		}

		boolean isFocused = false;

		if (this.hasParent()) {
			isFocused = this.parent.getFocused() == this;
		}

	int clipX = g.getClipX();
	int clipY = g.getClipY();
	int clipH = g.getClipHeight();
	int clipW = g.getClipWidth();
	Font origFont = g.getFont();
	int origColor = g.getColor();

	// Drawing and the flag reads and clears happen under the widget's own lock.
	synchronized (this) {

			if (this.needsPaint || display.needsRepaint) { // display.needsRepaint forces every widget to repaint

				g.setClip(this.getClipX(), this
						.getClipY(), this.getClipWidth(), this
						.getClipHeight());

				g.setColor(this.getFillColor());
				

				if (this.rounded) {
					UiHelper.fillRoundedBox(g, getAbsoluteX(), getAbsoluteY(),
							width, height, g.getColor());
				} else {
					// An inset widget fills 1 pixel in from each edge, leaving the outer ring to
					// paintFrame.
					g
					.fillRect(
							this.inset ? getAbsoluteX() + 1
									: getAbsoluteX(),
									this.inset ? getAbsoluteY() + 1
											: getAbsoluteY(),
											this.inset ? width - 2
													: width,
													this.inset ? height - 2
															: height);

				}

				g.setColor(this.getTextColor());

				this.paintContent(g, isFocused);

			}

			if (this.isFocusable()) {

				this.paintOverlay(g);

			}

			if ((this.needsPaint || display.needsRepaint) && this.inset) {

				this.paintFrame(g, 1, this.flagged);

			}

			// Cleared even when only the overlay or extras were drawn.
			this.needsPaint = false;

			if ((repainting || display.needsRepaint)) {
				this.repainting = false;

				this.paintExtras(g, isFocused);

			}

	}


		// The saved clip, font and color are restored, so sibling widgets start from the caller's
		// Graphics state.
		g.setClip(clipX, clipY, clipW, clipH);
		g.setFont(origFont);
		g.setColor(origColor);
		
	}
	
	protected void paintExtras(Graphics g, boolean isFocused){

		
	}

	protected void paintContent(Graphics g, boolean isFocused) {

	}

	protected void paintOverlay(Graphics g) {

	}

	   private int getClipWidth() {

	        if (this.hasParent()) {

	            int lx = Math.max(0, this.posX);

	            // The width is limited to what the parent's clip leaves: e.g. parent clip 100,
	            // posX 80 and width 40 give min(40, 20) = 20.
	            int pw = ((Widget) this.parent).getClipWidth() - lx;

	            return Math.min(this.width, pw);

	        } else {
	            return this.width;
	        }

	    }

	    private int getClipHeight() {

	        if (this.hasParent()) {

	            int ly = Math.max(0, this.posY);

	            int ph = ((Widget) this.parent).getClipHeight() - ly;

	            return Math.min(this.height, ph);

	        } else {
	            return this.height;
	        }

	    }
	
	protected void paintFrame(Graphics g, int notchH, boolean notched){
		
		// Draws the border with a notch height of 0; the notched argument picks sharp corners.
		this.paintBorder(g, notched, 0);
		
	}
	
	protected final void paintBorder(Graphics g, boolean sharpCorners, int notchH){
		
		
		
		int absX = this.getAbsoluteX();
		int absY = this.getAbsoluteY();
		
		
		
		
		// A rounded widget with no notch gets a rounded outline in the text color and none of the
		// line drawing below.
		if (notchH == 0 && this.rounded) {
			
			UiHelper.drawRoundedFrame(g, absX, absY, sharpCorners ? width-1 : width, sharpCorners ? height-1 : height, this.getTextColor(), sharpCorners);

			
			return;
		}
	
		g.setColor(this.getFillColor());
		
		// check for grey
		
		int grey = g.getGrayScale();

		// The line color depends on the fill's grayscale: a dark fill below 50 gets white lines,
		// any other fill dark grey.
		if (grey < 50){
			g.setColor(0x00ffffff);
		}
		else
		 g.setColor(0x00242424);
		
		
		
		// With sharp corners the main lines sit 2 pixels in from the right and bottom, leaving the
		// outer pixel for the black lines drawn last.
		int stroke = (sharpCorners) ? 2 : 1;
		
		// top
		g.drawLine(absX, absY, absX+width-stroke, absY); // top
		
		// left
		g.drawLine(absX, absY, absX, absY+height-2); // left
		
		// bottom
		g.drawLine(absX, absY+height-stroke, absX+width-stroke, absY+height-stroke);
		
		// right
		g.drawLine(absX+width-stroke, absY, absX+width-stroke, (absY+height)-stroke);
		
		
		// A notch adds a horizontal divider at notchH - 1 and, unless square is set, small corner
		// marks just below it.
		if (notchH > 0){
			
			g.drawLine(absX, (absY+notchH-1), (absX+width-stroke), (absY+notchH-1));
			
			if (!square) {
			
			// feather top-left.
			g.fillRect(absX+1, absY+notchH, 2, 1);
			g.fillRect(absX+1, absY+notchH, 1, 2);
			
			// feather top-right
			g.fillRect(absX+width-4, absY+notchH, 2, 1);
			g.fillRect(absX+width-3, absY+notchH, 1, 2);
			
			}
			
		}
				
		if (sharpCorners){
			
			
			g.setColor(0x00000000);
			
			// bottom
			g.drawLine(absX+1, absY+height-1, absX+width-1, absY+height-1);
			
			//right
			g.drawLine(absX+width-1, absY+1, absX+width-1, absY+height-1);
			
			
			
		}
		
		
	}
	
	public void onAttach(){
		
	}
	
public void refresh() {
		
		// Setting both flags makes the next paint redraw the content and the extras.
		this.needsPaint = true;
		this.repainting = true;;
		
	}

public final void setAccentColor(int color){
	this.accentColor = color;
}

public final void setFillColor(int color){
	this.fillColor = color;
}

public final void setTextColor(int color){
	
	this.textColor = color;
}

/**
 * Resolution order is own color, then the parent's, then the Screen's background, e.g. a child
 * with -1 under a parent set to 0x000000 gets black.
 */
public int getFillColor(){
	if (this.fillColor != -1)
		return this.fillColor;
	else if (this.hasParent()){
		return this.parent.getFillColor();
	}
	else return this.display.getBackgroundColor();

}

public int getTextColor(){
	if (this.textColor != -1)
		return this.textColor;
	else if (this.hasParent()){
		return this.parent.getTextColor();
	}
	else return this.display.getForegroundColor();

}

public int getAccentColor(){
	if (this.accentColor != -1)
		return this.accentColor;
	else if (this.hasParent()){
		return this.parent.getAccentColor();
	}
	else return this.display.getHighlightColor();

}

public final Screen getDisplay(){
	return this.display;
}

public final CommandListener2 getLayer(){
	
	// An unset layer (null) or index (-1) is taken from the nearest ancestor that has one.
	if (this.layer == null && this.hasParent()){
		return this.parent.getLayer();
	}
		
	else
	return this.layer;
	
}

public final int getLayerIndex(){
	
	if (this.layerIndex == -1 && this.hasParent()){
		return this.parent.getLayerIndex();
	}
		
	else
	return this.layerIndex;
	
}

public final void setLayer(CommandListener2 layer, int index){
	this.layer = layer;
	this.layerIndex = index;
}


	
	
}
