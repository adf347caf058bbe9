/*
 * Connects an item command to the launcher: any command on any item opens the fixed url and value
 * that were given at construction.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

public final class LaunchCommandListener implements ItemCommandListener {
  private final String url;
  private final String value;
  private final GameDisplay launcher;

  public LaunchCommandListener(GameDisplay launcher, String url, String value) {
    this.launcher = launcher;
    this.url = url;
    this.value = value;
  }

  public final void commandAction(Command cmd, Item item) {
    launcher.openLink(url, value);
  }
}
