/*
 * Checks that an Alarm calls timesup exactly once, no earlier than its deadline, and by default on
 * the controller's update thread. It also checks that with the static useThreadsForAlarms flag
 * set, the call runs on a thread named after the alarm.
 */
package robotcontroller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AlarmTest extends BoardTest {
    /**
     * Keeps how often timesup ran, when, and on which thread; the fields are volatile because that
     * thread is not the test's.
     */
    static class Recorder extends Alarm {
	volatile int fired = 0;
	volatile long firedAt;
	volatile String thread;
	Recorder(long delayms, String name) { super(delayms, name); }
	public void timesup() {
	    fired++;
	    firedAt = System.currentTimeMillis();
	    thread = Thread.currentThread().getName();
	}
    }

    @Test
    void firesOnceFromTheLoopAfterItsDelay() throws Exception {
	final Recorder alarm = new Recorder(50, "loop alarm");
	await(() -> alarm.fired > 0);
	// Gives a second firing time to show up before the count is checked.
	Thread.sleep(50);
	assertEquals(1, alarm.fired);
	assertTrue(alarm.firedAt >= alarm.getDeadline());
	assertEquals("Controller update thread", alarm.thread);
    }

    @Test
    void firesOnItsOwnThreadWhenAsked() throws Exception {
	// The flag is static and shared by every test, so the finally block puts it back.
	Alarm.useThreadsForAlarms = true;
	try {
	    final Recorder alarm = new Recorder(20, "own alarm thread");
	    await(() -> alarm.fired > 0);
	    assertEquals("own alarm thread", alarm.thread);
	} finally {
	    Alarm.useThreadsForAlarms = false;
	}
    }
}
