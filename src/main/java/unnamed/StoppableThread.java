package unnamed;

/**
 * This class represents a base class for any thread that needs to be stopped
 * asynchronously.
 */
public abstract class StoppableThread extends Thread {

    /** Whether the thread has been requested to stop. */
    private boolean stopRequested;

    /**
     * Request the thread to stop the execution.
     */
    public void requestStop() {
        // The flag is never cleared. Subclasses override this to cancel their own work and call
        // super.
        stopRequested = true;
    }

    /**
     * Check if the thread has been requested to stop via requestStop.
     * @return true if the thread has been requested to stop,
     *         false otherwise.
     */
    public final boolean isStopRequested() {
        return stopRequested;
    }
}
