package robotcontroller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Checks that an Encoder turns the encoders on, reads counts, and counts from zero after a reset.
 * It also checks configure, disableAll and enableAll, and that ports are validated.
 */
class EncoderTest extends BoardTest {
    @Test
    void countsConfiguresAndResets() throws Exception {
	sensors("encoder 2 30\n");
	final Encoder encoder = new Encoder(2);
	assertTrue(err().contains("board: encoders on"), err());
	Encoder.updateAllCounts();
	assertEquals(30, encoder.getCount());
	Encoder.resetAllCounts();
	sensors("encoder 2 35\n");
	// After the reset at 30, a reading of 35 gives a count of 5.
	await(() -> encoder.getCount() == 5);
	encoder.configure(1, 4);
	Encoder.disableAll();
	Encoder.enableAll();
	assertTrue(err().contains("board: encoder 2 configure 1 4\nboard: encoders off\nboard: encoders on\n"), err());
    }

    @Test
    void aPortOutOfRangeOrClaimedTwiceThrows() throws Exception {
	// ENC_NUMPORTS is one past the last valid port.
	assertThrows(ControllerException.class, () -> new Encoder(Controller.ENC_NUMPORTS));
	new Encoder(3);
	assertThrows(ControllerException.class, () -> new Encoder(3));
    }
}
