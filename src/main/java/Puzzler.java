/*
 * Shows a sliding-tile puzzle as a MIDlet, putting menu commands on a PuzzlerCanvas and a density
 * List and swapping which commands are offered as the canvas moves between title, scrambled game
 * and unscrambled view. startApp starts the canvas's own thread, while pauseApp and destroyApp
 * stop it by clearing bAppThread, interrupting it and joining it. commandAction runs under the
 * canvas lock, which the canvas's run loop also takes while applying a move, so board changes and
 * moves don't interleave. The density picked in the list is read only when Game Board is chosen
 * from the title.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/** Main app class
 */
public class Puzzler extends MIDlet
	implements
		CommandListener
{
	private Command exitCommand;
	private Command gameBoardCommand;
	private Command unscrambledCommand;
	private Command tileDensityCommand;
	private Command audioOnCommand;
	private Command audioOffCommand;
	private PuzzlerCanvas canvas;	
	private Display display;
	
	/**
	 * Its selected index sets the rows and columns of the next new game.
	 */
	private List densityList;

	public Puzzler(){
        try
        {
        	canvas = new PuzzlerCanvas();
	        exitCommand = new Command("Exit", Command.EXIT, 2);
			gameBoardCommand = new Command("Game Board", Command.SCREEN, 1);	    
			unscrambledCommand = new Command("Unscrambled", Command.SCREEN, 1);
	        tileDensityCommand = new Command("Tile Density", Command.SCREEN, 2);
			audioOffCommand = new Command("Audio Off", Command.SCREEN, 4);
			audioOnCommand = new Command("Audio On", Command.SCREEN, 4);
	        canvas.addCommand(exitCommand);
	        canvas.addCommand(gameBoardCommand);
	        canvas.addCommand(tileDensityCommand);
	        // Only one of the two audio commands is on the canvas at a time, naming the opposite
	        // of the current state.
	        if(canvas.bAudioEnabled)
		        canvas.addCommand(audioOffCommand);
	        else
		        canvas.addCommand(audioOnCommand);
	        canvas.setCommandListener(this);
	        
	        String[] densityValues={ "Very Low", "Low", "Medium", "High", "Very High" };
	        // As an IMPLICIT list, choosing an item sends List.SELECT_COMMAND to commandAction,
	        // which returns to the canvas.
	        densityList = new List( "Tile Density", Choice.IMPLICIT, densityValues, null);
	        densityList.setCommandListener(this);
	        
	        display = Display.getDisplay(this);
	        display.setCurrent(canvas);
	        // Cleared so the first startApp creates and starts the thread.
	        canvas.bAppThread = false;
        } 
        catch(Exception e)
        {
        }	
	}

	public void startApp() 
	{
		synchronized(this) 
		{
		    try 
		    {
				// Guards against starting a second thread when startApp is called again without a
				// pause.
				if (!canvas.bAppThread) 
				{
					canvas.thread = new Thread(canvas);
					canvas.bAppThread = true;
					canvas.thread.start();
				}
		    } 
		    catch(Exception e)
		    {
		    }
		}
	}

	public void pauseApp() 
	{
		synchronized(this) 
		{
			if (canvas.bAppThread) 
			{
				canvas.bAppThread = false;
				// wake the game thread from serviceRepaints, which may wait for this (the event) thread
				canvas.thread.interrupt();
				try {
				    // Waits until the run loop sees bAppThread false and ends; this holds the
				    // MIDlet lock, not the canvas lock.
				    canvas.thread.join();
				} 
				catch(Exception e)
				{
				}
			}
		}
	}

	public void destroyApp(boolean unconditional) 
	{
		// Stopping the thread is all the cleanup done here.
		pauseApp();
	}


	public void commandAction(Command c, Displayable d) 
	{
		synchronized(canvas)
		{
			if(c==List.SELECT_COMMAND)
			{
				display.setCurrent(canvas);
			}
			else if(c==gameBoardCommand || c==unscrambledCommand)
			{
				if(canvas.bGameStarted==false)
				{
					// Maps the index to rows by columns, e.g. index 2 gives 4 rows by 6 columns;
					// any other index, such as -1, gets 8 by 6.
					switch(densityList.getSelectedIndex())
					{
						case 0:
							canvas.newGame(3,3);
							break;
						case 1:
							canvas.newGame(4,4);
							break;
						case 2:
							canvas.newGame(4,6);
							break;
						case 3:
							canvas.newGame(6,6);
							break;
						default:
						case 4:
							canvas.newGame(8,6);
							break;
					}
					// newGame refuses a density that doesn't fit the screen: the title keeps its commands
					if(canvas.bGameStarted)
					{
						canvas.addCommand(unscrambledCommand);
						canvas.removeCommand(gameBoardCommand);
			        	canvas.removeCommand(tileDensityCommand);
					}
				}
				else
				{
					// Switches between the scrambled grid and the solved order; bGameMode true
					// means the scrambled game is showing.
					canvas.toggleGameMode();
					if(canvas.bGameMode)
					{
						canvas.addCommand(unscrambledCommand);
						canvas.removeCommand(gameBoardCommand);
					}
					else
					{
						canvas.addCommand(gameBoardCommand);
						canvas.removeCommand(unscrambledCommand);
					}
				}
			}
			else if(c==exitCommand)
			{
				// From the title Exit quits; in a game it returns to the title and restores the
				// title's commands.
				if(canvas.bGameStarted==false)
				{
					destroyApp(false);
				    notifyDestroyed();					
				}
				else
				{
					canvas.bGameStarted = false;
					canvas.removeCommand(unscrambledCommand);
					canvas.addCommand(gameBoardCommand);
			        canvas.addCommand(tileDensityCommand);
				}
			}
			else if(c==audioOnCommand || c==audioOffCommand)
			{
				canvas.bAudioEnabled = !canvas.bAudioEnabled;
				if(canvas.bAudioEnabled)
				{
					canvas.removeCommand(audioOnCommand);
			        canvas.addCommand(audioOffCommand);
				}
				else
				{
					canvas.removeCommand(audioOffCommand);
			        canvas.addCommand(audioOnCommand);
				}                                                    
			}
			else if(c==tileDensityCommand)
			{
				display.setCurrent(densityList);
			}
		}                                                    
	}	
}
