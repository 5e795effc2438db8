/*
 * Routes log events to one of two clients built from a single registry for the default target. The
 * constructor initializes the logging runtime, then wraps two providers over that registry in Lazy
 * holders: provider 0 only when the target supports the json format, provider 1 always. log
 * chooses a holder by the configured level, encodes the event at that level, and sends the bytes
 * with a priority taken from the event's own level.
 */
package app.core;

import android.content.Context;

import app.event.LogEvent;
import app.format.LogFormat;
import app.format.LogRequest;
import app.format.Priority;
import app.lazy.Lazy;
import app.runtime.LogClient;
import app.runtime.LogSystem;
import app.support.LogRegistry;
import app.target.LogTarget;

public final class LogTransport implements LogSink {

    /**
     * Stays null when json is not among the supported formats, and log checks for that.
     */
    public Lazy jsonClient;
    public final Lazy defaultClient;
    public final LogConfig config;

    public LogTransport(Context context, LogConfig config) {
        this.config = config;
        LogTarget target = LogTarget.DEFAULT;
        LogSystem.initialize(context);
        LogRegistry registry = LogSystem.getInstance().newRegistry(target);
        if (LogTarget.SUPPORTED_FORMATS.contains(new LogFormat("json"))) {
            jsonClient = new Lazy(new TransportProvider(registry, 0));
        }
        defaultClient = new Lazy(new TransportProvider(registry, 1));
    }

    @Override
    public final void log(LogEvent event) {
        LogConfig config = this.config;
        int level = config.level;
        // With config level 0, only the json client is used. If that holder is null, the event is
        // dropped and never falls back to the default client.
        if (level == 0) {
            Lazy lazy = jsonClient;
            if (lazy != null) {
                LogClient client = (LogClient) lazy.get();
                byte[] data = event.encode(level);
                // The event's own level picks the priority, not the config level: 0 gives VERY_LOW
                // and anything else gives DEFAULT. For example, config level 0 with event.level 2
                // sends at DEFAULT.
                LogRequest request = event.level != 0
                        ? new LogRequest(data, Priority.DEFAULT)
                        : new LogRequest(data, Priority.VERY_LOW);
                client.log(request);
            }
            return;
        }
        LogClient client = (LogClient) defaultClient.get();
        byte[] data = event.encode(level);
        LogRequest request = event.level != 0
                ? new LogRequest(data, Priority.DEFAULT)
                : new LogRequest(data, Priority.VERY_LOW);
        client.log(request);
    }
}
