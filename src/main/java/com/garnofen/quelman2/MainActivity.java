/*
 * Hosts the whole game in one activity: it swaps page layouts inside a single container, wires
 * each page's buttons, and opens dialog activities whose answers come back through
 * onActivityResult keyed by the REQUEST_* codes. Options, unlocked screens, the user id and the
 * local best record live in private SharedPreferences; onCreate loads them once, and saveConfig,
 * saveGame and saveRecord write them back. The online records list is fetched on a worker thread
 * that fills records and currentRecord and then sends handler messages carrying the same "action"
 * keys that refresh(Bundle) dispatches on. Background music uses a MediaPlayer and short effects
 * use a SoundPool, each gated by its own user setting.
 */
package com.garnofen.quelman2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cat.lib.cript.CriptUtils;
import cat.lib.errors.ErrorEx;
import cat.lib.files.FileUtils;
import cat.lib.math.RandomEx;
import cat.lib.tcpIP.HttpUtils;
import cat.lib.utils.NumberToString;
import cat.lib.utils.StreamUtils;
import cat.lib.utils.StringUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.jalvotra.mypubli.jdk.AppParams;
import com.jalvotra.mypubli.jdk.PubliInterface;
import com.garnofen.quelman2.classes.ApiTransport;
import com.garnofen.quelman2.classes.Record;
import com.garnofen.quelman2.utils.AppUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Implements the AppActivity and PubliInterface callbacks; most PubliInterface hooks below are
 * empty or return false, so only onHandle forwards anything.
 */
public class MainActivity extends Activity implements AppActivity, PubliInterface {
	private final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
	private final String ADMOB_BANNER_ID = "";
	private final String ADMOB_POPUP_ID = "YOUR_ADMOB_POPUP_ID";
	private final String ADMOB_REWARDED_ID = "";
	private final String STARTAPP_ID = "YOUR_STARTAPP_ID";

	/**
	 * #PACKAGE# is replaced with getPackageName() before use, in both shareToSocialApps and the
	 * vote button of the config page.
	 */
	public static final String GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=#PACKAGE#";
	public static final String NOTYX_URL = "https://games.example/apps";
	public static final String NOTYX_FACEBOOK = "https://www.facebook.com/examplestudio";
	/**
	 * Base for the records API; onGetRecords appends the "apis" folder to it with
	 * FileUtils.concatFolder.
	 */
	public static final String RECORDS_URL = "https://scores.example/recordsweb2";
	public static final String APP_PACKAGE = "com.garnofen.quelman";

	/**
	 * Page ids stored in page. changePage maps each one to a layout except PAGE_GAME, which has no
	 * layout because refreshGame adds the GameView straight into the surface.
	 */
	public static final int PAGE_MAIN_MENU = 0;
	public static final int PAGE_PANTALLES = 1;
	public static final int PAGE_GAME = 2;
	public static final int PAGE_RECORDS = 3;
	public static final int PAGE_CONFIG = 4;
	public static final int PAGE_LOGO = 5;

	/**
	 * Results from the dialog activities. RETURN_NONE makes onActivityResult skip every branch,
	 * while for REQUEST_IDIOMA and REQUEST_VOTAR the result code carries the chosen option instead
	 * of accept or cancel.
	 */
	public static final int RETURN_NONE = -1;
	public static final int RETURN_CANCEL = 0;
	public static final int RETURN_ACCEPT = 1;

	/**
	 * Request codes passed to startActivityForResult and matched one by one in onActivityResult,
	 * so each value must stay distinct.
	 */
	public static final int REQUEST_GAME_SCORE = 3;
    public static final int REQUEST_IDIOMA = 5;
    public static final int REQUEST_VOTAR = 6;
	public static final int REQUEST_QUERY_EXIT = 7;
	public static final int REQUEST_SCREEN_COMPLITED = 8;
	public static final int REQUEST_GAME_END = 9;
	public static final int REQUEST_DEAD_LIVE = 10;
	public static final int REQUEST_TEMA_COMPLITED = 11;
	public static final int REQUEST_SCREEN_LOCKED = 12;
	public static final int REQUEST_CHANGE_USERNAME = 4;

	/**
	 * This order must match the IDIOMA_* values, IDIOMES_DRAWABLE and the names list built in
	 * refreshBottomPanel, because the language combo returns a position that is used directly as
	 * an index here.
	 */
	public final String[] CODI_IDIOMES = { "CA", "ES", "EN", "IT", "FR", "DE", "PT"};
	public static final int IDIOMA_CATALA = 0;
	public static final int IDIOMA_ESPANYOL = 1;
	public static final int IDIOMA_ANGLES = 2;
	public static final int IDIOMA_ITALIA = 3;
	public static final int IDIOMA_FRANCES = 4;
	public static final int IDIOMA_ALEMANY = 5;
	public static final int IDIOMA_PORTUGUES = 6;
	public final int[] IDIOMES_DRAWABLE = {
		R.drawable.idioma_ca,
		R.drawable.idioma_es,
		R.drawable.idioma_en,
		R.drawable.idioma_it,
		R.drawable.idioma_fr,
		R.drawable.idioma_de,
		R.drawable.idioma_pt
	};

	public static final int RECORD_DONT_SAVE = 0;
	public static final int RECORD_SAVE = 1;

	/**
	 * Theme ids double as indices into NUM_SCREENS and unLockedScreens, and are stored in the
	 * "tema" extra of appParams.
	 */
	public static final int TEMA_TRAINING = 0;
	public static final int TEMA_NORMAL = 1;
	public static final int TEMA_EXPERT = 2;

	/**
	 * Result codes of the vote dialog: 1 and 3 both set googlePlayVoted, while 2 leaves it false
	 * so incrementaPartides can ask again later.
	 */
	public static final int GOOGLE_PLAY_VOTAR = 1;
	public static final int GOOGLE_PLAY_UN_ALTRE_DIA = 2;
	public static final int GOOGLE_PLAY_JA_HE_VOTAT = 3;

	/**
	 * Preference keys; SETTING_MY_RECORD gets "_" plus getCodiRecord() appended, and
	 * SETTING_PARTIDA is written only by saveGame, not by saveConfig.
	 */
	public static final String SETTING_IDIOMA = "com.garnofen.quelman.language";
	public static final String SETTING_PARTIDA = "com.garnofen.quelman.partida";
	public static final String SETTING_CONTADOR_PARTIDES = "com.garnofen.quelman.partides";
	public static final String SETTING_GOOGLE_PLAY_VOTED = "com.garnofen.quelman.votat2";
	public static final String SETTING_ID_USER = "com.garnofen.quelman.idUser";
	public static final String SETTING_MY_RECORD = "com.garnofen.quelman.myrecord";
	public static final String SETTING_AUTO_ZOOM = "com.garnofen.quelman.autoZoom";
	public static final String SETTING_AUTO_TURN = "com.garnofen.quelman.autoTurn";
	public static final String SETTING_PANTALLA_TRAINING = "com.garnofen.quelman.training";
	public static final String SETTING_PANTALLA_NORMAL = "com.garnofen.quelman.normal";
	public static final String SETTING_PANTALLA_EXPERT = "com.garnofen.quelman.expert";
	public static final String SETTING_MUSIC_ON = "com.garnofen.quelman.musicOn";
	public static final String SETTING_SOUNDS_ON = "com.garnofen.quelman.soundsOn";

