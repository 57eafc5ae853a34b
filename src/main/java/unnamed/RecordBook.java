package unnamed;

import java.io.IOException;

/**
 * A quiz as the server sends it: its id, the intro markup, the seconds before the first and
 * between later countdown steps, then the questions, each with its answers. Answer value 4 marks
 * the right one; values 1 to 3 are taken away in that order as the countdown runs. It also keeps
 * the position in the quiz and the score, where a right answer scores the countdown left.
 */
public final class RecordBook extends RecordLoader {
  public String version;
  public String playerName;
  public int entryTotal;
  public int bestScore;
  public int totalScore;
  private TimedQuiz[] entries;
  private int position;

  protected final void readBody(final StreamProvider stream) throws IOException {
    final BapReader reader = new BapReader(stream);
    final RecordHeader outer = reader.beginRecord("REC");
    this.version = reader.readString();
    this.playerName = reader.readString();
    this.entryTotal = reader.readInt();
    this.bestScore = reader.readInt();
    final RecordHeader list = reader.beginCountedRecord("LST");
    this.entries = new TimedQuiz[list.count];
    for (int i = 0; i < list.count; i++) {
      final RecordHeader question = reader.beginRecord("REC");
      this.entries[i] = new TimedQuiz();
      this.entries[i].label = reader.readString();
      final RecordHeader answers = reader.beginCountedRecord("LST");
      for (int j = 0; j < answers.count; j++) {
        final RecordHeader answer = reader.beginRecord("REC");
        final String text = reader.readString();
        this.entries[i].addEntry(text, reader.readInt());
        reader.endRecord(answer);
      }
      reader.endRecord(answers);
      reader.endRecord(question);
    }
    reader.endRecord(list);
    reader.endRecord(outer);
  }

  public final TimedQuiz getCurrentEntry() {
    return this.entries[this.position];
  }

  /**
   * Moves to the next question; null once past the last one.
   */
  public final TimedQuiz advance() {
    this.position++;
    return this.position < this.entries.length ? this.entries[this.position] : null;
  }

  public final int getEntryCount() {
    return this.entries.length;
  }

  /**
   * The current question's number, counting from 1.
   */
  public final int getPosition() {
    return this.position + 1;
  }

  /**
   * Stops the current question's countdown. The answer at this row resolves it as right (state 3,
   * scoring the countdown left) or wrong (state 4).
   */
  public final void recordAnswer(final int row) {
    final TimedQuiz entry = this.getCurrentEntry();
    entry.stopTimer();
    final Option option = entry.findEntryByPosition(row);
    if (option != null && option.value == 4) {
      entry.state = 3;
      this.totalScore += entry.countdown;
    } else {
      entry.state = 4;
    }
  }
}
