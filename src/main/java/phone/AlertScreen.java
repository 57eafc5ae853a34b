package phone;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import app.ui.Commands;
import app.ui.UiHelper;
import app.weather.AppConfig;
import app.weather.BarImages;
import app.weather.IconSetLoader;
import app.weather.Item;
import ui.ChoiceList;
import ui.Container;
import ui.LabelWidget;
import ui.ListListener;
import ui.Screen;
import ui.ScrollBar;
import ui.Widget;

/**
 * Popup screen showing access to storm alerts.
 *
 */
public final class AlertScreen extends ContentDisplay implements ListListener {
    /** Main application menu canvas */
    private MainScreen canvas = null;
    /** Alert data being shown */
    private IconSetLoader alertData;
    /** Leftmost X coordinate of the popup area */
    private int alertX;
    /** Top Y coordinate of the popup area */
    private int alertY;
    /** Outer width of the list chooser area */
    private int alertWidth;
    /** Outer height of the alert popup, without the title and footer bars */
    private int alertHeight;
    /** Text shown when there are no alerts */
    private ScrollBar messageList;
    /** Text of the selected alert */
    private ScrollBar closeButton;
    /** Selectable list of alert titles */
    private LabelWidget alertList;
    /** Vertical height of the top bar with weather icon */
    private int headerHeight;
    /** Holds the list of alerts */
    private Container alertContainer;
    /** Vertical padding used to compensate for the footer */
    private int topOffset = 0;

    /**
     * Sets up the layout of the alert area.
     *
     * @param controller Overall application controller
     * @param token Value passed on to the base class
     */
    public final void begin(RequestWorker controller, int token) {
      super.begin(controller, token);
      canvas = (MainScreen) display;

      if(!AppConfig.noImageFooter && (!AppConfig.switchNoFooter || ((Screen) canvas).getWidth() < canvas.getHeight())) 
    	  topOffset = canvas.bottomBarHeight;
      
      padding = 0;

      // Create the main menu selection area
      alertX = AppConfig.defaultZoom;
      alertY = contentTop;
      alertWidth = getWidth3()-(AppConfig.defaultZoom<<1);
      alertHeight = display.getUsableHeight()-contentTop-topOffset-2;
      frameWidth = alertWidth;
      frameHeight = alertHeight;
    }

    public final void setItem(Item item) {
      super.setItem(item);
      alertData = (IconSetLoader)item;

      if(alertData.count == 0) {
        messageList = UiHelper.createPanelText(alertX, alertY, alertWidth-10, alertHeight, "There are currently no alerts at this location.",AppConfig.medFont);
        messageList.setPosition(getX()+10, getY() + alertHeight / 3);
        setFocused(messageList);
        addChild(messageList);
        if(AppConfig.javaVerifiedMenu) ((Displayable)display).removeCommand(Commands.okCommand);
        return;
      }

      headerHeight = Math.max(alertData.icons[0].getHeight()+4, (AppConfig.titleFont.getHeight()<<1)+4);

      if(alertData.count == 1) {
        if(AppConfig.javaVerifiedMenu) ((Displayable)display).removeCommand(Commands.okCommand);
        showAlertDetail(0);
      }

      if(alertData.count > 1) {
        // Create a list of the alerts
        alertContainer = new Container(alertX, alertY+headerHeight, alertWidth, alertHeight-headerHeight);
        alertContainer.setFillColor(BarImages.getInstance().textColor);
        alertContainer.setAbsoluteLayout(0);
        
        if(AppConfig.noTitles) {
            alertList = UiHelper.createChoiceBox(null, alertData.names, this, alertX+5, 0, alertWidth-8, alertHeight-headerHeight, true);
        }
        else {
            alertList = UiHelper.createChoiceBox("Select Alert", alertData.names, this, alertX+5, 0, alertWidth-8, alertHeight-headerHeight, true);
        }
        alertList.setY(0);
        alertList.setFillColor(BarImages.getInstance().textColor);
        alertList.setTextColor(BarImages.getInstance().altColor);
        alertList.setAccentColor(BarImages.getInstance().highlightColor);
        alertContainer.addChild(alertList);
        alertContainer.setFocused(alertList.getFocused());
        setFocused(alertList.getFocused());
        alertList.setLayer(this, 9);
        addChild(alertContainer);
      }
    }

    private void showAlertDetail(int selIdx) {
      // Create a panel for the alert detail info
      Container alertDetailContainer = new Container(alertX, alertY+headerHeight,
          alertWidth, alertHeight-headerHeight);
      alertDetailContainer.setFillColor(BarImages.getInstance().textColor);
      alertDetailContainer.setTextColor(BarImages.getInstance().altColor);
      alertDetailContainer.setAbsoluteLayout(0);

      closeButton = UiHelper.createPanelText(0,1, alertDetailContainer.getWidth3(),
          alertDetailContainer.getHeight2()-1, 
          alertData.codes[selIdx], AppConfig.smallFont);
      alertDetailContainer.addChild(closeButton);

      alertDetailContainer.setFocused(closeButton);
      setFocused(closeButton);

      // Add the popup to the current menu
      if(alertData.count > 1) alertDetailContainer.setLayer(this, 0);
      else alertDetailContainer.setLayer(this, 9);
      addChild(alertDetailContainer);
    }