	/**
	 * Indices into SOUNDS and into the loaded ids in sounds, passed to playSound.
	 */
	public static final int SOUND_INICI = 0;
	public static final int SOUND_RED_POINT = 1;
	public static final int SOUND_MENJAR1 = 2;
	public static final int SOUND_TRENCA_BLOC = 3;
	public static final int SOUND_KEY = 4;
	public static final int SOUND_ELECTRIC = 5;
	public static final int SOUND_DEAD = 6;
	public static final int SOUND_TELETRANSPORT = 7;
	public static final int SOUND_EAT_POWER = 8;
	public static final int SOUND_CRUNCH = 9;
	public static final int SOUND_TOXIC = 10;

	/**
	 * Loaded into the SoundPool in onCreate in this order, so position i answers the SOUND_*
	 * constant with value i; a new constant needs a new entry at the matching position.
	 */
	private final int[] SOUNDS = new int[]{
		R.raw.inici,
		R.raw.eat_power,
		R.raw.menjar1,
		R.raw.trencabloc,
		R.raw.clau,
		R.raw.electric,
		R.raw.dead,
		R.raw.teletransport,
		R.raw.eat_power,
		R.raw.crunch,
		R.raw.toxic
	};

	/**
	 * Looping background tracks; playMusic() picks one at random.
	 */
	private final int[] SOUNDS_WELCOME = new int[]{
		R.raw.black_vortex
	};

	/**
	 * Screen count per theme, indexed by TEMA_*; getSolvedPercent uses the same total 12 + 50 + 50
	 * written out, so both must change together.
	 */
	private final int[] NUM_SCREENS = new int[]{
		12,
		50,
		50
	};

    /**
     * Self-reference so anonymous listeners and the worker thread can call activity methods.
     */
    private MainActivity activity;

	private GameView gameView;
	private AppHandler handler;
	private SharedPreferences settings;
	private Gson json;
	private AppParams appParams;
    private MediaPlayer mediaPlayer;
    private SoundPool soundPool;
    private int[] sounds;
	private boolean appFocused;
	/**
	 * Starts at -1 so the first refresh(PAGE_LOGO) differs from it and inflates a layout.
	 */
	private int page = -1;
	/**
	 * Counts game starts; persisted by saveConfig and used by incrementaPartides to time the vote
	 * prompt.
	 */
	private int partides;
	/**
	 * Serialized map of an unfinished game, or null when there is none or the game ended.
	 */
	private String partida;

	/**
	 * Last list from the server: null while a fetch runs, an empty array after a failed fetch.
	 */
	private Record[] records;
	/**
	 * Record returned with the last request, usually the user's own entry and position.
	 */
	private Record currentRecord;
	private Record myRecord;
	private boolean googlePlayVoted;
	private String idUser;
	/**
	 * Highest playable screen per theme, 1-based; it can reach the theme's count plus one once the
	 * last screen is completed.
	 */
	private int[] unLockedScreens;

	private boolean musicOn = true;
	private boolean soundsOn = true;

	private LinearLayout surface;
	private LinearLayout publiSurfaceTop;
	private LinearLayout publiSurfaceBottom;

	/**
	 * True while one of this activity's own dialogs is opening, so onPause keeps the music
	 * playing; onActivityResult clears it.
	 */
	private boolean openingPopup;
	/**
	 * Session id returned by the records server, sent back on the next request so calls share a
	 * session.
	 */
	private String sessionIdRecords;

	public Gson getJson() {
		return json;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window feature and fullscreen flags are set before setContentView, which Android
		// requires for requestWindowFeature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_main);

        activity = this;

		// Screen density, used by initSizes to turn dp into pixels.
		float scale	= this.getResources().getDisplayMetrics().density;

		initSizes(scale);

		// Only fields marked @Expose are read or written, which applies to Record and ApiTransport
		// alike.
		json = new GsonBuilder()
			.excludeFieldsWithoutExposeAnnotation()
			.create();

		Resources res = getResources();
		Configuration conf = res.getConfiguration();
		Locale locale = conf.locale;
		String lang = locale.getLanguage();
		lang = StringUtils.toLowerCase(lang);
		// Any system language outside the seven supported codes falls back to English; this only
		// acts as the default when no language was saved.
		if (!lang.equals("es") && !lang.equals("ca") && !lang.equals("it") && !lang.equals("pt") && !lang.equals("fr") && !lang.equals("de") && !lang.equals("en"))
			lang = "en";

		unLockedScreens = new int[3];

		settings = getPreferences(MODE_PRIVATE);

		String idioma = settings.getString(SETTING_IDIOMA, lang);
		partides = settings.getInt(SETTING_CONTADOR_PARTIDES, 0);
		googlePlayVoted = settings.getBoolean(SETTING_GOOGLE_PLAY_VOTED, false);
		partida = settings.getString(SETTING_PARTIDA, null);
		idUser = settings.getString(SETTING_ID_USER, null);

		// The record key is per game code, so different builds sharing preferences keep separate
		// records.
		String strMyRecord = settings.getString(SETTING_MY_RECORD + "_" + getCodiRecord(), null);
		myRecord = initMyRecord(strMyRecord);

		// Default 1 so the first screen of each theme is playable on a fresh install.
		unLockedScreens[TEMA_TRAINING] = settings.getInt(SETTING_PANTALLA_TRAINING, 1);
		unLockedScreens[TEMA_NORMAL] = settings.getInt(SETTING_PANTALLA_NORMAL, 1);
		unLockedScreens[TEMA_EXPERT] = settings.getInt(SETTING_PANTALLA_EXPERT, 1);

		boolean autoZoom = settings.getBoolean(SETTING_AUTO_ZOOM, true);
		boolean autoTurn = settings.getBoolean(SETTING_AUTO_TURN, false);
		musicOn = settings.getBoolean(SETTING_MUSIC_ON, true);
		soundsOn = settings.getBoolean(SETTING_SOUNDS_ON, true);

		surface = findViewById(R.id.surface);
		this.publiSurfaceTop = findViewById(R.id.publicitatSurfaceTop);
		this.publiSurfaceBottom = findViewById(R.id.publicitatSurfaceBottom);

		// appParams is built before the first saveConfig and setIdioma below because both read
		// their values back from its extras.
		handler = new AppHandler(this);
		appParams = new AppParams(this, getPackageName());
		appParams.setAdmobId(ADMOB_APP_ID, ADMOB_BANNER_ID, ADMOB_POPUP_ID, ADMOB_REWARDED_ID);
		appParams.setStartAppId(STARTAPP_ID);
		appParams.setDefaultBanner(AppParams.SHOW_APPBRAIN);
		appParams.setDefaultInterstitial(AppParams.SHOW_APPBRAIN);
		appParams.setDefaultPopup(new int[]{ AppParams.SHOW_APPBRAIN }, 4, 4 * 60);
		appParams.setDefaultRewarded(AppParams.SHOW_STARTAPP);
		appParams.setDefaultPosition(AppParams.POSITION_BOTTOM);
		appParams.setSurface(publiSurfaceTop, publiSurfaceBottom);
		appParams.setAppLanguage(idioma);
		appParams.setDeveloper("Example Studio");
		appParams.setSelfPromotion(getIntent().getStringExtra("SELF_PROMOTION"));
		appParams.setCookiesMessage(AppParams.SHOW_COOKIES_MESSAGE_NEVER);
		appParams.init();

		// These extras must be in place before saveConfig runs, since saveConfig writes what
		// appParams returns for them.
		appParams.putExtra("autoZoom", autoZoom);
		appParams.putExtra("autoTurn", autoTurn);

		// First run only: a random UUID becomes the user id for records. The language written by
		// this saveConfig is rewritten right after, since setIdioma stores the "idioma" extra and
		// saves again.
		if (StringUtils.isEmpty(idUser)) {
			UUID uid = UUID.randomUUID();
			idUser = uid.toString();
			myRecord.setIdUser(idUser);
			saveConfig();
		}

		setIdioma(idioma);

        // Up to 10 effects can play at once; each loaded id lands at the same index as its entry
        // in SOUNDS.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
		sounds = new int[SOUNDS.length];
		for (int cont1 = 0; cont1 < sounds.length; cont1 ++) {
            sounds[cont1] = soundPool.load(this, SOUNDS[cont1], 1);
		}
		playMusic();

		// The logo page animates and then switches to the main menu by itself.
		refresh(PAGE_LOGO);
	}

