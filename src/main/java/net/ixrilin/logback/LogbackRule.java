/*
 * JUnit rule that, for the duration of each test, attaches a fresh Mockito mock appender to a
 * Logback logger (the root logger by default) and stubs it so every appended event is passed to a
 * fresh mocked Log. After the test body runs, the appender is detached and both mocks are cleared,
 * so getLog is only useful while a test is running.
 */
package net.ixrilin.logback;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.mockito.Matchers;
import org.mockito.Mockito;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;
import org.slf4j.LoggerFactory;

public class LogbackRule implements TestRule {
    private Appender appender;
    private Log log;
    private final Logger logger;

    public LogbackRule() {
        // The cast requires SLF4J to be bound to Logback; with any other binding it throws
        // ClassCastException.
        this((Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME));
    }

    public LogbackRule(Logger logger) {
        this.logger = logger;
        reset();
    }

    private void reset() {
        this.appender = null;
        this.log = null;
    }

    public Statement apply(final Statement base, Description description) {
        return new Statement() {
            public void evaluate() throws Throwable {
                LogbackRule.this.logger.addAppender(LogbackRule.this.appender = Mockito.mock(Appender.class));
                LogbackRule.this.log = Mockito.mock(Log.class);
                // forward every appended event to the mocked Log so tests can verify it
                Mockito.doAnswer(new Answer<Object>() {
                    public Object answer(InvocationOnMock invocation) throws Throwable {
                        LogbackRule.this.log.contains((ILoggingEvent) invocation.getArguments()[0]);
                        return null;
                    }
                }).when(LogbackRule.this.appender).doAppend(Matchers.any(ILoggingEvent.class));
                try {
                    base.evaluate();
                } finally {
                    // Runs even when the test fails, so this test's mocks never receive events
                    // from later tests.
                    LogbackRule.this.logger.detachAppender(LogbackRule.this.appender);
                    LogbackRule.this.reset();
                }
            }
        };
    }

    /**
     * Returns null outside a running test, because reset clears the field.
     */
    public Log getLog() {
        return this.log;
    }
}
