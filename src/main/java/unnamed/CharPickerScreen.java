/*
 * Lets the user pick one character from a grid and inserts it into the TextInput that opened the
 * picker. The constructor lays the characters out as bordered cells that wrap into lines. It
 * records each cell's line in columnOf and the number of lines in lastColumn. handleKey then moves
 * a single bordered cursor between cells, using those line numbers and the cells' x positions.
 * Confirming inserts the character under the cursor and closes the screen; the star key or a
 * dismiss command closes it without inserting.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class CharPickerScreen extends BaseScreen {
   private boolean autoSubmit;
   private CollapsibleItem form;
   private WrappedText[] glyphs;
   private TextInput source;
   private String text;
   private int cursor;
   private int count;
   private int lastColumn;
   /**
    * Line number of each cell, starting at 1, indexed like glyphs and text.
    */
   private int[] columnOf;

   private CharPickerScreen(BaseScreen parent, TextInput source) {
      this(parent, source, true);
   }

   private CharPickerScreen(BaseScreen parent, TextInput source, boolean unused) {
      super(parent);
      String title = Labels.symbols;
      WidgetContainer grid = new WidgetContainer();
      this.source = source;
      // The characters offered are the input's allowed characters followed by one of two symbol
      // sets, chosen by AppConfig.europeSymbols.
      this.text = this.source.getAllowedChars();
      if(AppConfig.europeSymbols) {
         this.text += Labels.europeSymbols;
      } else {
         this.text += Labels.localeSymbols;
      }

      this.cursor = 0;
      this.count = this.text.length();
      this.autoSubmit = true;
      this.glyphs = new WrappedText[this.count];
      this.columnOf = new int[this.count];
      int maxWidth = CollapsibleItem.maxWidth();
      // Half of the screen width left over beside maxWidth; it is added to each candidate x before
      // the wrap test.
      int margin = (((GameScreen) this.display).getWidth() - maxWidth) / 2;
      int x = 0;
      int y = 0;
      this.lastColumn = 1;

      for(int index = 0; index < this.glyphs.length; ++index) {
         this.glyphs[index] = new WrappedText(String.valueOf(this.text.charAt(index)));
         this.glyphs[index].setAllBorders(2);
         this.glyphs[index].setWidth(this.glyphs[index].getWidth2() + 4);
         this.glyphs[index].setHeight(this.glyphs[index].getHeight2() + 4);
         this.glyphs[index].setAlignment(2);
         // start a new line when the next cell would not fit
         if(index > 0 && (x = this.glyphs[index - 1].getPosX() + this.glyphs[index - 1].getWidth2() + 2) + margin > maxWidth) {
            ++this.lastColumn;
            y = this.glyphs[index - 1].getPosY() + this.glyphs[index - 1].getHeight2();
            x = 0;
         }

         this.glyphs[index].setPosX(x);
         this.glyphs[index].setPosY(y);
         this.columnOf[index] = this.lastColumn;
         grid.addChild(this.glyphs[index]);
      }

      // Needs at least one character, since glyphs[0] is bordered here as the starting cursor.
      this.glyphs[this.cursor].setBordered(true);
      grid.sizeToContents();
      this.form = new CollapsibleItem(grid, title, 0, 2);
      this.form.resizeToFitText();
      this.form.recenter();
      this.form.setCenterOnResize(true);
      grid.centerHorizontally(1);
   }

   /**
    * Moving to another line wraps from the first line to the last and back, and picks the cell on
    * the target line whose x is closest to the cursor's. Moving within a line wraps between its
    * leftmost and rightmost cells. Unhandled game actions return false so the caller can process
    * them.
    */
   public final boolean handleKey(int keyCode, boolean repeated) {
      if(keyCode == UiSettings.starKeyCode) {
         this.finish();
         return true;
      } else {
         int gameAction = GameScreen.instance.getGameAction(keyCode);
         int row = this.columnOf[this.cursor];
         int target;
         int nearest;
         switch(gameAction) {
         case 1:
            target = this.columnOf[this.cursor] == 1?this.lastColumn:row - 1;
            if((nearest = this.findNearest(target)) != this.cursor) {
               this.selectCell(nearest);
            }

            return true;
         case 2:
            int previous;
            if(this.cursor > 0 && this.columnOf[this.cursor - 1] == row) {
               previous = this.cursor - 1;
            } else {
               // wrap to the rightmost cell of the line
               previous = -1;
               int rightmost = 0;

               for(int index = 0; index < this.count; ++index) {
                  // The <= lets a later cell at the same x win. The cursor's own line always
                  // contains the cursor, so previous is always set.
                  if(this.columnOf[index] == row && rightmost <= this.glyphs[index].getPosX()) {
                     rightmost = this.glyphs[index].getPosX();
                     previous = index;
                  }
               }
            }

            if(previous != this.cursor) {
               this.selectCell(previous);
            }

            return true;
         case 3:
         case 4:
         case 7:
         default:
            return false;
         case 5:
            int next;
            if(this.cursor >= this.count - 1 || this.columnOf[this.cursor + 1] != row) {
               // wrap to the leftmost cell of the line
               next = -1;

               for(int index = 0; index < this.count; ++index) {
                  if(this.columnOf[index] == row && this.glyphs[index].getPosX() == 0) {
                     next = index;
                     break;
                  }
               }
            } else {
               next = this.cursor + 1;
            }

            if(next != this.cursor) {
               this.selectCell(next);
            }

            return true;
         case 6:
            target = this.columnOf[this.cursor] >= this.lastColumn?1:row + 1;
            if((nearest = this.findNearest(target)) != this.cursor) {
               this.selectCell(nearest);
            }

            return true;
         case 8:
            // autoSubmit is set in the constructor, so each insertion also closes the picker.
            this.source.insertChar(this.text.charAt(this.cursor));
            if(this.autoSubmit) {
               this.finish();
            }

            return true;
         }
      }
   }

   public final boolean handleCommand(Command command, Widget focused) {
      if(AppUtil.isDismissCommand(command)) {
         this.finish();
         return true;
      } else {
         return false;
      }
   }

   /**
    * Scans every cell on the given line and returns the one with the smallest horizontal distance
    * from the cursor. The screen width is the starting bound, ties keep the earlier index, and -1
    * is returned when no cell is on that line.
    */
   private int findNearest(int row) {
      int nearest = -1;
      int bestDistance = ((GameScreen) this.display).getWidth();
      int currentX = this.glyphs[this.cursor].getPosX();

      for(int index = 0; index < this.count; ++index) {
         int distance;
         if(this.columnOf[index] == row && (distance = Math.abs(currentX - this.glyphs[index].getPosX())) < bestDistance) {
            bestDistance = distance;
            nearest = index;
         }
      }

      return nearest;
   }

   /**
    * Removes the old cell's border before moving the index, then borders the new cell. Both cells
    * are refreshed before the repaint.
    */
   private void selectCell(int index) {
      this.glyphs[this.cursor].setBordered(false);
      this.glyphs[this.cursor].refresh();
      this.cursor = index;
      this.glyphs[this.cursor].setBordered(true);
      this.glyphs[this.cursor].refresh();
      GameScreen.instance.repaint();
   }

   /**
    * Resets the source input's mode before popping this screen off the display.
    */
   private void finish() {
      this.source.resetInputMode();
      this.display.popState(this);
   }

   public final void attachView() {
      ((GameScreen) this.display).pushScreen(this.form);
   }

   public final void detachView() {
      ((GameScreen) this.display).removeScreen(this.form);
   }

   public final void onStart() {
      ((GameScreen) this.display).addCommand(AppUtil.backCommand);
   }

   public final void onStop() {
      ((GameScreen) this.display).removeCommand(AppUtil.backCommand);
   }

   /**
    * Public factory; both constructors are private.
    */
   public static BaseScreen create(BaseScreen parent, TextInput source) {
      return new CharPickerScreen(parent, source);
   }
}