	public int[] sizeInPx = null;
	private float SCALE = 0;
	private final int MAX_SIZES = 200;
	/**
	 * Precomputes rounded pixel sizes for 0 to 199 dp, built only once. Example at density 1.5: 10
	 * dp gives (int)(15 + 0.5) = 15.
	 */
	private void initSizes(Float scale) {
		SCALE = scale;
		if (sizeInPx == null) {
			sizeInPx = new int[MAX_SIZES];
			for (int cont1 = 0; cont1 < MAX_SIZES; cont1 ++)
				sizeInPx[cont1] = (int)(cont1 * scale + 0.5f);
		}
	}

	@Override
	public void onResume() {
	    super.onResume();
		appFocused = true;
		// The game view is refreshed on resume so it redraws after the activity was covered.
		if (page == PAGE_GAME && gameView != null) {
			gameView.refresh();
		}
		resumeMusic();
	}

	@Override
	public void onPause() {
		super.onPause();
		appFocused = false;
		// When this activity opened its own dialog, the music keeps playing across the pause.
		if (!openingPopup) {
			pauseMusic();
		}
	}

	@Override
	public boolean isInFront() {
		return appFocused;
	}

	@Override
	public void onDestroy() {
		// Music and sound pool are released before the library cleanup and the superclass call.
		stopMusic();
		soundPool.release();
		appParams.destroy();
		System.gc();
		super.onDestroy();
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
    	boolean res = true;
    	if (keyCode == KeyEvent.KEYCODE_BACK){
    		if (page == PAGE_MAIN_MENU) {
				appParams.exit();
    		} else if (page == PAGE_GAME && gameView != null) {
				gameView.onRequestExit();
    		} else if (page == PAGE_PANTALLES) {
				refresh(PAGE_MAIN_MENU);
			} else if (page == PAGE_RECORDS) {
				refresh(PAGE_MAIN_MENU);
			} else if (page == PAGE_CONFIG) {
				// The config page applies its checkbox values only here, before returning to the
				// menu.
				changeConfig();
				refresh(PAGE_MAIN_MENU);
			}
    	} else {
    		res = super.onKeyDown(keyCode,event);
    	}
		return res;
    }

    @Override
    public void finish(){
    	// Every route out through finish() saves the options, including the
    	// "INTERTITIAL_COMPLITED" action.
    	saveConfig();
        super.finish();
    }

	@Override
	public void onHandle(AppParams sender, String action, String value) {
		Message message = handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("action", action);
		if (StringUtils.isNotEmpty(value))
			bundle.putString("value", value);
		message.setData(bundle);
		handler.sendMessage(message);
	}

	@Override
	public boolean needUpgrade() {
		return false;
	}

	@Override
	public boolean upgradeAvailable() {
		return false;
	}

	@Override
	public boolean newPackage(String lastPackageCode) {
		return false;
	}

	@Override
	public boolean promoteApp(String lastPackageCode) {
		return false;
	}

	@Override
	public void onPopupError(int errorCode) {

	}

	@Override
	public void onRewardedVideo(int numReward) {

	}

	@Override
	public void onRewardedStatus(int status) {

	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

    	// A RETURN_NONE result skips all handling, but openingPopup is still reset at the end.
    	if (resultCode != RETURN_NONE) {
    		if (requestCode == REQUEST_IDIOMA) {
    			// The result code is the chosen language position. changePage(page) forces the
    			// layout to be inflated again with the new locale, since refresh(page) skips
    			// changePage when the page is unchanged.
    			if (resultCode >= 0 && resultCode < CODI_IDIOMES.length){
    				setIdioma(CODI_IDIOMES[resultCode]);
    				changePage(page);
    				refresh();
    			}
    		} else if (requestCode == REQUEST_GAME_SCORE) {
				if (resultCode == RETURN_ACCEPT) {
					// An empty name is still submitted, as "noname", but it is not stored in
					// myRecord.
					String name = data.getStringExtra("NAME");
					int score = data.getIntExtra("SCORE", 0);
					int tema = data.getIntExtra("TEMA", 0);
					if (StringUtils.isNotEmpty(name)) {
						myRecord.setNom(name);
					} else {
						name = "noname";
					}
					onGetRecords("addRecord", name, score);
				}
				// Returns to the main menu whether the score dialog was accepted or not.
				refresh(PAGE_MAIN_MENU);
    		} else if (requestCode == REQUEST_CHANGE_USERNAME) {
				if (resultCode == RETURN_ACCEPT) {
					String name = data.getStringExtra("NAME");
					if (StringUtils.isNotEmpty(name)) {
						myRecord.setNom(name);
						// The new name is only saved locally; nothing is sent to the server here.
						saveRecord(myRecord);
					}
				}
			} else if (requestCode == REQUEST_QUERY_EXIT) {
				if (resultCode == RETURN_ACCEPT) {
					finishGame();
				}
			} else if (requestCode == REQUEST_SCREEN_COMPLITED) {
				// Every result of the screen-completed dialog moves on, since that dialog has no
				// cancel button.
				gameView.nextScreen();
				appParams.showPopup();
			} else if (requestCode == REQUEST_GAME_END) {
				finishGame();
			} else if (requestCode == REQUEST_DEAD_LIVE) {
				gameView.nextLive();
			} else if (requestCode == REQUEST_TEMA_COMPLITED) {
				finishGame();
			} else if (requestCode == REQUEST_SCREEN_LOCKED) {
				
			} else if (requestCode == REQUEST_VOTAR) {
				if (resultCode == GOOGLE_PLAY_VOTAR || resultCode == GOOGLE_PLAY_JA_HE_VOTAT)
					googlePlayVoted = true;
			}
    	}
		// Cleared after every result so the next onPause pauses the music again.
		openingPopup = false;
    }

	/**
	 * Game code sent with every records request and used as the suffix of the local record key.
	 */
	public String getCodiRecord() {
		return "QUELMAN_LITE";
	}

	// Percentatge resolt en centèsimes (10000 = 100 %)
	public int getSolvedPercent() {
		// Each theme starts at 1, hence the minus 3. Training fully done (13) with the others at 1
		// gives 12 * 100 / 112 * 100 = 1071, shown as 10.71 %; all three done gives 13 + 51 + 51 -
		// 3 = 112 and so 10000.
		double solved = unLockedScreens[TEMA_TRAINING] + unLockedScreens[TEMA_NORMAL] + unLockedScreens[TEMA_EXPERT] - 3;
		double all = 12 + 50 + 50;

		int percent = (int)(solved * 100 / all * 100);

		return percent;
	}

