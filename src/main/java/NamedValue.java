/**
 * One request parameter: a name and its current value.
 */
interface NamedValue {
  /**
   * Goes into the URL unencoded; only the value is percent-encoded.
   */
  String getName();

  String getValue();
}
