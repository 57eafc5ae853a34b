/*
 * Keeps two lists, queued and active, and starts queued requests while fewer than maxConcurrent
 * are active. send fills unset request fields from the settings and picks POST or GET. dispatch
 * then adds the shared headers and observers before queuing the request. The manager observes each
 * request itself, so onError is where a finished request frees its slot and the next queued one
 * starts.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Queues HttpRequests and starts them in order.
 */
public final class RequestManager implements ErrorListener {
  
  // Settings
  private String baseUrl; // base URL of service
  public String userAgent;
  public int timeout;
  public boolean usePost;
  
  /**
   * Added to every request at dispatch; putHeader ignores null names and null values.
   */
  private Hashtable headers = new Hashtable();
  private int maxConcurrent; // maximum number of active, concurrent requests

  private final Vector queued = new Vector(); // pending requests
  private final Vector active = new Vector(); // currently active requests
  
  public RequestManager(String baseUrl, int maxConcurrentRequests) {
    this.baseUrl = baseUrl;
    this.maxConcurrent = maxConcurrentRequests;
    active.ensureCapacity(1);
  }
  
  public final void putHeader(String constant, String value) {
    if (constant != null && value != null) {
      headers.put(constant, value);
    }
  }

  public final void putHeader(String constant, int value) {
    putHeader(constant, Integer.toString(value));
  }
  
  /**
   * Only unset fields are filled: a null base URL or path, or a negative code, takes the manager's
   * value. The retry policy is always overwritten.
   */
  private void prepare(HttpRequest request) {
    if (request.baseUrl == null) {
      request.baseUrl = baseUrl;
    }
    if (request.path == null) {
      request.path = userAgent;
    }
    request.setRetryPolicy(AppConfig.networkTimeout, AppConfig.networkTimeout);
    if (request.code < 0) {
      request.code = timeout;
    }
  }

  public final void send(HttpRequest request, ErrorListener callback, TripleCallback progressCallback) {
    if (usePost) {
      prepare(request);
      request.method = "POST";
    } else {
      prepare(request);
      request.method = "GET";
    }
    dispatch(request, callback, progressCallback);
  }
  
  /**
   * Returns null on platforms with location support and throws otherwise.
   */
  public static NetRequest createGpsPoller() {
    if (AppConfig.hasLbs) {
      return null;
    }
    throw new RuntimeException("Gps is not supported by this platform.");
  }

  private synchronized void dispatch(NetRequest request, ErrorListener callback, TripleCallback progressCallback) {
    request.putAll(headers);
    request.addObserver(callback);
    // Registering this manager as an observer is what brings finished requests back to onError.
    request.addObserver(this);
    request.setProgressListener(progressCallback);
    enqueue(request);
  }

  public final synchronized void enqueue(NetRequest request) {
    queued.addElement(request);
    pump();
  }

  private synchronized void removeRequest(NetRequest request) {
    queued.removeElement(request);
    active.removeElement(request);
  }

  public final synchronized void onError(NetRequest request, Throwable err) {
    // Notifications for unfinished requests are ignored; a finished request is removed and the
    // queue is pumped.
    if (request.isFinished()) {
      removeRequest(request);
      pump();
    }
  }

  /**
   * Moves requests from the pending queue to the active queue and starts them.
   */
  private synchronized void pump() {
    // With maxConcurrent 2, one active and three queued, one request starts and two stay queued; a
    // maxConcurrent of 0 never starts any.
    if (queued.isEmpty() || active.size() >= maxConcurrent) {
      return;
    }
    while (active.size() < maxConcurrent && !queued.isEmpty()) {
      NetRequest next = (NetRequest) queued.firstElement();
      queued.removeElement(next);
      active.addElement(next);
      next.start();
    }
  }

  /**
   * Cancels all active requests.
   */
  private synchronized void flushActive() {
    for (int i = 0; i < active.size(); i++) {
      NetRequest request = (NetRequest) active.elementAt(i);
      // Cancelled requests stay in active here and leave only through onError.
      request.cancel();
    }
    pump();
  }

  public final synchronized void clear() {
    // The queue is emptied first, so the pump that follows the cancels starts nothing.
    queued.removeAllElements();
    flushActive();
  }
}
