package robotcontroller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Checks that a Behavior runs only while enabled, and how override moves the enabled state along a
 * chain of behaviors and back.
 */
class BehaviorTest extends BoardTest {
    static class Counter extends Behavior {
	volatile int runs = 0;
	Counter(String name) { super(name); }
	public void behave() { runs++; }
    }

    @Test
    void runsEachCycleOnlyWhileEnabled() throws Exception {
	final Counter b = new Counter("counter");
	// Leaves room for several cycles, to show that a new behavior starts disabled.
	Thread.sleep(50);
	assertEquals(0, b.runs);
	b.enable();
	await(() -> b.runs > 2);
	Behavior.disableAll();
	assertFalse(b.isEnabled());
    }

    @Test
    void overrideTakesTheEnabledStateAndDisableGivesItBack() throws Exception {
	Behavior a = new Behavior("a"), b = new Behavior("b"), c = new Behavior("c");
	assertThrows(ControllerException.class, () -> a.override(b));	// b is inactive
	b.enable();
	a.override(b);
	assertTrue(a.isEnabled());
	assertFalse(b.isEnabled());
	c.enable();
	assertThrows(ControllerException.class, () -> a.override(c));	// a is active
	Behavior d = new Behavior("d");
	d.override(a);	// a is now disabled but still overriding b
	// a is disabled here but still overrides b, so it still may not override another behavior.
	assertThrows(ControllerException.class, () -> a.override(c));
	// Each disable hands the enabled state back one step: d gives it to a, then a gives it to b.
	d.disable();
	assertTrue(a.isEnabled());
	a.disable();
	assertTrue(b.isEnabled());
	Behavior e = new Behavior("e");
	e.override(b);	// a later behavior overriding an earlier one
	// disableAll disables b even though e overrides it.
	Behavior.disableAll();
	assertFalse(b.isEnabled());
    }
}
