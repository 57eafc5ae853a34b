/*
 * Holds the parameters and results of one request as public mutable fields, with -1 marking unset
 * indices and a toString that summarizes the main ones.
 */
package app.weather;

import app.ui.MainScreen;
import ui.CommandListener2;

public final class Request
{

  /**
   * Index into MainScreen.menuCommands, or -1 for none, in which case toString omits it.
   */
  public int typeIndex = -1;
  public CommandListener2 source;
  public int contentTypeIndex = -1;
  public int dataType = -1;

  public int width = 0;
  public int height = 0;
  public int frames = 0;
  public int scale = -1;

  public boolean cached;
  public String spec,ulocSpec,hoidSpec;
  public boolean retry;  
  public String format = null;
  public String url;

  /**Final request string*/
  public String reqStr;

  public int offset = 0;
  /**
   * Starts empty rather than null.
   */
  public String extra = "";
  public String label;
  public String caption;
  public String path,status;

  public String title;
  public String errorText;
  public byte[] data;
  public int dataLength;

  public String header;
  public String note;
  public String hint;
  public String query;
  public String detail;
  public int left, top, layer;
  public int attempts;
  public boolean compressed = false;
  public boolean secure;

  /**
   * Only the type index and the source are set here; every other field keeps its default until a
   * caller fills it.
   */
  public Request(int typeIndex,CommandListener2 source) {
    this.typeIndex = typeIndex;
    this.source = source;
  }

  /**
   * Names are looked up in MainScreen.menuCommands only for non-negative indices. format, url and
   * reqStr appear only when non-null.
   */
  public final String toString() {
    StringBuffer buff;
    (buff = new StringBuffer()).append("[Request: ");
    if (typeIndex > -1)
      buff.append(MainScreen.menuCommands[typeIndex]);
    if (contentTypeIndex > -1)
      buff.append(",contentType=" + MainScreen.menuCommands[contentTypeIndex]);
    buff.append(",dataType=" + dataType);
    buff.append(",hoidSpec=" + hoidSpec);
    buff.append(",ulocSpec=" + ulocSpec);
    buff.append(",w=" + width);
    buff.append(",h=" + height);
    buff.append(",frames=" + frames);
    buff.append(",scale=" + scale);
    if (format != null)
      buff.append(",format=" + format);
    if (url != null)
      buff.append(",url=" + url);
    if (reqStr != null)
      buff.append(",reqStr=" + reqStr);
    return buff.toString();
  }

  public boolean done = false;

  public String srvName;
  public boolean sprintMode,noRetry,showInline,outOfMemory,exitOnSecurity;
  public String overwriteCode,regCode,notifyPhone,weatherCode,hoName,emailAddress,confirmCode;
  public int alertState,index,currentIndex;

}
