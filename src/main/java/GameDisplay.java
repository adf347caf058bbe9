import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The launcher shown before the first start and at exit: a menu to start the game, log in, read
 * the help, open the community links and exit. Requests go to the server named by the JAD
 * property Launcher-Server-URL and run on their own threads.
 */
public final class GameDisplay implements CommandListener {
  private final MIDlet midlet;
  private final Display display;
  /**
   * Stays null until setGameId runs, and onStart's community request sends it. setGameId therefore
   * comes first.
   */
  private NameValuePair gameId;
  private WRAPPER wrapper;

  private final TextCommand start = new TextCommand(null, Command.SCREEN, 1, "cmd:start", "Starts the race.", "Start");
  private final TextCommand login = new TextCommand(null, Command.SCREEN, 2, "cmd:login", "Signs you in, so the menu greets you by name.", "Login");
  private final TextCommand help = new TextCommand(null, Command.HELP, 3, "cmd:help", "Shows this help.", "Help");
  private final TextCommand community = new TextCommand(null, Command.SCREEN, 4, "cmd:community", "Links to the game's pages on the web.", "Community");
  private final TextCommand exit = new TextCommand(null, Command.EXIT, 5, "cmd:exit", "Ends the game.", "Exit");
  private final Command ok = new Command("OK", Command.OK, 1);
  private final Command back = new Command("Back", Command.BACK, 1);
  private final Command open = new Command("Open", Command.ITEM, 1);

  /** The menu's rows, in order. */
  private final Vector items = new Vector();
  private final TextField name = new TextField("Name", "", 32, TextField.ANY);
  private final TextField password = new TextField("Password", "", 32, TextField.PASSWORD);
  private final ChoiceList remember = new ChoiceList("remember");
  /**
   * Field initializers run in order, and form() adds back and sets this as the listener. back must
   * stay declared above these forms.
   */
  private final Form loginForm = form("Login");
  private final Form links = form("Community");
  /**
   * This form has no commands and no listener. It is only left through hideProgress or an alert.
   */
  private final Form progress = new Form("Please wait");
  private MenuCanvas menu;
  /** The screen that progress and error alerts go back to. */
  private Displayable screen;

