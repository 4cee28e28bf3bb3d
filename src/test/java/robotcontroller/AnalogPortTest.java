package robotcontroller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * Checks that an AnalogPort can be read at once through updateValues and is refreshed by the loop,
 * and that a port can be claimed only once.
 */
class AnalogPortTest extends BoardTest {
    @Test
    void readsTheBoardsValueNowAndEachCycle() throws Exception {
	sensors("adc 3 99\nadc 5 17\n");
	final AnalogPort port = new AnalogPort(5);
	// Reads the board now, so the assertion need not wait for a cycle.
	AnalogPort.updateValues();
	assertEquals(17, port.getValue());
	sensors("adc 5 42\n");
	await(() -> port.getValue() == 42);
    }

    @Test
    void aPortClaimedTwiceThrows() throws Exception {
	new AnalogPort(6);
	assertThrows(ControllerException.class, () -> new AnalogPort(6));
    }
}
