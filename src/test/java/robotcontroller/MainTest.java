package robotcontroller;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Runs Main against the test program main. It checks that the banner goes to the LCD before the
 * user's main runs, and that an exception from that main is reported rather than thrown.
 */
class MainTest extends BoardTest {
    @Test
    void writesTheBannerThenRunsTheUsersMain() {
	Main.main(new String[] { "a", "b" });
	// The banner is taken as the first line Main prints.
	String banner = err().lines().findFirst().get();
	assertTrue(err().contains("board: lcd clear\nboard: lcd 0: " + banner + "\n"), err());
	assertTrue(err().contains("user main [a, b]"), err());
    }

    @Test
    void reportsAnExceptionFromTheUsersMain() {
	// The exception is caught inside Main, so this call returns normally.
	Main.main(new String[] { "fail" });
	assertTrue(err().contains("caught an exception while invoking main.main"), err());
	assertTrue(err().contains("user program failed"), err());
    }
}
