/*
 * Checks that starting the game leaves the MIDI wrapper in STATE_PLAYING, and its private Player,
 * read by reflection, in STARTED.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest
{
	@Test
	public void theMusicPlaysFromTheStart() throws Exception
	{
		Phone.start();
		assertEquals(MidiPlayer.STATE_PLAYING, GameCanvas.music.state);
		Field field = MidiPlayer.class.getDeclaredField("player");
		field.setAccessible(true);
		Player player = (Player) field.get(GameCanvas.music);
		assertEquals(Player.STARTED, player.getState());
	}
}
