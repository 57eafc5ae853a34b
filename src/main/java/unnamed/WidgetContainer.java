/*
 * Widget that holds child widgets in a Vector, paints them with the focused one last, and forwards
 * pointer events down the tree. Focus state lives at the root: getFocused, setFocus, setChildren,
 * swapFocus, moveFocus and addFocusable all climb the parent chain, so only the top container's
 * focused2 and focusOrder take effect. Key presses go to the focused widget, then to each of its
 * active ancestors. With layout 1, addChild places each child left to right in rows as it arrives,
 * wrapping when a row is full.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class WidgetContainer extends Widget {
  /**
   * Flow cursor: flowX and flowY are where the next flowed child goes, and rowHeight is the
   * tallest child in the current row.
   */
  private int flowX;
  private int flowY;
  private int rowHeight;

  /**
   * Bottom edge of the flowed content, i.e. the largest flowY plus row height reached.
   */
  private int contentHeight;
  private Vector children;

  /**
   * Current focus. gainFocus, loseFocus, dispatchKey and paintOverlay read it directly rather than
   * via the root.
   */
  protected Widget focused2;
  /**
   * Sequence walked by moveFocus. Duplicates are allowed, and indexOf finds the first match.
   */
  private Vector focusOrder;

  /**
   * 1 selects flow placement in addChild; other values leave child positions alone.
   */
  protected int layout;
  /**
   * Only active ancestors of the focused widget receive keys in dispatchKey.
   */
  protected boolean active;

  public WidgetContainer() {
    this(0);
  }

  /**
   * Size comes from the children plus extents; w and h are not read. screenEdge goes to the left
   * and right borders, contentEdge to top and bottom.
   */
  public WidgetContainer(int w, int h, Widget[] children, int screenEdge, int contentEdge) {
    this.active = false;
    this.layout = 0;
    this.posX = 0;
    this.posY = 0;
    setBorders(screenEdge, screenEdge, contentEdge, contentEdge);
    sizeToChildren(children);
  }

  /**
   * The argument is not read; the container fills the screen width and the usable height.
   */
  public WidgetContainer(int dummy) {
    super(0, 0, GameScreen.instance.getWidth(), GameScreen.instance.getUsableHeight());
    this.active = false;
    this.layout = 0;
  }

  public WidgetContainer(int x, int y, int w, int h) {
    super(x, y, w, h);
    this.active = false;
    this.layout = 0;
  }

  public WidgetContainer(int w, int h, Widget child) {
    this(w, h, child, 0, 0, 0, 0);
  }

  /**
   * Sized to hug the child plus margins; e.g. a 100x40 child with margins 4, 4, 2, 2 gives 108x44.
   */
  public WidgetContainer(int x, int y, Widget child, int left, int right, int top, int bottom) {
    this.active = false;
    this.layout = 0;
    this.posX = x;
    this.posY = y;
    int childWidth = child.getWidth2();
    int childHeight = child.getHeight2();
    this.width = left + childWidth + right;
    this.height = top + childHeight + bottom;
    this.setBorders(left, right, top, bottom);
    this.addChild(child);
  }

  /**
   * Depth-first search: direct children first, then recursion into each child container.
   */
  private synchronized boolean containsDescendant(Widget parent) {
    Vector i = this.children;
    if (i.contains(parent)) {
      return true;
    } else {
      for (int index = 0; index < this.children.size(); ++index) {
        Widget tempWidget;
        if ((tempWidget = (Widget) this.children.elementAt(index)) instanceof WidgetContainer) {
          if (((WidgetContainer) tempWidget).containsDescendant(parent)) {
            return true;
          }
        }
      }
      return false;
    }
  }

  /**
   * The first element becomes focus without onAttach or onDetach being called. An empty Vector
   * makes firstElement throw NoSuchElementException.
   */
  public final void setChildren(Vector fociInOrder) {
    if (this.hasParent()) {
      this.parent.setChildren(fociInOrder);
    } else {
      this.focusOrder = fociInOrder;
      this.focused2 = (Widget) fociInOrder.firstElement();
    }
  }

  public final void setChildren(Widget[] fociInOrder) {
    // Null entries are dropped, so an array of only nulls ends in the same empty-Vector exception.
    Vector vector = new Vector(fociInOrder.length);
    for (int i = 0; i < fociInOrder.length; i++) {
      if (fociInOrder[i] != null) {
        vector.addElement(fociInOrder[i]);
      }
    }
    this.setChildren(vector);
  }

  /**
   * dispatchLayoutOp treats true as meaning the widget is a WidgetContainer and casts it, so any
   * widget returning true must be one.
   */
  public final boolean hasCustomPaint() {
    return true;
  }

  final void gainFocus() {
    if (this.focused2 != null) {
      this.focused2.onAttach();
    }
  }

  final void loseFocus() {
    if (this.focused2 != null) {
      this.focused2.onDetach();
    }
  }

  /**
   * The focused widget handles the key first. Then every ancestor up to the top is visited and
   * handles it only if active.
   */
  final void dispatchKey(int key) {
    WidgetContainer parentWidget;
    if (this.focused2 != null) {
      this.focused2.handleKey(key);
      if (this.focused2.hasParent()) {
        for (parentWidget = this.focused2.getParent();
            parentWidget != null;
            parentWidget = parentWidget.getParent()) {
          WidgetContainer container = parentWidget;
          if (parentWidget.active) {
            parentWidget.handleKey(key);
          }
        }
      }
    }
  }

  final void dispatchLayoutOp(int x, int y, int eventType) {
    if (this.children == null) {
      return;
    }
    // Children are copied to an array first so handlers that add or remove children do not disturb
    // this loop.
    Widget[] ebs = new Widget[this.children.size()];
    (this.children).copyInto(ebs);
    for (int index = 0; index < ebs.length; index++) {
      Widget tempWidget = ebs[index];
      if (tempWidget != null) {
        // Only focused children get the event. Codes 1 to 6 are pressed, released, dragged, input,
        // forwarded release and forwarded drag, and other codes are ignored. Recursion into nested
        // containers happens whether or not they are focused.
        if (tempWidget.isFocused()) {
          switch (eventType) {
            case 1:
              tempWidget.onPointerPressed(x, y);
              break;
            case 2:
              tempWidget.onPointerReleased(x, y);
              break;
            case 3:
              tempWidget.onPointerDragged(x, y);
              break;
            case 4:
              tempWidget.onPointerInput(x, y);
              break;
            case 5:
              tempWidget.forwardReleased(x, y);
              break;
            case 6:
              tempWidget.forwardDragged(x, y);
              break;
            default:
              break;
          }
        }
        if (tempWidget.hasCustomPaint()) {
          ((WidgetContainer) tempWidget).dispatchLayoutOp(x, y, eventType);
        }
      }
    }
  }

  public final Widget getFocused() {
    if (this.hasParent()) {
      return this.parent.getFocused();
    } else {
      return this.focused2;
    }
  }

  /**
   * Null is accepted and clears focus. A non-clickable widget is rejected with a warning and focus
   * is unchanged. onDetach and onAttach fire only while the root is the current screen.
   */
  public final void setFocus(Widget focus) {
    if (focus != null && !focus.isClickable()) {
      System.out.println("WARNING:  trying to set focus to a non-focusable widget.");
    } else {
      if (this.hasParent()) {
        this.parent.setFocus(focus);
      } else {
        if (this.focused2 != null && Widget.display.getCurrentScreen() == this) {
          this.focused2.onDetach();
        }
        this.focused2 = focus;
        if (this.focused2 != null && Widget.display.getCurrentScreen() == this) {
          this.focused2.onAttach();
          return;
        }
      }
    }
  }

  /**
   * The alignment is not read; this returns element 0 and throws if there are no children.
   */
  public final Widget firstChild(int alignment) {
    WidgetContainer container = this;
    return (Widget) this.children.elementAt(0);
  }

  /**
   * Bit 1 centres horizontally, 2 vertically, 8 right-aligns and 32 bottom-aligns. Later bits win,
   * so 1|8 ends right-aligned; e.g. inner width 200 and element 50 give 75 for centre and 150 for
   * right. This runs after addChild, so it overrides a flow position.
   */
  public final void addAligned(Widget element, int parentAlign) {
    this.addChild(element);
    if ((parentAlign & 1) > 0) {
      element.setPosX((this.getInnerWidth() - element.getWidth2()) / 2);
    }
    if ((parentAlign & 2) > 0) {
      element.setPosY((this.getInnerHeight() - element.getHeight2()) / 2);
    }
    if ((parentAlign & 8) > 0) {
      element.setPosX(this.getInnerWidth() - element.getWidth2());
    }
    if ((parentAlign & 32) > 0) {
      element.setPosY(this.getInnerHeight() - element.getHeight2());
    }
  }

  /**
   * Null entries are skipped. Size is the farthest right and bottom child edge plus extents,
   * measured from origin 0, 0.
   */
  public final void sizeToChildren(Widget[] children) {
    int rightTemp = 0;
    int bottomTemp = 0;
    for (int index = 0; index < children.length; index++) {
      if (children[index] != null) {
        this.addChild(children[index]);
        if (children[index].getRight() > rightTemp) {
          rightTemp = children[index].getRight();
        }

        if (children[index].getBottom() > bottomTemp) {
          bottomTemp = children[index].getBottom();
        }
      }
    }
    this.width = rightTemp + this.getHorizontalExtent();
    this.height = bottomTemp + this.getVerticalExtent();
  }

  /**
   * Only adding the container to itself is rejected. Nested cycles are not checked.
   */
  public final void addChild(Widget child) {
    if (this.children == null) {
      this.children = new Vector();
    }
    if (child == this) {
      throw new IllegalArgumentException(
          "PROGRAMMER ERROR:  Please do not add a container to itself. (because that causes infinite loops.");
    } else {
      // While no focus exists, a child container's focus and focus order are adopted, or else a
      // clickable plain child takes focus.
      if (this.getFocused() == null) {
        if (child instanceof WidgetContainer) {
          if (((WidgetContainer) child).getFocused() != null) {
            this.setFocus(((WidgetContainer) child).getFocused());
          }
          if (((WidgetContainer) child).focusOrder != null) {
            this.focusOrder = ((WidgetContainer) child).focusOrder;
          }
        } else if (child.isClickable()) {
          this.setFocus(child);
        }
      }
      Widget added = child;
      WidgetContainer container = this;
      this.children.addElement(added);
      child.setParent(this);
      child.refresh();
      if (this.layout == 1) {
        // A child wider than the whole inner width is added but keeps its own position.
        if (child.width > this.getInnerWidth()) {
          return;
        }
        // wrap to the next row when the child does not fit in the current one
        if (child.width > this.getInnerWidth() - this.flowX) {
          // When the child does not fit below the current row, it is added but not placed.
          if (child.height > this.getInnerHeight() - this.flowY) {
            return;
          }

          container = this;
          added = this;
          if (this.layout != 1) {
            throw new IllegalStateException("Layout is not LAYOUT_FLOW");
          }

          // E.g. inner width 100, padding 4: widths 40 and 40 land at x 0 and 44, leaving flowX
          // 88. A child 30 wide then wraps to x 0, flowY = rowHeight + padding.
          container.flowY += container.rowHeight + UiSettings.flowPaddingY;
          container.flowX = 0;
          container.rowHeight = 0;
        }

        child.posX = this.flowX;
        child.posY = this.flowY;
        this.flowX += child.width + UiSettings.flowPaddingX;
        this.rowHeight = Math.max(this.rowHeight, child.height);
        this.contentHeight = Math.max(this.contentHeight, this.flowY + this.rowHeight);
      }
      // Repaints at once only when this container is the screen shown.
      if (Widget.display.getCurrentScreen() == this) {
        Widget.display.repaintNow();
      }
    }
  }

  /**
   * Paint order follows the Vector, so the last child draws on top of the others, except the
   * focused one, which is drawn last anyway.
   */
  public final void moveToEnd(Widget child) {
    this.children.removeElement(child);
    this.children.addElement(child);
  }

  public final void moveToFront(Widget child) {
    this.children.removeElement(child);
    this.children.insertElementAt(child, 0);
  }

  /**
   * Element 0 seeds the bounding box. E.g. children at (10,5) 30x20 and (50,40) 20x10 span 60x45
   * before extents. The container's own position is not moved.
   */
  public final void sizeToContents() {
    int minX = 0;
    int maxX = 0;
    int minY = 0;
    int maxY = 0;

    for (int index = 0; index < this.children.size(); ++index) {
      Widget currentChild;
      if ((currentChild = (Widget) this.children.elementAt(index)) != null) {
        if (index == 0) {
          minX = currentChild.getPosX();
          maxX = currentChild.getPosX() + currentChild.getWidth2();
          minY = currentChild.getPosY();
          maxY = currentChild.getPosY() + currentChild.getHeight2();
        }

        minX = Math.min(minX, currentChild.getPosX());
        maxX = Math.max(maxX, currentChild.getPosX() + currentChild.getWidth2());
        minY = Math.min(minY, currentChild.getPosY());
        maxY = Math.max(maxY, currentChild.getPosY() + currentChild.getHeight2());
        if (currentChild.getPosX() < minX) minX = currentChild.getPosX();

        if (currentChild.getPosX() + currentChild.getWidth2() > maxX)
          maxX = currentChild.getPosX() + currentChild.getWidth2();

        if (currentChild.getPosY() < minY) minY = currentChild.getPosY();

        if (currentChild.getPosY() + currentChild.getHeight2() > maxY)
          maxY = currentChild.getPosY() + currentChild.getHeight2();
      }
    }
    this.width = (maxX - minX) + this.getHorizontalExtent();
    this.height = (maxY - minY) + this.getVerticalExtent();
  }

  public final void removeChild(Widget child) {
    if (this.children == null) {
      return;
    }
    // The parent link is cut first. Focus is cleared if it was the child or anywhere inside it, so
    // no focus points into the detached subtree.
    child.parent = null;
    if (child instanceof WidgetContainer
        && ((WidgetContainer) child).containsDescendant(this.getFocused())) {
      this.setFocus(null);
    }
    if (this.getFocused() == child) {
      this.setFocus(null);
    }
    this.children.removeElement(child);
    this.refresh();
    if (Widget.display.getCurrentScreen() == this) {
      Widget.display.repaintNow();
    }
  }

  /**
   * Drops all references without calling onDetach or resetting the children's parent links.
   */
  public final void clearChildren() {
    this.children = null;
    this.focusOrder = null;
    this.focused2 = null;
  }

  public void handleKey(int key) {}

  protected boolean paintOverlay(Graphics graphics, boolean scrollOnly) {
    boolean paintDone = false;
    if (this.children == null) {
      return false;
    } else {
      // Children paint in order with focus skipped. A dirty container refreshes each child first,
      // and once any child reports painting, dirty is set, so later children in this pass are
      // refreshed too.
      Enumeration childEnumeration = this.children.elements();
      while (childEnumeration.hasMoreElements()) {
        Widget currentChild = (Widget) childEnumeration.nextElement();
        if (this.dirty) {
          currentChild.refresh();
        }
        if (currentChild != this.focused2) {
          paintDone = currentChild.paint(graphics) || paintDone;
        }
        if (paintDone) {
          this.dirty = true;
        }
      }
      // Focus is painted last, on top, only when it is a direct child. Deeper focus is painted by
      // its own container.
      if (this.focused2 != null && this.focused2.getParent() == this) {
        paintDone |= this.focused2.paint(graphics);
      }
      return paintDone;
    }
  }

  protected void paintForeground(Graphics graphics, boolean forceRepaint) {}

  /**
   * Refreshes both the old and the new focus so both redraw. A missing old focus is skipped.
   */
  private void swapFocus(Widget replacement) {
    // Delegates to the root so that the root's focus field changes. The replacement must be
    // non-null because it is refreshed.
    if (this.hasParent()) {
      this.parent.swapFocus(replacement);
    } else {
      Widget focused = this.focused2;
      this.focused2 = replacement;
      if (focused != null) {
        focused.refresh();
      }
      this.focused2.refresh();
    }
  }

  /**
   * true moves forward and false backward. At either end the current focus is returned with no
   * events. A focus missing from the order counts as index 0; e.g. order [a, b, c] with focus c
   * stays at c going forward. Unlike setFocus, detach and attach fire whatever screen is current.
   */
  public final Widget moveFocus(boolean direction) {
    if (this.hasParent()) {
      return this.parent.moveFocus(direction);
    } else {
      if (this.focusOrder == null) {
        return null;
      } else {
        int index = this.focusOrder.indexOf(this.focused2);
        if (index == -1) {
          index = 0;
        }

        if (direction) {
          ++index;
          if (index >= this.focusOrder.size()) {
            return this.focused2;
          }
        } else {
          --index;
          if (index < 0) {
            return this.focused2;
          }
        }
        if (this.focused2 != null) {
          this.focused2.onDetach();
        }
        this.swapFocus((Widget) this.focusOrder.elementAt(index));
        this.focused2.onAttach();
        return this.focused2;
      }
    }
  }

  /**
   * Appends to the root's order, creating it on first use.
   */
  public final void addFocusable(Widget widget) {
    if (this.hasParent()) {
      this.parent.addFocusable(widget);
    } else {
      if (this.focusOrder == null) {
        this.focusOrder = new Vector();
      }
      this.focusOrder.addElement(widget);
    }
  }
}
