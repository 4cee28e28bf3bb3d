package robotcontroller;

/**
 * An unchecked Error for native or hardware failures; the update loop still catches it because it
 * catches Exception.
 */
public class ControllerError extends Error {
    public ControllerError() {
	super();
    }

    public ControllerError(String s) {
	super(s);
    }
}
