/*
 * Listener that adds a command to the owner once a task completes and shows the error on failure;
 * onStart does nothing.
 */
import javax.microedition.lcdui.Command;

final class CommandAdapter implements TaskListener
{
    private final GameDisplay owner;
    private final Command command;
    
    public CommandAdapter(final GameDisplay owner, final Command command) {
        this.owner = owner;
        this.command = command;
    }
    
    public final void onComplete() {
        this.owner.addCommand(this.command);
    }
    
    public final void onStart() {
    }
    
    public final void onError(final Exception ex) {
        this.owner.showError(ex);
    }
}
