/*
 * Drives single motors or motor pairs, with ownership of motor numbers kept in a shared bitmask
 * under the controller's lock. Each constructor claims its bits or throws if any is taken, and
 * finalize clears the same bits. setSpeed sends the speed through one of two static natives,
 * chosen by whether the object is a pair.
 */
package robotcontroller;

public class Motor {
    static {
	System.loadLibrary("robotcontroller");	// the static natives may be called before any Controller exists
    }
    static Controller rdc = null;
    /**
     * Named speeds; setSpeed passes any int through unchanged to the native call.
     */
    public static final int MAXFORWARD = 255;
    public static final int MAXREVERSE = -255;
    public static final int STOPPED = 0;
    
    int motor1_num = -1;
    int motor2_num = -1;
    boolean isPair;

    static int motorsInUse = 0x00;

    // set up a single motor with number N
    public Motor(int N) throws ControllerException {
        if (Motor.rdc == null) {
          Motor.rdc = Controller.getController();
        }
        synchronized (Motor.rdc) {
            // Motor 3 tests mask 8; any overlap with motorsInUse throws and leaves the set
            // unchanged.
            if ((Motor.motorsInUse & (1<<N)) != 0) {
                throw new ControllerException("motor already in use");
            } else {
                this.isPair = false;
                this.motor1_num = N;
                Motor.motorsInUse |= (1 << N);
            }
        }
    }

    // set up a pair of motors with numbers motA and motB
    public Motor(int motA, int motB) throws ControllerException {
        if (Motor.rdc == null) {
          Motor.rdc = Controller.getController();
        }
        synchronized (Motor.rdc) {
            // motA 0 and motB 1 give mask 3; the claim is all or nothing, so if either bit is
            // taken neither is added.
            int bothMask = ( (1<<motA) | (1<<motB) );
            if ((Motor.motorsInUse & bothMask) != 0) {
                throw new ControllerException("one or more ports already in use");
            } else {
		this.motor1_num = motA;
		this.motor2_num = motB;
                this.isPair = true;
                Motor.motorsInUse |= bothMask;
            }
        }
    }

    // set up motor N, paired with motor N+1 if pairedMotor is true
    public Motor(int N, boolean pairedMotor) throws ControllerException {
        if (Motor.rdc == null) {
          Motor.rdc = Controller.getController();
        }
        synchronized (Motor.rdc) {
	    // With pairedMotor false nextMot stays N, so the mask has one bit and the object acts as a
	    // single motor; with true and N 2 the mask is 4|8 = 12.
	    int nextMot = N;
	    if (pairedMotor) nextMot++;
	    int bothMask = ( (1<<N) | (1<<nextMot) );
            if ((Motor.motorsInUse & bothMask) != 0) {
                throw new ControllerException("one or more ports already in use");
            } else {
                this.motor1_num = N;
                this.motor2_num = nextMot;
                this.isPair = pairedMotor;
                Motor.motorsInUse |= bothMask;
            }
        }
    }

    public void finalize() {
        synchronized (Motor.rdc) {
	    int bothMask;
	    // isPair picks the mask, so for a single motor the second number plays no part.
	    if (isPair) {
		bothMask = ( (1<<this.motor1_num) | (1<<this.motor2_num) );
            }
	    else { bothMask = ( 1<<this.motor1_num ); }
	    Motor.motorsInUse &= ~bothMask;
        }
    }

    public void setSpeed(int speed) throws ControllerError {
        synchronized (Motor.rdc) {
            // Holding the controller lock keeps this speed write from interleaving with other
            // calls that lock the controller.
            if (this.isPair)
                Motor.setMotorPair(this.motor1_num,this.motor2_num,speed);
            else
                Motor.setSpeed(this.motor1_num,speed);
        }
    }

    static private native void setSpeed(int port,int speed) throws ControllerError;
    static public native void stopAll() throws ControllerError;
    static private native void setMotorPair(int leftMotor, int rightMotor, int speed) throws ControllerError;
    /**
     * Calls the native setSpeed on motor number 19 directly, without claiming it in motorsInUse.
     */
    public static void nitroEnable() {
      Motor.setSpeed(19,0xf0);
    }
    public static void nitroDisable() {
      Motor.setSpeed(19,0x00);
    }
};
