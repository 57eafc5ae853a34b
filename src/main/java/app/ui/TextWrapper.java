package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrapper {

    private static String currentLine;
    private static Vector lines;
    private static int lineCount, remainingWidth, maxWidth;

    public static StringTable wrap(String s, Font f, int width, int MAX_LINES, boolean trim) {
        s = s.trim();
        s = merge(s);
        Vector words = new Vector();
        {
            String w;
            int i = 0, j = 0;
            while ((j = s.indexOf(' ', i)) > -1) {
                // Skip runs of spaces.
                while (j == i) {
                    j = s.indexOf(' ', ++i);
                }
                if (j > -1) {
                    // Break words that are wider than a line into pieces.
                    while (f.stringWidth(s.substring(i, j)) > width) {
                        w = s.substring(i, j);
                        StringBuffer buf = new StringBuffer();
                        int k = 0;
                        while (f.stringWidth(buf.toString()) < width - f.charWidth('W')) {
                            buf.append(w.charAt(k++));
                        }
                        words.addElement(buf.toString());
                        i += k;
                    }
                    words.addElement(s.substring(i, j));
                    i = j + 1;
                }
            }
            words.addElement(s.substring(i));
        }
        return layout(words, f, width, MAX_LINES);
    }

    /** Replaces line feeds with " <br> " line break markers. */
    private static String merge(String s) {
        String s_merged;
        if ((s_merged = s).indexOf('\n') < 0) {
            return s_merged;
        }
        else {
            int i, j;
            i = 0;
            s_merged = new String();
            while ((j = s.indexOf('\n', i)) > 0) {
                if (i == 0) {
                    s_merged += s.substring(i, j);
                }
                else {
                    if (j > i) {
                        s_merged += s.substring(i, j);
                    }
                }
                s_merged += " <br> ";
                i = j + 1;
            }
            s_merged += s.substring(i);
            return s_merged;
        }
    }

    private static StringTable layout(Vector v_in, Font f, int w, int MAX_LINES) {
        String[] word; 	/* word set */
        int[] ww; 		/* word widths */
        int n; 			/* number of words */
        int dw; 		/* width of a space */

        maxWidth = w;
        lineCount = 0;
        lines = new Vector();
        if ((n = v_in.size()) < 0) {
            return null;
        }
        word = new String[n];
        ww = new int[n];
        v_in.copyInto(word);
        dw = f.stringWidth(" ");
        for (int j = 0; j < n; j++) {
            ww[j] = f.stringWidth(word[j]);
        }
        remainingWidth = maxWidth;
        for (int j = 0; j < n; j++) {
            if (ww[j] < 0) {
                // Do NOTHING to start the next word.
            }
            else if (word[j].equals("<br>")) {
                flushLine();
                // Do NOTHING to start the next word.
            }
            else if (remainingWidth > ww[j]) {
                // Add the word to the current line.
                currentLine = currentLine == null ? word[j] : (currentLine + word[j]);
                if ((remainingWidth -= ww[j]) > dw) {
                    currentLine += " ";
                    remainingWidth -= dw;
                }
                else {
                    flushLine();
                }
            }
            else if (ww[j] >= maxWidth) {
                // Too long for one line. Just splat it.
                flushLine();
                currentLine = word[j];
                flushLine();
            }
            else {
                // Doesn't fit on current line but will fit on next; retry
                // the word on a new line.
                flushLine();
                j--;
            }
            if (lineCount == MAX_LINES - 1) {
                // Put all remaining words on one final line.
                for (j++; j < n; j++) {
                    currentLine = currentLine == null ? word[j] : (currentLine + word[j]);
                    currentLine += ' ';
                }
                break;
            }
        }
        // Flush the final line.
        flushLine();
        // Copy the lines into a string table.
        StringTable st = new StringTable(lines.size());
        for (int j = 0; j < lines.size(); j++) {
            st.add((String)lines.elementAt(j));
        }
        return st;
    }

    private static void flushLine() {
        if (currentLine == null) {
            lines.addElement(" ");
        }
        else {
            lines.addElement(currentLine);
        }
        remainingWidth = maxWidth;
        currentLine = null;
        lineCount++;
    }
}
