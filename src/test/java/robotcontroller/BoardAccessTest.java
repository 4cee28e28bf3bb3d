/*
 * Drives the raw board calls directly. It checks memory and EEPROM round trips, ADC and encoder
 * reads, the lines the board prints for motors, servos and USB, range checks, and loading an Intel
 * HEX file into RAM.
 */
package robotcontroller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

class BoardAccessTest extends BoardTest {
    @Test
    void rawCallsReachTheBoard() throws Exception {
	byte[] bytes = new byte[3];
	rdc.aram_write(0x1000, 3, new byte[] { 1, 2, 3 });
	rdc.aram_read(0x1000, 3, bytes);
	assertArrayEquals(new byte[] { 1, 2, 3 }, bytes);
	rdc.eeprom_write(0x10, 2, new byte[] { 9, 8 });
	rdc.eeprom_read(0x10, 2, bytes);
	// Only two bytes are read, so bytes[2] still holds the 3 from the RAM read.
	assertArrayEquals(new byte[] { 9, 8, 3 }, bytes);
	assertEquals(16, rdc.get_eeprom_width());
	sensors("adc 7 200\n");
	byte[] values = new byte[Controller.ADC_NUMPORTS];
	assertEquals(Controller.ADC_NUMPORTS, rdc.adc_get_values(values));
	// 200 does not fit in a signed byte, so it is compared as (byte) 200, which is -56.
	assertEquals((byte) 200, values[7]);
	// Byte 3 is 0x0a, which sets bits 1 and 3; the board reports them as motors 25 and 27 (3*8+1
	// and 3*8+3).
	rdc.set_motor_vec(80, new byte[] { 0, 0, 0, 0x0a, 0, 0, 0, 0 });
	rdc.servo_enable_port(3, 1);
	rdc.servo_set_port(3, Controller.SERVO_MAX_LEFT);
	rdc.usb_renumerate();
	assertTrue(err().contains("board: motors 25 27 speed 80\nboard: servo 3 on\nboard: servo 3 pulse 60928\nboard: usb renumerate\n"), err());
	sensors("encoder 6 12\n");
	rdc.encoder_reset_count(6);
	sensors("encoder 6 15\n");
	byte[] counts = new byte[Controller.ENC_NUMPORTS];
	rdc.encoder_get_counts(counts);
	// The reset at 12 makes the later reading of 15 come back as 3.
	assertEquals(3, counts[6]);
    }

    @Test
    void aRangeOutsideBoardMemoryThrows() throws Exception {
	byte[] bytes = { 5, 5 };
	rdc.aram_write(0xfffe, 2, bytes);
	// 0xfffe plus 2 bytes ends exactly at 0x10000, but 0xffff plus 2 runs one byte past it. In the
	// same way, EEPROM offset 8191 plus 2 runs past 8192.
	assertThrows(ControllerError.class, () -> rdc.aram_write(0xffff, 2, bytes));
	assertThrows(ControllerError.class, () -> rdc.eeprom_read(8191, 2, bytes));
    }

    @Test
    void downloadsAHexFileIntoRam() throws Exception {
	Path hex = Files.createTempFile("firmware", ".hex");
	// Intel HEX records: 3 bytes at 0x2000, 2 bytes at 0x3000, then type 01 (end of file), then
	// one more record at 0x4000.
	Files.writeString(hex, ":0320000011223385\n:02300000ABCDD6\n:00000001FF\n:01400000EEFF\n");
	rdc.downloadFirmware(hex.toString());
	byte[] bytes = new byte[3];
	rdc.aram_read(0x2000, 3, bytes);
	assertArrayEquals(new byte[] { 0x11, 0x22, 0x33 }, bytes);
	rdc.aram_read(0x3000, 2, bytes);
	assertEquals((byte) 0xab, bytes[0]);
	assertEquals((byte) 0xcd, bytes[1]);
	rdc.aram_read(0x4000, 1, bytes);
	assertEquals(0, bytes[0]);	// after the end-of-file record
	// A missing file is reported as ControllerException.
	assertThrows(ControllerException.class, () -> rdc.downloadFirmware(hex + ".missing"));
    }
}
