/*
 * Runs one background worker thread that turns Request objects into query strings and processes
 * them one at a time. Callers on the UI side use beginLoad or buildRequest, which fill in the
 * content type, data type, image size, scale and reqStr, then enqueue the request and notify the
 * waiting thread. run takes requests from the front of the Vector and shows a ProgressBar through
 * startConnection. It then polls the DataFetcher every 225 ms to update progress and detect a
 * stall, and either requeues the request, shows a timeout popup or calls handleResponse.
 * handleResponse parses an Item, updates the shared SettingsStore, and picks a ContentDisplay
 * screen or an error popup from the item's category and state. The flags busy, cancelled,
 * needsReset and stopped are volatile because the worker thread and UI callers both read and write
 * them.
 */
package phone;

import app.ui.Commands;
import app.ui.Settings;
import app.ui.UiHelper;
import app.ui.UrlCodec;
import app.weather.ActivationRequest;
import app.weather.AppConfig;
import app.weather.p;
import app.weather.Item;
import app.weather.Request;
import app.weather.SettingsStore;
import java.util.Vector;
import ui.Checkbox;
import ui.LabelWidget;
import ui.Screen;

public final class RequestWorker implements Runnable {
    //Static Declarations

    private static int MAX_RETRIES = 2;
    //Instance Declarations
    public GalveMexMidlet midlet;
    /**
     * Shared settings read for the current location, flags and cached query string, and written
     * back by handleResponse after successful responses.
     */
    protected SettingsStore data;
    /**
     * FIFO of pending Request objects. It is only touched while holding this object's monitor, in
     * enqueue and in the synchronized block of run.
     */
    private Vector queue;
    /**
     * Fetcher for the request in flight, polled by run. finish and shutdown set it to null, so
     * every use in the poll loop checks it first.
     */
    private DataFetcher connection;
    protected MainScreen display;
    /**
     * Set by beginLoad; nothing else in this class reads it.
     */
    private boolean started = false;
    /**
     * Count of consecutive timeouts. It is shared by all requests and reset to 0 by the popup path
     * and by handleResponse.
     */
    private int retryCount;
    /**
     * Time in milliseconds of the last sign of progress; the stall timeout in run is measured from
     * it.
     */
    private long lastActivity;
    /**
     * Scale of the last successfully parsed response, or -1 before any. buildRequest uses it as
     * the default scale for new requests.
     */
    private int mode;
    /**
     * True while the worker handles a request. isBusy also needs waitScreen, so it reads false
     * once clearBusy has removed the progress bar.
     */
    private volatile boolean busy;
    /**
     * Set by finish to stop the poll loop and make handleResponse return early; run clears it each
     * time it takes a new request.
     */
    private volatile boolean cancelled;
    /**
     * Set by cancel and cleared by the next non-prompt buildRequest. While set, finish with flag
     * false pops the top widget of the display.
     */
    private volatile boolean needsReset;
    /**
     * Set only by shutdown. run checks it at the top of each iteration and right after waking.
     */
    private volatile boolean stopped;
    /**
     * Progress bar pushed by startConnection and removed by clearBusy. Progress updates in run
     * call it directly, so it must exist while a connection is polled.
     */
    protected volatile ProgressBar waitScreen;
    /**
     * Screen showing the last content response. Its getItemType is kept in overrideType, and
     * clearReferences is called on it before it is replaced.
     */
    private ContentDisplay activeHandler;
    private LocationManager loader;
    public Checkbox alert;
    public String errorText;
    /**
     * Content type reused by requests whose typeIndex is 35 or more. It stays -1 until a
     * ContentDisplay has been shown.
     */
    private int overrideType = -1;
    /**
     * Set when a parsed response's info differs from the stored noteText. This class never resets
     * it.
     */
    public boolean dirty = false;
    /**
     * Id sent as lastID in dcimsg requests. It starts from the stored noteText and is replaced by
     * item.info when a category 21 response arrives.
     */
    private String lastId = "";

    /**
     * Returns the scale of the last successful response, or -1 if none has arrived yet.
     */
    public final int getMode() {
        return this.mode;
    }

    /**
     * Leaves every reference null and starts no thread. Only the three-argument constructor
     * creates the queue and the worker.
     */
    public RequestWorker() {
    }

