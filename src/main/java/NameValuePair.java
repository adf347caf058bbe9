/**
 * An immutable NamedValue whose name and value are fixed at construction, unlike ChoiceList, whose
 * value follows the selection.
 */
public final class NameValuePair implements NamedValue {
    private final String name;
    private final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public final String getName() {
        return name;
    }

    public final String getValue() {
        return value;
    }
}
