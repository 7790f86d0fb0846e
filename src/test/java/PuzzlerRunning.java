import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator as the phone does, once for each test class
 * (each runs in a JVM of its own), and drives it through its commands and keys.
 */
public abstract class PuzzlerRunning
{
	/** what MicroEmulator prints when a tone reaches Manager.playTone on a machine with no sound device */
	static final String TONE = "javax.microedition.media.Manager.playTone";

	static Puzzler midlet;
	static PuzzlerCanvas canvas;
	static Set<String> startLabels;

	@BeforeClass
	public static void start() throws Exception
	{
		Headless.main(new String[] { "--device", "phone/device.xml", "--appclassloader", "system", "Puzzler" });
		midlet = (Puzzler)MIDletBridge.getCurrentMIDlet();
		canvas = (PuzzlerCanvas)field("canvas");
		startLabels = labels();
	}

	static Object field(String name) throws Exception
	{
		Field f = Puzzler.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(midlet);
	}

	/** the labels of the commands on the canvas's soft keys */
	static Set<String> labels() throws Exception
	{
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		Set<String> labels = new HashSet<String>();
		for (Object c : (Vector<?>)m.invoke(canvas))
			labels.add(((Command)c).getLabel());
		return labels;
	}

	static Set<String> set(String... labels)
	{
		return new HashSet<String>(Arrays.asList(labels));
	}

	/** selects the MIDlet's command held in that field, as its soft key does */
	static void select(String command) throws Exception
	{
		midlet.commandAction((Command)field(command), canvas);
	}

	/** from the title: chooses that entry of the tile density list, then Game Board */
	static void play(int density) throws Exception
	{
		select("tileDensityCommand");
		List list = (List)field("densityList");
		list.setSelectedIndex(density, true);
		midlet.commandAction(List.SELECT_COMMAND, list);
		select("gameBoardCommand");
	}

	/** presses the key of a game action and waits for the game thread to take it;
	 * returns what was printed to System.err meanwhile */
	static String press(int gameAction) throws Exception
	{
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		try
		{
			canvas.keyPressed(canvas.getKeyCode(gameAction));
			for (int i = 0; i < 500 && canvas.pendingMove != PuzzlerCanvas.NO_MOVE; i++)
				Thread.sleep(10);
		}
		finally
		{
			System.setErr(err);
		}
		return printed.toString();
	}

	static int[][] copy(int[][] grid)
	{
		int[][] copy = new int[grid.length][];
		for (int i = 0; i < grid.length; i++)
			copy[i] = grid[i].clone();
		return copy;
	}
}
