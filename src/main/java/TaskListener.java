/**
 * Callbacks a background task fires on start, completion and failure.
 */
interface TaskListener
{
    void onStart();
    
    void onComplete();
    
    void onError(final Exception error);
}
