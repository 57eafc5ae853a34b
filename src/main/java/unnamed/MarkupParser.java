/*
 * Splits a string into successive chunks for layout, reporting each chunk's text span and the
 * formatting in force for it. After nextChunk returns true, the chunk's text is the source from
 * getChunkStart() to getPosition(). Mode 1 treats leading tabs as indentation and line breaks as
 * chunk separators. Mode 2 reads angle-bracket tags and folds the tags just before a run of text
 * into that text's chunk. Newline count, list item and rule are cleared on every call, image and
 * anchor on every markup call, while bold, italic, indent, heading, link and style persist until a
 * tag changes them.
 */
package unnamed;

public final class MarkupParser {

  /**
   * Only modes 1 and 2 are accepted; any other value throws IllegalArgumentException.
   */
  private MarkupParser(final int mode) {
    if (mode != 2 && mode != 1) {
      throw new IllegalArgumentException(new StringBuffer().append("Unknown parse mode: ").append(mode).toString());
    }
    this.mode = mode;
  }

  public MarkupParser(final int mode, final String text) {
    this(mode);
    final String source;
    // Null text is treated as empty, so nextChunk then returns false at once.
    if (text != null) {
      source = text;
    } else {
      source = "";
    }
    this.source = source;
    this.position = 0;
    this.headingLevel = 0;
    this.indent = 0;
    this.newlines = 0;
    this.rule = false;
    this.listItem = false;
    this.italic = false;
    this.bold = false;
    this.inLinkDesc = false;
    this.inLinkText = false;
    this.inLink = false;
    this.label = "";
    // 108 is the default style, restored whenever a link or heading tag opens or closes without a
    // style value.
    this.style = 108;
  }

  /**
   * Returns false once the whole source is consumed; otherwise parses one chunk and returns true,
   * possibly with an empty span when only tags were left.
   */
  public final boolean nextChunk() {
    if (this.source == null) {
      throw new IllegalStateException("nothing to parse - must call parse() before nextChunk()");
    }
    if (this.position >= this.source.length()) {
      return false;
    }
    // These flags describe only the chunk about to be parsed, so they are cleared before parsing
    // it.
    this.listItem = false;
    this.rule = false;
    this.newlines = 0;
    switch (this.mode) {
      case 1: {
        this.parseText();
        break;
      }
      case 2: {
        this.parseMarkup();
        break;
      }
      default:
        break;
    }
    return true;
  }

  /**
   * Example with "\tab\ncd": the first call counts the tab as indent 1 and stops at the newline
   * with span 1 to 3 ("ab"); the second call skips the newline with newlines 1 and indent 0,
   * giving span 4 to 6 ("cd").
   */
  private void parseText() {
    this.chunkStart = this.position;
    while (this.position < this.source.length()) {
      switch (this.source.charAt(this.position)) {
        case '\t': {
          // leading tabs count as indentation
          if (this.position == this.chunkStart) {
            this.indent++;
            this.chunkStart++;
          }
          break;
        }
        case '\n':
        case '\r': {
          // A line break after text ends the chunk without being consumed; the next call counts it
          // as a leading newline.
          if (this.position != this.chunkStart) {
            return;
          }
          this.chunkStart++;
          this.newlines++;
          // Each new line starts at indent 0 until its own leading tabs are counted.
          this.indent = 0;
          break;
        }
        default:
          break;
      }
      this.position++;
    }
  }

