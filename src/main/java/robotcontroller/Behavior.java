package robotcontroller;

/**
 * A behavior runs every Controller cycle while enabled. Overriding passes the enabled state to one
 * behavior and gives it back on disable.
 */
public class Behavior implements BehaveListener {
    static Behavior[] behaviors = new Behavior[128];
    static int nBehaviors = 0;

    String behaviorName = null;
    boolean enabled = false;
    Behavior overriding = null;
    Behavior overriddenBy = null;

    // Disable all behaviors.
    public static void disableAll() {
	for (int i = 0; i < nBehaviors; i++) {
	    behaviors[i].overriding = null;	// so disable() gives no behavior back its enabled state
	    behaviors[i].disable();
	}
    }

    public Behavior(String name) {
	behaviorName = name;
	// The table holds 128 entries; the 129th behavior constructed throws
	// ArrayIndexOutOfBoundsException.
	behaviors[nBehaviors++] = this;
	Controller.getController().addBehaveListener(this);
    }

    public String getName() { return behaviorName; }
    public void behave() throws ControllerException { }

    public boolean isEnabled() { return enabled; }
    public void enable() { enabled = true; }
    /**
     * Disabling an overriding behavior re-enables the one it displaced, so the two swap back.
     */
    public void disable() {
	enabled = false;
	if (overriding != null) {
	    // Re-enable the behavior that this one overrode.
	    overriding.enable();
	    overriding = null;
	}
    }

    public synchronized void override(Behavior behaviorToOverride) throws ControllerException {
	/*
	 * Overriding means that the overriding behavior becomes the
	 * one that is enabled and the behavior being overridden is
	 * disabled. Care should be taken to make sure that one does
	 * not use this method to overriding an already-overridden
	 * behavior. If this happens, an exception will be thrown.
	 */
	if (!behaviorToOverride.isEnabled()) {
	    throw new ControllerException("Behavior " + behaviorToOverride.getName() + " is inactive -- can't override");
	}
	// The overrider must itself be disabled, so enabled stays with exactly one of the two.
	if (this.enabled) {
	    throw new ControllerException("Behavior " + this.getName() + " is active -- can't override another behavior");
	}
	if (overriding != null) {
	    throw new ControllerException("Behavior " + this.getName() + " is already overriding " + behaviorToOverride.getName() + " -- can't override another behavior");
	}
	overriding = behaviorToOverride;    // set up override
	behaviorToOverride.enabled = false;    // disable old behavior
	this.enabled = true;
    }
};
