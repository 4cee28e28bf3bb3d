package robotcontroller;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * A singleton around the native USB interface. Its daemon thread runs alarms, then updates, then
 * behaviors, once per cycleTime.
 */
public class Controller implements Runnable {
    public static final int ADC_NUMPORTS	= 32;
    public static final int ENC_NUMPORTS	= 8;
    public static final int SERVO_NUMPORTS	= 4;
    public static final int MTR_VECLEN		= 8;

    // Maximum, minimum and middle position values for servos
    public static final int SERVO_MAX_LEFT  =	60928;
    public static final int SERVO_MIDDLE    =	63036;
    public static final int SERVO_MAX_RIGHT =	65056;


    static {
	System.loadLibrary("robotcontroller");
    }

    private static Controller rdc;  // There should be only one instance of the Controller...
    private Thread controllerThread;
    private Controller() throws ControllerError {
	/*
	 * The constructor is private to ensure that only one
	 * instances of the Controller class can be created.
	 */
	usb_init();
	// Set only after usb_init returns, so a failed init leaves no instance and the next
	// getController() tries again.
	Controller.rdc = this;
    }

    /**
     * Not called by the constructor; listeners run only after this is called.
     */
    public void startControllerThread() {
	// start the controller's update thread
	try {
	    controllerThread = new Thread(this, "Controller update thread");
	    controllerThread.setDaemon(true);
	    controllerThread.start();
	    System.err.println("Controller update thread started");
	} catch (Exception e) {
	    System.err.println("robotcontroller.Controller caught an exception while creating the controllerThread");
	    e.printStackTrace();
	    throw new ControllerError("failed to create controllerThread");
	}
    }

    /* Create a new instance of a Controller if one does not exist. */
    public static synchronized Controller getController() throws ControllerError {
	if (Controller.rdc != null) return Controller.rdc;
	return new Controller();
    }

    /**
     * Writes an Intel HEX file into board RAM: each data record (type 00) goes to its address, the
     * end-of-file record (type 01) ends the download, other records are passed over.
     */
    public synchronized void downloadFirmware(String fileName) throws ControllerException {
	try {
	    BufferedReader in = new BufferedReader(new FileReader(fileName));
	    try {
		String line;
		while ((line = in.readLine()) != null) {
		    line = line.trim();
		    if (!line.startsWith(":")) continue;
		    int numBytes = Integer.parseInt(line.substring(1, 3), 16);
		    int address = Integer.parseInt(line.substring(3, 7), 16);
		    int type = Integer.parseInt(line.substring(7, 9), 16);
		    if (type == 1) break;
		    if (type != 0) continue;
		    byte[] bytes = new byte[numBytes];
		    for (int i = 0; i < numBytes; i++) {
			bytes[i] = (byte) Integer.parseInt(line.substring(9 + 2*i, 11 + 2*i), 16);
		    }
		    aram_write(address, numBytes, bytes);
		}
	    } finally {
		in.close();
	    }
	} catch (IOException e) {
	    throw new ControllerException("cannot read firmware file " + fileName + ": " + e.getMessage());
	}
    }

    private native void usb_init() throws ControllerError;

    public synchronized native void aram_read(int address, int numBytes, byte[] bytes) throws ControllerError;
    public synchronized native void aram_write(int address, int numBytes, byte[] bytes) throws ControllerError;
    public synchronized native void eeprom_read(int address, int numBytes, byte[] bytes) throws ControllerError;
    public synchronized native void eeprom_write(int address, int numBytes, byte[] bytes) throws ControllerError;
    public synchronized native int  get_eeprom_width() throws ControllerError;
    public synchronized native int get_usb_chip_rev() throws ControllerError;
    public synchronized native void usb_renumerate();

    public synchronized native int  adc_get_values(byte[] values) throws ControllerError;

    public synchronized native void set_motor_vec(int speed,byte[] motorVector) throws ControllerError;

    public synchronized native void servo_enable_port(int port, int isEnabled) throws ControllerError;
    public synchronized native void servo_set_port(int port, int payload) throws ControllerError;

    public synchronized native void encoder_enable_all(int enabled) throws ControllerError;
    public synchronized native void encoder_configure(int port, int p1, int p2) throws ControllerError;
    public synchronized native void encoder_get_counts(byte[] counts) throws ControllerError;
    public synchronized native void encoder_reset_count(int port) throws ControllerError;
    public synchronized native void encoder_reset_counts() throws ControllerError;

    /**
     * 1000 ms means one update pass per second unless changed.
     */
    public int cycleTime = 1000;    // length of one update cycle, in milliseconds
    private int alarmListenerCount = 0;
    private AlarmListener[] alarmListeners = new AlarmListener[32];

