/*
 * Hosts the game's drawing surface and loop: it loads sprite definitions and a level map from
 * bundled text files into a Screen, advances the game on one timer, redraws on a second and
 * measures frame rate on a third. The game tick walks every cell and player and then the Screen,
 * while the refresh tick eases the zoom toward the user's choice and paints through refresh, which
 * locks the surface canvas and calls onDraw. Touch input turns one-finger swipes into the first
 * player's direction and two-finger pinches into zoom steps. Game events from the Screen reach the
 * activity as named messages, and initSprites must run before initScreen because map cells are
 * resolved by sprite name.
 */
package com.garnofen.quelman2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cat.lib.errors.ErrorEx;
import cat.lib.files.TextFile;
import cat.lib.math.RandomEx;
import cat.lib.timers.TimerEx;
import cat.lib.timers.Timezable;
import cat.lib.utils.NumberToString;
import cat.lib.utils.StringToNumber;
import cat.lib.utils.StringUtils;

import com.jalvotra.mypubli.jdk.AppParams;
import com.garnofen.quelman2.classes.Cell;
import com.garnofen.quelman2.classes.GameProviderInterface;
import com.garnofen.quelman2.classes.Player;
import com.garnofen.quelman2.classes.Point;
import com.garnofen.quelman2.classes.Screen;
import com.garnofen.quelman2.classes.Sprite;

import java.util.HashMap;
import java.util.Map;

public class GameView extends SurfaceView implements SurfaceHolder.Callback, Timezable, GameProviderInterface {

	// ---- Constants ----
	private final int MIN_ZOOM = 100;
	/**
	 * Zoom levels are percentages of the fitted cell size (MIN_ZOOM is 100); pinches only step
	 * between these three values, and HALF_ZOOM is the start level when autoZoom is on.
	 */
	private final int HALF_ZOOM = 200;
	private final int MAX_ZOOM = 300;
	
	/**
	 * Starting value of the frame average, and the divisor for a player's spriteResizeDelay, so a
	 * delay of 32 draws the sprite at full cell size and 16 at half.
	 */
	private final int MAX_FRAMES = 32;
	/**
	 * Period of the game and refresh timers; against the 1000 period of the frames timer it gives
	 * about 32 ticks per second, matching MAX_FRAMES.
	 */
	private final int DELAY = 31;

	/**
	 * Background pictures indexed by screen.fons, which initScreen takes from the 1-based value in
	 * a level file and forces to 0 when out of range.
	 */
	private final int[] BACKGROUND_RESOURCES = new int[] {
	R.drawable.foto01,
	R.drawable.foto02,
	R.drawable.foto03,
	R.drawable.foto04,
	R.drawable.foto05,
	R.drawable.foto06,
	R.drawable.foto07,
	R.drawable.foto08,
	R.drawable.foto09,
	R.drawable.foto10,
	R.drawable.foto11,	
	R.drawable.foto12,
	R.drawable.foto13,	
	R.drawable.foto14,
	R.drawable.foto15,
	R.drawable.foto16,
	R.drawable.foto17,
	R.drawable.foto18,
	};
	
	// ---- Attributes ----	
	private AppParams appParams				= null;
	/**
	 * Game logic tick; refreshTimer eases zoom and redraws, and framesTimer fires once per second
	 * to sample the frame count. onTimer tells them apart by identity.
	 */
	private TimerEx timer					= null;
	private TimerEx framesTimer				= null;
	private TimerEx refreshTimer			= null;

	/**
	 * -1 marks sizes not yet measured; onDraw calls initSize while screenWidth is still -1.
	 */
	private int screenWidth					= -1;
	private int screenHeight				= -1;
	private int gameLeft					= -1;
	private int gameTop						= -1;
	private int gameWidth					= -1;
	private int gameHeight					= -1;
	
	/**
	 * Side of one map cell in pixels at the current zoom, kept in step by calcCellSize;
	 * halfCellSize aims the camera at a cell centre.
	 */
	private int cellSize					= -1;
	private int halfCellSize				= -1;
	
	public int numScreen					= 1;
	private int startLives					= 2;
	private int startScreen					= 1;
	private int tema						= 0;
	
	private boolean autoZoom				= true;
	private boolean autoTurn				= true;
	
	private int framesCounter				= 0;		// contador en cada timer. Reset cada segundo
	/**
	 * Running average updated each second as (previous + latest)/2. systemSlow switches on below
	 * 23 and off above 26, so values in between keep the last state and the flag does not flicker.
	 */
	private int framesAverage				= MAX_FRAMES;
	private int frames						= 0;	
	private boolean systemSlow				= false;	
	
