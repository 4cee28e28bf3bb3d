package robotcontroller;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Checks the board lines for single motors, pairs, nitro and stopAll, and that a motor number
 * already in use is refused.
 */
class MotorTest extends BoardTest {
    @Test
    void drivesOneMotorOrAPair() throws Exception {
	new Motor(20).setSpeed(100);
	new Motor(21, 22).setSpeed(-50);
	// With true, motor 23 is paired with 24, and MAXFORWARD is sent as 255.
	new Motor(23, true).setSpeed(Motor.MAXFORWARD);
	new Motor(25, false).setSpeed(7);
	// Nitro shows up as motor 19 set to 240 and then back to 0.
	Motor.nitroEnable();
	Motor.nitroDisable();
	Motor.stopAll();
	assertTrue(err().contains("board: motor 20 speed 100\n"
	    + "board: motors 21 22 speed -50\n"
	    + "board: motors 23 24 speed 255\n"
	    + "board: motor 25 speed 7\n"
	    + "board: motor 19 speed 240\n"
	    + "board: motor 19 speed 0\n"
	    + "board: all motors stopped\n"), err());
    }

    @Test
    void aMotorClaimedTwiceThrows() throws Exception {
	new Motor(26);
	assertThrows(ControllerException.class, () -> new Motor(26));
	// 26 is refused whether it is the second motor of a pair or the first of a paired motor.
	assertThrows(ControllerException.class, () -> new Motor(27, 26));
	assertThrows(ControllerException.class, () -> new Motor(26, true));
    }
}
