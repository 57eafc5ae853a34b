package unnamed;

import java.io.IOException;

/**
 * Reads one server reply: load runs readBody over the reply's stream. Used as it is, it reads the
 * reply as one record and keeps nothing; subclasses read the fields they keep.
 */
public class RecordLoader {

    public final void load(StreamProvider source) throws IOException {
        readBody(source);
    }

    public final void parse(StreamProvider source) throws IOException {
        load(source);
    }

    public final void loadFromState(StreamProvider source) throws IOException {
        load(source);
    }

    protected void readBody(StreamProvider source) throws IOException {
        new BapReader(source).skipRecord();
    }
}
