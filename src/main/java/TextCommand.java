/*
 * Command that carries optional hint, description and tooltip text alongside its label; the
 * getters only return what the constructors stored.
 */
import javax.microedition.lcdui.Command;

final class TextCommand extends Command
{
    private final String hint;
    private final String description;
    private final String tooltip;
    
    public TextCommand(final String hint, final int commandType, final int priority, final String tooltip, final String description, final String label) {
        super(label, commandType, priority);
        this.hint = hint;
        this.tooltip = tooltip;
        this.description = description;
    }
    
    /**
     * Shorter form that takes the tooltip before the label; hint and description are left null, so
     * their getters return null.
     */
    public TextCommand(final String tooltip, final String label, final int commandType, final int priority) {
        this(null, commandType, priority, tooltip, null, label);
    }
    
    public final String getHint() {
        return this.hint;
    }
    
    public final String getDescription() {
        return this.description;
    }
    
    public final String getTooltip() {
        return this.tooltip;
    }
}
