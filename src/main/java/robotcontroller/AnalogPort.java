/*
 * Hands out analog input ports, one owner per port, tracked in a shared 32-bit mask under the
 * controller's lock. The first instance built registers itself with the controller as update
 * listener. Each cycle it refreshes one shared values array from the board, and every instance
 * reads its own slot from that array. The constructor sets a port's bit and finalize clears it
 * again.
 */
package robotcontroller;

public class AnalogPort implements UpdateListener {
	/**
	 * One byte per ADC port, filled in place by adc_get_values and shared by all instances.
	 */
	static byte[] values = new byte[Controller.ADC_NUMPORTS];
	static int portsInUse = 0x0000;
	static Controller rdc;
	int port = -1;	// until claimed, so a failed constructor's finalize frees no port

	public AnalogPort(int port) throws ControllerException {
		// Only the first instance registers, and it does so before the port check, so it stays
		// registered even if its own claim then fails; one refresh per cycle serves every port.
		if (AnalogPort.rdc == null) {
		    AnalogPort.rdc = Controller.getController();
		    AnalogPort.rdc.addUpdateListener(this);
                }
		// Port 3 gives mask 0x8; if portsInUse already holds that bit the claim throws, otherwise
		// the bit is added.
		int bitmask = 1 << port;
		synchronized (AnalogPort.rdc) {
			if ((bitmask & AnalogPort.portsInUse) != 0) {
				throw new ControllerException("adc port already in use: " + Long.toString(bitmask) + " " + Long.toString(AnalogPort.portsInUse));
			}
			AnalogPort.portsInUse |= bitmask;
			this.port = port;
		}
	}

	public synchronized void finalize() {
		synchronized (AnalogPort.rdc) {
			if (this.port >= 0) AnalogPort.portsInUse &= ~(1 << this.port);
		}
	}

	/**
	 * Returns the last value copied in by update() as a signed byte, so a raw reading of 200 comes
	 * back as -56.
	 */
	public synchronized byte getValue() {
		if (AnalogPort.values == null)
		    System.err.println("AnalogPort.getValue: values array is null");
		return AnalogPort.values[this.port];
	}

	public static synchronized void updateValues() throws ControllerError {
		AnalogPort.rdc.adc_get_values(AnalogPort.values);
	}

        public synchronized void update() throws ControllerError {
		AnalogPort.rdc.adc_get_values(AnalogPort.values);
        }

	public static final int AIN0_PORT  = 0;
	public static final int AIN1_PORT  = 1;
	public static final int AIN2_PORT  = 2;
	public static final int AIN3_PORT  = 3;
	public static final int AIN4_PORT  = 4;
	public static final int AIN5_PORT  = 5;
	public static final int AIN6_PORT  = 6;
	public static final int AIN7_PORT  = 7;
	public static final int AIN8_PORT  = 8;
	public static final int AIN9_PORT  = 9;
	public static final int AIN10_PORT = 10;
	public static final int AIN11_PORT = 11;
	public static final int AIN12_PORT = 12;
	public static final int AIN13_PORT = 13;
	public static final int AIN14_PORT = 14;
	public static final int AIN15_PORT = 15;
	public static final int AIN16_PORT = 16;
	public static final int AIN17_PORT = 17;
	public static final int AIN18_PORT = 18;
	public static final int AIN19_PORT = 19;
	public static final int AIN20_PORT = 20;
	public static final int AIN21_PORT = 21;
	public static final int AIN22_PORT = 22;
	public static final int AIN23_PORT = 23;
	/**
	 * AIN24 to AIN31 count down from index 31, so AIN24_PORT reads values[31] and AIN31_PORT reads
	 * values[24].
	 */
	public static final int AIN24_PORT = 31;
	public static final int AIN25_PORT = 30;
	public static final int AIN26_PORT = 29;
	public static final int AIN27_PORT = 28;
	public static final int AIN28_PORT = 27;
	public static final int AIN29_PORT = 26;
	public static final int AIN30_PORT = 25;
	public static final int AIN31_PORT = 24;

}
