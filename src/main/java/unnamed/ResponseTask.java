/*
 * Runs a DataLoader on the request's state name as a separate task. It hands any failure other
 * than EOFException to the TileMapScreen's error handler.
 */
package unnamed;

import java.io.EOFException;

final class ResponseTask implements Runnable {
    private final HttpRequest connection;
    private final TileMapScreen handler;
    private final DataLoader processor;

    ResponseTask(DataLoader processor, HttpRequest connection, TileMapScreen handler) {
        this.processor = processor;
        this.connection = connection;
        this.handler = handler;
    }

    public final void run() {
        try {
            this.processor.load(this.connection.stateName());
        } catch (EOFException ignore) {
        } catch (Throwable t) {
            this.handler.onRequestError(this.connection, t);
        } finally {
            // The sink is cleared on success, on error and after EOF.
            this.connection.clearSink();
        }
    }
}
