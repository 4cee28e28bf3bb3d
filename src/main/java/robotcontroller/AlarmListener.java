/*
 * Deadline callback; the update loop fires timesup() once after getDeadline() passes.
 */
package robotcontroller;

public interface AlarmListener {
    public long getDeadline();
    public void timesup() throws ControllerException;
}
