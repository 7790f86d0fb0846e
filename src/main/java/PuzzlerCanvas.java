import com.siemens.mp.game.ExtendedImage;
import com.siemens.mp.game.Sound;

import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/** This is the main screen/game drawing class.
 * It also implements the logic for the game. 
 */
public class PuzzlerCanvas extends Canvas implements Runnable {
	static final int NO_MOVE = -10;
	static final int TONE_FREQUENCY = 2000;
	static final int BAD_TONE_MS = 250;
	static final int GOOD_TONE_MS = 750;
	int rows, cols;
	
	static final int MAX_ROWS=8;
	static final int MAX_COLS=8;
	
	static final int MAX_TILE_WIDTH=40;
	static final int MAX_TILE_HEIGHT=30;
	
	MIDlet midlet;
	int width, height;
	int[][] grid=new int[MAX_ROWS][MAX_COLS];
	int[][] savedGrid=new int[MAX_ROWS][MAX_COLS];

	byte[] pixelBuffer;
	
	int pendingMove;
	ExtendedImage[] tileImages;
	Image logo;
	
	ExtendedImage tileSheet; 
	int emptyRow, emptyCol;
	int savedEmptyRow, savedEmptyCol;
	
	int tileWidth, tileHeight;
	int sheetWidth, sheetHeight;
	
	public boolean bGameStarted;
	public boolean bAudioEnabled;
	public boolean bGameMode;
	
	boolean solved;
	Random random;
	Font font;
	
	public Thread thread;
	public boolean bAppThread;
	
	Graphics boardGraphics; 
	Image boardImage;
	
	/** constructor.*/
	public PuzzlerCanvas() {
		try
		{
			width = getWidth();
			height = getHeight();
			bGameStarted = false;
			bAudioEnabled = true;
			
			random = new Random(new Date().getTime());
			rows=-109; cols=-109;
			
			//try to get a smaller font if possible
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			if(font==null)
				font=Font.getDefaultFont();
			
			boardImage = Image.createImage(width, height);
			logo = Image.createImage("/res/softex_bw.png");
			
			tileSheet = new ExtendedImage(Image.createImage(alignDown(width, 8), height-1)); 

			//draw the picture res/img0.png into the tile sheet
			tileSheet.getImage().getGraphics().drawImage(Image.createImage("/res/img0.png"),0,0,Graphics.TOP | Graphics.LEFT);
			sheetWidth = tileSheet.getImage().getWidth();
			sheetHeight = tileSheet.getImage().getHeight();
			
			//alloc the tiles			
			tileImages = new ExtendedImage[MAX_ROWS*MAX_COLS];
			for (int i=0; i<MAX_ROWS*MAX_COLS; i++)
			{
				tileImages[i] = new ExtendedImage(Image.createImage(MAX_TILE_WIDTH, MAX_TILE_HEIGHT));
			}
			
			// one bit per pixel
			pixelBuffer = new byte[MAX_TILE_WIDTH*MAX_TILE_HEIGHT/8];
		
			boardGraphics = boardImage.getGraphics();
			boardGraphics.setFont(Font.getDefaultFont());
		} 
		catch(Exception e)
		{
		}
	}

	/** Helper funcion to find the highest multiple of the modulus which is less or equal to the value passed-in */
	int alignDown(int nValue, int mod)
	{
		return nValue - (nValue % mod);
	}
	
