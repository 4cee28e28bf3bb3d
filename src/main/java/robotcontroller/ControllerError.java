package robotcontroller;

/**
 * An unchecked Error for native or hardware failures; the update loop catches only Exception, so a
 * listener that lets one through ends the update thread.
 */
public class ControllerError extends Error {
    public ControllerError() {
	super();
    }

    public ControllerError(String s) {
	super(s);
    }
}
