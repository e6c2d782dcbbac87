/*
 * Runs a grid puzzle game on a MIDP Canvas. It loads its images and four sounds up front, keeps
 * the board, bird and menu state, and turns key and pointer input into changes of the shared
 * GameState.state value. The run loop repaints every 50 ms, and paint both draws the screen for
 * the current state and advances the timed animations and state changes, so frame counts in paint
 * measure time. Input handlers only switch states and set fields, which paint and the GameRenderer
 * read on the next frame. Level layouts are copied from LevelData grids into gridLayout, and
 * initLevel or resetLevel then places one bird on each occupied cell.
 */
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable
{
	/**
	 * Owning MIDlet, used for platformRequest in openStore and handed to the end-of-session
	 * manager.
	 */
	private MIDlet midlet;
	/**
	 * Created first in loadImages. paint draws nothing while it is null, and initLevel, resetLevel
	 * and the key handlers all dereference it, so it must exist before any of them run.
	 */
	GameRenderer renderer = null;
	Random random = new Random();	
	/**
	 * Set by pointerPressed and cleared only by keyPressed, so after a touch the keyboard cursor
	 * and nest selector stay hidden until the next key press.
	 */
	boolean pointerDown = false;
	public boolean continueGame;
	private int playCount = 0;
	private LevelData levelData;	
	/**
	 * Fifteen reusable bird slots. Only the first birdCount are live after initLevel or
	 * resetLevel, which fill them in row-major order of occupied cells, so a layout may hold at
	 * most 15 occupied cells.
	 */
	Bird birds[];
	/**
	 * One object per 7 by 7 grid position, placed at that cell's screen position; paint draws a
	 * cell only while its velocity is nonzero.
	 */
	Bird cells[][];
	/**
	 * Shared animation values: its size swings during play, and its angle and drift turn and move
	 * the five word images.
	 */
	Spark pulse;
	private Spark[] sparkPool;
	boolean gapDown;
	boolean gapUp;
	boolean gapLeft;
	/**
	 * While true, paint plays the cloud and word effect and the arrow keys cannot select a bird;
	 * paint clears it after the last cloud frame.
	 */
	public boolean birdLaunched;
	/**
	 * Set when an arrow key launches the selected bird; keyPressed then copies selectedBird into
	 * hoveredBird.
	 */
	public boolean targetFound;
	boolean gapRight;
	Image mainBackground;

	Image splashImage;
	Image aboutusText;
	Image boxImage;
	Image[] birdHeads;
	/**
	 * Indexed [bird set][direction]; see the rotation notes in loadImages.
	 */
	Image[][] birdCircles;
	Image levelBackground;
	Image[] wordImagesA;
	Image[] wordImagesB;
	Image[] wordImagesC;
	Image buttonImage;
	Image[] backButtons;
	Image boardImage;
	Image menuButton;
	Image pauseBoard;
	Image[] nestImages;
	Image[] playButtons;
	Image[] helpButtons;
	Image[] optionButtons;
	Image[] aboutusButtons;
	Image[] exitButtons;	
	Image[] timezoneButtons;
	Image[] arcadeButtons;
	Image modeImage;
	Image[] modeButtons;
	Image boardImage2;
	Image[] retryButtons;
	Image levelImage;
	Image highScoreImage;
	Image scoreImage;
	Image[] pauseButtons;
	Image[] resetButtons;
	Image newHighImage;
	Image congratsImage;
	Image[] nestSelectors;
	/**
	 * Entries 0 to 2 are drawn for countdown values 1 to 3, and entry 3 once the countdown reaches
	 * zero.
	 */
	Image[] countdownImages;
	Image levelDoneImage;
	Image failedImage;
	Image[] leftArrows;
	Image[] rightArrows;
	Image[] nextButtons;
	Image[] resumeButtons;
	Image[] menuButtons;
	Image bigButton;
	Image crossImage;
	Image levelTitle;
	Image helpImage;
	/**
	 * Four frames played in order by the renderer's cloudFrame; reaching frame 4 ends the effect.
	 */
	Image[] cloudImages;
	Image panelSmall;
	Image[] soundButtons;
	Image panelBig;
	Image timeImage;

	/**
	 * Ten glyphs cut from one strip, indexed by digit value.
	 */
	Image[] digitImages;
	Image[] whiteDigitImages;
	/**
	 * Two cursor frames that paint alternates using wingFrameB % 2.
	 */
	Image[] selectorImages;
	
	Image achievementImage;
	Image playedTimeImage;
	/**
	 * Part arrays are [frame][direction]. paint animates with a modulus one below each frame
	 * count, so the last frame of every part array is only drawn for the hovered bird, facing
	 * birdDirection.
	 */
	Image maskImagesA[][];
	Image noseImagesA[][];	
	Image tailImagesA[][];
	Image wingImagesA[][];
	
	Image maskImagesB[][];
	Image noseImagesB[][];	
	Image tailImagesB[][];
	Image wingImagesB[][];
	
	Image birdBackImages[][];
	
	Image maskImagesC[][];
	Image noseImagesC[][];	
	Image tailImagesC[][];
	Image wingImagesC[][];
	
	  // Selected menu option index within the current screen
	  int menuSelection = 1;
	
	  /**
	   * Screen size read right after full-screen mode is set.
	   */
	  int initialWidth;
	  int initialHeight;
	  /**
	   * Second index, 0 to 3, into every per-direction image array; arrow keys set 0 for right, 1
	   * for left, 2 for down and 3 for up.
	   */
	  int birdDirection;
	  int directionCode;
	    
	  // Accumulated rotation angle during level complete spin
	  int spinAngle;
	  int spinTicks;
	  int wobbleTicks;
	  int wobbleAngle;
	  float touchX;
	  float touchY;
	  float pressX;
	  float pressY;
	  
	  /**
	   * Set to 7 by initLevel, matching the 7 by 7 gridLayout and cells arrays that all board
	   * loops walk.
	   */
	  int gridRows;
	  int gridCols;
	  int birdCount;
	  /**
	   * Page of ten levels on the level screen; the key handlers keep it in 0 to 2, so levels 1 to
	   * 30 can be reached.
	   */
	  public int pageIndex = 0;
	  /**
	   * Read from the record store; level n can be started from the level screen only while n <=
	   * unlockedLevels.
	   */
	  public int unlockedLevels;
	  public int timeLimit;
	  
	  /**
	   * One value per stored score row, read by loadRecords at start-up.
	   */
	  int[] levelStars = new int[60];
	  
	  /**
	   * -1 means no target. paint runs the cloud effect only when it differs from -1; initLevel
	   * and resetLevel set it back to -1.
	   */
	  public float selectedTargetY;
	  public float selectedTargetX;
	  
	  public int moveCount;
	  public int moveTotal;
	  public int countdown;
	  /**
	   * Index into birds of the bird chosen under the cursor, or -1; arrow keys choose and launch
	   * it in the same key press.
	   */
	  public int selectedBird;
	  /**
	   * Index of the launched bird, or -1. paint copies it into the renderer's lastHit and clears
	   * it as soon as a grid cell is moving.
	   */
	  public int hoveredBird;
	  
	  /**
	   * Current board copied from a LevelData stage; a nonzero entry marks an occupied cell that
	   * gets a bird.
	   */
	  public int[][] gridLayout = new int[7][7];
	  
	  // Random rotation angles for each tile
	  private int[] rotations = new int[15];
	  
	  /**
	   * Screen positions of the five word images, moved by the pulse drift on every paint of the
	   * effect.
	   */
	  public float[] birdX = new float[5];
	  public float[] birdY = new float[5];
	  
	  /**
	   * 1 plays the LevelData stages picked by levelNumber, 2 plays the alt stages picked by
	   * modeLevel; the mode screen sets it.
	   */
	  public int gameMode;
	  /**
	   * Score shown at level end; in mode 1 paint raises it by 400 per frame in state 13, and
	   * resetLevel clears it.
	   */
	  public int scoreAccumulator;
	  /**
	   * Raised by every resetLevel; paint picks the background colour from turnCount % 4, so each
	   * restart changes the colour.
	   */
	  public int turnCount;
	  public int levelNumber;
	  public int modeLevel;
	  
	  // Cursor grid position
	  int cursorRow = 0;
	  int cursorCol = 0;
	    
	  /**
	   * One-based row-major ordinal of the cursor's cell, for example 9 for row 1, column 1 on a
	   * 7-column grid. FIRE in state 10 searches for the next occupied cell after it.
	   */
	  private int scanSteps = 0;
	
	  /**
	   * Centre of cell (0,0) measured from toScreenX(-1) and toScreenY(1): half the box image size
	   * minus 5.
	   */
	  int gridOriginX;
	  int gridOriginY;

	/**
	 * Opened in loadImages, read by loadRecords and then closed.
	 */
	ScoreStore recordStore;  
	  
	private int screenWidth;
	private int screenHeight;
	/**
	 * Four WAV players indexed 0 to 3 by playSound and stopSound; an entry stays null if creation
	 * failed.
	 */
	private Player[] players;
	/**
	 * Settings handed to the end-of-session manager, rebuilt each time that sequence starts.
	 */
	static Hashtable configHashTable;
	static MIDlet vservMidlet;
	/**
	 * Set before the end-of-session manager is created and cleared nowhere in this class, so every
	 * later exit request returns early.
	 */
	static boolean isEndInstanceRunning;

	public GameCanvas( final MIDlet midlet )
	{		
		this.midlet = midlet;
		// Full-screen mode must be on before getWidth and getHeight, so the stored size covers the
		// whole display.
		setFullScreenMode(true);
		screenWidth = initialWidth = getWidth();
	    screenHeight = initialHeight = getHeight();
	    
	    // State 0 makes paint show mainBackground for the first 40 frames.
	    GameState.state = 0;	    	    
	    try
		{	
	    	// loadImages also creates the renderer, the board, the birds and the record data; the
	    	// font and selector strips come after it.
	    	loadImages(); //Loading images Initially	    	
	    	loadFontImages();
	    	loadSelectorImages();
	    	// If loadFontImages, loadSelectorImages or any createPlayer call throws, the empty
	    	// catch swallows it and the remaining players stay null; playSound and stopSound catch
	    	// the errors that follow.
	    	players = new Player[4];
	    	players[0] = Manager.createPlayer(getClass().getResourceAsStream("/col.WAV"), "audio/x-wav");
	    	players[1] = Manager.createPlayer(getClass().getResourceAsStream("/bird2.wav"), "audio/x-wav");
	    	players[2] = Manager.createPlayer(getClass().getResourceAsStream("/bird0.wav"), "audio/x-wav");
	    	players[3] = Manager.createPlayer(getClass().getResourceAsStream("/bird1.wav"), "audio/x-wav");
		}
		catch ( Exception ex )
		{

		}
	}
  
	//Load All Images
	private void loadImages()
	{
	    try
	    {
	    	// The renderer is made first because initLevel, called near the end, converts grid
	    	// coordinates through it.
	    	renderer = new GameRenderer(this);
	    	
	    	mainBackground = loadImage("mano.jpg"); // menu	    	
	    	boxImage = loadImage("box.jpg"); // Game board	    	
	    	// Three bird sets, picked in paint by bird index % 3.
	    	birdHeads = new Image[3];
	    	birdCircles = new Image[3][4];
	    	birdBackImages = new Image[3][4];
	    	
		    birdHeads[0] = loadImage("bird0.png");	    
		    birdHeads[1] = loadImage("bird1.png");
		    birdHeads[2] = loadImage("bird2.png");				    	
			
	        birdCircles[0][0] = loadImage("circle0.png");	        
	        // Index 0 is the loaded image and 1 to 3 are its three rotations. birdDirection 0
	        // to 3 picks among them.
	        birdCircles[0][1] = transformImage(birdCircles[0][0],3);
	        birdCircles[0][2] = transformImage(birdCircles[0][0],5);
	        birdCircles[0][3] = transformImage(birdCircles[0][0],6);
	        
	        birdCircles[1][0] = loadImage("circle1.png");	        
		    birdCircles[1][1] = transformImage(birdCircles[1][0],3);
		    birdCircles[1][2] = transformImage(birdCircles[1][0],5);
		    birdCircles[1][3] = transformImage(birdCircles[1][0],6);
		    
	        birdCircles[2][0] = loadImage("circle2.png");
	        birdCircles[2][1] = transformImage(birdCircles[2][0],3);
	        birdCircles[2][2] = transformImage(birdCircles[2][0],5);
	        birdCircles[2][3] = transformImage(birdCircles[2][0],6);
	        
	        birdBackImages[0][0] = loadImage("birdbk0.png");
	        birdBackImages[0][1] = transformImage(birdBackImages[0][0],3);
	        birdBackImages[0][2] = transformImage(birdBackImages[0][0],5);
	        birdBackImages[0][3] = transformImage(birdBackImages[0][0],6);
	        
	        birdBackImages[1][0] = loadImage("birdbk1.png");
	        birdBackImages[1][1] = transformImage(birdBackImages[1][0],3);
	        birdBackImages[1][2] = transformImage(birdBackImages[1][0],5);
	        birdBackImages[1][3] = transformImage(birdBackImages[1][0],6);
	        
	        birdBackImages[2][0] = loadImage("birdbk2.png");
	        birdBackImages[2][1] = transformImage(birdBackImages[2][0],3);
	        birdBackImages[2][2] = transformImage(birdBackImages[2][0],5);
	        birdBackImages[2][3] = transformImage(birdBackImages[2][0],6);
	        
	        // The right arrows are 180-degree turns of the left arrow images, so only left files
	        // are loaded.
	        leftArrows = new Image[2];
	        leftArrows[0] = loadImage("left0.png");
	        leftArrows[1] = loadImage("left1.png");
	        
	        rightArrows = new Image[2];
	        rightArrows[0] = transformImage(leftArrows[0],3);
	        rightArrows[1] = transformImage(leftArrows[1],3);
	        
	        achievementImage = loadImage("achi.png");
	        playedTimeImage = loadImage("playedtime.png");
	        
	        splashImage = loadImage("splash.jpg"); //Splash Screen	        
	        // Three sets of five word images, picked by the renderer's wordSet % 3 during the
	        // cloud effect.
	        wordImagesA = new Image[5];
	        wordImagesB = new Image[5];
	        wordImagesC = new Image[5];	        
		        for (int i = 0; i < 5; i++)
		        {	    	    

			        // File names run w0 to w4, w10 to w14 and w20 to w24.
			        wordImagesA[i] = loadImage("w" + i + ".png");
			        wordImagesB[i] = loadImage("w1" + i + ".png");			        
			        wordImagesC[i] = loadImage("w2" + i + ".png");
		        }
	        levelBackground = loadImage("levelbg.png"); //Level Selection Board	        	        
	        nestImages = new Image[2];
	        nestImages[0] = loadImage("nest0.png"); //Nest
	        nestImages[1] = loadImage("nest1.png");	        
	        buttonImage = loadImage("button.png"); //Menu Bar	
	        backButtons = new Image[2];
	        backButtons[0] = loadImage("back0.png"); //Back Button
	        backButtons[1] = loadImage("back1.png");
	        boardImage = loadImage("board.png"); // Menu Board
	        menuButton = loadImage("menubutton.png"); //In Game Menu Button	        
	        playButtons = new Image[2];
	        playButtons[0] = loadImage("play0.png");
	        playButtons[1] = loadImage("play1.png");	        
	        optionButtons = new Image[2];
	        optionButtons[0] = loadImage("option0.png");
	        optionButtons[1] = loadImage("option1.png");	        
	        helpButtons = new Image[2];
	        helpButtons[0] = loadImage("help0.png");
	        helpButtons[1] = loadImage("help1.png");	        
	        aboutusButtons = new Image[2];
	        aboutusButtons[0] = loadImage("aboutus0.png");
	        aboutusButtons[1] = loadImage("aboutus1.png");	        
	        exitButtons = new Image[2];
	        exitButtons[0] = loadImage("exit0.png");
	        exitButtons[1] = loadImage("exit1.png");	        
	        aboutusText = loadImage("aboutus_text.jpg");	        
	        timezoneButtons = new Image[2];
	        timezoneButtons[0] = loadImage("timezone0.png");
	        timezoneButtons[1] = loadImage("timezone1.png");	        
	        arcadeButtons = new Image[2];
	        arcadeButtons[0] = loadImage("arcade0.png");
	        arcadeButtons[1] = loadImage("arcade1.png");
	        
	        modeImage = loadImage("mode.png");	        
	        modeButtons = new Image[2];
	        modeButtons[0] = loadImage("menu2.png");
	        modeButtons[1] = loadImage("menu22.png");
	        
	        boardImage2 = loadImage("board2.png");	        
	        retryButtons = new Image[2];
	        retryButtons[0] = loadImage("retry0.png");
	        
	        resetButtons = new Image[2];
	        resetButtons[0] = loadImage("reset0.png");
	        resetButtons[1] = loadImage("reset1.png");	        
	        levelImage = loadImage("level.png");
	        highScoreImage = loadImage("highscore.png");
	        scoreImage = loadImage("score.png");	        
	        pauseButtons = new Image[2];
	        pauseButtons[0] = loadImage("pause0.png");
	        
	        levelDoneImage = loadImage("leveldone.png");
	        failedImage = loadImage("failed.png");	        
	        nextButtons = new Image[2];
	        nextButtons[0] = loadImage("next0.png");
	        nextButtons[1] = loadImage("next1.png");	        
	        pauseBoard = loadImage("pauseboard.png");	        
	        resumeButtons = new Image[2];
	        resumeButtons[0] = loadImage("resume0.png");
	        resumeButtons[1] = loadImage("resume1.png");	        
	        menuButtons = new Image[2];
	        menuButtons[0] = loadImage("menu0.png");	     
	        menuButtons[1] = loadImage("menu1.png");	        
	        soundButtons = new Image[2];	        
	        soundButtons[0] = loadImage("soundon.png");	        
	        soundButtons[1] = loadImage("soundeffect1.png");	        
	        bigButton = loadImage("bigbu.png");	        
	        crossImage = loadImage("cross.png");
	        panelSmall = loadImage("panelSmall.png");
	        panelBig = loadImage("panelbig.png");
	        timeImage = loadImage("time.png");	        
	        helpImage = loadImage("help.jpg");
	        levelTitle = loadImage("thlevel.png");
	        newHighImage = loadImage("newhigh.png");
	        congratsImage = loadImage("congra.png");	        
	        cloudImages = new Image[4];	        
	        	for (int i = 0; i < 4; i++)
	        	{	    	    
	        		cloudImages[i] = loadImage("cloud" + i  + ".png");	    	    
	        	}
	        	
		        // Each part has three sets. Masks and noses of all three sets come from the same
		        // files, while tails and wings have per-set files.
		        maskImagesA = new Image[6][4];
		        maskImagesB = new Image[6][4];
		        maskImagesC = new Image[6][4];		        
		        noseImagesA = new Image[3][4];
		        noseImagesB = new Image[3][4];
		        noseImagesC = new Image[3][4];		        
		        tailImagesA = new Image[9][4];
		        tailImagesB = new Image[9][4];
		        tailImagesC = new Image[9][4];		        
		        wingImagesA = new Image[8][4];
		        wingImagesB = new Image[8][4];
		        wingImagesC = new Image[8][4];
		        
		        // One loop of 8 fills the eight tail and wing frames; the i < 6 and i < 3 guards
		        // stop at the six mask and three nose frames.
		        for (int i = 0; i < 8; i++)
		        {
		        	if(i < 6)
		        	{
		        		maskImagesA[i][0] = loadImage("mask" + i + ".png");
		        		maskImagesA[i][1] = transformImage(maskImagesA[i][0],3);
		        		maskImagesA[i][2] = transformImage(maskImagesA[i][0],5);
		        		maskImagesA[i][3] = transformImage(maskImagesA[i][0],6);
		        		
		        		maskImagesB[i][0] = loadImage("mask" + i + ".png");
		        		maskImagesB[i][1] = transformImage(maskImagesB[i][0],3);
		        		maskImagesB[i][2] = transformImage(maskImagesB[i][0],5);
		        		maskImagesB[i][3] = transformImage(maskImagesB[i][0],6);
		        		
		        		maskImagesC[i][0] = loadImage("mask" + i + ".png");
		        		maskImagesC[i][1] = transformImage(maskImagesC[i][0],3);
		        		maskImagesC[i][2] = transformImage(maskImagesC[i][0],5);
		        		maskImagesC[i][3] = transformImage(maskImagesC[i][0],6);
		        	}
		        	
		        	if(i < 3)
		        	{
		        		noseImagesA[i][0] = loadImage("nose" + i + ".png");
		        		noseImagesA[i][1] = transformImage(noseImagesA[i][0],3);
		        		noseImagesA[i][2] = transformImage(noseImagesA[i][0],5);
		        		noseImagesA[i][3] = transformImage(noseImagesA[i][0],6);
		        		
		        		noseImagesB[i][0] = loadImage("nose" + i + ".png");
		        		noseImagesB[i][1] = transformImage(noseImagesB[i][0],3);
		        		noseImagesB[i][2] = transformImage(noseImagesB[i][0],5);
		        		noseImagesB[i][3] = transformImage(noseImagesB[i][0],6);
		        		
		        		noseImagesC[i][0] = loadImage("nose" + i + ".png");
		        		noseImagesC[i][1] = transformImage(noseImagesC[i][0],3);
		        		noseImagesC[i][2] = transformImage(noseImagesC[i][0],5);
		        		noseImagesC[i][3] = transformImage(noseImagesC[i][0],6);
		        	}
		        	
		        	tailImagesA[i][0] = loadImage("tail0" + i + ".png");
		        	tailImagesA[i][1] = transformImage(tailImagesA[i][0],3);
		        	tailImagesA[i][2] = transformImage(tailImagesA[i][0],5);
		        	tailImagesA[i][3] = transformImage(tailImagesA[i][0],6);
		        	
		        	tailImagesB[i][0] = loadImage("tail1" + i + ".png");
		        	tailImagesB[i][1] = transformImage(tailImagesB[i][0],3);
		        	tailImagesB[i][2] = transformImage(tailImagesB[i][0],5);
		        	tailImagesB[i][3] = transformImage(tailImagesB[i][0],6);
		        	
		        	tailImagesC[i][0] = loadImage("tail2" + i + ".png");
		        	tailImagesC[i][1] = transformImage(tailImagesC[i][0],3);
		        	tailImagesC[i][2] = transformImage(tailImagesC[i][0],5);
		        	tailImagesC[i][3] = transformImage(tailImagesC[i][0],6);
		        	
		        	wingImagesA[i][0] = loadImage("wing0" + i + ".png");
		        	wingImagesA[i][1] = transformImage(wingImagesA[i][0],3);
		        	wingImagesA[i][2] = transformImage(wingImagesA[i][0],5);
		        	wingImagesA[i][3] = transformImage(wingImagesA[i][0],6);
		        	
		        	wingImagesB[i][0] = loadImage("wing1" + i + ".png");
		        	wingImagesB[i][1] = transformImage(wingImagesB[i][0],3);
		        	wingImagesB[i][2] = transformImage(wingImagesB[i][0],5);
		        	wingImagesB[i][3] = transformImage(wingImagesB[i][0],6);
		        	
		        	wingImagesC[i][0] = loadImage("wing2" + i + ".png");
		        	wingImagesC[i][1] = transformImage(wingImagesC[i][0],3);
		        	wingImagesC[i][2] = transformImage(wingImagesC[i][0],5);
		        	wingImagesC[i][3] = transformImage(wingImagesC[i][0],6);
		        }
		        
		        // Tail frame 8 is loaded from its own file per set and completes the nine-frame
		        // tail arrays; paint uses it only for the hovered bird.
		        tailImagesA[8][0] = loadImage("tail004.png");
		    	tailImagesA[8][1] = transformImage(tailImagesA[8][0],3);
		    	tailImagesA[8][2] = transformImage(tailImagesA[8][0],5);
		    	tailImagesA[8][3] = transformImage(tailImagesA[8][0],6);
		    	
		    	tailImagesB[8][0] = loadImage("tail104.png");
		    	tailImagesB[8][1] = transformImage(tailImagesB[8][0],3);
		    	tailImagesB[8][2] = transformImage(tailImagesB[8][0],5);
		    	tailImagesB[8][3] = transformImage(tailImagesB[8][0],6);
		    	
		    	tailImagesC[8][0] = loadImage("tail204.png");
		    	tailImagesC[8][1] = transformImage(tailImagesC[8][0],3);
		    	tailImagesC[8][2] = transformImage(tailImagesC[8][0],5);
		    	tailImagesC[8][3] = transformImage(tailImagesC[8][0],6);
	         
		     countdownImages = new Image[4];
		     countdownImages[0] = loadImage("01.png");
		     countdownImages[1] = loadImage("02.png");
		     countdownImages[2] = loadImage("03.png");
		     countdownImages[3] = loadImage("go.png");

		     //Initializing Spark	
		     sparkPool = new Spark[500];
		     for ( int i = 0; i < sparkPool.length; i++ )
		     {
		    	 sparkPool[ i ] = new Spark( );
		     }

		     // Holds the stage grids that initLevel, loadLevelLayout and resetLevel copy into
		     // gridLayout.
		     levelData = new LevelData();
		     birds = new Bird[ 15 ];
		     
		     for ( int i = 0; i < birds.length; i++ )
		     {
		    	 birds[ i ] = new Bird( );
		     }
		     cells = new Bird[ 7 ][ 7 ];
		    		     
		     for (int i = 0; i < 7; i++)
			 {
			     for (int j = 0; j < 7; j++)
			     {
			    	 cells[i][j] = new Bird();
			     }
			 }
		     pulse = new Spark(); 
			 
		    // initLevel reads boxImage, cells, birds, levelData and the renderer, all created
		    // above.
		    initLevel();

		     sparkPool = new Spark[ 500 ];

		     for ( int i = 0; i < sparkPool.length; i++ )
		     {
		    	 sparkPool[ i ] = new Spark( );
		     }
	         
	         //Initialize Game 
	         GameState.state = 0;
	         
	         
	         // loadRecords fills levelStars and unlockedLevels from this store.
	         recordStore = new ScoreStore();
		     loadRecords();
	      }
	      catch ( Exception ex )
	      {
	    	  System.out.println("Crashed Hereeeeee  ");
	      }
	   }
	
	private void loadFontImages()
	{
		digitImages = new Image[10];
	    whiteDigitImages = new Image[10];
	    // The strip is cut into ten equal cells: for a 100-pixel strip digit d starts at d * 100 /
	    // 10 = 10d and is 10 pixels wide.
	    Image yellow_nums = loadImage("fontstrip.png");
	    for (int i = 0; i < digitImages.length; i++)
	    {
	        digitImages[i] = Image.createImage(yellow_nums,i * yellow_nums.getWidth() / digitImages.length, 0, yellow_nums.getWidth() / digitImages.length,yellow_nums.getHeight(), Sprite.TRANS_NONE);
	    }
	    Image white_nums = loadImage("fontwhite.png");
	    for (int i = 0; i < whiteDigitImages.length; i++)
	    {
	    	whiteDigitImages[i] = Image.createImage(white_nums,i * white_nums.getWidth() / whiteDigitImages.length, 0, white_nums.getWidth() /whiteDigitImages.length, white_nums.getHeight(),Sprite.TRANS_NONE);
	    }
	}
	
	private void loadSelectorImages()
	{
		 selectorImages = new Image[2];
	     nestSelectors = new Image[2];
	     
	     // Each selector strip is split into two halves, giving the two animation frames paint
	     // alternates.
	     Image button_sel = loadImage("Selector.png");
	          
	     for(int j = 0; j < selectorImages.length; j++)
	     {
	    	 selectorImages[j] = Image.createImage(button_sel,j * button_sel.getWidth() / selectorImages.length,0, button_sel.getWidth() / selectorImages.length,button_sel.getHeight(),Sprite.TRANS_NONE);
	     }
	          
	     //Nest Selector
	     Image button_nst = loadImage("nestsel.png");
	     for(int k = 0; k < nestSelectors.length; k++)
	     {	    	 
	    	 nestSelectors[k] =  Image.createImage(button_nst,k * button_nst.getWidth() / nestSelectors.length,0, button_nst.getWidth() / nestSelectors.length,button_nst.getHeight(),Sprite.TRANS_NONE);
	     }
	}
	
	//User input methods
	public final void pointerPressed(int x, int y)
  	{
		// The press is routed by state: the main menu handles it itself, states 16 and 17 use the
		// corner handler, every other state goes to the renderer with type 0.
		pointerDown = true;
      	if (GameState.state == 1)
      	{
      		onMenuPointer(0, x, y);
      	}
      	else if(GameState.state != 16 && GameState.state != 17)
      	{
      		renderer.handlePointer(0, x, y);
      	}
      	else onCornerPointer(0, x, y);
  	}

  	protected final void pointerDragged(int x, int y)
  	{
  		// Drags go to the renderer in every state, including the main menu, with type 1.
  		renderer.handlePointer(1, x, y);
  	}

  	public final void pointerReleased(int x, int y)
  	{
  		// Same routing as pointerPressed, with type 2; pointerDown is left set here.
  		if (GameState.state == 1)
  		{
  			onMenuPointer(2, x, y);
  		}
  		else if(GameState.state != 16 && GameState.state != 17)
      	{
  			renderer.handlePointer(2, x, y);
      	}
  		else onCornerPointer(2, x, y);
  	}

  	protected final void keyReleased(int keyCode)
  	{
  		
  	}
  	
   	public final void paint(Graphics g)
   	{
  		// Until loadImages has made the renderer nothing is drawn, which covers failures before it
  		// is created.
  		if (renderer != null)
  		{
  			GameRenderer view = renderer;
  			switch (GameState.state)
  			{
  				// Shows mainBackground for 40 frames, then hands over to the splash state. frame
  				// is not reset, so state 18 continues from 40 and shows the splash for 40 more
  				// frames.
  				case 0:
  					if (view.frame < 40)
  					{
  						g.drawImage(view.game.mainBackground, view.toScreenX(0.0f), view.toScreenY(0.0f), 3);
  						view.frame++;
  						return;
  					}
  					GameState.state = 18;
  					return;
  				// Three stacked buttons at toScreenY(0.44) + k * (menuButton height + 15) + 5 for
  				// k = 0 to 2; with a 40-pixel button they are 55 pixels apart.
  				case 1:
  				{
  					g.drawImage(view.game.boardImage, view.toScreenX(0.0f), view.toScreenY(0.0f), 3);
  					for (int i = 0; i < 3; i++)
  					{
  						switch (i)
  						{
  							case 0:
  								g.drawImage(view.game.menuButton, view.toScreenX(0.0f), view.toScreenY(0.44f) + 0 * (view.game.menuButton.getHeight() + 15) + 5, 3);
  								g.drawImage(view.game.playButtons[0], view.toScreenX(0.0f), view.toScreenY(0.44f) + 0 * (view.game.menuButton.getHeight() + 15) + 5, 3);
  								break;
  							case 1:
  								g.drawImage(view.game.menuButton, view.toScreenX(0.0f), view.toScreenY(0.44f) + 1 * (view.game.menuButton.getHeight() + 15) + 5, 3);
  								g.drawImage(view.game.optionButtons[0], view.toScreenX(0.0f), view.toScreenY(0.44f) + 1 * (view.game.menuButton.getHeight() + 15) + 5, 3);
  								break;
  							default:
  								g.drawImage(view.game.menuButton, view.toScreenX(0.0f), view.toScreenY(0.44f) + 2 * (view.game.menuButton.getHeight() + 15) + 5, 3);
  								g.drawImage(view.game.exitButtons[0], view.toScreenX(0.0f), view.toScreenY(0.44f) + 2 * (view.game.menuButton.getHeight() + 15) + 5, 3);
  								break;
  						}
  					}
  					// The highlight uses menuSelection - 1 as k, so a menuSelection of 0
  					// highlights nothing.
  					switch (view.game.menuSelection)
  					{
  						case 1:
  							g.drawImage(view.game.playButtons[1], view.toScreenX(0.0f), view.toScreenY(0.44f) + (view.game.menuSelection - 1) * (view.game.menuButton.getHeight() + 15) + 5, 3);
  							break;
  						case 2:
  							g.drawImage(view.game.optionButtons[1], view.toScreenX(0.0f), view.toScreenY(0.44f) + (view.game.menuSelection - 1) * (view.game.menuButton.getHeight() + 15) + 5, 3);
  							break;
  						case 3:
  							g.drawImage(view.game.exitButtons[1], view.toScreenX(0.0f), view.toScreenY(0.44f) + (view.game.menuSelection - 1) * (view.game.menuButton.getHeight() + 15) + 5, 3);
  							break;
  					}
  					return;
  				}
  				case 2:
  				case 4:
  				case 10:
  				case 11:
  				case 12:
  				case 13:
  				{
  					// Only during play does paint advance the renderer's game logic; the other
  					// states in this group draw the board as it stands.
  					if (GameState.state == 10)
  					{
  						view.update();
  					}
  					// turnCount rises on every resetLevel, so the colour cycles red, purple, blue,
  					// magenta across restarts.
  					switch (view.game.turnCount % 4)
  					{
  						case 0:
  							g.setColor(255, 0, 0);
  							break;
  						case 1:
  							g.setColor(102, 0, 204);
  							break;
  						case 2:
  							g.setColor(0, 0, 255);
  							break;
  						case 3:
  							g.setColor(255, 0, 255);
  							break;
  					}
  					g.fillRect(0, 0, screenWidth, screenHeight);
  					for (int i = 0; i < view.game.gridRows; i++)
  					{
  						for (int j = 0; j < view.game.gridCols; j++)
  						{
  							// A grid cell is drawn only while it is moving. hoveredBird is copied
  							// into lastHit and then cleared, so the moving cell keeps the colour
  							// of the launched bird.
  							if (view.game.gridLayout[i][j] != 0 && (view.game.cells[i][j].velocityX != 0.0f || view.game.cells[i][j].velocityY != 0.0f))
  							{
  								if (view.game.hoveredBird != -1)
  								{
  									view.lastHit = view.game.hoveredBird;
  								}
  								view.game.hoveredBird = -1;
  								g.drawImage(view.game.birdCircles[view.lastHit % 3][view.game.birdDirection], (int) view.game.cells[i][j].x, (int) view.game.cells[i][j].y, 3);
  							}
  						}
  					}
  					// Cell centre: for a 40 by 40 box image gridOriginX is 15 and cells step by
  					// 28, so column 3 sits at toScreenX(-1) + 15 + 84 = toScreenX(-1) + 99. The
  					// 12-pixel overlap makes neighbouring boxes share edges.
  					int cursorX = view.toScreenX(-1.0f) + view.game.gridOriginX + view.game.cursorCol * (view.game.boxImage.getWidth() - 12);
  					int cursorY = view.toScreenY(1.0f) + view.game.gridOriginY + view.game.cursorRow * (view.game.boxImage.getHeight() - 12);
  					// The cursor is hidden while a pointer is in use and while the selected bird
  					// is moving.
  					if (!view.game.pointerDown)
  					{
  						if (view.game.selectedBird != -1)
  						{
  							if (view.game.birds[view.game.selectedBird].velocityX == 0.0f && view.game.birds[view.game.selectedBird].velocityY == 0.0f)
  							{
  								g.drawImage(view.game.selectorImages[view.wingFrameB % view.game.selectorImages.length], cursorX, cursorY, 3);
  							}
  						}
  						else
  						{
  							g.drawImage(view.game.selectorImages[view.wingFrameB % view.game.selectorImages.length], cursorX, cursorY, 3);
  						}
  					}
  					// Birds are drawn in index order over the cells, so later birds cover earlier
  					// ones.
  					for (int i = 0; i < view.game.birdCount; i++)
  					{
  						Bird bird = view.game.birds[i];
  						// The hovered bird gets a back image under its body, turned to
  						// birdDirection.
  						if (!bird.removed && i == view.game.hoveredBird)
  						{
  							g.drawImage(view.game.birdBackImages[i % 3][view.game.birdDirection], (int) bird.x, (int) bird.y, 3);
  						}
  						if (!bird.removed)
  						{
  							if (i != view.game.hoveredBird)
  							{
  								if (i != view.hintBall)
  								{
  									// The pulse is stepped once for each idle, non-hint bird, so
  									// with five such birds its size moves 0.005 per frame.
  									if (GameState.state == 10)
  									{
  										// pulse size swings between 0.1 and 0.15
  										Spark spark = view.game.pulse;
  										if (!spark.growing)
  										{
  											spark.size -= 0.001f;
  											if (spark.size <= 0.1f)
  											{
  												spark.growing = true;
  											}
  										}
  										if (spark.growing)
  										{
  											spark.size += 0.001f;
  											if (spark.size >= 0.15f)
  											{
  												spark.growing = false;
  											}
  										}
  									}
  									// Idle birds use frame counters modulo 8, 4, 2 and 7, one
  									// below the array sizes, and face their own random variant.
  									switch (i % 3)
  									{
  										case 0:
  											g.drawImage(view.game.birdHeads[0], (int) bird.x, (int) bird.y, 3);
  											g.drawImage(view.game.tailImagesA[view.tailFrameA % 8][bird.variant], (int) bird.x, (int) bird.y, 3);
  											g.drawImage(view.game.maskImagesA[view.maskFrameA % 4][bird.variant], (int) bird.x, (int) bird.y, 3);
  											g.drawImage(view.game.noseImagesA[view.noseFrameA % 2][bird.variant], (int) bird.x, (int) bird.y, 3);
  											g.drawImage(view.game.wingImagesA[view.wingFrameA % 7][bird.variant], (int) bird.x, (int) bird.y, 3);
  											break;
  										case 1:
  											g.drawImage(view.game.birdHeads[1], (int) bird.x, (int) bird.y, 3);
  											g.drawImage(view.game.tailImagesB[view.tailFrameB % 8][bird.variant], (int) bird.x, (int) bird.y, 3);
  											g.drawImage(view.game.maskImagesB[view.maskFrameB % 4][bird.variant], (int) bird.x, (int) bird.y, 3);
  											g.drawImage(view.game.noseImagesB[view.noseFrameB % 2][bird.variant], (int) bird.x, (int) bird.y, 3);
  											g.drawImage(view.game.wingImagesB[view.wingFrameB % 7][bird.variant], (int) bird.x, (int) bird.y, 3);
  											break;
  										case 2:
  											g.drawImage(view.game.birdHeads[2], (int) bird.x, (int) bird.y, 3);
  											g.drawImage(view.game.tailImagesC[view.tailFrameC % 8][bird.variant], (int) bird.x, (int) bird.y, 3);
  											g.drawImage(view.game.maskImagesC[view.maskFrameC % 4][bird.variant], (int) bird.x, (int) bird.y, 3);
  											g.drawImage(view.game.noseImagesC[view.noseFrameC % 2][bird.variant], (int) bird.x, (int) bird.y, 3);
  											g.drawImage(view.game.wingImagesC[view.wingFrameC % 7][bird.variant], (int) bird.x, (int) bird.y, 3);
  											break;
  									}
  								}
  								else
  								{
  									switch (i % 3)
  									{
  										case 0:
  											g.drawImage(view.game.birdHeads[0], (int) bird.x, (int) bird.y, 3);
  											g.drawImage(view.game.tailImagesA[view.tailFrameA % 8][bird.variant], (int) bird.x, (int) bird.y, 3);
  											g.drawImage(view.game.maskImagesA[view.maskFrameA % 4][bird.variant], (int) bird.x, (int) bird.y, 3);
  											g.drawImage(view.game.noseImagesA[view.noseFrameA % 2][bird.variant], (int) bird.x, (int) bird.y, 3);
  											g.drawImage(view.game.wingImagesA[view.wingFrameA % 7][bird.variant], (int) bird.x, (int) bird.y, 3);
  											break;
  										case 1:
  											g.drawImage(view.game.birdHeads[1], (int) bird.x, (int) bird.y, 3);
  											g.drawImage(view.game.tailImagesB[view.tailFrameB % 8][bird.variant], (int) bird.x, (int) bird.y, 3);
  											g.drawImage(view.game.maskImagesB[view.maskFrameB % 4][bird.variant], (int) bird.x, (int) bird.y, 3);
  											g.drawImage(view.game.noseImagesB[view.noseFrameB % 2][bird.variant], (int) bird.x, (int) bird.y, 3);
  											g.drawImage(view.game.wingImagesB[view.wingFrameB % 7][bird.variant], (int) bird.x, (int) bird.y, 3);
  											break;
  										case 2:
  											g.drawImage(view.game.birdHeads[2], (int) bird.x, (int) bird.y, 3);
  											g.drawImage(view.game.tailImagesC[view.tailFrameC % 8][bird.variant], (int) bird.x, (int) bird.y, 3);
  											g.drawImage(view.game.maskImagesC[view.maskFrameC % 4][bird.variant], (int) bird.x, (int) bird.y, 3);
  											g.drawImage(view.game.noseImagesC[view.noseFrameC % 2][bird.variant], (int) bird.x, (int) bird.y, 3);
  											g.drawImage(view.game.wingImagesC[view.wingFrameC % 7][bird.variant], (int) bird.x, (int) bird.y, 3);
  											break;
  									}
  								}
  							}
  							else
  							{
  								// The hovered bird always uses the last frame of each part and
  								// faces birdDirection.
  								switch (i % 3)
  								{
  									case 0:
  										g.drawImage(view.game.tailImagesA[8][view.game.birdDirection], (int) bird.x, (int) bird.y, 3);
  										g.drawImage(view.game.maskImagesA[5][view.game.birdDirection], (int) bird.x, (int) bird.y, 3);
  										g.drawImage(view.game.noseImagesA[2][view.game.birdDirection], (int) bird.x, (int) bird.y, 3);
  										g.drawImage(view.game.wingImagesA[7][view.game.birdDirection], (int) bird.x, (int) bird.y, 3);
  										break;
  									case 1:
  										g.drawImage(view.game.tailImagesB[8][view.game.birdDirection], (int) bird.x, (int) bird.y, 3);
  										g.drawImage(view.game.maskImagesB[5][view.game.birdDirection], (int) bird.x, (int) bird.y, 3);
  										g.drawImage(view.game.noseImagesB[2][view.game.birdDirection], (int) bird.x, (int) bird.y, 3);
  										g.drawImage(view.game.wingImagesB[7][view.game.birdDirection], (int) bird.x, (int) bird.y, 3);
  										break;
  									case 2:
  										g.drawImage(view.game.tailImagesC[8][view.game.birdDirection], (int) bird.x, (int) bird.y, 3);
  										g.drawImage(view.game.maskImagesC[5][view.game.birdDirection], (int) bird.x, (int) bird.y, 3);
  										g.drawImage(view.game.noseImagesC[2][view.game.birdDirection], (int) bird.x, (int) bird.y, 3);
  										g.drawImage(view.game.wingImagesC[7][view.game.birdDirection], (int) bird.x, (int) bird.y, 3);
  										break;
  								}
  							}
  						}
  					}
  					// The effect draws the cloud at the target cell, found with the same
  					// 28-pixel-step formula as the cursor, and then moves the word images outward.
  					if (GameState.state == 10 && view.game.selectedTargetY != -1.0f && view.game.birdLaunched)
  					{
  						g.drawImage(view.game.cloudImages[view.cloudFrame],
  								(int) (view.toScreenX(-1.0f) + view.game.gridOriginX + view.game.selectedTargetX * (view.game.boxImage.getWidth() - 12)),
  								(int) (view.toScreenY(1.0f) + view.game.gridOriginY + view.game.selectedTargetY * (view.game.boxImage.getHeight() - 12)),
  								3);
  						switch (view.wordSet % 3)
  						{
  							case 0:
  								// Each word is drawn with the pulse angle before and after step.
  								// Word 0 drifts left, 1 right, 2 up, 3 down and 4 right, by the
  								// pulse drift per frame.
  								for (int i = 0; i < 5; i++)
  								{
  									g.drawImage(rotateImage(view.game.wordImagesA[i], view.game.pulse.angle), (int) view.game.birdX[i], (int) view.game.birdY[i], 3);
  									view.game.pulse.step();
  									if (i % 2 == 0 && i != 4)
  									{
  										g.drawImage(rotateImage(view.game.wordImagesA[i], view.game.pulse.angle), (int) view.game.birdX[i], (int) view.game.birdY[i], 3);
  										if (i == 0) view.game.birdX[i] -= view.game.pulse.driftX;
  										if (i == 2) view.game.birdY[i] -= view.game.pulse.driftY;
  									}
  									else
  									{
  										g.drawImage(rotateImage(view.game.wordImagesA[i], view.game.pulse.angle), (int) view.game.birdX[i], (int) view.game.birdY[i], 3);
  										if (i == 1) view.game.birdX[i] += view.game.pulse.driftX;
  										if (i == 3) view.game.birdY[i] += view.game.pulse.driftY;
  										if (i == 4) view.game.birdX[i] += view.game.pulse.driftX;
  									}
  								}
  								break;
  							case 1:
  								for (int i = 0; i < 5; i++)
  								{
  									g.drawImage(rotateImage(view.game.wordImagesB[i], view.game.pulse.angle), (int) view.game.birdX[i], (int) view.game.birdY[i], 3);
  									view.game.pulse.step();
  									if (i % 2 == 0 && i != 4)
  									{
  										g.drawImage(rotateImage(view.game.wordImagesB[i], view.game.pulse.angle), (int) view.game.birdX[i], (int) view.game.birdY[i], 3);
  										if (i == 0) view.game.birdX[i] -= view.game.pulse.driftX;
  										if (i == 2) view.game.birdY[i] -= view.game.pulse.driftY;
  									}
  									else
  									{
  										g.drawImage(rotateImage(view.game.wordImagesB[i], view.game.pulse.angle), (int) view.game.birdX[i], (int) view.game.birdY[i], 3);
  										if (i == 1) view.game.birdX[i] += view.game.pulse.driftX;
  										if (i == 3) view.game.birdY[i] += view.game.pulse.driftY;
  										if (i == 4) view.game.birdX[i] += view.game.pulse.driftX;
  									}
  								}
  								break;
  							case 2:
  								for (int i = 0; i < 5; i++)
  								{
  									g.drawImage(rotateImage(view.game.wordImagesC[i], view.game.pulse.angle), (int) view.game.birdX[i], (int) view.game.birdY[i], 3);
  									view.game.pulse.step();
  									if (i % 2 == 0 && i != 4)
  									{
  										g.drawImage(rotateImage(view.game.wordImagesC[i], view.game.pulse.angle), (int) view.game.birdX[i], (int) view.game.birdY[i], 3);
  										if (i == 0) view.game.birdX[i] -= view.game.pulse.driftX;
  										if (i == 2) view.game.birdY[i] -= view.game.pulse.driftY;
  									}
  									else
  									{
  										g.drawImage(rotateImage(view.game.wordImagesC[i], view.game.pulse.angle), (int) view.game.birdX[i], (int) view.game.birdY[i], 3);
  										if (i == 1) view.game.birdX[i] += view.game.pulse.driftX;
  										if (i == 3) view.game.birdY[i] += view.game.pulse.driftY;
  										if (i == 4) view.game.birdX[i] += view.game.pulse.driftX;
  									}
  								}
  								break;
  						}
  						// cloudFrame advances every second frame, so frames 0 to 3 each show for
  						// two frames and the effect ends after 8 frames, when cloudFrame reaches 4
  						// and birdLaunched is cleared.
  						view.cloudTicks++;
  						if (view.cloudTicks % 2 == 0)
  						{
  							view.cloudFrame++;
  						}
  						if (view.cloudFrame == 4)
  						{
  							view.game.birdLaunched = false;
  							view.cloudTicks = 0;
  							view.cloudFrame = 0;
  						}
  					}
  					// The pause board is drawn over the frozen board.
  					if (GameState.state == 4)
  					{
  						view.drawPauseMenu(g);
  					}
  					if (GameState.state == 13 && view.game.gameMode == 1)
  					{
  						// In mode 1 the score counts up by 400 per paint and is capped at
  						// scoreTotal. The level ends only when both the 360 degree spin (90
  						// paints at 4 degrees) and the count-up are done.
  						view.game.scoreAccumulator += 400;
  						// With a scoreTotal of 6000 the count-up ends after 15 frames, while the
  						// spin takes 90, so here the spin sets the length.
  						if (view.game.scoreAccumulator >= view.scoreTotal)
  						{
  							view.game.scoreAccumulator = view.scoreTotal;
  						}
  						view.game.spinAngle += 4;
  						// timeLeft drains by 4 per frame and stops at 0; from 60 it is empty after
  						// 15 frames.
  						view.timeLeft -= 4;
  						if (view.timeLeft <= 0)
  						{
  							view.timeLeft = 0;
  						}
  						if (view.game.spinAngle >= 360 && view.game.scoreAccumulator >= view.scoreTotal)
  						{
  							// Level 30 is the last one and leads to the completion screen; any
  							// other level leads to the level-done board.
  							if (view.game.levelNumber != 30)
  							{
  								GameState.state = 12;
  							}
  							else
  							{
  								GameState.state = 15;
  							}
  						}
  					}
  					// Mode 2 has no score count-up, so only the 90-frame spin decides when it
  					// ends.
  					if (GameState.state == 13 && view.game.gameMode == 2)
  					{
  						view.game.spinAngle += 4;
  						view.timeLeft -= 4;
  						if (view.timeLeft <= 0)
  						{
  							view.timeLeft = 0;
  						}
  						if (view.game.spinAngle >= 360)
  						{
  							if (view.game.modeLevel != 30)
  							{
  								GameState.state = 12;
  							}
  							else
  							{
  								GameState.state = 15;
  							}
  						}
  					}
  					// Failure and level-done boards are drawn over the board, and the HUD comes
  					// after them.
  					if (GameState.state == 2)
  					{
  						g.drawImage(view.game.levelBackground, 0, 0, 0);
  						g.drawImage(view.game.bigButton, view.toScreenX(0.0f), view.toScreenY(0.0f), 3);
  						g.drawImage(view.game.failedImage, view.toScreenX(0.0f), view.toScreenY(0.0f), 3);
  					}
  					if (GameState.state == 12)
  					{
  						g.drawImage(view.game.levelBackground, 0, 0, 0);
  						g.drawImage(view.game.bigButton, view.toScreenX(0.0f), view.toScreenY(0.2f), 3);
  						g.drawImage(view.game.levelDoneImage, view.toScreenX(0.0f), view.toScreenY(0.2f), 3);
  					}
  					if (GameState.state == 10 || GameState.state == 13 || GameState.state == 12 || GameState.state == 2 || GameState.state == 11)
  					{
  						view.drawHud(g);
  					}
  					// Countdown before play: each value lasts 20 frames, and the frame after it
  					// reaches 0 shows the go image and starts play.
  					if (GameState.state == 11)
  					{
  						if (view.game.countdown <= 0)
  						{
  							g.drawImage(view.game.countdownImages[3], view.toScreenX(0.0f), view.toScreenY(0.0f), 3);
  							GameState.state = 10;
  						}
  						view.countdownTicks++;
  						if (view.countdownTicks % 20 == 0)
  						{
  							view.game.countdown--;
  							view.countdownTicks = 0;
  						}
  						if (view.game.countdown != 0)
  						{
  							// The scale shrinks from 49/60 to 31/60 over each 20-frame value, with
  							// index countdown - 1 picking the image for 3, 2 and 1.
  							g.drawImage(scaleImage(view.game.countdownImages[view.game.countdown - 1], (50 - view.countdownTicks) / 60.0f,
  									(50 - view.countdownTicks) / 60.0f), view.toScreenX(0.0f), view.toScreenY(0.0f), 3);
  						}
  					}
  					return;
  				}
  				case 5:
  					view.drawAbout(g);
  					return;
  				// Arcade board at k = 0 with a -5 shift and the second mode board at k = 1 with a
  				// -15 shift, spaced by menuButton height + 30.
  				case 6:
  				{
  					g.drawImage(view.game.boardImage, view.toScreenX(0.0f), view.toScreenY(0.0f), 3);
  					g.drawImage(view.game.buttonImage, view.toScreenX(0.0f), view.toScreenY(0.58f), 3);
  					g.drawImage(view.game.modeImage, view.toScreenX(0.0f), view.toScreenY(0.58f), 3);
  					for (int i = 0; i < 2; i++)
  					{
  						if (i == 0)
  						{
  							g.drawImage(view.game.pauseBoard, view.toScreenX(0.0f), view.toScreenY(0.2f) + 0 * (view.game.menuButton.getHeight() + 30) - 5, 3);
  							g.drawImage(view.game.arcadeButtons[0], view.toScreenX(0.0f), view.toScreenY(0.2f) + 0 * (view.game.menuButton.getHeight() + 30) - 5, 3);
  						}
  						else
  						{
  							g.drawImage(view.game.pauseBoard, view.toScreenX(0.0f), view.toScreenY(0.2f) + 1 * (view.game.menuButton.getHeight() + 30) - 15, 3);
  							g.drawImage(view.game.timezoneButtons[0], view.toScreenX(0.0f), view.toScreenY(0.2f) + 1 * (view.game.menuButton.getHeight() + 30) - 15, 3);
  						}
  					}
  					g.drawImage(view.game.buttonImage, view.toScreenX(0.5f), view.toScreenY(-0.77f), 3);
  					g.drawImage(view.game.modeButtons[0], view.toScreenX(0.5f), view.toScreenY(-0.77f), 3);
  					// Value 3 highlights the top button, but the arrow keys in state 6 cycle only
  					// 1 and 2.
  					switch (view.game.menuSelection)
  					{
  						case 1:
  							g.drawImage(view.game.arcadeButtons[1], view.toScreenX(0.0f), view.toScreenY(0.2f) + (view.game.menuSelection - 1) * (view.game.menuButton.getHeight() + 30) - 5, 3);
  							break;
  						case 2:
  							g.drawImage(view.game.timezoneButtons[1], view.toScreenX(0.0f), view.toScreenY(0.2f) + (view.game.menuSelection - 1) * (view.game.menuButton.getHeight() + 30) - 15, 3);
  							break;
  						case 3:
  							g.drawImage(view.game.modeButtons[1], view.toScreenX(0.5f), view.toScreenY(-0.77f), 3);
  							break;
  					}
  					return;
  				}
  				case 8:
  					view.drawHelp(g);
  					break;
  				case 9:
  					view.drawOptionsMenu(g);
  					return;
  				case 14:
  				{
  					// nestFrame advances every 4 frames, so the nest selector changes frame every
  					// 4 frames.
  					view.frame++;
  					if (view.frame % 4 == 0)
  					{
  						view.nestFrame++;
  					}
  					g.drawImage(view.game.levelBackground, 0, 0, 0);
  					g.drawImage(view.game.leftArrows[0], view.toScreenX(-0.8f), view.toScreenY(0.0f), 3);
  					g.drawImage(view.game.rightArrows[0], view.toScreenX(0.8f), view.toScreenY(0.0f), 3);
  					if (!view.game.pointerDown)
  					{
  						// Ten nests in two rows of five, 20 pixels apart; selectedLevel 7 is
  						// column 2 of the lower row, at toScreenX(-0.67) + 40.
  						g.drawImage(view.game.nestSelectors[view.nestFrame % view.game.nestSelectors.length], view.toScreenX(-0.67f) + view.selectedLevel % 5 * 20,
  								view.selectedLevel < 5 ? view.toScreenY(0.45f) : view.toScreenY(-0.32f), 3);
  					}
  					for (int i = 0; i < 10; i++)
  					{
  						// A nest shows as open when its level number is within unlockedLevels: on
  						// page 1, nest 3 is level 14 and opens once unlockedLevels > 13.
  						if (view.game.unlockedLevels > i + view.game.pageIndex * 10)
  						{
  							g.drawImage(view.game.nestImages[0], view.toScreenX(-0.67f) + i % 5 * 20, i < 5 ? view.toScreenY(0.45f) : view.toScreenY(-0.32f), 3);
  						}
  						else
  						{
  							g.drawImage(view.game.nestImages[1], view.toScreenX(-0.67f) + i % 5 * 20, i < 5 ? view.toScreenY(0.45f) : view.toScreenY(-0.32f), 3);
  						}
  						if (i < 9)
  						{
  							view.drawWhiteDigits(g, view.game.pageIndex * 10 + (i + 1), view.toScreenX(-0.67f) + i % 5 * 20, i < 5 ? view.toScreenY(0.15f) : view.toScreenY(-0.62f));
  						}
  						else
  						{
  							// The tenth nest's label is anchored slightly further left than the
  							// others.
  							view.drawWhiteDigits(g, view.game.pageIndex * 10 + (i + 1), view.toScreenX(-0.69f) + i % 5 * 20, i < 5 ? view.toScreenY(0.15f) : view.toScreenY(-0.62f));
  						}
  					}
  					g.drawImage(view.game.buttonImage, view.toScreenX(0.72f), view.toScreenY(-0.9f), 3);
  					g.drawImage(view.game.backButtons[0], view.toScreenX(0.72f), view.toScreenY(-0.9f), 3);
  					switch (view.game.menuSelection)
  					{
  						case 1:
  							g.drawImage(view.game.leftArrows[1], view.toScreenX(-0.8f), view.toScreenY(0.0f), 3);
  							break;
  						case 2:
  							g.drawImage(view.game.rightArrows[1], view.toScreenX(0.8f), view.toScreenY(0.0f), 3);
  							break;
  						case 3:
  							g.drawImage(view.game.backButtons[1], view.toScreenX(0.72f), view.toScreenY(-0.9f), 3);
  							break;
  					}
  					return;
  				}
  				case 15:
  					view.drawGameCompleted(g);
  					return;
  				// Splash until frame 80, then the main menu; entered with frame 0 from state 16,
  				// or at 40 after the start-up board.
  				case 18:
  					if (view.frame < 80)
  					{
  						g.drawImage(view.game.splashImage, view.toScreenX(0.0f), view.toScreenY(0.0f), 3);
  						view.frame++;
  						return;
  					}
  					GameState.state = 1;
  					return;
  			}
  		}
  	}
   	
   	protected final void keyPressed( int keyCode )
   	{
      	int gameAction = getGameAction( keyCode );
        // A key press brings back the keyboard cursor and selectors hidden by a touch.
        pointerDown = false;
      	// keyCode -6 leaves the failure or level-done board for the menu, pauses play, or calls
      	// openStore in states 16 and 17.
      	if(keyCode == -6)
      	{
           	switch( GameState.state )
           	{
              	case 2:
            	case 12:
                    menuSelection = 1;
                   	renderer.timeLeft = 60;
                   	GameState.state = 1;	                    
                   	break;
                   	
               	// All four sounds are stopped before the pause board opens.
               	case 10:	                   		
	                    stopSound( 0 );
	                    stopSound( 1 );
	                    stopSound( 2 );
	                    stopSound( 3 );
	                    menuSelection = 1;
	                    GameState.state = 4;	                   	
	                   	break;

               	case 16:
               	case 17:
               		openStore();
               		break;
                }
            }
            
         	// keyCode -7 restarts, goes back a screen, or, in states 16 and 17, continues.
         	if(keyCode == -7)
         	{
               	switch(GameState.state)
               	{
                  	case 2:
                	case 12:
                	    // Both boards restart the same level without a countdown; only the
                	    // level-done board also clears continueGame.
                	    if(GameState.state == 12)
                       	{
                		   continueGame = false;
                       	}

                        spinAngle = 0;
                       	wobbleAngle = 0;
                       	wobbleTicks = 0;
                       	spinTicks = 0;
                       	renderer.timeLeft = 60;	                	                    
                       	resetLevel();	                	    
                       	GameState.state = 10;
                       	break;                   	
                   	
                   	case 5:
                    case 8:	                   	
                       	GameState.state = 9;
                       	break;
                       	
                   	case 6:
                   	case 9:
                   	case 14:
                   		renderer.selectedLevel = 0;
                   		GameState.state = 1;
                   		break;
                   	
                   	// Restarts the current level in place.
                   	case 10:
                   		resetLevel();                   		
                   		// Restarting a level in progress refills timeLeft only in mode 1.
                   		if(gameMode == 1) renderer.timeLeft = 60;
                   		renderer.game.wobbleAngle = 0;
                   		GameState.state = 10; 
                   		break;
                   		
                   	case 16:
                   	case 17:
                   		if (keyCode == -7)
                   		{
                   			if (GameState.state == 16)
                   			{
                   				renderer.frame = 0;
                   				GameState.state = 18;
                   			}
                   			if (GameState.state == 17)
                   			{
                   				// The static flag lets this run at most once; the config table is
                   				// handed to the manager, and showAtEnd is called on it.
                   				vservMidlet = midlet;
                   				if (isEndInstanceRunning) return;
                   				isEndInstanceRunning = true;
                   				configHashTable = new Hashtable();
                   				configHashTable.put("staticAdOnlyOnFailure", "false");
                   				configHashTable.put("viewMandatory", "true");
                   				configHashTable.put("zoneId", "YOUR_ZONE_ID");
                   				configHashTable.put("showAt", "both");
                   				configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
                   				configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
                   				configHashTable.put("staticAdPosition", "0");
                   				configHashTable.put("staticAdTemplate", "staticAd_end.txt");
                   				configHashTable.put("showAds", "true");
                   				new VservManager(vservMidlet, configHashTable).showAtEnd();
                   				return;
                   			}
                   		}
                   		break;
                   	default:
                   		
                   		break;
                }

            	// Screens left through -7 start with the first item highlighted; play keeps its
            	// value.
            	if(GameState.state != 10)
            	{
                	menuSelection = 1;  
            	}
            }

            // Arrow keys move the highlight on menus, select and launch birds in play, and move
            // the level selector.
            switch(gameAction)
            {            
               case ( Canvas.UP ):
               case ( Canvas.LEFT ):
               case ( Canvas.RIGHT ):
               case ( Canvas.DOWN ):
               
                  switch( GameState.state )
                  {
                     case 1:
                    	 if (gameAction == Canvas.DOWN)
                         {
                             menuSelection++;
                             // The main menu cycles through its three items.
                             if (menuSelection > 3) menuSelection = 1;
                         }
                         if (gameAction == Canvas.UP)
                         {
                             menuSelection--;
                             if (menuSelection <= 0) menuSelection = 3;
                         }
                    	break;
                        case 4:
                            if (gameAction == Canvas.DOWN)
                            {
                                menuSelection++;
                                if (menuSelection > 3) menuSelection = 1;
                            }
                            if (gameAction == Canvas.UP)
                            {
                                menuSelection--;
                                if (menuSelection <= 0) menuSelection = 3;
                            }
                            break;
                        // The mode screen has two items, so the selection wraps at 2.
                        case 6:
                            if (gameAction == Canvas.DOWN)
                            {
                                menuSelection++;
                                if (menuSelection > 2) menuSelection = 1;
                            }
                            if (gameAction == Canvas.UP)
                            {
                                menuSelection--;
                                if (menuSelection <= 0) menuSelection = 2;
                            }
                            break;
                        case 9:
                            if (gameAction == Canvas.DOWN)
                            {
                                menuSelection++;
                                if (menuSelection > 3) menuSelection = 1;
                            }
                            if (gameAction == Canvas.UP)
                            {
                                menuSelection--;
                                if (menuSelection <= 0) menuSelection = 3;
                            }
                            break;
                        // Every arrow press first clears the selection and launch flags, then
                        // reselects from the cursor position.
                        case 10:
                        	hoveredBird = -1;
                        	selectedBird = -1;
                        	targetFound = false;
                        	int mouseX = renderer.toScreenX(-1.0f) + renderer.game.gridOriginX+ renderer.game.cursorCol * (renderer.game.boxImage.getWidth() - 12); 
            				int mouseY = renderer.toScreenY(1.0f) + renderer.game.gridOriginY+ renderer.game.cursorRow * (renderer.game.boxImage.getHeight() - 12);
                            // A bird is chosen only if it and the cursor cell are at rest, the
                            // cell is occupied and no launch effect is playing. If several birds
                            // match, the last index wins.
                            if (renderer.game.cursorCol != -1 && renderer.game.cursorRow != -1)
                            {
            		        for (int i = 0; i < renderer.game.birdCount; i++)
            		        {
            		            // hitTest receives the cursor cell centre, half the box size minus
            		            // 10 as the extents, and 5.0f as the last argument.
            		            if ((GameRenderer.hitTest(renderer.game.birds[i].x, renderer.game.birds[i].y, renderer.game.boxImage.getWidth() / 2 - 10, renderer.game.boxImage.getHeight() / 2 - 10, mouseX, mouseY, 5.0f)) && renderer.game.birds[i].velocityX == 0 && renderer.game.birds[i].velocityY == 0 && renderer.game.gridLayout[renderer.game.cursorRow][renderer.game.cursorCol] != 0 && renderer.game.cells[renderer.game.cursorRow][renderer.game.cursorCol].velocityX == 0 && renderer.game.cells[renderer.game.cursorRow][renderer.game.cursorCol].velocityY == 0 && !renderer.game.birdLaunched)
            		            {
            		                renderer.game.selectedBird = i;
            		            }
            		        }
            		        
                        }
                        // A launch needs both a selected bird and a slowTimer above 10. Only one of
                        // the four direction branches runs, because gameAction holds a single
                        // value.
                        if(selectedBird >= 0 && renderer.slowTimer > 10)
                        {
                        	// The launch sets velocity along one axis at GameState.birdSpeed and
                        	// records the direction for the images, the renderer and
                        	// directionCode.
                        	if(gameAction == Canvas.RIGHT)
                            {
                        		targetFound = true;
                        		birdDirection = 0;
                                directionCode = 1;
                                renderer.moveDirection = 0;
                                birds[selectedBird].velocityX = GameState.birdSpeed;
                                
                            }
                        	if(gameAction == Canvas.LEFT)
                            {
                            	targetFound = true;
                        		birdDirection = 1;
                                directionCode = 2;
                                renderer.moveDirection = 1;
                                birds[selectedBird].velocityX = -GameState.birdSpeed;
                            }
                        	if(gameAction == Canvas.DOWN)
                            {
                        		targetFound = true;
                        		birdDirection = 2;
                        		directionCode = 4;
                                birds[selectedBird].velocityY = GameState.birdSpeed;
                                renderer.moveDirection = 2;
                            }                                    
                            else if(gameAction == Canvas.UP)
                            {
                            	targetFound = true;
                        		birdDirection = 3;
                                directionCode = 3;
                                birds[selectedBird].velocityY = -GameState.birdSpeed;
                                renderer.moveDirection = 3;
                            }
                                // Clearing slowTimer makes the next launch wait until the renderer
                                // raises it above 10 again.
                                renderer.slowTimer = 0;
                            }
                        	if(targetFound)
                        	{
                        		hoveredBird = selectedBird;
                        	}                 
                        	break;
                        // Moves within a 2 by 5 page. UP and DOWN move by 5 and undo moves that
                        // leave the page, so DOWN from 8 stays at 8. LEFT from 0 wraps to 9 and
                        // goes back a page unless on page 0, and RIGHT from 9 wraps to 0 and goes
                        // forward a page unless on page 2.
                        case 14:
                        	switch(gameAction)
                        	{
	                        	case Canvas.UP:
	                        		renderer.selectedLevel = renderer.selectedLevel - 5;
	                                if(renderer.selectedLevel < 0)		
	                                {			
	                                	renderer.selectedLevel = renderer.selectedLevel + 5;
	                                }
	                                break;
	                        	case Canvas.LEFT:
	                        		renderer.selectedLevel = renderer.selectedLevel - 1;
	                                if(renderer.selectedLevel < 0)		
	                                {			
	                                	renderer.selectedLevel = 9;
	                                	if(pageIndex != 0)
	                                	{				
	                                		pageIndex--;			
	                                		renderer.selectedLevel = 9;
	                                	}	
	                                }
	                                break;
	                        	case Canvas.RIGHT:	                        		
	                        		renderer.selectedLevel++;		
	                        		if(renderer.selectedLevel > 9)		
	                        		{	
	                        			renderer.selectedLevel = 0;		
	                        			if(pageIndex != 2)		
	                        			{			
	                        				pageIndex++;		
	                        				renderer.selectedLevel = 0;
	                        			}	
	                        		}
	                        		break;
	                        	case Canvas.DOWN:	                        		
	                        		renderer.selectedLevel += 5;
	                        		if(renderer.selectedLevel > 9)
	                        		{
	                        			renderer.selectedLevel -= 5;
	                        		}
	                        		break;
                        	}                            
                            break;
                        case 15:
                        	if (gameAction == Canvas.DOWN)
                            {
                                menuSelection++;
                                if (menuSelection > 2) menuSelection = 1;
                            }                        
                            if (gameAction == Canvas.UP)
                            {
                                menuSelection--;
                                if (menuSelection <= 0) menuSelection = 2;
                            }
                            break;
                        }
            		return;
            
            // FIRE acts on the highlighted item of the current screen.
            case ( Canvas.FIRE ):
               switch(GameState.state)
               {
                   case 1:
                   	    switch( menuSelection )
                   	    {
                   	    	case 1:
	                   	    	GameState.state = 6;
	                   	        break;                   	        
	                   	    case 2:
	                   	    	GameState.state = 9;
	                   	        break;
	                   	    case 3:
	                   	        // The third item starts the same end-of-session sequence as the -7
	                   	        // key in state 17.
	                   	        vservMidlet = midlet;
	                            {
	                                if (isEndInstanceRunning) return;
	                                isEndInstanceRunning = true;
	                                configHashTable = new Hashtable();
	                                configHashTable.put("staticAdOnlyOnFailure", "false");
	                                configHashTable.put("viewMandatory", "true");
	                                configHashTable.put("zoneId", "YOUR_ZONE_ID");
	                                configHashTable.put("showAt", "both");
	                                configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
	                                configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
	                                configHashTable.put("staticAdPosition", "0");
	                                configHashTable.put("staticAdTemplate", "staticAd_end.txt");
	                                configHashTable.put("showAds", "true");
	                              
	                                new VservManager(vservMidlet, configHashTable).showAtEnd();
	                                return;
	                            }
                   	    }
                   	break;
                 // Pause board: 1 returns to the main menu with the timer refilled, 2 resumes
                 // play, 3 toggles sound.
                 case 4:
                        switch( menuSelection )
                        {
                        	case 1:
                            	GameState.state = 1;
                        		renderer.timeLeft = 60;
                        		renderer.game.wobbleAngle = 0;
                            	break;
                            case 2:
                            	GameState.state = 10;
                            	break;
                            case 3:
                                GameState.soundOn = !GameState.soundOn;
                                break;
                        }
                        break;
                 // Item 1 starts mode 1 at the level screen. Item 2 starts mode 2 at alt stage 1
                 // with the spin values cleared and goes to the countdown.
                 case 6:
                   	switch( menuSelection )
                   	{
                   		case 1:
                   			gameMode = 1;
                   			GameState.state = 14;                 		 
                   			break;
                   		case 2:
                   			gameMode = 2;
                   			modeLevel = 1;
                   			resetLevel(); 
                   			wobbleTicks = 0;
                   			wobbleAngle = 0;
                   			spinAngle = 0;
                   			spinTicks = 0;
                   			GameState.state = 11;  
                   			break;
                   	}
                   	break;
                 // Options board: 1 toggles sound, 2 opens help, 3 opens the about screen.
                 case 9:
                 	switch( menuSelection )
                 	{
                 		case 1:
                 			GameState.soundOn = !GameState.soundOn;
                 			break;
                 		case 2:
                 			GameState.state = 8;
                 			break;
                 		case 3:
                 			GameState.state = 5;
                 			break;
                 	}
                 	break;
                 // Moves the cursor to the next occupied cell after scanSteps in row-major order,
                 // wrapping once. With occupied ordinals 3 and 10 and scanSteps 3 it picks 10;
                 // from 10 the first pass finds nothing, and the second pass sets scanSteps to -1,
                 // so it picks 3. An empty grid leaves the cursor where it was.
                 case 10:
                    int foundBird = 1;
                    int cellCount = 0;

                    // find the next occupied cell after the last one, wrapping around once
                    for(int i = 0; foundBird != 0 && i < 2; i++)
                    {
                        if (i == 1)
                        {
                        	scanSteps = -1;
                        	cellCount = 0;
                        }
                        for(int j = 0; foundBird != 0 && j < gridRows; j++)
                        {
                            for(int k = 0; foundBird != 0 && k < gridCols; k++)
                            {
                            	cellCount++;
                                if (cellCount > scanSteps && gridLayout[j][k] != 0)
                                {
                                	cursorRow = j;
                                	cursorCol = k;
                                	scanSteps = cellCount;
		                            foundBird = 0;
                                }
                            }
                        }
                    }
                    break;
                 // Level done: the spin and timer are cleared, the mode's level number is
                 // advanced, and play resumes without a countdown.
                 case 12:
                 	spinAngle = 0;
                 	wobbleAngle = 0;
                 	wobbleTicks = 0;
                 	spinTicks = 0;
                 	renderer.timeLeft = 60;	            	
                 	if(gameMode == 1) levelNumber++;
                 	if(gameMode == 2) modeLevel++;
                 	resetLevel();				
                 	GameState.state = 10;
                 	break;
                 // The level number is page * 10 + selection + 1, so page 2, nest 4 is level 25. A
                 // locked level leaves the screen unchanged, but the page and selection are reset
                 // either way.
                 case 14:                    	
                 	levelNumber = pageIndex * 10 + renderer.selectedLevel + 1;
                 	if(levelNumber <= unlockedLevels)
                 	{                 		
                 		resetLevel();                   		
                 		GameState.state = 11;
                 	}
                 	pageIndex = 0;
                 	renderer.selectedLevel = 0;
                 	break;
                 case 15:
                 	if(menuSelection == 1)
                 	{
                 		GameState.state = 1;
                 	}
                 	break;
           }

            // Screens that stay put keep no highlighted menu item (0); the others start on item 1.
            // The break leaves the gameAction switch.
            if(GameState.state != 10 && GameState.state != 5 && GameState.state != 8 && GameState.state != 11 && GameState.state != 14 )
            {
            	menuSelection = 1;
            	break;
            }
            menuSelection = 0;
            return;
         }
  	}
   	
   	public final void run()
      {
         // Loops forever with no exit. Each pass sleeps 50 ms and requests a repaint, so
         // paint-counted delays of 40 frames last at least about 2 seconds; an interrupt only cuts
         // one sleep short.
         while( true )
         {
        	 try
        	 {
        		 Thread.sleep( 50 );
        		 repaint();
        	 }
        	 catch (final InterruptedException ex)
        	 {

        	 }
         }
      }

  	public final void playSound( int index )
	{
		try
		{
			// Silent while sound is off. A null or failing player only has its exception
			// swallowed.
			if (GameState.soundOn) players[ index ].start();
		}
		catch ( Exception ex )
		{

		}
	}

  	public final void stopSound( int index )
  	{
  		try
	    {
  			// Stops regardless of the sound setting; any error, including a null player, is
  			// ignored.
  			players[ index ].stop();
	    }
	    catch ( Exception ex )
	    {

	    }
  	}
  	
  	private static Image loadImage( String fileName )
  	{
      	Image image = null;
      	try
      	{
      		// Resources are read from the jar root. On failure the name is printed and null is
      		// returned, and the caller stores that null.
      		image = Image.createImage("/" + fileName );
      	}
      	catch ( Exception ex )
      	{
      		System.out.println("images    " + fileName);
      	}
      	return image;
  	}
  	
  	/**
  	 * Rotation codes 3, 5 and 6 are Sprite.TRANS_ROT180, TRANS_ROT90 and TRANS_ROT270. Together
  	 * with the loaded image they give the four facing directions used by birdDirection. Returns
  	 * null if the source is null.
  	 */
  	private static Image transformImage(Image image, int rotation)
	{
	    Image mutableImage = null;
	    try
	    {
	    	// The region covers the whole image, so only the transform applies; for codes 5 and 6
	    	// the result has width and height swapped.
	    	mutableImage = Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(),rotation);
	    }
	    catch (Exception e)
	    {

	    }
	    return mutableImage;
	}
	
  	private boolean onMenuPointer(int type, int x, int y)
  	{
     	// Press (type 0) picks the button under the point: each hit area is centred at
     	// toScreenY(0.44) + k * (height + 15) + 10, with half the button size as extent. A miss
     	// leaves menuSelection at 0.
     	if ( type == 0 )
     	{
        	menuSelection = 0;
        	if ( GameRenderer.hitTest( renderer.toScreenX( 0.0f ), renderer.toScreenY( 0.44f ) + 0.0f * ( menuButton.getHeight( ) + 15.0f ) + 10.0f, menuButton.getWidth( ) / 2, menuButton.getHeight( ) / 2, x, y, 5.0f ) ) menuSelection = 1;
        	if ( GameRenderer.hitTest(renderer.toScreenX( 0.0f ),renderer.toScreenY( 0.44f ) + 1.0f * ( menuButton.getHeight( ) + 15.0f ) + 10.0f, menuButton.getWidth( ) / 2, menuButton.getHeight( ) / 2, x, y, 5.0f ) ) menuSelection = 2;
        	if ( GameRenderer.hitTest( renderer.toScreenX( 0.0f ),renderer.toScreenY( 0.44f ) + 2.0f * ( menuButton.getHeight( ) + 15.0f ) + 10.0f, menuButton.getWidth( ) / 2, menuButton.getHeight( ) / 2, x, y, 5.0f ) ) menuSelection = 3;
     	}
     	// Release (type 2) acts on the pressed button and then clears the selection, so a release
     	// with nothing pressed does nothing.
     	if ( type == 2 )
     	{
            if(menuSelection == 1)
            {
            	GameState.state = 6;
            }
            
            if(menuSelection == 2)
            {
            	GameState.state = 9;
            }
            
            if(menuSelection == 3)
            {
            	vservMidlet = midlet;
                {
                    // Returns false only when the end sequence is already running; every other
                    // path returns true.
                    if (isEndInstanceRunning) return false;
                    isEndInstanceRunning = true;
                    configHashTable = new Hashtable();
                    configHashTable.put("staticAdOnlyOnFailure", "false");
                    configHashTable.put("viewMandatory", "true");
                    configHashTable.put("zoneId", "YOUR_ZONE_ID");
                    configHashTable.put("showAt", "both");
                    configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
                    configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
                    configHashTable.put("staticAdPosition", "0");
                    configHashTable.put("staticAdTemplate", "staticAd_end.txt");
                    configHashTable.put("showAds", "true");
                  
                    new VservManager(vservMidlet, configHashTable).showAtEnd();
                }
            }
            
            menuSelection = 0;
     	}      	
     	return true;
  	}
  
  	private void initLevel()
	{ 
	    // Must run after boxImage, cells, birds, levelData and the renderer exist, since it reads
	    // them all.
	    int birdIndex = 0;    
	    gridRows = 7;
	    gridCols = 7;	    
	    selectedBird = -1;
	    moveTotal = 0;
	    selectedTargetY = -1;
	    selectedTargetX = -1;
	    
	    turnCount = 0;
	    playCount = 0;
	    timeLimit = 60;
	    countdown = 3;
	    pageIndex = 0;
	    
	    hoveredBird = -1;	    
	    // For a 40-pixel box image both origins are 40 / 2 - 5 = 15.
	    gridOriginX = boxImage.getWidth() / 2 - 5;	    
	    gridOriginY = boxImage.getHeight() / 2 - 5;

	    for (int i = 0; i < 15; i++)
	    {
		    switch ( random.nextInt( ) % 5 )
		    {
		         case 0:
		             rotations[ i ] = 90;
		             break;
		         case 1:
		             rotations[ i ] = 180;
		             break;
		         case 2:
		             rotations[ i ] = 270;
		             break;
		         case 3:
		             rotations[ i ] = 360;
		         default:
		        	 
		             rotations[ i ] = 0;
		             break;
		     }
	    }
	    	    
	    // All 49 cells are placed at their screen positions from stage 1, so each cell object
	    // starts at its own grid spot.
	    for (int i = 0; i < gridRows; i++)
	    {
	        for (int j = 0; j < gridCols; j++)
	        {
	            gridLayout[i][j] = levelData.stage1[i][j];
	            cells[i][j].place(renderer.toScreenX(-1.0f) + gridOriginX + j * (boxImage.getWidth() - 12), renderer.toScreenY(1.0f) + gridOriginY + i * (boxImage.getHeight() - 12), 0.0f, 0.0f, true);
	        }
	    }
	    
	    // Birds fill the slots in row-major order of occupied cells, and birdCount ends as the
	    // number of occupied cells.
	    for (int i = 0; i < gridRows; i++)
		{
			for (int j = 0; j < gridCols; j++)
			{
			    if (gridLayout[i][j] != 0)
			    {
			    	birds[birdIndex].place(renderer.toScreenX(-1.0f) + gridOriginX + j * (boxImage.getWidth() - 12), renderer.toScreenY(1.0f) + gridOriginY + i * (boxImage.getHeight() - 12), 0.0f, 0.0f,false);
			    	// nextInt(4) gives 0 to 3, the direction column used for this bird's idle
			    	// frames.
			    	birds[ birdIndex ].variant = Math.abs( random.nextInt( 4 ) );
			        birdIndex++;
			     }
			}
	    }	   
	    
	    scoreAccumulator = 0;
	    moveCount = 0;
	    gameMode = 1;
	    birdCount = birdIndex;
	    birdLaunched = false;
	    continueGame = false;
	    gapDown = false;
	    gapUp = false;
	    gapLeft = false;
	    gapRight = false;
	    // levelNumber is 0 at construction, so no stage matches and the stage 1 copy above stays
	    // in gridLayout.
	    loadLevelLayout();
	}
	
	private void loadLevelLayout()
	{
	    // Levels 1 to 30 map to stage1 to stage30; any other levelNumber leaves gridLayout
	    // unchanged.
	    for (int i = 0; i < gridRows; i++)
	    {
	        for (int j = 0; j < gridCols; j++)
	        {
	            switch (levelNumber)
	            {
	                case 1:
	                    gridLayout[i][j] = levelData.stage1[i][j];
		    		    break;
		    	    case 2:
			            gridLayout[i][j] = levelData.stage2[i][j];
		                break;
		            case 3:
			            gridLayout[i][j] = levelData.stage3[i][j];
			            break;
			        case 4:
				        gridLayout[i][j] = levelData.stage4[i][j];
			            break;
		            case 5:
		                gridLayout[i][j] = levelData.stage5[i][j];
		                break;
		            case 6:
		            	gridLayout[i][j] = levelData.stage6[i][j];
			            break;
			        case 7:
			            gridLayout[i][j] = levelData.stage7[i][j];			     
			            break;
			        case 8:
				        gridLayout[i][j] = levelData.stage8[i][j];
			            break;
		            case 9:
		            	gridLayout[i][j] = levelData.stage9[i][j];
		                break;
		            case 10:
		            	gridLayout[i][j] = levelData.stage10[i][j];
		        	    break;
		            case 11:
		            	gridLayout[i][j] = levelData.stage11[i][j];
		        	    break;
		            case 12:
			            gridLayout[i][j] = levelData.stage12[i][j];
		                break;
		            case 13:
			        	gridLayout[i][j] = levelData.stage13[i][j];
			     	    break;
		            case 14:
				     	gridLayout[i][j] = levelData.stage14[i][j];
		                break;
			        case 15:
			            gridLayout[i][j] = levelData.stage15[i][j];
			            break;
			        case 16:
			        	gridLayout[i][j] = levelData.stage16[i][j];
				     	break;
				     case 17:
				     	gridLayout[i][j] = levelData.stage17[i][j];
				     	break;
	                case 18:
	                	gridLayout[i][j] = levelData.stage18[i][j];
			     	    break;
	                case 19:
			        	gridLayout[i][j] = levelData.stage19[i][j];
			            break;
		            case 20:
		            	gridLayout[i][j] = levelData.stage20[i][j];
		                break;
		            case 21:
		            	gridLayout[i][j] = levelData.stage21[i][j];
			    		break;
		            case 22:
		            	gridLayout[i][j] = levelData.stage22[i][j];
		     		    break;
		            case 23:
		            	gridLayout[i][j] = levelData.stage23[i][j];
		     		    break;
	                case 24:
	                    gridLayout[i][j] = levelData.stage24[i][j];
	                    break;
		            case 25:
		            	gridLayout[i][j] = levelData.stage25[i][j];
		     		    break;
		            case 26:
		            	gridLayout[i][j] = levelData.stage26[i][j];
			     		break;
			        case 27:
			        	gridLayout[i][j] = levelData.stage27[i][j];
			     		break;
			        case 28:
			        	gridLayout[i][j] = levelData.stage28[i][j];
			     		break;
	                case 29:
	                	gridLayout[i][j] = levelData.stage29[i][j];
				     	break;
	                case 30:
	                	gridLayout[i][j] = levelData.stage30[i][j];
		     		    break;
	            }
	        }
	    }
	}
	
	/**
	 * Rebuilds the bird positions from gridLayout and clears the per-attempt flags. Call it only
	 * after the renderer exists, because it reads renderer.slowTimer and the offsets.
	 */
	public final void resetLevel()
	{
	    int birdIndex = 0;
	    // Setting slowTimer to 10 means the first launch needs at least one more tick, because
	    // keyPressed requires slowTimer > 10.
	    renderer.slowTimer = 10;
	    menuSelection = 0;
	    scoreAccumulator = 0;
	    // turnCount drives the background colour; each reset moves it on by one.
	    turnCount++;
	    playCount++;		  
	
	    for (int i = 0; i < 15; i++)
	    {
	        switch ( random.nextInt() % 5 )
	        {
	             case 0:
	                 rotations[i] = 90;
	                 break;
	             case 1:
	                 rotations[i] = 180;
	                 break;
	             case 2:
	                 rotations[i] = 270;
	                 break;
	             case 3:
	                 rotations[i] = 360;
	             default:
	                 rotations[i] = 0;
	                 break;
	         }
	     }
	
	    // Mode 1 always clears the spin and wobble values. Mode 2 keeps them across resets unless
	    // wobbleAngle has reached 60.
	    if (gameMode != 2 || wobbleAngle == 60)
		{		    
		    wobbleTicks = 0;			  
		    wobbleAngle = 0;
		    spinAngle = 0;
		    spinTicks = 0;
		}
	    
        // Mode 1 reloads the layout for levelNumber; mode 2 copies alt stage modeLevel instead.
        if(gameMode == 1)
        {
        	loadLevelLayout();
        }
        
        if(gameMode == 2)
        {    
	    for (int i = 0; i < gridRows; i++)
	    {
	        for (int j = 0; j < gridCols; j++)
	        {
	            // modeLevel 1 to 30 maps to altStage1 to altStage30; other values keep the
	            // previous layout.
	            switch (modeLevel)
	            {
	                case 1:
	                    gridLayout[i][j] = levelData.altStage1[i][j];
		    		    break;
		    	    case 2:
			            gridLayout[i][j] = levelData.altStage2[i][j];
		                break;
		            case 3:
			            gridLayout[i][j] = levelData.altStage3[i][j];
			            break;
			        case 4:
				        gridLayout[i][j] = levelData.altStage4[i][j];
			            break;
		            case 5:
		                gridLayout[i][j] = levelData.altStage5[i][j];
		                break;
		            case 6:
		            	gridLayout[i][j] = levelData.altStage6[i][j];
			            break;
			        case 7:
			            gridLayout[i][j] = levelData.altStage7[i][j];			     
			            break;
			        case 8:
				        gridLayout[i][j] = levelData.altStage8[i][j];
			            break;
		            case 9:
		            	gridLayout[i][j] = levelData.altStage9[i][j];
		                break;
		            case 10:
		            	gridLayout[i][j] = levelData.altStage10[i][j];
		        	    break;
		            case 11:
		            	gridLayout[i][j] = levelData.altStage11[i][j];
		        	    break;
		            case 12:
			            gridLayout[i][j] = levelData.altStage12[i][j];
		                break;
		            case 13:
			        	gridLayout[i][j] = levelData.altStage13[i][j];
			     	    break;
		            case 14:
				     	gridLayout[i][j] = levelData.altStage14[i][j];
		                break;
			        case 15:
			            gridLayout[i][j] = levelData.altStage15[i][j];
			            break;
			        case 16:
			        	gridLayout[i][j] = levelData.altStage16[i][j];
				     	break;
				     case 17:
				     	gridLayout[i][j] = levelData.altStage17[i][j];
				     	break;
	                case 18:
	                	gridLayout[i][j] = levelData.altStage18[i][j];
			     	    break;
	                case 19:
			        	gridLayout[i][j] = levelData.altStage19[i][j];
			            break;
		            case 20:
		            	gridLayout[i][j] = levelData.altStage20[i][j];
		                break;
		            case 21:
		            	gridLayout[i][j] = levelData.altStage21[i][j];
			    		break;
		            case 22:
		            	gridLayout[i][j] = levelData.altStage22[i][j];
		     		    break;
		            case 23:
		            	gridLayout[i][j] = levelData.altStage23[i][j];
		     		    break;
	                case 24:
	                    gridLayout[i][j] = levelData.altStage24[i][j];
	                    break;
		            case 25:
		            	gridLayout[i][j] = levelData.altStage25[i][j];
		     		    break;
		            case 26:
		            	gridLayout[i][j] = levelData.altStage26[i][j];
			     		break;
			        case 27:
			        	gridLayout[i][j] = levelData.altStage27[i][j];
			     		break;
			        case 28:
			        	gridLayout[i][j] = levelData.altStage28[i][j];
			     		break;
	                case 29:
	                	gridLayout[i][j] = levelData.altStage29[i][j];
				     	break;
	                case 30:
	                	gridLayout[i][j] = levelData.altStage30[i][j];
		     		    break;
	            }
	        }
	    }
        }
	    
		// startScan stays 1 until the first occupied cell is found, so scanSteps ends on that
		// cell's one-based ordinal and the cursor is placed on it.
		int startScan = 1;
		scanSteps = 0;
		
		// One pass both finds the cursor cell and refills the birds. On an empty grid scanSteps
		// ends at 49, the cursor is unchanged and birdCount becomes 0.
		for (int i = 0; i < gridRows; i++)
		{
			for (int j = 0; j < gridCols; j++)
			{
			    if(startScan == 1)
			    {
			    	scanSteps++;
			    }
			    
				if (gridLayout[i][j] != 0)
				{
					if(startScan == 1)
					{
						startScan = 0;
						cursorRow = i;
						cursorCol = j;
				    }
					
					// Birds sit on cell centres using the same 28-pixel-step formula as the cursor
					// in paint.
					birds[birdIndex].place(renderer.toScreenX(-1.0f) + gridOriginX + j * (boxImage.getWidth() - 12), renderer.toScreenY(1.0f) + gridOriginY + i * (boxImage.getHeight() - 12), 0.0f, 0.0f, false);						  
					birds[ birdIndex ].variant = Math.abs( random.nextInt( 4 ) );
					birdIndex++;										  
				}
			}
		}
		
	    moveCount = 0;
	    moveTotal = 0;
	    // Only the first birdCount slots are drawn; later slots keep old data but are skipped.
	    birdCount = birdIndex;	    
	    hoveredBird = -1;
	    selectedBird = -1;
	    countdown = 3;
	    selectedTargetY = -1;
	    selectedTargetX = -1;
	    birdLaunched = false;
	    continueGame = false;
	    gapDown = false;
	    gapUp = false;
	    gapLeft = false;
	    gapRight = false;	    
	}  	

  	/**
  	 * Walks the grid row-major up to the first occupied cell and moves the cursor there. scanSteps
  	 * counts the cells visited, including the hit.
  	 */
  	final void findFirstCell( )
  	{
    	boolean startScan = true;
    	scanSteps = 0;

      	// Both loops stop once a cell is found. If none is occupied, scanSteps ends at gridRows *
      	// gridCols and the cursor stays put.
      	for ( int i = 0; i < gridRows && startScan; i++ )
      	{
    	  	for ( int j = 0; j < gridCols && startScan; j++ )
          	{
        	  	scanSteps++;
		        if( gridLayout[ i ][ j ] != 0 )
		        {
		        	startScan = false;
		        	cursorRow = i;
		        	cursorCol = j;
          		}
          	}	
      	}
  	}
	
	final void positionCell(int i, int j)
	{
	
	    // Puts one cell back at its own grid centre, at rest, with the same flag initLevel uses
	    // for cells.
	    cells[i][j].place(renderer.toScreenX(-1.0f) + gridOriginX + j * (boxImage.getWidth() - 12), renderer.toScreenY(1.0f) + gridOriginY + i * (boxImage.getHeight() - 12), 0.0f, 0.0f, true);
	    
	}
	
	public static Image scaleImage(Image src, double scaleX, double scaleY)
	{
	    	int w = src.getWidth();
	        int h = src.getHeight();      
	        // newWidth and newHeight must be at least 1, or the integer divisions below throw
	        // ArithmeticException.
	        int newWidth = (int) (scaleX * w);
	        int newHeight = (int) (scaleY * h);
	        int[] srcPixels = new int[h * w];
	        src.getRGB(srcPixels, 0, w, 0, 0, w, h);        
	        int[] scaledPixels = new int[newWidth * newHeight];
	
	        // Nearest-neighbour stepping in integers: each output pixel moves widthStep source
	        // pixels, plus one more each time widthExtra adds up past newWidth. One output row
	        // advances exactly w source pixels, and rowSkip jumps the rest of the rows to skip.
	        // For 100 by 100 at scale 0.5: widthStep 2, a row advances 100, and rowSkip 100 lands
	        // on source row 2.
	        int rowSkip = h / newHeight * w - w;           
	        int heightExtra = h % newHeight;          
	        int widthStep = w / newWidth;            
	        int widthExtra = w % newWidth;           
	        
	        int count = 0;
	        int srcIndex = 0;
	        int heightRemainder = 0;
	        
	        for (int y = newHeight; y > 0; y--)
	        {	
	            int widthRemainder = 0;
	            for (int x = newWidth; x > 0; x--)
	            {
	                scaledPixels[count++] = srcPixels[srcIndex];
	                srcIndex += widthStep;
	                if ((widthRemainder += widthExtra) >= newWidth)
	                {
	                    widthRemainder -= newWidth;
	                    srcIndex++;
	                }
	            }
	            
	            srcIndex += rowSkip;
	            // Leftover rows add up the same way, adding one more source row when the remainder
	            // passes newHeight.
	            if ((heightRemainder += heightExtra) >= newHeight)	            
	            {
	                heightRemainder -= newHeight;
	                srcIndex += w;
	            }	           
	        }
	        
	        // The result keeps the source alpha because processAlpha is true.
	        return Image.createRGBImage(scaledPixels,newWidth, newHeight, true);
	    }
	    
  		private void loadRecords() 
	    {
	    	int i = 0;
	        // On an empty store it writes a header, a seed, 60 rows of five zeros and a status, so
	        // a first run has 60 rows to read.
	        if (recordStore.size() == 0) 
	        {
	            recordStore.writeHeader("1");
	            recordStore.writeSeed("1");
	        
	            for (i=0; i<levelStars.length; i++) 
	            {
	            	int scr[] = new int[5];
					
					for (int j = 0; j < scr.length; ++j) 
					{
						scr[j] = 0;		// Setting initial scores to 0
					}
					
	            	recordStore.writeScores(scr);
	            }
	            recordStore.writeStatus("0");
	        }

	        for (i=0; i<levelStars.length; i++) 
	        {
	            levelStars[i] = recordStore.readScore(i);
	        }

	        // The store is closed after reading; nothing else here reopens it.
	        unlockedLevels = recordStore.unlockedCount();
	        recordStore.close();            
	    }
  		
  		public static Image rotateImage(Image image, float rotation)
		{
		    int width = image.getWidth();
		    int height = image.getHeight();
		
		    int[] pixelsA = new int[width * height];
		    image.getRGB(pixelsA, 0, width, 0, 0, width, height);
		
		    int scaledPixels[] = new int[width * height];
		    	
		    // convert rotation angle to radians
		    double radians = rotation * Math.PI / 180.0;
		    float sin = (float) Math.sin(radians);
		    float cos = (float) Math.cos(radians);
		    // sin and cos as 8.8 fixed point, so results are shifted right by 8; for 90 degrees
		    // sinFixed is 256 and cosFixed truncates to 0.
		    int sinFixed = (int) (256 * sin);
		    int cosFixed = (int) (256 * cos);
			
		    int yCoordA = -(height >> 1);
		    
		
		    for (int y = 0; y < height; y++)
		    {
		        int xCoord = -(width >> 1);
		
		        for (int x = 0; x < width; x++)
				{					 
				    // Inverse mapping: for each output pixel, offset from the centre, it finds the
				    // source pixel. At 90 degrees the output offset (3, 0) reads source offset (0,
				    // -3).
				    int xCoordRotated = (xCoord * cosFixed + yCoordA * sinFixed) >> 8;
				    int yCoordRotated = (-xCoord * sinFixed + yCoordA * cosFixed) >> 8;
				
				    xCoordRotated = xCoordRotated + (width >> 1);
				    yCoordRotated = yCoordRotated + (height >> 1);
				
				    // Source positions outside the image are clamped to the nearest edge pixel, so
				    // the corners fill with repeated edge colours. The output keeps the input
				    // size.
				    if (xCoordRotated < 0) xCoordRotated = 0;
				    if (yCoordRotated < 0) yCoordRotated = 0;
				    if (xCoordRotated > width - 1) xCoordRotated = width - 1;
				    if (yCoordRotated > height - 1) yCoordRotated = height - 1;
				
				    scaledPixels[x + y * width] = pixelsA[xCoordRotated + yCoordRotated * width];
				
				    xCoord++;
				}
				
				yCoordA++;
		    }
		
		    return Image.createRGBImage(scaledPixels,width, height, true);
		}
  		
  		private void openStore()
	    {	    	  
	    	try
	    	{
	    		// Asks the platform to open a fixed address; any failure is ignored.
	    		midlet.platformRequest("http://store.ovi.com/content/328061");	    		
	    	}
	    	catch (Exception e)
	    	{	    		
	    	}
	    }
  		
  		private void onCornerPointer(int type, int x, int y)
  		{
  			if (type == 2)
         	{
  				// no corner button image is loaded for these boards
  				Image cornerButton = null;
  				if(isInside(x, y, 0, screenHeight - cornerButton.getHeight(), cornerButton.getWidth(),cornerButton.getHeight() ))
      			{
  					openStore();
      			}
				
    		    if (isInside(x, y, screenWidth - cornerButton.getWidth(),screenHeight - cornerButton.getHeight(),cornerButton.getWidth(), cornerButton.getHeight()))
    		    {
                    if(GameState.state == 16)
                    {
                    	renderer.frame = 0;
                        GameState.state = 18;
                    }
                    
                    if(GameState.state == 17)
                    {
	    	        	vservMidlet = midlet;
			            {
			                if (isEndInstanceRunning) return;
			                isEndInstanceRunning = true;
			                configHashTable = new Hashtable();
			                configHashTable.put("staticAdOnlyOnFailure", "false");
			                configHashTable.put("viewMandatory", "true");
			                configHashTable.put("zoneId", "YOUR_ZONE_ID");
			                configHashTable.put("showAt", "both");
			                configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
			                configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
			                configHashTable.put("staticAdPosition", "0");
			                configHashTable.put("staticAdTemplate", "staticAd_end.txt");
			                configHashTable.put("showAds", "true");
			              
			                new VservManager(vservMidlet, configHashTable).showAtEnd();
			                return;
			            }
                    }
     		    }
    		    else
    		    {
                        if (isInside(x, y, 0, 0, screenWidth, screenHeight))
                        {
                        	openStore();
                        }
    		    }
         	}
  		}
  		
  		static private boolean isInside(int px, int py, int x, int y, int width,int height)
  		{
     		// Bounds are exclusive on every side: for x 0 and width 10, only px 1 to 9 count as
     		// inside.
     		if (px > x && px < x + width)
     		{
        		if (py > y && py < y + height)
        		{
           			return true;
        		}
           		return false;
     		}
     		return false;
  		}
}