    public synchronized void addAlarmListener(AlarmListener l) {
        // When the array is full its capacity doubles, for example from 32 to 64, so adding never
        // fails for lack of room.
        if (alarmListenerCount >= alarmListeners.length) {
            // Replace the alarmListeners array with a larger array.
            AlarmListener[] newAlarmListeners = new AlarmListener[2*alarmListeners.length];
            int i;
            for (i = 0; i < alarmListeners.length; i++) {
                newAlarmListeners[i] = alarmListeners[i];
            }
            alarmListeners = newAlarmListeners;
        }
        // Add the new listener to the array and bump the count.
        alarmListeners[alarmListenerCount++] = l;
    }
    private int updateListenerCount = 0;
    private UpdateListener[] updateListeners = new UpdateListener[32];

    public synchronized void addUpdateListener(UpdateListener l) {
        if (updateListenerCount >= updateListeners.length) {
            // Replace the listeners array with a larger array.
            UpdateListener[] newUpdateListeners = new UpdateListener[2*updateListeners.length];
            int i;
            for (i = 0; i < updateListeners.length; i++) {
                newUpdateListeners[i] = updateListeners[i];
            }
            updateListeners = newUpdateListeners;
        }
        // Add the new listener to the array and bump the count.
        updateListeners[updateListenerCount++] = l;
    }

    private int behaveListenerCount = 0;
    private BehaveListener[] behaveListeners = new BehaveListener[32];

    public synchronized void addBehaveListener(BehaveListener l) {
        if (behaveListenerCount >= behaveListeners.length) {
            // Replace the listeners array with a larger array.
            BehaveListener[] newBehaveListeners = new BehaveListener[2*behaveListeners.length];
            int i;
            for (i = 0; i < behaveListeners.length; i++) {
                newBehaveListeners[i] = behaveListeners[i];
            }
            behaveListeners = newBehaveListeners;
        }
        // Add the new listener to the array and bump the count.
        behaveListeners[behaveListenerCount++] = l;
    }

    boolean verbose = false;
    public void setVerbose(boolean v) {
	verbose = v;
    }

    public boolean exitOnListenerException = false;
    public void setExitOnListenerException(boolean t) {
        exitOnListenerException = t;
    }
    public boolean getExitOnListenerException() {
        return exitOnListenerException;
    }

    public void run() {
	if (verbose) System.err.println("Controller.run entered");
        for (;;) {
	    // see if there is anything to do in the listener queues...
	    long currentTime = System.currentTimeMillis();
	
	    // Check the alarm listeners first.
	    int entry, count;
	    // The count and array are read once, under the lock that adds listeners, so a listener
	    // added during this pass waits until the next cycle.
	    AlarmListener[] alarms;
	    synchronized (this) { count = alarmListenerCount; alarms = alarmListeners; }
	    for (entry = 0; entry < count; entry++) {
		AlarmListener l = alarms[entry];
		// Slots are set to null after firing and never reused, so alarmListenerCount only grows.
		if (l != null && l.getDeadline() < currentTime) {
		    try {
			l.timesup();
		    } catch (Exception except) {
			except.printStackTrace();
			// When exitOnListenerException is set, any listener exception ends the update thread
			// for good.
			if (exitOnListenerException) return;
		    }
		    // Cleared even if timesup() threw, and in the current array under the lock that grows
		    // it, so an alarm never fires twice.
		    synchronized (this) { alarmListeners[entry] = null; } // clear it
		}
	    }

	    // Check the update listeners.
	    UpdateListener[] updates;
	    synchronized (this) { count = updateListenerCount; updates = updateListeners; }
	    for (entry = 0 ; entry < count; entry++) {
		try {
		    if (verbose) System.err.println("Controller.run: invoking updateListener " + updates[entry].toString());
		    updates[entry].update();
		} catch (Exception except) {
		    except.printStackTrace();
		    if (exitOnListenerException) return;
		}
	    }

	    // Check the behavior listeners.
	    BehaveListener[] behaves;
	    synchronized (this) { count = behaveListenerCount; behaves = behaveListeners; }
	    // Behaviors run after the update listeners, so they see the sensor values read in this
	    // same cycle.
	    for (entry = 0; entry < count; entry++) {
		BehaveListener b = behaves[entry];
		try {
		    if (b.isEnabled()) {
			if (verbose) System.err.println("Controller.run: invoking behaveListener " + b.getName());
			b.behave();
		    }
		} catch (Exception except) {
		    // Trap any exceptions and continue executing
		    // the controller update loop.
		    except.printStackTrace();
		    if (exitOnListenerException) return;
		}
	    }

	    // sleep the right amount of time before the next update
	    long endTime = System.currentTimeMillis();
	    // An overrunning cycle starts the next one at once, with no catch-up; for example, 1200 ms
	    // of work against a 1000 ms cycle means no sleep.
	    if (endTime - currentTime > cycleTime) {
		// nothing to sleep; the listeners took longer
		// than the cycleTime...
		if (verbose) System.err.println("run: this cycle took " + Long.toString(endTime-currentTime) + " milliseconds");
	    } else {
		try {
		    Thread.sleep(cycleTime - (endTime-currentTime));
		} catch (InterruptedException ex) {
		}
	    }
	}
    }
};