  /**
   * Example with "<b>Hi<br>x": the first call reads the b tag, moves chunkStart past '>', then
   * stops at the next '<' with span "Hi" and bold set; the second call reads br (newlines 1) and
   * returns span "x".
   */
  private void parseMarkup() {
    // Reset on every call so hasImage and hasAnchor report only tags read for this chunk.
    this.imageWidth = -1;
    this.anchorId = -1;
    this.chunkStart = this.position;
    while (this.position < this.source.length()) {
      if (this.source.charAt(this.position) == '<') {
        // text before the tag or a pending image ends the current chunk
        if (this.position != this.chunkStart || this.hasImage()) {
          return;
        }
        // Skips '<'; a following '/' marks a closing tag, which turns the matching flag off.
        this.position++;
        boolean closing = false;
        if (this.position < this.source.length() && this.source.charAt(this.position) == '/') {
          closing = true;
          this.position++;
        }
        final IntPair value = new IntPair();
        // Reads the tag name and leaves chunkStart and position spanning it, the span that
        // matchTag and the heading test compare against.
        this.readValue(value);
        if (this.matchTag("b")) {
          this.bold = !closing;
        } else if (this.matchTag("i")) {
          this.italic = !closing;
        } else if (this.matchTag("ul")) {
          // Each opening ul raises indent by one and each closing ul lowers it.
          this.indent += closing ? -1 : 1;
        } else if (this.matchTag("br")) {
          this.newlines++;
        } else if (this.matchTag("p")) {
          this.ensureParagraphBreak();
        } else if (this.matchTag("li")) {
          this.ensureParagraphBreak();
          this.listItem = true;
        } else if (this.matchTag("ll")) {
          this.inLink = !closing;
          this.label = "";
          // The opening ll tag's optional attribute becomes the link label; a closing ll clears
          // it.
          if (!closing && this.readValue(value)) {
            this.label = this.source.substring(value.first, value.second);
          }
        } else if (this.matchTag("lt") && this.inLink) {
          this.inLinkText = !closing;
          this.style = 108;
          if (!closing) {
            if (this.readValue(value)) {
              // Only the first character of the attribute is kept as the style.
              this.style = this.source.charAt(value.first);
            }
            // Link text starts on a new line unless the chunk already has breaks.
            if (this.newlines == 0) {
              this.newlines++;
            }
          }
        } else if (this.matchTag("ld") && this.inLink) {
          this.inLinkDesc = !closing;
          this.style = 108;
          if (!closing && this.readValue(value)) {
            this.style = this.source.charAt(value.first);
          }
        } else if (this.matchTag("hr")) {
          this.rule = true;
          this.ensureParagraphBreak();
        } else if (this.chunkStart + 1 < this.position && this.source.charAt(this.chunkStart) == 'h' && Character.isDigit(this.source.charAt(this.chunkStart + 1))) {
          this.headingLevel = closing ? 0 : Integer.parseInt(this.source.substring(this.chunkStart + 1, this.position));
          this.style = 108;
          if (!closing && this.readValue(value)) {
            this.style = this.source.charAt(value.first);
          }
          this.ensureParagraphBreak();
        } else if (this.matchTag("img")) {
          this.readValue(value);
          // Example <img 40 fc>: width 40, 'f' marks a float and is skipped, align is 'c', so the
          // image is not inline and at least one newline is forced. A non-numeric width makes
          // Integer.parseInt throw NumberFormatException out of nextChunk.
          this.imageWidth = Integer.parseInt(this.source.substring(value.first, value.second));
          this.readValue(value);
          this.imageFloat = this.source.charAt(value.first) == 'f';
          if (this.imageFloat) {
            value.first++;
          }
          this.imageAlign = this.source.charAt(value.first);
          // Only an image that is not floated and whose align is not c, l or r sits inline with
          // the text.
          this.imageInline = !this.imageFloat && this.imageAlign != 'c' && this.imageAlign != 'l' && this.imageAlign != 'r';
          if (!this.imageInline) {
            this.newlines = Math.max(this.newlines, 1);
          }
        } else if (this.matchTag("a")) {
          this.readValue(value);
          // The attribute must be an integer; <a 7> gives anchor 7, reported by hasAnchor for this
          // chunk only.
          this.anchorId = Integer.parseInt(this.source.substring(value.first, value.second));
        } else if (this.matchTag("title")) {
          this.title = !closing;
        } else {
          // Unknown tags are logged to standard output and otherwise ignored.
          System.out.println(new StringBuffer().append("WARNING: unrecognized tag: ")
              .append(this.source.substring(this.chunkStart, this.position)).toString());
        }
        // Skips any remaining attributes up to '>'; text after the tag then starts the chunk, and
        // the loop's increment steps past '>'.
        while (this.position < this.source.length() && this.source.charAt(this.position) != '>') {
          this.position++;
        }
        this.chunkStart = this.position + 1;
      }
      this.position++;
    }
  }

