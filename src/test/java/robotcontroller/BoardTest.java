/*
 * Before each test, starts the single shared Controller once and sends System.err into a buffer
 * for that test; after each test, it restores System.err. sensors swaps in new board readings
 * through the file named by ROBOT_SENSORS. await polls a condition until it holds or two seconds
 * pass.
 */
package robotcontroller;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * The one Controller of the test run, its loop started once with a short cycleTime; the sensor
 * file of the board stand-in; and what each test prints on System.err, the board's lines among it.
 */
abstract class BoardTest {
    /**
     * Static, so every test class shares one controller and one running loop.
     */
    static Controller rdc;
    /**
     * The real stream, kept so that restoreErr can put it back.
     */
    static final PrintStream stderr = System.err;
    /**
     * A new buffer per test instance, so err() shows only this test's output.
     */
    ByteArrayOutputStream err = new ByteArrayOutputStream();

    @BeforeEach
    void startBoard() {
	// The lock keeps a second test from starting the loop again.
	synchronized (BoardTest.class) {
	    if (rdc == null) {
		rdc = Controller.getController();
		rdc.cycleTime = 10;
		rdc.startControllerThread();
	    }
	}
	// Autoflush, so output from the loop thread is in the buffer as soon as it is printed.
	System.setErr(new PrintStream(err, true));
    }

    @AfterEach
    void restoreErr() {
	System.setErr(stderr);
    }

    String err() {
	return err.toString();
    }

    /** Replaces the sensor file at once, so the board never reads half of it. */
    static void sensors(String lines) throws Exception {
	Path file = Path.of(System.getenv("ROBOT_SENSORS"));
	Path next = Files.writeString(Path.of(file + ".next"), lines);
	// The board sees either the old file or the new one, never a partly written file.
	Files.move(next, file, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
	long end = System.currentTimeMillis() + 2000;
	while (!condition.getAsBoolean()) {
	    // Fails the test once 2000 ms have passed without the condition holding.
	    assertTrue(System.currentTimeMillis() < end, "timed out");
	    Thread.sleep(5);
	}
    }
}