    /**
     * Clears the current menu when an item of the alert list is selected.
     */
    public final void onSelect(ChoiceList item) {
      super.onSelect(item);
      if(alertList != null && item == alertList.getFocused()) {
        ((MainScreen)display).setCurrentMenu((LabelWidget) null);
      }
    }

    public final void paintContent(Graphics g, boolean focused) {
      paintTitle(g);

      // No alerts: nothing more to draw
      if(alertData.count == 0) {
        paintFrame(g);
        return;
      }

      int titleHeight = 0;
      // Get the correct current alert to print any selection
      if(alertData.count > 1) {
        titleHeight = ((ChoiceList)alertList.getFocused()).getSelectedIndex();
      }

      // Draw a solid background rectangle
      g.setColor(BarImages.getInstance().textColor);
      g.fillRect(alertX,alertY,alertWidth, headerHeight);
      g.drawImage(alertData.icons[titleHeight], alertX+3, alertY+3, Graphics.LEFT|Graphics.TOP);
      g.setColor(0);
      g.drawRect(alertX+2, alertY+2, alertData.icons[titleHeight].getWidth()+1, alertData.icons[titleHeight].getHeight()+1);

      g.setColor(BarImages.getInstance().altColor);
      int middleBandEnd = alertData.icons[titleHeight].getWidth()+6; // offset start of title text past image

      // Print the title on the first line
      String longTitle = null;
      int titleWidth = alertWidth-middleBandEnd;
      // Centre of the area right of the image
      int titleXPos = alertX+(alertWidth+middleBandEnd)/2;
      int titleYPos = alertY+3+(alertData.icons[titleHeight].getHeight()-AppConfig.titleFont.getHeight())/2;
      g.setFont(AppConfig.titleFont);
      if(alertData.count > 1 && contains(alertContainer)) {
        longTitle = "Multiple Alerts!";
      } 
      else {
        longTitle = alertData.names[titleHeight] + "!";
      }
      
      int titleMeasuredWidth = AppConfig.titleFont.stringWidth(longTitle);
      if(titleMeasuredWidth < titleWidth) {
        g.drawString(longTitle, titleXPos, titleYPos,Graphics.HCENTER|Graphics.TOP);
      } 
      else {
        int lnFt = longTitle.lastIndexOf(' ');
        if(lnFt > 0) {
           // Split the string over two lines.
          // Print the title on the first line
          String secondLine = longTitle.substring(lnFt);
          String firstLine = UiHelper.fitText(longTitle.substring(0, lnFt), AppConfig.titleFont, titleWidth);
          // Vertically center two lines of text on the image
          int titleVGap = (alertData.icons[titleHeight].getHeight() - (AppConfig.titleFont.getHeight()<<1) + 2) / 3;
          int titleYPos2 = alertY + 3 + titleVGap;
          g.drawString(firstLine, titleXPos, titleYPos2, Graphics.HCENTER|Graphics.TOP);

          // Print the rest of the title on the second line
          g.drawString(secondLine, titleXPos, titleYPos2 + titleVGap + AppConfig.titleFont.getHeight(), Graphics.HCENTER|Graphics.TOP);
        } else {
          longTitle = UiHelper.fitText(longTitle, AppConfig.titleFont, titleWidth);
          g.drawString(longTitle, titleXPos, titleYPos, Graphics.HCENTER|Graphics.TOP);
        }
      }

      paintFrame(g);
    }

    public final void onChange(ChoiceList item) {
      super.onChange(item);

      if(alertList != null && item == alertList.getFocused()) {
        removeChild(alertContainer);
        if(AppConfig.javaVerifiedMenu) ((Displayable)display).removeCommand(Commands.okCommand);
        showAlertDetail(item.getSelectedIndex());
        setFocused(closeButton);
        invalidate();
        display.requestRepaint();
      }
    }

    public final void onCommand(Command cmd, Widget src, int keyCode) {
      if(cmd != UiHelper.backCommand && cmd != Commands.goCommand) {
        super.onCommand(cmd, src, keyCode);
        return;
      }
      // Going back from an alert's detail returns to the list of alerts
      if(src == closeButton && alertData.codes.length>1) {
        // Clean up the alert detail screen
        clear();
        
        // Show the list of alerts
        setFocused(alertList.getFocused());
        addChild(alertContainer);
        if(AppConfig.javaVerifiedMenu && AppConfig.mapOKKey) {
          ((Displayable)display).addCommand(Commands.okCommand);
          ((Displayable)display).removeCommand(UiHelper.backCommand);
          ((Displayable)display).addCommand(Commands.menuCommand);
        }
        
        // Add the footer back as well
    	if(!AppConfig.noFooter && !AppConfig.noImageFooter && (!AppConfig.switchNoFooter || ((Screen) canvas).getWidth() < canvas.getHeight())) 
          addChild(canvas.bottomBar);
 
        display.markDirty();
        display.requestRepaint();
        return;
      }
      if (cmd == Commands.goCommand || keyCode == 9) {
        if(keyCode != 3) {
          ((MainScreen)display).setCurrentMenu((LabelWidget) null);
          return;
        }
      }
      
      super.onCommand(cmd, src, keyCode);
    }
}