  /**
   * Raises newlines to at least 2 without lowering a larger count, so several block tags before
   * one run of text still give a count of 2.
   */
  private void ensureParagraphBreak() {
    this.newlines = Math.max(this.newlines, 2);
  }

  // reads one attribute value, optionally single-quoted with backslash escapes
  private boolean readValue(final IntPair value) {
    // One space is skipped so attributes after the tag name can be read; chunkStart moves to the
    // value start, which matchTag relies on.
    if (this.position < this.source.length() && this.source.charAt(this.position) == ' ') {
      this.position++;
    }
    final int start = this.position;
    this.chunkStart = start;
    value.second = start;
    value.first = start;
    boolean quoted = false;
    boolean escaped = false;
    char current;
    // Unquoted values end at '>', space or '/', leaving position on that character; a leading
    // quote starts quoted mode, where a backslash skips the next character (which stays in the
    // value) and the closing quote ends the value and is consumed.
    while (this.position < this.source.length() && (current = this.source.charAt(this.position)) != '\0') {
      if (quoted) {
        if (escaped) {
          escaped = false;
        } else if (current == '\\') {
          escaped = true;
        } else if (current == '\'') {
          value.second = this.position;
          this.position++;
          break;
        }
      } else if (this.chunkStart == this.position && current == '\'') {
        value.first = this.position + 1;
        quoted = true;
      } else if (current == '>' || current == ' ' || current == '/') {
        value.second = this.position;
        break;
      }
      this.position++;
    }
    // True only for a non-empty value; an empty or unterminated quoted value, or an immediate '>',
    // gives false.
    return value.second > value.first;
  }

  /**
   * Compares the whole span chunkStart to position, so "b" never matches "br" and "br" never
   * matches "b".
   */
  private boolean matchTag(final String tag) {
    if (this.chunkStart + tag.length() != this.position) {
      return false;
    }
    int index = this.chunkStart;
    for (int i = 0; i < tag.length(); i++) {
      if (this.source.charAt(index) != tag.charAt(i)) {
        return false;
      }
      index++;
    }
    return true;
  }

  public final int getChunkStart() {
    return this.chunkStart;
  }

  public final int getPosition() {
    return this.position;
  }

  public final int getHeadingLevel() {
    return this.headingLevel;
  }

  public final int getIndent() {
    return this.indent;
  }

  public final int getNewlines() {
    return this.newlines;
  }

  public final boolean isListItem() {
    return this.listItem;
  }

  public final boolean isRule() {
    return this.rule;
  }

  public final boolean isTitle() {
    return this.title;
  }

  public final boolean isBold() {
    return this.bold;
  }

  public final boolean isItalic() {
    return this.italic;
  }

  public final boolean isLinkText() {
    return this.inLinkText;
  }

  public final boolean isLinkDesc() {
    return this.inLinkDesc;
  }

  public final String getLabel() {
    return this.label;
  }

  public final int getStyle() {
    return this.style;
  }

  public final boolean hasAnchor() {
    return this.anchorId >= 0;
  }

  public final int getAnchorId() {
    return this.anchorId;
  }

  /**
   * In markup mode a chunk holding an image is returned before the next tag is read.
   */
  public final boolean hasImage() {
    return this.imageWidth >= 0;
  }

  public final int getImageWidth() {
    return this.imageWidth;
  }

  public final boolean isImageFloat() {
    return this.imageFloat;
  }

  public final boolean isImageInline() {
    return this.imageInline;
  }

  public final int getImageAlign() {
    return this.imageAlign;
  }

  private String label;
  private boolean inLink;
  private boolean inLinkText;
  private boolean inLinkDesc;
  private int style;
  private final int mode;
  private String source;
  private int chunkStart;
  private int position;
  private int indent;
  private int headingLevel;
  private int newlines;
  private boolean bold;
  private boolean italic;
  private boolean listItem;
  private boolean rule;
  private int imageWidth;
  private int imageAlign;
  private boolean imageFloat;
  private boolean imageInline;
  private boolean title;
  private int anchorId;
}