	private boolean canvasCreated			= false;
	/**
	 * refreshing stops a draw from starting while another is in progress; initialiting stops both
	 * drawing and game ticks while initScreen rebuilds the map.
	 */
	private boolean refreshing				= false;
	private boolean initialiting			= false;
	private boolean showDebugVars			= false;
	
	private SurfaceHolder holder			= null;
	private Screen screen					= null;
	private Canvas canvas					= null;
	private MainActivity activity			= null;
	
	/**
	 * Touch-down point for swipe detection, and the pointer spread at the second finger's
	 * touch-down for pinch detection.
	 */
	private float startTouchX				= 0;
	private float startTouchY				= 0;
	private int lastDistancia				= 0;
	private int distancia					= 0;
	private boolean doubleTouch				= false;
	
	/**
	 * zoom is the value actually drawn; it moves 2 per refresh tick toward userZoom, which touch
	 * gestures set.
	 */
	private float zoom						= MIN_ZOOM;
	private float userZoom					= MIN_ZOOM;
	
	private Bitmap fonsBitmap				= null;
	private Rect rectFonsBitmap				= null;
	private Rect rectSpriteBitmap			= null;
	private Rect rectScreen					= null;
	
	/**
	 * Sprites keyed by lower-cased name; fruitsList holds the editable fruit-power sprites for
	 * getRandomFruit.
	 */
	private Map<String, Sprite> spritesMap	= null;
	private Sprite fruitsList[]				= null;
	private Sprite blockGroc				= null;
	
	public GameView(MainActivity context, AppParams appParams) {
		super(context);

		//----
		activity = context;
		this.appParams = appParams;

		// ---- Inicialización ----
		startLives = 3;
		// Starting screen, level set (tema), zoom and turning options come from the activity
		// parameters; in debug mode startLives may be overridden, with 2 as its fallback.
		startScreen = appParams.getIntExtra("screen");
		
		autoZoom = appParams.getBooleanExtra("autoZoom");
		autoTurn = appParams.getBooleanExtra("autoTurn");
				
		tema = appParams.getIntExtra("tema");		
		
		if (appParams.isDebug()) {
			showDebugVars = StringToNumber.booleanValue(appParams.getParam("showVars"));
			startLives = StringToNumber.intValue(appParams.getParam("startLives"), 2);
		}

		//-- Inicializar datos Iniciales del juego --
		numScreen = startScreen;
		// Order matters: the Screen must exist before initScreen fills its map, and sprites must
		// be loaded before initScreen looks cells up by name.
		screen = new Screen(this, startLives);	
		initSprites();
		
		initScreen(numScreen);
		
		if (autoZoom) {
			userZoom = HALF_ZOOM;		// Por defecto el zoom inicial es el nivel del medio
		}
		
		// Timers are created only after the map is built, so the first tick sees a filled map.
		timer = new TimerEx();
		refreshTimer = new TimerEx();
		framesTimer = new TimerEx();
		
		// Registers for surface callbacks, so size changes trigger resize and surface loss stops
		// the timers.
		getHolder().addCallback(this);

		start();
		
		playSound(MainActivity.SOUND_INICI);
	}
	
	// ---- Interface GameProviderInterface ----
	public Sprite getSprite(String nom) {
		// Lookups are case-insensitive because keys are stored lower-cased; a null name gives
		// null.
		return nom==null ? null : spritesMap.get(nom.toLowerCase());
	}
	
	public void onDeadLive() {		
		// Each game event is forwarded to the activity as a string tag with no sender or data.
		activity.onHandle(null, "DEAD_LIVE", null);
	}

	public void onGameEnd() {
		activity.onHandle(null, "GAME_END", null);
	}

	public void onScreenComplited() {
		activity.onHandle(null, "SCREEN_COMPLITED", null);
	}

	public void onRequestExit() {
		activity.onHandle(null, "REQUEST_EXIT", null);
	}
	//------
		
