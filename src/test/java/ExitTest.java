import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit ends the MIDlet, so it runs in an emulator of its own. */
public class ExitTest extends PuzzlerRunning
{
	@Test
	public void exitLeavesTheGameThenTheMidlet() throws Exception
	{
		play(0);
		select("exitCommand");
		assertFalse(canvas.bGameStarted);
		assertEquals(set("Exit", "Game Board", "Tile Density", "Audio Off"), labels());
		select("exitCommand");
		assertFalse(canvas.thread.isAlive());
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