  public GameDisplay(MIDlet midlet) {
    this.midlet = midlet;
    display = Display.getDisplay(midlet);
    remember.appendWithValue("Remember me", null, "1");
    // "0" is RecordSaveThread's flag for saving nothing.
    remember.appendWithValue("Do not remember me", null, "0");
    loginForm.append(name);
    loginForm.append(password);
    loginForm.append(remember);
    loginForm.addCommand(ok);
    progress.append(new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING));
  }

  public void setGameId(String id) {
    gameId = new NameValuePair("game", id);
  }

  public void setWrapper(WRAPPER wrapper) {
    this.wrapper = wrapper;
  }

  /**
   * Shows the menu; the community row is added once its links have come from the server.
   */
  public void onStart() {
    items.addElement(start);
    items.addElement(login);
    items.addElement(help);
    items.addElement(exit);
    showMenu();
    // The request runs on its own thread, so the menu shows at once, without the Community row.
    runTask(new Request("community", new NamedValue[] { gameId }), new CommandAdapter(this, community));
  }

  /**
   * The exit screen, shown when the game has ended: Start plays again and Exit ends the MIDlet.
   */
  public void onExit() {
    items.addElement(start);
    items.addElement(exit);
    showMenu();
  }

  /**
   * Adds a row above Exit.
   */
  public void addCommand(Command command) {
    // Inserts before the last row, which is Exit as long as Exit was added last. On an empty list
    // the index is -1 and the insert throws.
    items.insertElementAt(command, items.size() - 1);
    showMenu();
  }

  public void commandSelected(TextCommand command) {
    commandAction(command, menu);
  }

  public void commandAction(Command c, Displayable d) {
    if (c == start) {
      wrapper.restartApp();
    }
    else if (c == exit) {
      wrapper.exitApp();
    }
    else if (c == login) {
      show(loginForm);
    }
    else if (c == help) {
      // Built anew on each selection, so it lists the rows as they are now, Community included
      // once it has been added.
      Form f = form("Help");
      for (int i = 0; i < items.size(); i++) {
        TextCommand item = (TextCommand) items.elementAt(i);
        f.append(new StringItem(item.getLabel(), item.getDescription()));
      }
      show(f);
    }
    else if (c == community) {
      show(links);
    }
    else if (c == ok) {
      // remember is itself one of the NamedValues, so its value is sent as a parameter along with
      // name and password.
      runTask(new Request("login", new NamedValue[] { gameId, new NameValuePair("name", name.getString()), new NameValuePair("password", password.getString()), remember }), null);
    }
    else {
      // Back and any other command return to the menu.
      show(menu);
    }
  }

  /**
   * Hands url followed by the value to the phone. When platformRequest returns true, the phone
   * opens it only after the MIDlet has ended.
   */
  public void openLink(String url, String value) {
    try {
      if (midlet.platformRequest(url + encode(value))) {
        wrapper.exitApp();
      }
    }
    catch (IOException ex) {
      showError(ex);
    }
  }

  public void showProgress() {
    // screen is left unchanged, so hideProgress returns to the screen shown before.
    display.setCurrent(progress);
  }

  public void hideProgress() {
    display.setCurrent(screen);
  }

  /**
   * Queued behind screen changes already asked for, such as hideProgress's, which would otherwise
   * replace the alert at once on MicroEmulator.
   */
  public void showError(Exception ex) {
    final Alert alert = new Alert("Error", ex.getMessage(), null, AlertType.ERROR);
    display.callSerially(new Runnable() {
      public void run() {
        // screen is read when this runs, not when showError was called. A change made before then,
        // such as the login's switch to the menu, decides where the alert returns.
        display.setCurrent(alert, screen);
      }
    });
  }

  public void reportError(Exception ex) {
    showError(ex);
  }

  /**
   * A null store is accepted, so callers can pass a store whose open failed. Close errors are
   * dropped.
   */
  static void closeStore(RecordStore store) {
    if (store != null) {
      try {
        store.closeRecordStore();
      }
      catch (RecordStoreException ex) {
      }
    }
  }

  private void show(Displayable d) {
    screen = d;
    display.setCurrent(d);
  }

  private void showMenu() {
    TextCommand[] rows = new TextCommand[items.size()];
    items.copyInto(rows);
    // Each call builds a new canvas and replaces menu.
    show(menu = new MenuCanvas(this, rows));
  }

  private String server() throws IOException {
    String url = midlet.getAppProperty("Launcher-Server-URL");
    if (url == null) {
      // Thrown as an IOException so it takes the same error path as a failed request. path is
      // appended directly, so the URL has to end where a path can follow.
      throw new IOException("Launcher-Server-URL is not set in the JAD");
    }
    return url;
  }

  private Form form(String title) {
    Form f = new Form(title);
    f.addCommand(back);
    f.setCommandListener(this);
    return f;
  }

  private void runTask(BackgroundTask task, TaskListener delegate) {
    task.setListener(new ChainedTaskListener(this, delegate));
    // One new thread per request, so the HTTP call never runs on the UI event thread.
    new Thread(task).start();
  }

  /**
   * Percent-encodes every byte of the UTF-8 form except letters, digits and "-._~".
   */
  private static String encode(String value) throws IOException {
    // Encoding to UTF-8 first turns a non-ASCII character into several escapes: "é" becomes
    // "%C3%A9".
    byte[] bytes = value.getBytes("UTF-8");
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < bytes.length; i++) {
      // Masking makes the byte 0 to 255. Without it, bytes above 127 would be negative and index
      // the hex digits out of range.
      int b = bytes[i] & 0xff;
      if (((b >= 'a') && (b <= 'z')) || ((b >= 'A') && (b <= 'Z')) || ((b >= '0') && (b <= '9')) || ("-._~".indexOf(b) >= 0)) {
        buf.append((char) b);
      }
      else {
        // High nibble, then low nibble: a space (32) becomes "%20".
        buf.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
      }
    }
    return buf.toString();
  }

  /**
   * Splits at each separator. A separator at the very end adds no empty last part.
   */
  private static String[] split(String text, char separator) {
    Vector parts = new Vector();
    // "a||b" gives "a", "", "b", and an empty text gives no parts.
    for (int i = 0, end; i < text.length(); i = end + 1) {
      end = text.indexOf(separator, i);
      if (end < 0) {
        end = text.length();
      }
      parts.addElement(text.substring(i, end));
    }
    String[] result = new String[parts.size()];
    parts.copyInto(result);
    return result;
  }

  /**
   * One GET to the server: path?name=value&..., answered with 200 and a UTF-8 text body, or with
   * an error status. The login answer is the lines name, id and token, and is saved; the community
   * answer is one "label|url" line per link, and each becomes an item on the links screen.
   */
  private final class Request extends BackgroundTask implements StreamHandler {
    private final String path;
    private final NamedValue[] values;
    private ExposedByteArrayOutputStream body;
    private String type;

    Request(String path, NamedValue[] values) {
      super(GameDisplay.this);
      this.path = path;
      this.values = values;
    }

    /**
     * doWork may not throw checked exceptions, so failures go on as RuntimeExceptions with the
     * same message.
     */
    protected void doWork() {
      try {
        fetch();
        String[] lines = split(new String(body.getBuffer(), 0, body.getCount(), "UTF-8"), '\n');
        if (path.equals("login")) {
          // An answer of fewer than three lines throws here and ends as a RuntimeException like
          // any other failure.
          RecordSaveThread save = new RecordSaveThread(RecordWriter.USER_STORE, server(), lines[0], lines[1], remember.getValue(), lines[2], type, body.getBuffer());
          save.start();
          // The save runs on its own thread, but joining it lets getError be checked after it has
          // finished.
          save.join();
          if (save.getError() != null) {
            throw save.getError();
          }
          // hideProgress, which follows, then goes back to the menu and its welcome line.
          screen = menu;
        }
        else {
          for (int i = 0; i < lines.length; i++) {
            // A line without '|' has no link[1] and throws.
            String[] link = split(lines[i], '|');
            // A read-only field with an item command: MicroEmulator gives a StringItem no focus, so
            // no commands, and its setDefaultCommand does not add the command.
            String address = link[1] + gameId.getValue();
            // The maximum size is set to the address's own length. A TextField rejects text longer
            // than its maximum size.
            TextField item = new TextField(link[0], address, address.length(), TextField.URL | TextField.UNEDITABLE);
            item.addCommand(open);
            // The listener gets the URL and game id separately, and openLink percent-encodes the
            // id. The shown address carries it as it is.
            item.setItemCommandListener(new LaunchCommandListener(GameDisplay.this, link[1], gameId.getValue()));
            links.append(item);
          }
        }
      }
      catch (Exception ex) {
        // Only the message carries on; the exception's type and stack are lost.
        throw new RuntimeException(ex.getMessage());
      }
    }

    private void fetch() throws IOException {
      StringBuffer url = new StringBuffer(server()).append(path);
      for (int i = 0; i < values.length; i++) {
        // Only values are encoded; names go in as they are. The first parameter follows '?' and
        // the rest follow '&'.
        url.append((i == 0) ? '?' : '&').append(values[i].getName()).append('=').append(encode(values[i].getValue()));
      }
      HttpConnection c = (HttpConnection) Connector.open(url.toString());
      try {
        // Any status other than 200, redirects included, is a failure.
        if (c.getResponseCode() != HttpConnection.HTTP_OK) {
          throw new IOException(c.getResponseCode() + " " + c.getResponseMessage());
        }
        Hashtable headers = new Hashtable();
        for (int i = 0; c.getHeaderFieldKey(i) != null; i++) {
          headers.put(c.getHeaderFieldKey(i), c.getHeaderField(i));
        }
        InputStream in = c.openInputStream();
        open();
        try {
          handleStream(headers, c.getType(), c.getLength(), new LimitedInputStream(in, c.getLength()));
        }
        finally {
          close();
          in.close();
        }
      }
      finally {
        // The connection is closed even when the status check throws.
        c.close();
      }
    }

    public void open() {
    }

    /**
     * The buffer is sized to the declared length, so once filled it is the whole body and is saved
     * without a copy.
     */
    public void handleStream(Hashtable responseHeaders, String MIMEType, long length, InputStream liveStream) throws IOException {
      type = MIMEType;
      body = new ExposedByteArrayOutputStream((int) length);
      byte[] chunk = new byte[256];
      // Reads until read returns -1 at the end, or 0.
      for (int n; (n = liveStream.read(chunk, 0, chunk.length)) > 0;) {
        body.write(chunk, 0, n);
      }
    }

    public void close() {
    }
  }
}
