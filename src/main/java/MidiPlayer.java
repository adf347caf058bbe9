/*
 * Plays one MIDI resource through the Mobile Media API. loadMidi must run first: it creates the
 * player, then realizes and prefetches it so that a later start has little delay. Every failure is
 * swallowed. If creation fails, player keeps its earlier value, and while that value is null,
 * start, stop and the loop count change do nothing.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MidiPlayer {

  private Player player = null;

  public final void loadMidi(String fileName) {
    try {
      InputStream midiStream = getClass().getResourceAsStream(fileName);
      if (midiStream == null) {
        System.out.println("xxxxxxxxxxxxxxxx");
      }
      player = Manager.createPlayer(midiStream, "audio/midi");
      player.realize();
      player.prefetch();
    }
    catch (Exception ex) {
    }
  }

  protected final void stopPlayback() {
    if (player != null) {
      try {
        player.stop();
      }
      catch (Exception ex) {
      }
    }
  }

  protected final void startPlayback() {
    if (player != null) {
      try {
        player.start();
      }
      catch (Exception ex) { }
    }
  }
  
  /**
   * The argument is not used. -1 makes the player loop indefinitely. A no-op when nothing was
   * loaded.
   */
  public final void setLoopCount(int i) {
    if (player != null) {
      player.setLoopCount(-1);
    }
  }
}