    public RequestWorker(SettingsStore settings, GalveMexMidlet midlet, MainScreen display) {
        super();
        this.data = settings;
        // Seeds lastId from the stored note text, so the first dcimsg request already sends the
        // saved id.
        this.lastId = settings.noteText;
        this.midlet = midlet;
        this.display = display;
        // With mode at -1, buildRequest falls back to scale 2 until a response sets a real scale.
        this.mode = -1;
        this.queue = new Vector(3);
        // The thread is started last, after the queue exists, because run reads the queue as soon
        // as it gets the monitor.
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Queues the startup request (type 1) for the current location unless the display reports
     * resetDone. MainScreen.resizeReady is set on every call, whether or not a request was queued.
     */
    public final void beginLoad(boolean sprint) {
        if (!this.display.resetDone) {
            // Re-registers the display as its own command listener before the load starts.
            this.display.setCommandListener(this.display);
            Request request = new Request(1, this.display);
            // The sprint argument only turns on sprintMode when both config flags are set and the
            // first stored location (index 0) is current. Otherwise the request is a plain
            // location request.
            if (sprint && AppConfig.hasSprintLbs && this.data.currentIndex == 0 && AppConfig.hasSprintLbsCopy) {
                request.sprintMode = true;
            }
            // When a location is stored, its name goes into hoidSpec, so buildParams sends it as
            // the hoid parameter.
            if (!this.data.isLocationEmpty()) {
                request.hoidSpec = this.data.currentName;
            }
            this.buildRequest(request);
        }
        if (!this.started) {
            this.started = true;
        }
        MainScreen.resizeReady = true;
    }

    public final LocationManager getLoader() {
        return this.loader;
    }

    /**
     * Needs both a request in progress and a visible progress bar. After clearBusy nulls
     * waitScreen this returns false even while busy is still true.
     */
    public final boolean isBusy() {
        if (this.busy && this.waitScreen != null) {
            return true;
        }
        return false;
    }

    public final boolean hasWaitScreen() {
        if (this.waitScreen != null) {
            return true;
        }
        return false;
    }

    /**
     * Fills in every field of the request still at -1 or null and composes reqStr, then enqueues
     * it. Values the caller has already set are kept. Requests with sprintMode that are neither
     * altUrl nor noRetry go to the LocationManager permission prompt instead and are not queued
     * here.
     */
    public final void buildRequest(Request request) {

        // location based requests first go through the location prompt
        if (request.sprintMode && !this.data.altUrl && !request.noRetry) {
            // On this path nothing is enqueued and needsReset keeps its value; the manager is
            // created with this worker and the display.
            this.loader = LocationManager.getInstance(this.display, this);
            this.loader.showPermissionPrompt(request);
        } else {

            // Clears a cancel left over from an earlier request, so finish does not pop the screen
            // for this new one.
            this.needsReset = false;
            // A typeIndex of 35 or more borrows its content type from the active screen. For
            // example, with overrideType 12 the request becomes content type 12. If overrideType
            // is still -1, contentTypeIndex stays -1, and with dataType also unset the switch
            // below reaches its default and throws.
            if (request.contentTypeIndex == -1) {
                boolean useContent = false;
                if (request.typeIndex >= 35) {
                    useContent = true;
                }
                if (useContent) {
                    if (this.overrideType != -1) {
                        request.contentTypeIndex = this.overrideType;
                    }
                } else {
                    request.contentTypeIndex = request.typeIndex;
                }
            }
            // Groups content types by dataType. Group 1 is the image group that gets a format,
            // service name, size and an srv= query below. Groups 0 and 2 both build a req= query,
            // and the value stays on the request for other code.
            if (request.dataType == -1) {
                switch (request.contentTypeIndex) {
                    case 0:
                    case 3:
                    case 5:
                    case 7:
                    case 16:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 23:
                    case 26:
                    case 28:
                    case 29:
                        request.dataType = 0;
                        break;
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 24:
                    case 25:
                    case 27:
                        request.dataType = 1;
                        break;
                    case 1:
                    case 2:
                    case 4:
                    case 6:
                    case 17:
                    case 30:
                        request.dataType = 2;
                        break;
                    default:
                        throw new RuntimeException(new StringBuffer().append("Numb skull -- unrecognized content type: ").append(request.contentTypeIndex).toString());
                }
            }
            // Requests without their own location fall back to the current stored name.
            if (request.hoidSpec == null && request.ulocSpec == null && this.data.getCurrentName() != null) {
                request.hoidSpec = String.valueOf(this.data.getCurrentName());
            }
            int i = 0;
            int j = 0;

            // Image requests: the format is s1png for type 11, hpng for 14 and 15, and png for the
            // rest.
            if (request.dataType == 1) {
                switch (request.contentTypeIndex) {
                    case 11:
                        request.format = "s1png";
                        break;
                    case 14:
                    case 15:
                        request.format = "hpng";
                        break;
                    default:
                        request.format = "png";
                        break;
                }
                // Chooses the service name and frame count for each image type. Types 24 and 25
                // share istrip and are told apart later by req=baro or req=wild.
                switch (request.contentTypeIndex) {
                    default:
                        break;
                    case 10:
                        request.frames = AppConfig.radarFrames;
                        request.srvName = "rdr";
                        break;
                    case 11:
                        request.srvName = "wxmap";
                        break;
                    case 12:
                        request.frames = AppConfig.satFrames;
                        request.srvName = "vis";
                        break;
                    case 13:
                        request.frames = AppConfig.satFrames;
                        request.srvName = "ir";
                        break;
                    case 14:
                        request.srvName = "lning5";
                        break;
                    case 15:
                        request.srvName = "sw";
                        break;
                    case 24:
                        request.frames = AppConfig.stripFrames;
                        request.srvName = "istrip";
                        break;
                    case 25:
                        request.frames = AppConfig.stripFrames;
                        request.srvName = "istrip";
                        break;
                    case 27:
                        request.srvName = "ht";
                        break;
                }
                // Image size starts from the screen width and the usable height.
                i = ((Screen) display).getWidth();
                j = ((Screen) display).getUsableHeight();
                int k = 0;
                // Footer height is reserved only when images have a footer and either
                // switchNoFooter is off or the screen is portrait (width less than height).
                if (!AppConfig.noImageFooter && (!AppConfig.switchNoFooter || ((Screen) display).getWidth() < display.getHeight())) {
                    k = display.bottomBarHeight;
                }
                // Type 11 asks for an image larger than the viewport by 7/5, 6/5 or 9/5. Example
                // with width 240, defaultZoom 4 and scrollBarSize 6: 240-8-6 = 226, and 226*9/5 =
                // 406 by integer division.
                if (request.contentTypeIndex == 11) {
                    if (AppConfig.smallWxMap) {
                        request.width = (i - 2 * AppConfig.defaultZoom - AppConfig.scrollBarSize) * 7 / 5;
                        request.height = (j - AppConfig.titleFont.getHeight() - AppConfig.mapXtraTop - AppConfig.mapBottom - AppConfig.scrollBarSize - k) * 7 / 5;
                    } else if (AppConfig.verySmallWxMap) {
                        request.width = (i - 2 * AppConfig.defaultZoom - AppConfig.scrollBarSize) * 6 / 5;
                        request.height = (j - AppConfig.titleFont.getHeight() - AppConfig.mapXtraTop - AppConfig.mapBottom - AppConfig.scrollBarSize - k) * 6 / 5;
                    } else {
                        request.width = (i - 2 * AppConfig.defaultZoom - AppConfig.scrollBarSize) * 9 / 5;
                        request.height = (j - AppConfig.titleFont.getHeight() - AppConfig.mapXtraTop - AppConfig.mapBottom - AppConfig.scrollBarSize - k) * 9 / 5;
                    }
                } else {
                    // Other images fill the viewport minus a zoom margin on each side, and minus
                    // title, map margins, scrollbar and footer in height.
                    request.width = i - 2 * AppConfig.defaultZoom;
                    request.height = j - AppConfig.titleFont.getHeight() - AppConfig.mapXtraTop - AppConfig.mapBottom - AppConfig.scrollBarSize - k;
                }
                // The fixed reduction skips type 11, but halving then applies to every image type.
                // Example: width 232 with reduction 10 and halving gives (232-10)/2 = 111.
                if (AppConfig.imageSizeReduction > 0 && request.contentTypeIndex != 11) {
                    request.width -= AppConfig.imageSizeReduction;
                    request.height -= AppConfig.imageSizeReduction;
                }
                if (AppConfig.halfImageSize) {
                    request.width /= 2;
                    request.height /= 2;
                }
            }
            // An unset scale reuses the last response's scale; typeIndex 36 adds one and 37
            // subtracts one. Example: mode 3 with typeIndex 37 gives scale 2. No range check is
            // applied here.
            if (request.scale == -1) {
                if (this.mode != -1) {
                    request.scale = this.mode;
                    if (request.typeIndex == 36) {
                        request.scale++;
                    }
                    if (request.typeIndex == 37) {
                        request.scale--;
                    }
                } else {
                    request.scale = 2;
                }
            }
            // l and i1 are the raw screen width and usable height, sent as w and h by text
            // requests. Image requests send the reduced request.width and request.height instead.
            StringBuffer stringbuffer = new StringBuffer();
            int l = ((Screen) display).getWidth();
            int i1 = ((Screen) display).getUsableHeight();
            // Every request uses microUrl unless sprintMode selects the alternate URL.
            request.url = AppConfig.microUrl;
            if (request.sprintMode) {
                request.url = AppConfig.microSprintLbsUrl;
            }
            if (request.dataType != 1) {
                switch (request.contentTypeIndex) {
                    // Registration query. regCode is sent encoded as ic when encCode is set,
                    // otherwise plainly as code. If encoding throws, its message goes to
                    // request.note and that parameter is left out.
                    case 0:
                        stringbuffer.append("req=reg");
                        stringbuffer.append(new StringBuffer().append("&owrite=").append(request.overwriteCode).toString());
                        if (request.regCode != null && AppConfig.encCode) {
                            try {
                                String s8 = UrlCodec.encodeToken(6, request.regCode);
                                stringbuffer.append("&ic=").append(s8);
                            } catch (Exception e) {
                                request.note = e.getMessage();
                            }
                        } else if (request.regCode != null) {
                            stringbuffer.append(new StringBuffer().append("&code=").append(request.regCode).toString());
                        }
                        if (request.notifyPhone != null) {
                            try {
                                String s8 = UrlCodec.encodeToken(6, request.notifyPhone);
                                stringbuffer.append("&ipn=").append(s8);
                            } catch (Exception e) {
                                request.note = e.getMessage();
                            }
                        }
                        if (request.status != null) {
                            stringbuffer.append(new StringBuffer().append("&pin=").append(request.status).toString());
                        }
                        if (request.title != null) {
                            stringbuffer.append(new StringBuffer().append("&areg=").append(request.title).toString());
                        }
                        // The location part is uloc with spec and label when both exist, else the
                        // dzip2 marker in sprintMode, else dzip. A null ulocSpec is appended by
                        // StringBuffer as the text "null".
                        if (AppConfig.hasSprintLbs && request.spec != null && request.label != null) {
                            stringbuffer.append(new StringBuffer().append("&uloc=").append(request.spec).append(",").append(request.label).toString());
                        } else {
                            if (AppConfig.hasSprintLbsCopy && request.sprintMode) {
                                stringbuffer.append("&dzip2=sprintlbs");
                            } else {
                                stringbuffer.append(new StringBuffer().append("&dzip=").append(request.ulocSpec).toString());
                            }
                        }
                        break;
                    // Theme query for types 1 and 4. Location parameters are added only when the
                    // request has a uloc or hoid spec, and wx is skipped when null or empty.
                    case 1:
                    case 4:
                        stringbuffer.append("req=theme");
                        if (request.ulocSpec != null || request.hoidSpec != null) {
                            stringbuffer.append(buildParams(request));
                        }
                        if (request.weatherCode != null && !"".equals(request.weatherCode)) {
                            stringbuffer.append(new StringBuffer().append("&wx=").append(request.weatherCode).toString());
                        }
                        stringbuffer.append(new StringBuffer().append("&w=").append(l).toString());
                        stringbuffer.append(new StringBuffer().append("&h=").append(i1).toString());
                        if (request.label != null && request.spec != null) {
                            stringbuffer.append(new StringBuffer().append("&fm=").append(request.spec).append(",").append(request.label).toString());
                        }
                        if (request.sprintMode) {
                            stringbuffer.append("&fm2=sprintlbs");
                        }
                        break;
                    // Type 2 sends either the uloc2 marker or the normal location parameters,
                    // never both.
                    case 2:
                        stringbuffer.append("req=aloc2");
                        if (request.weatherCode != null && !"".equals(request.weatherCode)) {
                            stringbuffer.append(new StringBuffer().append("&wx=").append(request.weatherCode).toString());
                        }
                        stringbuffer.append(new StringBuffer().append("&w=").append(l).toString());
                        stringbuffer.append(new StringBuffer().append("&h=").append(i1).toString());
                        if (request.sprintMode) {
                            stringbuffer.append("&uloc2=sprintlbs");
                        } else {
                            stringbuffer.append(buildParams(request));
                        }
                        break;
                    case 3:
                        stringbuffer.append("req=dlocpersonll");
                        break;
                    // When noIUrl is set, hoName must not be null, since replace is called on it.
                    case 5:
                        String s3;
                        if (AppConfig.noIUrl) {
                            s3 = request.hoName.replace(' ', '+');
                        } else {
                            s3 = request.hoName;
                        }
                        stringbuffer.append(new StringBuffer().append("req=rloc&hoid=").append(request.hoidSpec).append("&honame=").append(s3).toString());
                        break;
                    case 6:
                        stringbuffer.append("req=brand");
                        stringbuffer.append(new StringBuffer().append("&w=").append(l).toString());
                        stringbuffer.append(new StringBuffer().append("&h=").append(i1).toString());
                        break;
                    case 7:
                        stringbuffer.append("req=personll");
                        stringbuffer.append("&uloc2=sprintlbs");
                        break;
                    case 16:
                        stringbuffer.append("req=sev2&cr=1");
                        stringbuffer.append(new StringBuffer().append("&w=").append(l).toString());
                        stringbuffer.append(new StringBuffer().append("&h=").append(i1).toString());
                        break;
                    case 17:
                        stringbuffer.append("req=wxsi");
                        stringbuffer.append(new StringBuffer().append("&w=").append(l).toString());
                        stringbuffer.append(new StringBuffer().append("&h=").append(i1).toString());
                        break;
                    // The parameter name carries the location id; for example, hoidSpec 123 with
                    // alertState 1 gives &loc123=1.
                    case 18:
                        stringbuffer.append("req=alertset");
                        stringbuffer.append(new StringBuffer().append("&loc").append(request.hoidSpec).append("=").append(request.alertState).toString());
                        break;
                    // Outside simple registration, the first present value wins: email (encoded as
                    // ipn with type=email), then confirmCode, then a toggle of bit 0 of
                    // data.flags. A set bit sends switch=0 and a clear bit sends 1. In simple
                    // registration the toggle sends 0 only if reregNeeded is also true.
                    case 19:
                        stringbuffer.append("req=alertcfg");
                        if (!AppConfig.notifyMeSimpleReg) {
                            if (request.emailAddress != null) {
                                try {
                                    String s9 = UrlCodec.encodeToken(6, request.emailAddress);
                                    stringbuffer.append("&ipn=").append(s9);
                                } catch (Exception e) {
                                    request.note = e.getMessage();
                                }
                                stringbuffer.append("&type=email");
                            } else if (request.confirmCode != null) {
                                stringbuffer.append(new StringBuffer().append("&confirm=").append(request.confirmCode).toString());
                            } else {
                                String control;
                                control = "1";
                                if ((this.data.flags & 1) != 0) {
                                    control = "0";
                                }
                                stringbuffer.append(new StringBuffer().append("&switch=").append(control).toString());
                            }
                        }else{
                            String control;
                            control = "1";
                            if (this.data.reregNeeded && (this.data.flags & 1) != 0) {
                                    control = "0";
                            }
                            stringbuffer.append(new StringBuffer().append("&switch=").append(control).toString());
                        }                                                    
                        break;
                    // Same toggle rule as above, using bit 1 of data.flags.
                    case 20:
                        stringbuffer.append("req=alertsnz");
                        String s6 = "1";
                        if ((this.data.flags & 2) != 0) {
                            s6 = "0";
                        }
                        stringbuffer.append(new StringBuffer().append("&switch=").append(s6).toString());
                        break;
                    // Sends the last message id held in lastId, which handleResponse updates from
                    // category 21 responses.
                    case 21:
                        stringbuffer.append("req=dcimsg");
                        stringbuffer.append(new StringBuffer().append("&lastID=").append(this.lastId).toString());
                        stringbuffer.append(new StringBuffer().append("&mcpl=").append(AppConfig.mcpl).toString());
                        break;
                    case 23:
                        stringbuffer.append("req=idnr");
                        break;
                    case 26:
                        stringbuffer.append("req=fexp");
                        stringbuffer.append(new StringBuffer().append("&email=").append((String) null).toString());
                        stringbuffer.append(new StringBuffer().append("&data=").append((String) null).toString());
                        break;
                    case 28:
                        stringbuffer.append("&type=text");
                        stringbuffer.append("&srv=ht");
                        stringbuffer.append(new StringBuffer().append("&hurr=").append(SettingsStore.getInstance().getBrand()).toString());
                        break;
                    case 29:
                        stringbuffer.append("req=finsert");
                        break;
                    case 30:
                        stringbuffer.append("req=flookup");
                        stringbuffer.append(new StringBuffer().append("&id=").append(0).toString());
                        stringbuffer.append(new StringBuffer().append("&w=").append(l).toString());
                        stringbuffer.append(new StringBuffer().append("&h=").append(i1).toString());
                        break;
                }
                // Types that built their own location part, or need none, are excluded. Only types
                // 3, 6, 7, 16, 17, 23 and 28 get buildParams here. When buildParams finds no
                // location it returns null, which is appended as "null".
                if (request.contentTypeIndex != 0 && request.contentTypeIndex != 4 && request.contentTypeIndex != 1 && request.contentTypeIndex != 18 && request.contentTypeIndex != 19 && request.contentTypeIndex != 5 && request.contentTypeIndex != 21 && request.contentTypeIndex != 20 && request.contentTypeIndex != 26 && request.contentTypeIndex != 2 && request.contentTypeIndex != 29 && request.contentTypeIndex != 30) {
                    stringbuffer.append(buildParams(request));
                }
            } else {
                // Image query. The a value is 3 by default, 0 for types 11 and 14 (and 15 under
                // noSwAnim), and 4 for types 10, 12 and 13 when separateImages is set.
                stringbuffer.append(new StringBuffer().append("srv=").append(request.srvName).toString());
                int j1 = 3;
                if (request.contentTypeIndex == 11 || request.contentTypeIndex == 14) {
                    j1 = 0;
                }
                if (AppConfig.noSwAnim && request.contentTypeIndex == 15) {
                    j1 = 0;
                }
                if (AppConfig.separateImages && (request.contentTypeIndex == 10 || request.contentTypeIndex == 13 || request.contentTypeIndex == 12)) {
                    j1 = 4;
                }
                if (request.contentTypeIndex == 24 || request.contentTypeIndex == 25) {
                    stringbuffer.append(request.contentTypeIndex == 24 ? "&req=baro" : "&req=wild");
                    stringbuffer.append("&type=g");
                }
                stringbuffer.append(new StringBuffer().append("&f=").append(request.format).toString());
                stringbuffer.append("&a=");
                stringbuffer.append(j1);
                stringbuffer.append("&s=");
                stringbuffer.append(request.scale);
                stringbuffer.append("&w=");
                stringbuffer.append(request.width);
                stringbuffer.append("&h=");
                stringbuffer.append(request.height);
                // Types 11, 14 and 15 send no frame count: 11 adds the weather map layer mask and
                // 15 adds req=sw2. Every other image type sends nl with its frame count.
                if (request.contentTypeIndex == 11 || request.contentTypeIndex == 14 || request.contentTypeIndex == 15) {
                    if (request.contentTypeIndex != 24 && request.contentTypeIndex != 25) {
                        if (request.contentTypeIndex == 11) {
                            stringbuffer.append("&m=");
                            stringbuffer.append(WeatherMapScreen.buildLayerMask());
                        } else if (request.contentTypeIndex == 15) {
                            stringbuffer.append("&req=sw2");
                        }
                    } else {
                        stringbuffer.append("&nl=");
                        stringbuffer.append(request.frames);
                    }
                } else {
                    stringbuffer.append("&nl=");
                    stringbuffer.append(request.frames);
                }
                // Buffer size: swDataLimit for type 15, bufSize plus brandBufSizeMod for type 6,
                // else bufSize.
                stringbuffer.append("&buf=");
                if (request.contentTypeIndex == 15) {
                    stringbuffer.append(AppConfig.swDataLimit);
                } else if (request.contentTypeIndex == 6) {
                    stringbuffer.append(AppConfig.bufSize + AppConfig.brandBufSizeMod);
                } else {
                    stringbuffer.append(AppConfig.bufSize);
                }

                stringbuffer.append("&header=all");

                stringbuffer.append(buildParams(request));

                // The binary mime override applies only to plain png, not to s1png or hpng.
                if (AppConfig.noImageMimeType && request.format.equals("png")) {
                    stringbuffer.append("&mime=application/binary");
                }
            }
            // Every request except registration carries the cached query string. Registration
            // responses are what store that cache in handleResponse case 0.
            if (request.contentTypeIndex != 0) {
                stringbuffer.append(this.data.cache.queryString);
            }

            // B1 is always sent; D1, A1 and C1 follow in that order when their conditions hold.
            // Example: type 1 with Settings.enabled and hasSprintLbs gives &cap=B1D1A1.
            String caps = "&cap=B1";

            if (request.contentTypeIndex == 1) {
                if (Settings.enabled) {
                    caps = new StringBuffer().append(caps).append("D1").toString();
                }
            }
            if (AppConfig.hasSprintLbs) {
                caps = new StringBuffer().append(caps).append("A1").toString();
            }
            if (AppConfig.notifyMeSimpleReg) {
                caps = new StringBuffer().append(caps).append("C1").toString();
            }
            stringbuffer.append(caps);

            request.reqStr = stringbuffer.toString();
            // Spaces anywhere in the finished query become + when noIUrl is set.
            if (AppConfig.noIUrl) {
                request.reqStr = request.reqStr.replace(' ', '+');
            }
            // The request is queued only after reqStr is complete, because the worker may take it
            // as soon as it is notified.
            this.enqueue(request);
            UiHelper.logMemory();
        }
    }

    /**
     * Only marks the screen for a reset. The connection is not touched here; the pop happens in
     * finish, and the next buildRequest clears the mark.
     */
    public final void cancel() {
        this.needsReset = true;
    }

    public final void setMode(int i) {
        this.mode = i;
    }

    /**
     * Builds the location parameters. Image requests send hurr with the brand while the store is
     * busy, else x and y from the current location's beginTime and endTime. Other requests prefer
     * ulocSpec, then hoidSpec, then the current stored name, and return null when none is set.
     */
    private String buildParams(Request request) {
        boolean th = false;
        String s = null;
        if (request.dataType == 1) {
            th = true;
        }

        if (th) {
            if (SettingsStore.getInstance().isBusy()) {
                s = new StringBuffer().append("&hurr=").append(SettingsStore.getInstance().getBrand()).toString();
            } else {
                s = new StringBuffer().append("&l=&x=").append(String.valueOf(this.data.getCurrentLocation().beginTime)).append("&y=").append(String.valueOf(this.data.getCurrentLocation().endTime)).toString();
            }
        } else if (request != null && request.ulocSpec != null) {
            s = new StringBuffer().append("&l=&uloc=").append(request.ulocSpec).toString();
        } else if (request != null && request.hoidSpec != null) {
            s = new StringBuffer().append("&l=&hoid=").append(request.hoidSpec).toString();
        } else if (this.data.getCurrentName() != null) {
            s = new StringBuffer().append("&l=&hoid=").append(this.data.getCurrentName()).toString();
        }
        return s;

    }

    /**
     * Synchronized so notify is legal; it wakes the worker if it is waiting on an empty queue.
     */
    private synchronized void enqueue(Request request) {
        this.queue.addElement(request);
        notify();
    }

    /**
     * flag is passed on to exitApp, and flag2 true keeps the application running. The notify under
     * the lock wakes run, which sees stopped and leaves its loop.
     */
    public final void shutdown(boolean flag, boolean flag2) {
        this.stopped = true;
        synchronized (this) {
            notify();
        }
        if (this.connection != null) {
            this.connection.notifyListener();
            this.connection = null;
        }
        if (!flag2) {
            this.midlet.exitApp(flag);
        }
    }

    /**
     * Stops the current request: cancelled ends the poll loop and any running connection is
     * cancelled. flag1 removes the progress bar. flag false also pops the top widget when a cancel
     * is pending and drops the loader's pending location.
     */
    public final void finish(Screen screen, boolean flag, boolean flag1) {
        this.cancelled = true;
        if (this.connection != null && this.connection.isRunning()) {
            this.connection.cancel();
            this.connection = null;
        }
        if (flag1) {
            this.clearBusy(screen);
        }
        if (!flag) {
            if (this.needsReset) {
                ((Screen) this.display).popAndRedraw();
                this.display.setCurrentMenu((LabelWidget) null);
            }
            if (this.loader != null) {
                this.loader.pendingLocation = null;
            }
        }
    }

    /**
     * Undoes startConnection. The bar is popped only if it is on top so no other widget is
     * removed; it is then stopped and released, and the OK and blank soft-key commands are
     * restored.
     */
    private void clearBusy(Screen screen) {
        if (this.waitScreen != null) {
            if (screen != null && screen.peekWidget() == this.waitScreen) {
                screen.pop();
            }
            this.waitScreen.stop();
            this.waitScreen = null;
            if (!AppConfig.noGc) {
                System.gc();
            }
        }
        if (AppConfig.mapOKKey) {
            this.display.addCommand(Commands.okCommand);
        }
        if (AppConfig.blankSoftKey) {
            this.display.removeCommand(UiHelper.emptyCommand);
        }
    }

    /**
     * Worker loop: waits for a request, starts it, polls until it ends, times out or is cancelled,
     * then hands a finished response to handleResponse.
     */
    public final void run() {
        try {
            while (!this.stopped) {
                Request request;
                synchronized (this) {
                    if (this.queue.size() == 0) {
                        try {
                            this.wait();
                        } catch (InterruptedException interruptedexception) {
                        }
                        // Shutdown notifies this monitor, so after waking the stop flag is checked
                        // before the queue is touched.
                        if (this.stopped) {
                            break;
                        }
                    }
                    // Reset for each request, so a finish aimed at the previous request does not
                    // cancel this one.
                    this.cancelled = false;
                    // Requests are served oldest first; retries are appended to the back by
                    // enqueue.
                    request = (Request) this.queue.elementAt(0);
                    this.queue.removeElementAt(0);
                }
                    this.busy = true;
                    boolean flag1 = false;
                    // The return value is not used; cancelled is checked instead.
                    this.startConnection(request);
                    if (!this.cancelled) {
                        boolean flag2 = true;
                        int i = 0;
                        long timeout;
                        // request.offset picks the stall timeout: 1 and 2 have their own values
                        // and anything else uses networkTimeout3.
                        switch (request.offset) {
                            case 1:
                                timeout = AppConfig.networkTimeout;
                                break;
                            case 2:
                                timeout = AppConfig.networkTimeout2;
                                break;
                            default:
                                timeout = AppConfig.networkTimeout3;
                                break;
                        }
                        // flag1 ends true when the connection stops on its own or is cancelled,
                        // and false on timeout. Only the true case reaches handleResponse, and
                        // only if not cancelled.
                        do {
                            if (this.connection == null || !this.connection.isRunning() || this.cancelled) {
                                flag1 = true;
                                break;
                            }
                            if (this.connection.getState() == 1) {
                                if (AppConfig.connShowNotify) {
                                    this.display.showNotify();
                                }
                            }
                            // Upload progress as a percentage; for example, maxProgress 300 of
                            // 1200 pending bytes shows 25. It shows a fixed 15 when the pending
                            // size is unknown.
                            if (this.connection.getState() == 5) {
                                int k = this.connection.getMaxProgress();
                                int pendingBytes = this.connection.getPendingBytes();
                                int i3;
                                if (pendingBytes > 0) {
                                    i3 = k * 100 / pendingBytes;
                                } else {
                                    i3 = 15;
                                }
                                if (!this.cancelled) {
                                    this.waitScreen.setProgress(i3, "Uploading...");
                                }
                            }
                            // On first entering state 2 the clock restarts, so time spent
                            // connecting does not count toward the stall. After that, every change
                            // in bytes read refreshes it. Progress is bytes over content length,
                            // for example 5000 of 20000 gives 25, or a fixed 15 when the length is
                            // unknown.
                            if (this.connection.getState() == 2) {
                                if (flag2) {
                                    flag2 = false;
                                    this.lastActivity = System.currentTimeMillis();
                                }
                                int l;
                                if ((l = this.connection.getBytesRead()) != i) {
                                    i = l;
                                    this.lastActivity = System.currentTimeMillis();
                                }
                                int j3 = 0;
                                int i2;
                                if ((i2 = this.connection.getContentLength()) > 0) {
                                    j3 = l * 100 / i2;
                                } else {
                                    j3 = 15;
                                }
                                if (!this.cancelled) {
                                    this.waitScreen.setProgress(j3, "Loading...");
                                }
                            }
                            // A stall is the time since the last progress, not the total time of
                            // the request.
                            if (System.currentTimeMillis() - this.lastActivity > timeout) {
                                Item item = new Item();
                                item.state = 1;
                                // requeue the request until the retry limit is reached
                                if (this.retryCount != MAX_RETRIES && (request.typeIndex != 0 || !request.sprintMode)) {
                                    this.finish(this.display, true, false);
                                    UiHelper.pauseMillis(1000);
                                    this.retryCount++;
                                    this.enqueue(request);
                                    flag1 = false;
                                    break;
                                }
                                // In the general case flag3 stays true: the detailed message goes
                                // to errorText, the popup shows the data-connection text on layer
                                // 42, and the request is kept in display.nextScreen. For types 0
                                // and 1 in sprintMode, flag3 is false, so finish also runs its
                                // reset steps.
                                this.retryCount = 0;
                                String text = "We are unable to communicate with the servers. Please try again.";
                                boolean flag3 = true;
                                if (request.typeIndex == 0 && request.sprintMode) {
                                    text = new StringBuffer().append(text).append(app.ui.MainScreen.zipcodePrompt).toString();
                                    flag3 = false;
                                }
                                if (request.typeIndex == 1 && request.sprintMode) {
                                    text = "We are unable to communicate with the server. Press the OK button to view the weather at your last known location.";
                                    flag3 = false;
                                }
                                byte byte0 = 0;
                                finish(this.display, flag3, true);

                                if (flag3) {
                                    this.errorText = text;
                                    text = "We are unable to establish a data connection. Please check your signal strength and press the OK button to continue.";
                                    request.source = this.display;
                                    byte0 = 42;
                                    this.display.nextScreen = request;
                                }
                                this.alert = UiHelper.createPopup("Timeout", text);
                                this.alert.setLayer(request.source, byte0);
                                if (AppConfig.mapOKKey) {
                                    this.display.addCommand(Commands.okCommand);
                                }
                                if (AppConfig.blankSoftKey) {
                                    this.display.removeCommand(UiHelper.emptyCommand);
                                }
                                // The startup request in sprintMode overrides the layer chosen
                                // above with layer 20 on the display.
                                if (request.typeIndex == 1 && request.sprintMode) {
                                    this.alert.setLayer(this.display, 20);
                                }
                                // A registration request in sprintMode also opens a LocationForm
                                // with this worker and the shared settings.
                                if (request.typeIndex == 0 && request.sprintMode) {
                                    new LocationForm(this, this.data, this.display, true);
                                }
                                ((Screen) this.display).push(this.alert);
                                ((Screen) this.display).markDirty();
                                ((Screen) this.display).requestRepaint();
                                // No response handling after a timeout; the popup is the result.
                                flag1 = false;
                                break;
                            }
                            UiHelper.pauseMillis(225);
                        } while (true);
                        // busy is cleared before handling and set again afterwards, then the
                        // worker sleeps for responseRepaintSleep and asks for a repaint.
                        boolean flag5 = flag1;
                        this.busy = false;
                        if (!this.cancelled && flag5) {
                            this.handleResponse(request);
                            this.busy = true;
                            UiHelper.logMemory();
                            UiHelper.pauseMillis(AppConfig.responseRepaintSleep);
                            ((Screen) display).requestRepaint();
                        }
                    }
            }

        } catch (Exception exception) {
            // Any exception ends the loop and with it the worker thread; busy is left true and the
            // exception is printed.
            this.busy = true;
            exception.printStackTrace();
            String s = new StringBuffer().append("T-EXIT!:").append(exception.toString()).append(":").append(exception.getMessage()).toString();

            return;
        }
    }

    /**
     * Prepares the display and starts the fetch. It returns false if the request was cancelled
     * during the optional garbage-collection pause, and otherwise stamps lastActivity so the stall
     * clock starts now.
     */
    private boolean startConnection(Request request) {
        ((Screen) this.display).hideNotify();
        ((Screen) this.display).refreshInput();
        // After a retry the old progress bar is still on top, so it is reused instead of a second
        // one being pushed.
        if (this.waitScreen == null || ((Screen) this.display).peekWidget() != this.waitScreen) {
            this.waitScreen = new ProgressBar("Connecting");
            ((Screen) this.display).push(this.waitScreen);
        }

        // Hides OK and menu commands while loading; clearBusy restores OK and removes the blank
        // soft key.
        if (AppConfig.blankSoftKey) {
            display.addCommand(UiHelper.emptyCommand);
        }
        if (AppConfig.mapOKKey) {
            this.display.removeCommand(Commands.okCommand);
        }

        if (AppConfig.mapMenuKey) {
            this.display.removeCommand(Commands.menuCommand);
        }
        this.connection = DataFetcher.start2(request);

        // Brand requests grow the shared fetch buffer. Any later request sets it back to bufSize
        // when it differs, so the larger buffer lasts for one request.
        if (request.contentTypeIndex == 6 && AppConfig.brandBufSizeMod > 0) {
            DataFetcher.growBuffer(AppConfig.brandBufSizeMod);
        } else {
            if (AppConfig.brandBufSizeMod > 0 && DataFetcher.getBufferLength() != AppConfig.bufSize) {
                DataFetcher.setBufferSize(AppConfig.bufSize);
            }
        }
        // Applies to every request when preImageGc is set: a collection followed by an 800 ms
        // sleep.
        if (AppConfig.preImageGc) {
            System.gc();
            try {
                Thread.sleep(800L);
            } catch (InterruptedException interruptedexception) {
            }
        }
        if (this.cancelled) {
            return false;
        }
        this.lastActivity = System.currentTimeMillis();
        return true;
    }

    /**
     * Turns a finished connection into UI changes. State 4 means the fetch failed and its note
     * becomes the message. Otherwise Item.create parses the response: state 21 is success and is
     * handled by item category, and any other state or a parse failure ends in a popup. It returns
     * the item on success and null otherwise.
     */
    private Item handleResponse(Request request) {
        boolean flag = false;
        byte byte0 = 0;
        String text = "Problem";
        Item item = null;

        String s1;
        if (this.connection.getState() != 4) {
            this.waitScreen.setProgress(100, "Loading...");

            this.retryCount = 0;
            try {
                // mode is taken from the request as soon as parsing succeeds, before the state is
                // checked.
                item = Item.create(request);
                this.mode = request.scale;

                if (!this.data.noteText.equals(item.info)) {
                    this.dirty = true;
                }
                if (item.state == 21) {
                    ContentDisplay contentdisplay = null;
                    // The previous screen's type is kept for typeIndex 35+ requests, and the
                    // screen is released unless refreshAlways keeps it.
                    if (this.activeHandler != null) {

                        this.overrideType = this.activeHandler.getItemType();
                        if (!AppConfig.refreshAlways) {
                            this.activeHandler.clearReferences();
                            this.activeHandler = null;
                        }   
                        
                    }
                    if (request.contentTypeIndex == 27) {
                        item.writeFields();
                    } else {
                        item.readFields();
                    }

                    // A cancel during parsing returns the item without any UI change or popup.
                    if (this.cancelled) {
                        return item;
                    }
                    this.clearBusy(this.display);
                    switch (item.category) {
                        default:
                            break;

                        // Startup response: initializes the main display and location manager,
                        // shows any marked message, and copies the item into settings. A brand
                        // request (type 6) is queued when the theme label differs from the current
                        // brand version.
                        case 1:
                            this.midlet.releaseSplash();
                            this.display.setResetArmed(false);
                            this.display.initialize(this);
                            this.loader = LocationManager.getInstance(this.display, this);
                            if (this.data.marked != null && !"".equals(this.data.marked.trim())) {
                                showLocationAlert();
                            }
                            this.data.copyFrom(item);
                            if (!this.data.theme.label.equals(this.midlet.brand.version)) {
                                this.buildRequest(new Request(6, request.source));// get brand data from server
                            }
                            MainScreen.resizeReady = true;
                            break;
                        case 0:

                            // Registration response: the item becomes the cached activation whose
                            // queryString is added to later requests. The chosen location index
                            // depends on hasSprintLbs and sprintMode, then settings are saved and
                            // beginLoad starts the normal startup load.
                            this.data.cache = (ActivationRequest) item;
                            if (AppConfig.hasSprintLbs && !request.sprintMode) {
                                this.data.currentIndex = 1;
                            } else if (AppConfig.hasSprintLbs) {
                                this.data.currentIndex = 0;
                                this.data.currentValue = this.data.cache.trailingToken;
                                this.data.currentName = this.data.currentValue;
                            } else {
                                this.data.currentValue = null;
                                this.data.currentName = null;
                            }
                            this.data.dirtyLocations = false;
                            this.data.dirtyBrand = false;
                            if (this.midlet.mainScreen.phoneField != null && (!"".equals(midlet.mainScreen.phoneField.getText()))) {
                                this.data.noteInline = this.midlet.mainScreen.phoneField.getText();
                            }
                            this.data.zipCode = request.ulocSpec;
                            this.data.save();

                            this.midlet.mainScreen = null;
                            this.beginLoad(false);
                            // Pops a checkbox popup if one is still on top after registration.
                            if (((Screen) display).peekWidget() instanceof Checkbox) {
                                ((Screen) display).popAndRedraw();
                            }
                            MainScreen.resizeReady = true;
                            break;
                        case 2:
                            this.loader.refreshLocations(false);
                            this.loader.goBack();
                            break;
                        case 3:

                            ((Screen) display).popAndRedraw();
                            this.display.addCommand(UiHelper.helpCommand);
                            // When request.currentIndex is greater than request.index, the stored
                            // currentIndex moves down by one and is saved before the list
                            // refreshes. Otherwise the location list closes.
                            if (request.currentIndex > request.index) {
                                this.data.currentIndex--;
                                this.data.save();
                                this.loader.refreshLocations(true);
                                ((Screen) this.display).markDirty();
                            } else {
                                this.loader.closeLocations(false);
                            }
                            break;
                        case 4:

                            this.loader.refreshLocations(false);
                            if (!request.showInline) {
                                this.loader.closeLocations(false);
                            } else {
                                this.loader.closeLocations(true);
                            }                           
                            if (this.data.marked != null && !"".equals(this.data.marked.trim())) {
                               showLocationAlert();
                            }
                            break;
                        // Rename response: two widgets are popped and the label is stored. If the
                        // renamed location is the current one, a type 4 request is queued for it
                        // so its view reloads.
                        case 5:
                            ((Screen) this.display).popAndRedraw();
                            ((Screen) this.display).popAndRedraw();
                            this.data.setLocationLabel(request.hoidSpec, request.hoName);
                            this.loader.refreshLocations(true);
                            this.display.addCommand(UiHelper.helpCommand);
                            if (request.hoidSpec != null && request.hoidSpec.equals(this.data.getCurrentName())) {
                                Request r = new Request(4, request.source);
                                r.hoidSpec = request.hoidSpec;
                                this.buildRequest(r);
                            }
                            break;                        
                        case 6:
                            p brand = (p) item;
                            ((Screen) this.display).markDirty();
                            // Brand data is saved only when it has entries and is loaded; save
                            // returning 1 shows the memory alert.
                            if (brand.count != 0 && brand.loaded) {
                                int s = brand.save();
                                midlet.brand = brand;
                                AppConfig.midletName = brand.title;
                                AppConfig.brandName = brand.subtitle;
                                if (s == 1) {
                                    alert = display.showAlert(display, "Memory Error", new StringBuffer().append(AppConfig.midletName).append(" may not function properly, please free up memory.").toString(), null);
                                }
                            }
                            MainScreen.resizeReady = true;
                            break;
                        case 10:
                        case 12:
                        case 13:
                            contentdisplay = new LoopingFrameScreen();
                            break;

                        case 11:
                            contentdisplay = new WeatherMapScreen();
                            break;
                        case 14:
                            contentdisplay = new LightningScreen();
                            break;

                        case 15:
                            contentdisplay = new AlertListScreen();
                            break;

                        case 16:
                            contentdisplay = new AlertScreen();
                            break;

                        case 17:
                            contentdisplay = new WeatherForecastScreen();
                            ((Screen) this.display).markDirty();
                            break;
                        case 18:
                            this.data.setLocationState(request.hoidSpec, request.alertState);
                            this.display.helpMenu.showNotifyForMenu();
                            break;                    
                        // The helper screen follows the same order as the query branches for type
                        // 19: email, then confirm code, then simple registration, else the info
                        // screen.
                        case 19:
                            this.data.copyFrom(item);
                            if (request.emailAddress != null) {
                                this.display.helpMenu.showPhoneSent();
                            } else if (request.confirmCode != null) {
                                this.display.helpMenu.showRegistered();
                            } else if (AppConfig.notifyMeSimpleReg) {
                                this.display.helpMenu.showAlertMenu();
                            } else {
                                this.display.helpMenu.showNotificationsInfo();
                            }
                            break;
                        case 20:

                            this.data.copyFrom(item);
                            this.display.helpMenu.showSnoozeInfo();
                            break;
                        case 21:
                            // noteText and lastId get the same id, so the next dcimsg request
                            // sends it and it survives a restart through save.
                            this.data.noteText = this.lastId = item.info;
                            this.data.save();
                            this.display.showLog(item, "Messages");
                            break;                        
                        case 26:
                            ((Screen) display).popAndRedraw();
                            ((Screen) this.display).markDirty();
                            alert = this.display.showAlert(this.display, "Fish Export", "Message Sent! You will soon receive an email with your fish data.", null);
                            alert.setLayer(request.source, 37);
                            break;
                        case 27:
                            // Loaded by name; any failure becomes a RuntimeException naming the
                            // message.
                            try {
                                Class class1 = Class.forName("phone.ScrollStripItem");
                                contentdisplay = (ContentDisplay) class1.newInstance();
                            } catch (Exception exception) {
                                throw new RuntimeException(new StringBuffer().append("Missing class ").append(exception.getMessage()).toString());
                            }
                            break;
                        case 28:
                            this.display.showLog(item, SettingsStore.getInstance().getBrand());
                            break;                    
                    }
                    // A new content screen is started, given the item and shown. Only then is the
                    // previous handler released, and overrideType is taken from the new one.
                    if (contentdisplay != null) {
                        contentdisplay.begin(this, item.category);
                        contentdisplay.setItem(item);

                        this.display.showPage(contentdisplay);
                        if (activeHandler != null) {
                            this.activeHandler.clearReferences();
                        }
                        this.activeHandler = contentdisplay;
                        this.overrideType = this.activeHandler.getItemType();
                    }
                    // Success clears the last error detail.
                    this.errorText = null;
                    return item;
                } else {
                    // Failure states: the message is item.text, or a generic text when it is
                    // empty.
                    this.clearBusy(this.display);
                    s1 = item.text;
                    if (AppConfig.demoMode && (request.typeIndex == 1 || request.typeIndex == 0)) {
                        this.display.addCommand(UiHelper.buyCommand);
                        if (AppConfig.cmdPlaceholder) {
                            this.display.removeCommand(UiHelper.emptyCommand);
                        }
                    }
                    if (s1 == null || "".equals(s1.trim())) {
                        s1 = "There has been an error reading the response from the server.";
                    }
                    // State 24 adds a Yes command and uses the brand name as title. State 25 shows
                    // item.link on layer 14 and deletes all stores outside demo mode.
                    if (item.state == 24) {
                        this.display.addCommand(UiHelper.yesCommand);
                        text = AppConfig.brandName;
                    } else if (item.state == 25) {
                        byte0 = 14;
                        s1 = item.link;
                        if (!AppConfig.demoMode) {
                            SettingsStore.deleteAllStores();
                        }
                    }
                    else if (item.state == 26) {
                        if (AppConfig.isConvertable && !AppConfig.demoMode) {
                            AppConfig.demoMode = true;
                            this.data.cache.buildQuery(this.data.savedPin, this.data.savedCode);
                            this.data.schemaVersion = 2;
                            AppConfig.suiteId = AppConfig.suiteIdDemo;
                            this.data.save();
                            GalveMexMidlet.expiryMessage = this.midlet.buildExpiryMessage(false);
                            if (this.midlet.expired) {
                                this.display.addCommand(UiHelper.buyCommand);
                                if (AppConfig.cmdPlaceholder) {
                                    this.display.removeCommand(UiHelper.emptyCommand);
                                }
                                String link = item.link;
                                if (item.link == null || "".equals(item.link)) {
                                    link = item.text;
                                }
                                if (link == null) {
                                    link = "";
                                }

                                s1 = new StringBuffer().append(link).append("\nSelect 'Buy' to purchase ").append(AppConfig.fullVersionName).append(".").toString();
                                ((Screen)this.display).push(UiHelper.createPopup("Application Expired", s1));
                                ((Screen)this.display).requestRepaint();
                                ((Screen)this.display).markDirty();
                                return null;
                            } else {
                                this.buildRequest(new Request(1, this.display));
                                return null;
                            }
                        }
                    } else if (item.state == 28) {
                        this.display.addCommand(UiHelper.buyCommand);
                        if (AppConfig.cmdPlaceholder) {
                            this.display.removeCommand(UiHelper.emptyCommand);
                        }
                        text = "Application Expired";
                        s1 = AppConfig.prepaidExpireMsg;
                        flag = true;
                        ((Screen) this.display).requestRepaint();
                    }


                }
            } catch (Exception exception1) {

                // errorText gets the exception and a sample of the response: all of it when under
                // 200 bytes, else the first 30. For example, 150 bytes are all kept and 500 give
                // 30.
                s1 = "Network Error: there was a problem reading the response from the server. Please try again.";
                this.errorText = new StringBuffer().append("Parse error: ").append(exception1.toString()).append(":").append(exception1.getMessage()).append("\n").toString();
                if (request.dataLength < 200) {
                    this.errorText = new StringBuffer().append(this.errorText).append(new String(request.data, 0, request.dataLength)).toString();
                } else {
                    this.errorText = new StringBuffer().append(this.errorText).append(new String(request.data, 0, 30)).toString();
                }
            } catch (OutOfMemoryError omb) {
                s1 = app.ui.MainScreen.lowMemoryMessage;
                // Marks the request so the tail below swaps Back for Exit.
                request.outOfMemory = true;

                this.errorText = new StringBuffer().append("Parse error: ").append(omb.toString()).append(":").append(omb.getMessage()).append("\n").toString();
                if (request.dataLength < 200) {
                    this.errorText = new StringBuffer().append(this.errorText).append(new String(request.data, 0, request.dataLength)).toString();
                } else {
                    this.errorText = new StringBuffer().append(this.errorText).append(new String(request.data, 0, 30)).toString();
                }
            }
        } else {
            // State 4: the fetcher's note is both the popup text and the error detail.
            s1 = this.errorText = request.note;
        }
        this.retryCount = 0;
        // Registration in sprintMode adds the postal code prompt and opens a LocationForm, unless
        // the expiry case set flag.
        if (request.typeIndex == 0 && !flag && request.sprintMode) {
            s1 = new StringBuffer().append(s1).append("\n").append(app.ui.MainScreen.zipcodePrompt).toString();
            new LocationForm(this, this.data, this.display, true);
        }

        if (request.typeIndex == 1 && request.sprintMode && !flag) {
            s1 = new StringBuffer().append(s1).append("\n\nWe are unable to communicate with the server. Press the OK button to view the weather at your last known location.").toString();
        }
        // Startup and registration failures deep in the screen stack get a Back command; the Exit
        // command is removed unless addExit is set.
        if ((request.typeIndex == 0 || request.typeIndex == 1) && this.display.getDepth() > 2) {
            if (!AppConfig.addExit) {
                this.display.removeCommand(Commands.exitCommand2);
            }
            this.display.addCommand(UiHelper.backCommand);
        }
        if (request.outOfMemory) {
            this.display.removeCommand(UiHelper.backCommand);
            this.display.addCommand(Commands.exitCommand2);
        }
        if (AppConfig.mapOKKey) {
            this.display.addCommand(Commands.okCommand);
        }
        if (AppConfig.blankSoftKey) {
            this.display.removeCommand(UiHelper.emptyCommand);
        }
        // flag false lets finish pop the screen when a cancel is pending before the popup is
        // pushed; the popup title defaults to "Problem".
        this.finish(this.display, false, true);
        this.alert = UiHelper.createPopup(text, s1);
        this.alert.setLayer(request.source, byte0);

        ((Screen)this.display).push(alert);
        this.display.repaint();
        ((Screen)this.display).markDirty();
        return null;
    }
    
    /**
     * Shows the marked message with the last-known-location prompt on layer 0, and swaps Exit for
     * Back.
     */
    private void showLocationAlert(){
        this.alert = UiHelper.createPopup(AppConfig.brandName, new StringBuffer().append(this.data.marked).append("\n\n").append("Press the OK button to view the weather at your last known location.").toString());
        alert.setLayer(display, 0);
        this.display.addCommand(UiHelper.backCommand);
        this.display.removeCommand(Commands.exitCommand2);
        if (AppConfig.cmdPlaceholder) {
            this.display.removeCommand(UiHelper.emptyCommand);
        }
        ((Screen) display).push(alert);
        display.repaint();
        ((Screen) display).markDirty();
    }
}
