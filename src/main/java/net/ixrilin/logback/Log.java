/*
 * Sink for captured Logback events, mocked so tests can verify logging.
 */
package net.ixrilin.logback;

import ch.qos.logback.classic.spi.ILoggingEvent;

public interface Log {
    void contains(ILoggingEvent loggingEvent);
}
