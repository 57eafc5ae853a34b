/*
 * Holds the precipitation bar images: base, fill and empty for day, and base and empty for night,
 * together with the pixel offset at which drawPopBar places the fill inside the base. The base
 * icon's size sets the bar's layout width and height, and both are 0 when the base image is null.
 */
package galveMex.state.forecast;

import javax.microedition.lcdui.Image;

import unnamed.AppUtil;

final class ForecastIcons {
    	public final int offsetX;
    	public final int offsetY;
    	public final Image baseIcon;
    	public final Image fillIcon;
    	public final Image emptyIcon;
    	public final Image nightBaseIcon;
    	public final Image nightEmptyIcon;


    	public ForecastIcons(int offsetX, int offsetY) {
    		this.offsetX = offsetX;
    		this.offsetY = offsetY;
    		// Every construction loads all five images again. Each dispatcher's buildImages
    		// creates a new instance, so the images are reloaded on every build.
    		baseIcon = AppUtil.loadImage("/res/pop_base.png");
    		fillIcon = AppUtil.loadImage("/res/pop_fill.png");
    		emptyIcon = AppUtil.loadImage("/res/pop_empty.png");
    		nightBaseIcon = AppUtil.loadImage("/res/pop_base_night.png");
    		nightEmptyIcon = AppUtil.loadImage("/res/pop_empty_night.png");
    	}


    	public final int getBaseWidth() {
    		if (baseIcon != null) {
    			return baseIcon.getWidth();
    		}
    		return 0;
    	}


    	public final int getBaseHeight() {
    		if (baseIcon != null) {
    			return baseIcon.getHeight();
    		}
    		return 0;
    	}
    }
