/*
 * Background thread that writes a set of strings and a byte array into a named record store, one
 * value per record id from 1 to 7, and writes nothing when flag is "0". Failures are kept for the
 * caller to read through getError after the thread finishes, instead of being thrown.
 */
import javax.microedition.rms.RecordStore;

final class RecordSaveThread extends Thread
{
    private String storeName;
    private String url;
    String value1;
    String value2;
    String flag;
    String value3;
    String value4;
    byte[] data;
    private Exception error;
    
    public RecordSaveThread(final String storeName, final String url, final String value1, final String value2, final String flag, final String value3, final String value4, final byte[] data) {
        this.storeName = storeName;
        this.url = url;
        this.value1 = value1;
        this.value2 = value2;
        this.flag = flag;
        this.value3 = value3;
        this.value4 = value4;
        this.data = data;
    }
    
    public final void run() {
        if ("0".equals(this.flag)) {
            return;
        }
        RecordStore recordStore = null;
        try {
            // Passing true creates the store if it does not exist yet.
            recordStore = RecordStore.openRecordStore(this.storeName, true);
            Thread.yield();
            RecordWriter.write(recordStore, 1, this.url);
            RecordWriter.write(recordStore, 2, this.value1);
            RecordWriter.write(recordStore, 3, this.value2);
            RecordWriter.write(recordStore, 4, this.flag);
            RecordWriter.write(recordStore, 5, this.value3);
            RecordWriter.write(recordStore, 6, this.value4);
            Thread.yield();
            RecordWriter.write(recordStore, 7, this.data);
            // Drops the reference to the byte array once it is written, so it can be collected
            // while the thread object lives on.
            this.data = null;
        }
        catch (Exception ex) {
            this.error = ex;
        }
        finally {
            GameDisplay.closeStore(recordStore);
        }
    }
    
    public final Exception getError() {
        return this.error;
    }
}
