package robotcontroller;

/**
 * An alarm fires timesup() once after a delay, either on its own daemon thread or from the
 * Controller update loop, chosen by useThreadsForAlarms at construction time.
 */
public class Alarm implements Runnable, AlarmListener {
    long whenMillis = 0;	// when the alarm should go off, in current milliseconds
    Thread thread;
    String alarmName;
    public static boolean useThreadsForAlarms = false;

    public Alarm(long delayms, String name) {
        // The deadline is absolute wall-clock time, so a delay of 500 made at time 10000 fires
        // once the clock reaches 10500.
        whenMillis = delayms + System.currentTimeMillis();
        this.alarmName = name;
        if (useThreadsForAlarms) {
            /*
             * Create our own thread and make this alarm wait in that
             * thread.
             */
            thread = new Thread(this,name);
            // Daemon, so a pending alarm never keeps the program alive after main returns.
            thread.setDaemon(true);
            thread.start();
        } else {
            // Add this alarm to the Controller's alarm listener list.
            Controller.getController().addAlarmListener(this);
        }
    }

    public long getDeadline() { return whenMillis; }

    /**
     * Override this; the base alarm does nothing when it fires.
     */
    public void timesup() throws ControllerException {
    }

    public void run() {
        for (;;) {
            long currentTimeMS = System.currentTimeMillis();
            // An interrupt only ends the sleep early; the deadline is checked again, so the alarm
            // never fires before whenMillis.
            if (whenMillis <= currentTimeMS) {
                try {
                    timesup();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return; // all done
            } else {
                try {
                    Thread.sleep(whenMillis - currentTimeMS);	/* wait for the alarm */
                } catch (InterruptedException ex) {
                    // woken early; loop and check the deadline again
                }
            }
        }
    }
}
