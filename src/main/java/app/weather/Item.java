/*
 * Builds parsed server responses. create picks an Item subclass from the request's content type,
 * attaches a TokenReader over the response bytes and copies the request size into posX and posY.
 * Unless the type is marked fixed, it also reads a status header that sets state, text and display
 * flags. A caller then runs readFields, which hands the same reader to the subclass's parseItem
 * and drops it.
 */
package app.weather;

import app.ui.TokenReader;

public class Item {

	public int category;
	public int state;
	public String text;
	public String marked;
	public String info = "";
	public String auxLabel;
	public String auxText;
	public String link;
	public int itemCount;
	public int flags;
	public boolean hasFlag;
	public boolean selectable;
	public boolean bold = false;
	public boolean italic = false;
	/**
	 * Set by create for types 10 to 13, whose bodies are read without the status header parsing
	 * below.
	 */
	private boolean fixed;
	/**
	 * Reader over the response body, set by create. readFields and writeFields each use it and
	 * then null it, so a second call passes null to parseItem or writeItem.
	 */
	private TokenReader reader;
	public int posX;
	public int posY;

	public final void readFields() {
		parseItem(reader);
		reader = null;
	}

	public final void writeFields() {
		writeItem(reader);
		reader = null;
	}

	public void writeItem(TokenReader dos) {

	}

	/**
	 * Default body reading: the first token becomes text. Subclasses replace this with their own
	 * layout.
	 */
	public void parseItem(TokenReader reader) {
		text = reader.nextToken();
	}

	/**
	 * Maps contentTypeIndex to a concrete Item. Classes named by string are loaded reflectively,
	 * and any failure other than a NullPointerException becomes a RuntimeException with a "Missing
	 * class" message. After creating LightningData, case 14 falls into default, which only breaks.
	 */
	public static Item create(Request request) {
		Item e = null;
		int type = request.contentTypeIndex;
		try {
			switch (type) {
			case 0:
				e = new ActivationRequest();
				break;
			case 1:
			case 2:
			case 3:
			case 4:
				e = SettingsStore.getInstance();
				break;
			case 6:
				e = (Item) Class.forName("app.weather.p").newInstance();
				break;
			case 10:
			case 12:
			case 13:
				e = new ImageLoader();
				e.fixed = true;
				break;
			case 11:
				e = (Item) Class.forName("app.weather.MetarSet").newInstance();
				e.fixed = true;
				break;
			case 15:
				e = new ColorLoader();
				break;
			case 16:
				e = (Item) Class.forName("app.weather.IconSetLoader").newInstance();
				break;
			case 17:
				e = new ForecastPages();
				break;
			case 21:
			case 28:
				e = new StringTable();
				break;
			case 29:
				e = (Item)Class.forName("entities.FishInsert").newInstance();
				break;
			case 30:
				e = (Item)Class.forName("entities.FishLookup").newInstance();
				break;
			case 23:
				e = (Item)Class.forName("entities.InfoEntity").newInstance();
				break;
			case 24:
			case 25:
			case 27:
				e = (Item) Class.forName("app.weather.WeatherPage").newInstance();
				break;
			case 5:
			case 7:
			case 18:
			case 19:
			case 20:
			case 26:
				e = new Item();
				break;
			case 14:
				e = new LightningData();
			default:
				break;
			}
		} catch (NullPointerException npe) {
			npe.printStackTrace();
			throw (npe);
		} catch (Exception re) {
			System.out.println("in Exception");
			throw new RuntimeException("Missing class " + re.getMessage());
		}
		e.category = type;
		e.reader = TokenReader.obtain(request.data, 0, request.dataLength,
				(byte) 10, (byte) 0);
		// State 21 stays only when the header is skipped or status 0 is followed by sub-code 1.
		// Every other header path below replaces it.
		e.state = 21;
		e.text = null;
		// posX takes the request's height and posY its width. With halfImageSize both are doubled,
		// e.g. 120 becomes 240.
		e.posX = request.height;
		e.posY = request.width;
		if (AppConfig.halfImageSize) {
			e.posX = request.height << 1;
			e.posY = request.width << 1;
		}

		// response header: status code, then message or account flags
		if (!e.fixed)
			try {
				String tmp = e.reader.nextToken();
				// Status 0: one token is skipped, then a sub-code is read. Sub-code 1 means a full
				// flags header follows, 3 gives state 25 and any other value gives state 22; for
				// those two, the next token is the message.
				if (tmp.equals("0")) {
					e.reader.nextToken();
					tmp = e.reader.nextToken();
					if (tmp.equals("1")) {
						e.reader.nextToken();
						tmp = e.reader.nextToken();
						try {
							e.flags = Integer.parseInt(tmp);
							// Flag bits: 8 clear turns location off globally and makes the item
							// unselectable, 4 sets bold and 32 sets italic. E.g. flags 12 gives
							// selectable and bold but not italic. A non-numeric token skips all
							// three checks, leaving flags 0 and selectable false.
							if ((e.flags & 8) == 0) {
								AppConfig.locationEnabled = false;
								e.selectable = false;
							} else {
								e.selectable = true;
							}
							if ((e.flags & 4) != 0) {
								e.bold = true;
							}
							if ((e.flags & 32) != 0) {
								e.italic = true;
							}
						} catch (Exception ex) {
						}
						// hasFlag is set only by a literal 1. info and itemCount follow, and an
						// unparsable count leaves itemCount at 0.
						tmp = e.reader.nextToken();
						if (tmp.equals("1")) {
							e.hasFlag = true;
						}
						e.info = e.reader.nextToken();
						tmp = e.reader.nextToken();
						try {
							e.itemCount = Integer.parseInt(tmp);
						} catch (Exception ex) {
						}
					} else if (tmp.equals("3")) {
						e.state = 25;
						e.text = e.reader.nextToken();
					} else {
						e.state = 22;
						e.text = e.reader.nextToken();
					}
				} else if (tmp.equals("2")) {
					e.state = 24;
					e.text = e.reader.nextToken();
				} else if (tmp.equals("3")) {
					e.state = 25;
					e.text = e.reader.nextToken();
					e.reader.nextToken();
					e.link = e.reader.nextToken();
					return e;
				} else if (tmp.equals("4")) {
					e.state = 26;
					e.text = e.reader.nextToken();
				} else if (tmp.equals("6")) {
					e.state = 28;
					e.text = e.reader.nextToken();
				} else {
					// Any other status, such as 1 or 5, gives state 23 with the next token as
					// text.
					e.state = 23;
					e.text = e.reader.nextToken();
				}
				// Each header branch except status 3 ends here before readFields parses the body.
				e.reader.advance();
			} catch (NullPointerException npe) {
				npe.printStackTrace();
				e.state = 23;
				e.text = "Communication error: Connection not allowed or bad response from the server.";
			}
		return e;
	}
}
