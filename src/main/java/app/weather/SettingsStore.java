/*
 * Keeps the app's settings and location list as one shared instance, restoring them at
 * construction from record 1 of the "base" record store and writing them back there in save. The
 * constructor also sets theme colours and loads an optional splash animation. parseItem fills the
 * location list from server tokens, picks the current location and, when more data follows, hands
 * the stream to the theme and saves. Load and save handle the same fields in the same order.
 * storeError holds the outcome of the last load or save: 0 success; 1 store missing, wrong record
 * count or version mismatch; 2 store full; 3 any other failure. isReady needs 0.
 */
package app.weather;

import app.ui.Settings;
import app.ui.TokenReader;
import app.ui.UiHelper;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class SettingsStore extends Item
{

  public BarImages theme;
  public LocationRecord locations[];
  /**
   * Index into locations, with -1 meaning none; the getters below then return null.
   */
  public int currentIndex = -1;

  public String currentName,currentValue;
  public boolean reregNeeded = false;

  public String region;
  public String noteText = "";
  public boolean pending,expired;
  public ActivationRequest cache;
  private int storeError;
  public boolean stale;
  public boolean cleared;
  public boolean altUrl;
  public boolean smicro = false;

  public boolean hasExtra = false;

  public int lastUpdateHour;
  public String pendingQuery;

  public String savedCode = "";
  public String savedPin = "";
  public String noteInline = "";

  private boolean busy = false;
  private String brand = "";

  public String zipCode = "";
  public String areaName = "";
  public String stationCode = "";
  public int schemaVersion = 1;
  public boolean trialLocked;
  public boolean dirtyLocations,dirtyBrand;
  public boolean hourlyEnabled = true;

  /* Singleton */
  private static SettingsStore instance;
  /**
   * The instance is created on the first call, which runs the constructor and so loads the stored
   * settings.
   */
  public static SettingsStore getInstance() {
    if (instance == null)
      instance = new SettingsStore();
    return instance;
  }

  /**
   * Shared by all instances and filled with -1 below. Its length, like that of locationLabels,
   * fixes how many entries the record holds, so load and save both depend on
   * AppConfig.liveWellSize.
   */
  private static int locationIds[] = new int[AppConfig.liveWellSize];

  private String locationLabels[] = new String[AppConfig.liveWellSize];

  static {
    for (int i = 0;i < locationIds.length;i++)
      locationIds[i] = -1;
  }

  private SettingsStore()
  {

    // Set when either configured URL contains "smicro"; a successful load replaces it with the
    // stored value.
    if ((AppConfig.microUrl != null && AppConfig.microUrl.indexOf("smicro") != -1)||
      (AppConfig.microSprintLbsUrl != null && AppConfig.microSprintLbsUrl.indexOf("smicro") != -1))
      smicro = true;

    theme = BarImages.getInstance();

    theme.textColor = 0xcccccc;
    theme.fillColor = 0xf8f8a8;
    theme.shadowColor = 0x40448e;
    theme.borderColor = 0xC00000;
    theme.highlightColor = 0xC00000;
    theme.altColor = 0x393d7e;

    if (! AppConfig.noWaitAnim) {
      theme.panel = new Sprite();
      theme.panel.width = 12;
      theme.panel.height = 270;
      theme.panel.frameCount = 300;
      // With noSplashAnim the sprite stays but is one pixel wide; a missing image resource drops
      // the sprite entirely.
      if (AppConfig.noSplashAnim)
        theme.panel.width = 1;
      try {
        theme.panel.image = Image.createImage("/res/splash_anim.png");
      }
      catch (IOException e) {
        theme.panel = null;
      }
    }

    storeError = 0;
    cache = new ActivationRequest();

    RecordStore rs;
    try {
      // The store must hold exactly one record. A newly created empty store, or any other count,
      // leaves the defaults and sets error 1.
      if ((rs = RecordStore.openRecordStore("base",true)).getNumRecords() != 1) {
        storeError = 1;
        rs.closeRecordStore();
        return;
      }
      byte[] unload = rs.getRecord(1);
      rs.closeRecordStore();
      DataInputStream stream = new DataInputStream(new ByteArrayInputStream(unload));
      try
      {
        String version = stream.readUTF();
        // A record written by another app version is discarded by deleting all stores.
        if (! AppConfig.midletVersion.equals(version)) {
          deleteAllStores();
          storeError = 1;
          return;
        }

        // From here every read mirrors a write in save, in the same order. The code is written
        // before the pin, and buildQuery receives them as pin then code.
        String currentCode = stream.readUTF(),currentPin = stream.readUTF();

        cache.buildQuery(currentPin,currentCode);
        currentName = stream.readUTF();
        reregNeeded = stream.readBoolean();
        noteText = stream.readUTF();
        currentIndex = stream.readInt();
        lastUpdateHour = stream.readInt();
        selectable = stream.readBoolean();
        altUrl = stream.readBoolean();
        smicro = stream.readBoolean();
        pending = stream.readBoolean();
        expired = stream.readBoolean();

        zipCode = stream.readUTF();
        areaName = stream.readUTF();
        stationCode = stream.readUTF();
        schemaVersion = stream.readInt();

        savedCode = stream.readUTF();
        savedPin = stream.readUTF();

        for (int i = 0;i < locationIds.length;i++) {
          locationIds[i] = stream.readInt();
        }
        for (int i = 0;i < locationLabels.length;i++) {
          locationLabels[i] = stream.readUTF();
        }
        hasExtra = stream.readBoolean();
        noteInline = stream.readUTF();

        //Make microUrl point to appropriate server when loaded.        
        if (smicro) {
          AppConfig.microUrl = AppConfig.smicroBaseUrl;
          if (AppConfig.hasSprintLbsCopy)
            AppConfig.microSprintLbsUrl = AppConfig.smicroSprintLbsUrl;
        } else {
          AppConfig.microUrl = AppConfig.microBaseUrl;
          if (AppConfig.hasSprintLbsCopy)
            AppConfig.microSprintLbsUrl = AppConfig.microSprintLbsBaseUrl;
        }
      }
      catch (IOException e) {
        storeError = 3;
        return;
      }
    }
    catch (RecordStoreFullException e) {
      storeError = 2;
      return;
    }
    catch (RecordStoreNotFoundException e) {
      storeError = 1;
      return;
    }
    catch (Exception e) {
      String message = "";
      if (e.getMessage() != null) message = e.getMessage();
      String text = e.getClass() + ":" + message;
      storeError = 3;
      return;
    }
  }

  /** Copies the shared item fields from another item. */
  public final void copyFrom(Item e)
  {
    flags = e.flags;
    hasFlag = e.hasFlag;
    selectable = e.selectable;
    info = e.info;
    itemCount = e.itemCount;
    text = e.text;
    bold = e.bold;
    marked = e.marked;
    italic = e.italic;
  }

  /**Parses the settings item, its location list and, when more data follows, the theme data. */
  public final void parseItem(TokenReader parser)
  {
    String location = null;

    if (category == 1 || category == 4)
    {
      // Only checks that the token is numeric; a non-numeric token throws NumberFormatException.
      Integer.parseInt(parser.nextToken());
      parser.nextToken();
      marked = parser.nextToken();
      parser.advance();

      if (category == 1)
      {
        if (Settings.enabled)
        {
          int checkCount = UiHelper.parseIntPrefix(parser.nextToken(),0);
          parser.advance();

          Vector v = new Vector();
          int checked = 0;
          // Each option line holds a label, a value and a "1" flag. For three options flagged 1,
          // 0, 1, the two enabled ones go into Option.entries and the other into
          // Option.defaultEntries, each keeping input order.
          for (int i = 0;i < checkCount;i++) {
            Option opt = new Option();
            opt.label = parser.nextToken();
            opt.value = UiHelper.parseIntPrefix(parser.nextToken(),0);
            opt.enabled = parser.nextToken().equals("1");
            if (opt.enabled)
              checked++;
            v.addElement(opt);
            parser.advance();
          }
          Option.entries = new Option[checked];
          Option.defaultEntries = new Option[v.size() - checked];
          int ckOffset = 0;
          int coOffset = 0;
          for (int i = 0;i < v.size();i++) {
            Option check;
            if ((check = (Option)v.elementAt(i)).enabled)
              Option.entries[ckOffset++] = check;
            else
              Option.defaultEntries[coOffset++] = check;
          }
        }
      }
    }
    if (category == 2) {
      location = parser.nextToken();
      parser.advance();
    }

    parser.nextToken();
    parser.nextToken();
    parser.nextToken();
    currentValue = parser.nextToken();

    boolean more;
    if (! (more = parser.advance()))
      return;
    int locationCount = Integer.parseInt(parser.nextToken());
    // A list that announces zero locations is rejected with an exception.
    if (locationCount == 0)
      throw new IndexOutOfBoundsException("No locations.");

    parser.advance();
    locations = new LocationRecord[locationCount];
    for (int i = 0;i < locations.length;i++) {
      locations[i] = LocationRecord.read(parser);
      // more keeps the result of the last advance, and decides below whether theme data follows.
      more = parser.advance();
    }

    //Default to the current settings record id;
    switch (category) {
      case 1:
        if (isLocationEmpty()) {
          currentIndex = this.indexOfLocation(currentValue);
        } else
          currentIndex = this.indexOfLocation(currentName);
        break;
      case 2:
        currentIndex = indexOfLocation(location);
        break;

      case 4:
        currentIndex = indexOfLocation(this.region);
        break;
    }

    // An unmatched name falls back to the first location, or to the second when
    // AppConfig.hasSprintLbs is set and the item is selectable.
    if (currentIndex == -1) {
      currentIndex = 0;

      if (AppConfig.hasSprintLbs && this.selectable)
        currentIndex = 1;
    }

    // Category 3 never parses theme data or saves.
    if (more && category != 3)
    {
      theme.parseItem(parser);
      save();
    }
  }

  /**Returns true if any notifications enabled for locations other than the currently selected one.*/
  public final boolean hasAlerts() {
    for (int i = 0;i < locations.length;i++) {
      if (((locations[i].interval & 1) != 0) || ((locations[i].interval & 2)) != 0)
        if (locations[i] != getCurrentLocation())
          return true;
    }
    return false;
  }

  /**Returns true if no location name has been saved.*/
  public final boolean isLocationEmpty() {
    return (currentName == null || currentName.length() == 0);
  }

  /**Sets the state value of the named location.*/
  public final void setLocationState(String name,int state) {
    for (int i = 0;i < locations.length;i++)
      if (locations[i].name.equals(name))
        locations[i].frameCount = state;
  }
  /**Sets the code of the named location.*/
  public final void setLocationLabel(String name,String label) {
    for (int i = 0;i < locations.length;i++)
      if (locations[i].name.equals(name))
        locations[i].code = label;
  }
  /**
   * When locations is set, a non-negative currentIndex must lie within it for this access to
   * succeed.
   */
  public final String getCurrentName()
  {
    if (locations != null && currentIndex >= 0)
      return locations[currentIndex].name;
    else
      return null;
  }

  public final String getCurrentValue()
  {
    if (locations != null && currentIndex >= 0)
      return locations[currentIndex].code;
    else
      return null;
  }

  public final LocationRecord getCurrentLocation()
  {
    if (locations != null && currentIndex >= 0)
      return locations[currentIndex];
    else
      return null;
  }
  /**Returns the index of the location definition associated with the specified location name
   * @param name the location name to look up
   * @return the index within SettingsStore.locations[] associated with the requested name
   */
  public final int indexOfLocation(String name)
  {
    if (locations == null)
      return -1;
    for (int i = 0;i < locations.length;i++)
    {
      if (locations[i].name.equals(name))
        return i;
    }
    return -1;
  }

  public final String nameAt(int index)
  {
    if (locations == null || index < 0)
      return null;
    else
      return locations[index].name;
  }

  /**
   * Deletes in order and stops at the first failure, so if "base" is absent the other two stores
   * stay and false is returned.
   */
  public static boolean deleteAllStores()
  {
    try {
      RecordStore.deleteRecordStore("base");
      RecordStore.deleteRecordStore("brand");
      RecordStore.deleteRecordStore("fishes");
    }
    catch (Exception e) {
      return false;
    }
    return true;
  }

  /**
   * True only after a load or save that succeeded, and only while activation is neither pending
   * nor expired.
   */
  public final boolean isReady()
  {
    if (pending || expired)
      return false;

    if (storeError == 0)
      return true;
    else {
      return false;
    }
  }

  public final void save()
  {
    // A zero hour is replaced by hours since the epoch; for example, 3,600,000,000 ms gives 1000.
    if (lastUpdateHour == 0)
      lastUpdateHour = (int)(System.currentTimeMillis() / 3600000L);
    RecordStore rs = null;
    byte[] data;
    storeError = 0;
    // A store that cannot be opened for a reason other than being full is deleted and recreated
    // once. If that also fails, the error is 3.
    try {
      rs = RecordStore.openRecordStore("base",true);
    }
    catch (RecordStoreFullException e)
    {
      storeError = 2;
      return;
    }
    catch (RecordStoreException e)
    {
      try {
        RecordStore.deleteRecordStore("base");
        rs = RecordStore.openRecordStore("base",true);
      }
      catch (RecordStoreException err) {
        storeError = 3;
        return;
      }
    }
    try {
      // The saved name comes from the current location when the list exists, and it is never
      // written as null.
      if (locations != null)
        currentName = getCurrentName();
      if (currentName == null)
        currentName = "";
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream stream = new DataOutputStream(baos);
      stream.writeUTF(AppConfig.midletVersion);
      stream.writeUTF(cache.getCode());
      stream.writeUTF(cache.getPin());
      stream.writeUTF(currentName);
      stream.writeBoolean(reregNeeded);
      stream.writeUTF(noteText);

      stream.writeInt(currentIndex);
      stream.writeInt(lastUpdateHour);
      stream.writeBoolean(selectable);
      stream.writeBoolean(altUrl);
      stream.writeBoolean(smicro);
      stream.writeBoolean(pending);
      stream.writeBoolean(expired);
      System.out.println("saving reregNeeded as " + expired);

      stream.writeUTF(zipCode == null ? "" : zipCode);
      stream.writeUTF(areaName == null ? "" : areaName);
      stream.writeUTF(stationCode == null ? "" : stationCode);
      stream.writeInt(schemaVersion);

      stream.writeUTF(savedCode);
      stream.writeUTF(savedPin);

      for (int i = 0;i < locationIds.length;i++) {
        stream.writeInt(locationIds[i]);
      }
      for (int i = 0;i < locationLabels.length;i++) {
        if (locationLabels[i] != null)
          stream.writeUTF(locationLabels[i]);
        else
          stream.writeUTF("");
      }
      stream.writeBoolean(hasExtra);
      stream.writeUTF(noteInline);

      data = baos.toByteArray();
      // When the next record ID is 1, nothing has been added yet, so the record is added and
      // becomes ID 1; otherwise record 1 is overwritten.
      if (rs.getNextRecordID() == 1 || rs.getNextRecordID() == 0)
        rs.addRecord(data,0,data.length);
      else {
        rs.setRecord(1,data,0,data.length);
      }
      rs.closeRecordStore();
    }
    catch (RecordStoreFullException e) {
      storeError = 2;
      closeQuietly(rs);
      return;
    }
    catch (Exception e) {
      storeError = 3;
      closeQuietly(rs);
      return;
    }
  }

  private static void closeQuietly(RecordStore rs)
  {
    try {
      rs.closeRecordStore();
    }
    catch (Exception e) {}
  }

  /**
   * Clears the activation codes and the location selection but keeps the locations array. pending
   * is set, so isReady returns false, and that state is saved after the "brand" store is deleted,
   * with a missing store ignored.
   */
  public final void reset()
  {
    noteText = "";
    cache = new ActivationRequest();
    cache.buildQuery("","");
    pending = true;
    currentName = null;
    currentValue = null;
    currentIndex = -1;
    pendingQuery = null;
    altUrl = false;
    pending = true;
    cleared = true;

    zipCode = "";
    areaName = "";
    stationCode = "";

    try
    {
      RecordStore.deleteRecordStore("brand");
    }
    catch (Exception e) {}
    this.save();
  }

  /**
   * A plain flag with no locking; setBusy and isBusy only store and read it.
   */
  public final boolean isBusy()
  {
    return busy;
  }

  public final void setBusy(boolean busy)
  {
    this.busy = busy;
  }

  public final String getBrand()
  {
    return brand;

  }

  public final void setBrand(String brand)
  {
    this.brand = brand;
  }

}