	/** Inits some data for a new game */
	public void newGame(int r, int c)
	{
		try 
		{
			bGameStarted = false;
			solved = false;
			bGameMode = true;
			pendingMove=NO_MOVE;
			
			if(r<3 || c<3 || r>MAX_ROWS || c>MAX_COLS)
			{
				throw new Exception("Params out of range");
			}
			
			if(rows!=r || cols != c)
			{
				tileWidth = alignDown(sheetWidth/c, 8);
				tileHeight = sheetHeight/r;
				
				if(tileHeight<5 || tileWidth<8 || tileHeight*tileWidth < 25)
				{
					throw new Exception("Image/Screen Resolution not matching");
				}
				
				if(tileWidth>MAX_TILE_WIDTH || tileHeight > MAX_TILE_HEIGHT)
				{
					throw new Exception("Image/Screen Resolution not matching");
				}
				
				// need to resize all tiles
				for(int i=0;i<r;i++)
				{
					for(int j=0; j<c; j++)
					{
						tileImages[i*c+j].clear((byte)0);
						// one Graphics for the colour, font and marker: each getGraphics() is a new one
						Graphics tileGraphics = tileImages[i*c+j].getImage().getGraphics();
						tileGraphics.setColor(1);
					    
						if(i==r-1 && j==c-1)
						{
							//this is the empty tile
							tileGraphics.setFont(font);
							tileGraphics.drawString("o", tileWidth/2, (tileHeight - font.getHeight())/2, Graphics.TOP | Graphics.HCENTER);
						}
						else
						{
							// not the empty tile. 
							// grab pixel bytes for this tile, and convert them for BW back-buffer off-screen img.
							tileSheet.getPixelBytes(pixelBuffer, j*tileWidth, i*tileHeight, tileWidth, tileHeight);
							tileImages[i*c+j].setPixels(pixelBuffer, 0, 0, tileWidth, tileHeight);
						}
					}
				}
			}

			rows=r; cols=c;
            
			do {					
				// scramble the grid
				for(int i=0 ; i<rows ; i++)
				{
					for(int j=0 ; j<cols ; j++)
					{
						// draw the outlines
						boardGraphics.drawRect(j*tileWidth, i*tileHeight, tileWidth, tileHeight);
						savedGrid[i][j]=grid[i][j]=-1;
					}
				}
	
				for(int i=0 ; i<rows ; i++)
				{
					for(int j=0 ; j<cols ; j++)
					{
	                    while (grid[i][j] == -1) {
	                        int candidate = Math.abs(random.nextInt()) % (rows * cols); 
	                        boolean isUnique = true;
	                        
	                        for (int li = 0; li <=i && isUnique; li++)
	                            for (int lj = 0; lj < cols && isUnique ;lj++)
	                                if (candidate == grid[li][lj])
	                                    isUnique = false;
	
	                        if (isUnique) {
	                            grid[i][j] = candidate;
	                            if (grid[i][j] == rows * cols - 1) {
	                                emptyRow = i;
	                                emptyCol = j;
	                            }
	                        }
	                    }
					}
				}

				// each move changes the parity of the order and of the empty tile's distance from its place:
				// where their sum is odd the board can't be solved, so swap two other tiles
				int parity = rows - 1 - emptyRow + cols - 1 - emptyCol;
				for (int k = 0; k < rows*cols; k++)
					for (int l = k+1; l < rows*cols; l++)
						if (grid[k/cols][k%cols] > grid[l/cols][l%cols])
							parity++;
				if (parity % 2 != 0)
				{
					int i = (emptyRow == 0 && emptyCol < 2) ? rows - 1 : 0;
					int temp = grid[i][0];
					grid[i][0] = grid[i][1];
					grid[i][1] = temp;
				}
			} while (this.inOrder());
			            
			drawBoard();
			bGameStarted = true;
		} 
        catch(Exception e)
		{
			cols=-109; rows=-109;
            bGameStarted = false;
            solved = false;
		}		
	}
	
