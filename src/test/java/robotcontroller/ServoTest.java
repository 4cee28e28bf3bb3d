package robotcontroller;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Checks the board lines that a Servo prints when it is enabled, set to MIDDLE and disabled, and
 * that a port can be claimed only once.
 */
class ServoTest extends BoardTest {
    @Test
    void enablesSetsAndDisables() throws Exception {
	Servo servo = new Servo(1);
	servo.enable();
	servo.setPulseWidth(Servo.MIDDLE);
	servo.disable();
	assertTrue(err().contains("board: servo 1 on\nboard: servo 1 pulse 63036\nboard: servo 1 off\n"), err());
    }

    @Test
    void aPortClaimedTwiceThrows() throws Exception {
	new Servo(2);
	assertThrows(ControllerException.class, () -> new Servo(2));
    }
}
