package robotcontroller;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Checks the lines the board prints for clear, writeLine, and writeString at a cursor position.
 */
class LCDTest extends BoardTest {
    @Test
    void clearsWritesLinesAndWritesAtTheCursor() throws Exception {
	LCD lcd = new LCD();
	lcd.clear();
	lcd.writeLine(2, "hello");
	lcd.setCursor(2, 6);
	lcd.writeString("world");
	// Cursor column 6 leaves column 5 blank, after "hello" in columns 0 to 4.
	assertTrue(err().contains("board: lcd clear\nboard: lcd 2: hello\nboard: lcd 2: hello\nboard: lcd 2: hello world\n"), err());
    }
}