	/** draws the initial/ scrambled board */
	void drawBoard()
	{
		boardGraphics.setClip(0, 0, width, height);
		boardGraphics.setColor(0xFFFFFF);
		boardGraphics.fillRect(0, 0, width, height);
		
		boardGraphics.setColor(0);
		for(int i=0 ; i<rows ; i++) 
		{
			for(int j=0 ; j<cols ; j++) 
			{
				boardGraphics.setClip(0, 0, width, height);
				// draw the outlines (need this here as well, as drawing tiles in the loop overwrites some lines)
				boardGraphics.drawRect(j*tileWidth, i*tileHeight, tileWidth, tileHeight);

				// set the clip to avoid overlapping borders 
				boardGraphics.setClip(j*tileWidth+1, i*tileHeight+1, tileWidth-1, tileHeight-1);
				boardGraphics.drawImage(tileImages[grid[i][j]].getImage(), j*tileWidth, i*tileHeight, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/** Game logic thread. */
	public void run() {
		try
		{
			int srcRow=0, srcCol=0, dstRow=0, dstCol=0, pendingMove = NO_MOVE;
			// Main program loop
			while (bAppThread) {  
				// commandAction changes the board under the same lock; it is taken in a game only,
				// as Exit on the title holds it while it waits for this thread to end
				if (bGameStarted && !solved && bGameMode) synchronized(this)
				{
					pendingMove = this.pendingMove;
					switch(pendingMove)
					{
						case UP:
							if (emptyRow > 0) {
								srcRow = emptyRow;
								srcCol = emptyCol;
								dstRow = emptyRow - 1;
								dstCol = emptyCol;
								emptyRow--;
							} 
							else
							{
								pendingMove =  NO_MOVE;
								this.pendingMove = NO_MOVE;
							}
							break;
						case DOWN:
							if (emptyRow < rows - 1) {
								srcRow = emptyRow;
								srcCol = emptyCol;
								dstRow = emptyRow + 1;
								dstCol = emptyCol;
								emptyRow++;
							} 
							else
							{
								pendingMove =  NO_MOVE;
								this.pendingMove = NO_MOVE;
							}
							break;
						case LEFT:
							if (emptyCol > 0) {
								srcRow = emptyRow;
								srcCol = emptyCol;
								dstRow = emptyRow;
								dstCol = emptyCol - 1;
								emptyCol--;
							}
							else
							{
								pendingMove =  NO_MOVE;
								this.pendingMove = NO_MOVE;
							}
							break;
						case RIGHT:
							if (emptyCol < cols - 1) {
								srcRow = emptyRow;
								srcCol = emptyCol;
								dstRow = emptyRow;
								dstCol = emptyCol + 1;
								emptyCol++;
							}
							else
							{
								pendingMove =  NO_MOVE;
								this.pendingMove = NO_MOVE;
							}
							break;
						default:
							pendingMove =  NO_MOVE;
							this.pendingMove = NO_MOVE;
							break;
					}				
					
					if(pendingMove!=NO_MOVE)
					{
						// substitute the tile data
				        int temp = grid[srcRow][srcCol];
		                grid[srcRow][srcCol] = grid[dstRow][dstCol];
		                grid[dstRow][dstCol] = temp;
		                
		                // redraw the dst & src tiles
						// set the clip to avoid overlapping borders
						boardGraphics.setClip(srcCol*tileWidth+1, srcRow*tileHeight+1, tileWidth-1, tileHeight-1);
						boardGraphics.drawImage(tileImages[grid[srcRow][srcCol]].getImage(), srcCol*tileWidth, srcRow*tileHeight, Graphics.TOP | Graphics.LEFT);
		                
						// set the clip to avoid overlapping borders
						boardGraphics.setClip(dstCol*tileWidth+1, dstRow*tileHeight+1, tileWidth-1, tileHeight-1);
						boardGraphics.drawImage(tileImages[grid[dstRow][dstCol]].getImage(), dstCol*tileWidth, dstRow*tileHeight, Graphics.TOP | Graphics.LEFT);
		                
		                solved = (inOrder() && bGameMode);
		                
		                if (bAudioEnabled) 
		                {
		                    Sound.playTone(TONE_FREQUENCY, solved ? GOOD_TONE_MS : BAD_TONE_MS);
		                }
		                // clear pending move
						this.pendingMove=NO_MOVE;
					}
				}
				
				repaint();
				serviceRepaints();
				Thread.sleep(10);
			}
		}
		catch(Exception e)
		{
			
		}
	}
	
	/** Paint */
	public void paint(Graphics g) {
		try
		{
			if(!bGameStarted || (solved && bGameMode))
			{
				g.setColor(0xFFFFFF);
				g.fillRect(0, 0, width, height);
				g.setColor(0);
				
				//blit logo at the center of screen
				g.drawImage(logo, width/2, height/2, Graphics.VCENTER | Graphics.HCENTER);

				//print name
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
				
				if(bGameStarted && solved)
					g.drawString("Good Work!", width/2, 0, Graphics.TOP | Graphics.HCENTER);
				else
					g.drawString("P U Z Z L E R", width/2, 0, Graphics.TOP | Graphics.HCENTER);
				
				//restore the font
				g.setFont(Font.getDefaultFont());
			} 
			else
			{
				//draw the current arrangement of tiles
				g.drawImage(boardImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			}
		}
		catch(Exception e)
		{
		}
	}

	public void keyPressed(int keyCode)
	{
		pendingMove = getGameAction(keyCode);
	}

	/** checks if the order of the grid is the base one */
	public boolean inOrder() {
		int expectedNext = 0;
		for (int i = 0; i < rows; i++) {
		    for (int j = 0; j < cols; j++)
		    {
		    	if(grid[i][j] != expectedNext++)
		    		return false;
		    }
		}
		return true;
	}
	
	/** toggle game/test mode 
	 * save the current scrambled data when enterring test mode*/
	public void toggleGameMode()
	{
		int expectedNext = 0;
		for (int i = 0; i < rows; i++) {
		    for (int j = 0; j < cols; j++)
		    {
		    	if(bGameMode)
		    	{
		    		savedGrid[i][j]=grid[i][j];
		    		grid[i][j] = expectedNext++;
		    	}
		    	else
		    		grid[i][j] = savedGrid[i][j];
		    }
		}
		bGameMode = !bGameMode;
		if(!bGameMode)
		{
			savedEmptyRow = emptyRow;
			savedEmptyCol = emptyCol;
			emptyRow = rows - 1;
			emptyCol = cols - 1;
		}
		else
		{
			emptyRow = savedEmptyRow;
			emptyCol = savedEmptyCol;
		}
		drawBoard();
	}
}
