/*
 * Callback the update loop runs once per cycle, before behaviors.
 */
package robotcontroller;

public interface UpdateListener {
    public void update();
};
