/*
 * Checked exception for refused requests, such as a port already claimed.
 */
package robotcontroller;

public class ControllerException extends Exception {
    public ControllerException() {
	super();
    }

    public ControllerException(String s) {
	super(s);
    }
};
