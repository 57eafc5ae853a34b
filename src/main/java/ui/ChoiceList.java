/*
 * A vertical menu widget that draws one row per string, marks the selected row with a theme image
 * and the accent color, and turns key and pointer events into selection changes. An item string
 * that starts with !, @, * or ^ gets a badge, close, checked or unchecked icon before the rest of
 * its text. Up and down keys move the selection with wrap-around and ask an optional ScrollBar to
 * keep the row in view. Left, right and fire keys, and a pointer release, report to the
 * ListListener. A pointer press arms the list, so a later drag or release inside its bounds acts
 * on it.
 */
package ui;

import app.ui.UiHelper;
import app.weather.AppConfig;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChoiceList extends Widget {

	/**
	 * A row may carry a one-character prefix that picks an icon; the prefix is stripped before the
	 * text is drawn.
	 */
	private String[] items = null;
	private int selectedIndex = 0;
	private Font font = null;
	private int itemGap = 0;
	/**
	 * Left edge of the row text relative to the widget. It is 4 plus the selector image width plus
	 * 1, e.g. 13 for an 8-pixel image, so text never overlaps the selector.
	 */
	private int textOffset;
	/**
	 * Picks the alternate selector image; set from the isSubmenu argument.
	 */
	private boolean checked;
	private ListListener listener;

	private ScrollBar navigator;
	
	
	/**
	 * Set by a press inside the list and cleared on release, so drags and releases only act after
	 * a press that began here.
	 */
	private boolean pressArmed = false;
	/**
	 * Height of the extra band above the rows, set by setExtraHeight; rows are painted below it
	 * and pointer presses inside it are ignored.
	 */
	private int eh = 0;
	/**
	 * Row start offset used by painting and by the pointer hit-tests; it equals the item gap.
	 */
	private int top;


	public ChoiceList(int width, String[] options, int iconWidth, int gap, boolean isSubmenu, ListListener listener){
		
		
		
		this.width = width;
		this.font = AppConfig.menuFont;
		this.height = measureHeight(font, options.length, gap);
		this.checked = isSubmenu;
		this.itemGap = gap;
		this.items = options;
		this.selectedIndex = 0;
		this.textOffset = 4;
		// getTheme dereferences the screen taken in the Widget constructor, so a current screen
		// must exist when a ChoiceList is built.
		this.textOffset += this.getTheme().selImage.getWidth() + 1;
		
		this.listener = listener;
		this.active = true;
		
		
		this.top = gap;
		
		this.invalidate();
		
	}
	
		public final void setExtraHeight(int height){
		// Twice the value is added to the height, e.g. 10 adds 20 pixels, but the rows move down
		// by eh only once.
		this.height += height << 1;
		this.eh = height;
		
		
	}
	
	public final ScrollBar getNavigator(){
		return navigator;
		
	}
	
	 public final void paintContent(Graphics g, boolean isFocused) {
	        int x = getAbsoluteX();
	        int y = getAbsoluteY();
	        int xOffset = 0;
	        int yOffset = 0;

	        g.setFont(this.font);
	        g.setColor(this.getTextColor());

	        // Rows start below the extra band and the top gap.
	        yOffset += this.eh + this.top;
	        y += yOffset + AppConfig.menuIconFix;

	        
	        for (int i = 0; i < items.length; i++) {
	        	
	        	// selY is the vertical middle of the row and descY its bottom. A bottom-anchored
	        	// image placed at selY plus half its height ends up centred on selY.
	        	int selY = y + (font.getHeight()/2);
	        	int descY = y + (font.getHeight());
	        	
	        	g.setColor(this.getTextColor());
	        	
	        	// The selected row gets the selector image at the left edge and its text in the
	        	// accent color; the color is reset to the text color for every row.
	        	if (i == selectedIndex) {
	        		
	        		Image selImage = (checked) ? getTheme().selAltImage : getTheme().selImage;

	        		g.drawImage(selImage, x + 1, selY + (selImage.getHeight()/2), Graphics.BOTTOM | Graphics.LEFT);
	        		
	                g.setColor(this.getAccentColor()); 
	            }
	            // For a prefixed row the icon sits at textOffset and the text starts 2 pixels
	            // after it, fitted to the width left after padding, offset and icon.
	            if (items[i].startsWith("!")) {
	            	
	            	int iconX = x + xOffset + textOffset;
	            	
	            	// The icon is sized to font height plus fontHeightMod, so it matches the row
	            	// text height.
	            	Image icon = UiHelper.createBadgeIcon(this.getFillColor(), font.getHeight() + AppConfig.fontHeightMod);
	            	
	            	g.drawImage(icon, iconX, selY + icon.getHeight()/2, Graphics.BOTTOM | Graphics.LEFT);
	           
	            	
	            	g.drawString(UiHelper.fitText(items[i].substring(1), font, this.getWidth3()-4-textOffset-icon.getWidth()), iconX + icon.getWidth() + 2, descY + AppConfig.fontVertMod, Graphics.BOTTOM | Graphics.LEFT);
	            	
	            } else if (items[i].startsWith("@")) {
	            	
	            	int iconX = x + xOffset + textOffset;

	            	Image icon = UiHelper.createCloseIcon(this.getFillColor(), font.getHeight() + AppConfig.fontHeightMod);
	            	
	            	g.drawImage(icon, iconX, selY + icon.getHeight()/2, Graphics.BOTTOM | Graphics.LEFT);
	           
	            	g.drawString(UiHelper.fitText(items[i].substring(1), font, this.getWidth3()-4-textOffset-icon.getWidth()), iconX + icon.getWidth() + 2, descY + AppConfig.fontVertMod, Graphics.BOTTOM | Graphics.LEFT);
	            	
	            }
	            
	            else if (items[i].startsWith("*")) {

	            	int iconX = x + xOffset + textOffset;

	            	// The * and ^ prefixes reuse the checkbox icon in its checked and unchecked
	            	// states.
	            	Image icon = CheckBox.createIcon(true, this.getFillColor(), this.getTextColor(), display);
	            	
	            	g.drawImage(icon, iconX, selY + icon.getHeight()/2, Graphics.BOTTOM | Graphics.LEFT);
	           
	            	
	            	g.drawString(UiHelper.fitText(items[i].substring(1), font, this.getWidth3()-4-textOffset-icon.getWidth()), iconX + icon.getWidth() + 2, descY + AppConfig.fontVertMod, Graphics.BOTTOM | Graphics.LEFT);
	            	
	            }
	            
	            else if (items[i].startsWith("^")) {

	            	int iconX = x + xOffset + textOffset;

	            	Image icon = CheckBox.createIcon(false, this.getFillColor(), this.getTextColor(), display);
	            	
	            	g.drawImage(icon, iconX, selY + icon.getHeight()/2, Graphics.BOTTOM | Graphics.LEFT);
	           
	            	
	            	g.drawString(UiHelper.fitText(items[i].substring(1), font, this.getWidth3()-4-textOffset-icon.getWidth()), iconX + icon.getWidth() + 2, descY + AppConfig.fontVertMod, Graphics.BOTTOM | Graphics.LEFT);
	            	
	            }
	            
	            
	            
	            else {
	            	
	            	int iconX = x + xOffset + textOffset;

	            	
	                // A plain row draws the whole string with no icon.
	                g.drawString(UiHelper.fitText(items[i], font, this.getWidth3()-4-textOffset), iconX, descY  + AppConfig.fontVertMod, Graphics.BOTTOM | Graphics.LEFT);
	            
	            }
	            
	            
                // Row pitch is font height plus fontHeightMod plus itemGap. measureHeight, pointer
                // hit-testing and scrolling use the same value, so change them together.
                y += font.getHeight() + AppConfig.fontHeightMod + itemGap;
	           
	            
	            
                g.setColor(this.getTextColor());
	            
	        }

	    }
	 
	 public final void onKey(int keyCode){
		 
		 // Keys map to game actions: up and down move the selection, left reports onSelect, and
		 // right or fire report onChange, or onSelect when the index is -1. Every key, handled or
		 // not, then requests a repaint.
		 switch (display.getGameAction(keyCode)) {

		 case Canvas.UP:

			 this.selectPrevious();

			 break;

		 case Canvas.LEFT:

			 if (listener != null)
				 listener.onSelect(this);

			 break;
		 
		 case Canvas.RIGHT:
		 case Canvas.FIRE:
			 
			 if (this.listener != null){
				 
				 if (selectedIndex == -1)
					 listener.onSelect(this);
				 else
					 listener.onChange(this);
			 }
			 
			 break;

		 case Canvas.DOWN:

			 this.selectNext();

			 break;

		 }

		 if (display != null)
			 display.requestRepaint();
		 
		 
	 }

	 
	 public final void onPress(int x, int y) {
			
			// The hit-test uses y plus top, so the accepted band is the widget's bounds moved up
			// by top pixels.
			if (this.contains(x,  y+top) ) {
				
				int itemGap = this.font.getHeight() + AppConfig.fontHeightMod + this.itemGap;
				
				// A press in the extra band returns early and leaves pressArmed as it was.
				if (eh > 0 && y < this.getAbsoluteY()+this.eh){
					
					System.out.println("exiting pointerReleased: eh=" + eh + " absy + eh =" + (this.getAbsoluteY()+this.eh));
					return;
				}
					
				
				// The row index is the offset below the band divided by the row pitch, clamped to
				// the last row. E.g. pitch 22, absY 100, eh 0 and y 150 give 50/22 = 2.
				this.selectedIndex = Math.min((y - this.getAbsoluteY() - this.eh)/itemGap, this.items.length-1);
				
				this.invalidate();
				
				if (this.display != null)
				this.display.requestRepaint();
				
				pressArmed = true;
			
			}
			else 
				pressArmed = false;
				
	 }
	 
	 public final void onRelease(int x, int y) {
		 
		 System.out.println("Pointer (" + x + "," + y+"):" + this);
		 System.out.println("top=0");
		 System.out.println("absY=" + this.getAbsoluteY());
		 
			// A release acts only when the press was armed here; it reselects from the release
			// point and then reports onChange.
			if (this.contains(x,  y+top) && pressArmed) {
				
				int itemGap = this.font.getHeight() + AppConfig.fontHeightMod + this.itemGap;
				
				if (eh > 0 && y < this.getAbsoluteY()+this.eh){
					
					System.out.println("exiting pointerReleased: eh=" + eh + " absy + eh =" + (this.getAbsoluteY()+this.eh));
					return;
				}
				
				this.selectedIndex = Math.min((y - this.getAbsoluteY() - this.eh)/itemGap, this.items.length-1);
				
				this.invalidate();
				
				if (listener != null)
					listener.onChange(this);
				
				if (this.display != null)
				this.display.requestRepaint();
			
			}
			
			// Every path reaches this except the early return for the extra band, which leaves
			// pressArmed set.
			pressArmed = false;
		}
	 
	 public final void onDrag(int x, int y) {

			if (this.contains(x,  y+top) && pressArmed) {
				
				int itemGap = this.font.getHeight() + AppConfig.fontHeightMod + this.itemGap;
				
				
				// Dragging follows the pointer without reporting to the listener. Unlike press and
				// release, it has no extra-band check.
				this.selectedIndex = Math.min((y - this.getAbsoluteY() - this.eh)/itemGap, this.items.length-1);
				
				this.invalidate();
				
				if (this.display != null)
				this.display.requestRepaint();
			}
			
		}
	 
	 
	 public final void setNavigator(ScrollBar scroll){
		 
		 this.navigator = scroll;
		 
		 
	 }
	 
	 /**
	  * Items are measured with any prefix character still attached. The padding 4 + iconWidth + 1
	  * matches the textOffset layout, and the trailing 4 pads the right side.
	  */
	 public static int measureWidth(Font font, Font headerFont, String header, String[] items, int iconWidth){
		 
		 int width = 0;
		 
		 for (int i = 0; i < items.length; i++)
			 if (font.stringWidth(items[i]) > width)
				 width = font.stringWidth(items[i]);
		 
		 if (header != null && headerFont.stringWidth(header) > width){
			width = headerFont.stringWidth(header);	 
		 }
		 
		 return width + 4 + iconWidth + 1 + 4;
	 }
	 
	 /**
	  * E.g. 5 rows with a pitch of 22 give 110 plus menuIconFix.
	  */
	 public static int measureHeight(Font font, int numItems, int itemGap){
		 
		 return numItems * (font.getHeight() + AppConfig.fontHeightMod + itemGap) + AppConfig.menuIconFix;
		 
	 }
	 
	 public final void selectPrevious(){
		 
		 // From 0 the index is set to length, so the decrement below lands on the last row. From 1
		 // it is set to 0, and the decrement is skipped in favour of scrollToTop. E.g. with 5
		 // items: 0 goes to 4, 1 to 0 and 3 to 2.
		 if (this.selectedIndex == 0) {
			 this.selectedIndex = this.items.length;
			 if (this.navigator != null)
			 this.navigator.scrollToEnd();
		 }

		 if (this.selectedIndex == 1) {
			 this.selectedIndex = 0;
			 if (this.navigator != null)
			 this.navigator.scrollToTop();
		 }
		 
		 if (this.selectedIndex > 0) {
			 this.selectedIndex--;

			 if (this.navigator != null) {
				 // scroll so the selected row is visible
				 int start = (font.getHeight() + AppConfig.fontHeightMod + itemGap) * selectedIndex-itemGap;
				 int end = start + (font.getHeight() + AppConfig.fontHeightMod+itemGap);

				 // The row span passed is pitch times index minus itemGap, extending one pitch
				 // further.
				 this.navigator.autoScroll(start, end);
			 }
		 }
		 
		 this.invalidate();
		 
	 }
	 
	 public final void selectNext(){
		 
 // From the last row the selection wraps to 0 and the navigator scrolls to the top.
 if (this.selectedIndex == this.items.length-1){
				
				this.selectedIndex = 0;
				if (this.navigator != null)
				this.navigator.scrollToTop();
				
			} else {

				this.selectedIndex++;

				if (navigator != null) {
					// scroll so the selected row is visible
					int start = (font.getHeight() + AppConfig.fontHeightMod + itemGap) * selectedIndex-itemGap;
					int end = start + (font.getHeight() + AppConfig.fontHeightMod+itemGap);

					// E.g. pitch 22, gap 4 and new index 3 give a span from 62 to 84.
					this.navigator.autoScroll(start, end);
				}

			}
		 
		 this.invalidate();
		 
		 
	 }
	 
	 public final void setSelectedIndex(int index){
		 // There is no range check. getSelectedItem indexes items directly, so -1 or an index past
		 // the end makes it throw ArrayIndexOutOfBoundsException.
		 this.selectedIndex = index;
		 
	 }
	 
	 /**
	  * Returns the same value as getSelectedIndex.
	  */
	 public final int getIndex(){
		 
		 return this.selectedIndex;
		 
	 }

	 public final int getSelectedIndex(){
		 
		 return this.selectedIndex;
		 
	 }

	 
	 public final String getSelectedItem(){
		 
		 
		 return this.items[this.selectedIndex];
		 
	 }
	 
	 public final void invalidate(){
		 
			// When the screen's top widget is a Checkbox, that widget is invalidated as well, and
			// the navigator is marked for its extras pass.
			if (this.display != null && this.display.peekWidget() != null && this.display.peekWidget() instanceof Checkbox) {

				
				this.display.peekWidget().invalidate();

				if (this.navigator != null)
					this.navigator.markDirty();
			}
			
			super.invalidate();
		 
	 }
	 
 
	 
	 public final void setItems(String[] options) {
		 // Height and selectedIndex are left unchanged, so the caller keeps the index in range for
		 // the new array.
		 this.items = options;
				 
	 }

	 // always replaces the first item; index is not used
	 public final void setFirstItem(String item, int index) {
		 this.items[0] = item;
		 
	 }

}
