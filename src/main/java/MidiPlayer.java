/*
 * Wraps one MIDP Player for a MIDI resource, prepared up front so play can start it without delay.
 * Errors are printed and swallowed, which can leave player or volumeControl null, and each public
 * method checks for that before use.
 */
import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer
{
	private Player player = null;
	private VolumeControl volumeControl = null;
	private DataInputStream stream = null;
	public int state = 0;
	public static int STATE_PLAYING = 1;
	public static int STATE_STOPPED = 2;

	public MidiPlayer(String file, boolean repeat)
	{
		try
		{
			stream = new DataInputStream("".getClass().getResourceAsStream(file));
			
			// Realize and prefetch load the data before the stream is closed; a loop count of -1
			// repeats forever.
			player = Manager.createPlayer(stream, "audio/midi");
			player.realize();
			player.prefetch();
			
			state = STATE_STOPPED;

			if (repeat) player.setLoopCount(-1);
			else player.setLoopCount(1);
			
			volumeControl = (VolumeControl) player.getControl("VolumeControl");
			
			stream.close();
			stream = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void play()
	{
		if (player == null || player.getState() == Player.STARTED) return;
		try
		{
			player.start();
			// Volume is applied after each start: GameCanvas.volume 10 gives level 70, while
			// values above 14 exceed 100 and are ignored by setVolume.
			setVolume(GameCanvas.volume*7);
			state = STATE_PLAYING;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void stop()
	{
		if (player == null || player.getState() != Player.STARTED) return;
		try
		{
			player.stop();
			state = STATE_STOPPED;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void release()
	{
		if (player != null)
		{
			// After close the player cannot be reused, so it is dropped; play and stop then return
			// immediately.
			player.close();
			player = null;
		}

		if (stream != null)
		{
			try
			{
				stream.close();
				stream = null;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		System.gc();
	}

	public final void setVolume(int v)
	{

		// volumeControl is null if the constructor failed partway or the control is unsupported.
		if (v < 0 || v > 100 || volumeControl == null) return;
		volumeControl.setLevel(v);
	}
}
