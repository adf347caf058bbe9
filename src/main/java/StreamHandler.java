/*
 * Callbacks for consuming a response. handleStream receives the headers, MIME type, length and
 * live input stream, and open and close are separate hooks.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

//how to handle data coming downstream
interface StreamHandler {
  
  public abstract void handleStream(Hashtable responseHeaders, String MIMEType, long length, InputStream liveStream) throws IOException;
  
  public abstract void open(); 
  
  public abstract void close(); 
}
