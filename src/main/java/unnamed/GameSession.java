package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One node of a menu tree read from a reply (SequenceReader, GameDataLoader): the item's texts,
 * the handler and request it opens, its markup text and images, and its child items.
 */
public final class GameSession {
    public GameSession[] children;

    /** Empty for the root of a menu tree, which the reply gives no title. */
    public String title = "";
    /** Shown in place of title where that does not fit. */
    public String shortTitle;

    /** scope.target is the key of the item's handler, e.g. "Submenu.Submenu". */
    public String scope;
    public String target;

    /** The request the item opens. */
    public String url;
    /** The help ("view") request of the item. */
    public String requestUrl;

    public String mmlString;
    public Image[] images;

    public int id;
    public int iconIndex;

    public final String getName() {
        return scope + "." + target;
    }
}
