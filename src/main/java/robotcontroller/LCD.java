/*
 * Display output through instance-synchronized natives; the constructor only ensures the
 * Controller, and so its native library, exists.
 */
package robotcontroller;

public class LCD {
    static Controller rdc;
    public LCD() throws ControllerException {
	if (LCD.rdc == null) {
	    LCD.rdc = Controller.getController();
	}
    }

    public synchronized native void clear();
    public synchronized native void writeLine(int line, String msg);
    public synchronized native void setCursor(int row, int col);
    public synchronized native void writeString(String msg);
};
