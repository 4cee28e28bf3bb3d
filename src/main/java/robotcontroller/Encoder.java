/*
 * Claims encoder ports through a shared bitmask under the controller's lock and keeps one shared
 * counts array. The first instance, registered as update listener, refreshes that array from the
 * board each cycle. The hardware encoders are switched on when the first port is claimed and off
 * when finalize releases the last one.
 */
package robotcontroller;

public class Encoder implements UpdateListener {
  static Controller rdc;
  int port = -1;  // until claimed; a failed constructor's finalize then frees no encoder port
  static int portsInUse = 0x00;

  static byte[] counts = new byte[Controller.ENC_NUMPORTS];

  public Encoder(int port) throws ControllerException {
    if (Encoder.rdc == null) {
      Encoder.rdc = Controller.getController();
      Encoder.rdc.addUpdateListener(this);
    }

    // ENC_NUMPORTS is 8, so ports 8 and above are refused before any bit is touched.
    if (port >= Controller.ENC_NUMPORTS) {
	throw new ControllerException("encoder port out of range");
    }

    synchronized (Encoder.rdc) {
      // For the first claim portsInUse is 0, so encoders are enabled once before the bit is set;
      // later claims skip that call.
      int mask = 1 << port;

      if ((mask & Encoder.portsInUse) != 0) {
        throw new ControllerException("encoder port already in use");
      }

      // turn on the encoders if they're not already on...
      if (Encoder.portsInUse == 0) Encoder.rdc.encoder_enable_all(1);

      this.port = port;
      Encoder.portsInUse |= mask;
    }
  }

  public synchronized void finalize() throws ControllerError {
    synchronized (Encoder.rdc) {
      Encoder.portsInUse &= ~(1 << this.port);
      // turn off the encoders if they're no longer needed
      if (Encoder.portsInUse == 0) Encoder.rdc.encoder_enable_all(0);
    }
  }

  public static synchronized void enableAll() throws ControllerError {
    Encoder.rdc.encoder_enable_all(1);
  }

  public static synchronized void disableAll() throws ControllerError {
    Encoder.rdc.encoder_enable_all(0);
  }

  public synchronized void configure(int p1,int p2) throws ControllerError {
    Encoder.rdc.encoder_configure(this.port,p1,p2);
  }

  /**
   * Clears the counts on the board only; the shared array keeps its old values until the next
   * update.
   */
  public static synchronized void resetAllCounts() throws ControllerError {
    Encoder.rdc.encoder_reset_counts();
  }

  /**
   * Widens the signed byte, so counts read from -128 to 127.
   */
  public synchronized int getCount() throws ControllerError {
    return Encoder.counts[this.port];
  }

  public static synchronized void updateAllCounts() throws ControllerError {
      if (counts == null) counts = new byte[Controller.ENC_NUMPORTS];
      else Encoder.rdc.encoder_get_counts(counts);
  }

  public synchronized void update() throws ControllerError {
      if (counts == null) counts = new byte[Controller.ENC_NUMPORTS];
      else Encoder.rdc.encoder_get_counts(counts);
  }

};
