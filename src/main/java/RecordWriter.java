import java.io.UnsupportedEncodingException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Puts each value at its own record number, and reads back the user that the launcher's login
 * saved through RecordSaveThread: records 2, 3 and 5 of USER_STORE hold the name, id and token.
 */
final class RecordWriter {
  static final String USER_STORE = "user";

  private static String[] userData;
  private static boolean userDataRead;

  static void write(RecordStore store, int id, String value) throws RecordStoreException, UnsupportedEncodingException {
    write(store, id, (value == null) ? null : value.getBytes("UTF-8"));
  }

  /**
   * Missing records below id are added empty first, since the store hands out ids in order. A
   * null value is stored as an empty record.
   */
  static void write(RecordStore store, int id, byte[] data) throws RecordStoreException {
    if (data == null) {
      data = new byte[0];
    }
    // This also adds id itself, since setRecord only replaces a record that exists. Writing 5 to a
    // new store adds records 1 to 5, then sets 5.
    while (store.getNextRecordID() <= id) {
      store.addRecord(null, 0, 0);
    }
    store.setRecord(id, data, 0, data.length);
    // Any write may be the user's, so the next read goes back to the store.
    userDataRead = false;
  }

  /**
   * Called on every paint of the menu, so the store is read once and then only after a write.
   * Returns null when no user is stored or anything fails.
   */
  static String[] readUserData() {
    if (!userDataRead) {
      userDataRead = true;
      userData = null;
      RecordStore store = null;
      try {
        // false: a missing store is not created. The open throws, and the result is null.
        store = RecordStore.openRecordStore(USER_STORE, false);
        // getRecord returns null for a record with no data. So an empty name, id or token makes
        // the whole result null.
        userData = new String[] { new String(store.getRecord(2), "UTF-8"), new String(store.getRecord(3), "UTF-8"), new String(store.getRecord(5), "UTF-8") };
      }
      catch (Exception ex) {
      }
      finally {
        GameDisplay.closeStore(store);
      }
    }
    return userData;
  }
}
