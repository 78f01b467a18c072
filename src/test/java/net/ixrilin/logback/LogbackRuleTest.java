/*
 * Checks that LogbackRule hands each test a Mockito mock Log, which receives captured logging
 * events through contains(...), and that the tests can read them back with an argument captor. The
 * tests cover a rule that sees every logger, a rule limited to the "named" logger and its
 * children, and a rule that must detach even when the test throws.
 */
package net.ixrilin.logback;

import java.util.ArrayList;
import java.util.List;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.mockito.ArgumentCaptor;
import org.mockito.Mockito;
import org.slf4j.LoggerFactory;

public class LogbackRuleTest {
    @Rule
    public LogbackRule rule = new LogbackRule();

    @Rule
    public LogbackRule named = new LogbackRule((Logger) LoggerFactory.getLogger("named"));

    /**
     * Verifies exactly count calls to contains and returns their arguments in call order, so an
     * extra or missing event fails the check.
     */
    private static List<ILoggingEvent> events(Log log, int count) {
        ArgumentCaptor<ILoggingEvent> captor = ArgumentCaptor.forClass(ILoggingEvent.class);
        Mockito.verify(log, Mockito.times(count)).contains(captor.capture());
        return captor.getAllValues();
    }

    @Test
    public void capturesEverythingInOrder() {
        LoggerFactory.getLogger(LogbackRuleTest.class).info("hello {}", "world");
        LoggerFactory.getLogger("other").warn("second");
        // The default rule receives events from both loggers, including "other", so two events are
        // expected.
        List<ILoggingEvent> events = events(this.rule.getLog(), 2);
        Assert.assertEquals("[INFO] hello world", events.get(0).toString());
        Assert.assertEquals("[WARN] second", events.get(1).toString());
    }

    @Test
    public void capturesOnlyItsLoggerAndChildren() {
        LoggerFactory.getLogger("named.child").info("mine");
        LoggerFactory.getLogger("other").info("not mine");
        // times(1) shows that the child of "named" was captured while "other" never reached this
        // rule.
        Assert.assertEquals("mine", events(this.named.getLog(), 1).get(0).getFormattedMessage());
    }

    @Test
    public void detachesAfterEachFailingTest() throws Throwable {
        final LogbackRule rule = new LogbackRule();
        final List<Log> logs = new ArrayList<Log>();
        Statement failing = new Statement() {
            public void evaluate() {
                logs.add(rule.getLog());
                throw new IllegalStateException();
            }
        };
        // Two runs show that each evaluation gets a fresh Log and that a thrown exception still
        // leaves the rule detached, with getLog() returning null.
        for (int i = 0; i < 2; i++) {
            try {
                rule.apply(failing, Description.EMPTY).evaluate();
                Assert.fail();
            } catch (IllegalStateException expected) {
            }
        }
        Assert.assertNull(rule.getLog());
        // Logging after both failures must reach neither captured Log.
        LoggerFactory.getLogger("after").info("after");
        Mockito.verifyNoInteractions(logs.get(0), logs.get(1));
        Assert.assertNotSame(logs.get(0), logs.get(1));
    }
}