	private void initSprites() {
		spritesMap = new HashMap<String, Sprite>();
		
		ErrorEx error = new ErrorEx();
		TextFile file = new TextFile();
		file.reset(activity.getClass().getResourceAsStream("data/sprites.ini"), "utf-8", error);

		int numTotalFruits = 0;
		if (error.getError()==null) {
			//------
			String linea = file.readLine(error);
			//------
			while (error.getError()==null && linea!=null) {
				// Blank lines and lines starting with // are skipped; the next line is still read
				// below.
				if (!StringUtils.isNotEmpty(linea) || linea.startsWith("//")) {
					// continuar
				} else {
			    	// A record has 13 comma-separated fields: bitmap resource name, sprite name,
			    	// next and active sprite names, delay, score, poder, then six flags
			    	// (transparentPAC, transparentFAN, visible, movible, trencable, editable) that
			    	// default to false when unparsable.
			    	String[] params = linea.split(",");
			    	if (params != null) {
			            Sprite sprite = new Sprite();
			            sprite.setNomBitmapResource(params[0]);
			            sprite.setNom(params[1]);
			            sprite.setNomNextSprite(params[2]);
			            sprite.setNomActiveSprite(params[3]);
			            sprite.setDelay(StringToNumber.intValue(params[4]));
			            sprite.setScore(StringToNumber.intValue(params[5]));
			            sprite.setPoder(params[6]);
			            sprite.setTransparentPAC(StringToNumber.booleanValue(params[7], false));
			            sprite.setTransparentFAN(StringToNumber.booleanValue(params[8], false));
			            sprite.setVisible(StringToNumber.booleanValue(params[9], false));
			            sprite.setMovible(StringToNumber.booleanValue(params[10], false));
			            sprite.setTrencable(StringToNumber.booleanValue(params[11], false));
			            sprite.setEditable(StringToNumber.booleanValue(params[12], false));
			            
						// Counted here so the fruit array can be sized exactly once reading ends.
						if (sprite.isFruitPower() && sprite.isEditable()) {
							numTotalFruits++;
						}
			            
			            // A later line with the same name replaces the earlier sprite in the map.
			            spritesMap.put(sprite.getNom().toLowerCase(), sprite);
		    		}
				}
				//------
				linea = file.readLine();
				//------
	    	}
	    	//-------
	    	file.close(error);
			//-------
		}
		
		// Second pass, once every name is in the map: it fills fruitsList, links next and active
		// sprites by name, and loads each bitmap from a drawable of the given name. The fill order
		// follows HashMap iteration, not the order of the file.
		fruitsList = new Sprite[numTotalFruits];
		
		int idx = 0;
		for (Map.Entry<String, Sprite> entry : spritesMap.entrySet()) {
			Sprite sprite = entry.getValue();
			if (sprite != null) {
				//---
				if (sprite.isFruitPower() && sprite.isEditable()) {
					fruitsList[idx] = sprite;
					idx++;
				}
				//---
		    	if (sprite.getNomNextSprite() != null) {
		    		// Unknown names resolve to null through getSprite.
		    		sprite.setNextSprite(getSprite(sprite.getNomNextSprite()));
		    	}
		    	if (sprite.getNomActiveSprite() != null) {
		    		sprite.setActiveSprite(getSprite(sprite.getNomActiveSprite()));
		    	}
		    	//---
		    	int resID = getResources().getIdentifier(sprite.getNomBitmapResource(), "drawable", activity.getPackageName());
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resID);
				sprite.setBitmap(bitmap);
				//---
				if (rectSpriteBitmap == null) {
					// Only the first bitmap sets the source rectangle that drawSprite and
					// drawAbsoluteSprite use for all sprites.
					rectSpriteBitmap = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
				}	    	
			}
    	}
	}
	
	/**
	 * Draws random entries until one fits; with acceptLivePower false, live-power fruits are
	 * rejected and drawn again. The loop ends only once an acceptable fruit is drawn, so
	 * fruitsList must contain one.
	 */
	public Sprite getRandomFruit(boolean acceptLivePower) {
		Sprite res = null;
		
		while (res == null) {
			res = fruitsList[RandomEx.random(fruitsList.length)];
			
			if (!acceptLivePower && res.isLivePower()) {
				res = null;
			}
		}
		
		return res;
	}
	
	/**
	 * Rebuilds the Screen map for the given screen number from the level file chosen by tema. The
	 * file holds several screens, each opened by a line SCREEN,number,enemies,background followed
	 * by one comma-separated line per map row; each cell is a sprite name, optionally followed by
	 * :key.
	 */
	private void initScreen(int numScreen) {
		
		// Blocks game ticks and drawing until the map and players are rebuilt.
		initialiting = true;
		
		screen.enemyDelayCounter = 1;

		//--- Nom del arxiu ---
		String nomArxiu = null;
		
		// ---- Cargar contenido de los arhivos de NIVEL ----
		if (tema == 0) {
			nomArxiu = "training.ini";
		} else if (tema == 1) {
			nomArxiu = "normal.ini";
		} else if (tema == 2) {
			nomArxiu = "expert.ini";
		}
		
		ErrorEx error = new ErrorEx();
		TextFile file = new TextFile();
		file.reset(activity.getClass().getResourceAsStream("data/" + nomArxiu), "utf-8", error);

		if (error.getError()==null) {
			//------
			String linea = file.readLine(error);
			//------			
			int cont1 = 0;
			int numScreenGlobal = -1;
			
			while (error.getError()==null && linea!=null) {
				if (StringUtils.isEmpty(linea) || linea.startsWith("//")) {
					// continuar;
				} else {
					if (linea.startsWith("SCREEN")) {
				    	String[] params = linea.split(",");

				    	// Rows after a header belong to the screen numbered in it; numScreenGlobal
				    	// stays -1 before the first header.
				    	numScreenGlobal = StringToNumber.intValue(params[1], 0);
				    	
				    	if (numScreenGlobal == numScreen) {
					    	screen.numScreen = StringToNumber.intValue(params[1], 0);
					    	screen.enemics = StringToNumber.intValue(params[2], 0);
					    	// Background numbers in the file run from 01 to 18, so 1 is subtracted
					    	// to index BACKGROUND_RESOURCES; a missing value becomes 1 and so
					    	// index 0.
					    	screen.fons = StringToNumber.intValue(params[3], 1) - 1;				// 01 - 18

					        if (screen.fons < 0 || screen.fons >= BACKGROUND_RESOURCES.length) {
					        	screen.fons = 0;
					        }
					        
					        cont1 = 0;
				    	}
					} else if (StringUtils.isNotEmpty(linea) && !linea.startsWith("//")) {

						if (numScreenGlobal == numScreen) {
					    	String[] params = linea.split(",");
					    	
					    	// Rows beyond Screen.LINS are ignored, and a row with fewer than
					    	// Screen.COLS entries is padded with "Espai en blanc"; e.g. a row of 3
					    	// entries fills columns 3 onward with that sprite.
					    	if (cont1 < Screen.LINS) {
						    	int cont2;
						        for (cont2=0; cont2<Screen.COLS; cont2++) {
						        	String[] auxParams;
						        	
						        	if (params.length <= cont2) {
						        		auxParams = new String[] {"Espai en blanc"};
						        	} else {
						        		auxParams = params[cont2].split(":");
						        	}
						        	//---
						            Sprite sprite = getSprite(auxParams[0]);
						            Sprite keySprite = null;
						            //---
						            if (sprite == null) {
						                // Unknown names are logged and drawn as the blank sprite
						                // instead.
						                Log.e("QUELMAN", "Sprite not found '" + params[cont2] + "'");

						                sprite = getSprite("Espai en blanc");
						            }	
						            //---	
						            if (auxParams.length > 1) {
						            	keySprite = getSprite(auxParams[1]);
						            }
						            //---
						    		Cell cell = screen.mapa[cont1][cont2];
						            if (cell == null) {
						                // Nova instancia
						                cell = new Cell(sprite);
						            } else {
						                // Reutilitzar la instancia
						                cell.init(sprite);
						            }
						            //---
						            if (keySprite != null) {
						            	// A key of one of the five system colours pairs with the
						            	// matching coloured block sprite; any other key is added
						            	// with a null block.
						            	Sprite newSprite = null;
						            	
						            	if (keySprite.isSystemYellowPower()) {
						            		newSprite = getSprite("Bloc groc");
						            	} else if (keySprite.isSystemRedPower()) {
						            		newSprite = getSprite("Bloc roig");
						            	} else if (keySprite.isSystemGreenPower()) {
						            		newSprite = getSprite("Bloc verd");
						            	} else if (keySprite.isSystemLilaPower()) {
						            		newSprite = getSprite("Bloc lila");
						            	} else if (keySprite.isSystemBluePower()) {
						            		newSprite = getSprite("Bloc blau");
						            	}
						            	//---
						            	cell.addKey(keySprite, newSprite);
						            }
						            //---
						    		screen.mapa[cont1][cont2] = cell;
						        }
					    	}
					        //---
						}
						cont1++;
					}
				}
				//------
		    	linea = file.readLine();
		    	//------
			}
			//-------
			file.close(error);
			//-------
		}
		
		// Called after the map is filled, in this order.
		screen.generateStartPoints();
		screen.initPlayer(autoTurn);
		screen.initFantasmes();
		
		//---
		if (fonsBitmap != null) {
			fonsBitmap.recycle();
		}
		//---
		fonsBitmap = BitmapFactory.decodeResource(getResources(), BACKGROUND_RESOURCES[screen.fons]);
		rectFonsBitmap = new Rect(0, 0, fonsBitmap.getWidth(), fonsBitmap.getHeight());
		//---
		
		initialiting = false;
	}

	//---
	public void nextLive() {
		screen.nextLive();
	}
	
	/**
	 * Loads the following screen from the same level file and replays the start sound.
	 */
	public void nextScreen() {
		numScreen += 1;
		
		initScreen(numScreen);
		
		playSound(MainActivity.SOUND_INICI);
	}
	
	/**
	 * Dispatches on which timer fired. Game ticks are skipped while initScreen is running.
	 */
	public void onTimer(final TimerEx sender) {
		if (sender == timer) {
			if (!initialiting) {
				int cont1;
				// Every cell ticks first, then each player ticks and moves, then the Screen
				// itself.
				for (cont1=0; cont1<Screen.LINS; cont1++) {
					int cont2;
					for (cont2=0; cont2<Screen.COLS; cont2++) {
						Cell cell = screen.mapa[cont1][cont2];
						cell.onTime();
					}
				}
				
				for (cont1=0; cont1<screen.players.length; cont1++) {
					screen.players[cont1].onTime();
					screen.players[cont1].onMove(screen);
				}
				
				screen.onTime();
			}
		} else if (sender == refreshTimer) {
			// Zoom eases toward userZoom by 2 per tick and snaps at the target; e.g. going from
			// 100 to 200 takes 50 ticks, about 1.5 seconds at the 31 period. The cell size is
			// recomputed on each step.
			if (zoom < userZoom) {
				zoom += 2;
				if (zoom > userZoom) {
					zoom = userZoom;
				}
				
				calcCellSize();
			} else if (zoom > userZoom) {
				zoom -= 2;
				if (zoom < userZoom) {
					zoom = userZoom;
				}
				
				calcCellSize();
			}
			
			// Skips a redraw while a previous one is still drawing.
			if (!refreshing) {
				refresh();
			}
		} else if (sender == framesTimer) {
			// Example: a previous average of 30 and 20 frames counted in the last second give 25,
			// inside the 23..26 band, so systemSlow stays as it was.
			framesAverage = (framesAverage + framesCounter)/2;			
			frames = framesCounter;
			
			framesCounter = 0;

			//------
			if (framesAverage < 23) {
				systemSlow = true;
			} else if (framesAverage > 26) {
				systemSlow = false;
			}
		}
	}
	
	/**
	 * Measures the new size before redrawing, so the cell size matches the surface.
	 */
	public void surfaceChanged(final SurfaceHolder arg0, int arg1, int arg2, int arg3) {
		resize();
		refresh();
	}
	
	/**
	 * Restarts the timers stopped in surfaceDestroyed and paints at once.
	 */
	public void surfaceCreated(final SurfaceHolder arg0) {
		start();
		refresh();
	}
	
	public void surfaceDestroyed(final SurfaceHolder arg0) {
		stop();
	}
	
	protected void onDraw(final Canvas canvas)
	{
		// Draws only when not already drawing and not rebuilding the map; the first draw measures
		// the view.
		if (canvas != null && !refreshing && !initialiting) {
			//---
			// Evitar sobre refresco. Se producen RACES!
			refreshing = true;
			
			//---
			if (screenWidth == -1) {
				initSize();
			}
			
			//---
			drawGame(canvas);
			//---
			
			refreshing = false;
		}
	}
	
	public boolean onTouchEvent(final MotionEvent event)
	{
		// index holds the number of pointers, not a pointer index.
		final int action =event.getAction()&MotionEvent.ACTION_MASK;
		final int index = event.getPointerCount();
		
		switch (action) {
            case MotionEvent.ACTION_DOWN: {
				// The touch-down point stays fixed for the whole gesture, so every later move is
				// measured from it.
				startTouchX = (int)event.getRawX();
				startTouchY = (int)event.getRawY();

				if (index == 1) {
    				doubleTouch = false;
				}
            	break;
            }  		
            case MotionEvent.ACTION_UP: {
    			if (index == 0) {
    				doubleTouch = false;
    			}
            	break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
				// A second finger switches to pinch mode and records the starting spread; swipes
				// are then ignored until a new single-finger touch-down.
				if (index == 2) {
    				doubleTouch = true;
    				lastDistancia = getDistance(event);
				}
           		break;
            }
            case MotionEvent.ACTION_MOVE: {
				if (index == 1) {
					// Horizontal-Vertical
					if (!doubleTouch) {
						float x = event.getRawX();
						float y = event.getRawY();
						
						// Differences are start minus current, so a positive incrX means the
						// finger moved left and a positive incrY means it moved up.
						float incrX = startTouchX - x;
						float incrY = startTouchY - y;

						float absIncrX = incrX;
						float absIncrY = incrY;
						
						if (absIncrX < 0) {
							absIncrX *= -1;
						}
						if (absIncrY < 0) {
							absIncrY *= -1;
						}
						// A swipe counts only after moving more than 50 px from the touch-down
						// point. The dominant axis picks the direction by sign; an exact tie sends
						// none.
						if (absIncrX > 50 || absIncrY > 50) {
							if (absIncrX > absIncrY) {
								if (incrX > 0) {
									screen.players[0].setNewDirection(Player.DIRECTION_LEFT);
								} else {
									screen.players[0].setNewDirection(Player.DIRECTION_RIGHT);
								}
							} else if (absIncrX < absIncrY) {
								if (incrY > 0) {
									screen.players[0].setNewDirection(Player.DIRECTION_UP);
								} else {
									screen.players[0].setNewDirection(Player.DIRECTION_DOWN);
								}
							} else {
								screen.players[0].setNewDirection(Player.DIRECTION_NONE);
							}
						}		
					}
				} else {
					// Zoom (in-out)
					distancia = getDistance(event);
					// Compared with the spread at the second touch-down: shrinking by more than 50
					// px steps one level out (300 to 200, 200 to 100), widening by more than 50 px
					// steps in. Levels change only when zoom sits exactly on a level, so a pinch
					// during an ease does nothing.
					if (lastDistancia - distancia > 50) {
						if (zoom == MAX_ZOOM) {
							userZoom = HALF_ZOOM;
		            	} else if (zoom == HALF_ZOOM) {
		            		userZoom = MIN_ZOOM;
		            	}
					} else if (lastDistancia - distancia < -50) {
						if (zoom == MIN_ZOOM) {
							userZoom = HALF_ZOOM;
		            	} else if (zoom == HALF_ZOOM) {
		            		userZoom = MAX_ZOOM;
		            	}
					}
				}

           		break;
            }
            default: {
            	
            }
		}
		
		return true;
	}
	
	/**
	 * Straight-line distance in pixels between the first two pointers, truncated to int; 0 with a
	 * single pointer.
	 */
	private int getDistance(final MotionEvent event) {
		int result = 0;

		if (event.getPointerCount() > 1) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			
			result = (int)Math.sqrt(x*x + y*y);
		}
		
		return result;
	}
	
	private int getPixels(int dps) { 
	     return activity.getPixels(dps); 
	} 
	 
	/**
	 * The play area leaves 5 px at left, right and bottom and 30 dp at the top for the header;
	 * e.g. a 720x1280 view where 30 dp is 90 px gives a 710x1185 area.
	 */
	private void resize() {
		screenWidth = getWidth();
		screenHeight = getHeight();
		
		gameLeft = 5;
		gameTop = activity.getPixels(30);					// Titulo + puntuacion
		gameWidth = screenWidth - (gameLeft*2);
		gameHeight = screenHeight - gameTop - 5;			// Top, SpaceInterior, Down
		
		calcCellSize();
		
		rectScreen = new Rect(0, 0, screenWidth, screenHeight);
	}
	
	private void calcCellSize() {
		// Ajustar el cellSize al espacio de pantalla
		if (gameWidth < gameHeight) {
			cellSize = (int)((gameWidth / Screen.COLS) * (zoom / 100));
		} else {
			cellSize = (int)((gameHeight / Screen.LINS) * (zoom / 100));
		}
		
		halfCellSize = cellSize / 2;
	}
	
	/**
	 * Reads the size on first draw; resize then does the full layout, and canvasCreated records
	 * that it happened.
	 */
	private void initSize() {
		screenWidth = getWidth();
		screenHeight = getHeight();

		resize();
		
		canvasCreated = true;
	}
	
	/**
	 * Draws a sprite of side cellSize centred in a cell of the current this.cellSize at (x, y); a
	 * cell lying wholly outside the play area is skipped. Example: with a cell of 40 and a size of
	 * 20 the image is inset 10 px on each side.
	 */
	private void drawSprite(final Canvas canvas, final Sprite sprite, int x, int y, int cellSize) {
		if (sprite != null && sprite.getBitmap() != null && sprite.isVisible()) {
			//---
			if (x + this.cellSize >= gameLeft && y + this.cellSize >= gameTop) {
				if (x <= gameLeft + gameWidth && y <= gameTop + gameHeight) {
					//---
					int incrLeft = (this.cellSize - cellSize) / 2;
					int incrTop = (this.cellSize - cellSize) / 2;
					
					Rect r = new Rect(x + incrLeft, y + incrTop, x + incrLeft + cellSize, y + incrTop + cellSize);
					canvas.drawBitmap(sprite.getBitmap(), rectSpriteBitmap, r, null);
				}
			}
		}
	}
	
	/**
	 * Draws a sprite at an exact screen position and size with no visibility or bounds check; the
	 * header life icons use it.
	 */
	private void drawAbsoluteSprite(final Canvas canvas, final Sprite sprite, int x, int y, int size) {
		if (sprite != null && sprite.getBitmap() != null) {
			//---
			Rect r = new Rect(x, y, x + size, y + size);
			canvas.drawBitmap(sprite.getBitmap(), rectSpriteBitmap, r, null);		
		}
	}
	
	/**
	 * Clamps n to [min, max], applying min first; when min exceeds max the result is max.
	 */
	private int maxMin(int n, int min, int max) {
		if (n < min) {
			n = min;
		}
		if (n > max) {
			n = max;
		}		
		
		return n;
	}
	
	/**
	 * Paints one frame: background, map, players, margin frame, header texts and optional debug
	 * lines, then counts the frame for the frame-rate sample.
	 */
	private void drawGame(final Canvas canvas)
	{
		canvas.drawColor(Color.BLACK);

		// A player without a position is placed at the next start point before the camera uses it.
		if (screen.players[0].pos == null) {
			Point point = screen.getNextPlayerStart();
			screen.players[0].setCellPos(point.x, point.y);
		}
		//-----
		int console1X = (int)((screen.players[0].pos.x / 16f) * cellSize) + halfCellSize;
		int console1Y = (int)((screen.players[0].pos.y / 16f) * cellSize) + halfCellSize;
		
		//-- Forzar el centrado horizontal/vertical --
		int desplX = (gameWidth / 2) - console1X;
		int desplY = (gameHeight / 2) - console1Y;
		
		//-- Evitar posicionarse fuera de rango (SCROLL AUTO) --
		final int totalX = cellSize * Screen.COLS;
		final int totalY = cellSize * Screen.LINS;
		
		desplX = maxMin(desplX, gameWidth - totalX, 0);
		desplY = maxMin(desplY, gameHeight - totalY, 0);
		
		// Resituar el desplazamiento centrado, si es menor la altura del mapa (SCROLL NO AUTO)
		if (totalX < gameWidth) {
			desplX += (gameWidth - totalX) / 2;
		}
		if (totalY < gameHeight) {
			desplY += (gameHeight - totalY) / 2;
		}

		desplX += gameLeft;
		desplY += gameTop;
		
		// ---- Dibujar el FONS ----
		if (!systemSlow) {
			canvas.drawBitmap(fonsBitmap, rectFonsBitmap, new Rect(desplX, desplY, desplX + (cellSize * Screen.COLS), desplY + (cellSize * Screen.LINS)), null);
		}
		
		// ---- Pintar el Mapa ----
		int cont1, cont2;
        for (cont1=0; cont1<Screen.LINS; cont1++) {
	        for (cont2=0; cont2<Screen.COLS; cont2++) {
	        	drawSprite(canvas, screen.mapa[cont1][cont2].sprite, desplX + (cellSize * cont2), desplY + (cellSize * cont1), cellSize);
	        }
        }
		
		//---- Pintar el player/fantasma -----
		for (cont1=0; cont1<screen.players.length; cont1++) {
			Player player = screen.players[cont1];
			
			if (player.pos != null && !player.isHidden) {
			//---
		        int x = (int)((player.pos.x / 16f) * cellSize);
		        int y = (int)((player.pos.y / 16f) * cellSize);
		        //---------------------------
		        drawSprite(canvas, player.sprite, x + desplX, desplY + y, (cellSize * player.spriteResizeDelay)/MAX_FRAMES);
		        //---------------------------
		        if (player.posCiclic != null) {
		        	x = (int)((player.posCiclic.x / 16f) * cellSize);
		        	y = (int)((player.posCiclic.y / 16f) * cellSize);        	
			     
		        	// ---- Cell Ciclic del Player/enemigo ----
		        	drawSprite(canvas, player.sprite, x + desplX, desplY + y, cellSize);				        	
		    	}
		    }
	    }
		
		// ----- Mostrar recuadros ----
		Paint paint = new Paint();
		// A translucent black frame is painted over the four margins, covering parts of sprites
		// drawn past the play area edges.
		paint.setColor(Color.argb(170, 0, 0, 0)); 
        
		Rect tempRect = new Rect();
		tempRect.set(0, 0, screenWidth, gameTop);	// Arriba
		canvas.drawRect(tempRect, paint);
		
		tempRect.set(0, gameTop, gameLeft, gameTop + gameHeight);	// Izquierda
		canvas.drawRect(tempRect, paint);
		
		tempRect.set(gameLeft + gameWidth, gameTop, screenWidth, gameTop + gameHeight);	// Derecha
		canvas.drawRect(tempRect, paint);			

		tempRect.set(0, gameTop + gameHeight, screenWidth, screenHeight);			// Abajo
		canvas.drawRect(tempRect, paint);	
		
		// ----- Pintar los TEXTOS -----
		cont2 = gameTop - 20;
		paint.setColor(Color.WHITE);
		paint.setTextSize((int)(cont2 * 1.2));
		
		int posX = 10;
		String text;
		//----	
		text = NumberToString.toString(screen.players[0].score);
		text = StringUtils.fillLeftZeros(text, 8);
		
		canvas.drawText(text, posX, cont2 + 10, paint);
		
		posX += (int)paint.measureText(text);
		posX += cont2 / 2;
		//--- Dibujar las vides ---
		final int MAX_LIVES_SHOW = 4;
		
		int totalLives = screen.players[0].lives;
		
		if (totalLives > Player.MAX_LIVES) {
			totalLives = Player.MAX_LIVES;
		}
		
		// Up to four life icons are drawn; with more than four lives the fourth slot shows one
		// icon with the count on it, e.g. 6 lives give three icons and one labelled 6. Lives are
		// first capped at Player.MAX_LIVES.
		for (cont1=0; cont1<MAX_LIVES_SHOW; cont1++) {
			if (cont1 == 3 && totalLives > MAX_LIVES_SHOW) {
				//---
				drawAbsoluteSprite(canvas, getSprite("pac0b"), posX, 10, cont2);
				text = NumberToString.toString(totalLives);
				paint.setTextSize((int)(cont2 / 1.2));
				paint.setColor(Color.BLACK);
				
				int x = (int)paint.measureText(text);
				canvas.drawText(text, posX + ((cont2 - x)/2), 10 + paint.getTextSize(), paint);				
			} else if (totalLives > cont1) {
				drawAbsoluteSprite(canvas, getSprite("pac0a"), posX, 10, cont2);
			}
			//---
			posX += (cont2) + 4;
		}
		
		// -- Dibujar el numero de la pantalla --
		paint.setColor(Color.WHITE);	// Igual al primer texto
		paint.setTextSize((int)(cont2 * 1.2));
		//----
		text = NumberToString.toString(numScreen);
		// The screen number is padded to two digits and right-aligned 10 px from the edge; the
		// remaining dots below are padded to three digits and centred.
		text = activity.getResources().getString(R.string.screen) + ": " + StringUtils.fillLeftZeros(text, 2);
		//---
		int txtWidth = (int)paint.measureText(text);
		//---
		canvas.drawText(text, screenWidth - txtWidth - 10, 10 + cont2, paint);
	
		// -- Dibujar los PUNTOS que quedan --
		text = NumberToString.toString(screen.getRemainingPoints());
		text = activity.getResources().getString(R.string.dots) + ": " + StringUtils.fillLeftZeros(text, 3);
		//---
		txtWidth = (int)paint.measureText(text);
		//---
		canvas.drawText(text, (screenWidth - txtWidth) / 2, 10 + cont2, paint);

		// ---- Info DEBUG ----
		if (showDebugVars) {
			// Debug lines are stacked below the header at 1.2 times the text size.
			cont2  = (int)(cont2 * 1.2);
			paint.setColor(Color.WHITE);
			//---
			text = "Frames:" + frames;
			canvas.drawText(text, 10, gameTop + cont2, paint);
			text = "Frames average:" + framesAverage;
			canvas.drawText(text, 10, gameTop + cont2*2, paint);
			text = "Fruit delay:" + screen.fruitDelayCounter;
			canvas.drawText(text, 10, gameTop + cont2*3, paint);
			text = "Enemy delay:" + screen.enemyDelayCounter;
			canvas.drawText(text, 10, gameTop + cont2*4, paint);
			text = "Live eated:" + screen.livePowerEated;
			canvas.drawText(text, 10, gameTop + cont2*5, paint);
			text = "Eat delay:" + screen.eatPowerDelay;
			canvas.drawText(text, 10, gameTop + cont2*6, paint);
		}
		
		// --- INCREMENTAR el contador de FRAMES ---
		framesCounter ++;
	}
	
	public int getTime() {
		return 0;
	}

	public boolean isGameOver() {
		return false;
	}

	public int getNumScreen() {
		return numScreen;
	}

	public int getTema() {
		return tema;
	}
	
	public int getScore() {
		return screen.players[0].score;
	}
	
	public void playSound(int numSound) {
		activity.playSound(numSound);
	}
	
	/**
	 * Serialises the Screen with the activity's JSON converter; returns null if that throws.
	 */
	public String getJsonMapa() {
        String jSonStr = null;
        
        try {
            jSonStr = activity.getJson().toJson(screen);
        } catch (Exception e) {
        }
        
        return jSonStr; 
	}
	
	public void refresh(){
		// Locks the surface canvas, draws under the holder lock and posts the result; lockCanvas
		// returns null while the surface is unavailable, and then nothing is drawn.
		holder = getHolder();
		
		if (holder != null) {
			try {
				canvas = holder.lockCanvas();
				if (canvas != null) {
					synchronized(holder) {
						onDraw(canvas);
					}
				}
			} finally {
				// do this in a finally so that if an exception is thrown
				// during the above, we don't leave the Surface in an
				// inconsistent state
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}
	
	public void stop() {
		// Stops all three timers; surfaceDestroyed calls this, so no game time passes while the
		// surface is gone.
		timer.stop();
		framesTimer.stop();
		refreshTimer.stop();
	}
	
	public void start() {
		// Game and refresh timers run at the DELAY period; the frames timer fires every 1000,
		// matching the per-second frame count.
		timer.start(this, DELAY, DELAY, false);
		refreshTimer.start(this, DELAY, DELAY, false);
		framesTimer.start(this, 1000);
	}
}
