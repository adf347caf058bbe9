/**
 * Runs a unit of work with listener callbacks around the overridable doWork: onStart, then doWork,
 * then onComplete, or onError if any of these throws.
 */
class BackgroundTask implements Runnable
{
    protected final GameDisplay owner;
    private TaskListener listener;
    
    public BackgroundTask(final GameDisplay owner) {
        super();
        this.owner = owner;
    }
    
    public final void run() {
        try {
            if (this.listener != null) {
                this.listener.onStart();
            }
            this.doWork();
            if (this.listener != null) {
                this.listener.onComplete();
            }
        }
        catch (Exception ex) {
            if (this.listener != null) {
                this.listener.onError(ex);
            }
        }
    }
    
    /**
     * Does nothing by default, so a task that does not override it only fires onStart and
     * onComplete.
     */
    protected void doWork() {
    }
    
    public final void setListener(final TaskListener listener) {
        this.listener = listener;
    }
}
