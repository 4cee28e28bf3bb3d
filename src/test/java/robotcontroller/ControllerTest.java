/*
 * Checks the controller loop. Within one cycle, due alarms run first, then update listeners, then
 * enabled behaviors. The loop traces itself when verbose is set. A listener exception stops the
 * loop only when exit-on-exception is set.
 */
package robotcontroller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class ControllerTest extends BoardTest {
    /** Counts its calls and throws once when told to. */
    static class Listener implements UpdateListener {
	volatile int calls = 0;
	volatile boolean fail = false;
	public void update() {
	    calls++;
	    if (fail) {
		// Cleared before throwing, so the test can see that the exception has happened by waiting
		// for fail to turn false.
		fail = false;
		throw new IllegalStateException("listener failed");
	    }
	}
    }

    @Test
    void eachCycleRunsDueAlarmsThenUpdatesThenEnabledBehaviors() throws Exception {
	// getController always returns the one shared instance.
	assertSame(rdc, Controller.getController());
	final List<String> order = new ArrayList<String>();
	// The list is synchronized because the loop thread appends to it while the test reads it.
	rdc.addUpdateListener(() -> { synchronized (order) { order.add("update"); } });
	Behavior b = new Behavior("ordered") {
	    public void behave() { synchronized (order) { order.add("behave"); } }
	};
	b.enable();
	// A delay of 0 makes the alarm due at the next cycle.
	new Alarm(0, "ordered") {
	    public void timesup() { synchronized (order) { order.add("alarm"); } }
	};
	// Waits until two entries follow the alarm, so the whole cycle in which it fired is recorded.
	await(() -> { synchronized (order) { return order.lastIndexOf("alarm") >= 0 && order.size() > order.lastIndexOf("alarm") + 2; } });
	b.disable();
	synchronized (order) {
	    int at = order.indexOf("alarm");
	    assertEquals(List.of("alarm", "update", "behave"), order.subList(at, at + 3));
	}
    }

    @Test
    void verboseTracesTheLoop() throws Exception {
	Behavior b = new Behavior("traced");
	b.enable();
	rdc.setVerbose(true);
	try {
	    await(() -> err().contains("Controller.run: invoking behaveListener traced"));
	} finally {
	    rdc.setVerbose(false);
	    b.disable();
	}
    }

    @Test
    void aListenerExceptionEndsTheLoopOnlyWhenAskedTo() throws Exception {
	final Listener l = new Listener();
	rdc.addUpdateListener(l);
	l.fail = true;
	await(() -> !l.fail);
	final int afterFailure = l.calls;
	// With the default setting the loop keeps calling the listener after it threw.
	await(() -> l.calls > afterFailure + 2);

	rdc.setExitOnListenerException(true);
	l.fail = true;
	await(() -> !l.fail);
	int stoppedAt = l.calls;
	Thread.sleep(100);
	// The count has not moved after 100 ms, so the loop has ended.
	assertEquals(stoppedAt, l.calls);
	assertTrue(err().contains("listener failed"), err());

	rdc.setExitOnListenerException(false);
	// Restarts the loop, so the tests that follow have a running controller.
	rdc.startControllerThread();
	await(() -> l.calls > stoppedAt);
    }
}