	/**
	 * Read by refreshRecords to choose between the progress view and the list.
	 */
	private boolean recordsWorking = false;
	/**
	 * Runs one request to the records API on a new thread; action is "addRecord" to submit or
	 * "getRecords" to list. A score of -1 sends no score fields, and a null name sends no name.
	 */
	public void onGetRecords(final String action, final String name, final int score) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// State is cleared and a REFRESH message is sent first, so a visible records page
				// switches to the progress view while the request runs.
				recordsWorking = true;
				records = null;
				currentRecord = null;

				Message message = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("action", "REFRESH");
				message.setData(bundle);
				handler.sendMessage(message);
				
				ErrorEx error = new ErrorEx();
				String urlApi = FileUtils.concatFolder(RECORDS_URL, "apis");
				HttpURLConnection con;
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("action", action);
				// Asks for 20 rows, which is why refreshRecord shows "+20" for any index from 20
				// up.
				params.put("rows", 20);
				if (name != null)
					params.put("name", name);
				// The score travels encoded with bookCript together with its MD5 and the user id,
				// so the server gets both the value and a check of it.
				if (score >= 0) {
					String strScore = NumberToString.toString(score);
					params.put("sco", CriptUtils.bookCript(strScore, error));
					params.put("crc", CriptUtils.md5Cript(strScore));
					params.put("idUser", idUser);
				}
				params.put("game", getCodiRecord());

				String out = null;
				con = HttpUtils.requestUrlConnection(urlApi, 1, HttpUtils.encodeParams(params), null, sessionIdRecords, 5000, error);
				// A new session id, when the server returns one, replaces the stored one for later
				// calls.
				String newSessionId = HttpUtils.getSessionId(con);
				if (!StringUtils.isEmpty(newSessionId))
					sessionIdRecords = newSessionId;
				InputStream in = HttpUtils.getInputStream(con, urlApi, error);
				// The body is read only when the connection produced no error; the connection is
				// closed in any case.
				if (in != null && error.getError() == null)
					out = StreamUtils.inputStreamToString(in, "utf-8", error);
				HttpUtils.disconnect(con, error);

				ApiTransport apiTransport = null;
				
				// Every parsing failure, whatever its exception type, is recorded as the same
				// JSON_ERROR, so the records update below is skipped.
				if (out != null) {
					try {
						apiTransport = json.fromJson(out, ApiTransport.class);
					} catch (JsonSyntaxException e) {
						error.setError("JSON_ERROR", "DESCRIPTION: Error de serialitzaci\u00f3", "CODE: SYNTAX_ERROR", "EXCEPTION: " + e.getMessage());
					} catch (JsonIOException e) {
						error.setError("JSON_ERROR", "DESCRIPTION: Error de serialitzaci\u00f3", "CODE: SYNTAX_ERROR", "EXCEPTION: " + e.getMessage());
					} catch (IllegalArgumentException e) {
						error.setError("JSON_ERROR", "DESCRIPTION: Error de serialitzaci\u00f3", "CODE: SYNTAX_ERROR", "EXCEPTION: " + e.getMessage());
					} catch (Exception e) {
						error.setError("JSON_ERROR", "DESCRIPTION: Error de serialitzaci\u00f3", "CODE: SYNTAX_ERROR", "EXCEPTION: " + e.getMessage());
					}
				}

				if (error.getError() == null && apiTransport != null) {
					records = apiTransport.getRecords();
					currentRecord = apiTransport.getRecord();
					// When the server's record for this user has at least the local points, the
					// local record takes those points and is saved, keeping local and server in
					// step.
					if (currentRecord != null && (myRecord == null || currentRecord.getPunts() >= myRecord.getPunts())) {
						myRecord.setPunts(currentRecord.getPunts());
						saveRecord(myRecord);
					}
				}

				// After any failure the list becomes empty rather than null, so refreshRecords
				// shows the "list empty" line instead of the progress view.
				if (records == null)
					records = new Record[0];

				recordsWorking = false;

