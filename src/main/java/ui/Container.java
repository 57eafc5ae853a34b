/*
 * A widget that owns an ordered list of child widgets, paints them over itself, sends pointer
 * events to every active child and down into nested containers, and manages keyboard focus.
 * setFocused records the focused widget at every level up the parent chain, while getFocused reads
 * it from the topmost container. focusNext and setFocusTo are handled by the nearest container
 * that has a focus order, or else by the root. In layout mode 1 each added child is snapped to
 * (layoutX, layoutY); in mode 0 children keep their own coordinates. The children list is created
 * on the first addChild, so every method treats a null list as empty.
 */
package ui;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Container extends Widget {
        /**
         * This is the origin that addChild gives new children in mode 1. Subclasses set it, for
         * example to sit below a header.
         */
        protected int layoutX, layoutY;
        /**
         * The content width without decorations, returned by getWidth2.
         */
        protected int layoutWidth;

        // Store children widgets
        private Vector children;
        /**
         * Only the root's value is read by getFocused, but setFocused stores the widget at every
         * level.
         */
        protected Widget focused;
        /**
         * Focus navigation order. When it is null, focusNext and setFocusTo pass the request to
         * the parent.
         */
        private Vector focusOrder;

        /**
         * In mode 1 each added child snaps to (layoutX, layoutY). In mode 0 children stay where
         * they are.
         */
        protected int layoutMode = 1;

        protected Container () {
        }

// -----------------------------------------------------------------
// Static Creation
// -----------------------------------------------------------------
        public Container (int startX, int startY, Widget [] widgets, int wrapPadding, int boundsPadding) {
                // Absolute layout, so the children keep their given coordinates and the bounds
                // loop below can measure them.
                layoutMode = 0;
                this.posX = startX;
                this.posY = startY;

                int leftX, rightX, topY, bottomY;
                leftX = rightX = topY = bottomY = 0;

                for (int i = 0; i < widgets.length; i ++) {
                        if (widgets[i] != null) {
                                addChild(widgets[i]);

                                // The first child added seeds the extent, so the comparisons start
                                // from a real box rather than from 0.
                                if (children.size() == 1) {
                                        leftX = widgets[i].getX();
                                        rightX = widgets[i].getX() + widgets[i].getWidth3();
                                        topY = widgets[i].getY();
                                        bottomY = widgets[i].getY() + widgets[i].getHeight2();
                                }

                                // Extent of the combined children
                                if (widgets[i].getX() < leftX) {
                                        leftX = widgets[i].getX();
                                }
                                if (widgets[i].getX() + widgets[i].getWidth3() > rightX) {
                                        rightX = widgets[i].getX() + widgets[i].getWidth3();
                                }
                                if (widgets[i].getY() < topY) {
                                        topY = widgets[i].getY();
                                }
                                if (widgets[i].getY() + widgets[i].getHeight2() > bottomY) {
                                        bottomY = widgets[i].getY() + widgets[i].getHeight2();
                                }
                        }
                }

                // Now take into account padding
                this.width = (rightX - leftX) + wrapPadding;
                // Width and height are the children's bounding-box span plus wrapPadding; children
                // spanning y 20 to 60 with padding 4 give a height of 44. The container's origin
                // stays at startX, startY.
                this.height = (bottomY - topY) + wrapPadding;

                // With no non-null widgets every extent stays 0, so width and height both equal
                // wrapPadding.
                layoutWidth = width;
        }

        public Container (int x, int y, int width2, int height2) {
                // A fixed-size container that keeps layout mode 1, so added children snap to
                // layoutX and layoutY, which are 0 unless a subclass changes them.
                this.posX = x;
                this.posY = y;
                this.width = width2;
                this.height = height2;
        }

// -----------------------------------------------------------------
// Layout Methods
// -----------------------------------------------------------------
        public synchronized final boolean contains (Widget w) {
                // Searches depth first through nested containers. It returns false when no
                // children were ever added.
                if (children == null) {
                        return false;
                }
                // If w is in children, true
                if (children.contains(w)) {
                        return true;
                } else {
                        // otherwise, recur on containers among children
                        boolean r = false;
                        for (int i = 0; i < children.size(); i ++) {
                                // If a subcontainer contains child
                                Widget child = (Widget) children.elementAt(i);
                                if (child instanceof Container) {
                                        r = ((Container) child).contains(w);
                                        if (r) return true;
                                }
                        }

                        return false;
                }
        }

        public final void setFocusOrder (Vector focusOrder2) {
                // The vector is stored as given, so later changes to it change navigation. Having
                // one also makes this container handle focusNext itself instead of its parent.
                this.focusOrder = focusOrder2;
        }

        public final int getWidth2 () {
                // Returns the layout width, which subclasses may set smaller than width, for
                // example to leave out shading.
                return layoutWidth;
        }

        public final boolean isFocusable () {
                // Always true for containers. dispatchPointer takes a true result to mean the
                // child is a Container and recurses into it.
                return true;
        }

        /** Stop snapping children to the layout origin **/
        public final void setAbsoluteLayout (int mode) {
                // Only children added afterwards are affected; children already added keep their
                // snapped positions.
                layoutMode = 0;
        }

// -----------------------------------------------------------------
// Event Methods
// -----------------------------------------------------------------
        public final void handleKey (int keyCode, boolean keypadKey) {
                // Keys go only to the widget held in this container's own focused field.
                if (focused != null) {
                        focused.onKey(keyCode);
                }
        }

        public final void dispatchPointer (int x, int y, int type) {
                if (children == null) {
                        return;
                }
                
                int index = 0;
                // The children are copied to an array first, so handlers that add or remove
                // children during dispatch cannot disturb the iteration.
                Widget [] widgets = new Widget[children.size()];
                children.copyInto(widgets);

                while (index < widgets.length) {
                        Widget el = widgets[index];
                        if (el != null) {
                                // Every active child gets the event whatever its position. Each
                                // widget's handler checks its own bounds, as Button.onPress does
                                // with contains.
                                if (el.active) {
                                        // 1: press, 2: release, 3: drag
                                        switch (type) {
                                        case 1:
                                                el.onPress(x, y);
                                                break;
                                        case 2:
                                                el.onRelease(x, y);
                                                break;
                                        case 3:
                                                el.onDrag(x, y);
                                                break;
                                        }
                                }

                                // If this container could have children then send events there to
                                if (el.isFocusable()) {
                                        ((Container) el).dispatchPointer(x, y, type);
                                }
                        }

                        index ++;
                }
        }

        public final Widget getFocused () {
                // Focus lives at the root: a nested container asks its parent, so every container
                // in one tree reports the same widget.
                if (hasParent()) {
                        return parent.getFocused();
                } else {
                        return focused;
                }
        }

        public final void setFocused (Widget child) {
                // Passes the change upward so the root, which getFocused reads, gets the child.
                // The local copy is kept as well, for removeChild to compare against.
                if (hasParent()) {
                        parent.setFocused(child);
                }

                focused = child;
        }

        public final Widget focusNext (boolean next) {
                // A container without its own focus order defers to its parent. A root without one
                // returns null, and focus does not move.
                if (hasParent() && focusOrder == null) {
                        return parent.focusNext(next);
                } else if (focusOrder == null) {
                        return null;
                }

                // Find the focused widget in the focus order
                int index = focusOrder.indexOf(focused);
                // A focused widget missing from the order counts as index 0, so forward goes to
                // the second entry and backward leaves focus unchanged.
                if (index == -1) {
                        index = 0;
                }

                // Determine the start
                if (next) {
                        // Move forward to next thing
                        index += 1;

                        // Navigation stops at either end instead of wrapping; with three entries
                        // and focus on the last, next returns the current focus unchanged.
                        if (index >= focusOrder.size()) {
                                return focused;
                        }
                } else {
                        // Move back to previous thing
                        index -= 1;

                        if (index < 0) {
                                return focused;
                        }
                }

                // Move focus to the chosen widget
                setFocusTo((Widget) focusOrder.elementAt(index));
                return focused;
        }

        public final Widget getChild (int index) {
                // Fails if no child was ever added, because the list is created lazily.
                return(Widget) children.elementAt(index);
        }

        protected final Vector getChildren () {
                // Returns the live vector, or null before the first child.
                return children;
        }

        public final void addChild (Widget child) {
                if (children == null) {
                        children = new Vector();
                }
                // Adding a container to itself directly is rejected, because the recursive
                // contains and dispatch would loop on it.
                if (child == this) {
                        throw new RuntimeException("PROGRAMMER ERROR:  Please do not add a container to itself. (because that causes infinite loops.");
                }

                // Focus the first active child if nothing is focused yet,
                // or take over the focus of a sub-container.
                if (getFocused() == null) {
                        // This runs only while the tree has no focus. The root adopts a
                        // sub-container's focused widget; otherwise it focuses the child itself if
                        // the child is active.
                        Container subContainer = null;
                        if (child instanceof Container) {
                                subContainer = (Container) child;
                        }

                        if (subContainer != null && subContainer.getFocused() != null) {
                                setFocused(subContainer.getFocused());
                        } else if (child.isActive()) {
                                setFocused(child);
                        }
                }

                // Store the child
                children.addElement(child);
                // Scroll bar: take over its square
                if (child instanceof ScrollBar) {
                        // Copies the scroll bar's square field into this container.
                        square = ((ScrollBar) child).square;
                }
                // Also, get layout of child
                child.invalidate();

                // Attach to this container
                child.setParent(this);

                // Snap to our currently set layout boundary, if we have one
                if (layoutMode == 1) {
                        // Snapping overwrites the child's own coordinates, so in mode 1 every
                        // child added starts at the same origin.
                        child.posX = layoutX;
                        child.posY = layoutY;
                }
        }

        public final void removeChild (Widget child) {
                // Does nothing before any child was added.
                if (children == null) {
                        return;
                }

                Container subContainer = null;
                if (child instanceof Container) {
                        subContainer = (Container) child;
                }

                // Check if we were focused on
                if (subContainer != null && subContainer.contains(focused)) {
                        // When the removed sub-container holds this container's focused widget, it
                        // is detached and local focus is cleared.
                        subContainer.parent = null;
                        focused = null;
                }
                // A plain child is detached only if it was the focused one. Otherwise its parent
                // field is left as it is.
                if (subContainer == null && focused == child) {
                        child.parent = null;
                        focused = null;
                }

                children.removeElement(child);
        }

        public final void clear () {
                // Drops the children, the focus order and the focus. The children's own parent
                // fields are not reset.
                children = null;
                focusOrder = null;
                focused = null;
        }

// -----------------------------------------------------------------
// UI Methods
// -----------------------------------------------------------------
        protected final void paintOverlay (Graphics g) {
                if (children == null) {
                        return;
                }

                for (Enumeration e = children.elements(); e.hasMoreElements(); ) {
                        Widget w = ((Widget) e.nextElement());
                        // Force a new layout of the children when needed
                        if (needsPaint) {
                                // When the container itself needs painting, each child is
                                // invalidated first so it is laid out and painted again with it.
                                w.invalidate();
                        }

                        // Children paint in insertion order, so later ones draw over earlier ones.
                        w.paint(g);
                }
        }

        /**
         * A hook for subclasses; the base container draws nothing extra.
         */
        protected void paintExtras (Graphics g, boolean highlight) {
                // defaults to nothing
        }

// -----------------------------------------------------------------
// Internal Methods
// -----------------------------------------------------------------
        private void setFocusTo (Widget child) {
                // Should be delegated always to top most container
                if (hasParent() && focusOrder == null) {
                        // Like focusNext, this is passed up to the nearest ancestor that has a
                        // focus order, or to the root.
                        parent.setFocusTo(child);
                        return;
                }

                Widget old = focused;
                // setFocused also updates every ancestor, so getFocused sees the new widget
                // anywhere in the tree.
                setFocused(child);

                // Repaint both widgets
                if (old != null) {
                        // Both the old and new widgets are invalidated so one loses the highlight
                        // and the other gains it. The null check covers the very first focus.
                        old.invalidate();
                }
                focused.invalidate();
        }
}
