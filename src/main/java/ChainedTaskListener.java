/**
 * Wraps another listener so the owner's progress indicator is shown on start and hidden on
 * completion or error before the delegate is called; the delegate may be null.
 */
final class ChainedTaskListener implements TaskListener
{
    private final GameDisplay owner;
    private final TaskListener delegate;
    
    public ChainedTaskListener(final GameDisplay owner, final TaskListener delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }
    
    public final void onComplete() {
        this.owner.hideProgress();
        if (this.delegate != null) {
            this.delegate.onComplete();
        }
    }
    
    public final void onError(final Exception ex) {
        this.owner.hideProgress();
        if (this.delegate != null) {
            this.delegate.onError(ex);
        }
        else {
            // With no delegate, errors still reach the user through the owner instead of being
            // dropped.
            this.owner.reportError(ex);
        }
    }
    
    public final void onStart() {
        this.owner.showProgress();
        if (this.delegate != null) {
            this.delegate.onStart();
        }
    }
}
