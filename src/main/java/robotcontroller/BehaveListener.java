/*
 * Behavior callback; the loop calls behave() only while isEnabled() returns true.
 */
package robotcontroller;

public interface BehaveListener {
    public String getName();
    public boolean isEnabled();
    public void behave() throws ControllerException;
}
