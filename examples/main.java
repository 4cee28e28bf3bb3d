/*
 * Starts the controller loop with a 500 ms cycle, then hands work to it: the loop runs the
 * Behavior every cycle and fires the Alarm once. main itself only polls a flag that the alarm
 * sets, so the JVM stays up until the stop has happened.
 */
import robotcontroller.*;

/*
 * An example user program: robotcontroller.Main loads this class "main" and calls its main.
 * A Behavior drives the motor pair 0 and 1 at the speed read on analog port 0; an Alarm stops
 * everything after two seconds, and main returns once it has fired.
 */
public class main {
    /**
     * Volatile because the alarm writes it from the controller's loop thread while main reads it
     * in its polling loop.
     */
    static volatile boolean stopped = false;

    public static void main(String[] args) throws Exception {
	Controller rdc = Controller.getController();
	// Set before startControllerThread, so the loop starts with this cycle length.
	rdc.cycleTime = 500;
	rdc.startControllerThread();

	final LCD lcd = new LCD();
	final AnalogPort light = new AnalogPort(AnalogPort.AIN0_PORT);
	final Motor wheels = new Motor(0, true);
	lcd.writeLine(1, "following the light");

	Behavior follow = new Behavior("follow") {
	    public void behave() {
		// The mask keeps the low eight bits, so the speed always lies in 0..255; a reading of -1
		// would become 255.
		wheels.setSpeed(light.getValue() & 0xff);
	    }
	};
	follow.enable();

	new Alarm(2000, "stop") {
	    public void timesup() {
		Behavior.disableAll();
		Motor.stopAll();
		lcd.writeLine(1, "stopped");
		stopped = true;
	    }
	};
	while (!stopped) Thread.sleep(100);
    }
}
