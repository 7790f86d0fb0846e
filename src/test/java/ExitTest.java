import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Display;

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
		// the phone's menu runs the command on the event thread, which the game thread's serviceRepaints
		// waits for: it is there by the time the pause is over
		((Display)field("display")).callSerially(() ->
		{
			try
			{
				Thread.sleep(100);
				select("exitCommand");
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		for (int i = 0; i < 500 && MIDletBridge.getCurrentMIDlet() == midlet; i++)
			Thread.sleep(10);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
		assertFalse(canvas.thread.isAlive());
	}
}