				// No UI message is sent during a game; otherwise the records page is refreshed, or
				// opened when the server returned a record for this user.
				if (page != PAGE_GAME && (page == PAGE_RECORDS || currentRecord != null)) {
					message = handler.obtainMessage();
					Bundle bundle2 = new Bundle();
					if (currentRecord != null)
						bundle2.putString("action", "NEW_RECORD");
					else
						bundle2.putString("action", "REFRESH");
					message.setData(bundle2);
					handler.sendMessage(message);					
				}
			}
		}).start();
	}

	/**
	 * Always returns a Record: a missing or unreadable stored JSON string yields a new empty one.
	 */
	private Record initMyRecord(String strMyRecord) {
		Record record = null;
		if (strMyRecord != null) {
			try {
				record = json.fromJson(strMyRecord, Record.class);
			} catch (JsonSyntaxException e) {
			} catch (JsonIOException e) {
			} catch (IllegalArgumentException e) {
			} catch (Exception e) {
			}
		}
		if (record == null)
			record = new Record();

		return record;
	}

	/**
	 * Lowercases the code, stores it in the "idioma" extra and the library, sets the default
	 * locale, updates the resource configuration so later layouts use the new strings, and saves.
	 */
	private void setIdioma(String idioma) {
		idioma = StringUtils.toLowerCase(idioma);
		appParams.putExtra("idioma", idioma);
		appParams.setAppLanguage(idioma);
		Locale myLocale = new Locale(idioma);
		Locale.setDefault(myLocale);
		Configuration config = new Configuration();
		config.locale = myLocale;
		getBaseContext().getResources().updateConfiguration(config, null);
		saveConfig();
	}

	/**
	 * Writes every option in one commit; the language comes from the "idioma" extra and the zoom
	 * and turn flags from appParams, not from fields of this class.
	 */
	private void saveConfig() {
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putString(SETTING_IDIOMA, appParams.getStringExtra("idioma"));
		prefEditor.putInt(SETTING_CONTADOR_PARTIDES, partides);
		prefEditor.putBoolean(SETTING_GOOGLE_PLAY_VOTED, googlePlayVoted);
		prefEditor.putString(SETTING_ID_USER, idUser);
		prefEditor.putInt(SETTING_PANTALLA_TRAINING, unLockedScreens[TEMA_TRAINING]);
		prefEditor.putInt(SETTING_PANTALLA_NORMAL, unLockedScreens[TEMA_NORMAL]);
		prefEditor.putInt(SETTING_PANTALLA_EXPERT, unLockedScreens[TEMA_EXPERT]);
		prefEditor.putBoolean(SETTING_AUTO_ZOOM, appParams.getBooleanExtra("autoZoom"));
		prefEditor.putBoolean(SETTING_AUTO_TURN, appParams.getBooleanExtra("autoTurn"));
		prefEditor.putBoolean(SETTING_MUSIC_ON, musicOn);
		prefEditor.putBoolean(SETTING_SOUNDS_ON, soundsOn);
		prefEditor.commit();
	}

	/**
	 * Stores the map JSON of a running game, or null when there is no game view or the game is
	 * over.
	 */
	private void saveGame(GameView gameView) {
		if (gameView == null || gameView.isGameOver()) {
			partida = null;
		} else {
			partida = gameView.getJsonMapa();
		}
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putString(SETTING_PARTIDA, partida);
		prefEditor.commit();
	}

	/**
	 * Serializes the record with the Gson instance; a null record or a serialization failure
	 * writes null, which clears the stored key.
	 */
	private void saveRecord(Record myRecord) {
		String json = null;
		if (myRecord != null) {
			try {
				json = activity.getJson().toJson(myRecord);
			} catch (Exception e) {
			}
		}
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putString(SETTING_MY_RECORD + "_" + getCodiRecord(), json);
		prefEditor.commit();
	}

	/**
	 * Launches the given package when installed; if it is not, or it is this app itself, opens its
	 * store page instead.
	 */
	private void openPackage(String appPackage) {
			Intent intent = getPackageManager().getLaunchIntentForPackage(appPackage);
			if (intent == null || getPackageName().equals(appPackage))
				intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + appPackage));
			startActivity(intent);
	}

	/**
	 * Sets page before inflating; a page with no layout, such as PAGE_GAME, only empties the
	 * surface.
	 */
	public void changePage(int page) {
		this.page = page;
		int idLayout = -1;
		if (page == PAGE_MAIN_MENU) {
			idLayout = R.layout.page_main_menu;
		} else if (page == PAGE_PANTALLES) {
			idLayout = R.layout.page_screens;
		} else if (page == PAGE_RECORDS) {
			idLayout = R.layout.page_records;
		} else if (page == PAGE_CONFIG) {
			idLayout = R.layout.page_config;
		} else if (page == PAGE_LOGO) {
			idLayout = R.layout.page_logo;
		}

		surface.removeAllViews();
		if (idLayout != -1) {
			LayoutInflater.from(activity.getApplicationContext()).inflate(idLayout, surface, true);
		}
	}

	private void openUrl(String link) {
		if (link != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(link));
			startActivity(intent);
		}
	}

	/**
	 * Opens the option-list dialog; the chosen position returns as the result code.
	 */
	private void openComboActivity(int requestCode, String caption, String[] strings) {
		openingPopup = true;
		Intent intent = new Intent(activity, ComboActivity.class);
		intent.putExtra("CAPTION", caption);
		intent.putExtra("STRINGS", strings);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Opens the message dialog with optional accept and cancel buttons; its answer returns to
	 * onActivityResult under requestCode.
	 */
	private void openComboQuery(int requestCode, String caption, String message, String subMessage, boolean showAccept, boolean showCancel) {
		openingPopup = true;
		Intent intent = new Intent(activity, QueryActivity.class);
		intent.putExtra("CAPTION", caption);
		intent.putExtra("MESSAGE", message);
		intent.putExtra("SUBMESSAGE", subMessage);
		intent.putExtra("SHOW_ACCEPT", showAccept);
		intent.putExtra("SHOW_CANCEL", showCancel);

		startActivityForResult(intent, requestCode);
	}

	/**
	 * The score dialog opens only when a game view exists, but the game state is saved either way.
	 */
	public void openGameScoreActivity(int score) {
		openingPopup = true;
		Intent intent = new Intent(activity, GameScoreActivity.class);
		if (gameView != null) {
			intent.putExtra("SCORE", score);
			intent.putExtra("TEMA", gameView.getTema());
			intent.putExtra("NAME", myRecord.getNom());

			activity.startActivityForResult(intent, REQUEST_GAME_SCORE);
		}

		// Guarda el estado de juego
		saveGame(gameView);
	}

	/**
	 * Reuses the score dialog with a score of 0 to edit just the user name.
	 */
	public void openChangeUsernameActivity() {
		openingPopup = true;
		Intent intent = new Intent(activity, GameScoreActivity.class);
		intent.putExtra("SCORE", 0);
		intent.putExtra("NAME", myRecord.getNom());

		activity.startActivityForResult(intent, REQUEST_CHANGE_USERNAME);
	}

	public void openVotaGooglePlay() {
		openingPopup = true;
		Intent intent = new Intent(activity, GooglePlayVoteActivity.class);
		activity.startActivityForResult(intent, REQUEST_VOTAR);
	}

	/**
	 * Builds the share text by filling #LINK# with the store link and #APP_NAME# with the app
	 * name, then hands it to AppUtils.
	 */
	private void shareToSocialApps() {
		openingPopup = true;
		String strMessage = getResources().getString(R.string.share);
		String link = StringUtils.substString(GOOGLE_PLAY, "#PACKAGE#", getPackageName(), (byte) 1, 0, true);
		strMessage = StringUtils.substString(strMessage, "#LINK#", link, (byte) 1, 0, true);
		strMessage = StringUtils.substString(strMessage, "#APP_NAME#", getResources().getString(R.string.app_name), (byte) 1, 0, true);

		AppUtils.shareToSocialApps(this, getResources().getString(R.string.app_name), strMessage);
	}

	/**
	 * Accept-only notice; its result calls gameView.nextLive.
	 */
	public void openOnDeadDialog() {
		String message = getResources().getString(R.string.deadLive);
		String caption = getResources().getString(R.string.alert);
		openComboQuery(REQUEST_DEAD_LIVE, caption, message, null, true, false);
	}

	public void openLockedScreenDialog() {
		String message = getResources().getString(R.string.screenLocked);
		String caption = getResources().getString(R.string.error);
		openComboQuery(REQUEST_SCREEN_LOCKED, caption, message, null, true, false);
	}

	/**
	 * The best-score line is added only when the current game score beats the stored record
	 * points.
	 */
	public void openOnGameEndDialog() {
		String message = getResources().getString(R.string.notice);
		String caption = getResources().getString(R.string.gameEnd);
		String submessage = null;
		if (gameView.getScore() > myRecord.getPunts()) {
			message = getResources().getString(R.string.excellent);
			submessage = getResources().getString(R.string.bestScore);
		}
		openComboQuery(REQUEST_GAME_END, message, caption, submessage, true, false);
	}

	public void openTemaComplitedDialog() {
		String message = getResources().getString(R.string.excellent);
		String caption = getResources().getString(R.string.temaComplited);
		String submessage = null;
		if (gameView.getScore() > myRecord.getPunts()) {
			submessage = getResources().getString(R.string.bestScore);
		}
		openComboQuery(REQUEST_TEMA_COMPLITED, message, caption, submessage, true, false);
	}

	/**
	 * Completing screen n unlocks n + 1 and saves. For training, screen 11 shows the
	 * screen-completed dialog, while screen 12 is not below 12, so the theme-completed dialog
	 * opens instead.
	 */
	public void openScreenComplitedDialog() {
		int numScreen = gameView.getNumScreen();
		int newScreen = numScreen + 1;
		int tema = gameView.getTema();
		if (newScreen > unLockedScreens[tema]) {
			unLockedScreens[tema] = newScreen;
		}
		saveConfig();

		if (numScreen < NUM_SCREENS[tema]) {
			String message = getResources().getString(R.string.notice);
			String caption = getResources().getString(R.string.screenComplited);
			openComboQuery(REQUEST_SCREEN_COMPLITED, message, caption, null, true, false);
		} else {
			openTemaComplitedDialog();
		}
	}

	public void openRequestExitDialog() {
		String message = getResources().getString(R.string.alert);
		String caption = getResources().getString(R.string.requestExit);
		String submessage = null;
		if (gameView.getScore() > myRecord.getPunts()) {
			submessage = getResources().getString(R.string.bestScore);
		}
		openComboQuery(REQUEST_QUERY_EXIT, message, caption, submessage, true, true);
	}

	/**
	 * Returns 0 for any theme outside NUM_SCREENS, which makes refreshPantalles draw no buttons.
	 */
	public int getNumScreens(int tema) {
		int numScreens = 0;
		if (tema >= 0 && tema < NUM_SCREENS.length)
			numScreens = NUM_SCREENS[tema];

		return numScreens;
	}

	/**
	 * Stops the game and compares the solved percentage with the stored record. Example: 1071
	 * against 900 opens the records page and submits the score, or first asks for a name when none
	 * is set.
	 */
	public void finishGame() {
		gameView.stop();
		int percent = getSolvedPercent();
		if (percent > myRecord.getPunts()) {
			refresh(PAGE_RECORDS);
			if (StringUtils.isEmpty(myRecord.getNom())) {
				activity.openGameScoreActivity(percent);
			} else {
				onGetRecords("addRecord", myRecord.getNom(), percent);
			}
		} else {
			appParams.showPopup();
			refresh(PAGE_MAIN_MENU);
		}
	}

    /**
     * Plays only when music is on. An index past the end is clamped to the last track, and the
     * player loops until stopped.
     */
    public void playMusic(int idSound) {
		if (musicOn) {
			if (idSound >= SOUNDS_WELCOME.length)
				idSound = SOUNDS_WELCOME.length - 1;
			if (idSound >= 0 && idSound < SOUNDS_WELCOME.length) {
		    	mediaPlayer = MediaPlayer.create(activity, SOUNDS_WELCOME[idSound]);
			}
			if (mediaPlayer != null) {
		    	mediaPlayer.setLooping(true);
				mediaPlayer.start();
			}
		}
    }

    public void playMusic() {
		if (SOUNDS_WELCOME.length > 0) {
			int idSound = RandomEx.random(SOUNDS_WELCOME.length);
	    	playMusic(idSound);
		}
    }

    /**
     * Releases the player and sets it to null, so resumeMusic does nothing until playMusic creates
     * a new one.
     */
    public void stopMusic() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
    }

    public void pauseMusic() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
    }

    public void resumeMusic() {
		if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
		}
    }

    /**
     * idSound must be a SOUND_* value, since it indexes sounds directly.
     */
    public void playSound(int idSound) {
		if (soundsOn) {
			soundPool.play(sounds[idSound], 1, 1, 1, 0, 1f);
		}
    }

	/**
	 * Uses the table for 0 to 199 dp and computes other values the same way; at density 2, 250 dp
	 * gives 500.
	 */
	public int getPixels(int dps) {
		int totalPixels;
		if(dps >= 0 && dps < MAX_SIZES) 
			totalPixels = sizeInPx[dps];
		else{
			totalPixels = (int)(dps * SCALE + 0.5f);
		}
		return totalPixels;
	}

	/**
	 * Binds the buttons of the bottom panel present on the current page; each lookup may return
	 * null, since not every layout has every button.
	 */
	private void refreshBottomPanel() {
		ImageView btnLanguage = findViewById(R.id.btnLanguage);
		if (btnLanguage != null) {
			String idioma = appParams.getStringExtra("idioma");
			int idIdioma = 0;
			// Maps the language code to its IDIOMES_DRAWABLE index; an unknown code keeps 0.
			if (idioma.equals("ca")) {
				idIdioma = IDIOMA_CATALA;
			} else if (idioma.equals("es")) {
				idIdioma = IDIOMA_ESPANYOL;
			} else if (idioma.equals("en")) {
				idIdioma = IDIOMA_ANGLES;
			} else if (idioma.equals("it")) {
				idIdioma = IDIOMA_ITALIA;
			} else if (idioma.equals("fr")) {
				idIdioma = IDIOMA_FRANCES;
			} else if (idioma.equals("de")) {
				idIdioma = IDIOMA_ALEMANY;
			} else if (idioma.equals("pt")) {
				idIdioma = IDIOMA_PORTUGUES;
			}
			btnLanguage.setImageResource(IDIOMES_DRAWABLE[idIdioma]);
			btnLanguage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] strings = new String[]{
						getResources().getString(R.string.idioma_catala),
						getResources().getString(R.string.idioma_espanyol),
						getResources().getString(R.string.idioma_english),
						getResources().getString(R.string.idioma_italiano),
						getResources().getString(R.string.idioma_français),
						getResources().getString(R.string.idioma_deutsch),
						getResources().getString(R.string.idioma_portugues)
					};
					openComboActivity(REQUEST_IDIOMA, getResources().getString(R.string.idioma), strings);
				}
			});
		}
		ImageView btnShare = findViewById(R.id.btnShare);
		if (btnShare != null) {
			btnShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					shareToSocialApps();
				}
			});
		}
		ImageView btnApps = findViewById(R.id.btnApps);
		if (btnApps != null) {
			btnApps.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openUrl(NOTYX_URL);
				}
			});
		}
		ImageView btnFacebook = findViewById(R.id.btnFacebook);
		if (btnFacebook != null) {
			btnFacebook.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openUrl(NOTYX_FACEBOOK);
				}
			});
		}
		ImageView btnRecords = findViewById(R.id.btnRecords);
		if (btnRecords != null) {
			btnRecords.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Starts the fetch before showing the page; the thread's REFRESH message
					// switches the page to the progress view once recordsWorking is set.
					onGetRecords("getRecords", null, -1);
					refresh(PAGE_RECORDS);
				}
			});
		}
		ImageView btnUser = findViewById(R.id.btnUser);
		if (btnUser != null) {
			btnUser.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openChangeUsernameActivity();
				}
			});
		}
		ImageView btnPubliInfo = findViewById(R.id.btnPubliInfo);
		if (btnPubliInfo != null) {
			btnPubliInfo.setVisibility(View.GONE);
			String name = myRecord.getNom();
			// The button is shown only when the saved user name equals "adminuser", ignoring case.
			if (name != null && name.equalsIgnoreCase("adminuser")) {
				btnPubliInfo.setVisibility(View.VISIBLE);
			}
			btnPubliInfo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					appParams.showVariables();
				}
			});
		}
	}

	/**
	 * Inflates one line into recordSurface and fills it. findViewById returns the first view with
	 * a matching id, so each found view gets id 0 afterwards to let the next line's views be
	 * found.
	 */
	private void refreshRecord(LinearLayout recordSurface, Record record, int index) {
		final int[] COLORS = new int[]{
			Color.rgb(237, 237, 237),
			Color.rgb(248, 248, 248)
		};

		LayoutInflater.from(getApplicationContext()).inflate(R.layout.record_line, recordSurface, true);
	    final LinearLayout lineSurface = findViewById(R.id.lineSurface);
	    	if (lineSurface != null) {
				// The current user's own line gets a red tint; the others alternate two greys by
				// index.
				if (record.getIdUser().equals(idUser))
					lineSurface.setBackgroundColor(Color.argb(34, 191, 0, 0));
				else
					lineSurface.setBackgroundColor(COLORS[index % 2]);
	    		lineSurface.setId(0);
	    	}
	    TextView idRecord = findViewById(R.id.idRecord);
	    	if (idRecord != null) {
	    		// Index 20 or more shows "+20", otherwise the 1-based rank, such as "#1" for index
	    		// 0.
	    		if (index >= 20)
		    		idRecord.setText("+20");
		    	else {
		    		idRecord.setText("#" + NumberToString.toString(index + 1));
		    	}
	    		idRecord.setId(0);
	    	}
	    TextView nomRecord = findViewById(R.id.nomRecord);
    		if (nomRecord != null) {
    			nomRecord.setText(record.getNom());
	    		nomRecord.setId(0);
	    	}
	    TextView scoreRecord = findViewById(R.id.scoreRecord);
	    	if (scoreRecord != null) {
				// Points are hundredths of a percent: 1071 is shown as 10.71 %.
				double punts = record.getPunts() / 100.0;
	    		scoreRecord.setText(NumberToString.toNumber(punts, 2) + " %");
	    		scoreRecord.setId(0);
	    	}
	}

	/**
	 * Only shows the stored values and binds taps; tapping a label toggles its checkbox, and
	 * changes take effect only when changeConfig runs on back.
	 */
	private void refreshConfig() {
	    final CheckBox cbAutoZoom = findViewById(R.id.cbAutoZoom);
	    	if (cbAutoZoom != null) {
	    		cbAutoZoom.setChecked(appParams.getBooleanExtra("autoZoom"));
	    	}
	    final CheckBox cbAutoTurn = findViewById(R.id.cbAutoTurn);
	    	if (cbAutoTurn != null) {
	    		cbAutoTurn.setChecked(appParams.getBooleanExtra("autoTurn"));
	    	}
	    final CheckBox cbMusicOn = findViewById(R.id.cbMusicOn);
	    	if (cbMusicOn != null) {
	    		cbMusicOn.setChecked(musicOn);
	    	}
	    final CheckBox cbSoundsOn = findViewById(R.id.cbSoundsOn);
	    	if (cbSoundsOn != null) {
	    		cbSoundsOn.setChecked(soundsOn);
	    	}
	    TextView tvAutoZoom = findViewById(R.id.tvAutoZoom);
	    	if (tvAutoZoom != null) {
	    		tvAutoZoom.setOnClickListener(new OnClickListener() {
	    			@Override
	    			public void onClick(View v) {
	    				cbAutoZoom.setChecked(!cbAutoZoom.isChecked());
	    			}
	    		});
	    	}
	    TextView tvAutoTurn = findViewById(R.id.tvAutoTurn);
	    	if (tvAutoTurn != null) {
	    		tvAutoTurn.setOnClickListener(new OnClickListener() {
	    			@Override
	    			public void onClick(View v) {
	    				cbAutoTurn.setChecked(!cbAutoTurn.isChecked());
	    			}
	    		});
	    	}
	    TextView tvMusicOn = findViewById(R.id.tvMusicOn);
	    	if (tvMusicOn != null) {
	    		tvMusicOn.setOnClickListener(new OnClickListener() {
	    			@Override
	    			public void onClick(View v) {
						cbMusicOn.setChecked(!cbMusicOn.isChecked());
	    			}
	    		});
	    	}
	    TextView tvSoundsOn = findViewById(R.id.tvSoundsOn);
	    	if (tvSoundsOn != null) {
	    		tvSoundsOn.setOnClickListener(new OnClickListener() {
	    			@Override
	    			public void onClick(View v) {
						cbSoundsOn.setChecked(!cbSoundsOn.isChecked());
	    			}
	    		});
	    	}
	    LinearLayout facebookSurface = findViewById(R.id.facebookSurface);
	    	if (facebookSurface != null) {
				facebookSurface.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						openUrl(NOTYX_FACEBOOK);
					}
				});
	    	}
	    LinearLayout moreAppsSurface = findViewById(R.id.moreAppsSurface);
	    	if (moreAppsSurface != null) {
	    		moreAppsSurface.setOnClickListener(new OnClickListener() {
	    			@Override
					public void onClick(View v) {
	    				appParams.showHomePage();
					}
				});
	    	}
	    LinearLayout shareSurface = findViewById(R.id.shareSurface);
	    	if (shareSurface != null) {
	    		shareSurface.setOnClickListener(new OnClickListener() {
	    			@Override
					public void onClick(View v) {
						shareToSocialApps();
					}
				});
	    	}
	    LinearLayout voteSurface = findViewById(R.id.voteSurface);
	    	if (voteSurface != null) {
	    		voteSurface.setOnClickListener(new OnClickListener() {
	    			@Override
					public void onClick(View v) {
						String url = StringUtils.substString(GOOGLE_PLAY, "#PACKAGE#", getPackageName(), (byte) 1, 0, true);
						openUrl(url);
						// Marked as voted as soon as the store page is opened, which stops the
						// periodic vote prompt.
						googlePlayVoted = true;
					}
				});
	    	}
	}

	/**
	 * Acts only when all four checkboxes exist, that is, on the config page. Music starts or stops
	 * only when its setting actually changed.
	 */
	private void changeConfig() {
	    final CheckBox cbAutoZoom = findViewById(R.id.cbAutoZoom);
	    final CheckBox cbAutoTurn = findViewById(R.id.cbAutoTurn);
	    final CheckBox cbMusicOn = findViewById(R.id.cbMusicOn);
	    final CheckBox cbSoundsOn = findViewById(R.id.cbSoundsOn);
    	if (cbAutoZoom != null && cbAutoTurn != null && cbMusicOn != null && cbSoundsOn != null) {
			boolean changedMusicStatus = false;
    		if (musicOn != cbMusicOn.isChecked())
    			changedMusicStatus = true;
			musicOn = cbMusicOn.isChecked();
			soundsOn = cbSoundsOn.isChecked();
    		appParams.putExtra("autoZoom", cbAutoZoom.isChecked());
    		appParams.putExtra("autoTurn", cbAutoTurn.isChecked());
			if (changedMusicStatus) {
				if (musicOn)
					playMusic();
				else
					stopMusic();
			}
    		saveConfig();
    	}
	}

	private void refreshRecords() {
		// Reads the shared array once, since the worker thread can replace records while the list
		// is built.
		final Record[] refreshRecords = records;
	    LinearLayout recordSurface = findViewById(R.id.recordSurface);
	    LinearLayout progressSurface = findViewById(R.id.progressSurface);
    	if (recordSurface != null && progressSurface != null) {
    		if (recordsWorking) {
    			progressSurface.setVisibility(View.VISIBLE);
    			recordSurface.setVisibility(View.GONE);
    		} else {
    			progressSurface.setVisibility(View.GONE);
    			recordSurface.setVisibility(View.VISIBLE);
		    	recordSurface.removeAllViews();
		    	if (refreshRecords == null || refreshRecords.length == 0) {
		    		LayoutInflater.from(getApplicationContext()).inflate(R.layout.record_line, recordSurface, true);
		    		TextView nomRecord = findViewById(R.id.nomRecord);
		    		if (nomRecord != null) {
		    			nomRecord.setText(getResources().getString(R.string.listEmpty));
			    		nomRecord.setId(0);
			    	}
		    	} else {
			      	for (int cont1 = 0; cont1 < refreshRecords.length; cont1 ++) {
			      		refreshRecord(recordSurface, refreshRecords[cont1], cont1);
			      	}
			      	// Without a server record the local record is used, whose position may be
			      	// unset.
			      	if (currentRecord == null)
			      		currentRecord = myRecord;
					// A user ranked outside the list is appended after it. Example: position 35
					// with 20 rows uses index 34, so the line shows "+20".
					if (currentRecord != null && currentRecord.getPosicio() > refreshRecords.length) {
						refreshRecord(recordSurface, currentRecord, currentRecord.getPosicio() - 1);
				    }
		    	}
    		}
    	}
	    LinearLayout btnBack = findViewById(R.id.btnBack);
    	if (btnBack != null){
	    	btnBack.setOnClickListener(new OnClickListener() {
	    		@Override
				public void onClick(View v) {
					refresh(PAGE_MAIN_MENU);
	    		}
	    	});
    	}
	}

	/**
	 * The game view is created once per game, reading theme and screen from the appParams extras,
	 * and is then attached to the emptied surface.
	 */
	private void refreshGame() {
		if (gameView == null)
			gameView = new GameView(this, appParams);
		surface.addView(gameView);
	}

	private void incrementaPartides() {
		partides ++;
		// The vote prompt opens on the 5th, 15th, 25th and later starts while the user has not
		// voted.
		if (!googlePlayVoted && partides % 10 == 5) {
			openVotaGooglePlay();
		}
	}

	private void refreshLogo() {
		ImageView imLogoNotyx = findViewById(R.id.imLogoNotyx);
		// Grows the logo from 0 to 0.8 of its size around its centre over 1500 ms; when it ends,
		// the menu follows after 800 ms.
		Animation scale = new ScaleAnimation(0.0f, 0.8f, 0.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(1500);
		scale.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Pausa abans de tornar al menú principal
				try {
					Thread.sleep(800);
				} catch(InterruptedException e) {
				}

				MainActivity.this.refresh(PAGE_MAIN_MENU);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		AnimationSet animSet = new AnimationSet(true);
		animSet.setFillEnabled(true);

		animSet.addAnimation(scale);

		imLogoNotyx.startAnimation(animSet);
	}

	private void refreshMainMenu() {
		// Leaving a game for the menu stops and drops the view, so the next game builds a new one.
		if (gameView != null) {
	    	gameView.stop();
	    	gameView = null;
		}

		refreshBottomPanel();

		LinearLayout btnTraining = findViewById(R.id.btnTraining);
		LinearLayout btnNormal = findViewById(R.id.btnNormal);
		LinearLayout btnExpert = findViewById(R.id.btnExpert);

		btnTraining.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				incrementaPartides();
				// Choosing a theme discards any stored unfinished game before the screen list
				// opens.
				partida = null;
				appParams.putExtra("tema", TEMA_TRAINING);
				refresh(PAGE_PANTALLES);
			}
		});
		btnNormal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				incrementaPartides();
				partida = null;
				appParams.putExtra("tema", TEMA_NORMAL);
				refresh(PAGE_PANTALLES);
			}
		});
		btnExpert.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				incrementaPartides();
				partida = null;
				appParams.putExtra("tema", TEMA_EXPERT);
				refresh(PAGE_PANTALLES);
			}
		});

		LinearLayout btnConfig = findViewById(R.id.btnConfig);
		if (btnConfig != null){
			btnConfig.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					refresh(PAGE_CONFIG);
				}
			});
		}
	}

	/**
	 * The layout is inflated only when the page changes, but the page's refresh method always
	 * runs, so a repeat call only rebinds views.
	 */
	public void refresh(int page) {
		boolean changed = false;
    	if (this.page != page)
			changed = true;
    	if (changed) {
    		changePage(page);
		}

		if (page == PAGE_MAIN_MENU) {
			refreshMainMenu();
		} else if (page == PAGE_PANTALLES) {
			refreshPantalles();
		} else if (page == PAGE_GAME) {
			refreshGame();
		} else if (page == PAGE_RECORDS) {
			refreshRecords();
		} else if (page == PAGE_CONFIG) {
			refreshConfig();
		} else if (page == PAGE_LOGO) {
			refreshLogo();
		}
    }

	public void refresh() {
		refresh(page);
	}

	/**
	 * Dispatches the "action" key of handler messages; unknown or missing actions are ignored.
	 */
	@Override
	public void refresh(Bundle data) {
		String action = null;
		if (data != null)
			action = data.getString("action");
		if (action != null) {
			if (action.equals("REFRESH")) {
				refresh();
			} else if (action.equals("NEW_RECORD")) {
				refresh(PAGE_RECORDS);
			} else if (action.equals("INIT_PUBLICITAT")) {
				appParams.initPublicitat();
			} else if (action.equals("INTERTITIAL_COMPLITED")) {
				finish();
			} else if (action.equals("DEAD_LIVE")) {
				openOnDeadDialog();
			} else if (action.equals("GAME_END")) {
				openOnGameEndDialog();
			} else if (action.equals("SCREEN_COMPLITED")) {
				openScreenComplitedDialog();
			} else if (action.equals("REQUEST_EXIT")) {
				openRequestExitDialog();
			}
		}
	}

	/**
	 * Draws one button per screen of the current theme, locked above the highest unlocked screen
	 * and playable up to it, six to a row.
	 */
	private void refreshPantalles() {
		int tema = appParams.getIntExtra("tema");
		int numScreens = getNumScreens(tema);
		int unLockedScreen = 1;
		if (tema == TEMA_TRAINING) {
			unLockedScreen = unLockedScreens[TEMA_TRAINING];
		} else if (tema == TEMA_NORMAL) {
			unLockedScreen = unLockedScreens[TEMA_NORMAL];
		} else if (tema == TEMA_EXPERT) {
			unLockedScreen = unLockedScreens[TEMA_EXPERT];
		}
		LinearLayout screensSurface = findViewById(R.id.screensSurface);
		screensSurface.removeAllViews();
		LinearLayout screensRow = null;
		int numCol = 0;
		for (int numScreen = 1; numScreen <= numScreens; numScreen ++) {
			if (numCol == 0) {
				LayoutInflater.from(getApplicationContext()).inflate(R.layout.screen_row, screensSurface, true);
				// Each new row is found by id, and the row's id is zeroed at the end of every pass
				// so the next inflated row is the one found.
				screensRow = findViewById(R.id.screensRow);
			}
			final int gScreen = numScreen;
			if (numScreen > unLockedScreen) {
				LayoutInflater.from(getApplicationContext()).inflate(R.layout.screen_locked, screensRow, true);
				ImageView btnScreenLine = findViewById(R.id.btnScreenLine);
				btnScreenLine.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						openLockedScreenDialog();
					}
				});
				btnScreenLine.setId(0);
			} else {
				LayoutInflater.from(getApplicationContext()).inflate(R.layout.screen_unlocked, screensRow, true);
				LinearLayout btnScreenLine = findViewById(R.id.btnScreenLine);
				btnScreenLine.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						appParams.putExtra("screen", gScreen);
						refresh(PAGE_GAME);
					}
				});
				// The button colour depends on how far into the theme the screen is: of 50, screen
				// 24 gives 48 (first style), 25 gives 50 (second), and 40 gives 80 (third).
				int percentSolved = numScreen * 100 / numScreens;
				if (percentSolved >= 80)
					btnScreenLine.setBackgroundResource(R.drawable.level_unlocked3);
				else if (percentSolved >= 50)
					btnScreenLine.setBackgroundResource(R.drawable.level_unlocked2);
				else
					btnScreenLine.setBackgroundResource(R.drawable.level_unlocked1);
				TextView tvNumScreen = findViewById(R.id.tvNumScreen);
				tvNumScreen.setText("#" + numScreen);
				btnScreenLine.setId(0);
				tvNumScreen.setId(0);
			}
			numCol ++;
			// After six buttons the next pass starts a new row.
			if (numCol >= 6)
				numCol = 0;
			screensRow.setId(0);
		}
	}
	
}
