/*
 * Quiz choice holding display text, a numeric value and a selected flag that starts false.
 */
package unnamed;

public final class Option {

  public Option(final TimedQuiz quiz, final String text, final int value) {
    this.text = text;
    this.value = value;
    this.selected = false;
  }

  public String text;
  public int id;
  public int value;
  public boolean selected;
}
