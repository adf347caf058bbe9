/*
 * Wraps a popup ChoiceGroup that has no label so that each visible entry carries its own submitted
 * value. A Vector holds these values at the same indexes as the group's entries. getValue reports
 * the value of the selected entry, or an empty string when nothing is selected.
 */
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Image;

public final class ChoiceList extends ChoiceGroup implements NamedValue {
    /**
     * Values at the same indexes as the group's entries. Each appendWithValue call adds to both,
     * which keeps the indexes aligned.
     */
    private final Vector items = new Vector();
    private final String name;

    public ChoiceList(String name) {
        super(null, Choice.POPUP);
        this.name = name;
    }

    public final int append(String text, Image imgElement) {
        // With no separate value given, the shown text is also the value.
        return appendWithValue(text, imgElement, text);
    }

    public final int appendWithValue(String text, Image imgElement, String value) {
        items.addElement(value);
        return super.append(text, imgElement);
    }

    public final String getValue() {
        int selectedIndex = super.getSelectedIndex();
        if (selectedIndex == -1) {
            return "";
        }
        return items.elementAt(selectedIndex).toString();
    }

    public final String getName() {
        return name;
    }
}
