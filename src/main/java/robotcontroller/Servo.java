/*
 * Claims servo ports through a shared bitmask and forwards enable, disable and pulse-width
 * requests to the controller, each under the controller's lock. finalize releases the port's bit
 * so another Servo can take it.
 */
package robotcontroller;

public class Servo {
    static Controller rdc;
    int port = -1;  // until claimed; a failed constructor's finalize then frees no servo port
    static int portsInUse = 0x00;

    /**
     * Pulse-width limits taken from Controller; MIDDLE 63036 lies between MAX_LEFT 60928 and
     * MAX_RIGHT 65056.
     */
    public static final int MAX_LEFT  = Controller.SERVO_MAX_LEFT;
    public static final int MIDDLE    = Controller.SERVO_MIDDLE;
    public static final int MAX_RIGHT = Controller.SERVO_MAX_RIGHT;

    public Servo(int port) throws ControllerException {
        if (Servo.rdc == null) {
          Servo.rdc = Controller.getController();
        }

        synchronized (Servo.rdc) {
            int mask = 1 << port;
            if ((mask & Servo.portsInUse) != 0) {
                throw new ControllerException("servo port already in use");
            }
            this.port = port;
            Servo.portsInUse |= mask;
        }
    }

    public void finalize() {
        synchronized (Servo.rdc) {
            Servo.portsInUse &= ~(1 << this.port);
        }
    }

    public void enable() throws ControllerError {
        synchronized (Servo.rdc) {
            Servo.rdc.servo_enable_port(this.port,1);
        }
    }

    public void disable() throws ControllerError {
        synchronized (Servo.rdc) {
            Servo.rdc.servo_enable_port(this.port,0);
        }
    }

    /**
     * The width goes to the board unchanged; nothing here clamps it to the MAX_LEFT to MAX_RIGHT
     * range.
     */
    public void setPulseWidth(int pulseWidth) throws ControllerError {
        synchronized (Servo.rdc) {
            Servo.rdc.servo_set_port(this.port,pulseWidth);
        }
    }
};
