package com.welrozo.civicincivility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class Game extends SurfaceView implements SurfaceHolder.Callback {

	public int cameraX;
	public int cameraLeft;
	public int cameraRight;
	public int timerSeconds;
	public int timerFrames;
	public int comboCount;
	public long fadeStartTime;
	public int scoreCount;
	public int levelIndex;
	public String message;
	public float fadeAlpha;
	public Paint paint;
	public Bitmap menuBack;
	public Bitmap playerSprite;
	public Bitmap playerSpriteTwo;
	public Bitmap airplane;
	public Bitmap flagImage;
	public Bitmap busImage;
	public Bitmap heartImage;
	public Bitmap bottomBarImage;
	public Bitmap healthBarFrame;
	public Bitmap[] characterFramesA;
	public Bitmap rightBarFrame;
	public Bitmap coinImage;
	public Bitmap[] bulletFrames;
	public Bitmap civicLogo;
	public Bitmap debateLogo;
	public Bitmap[] roundFrames;
	public Bitmap[] playerFrames;
	public Bitmap[] arnoldFrames;
	public Bitmap[] arnoldFrames2;
	public Bitmap[] arnoldFrames3;
	public Bitmap[] birdsFrames;
	public Bitmap[] carFrames;
	public Bitmap[] dustFrames;
	public int clickSoundId;
	public int introTime;
	public boolean canTouch;
	public Bitmap logoImage;
	public String pageName;
	public long endRoundTime;
	public BitmapFactory.Options options;
	public Bitmap doorImage;
	public Bitmap menuButton;
	public Bitmap busSprite;
	public Bitmap carImage;
	public Bitmap cloudBitmap;
	public Bitmap birdBitmap;
	public Bitmap missile;
	public Bitmap arnoldBeam;
	public Bitmap boatBitmap;
	public Bitmap scratchBitmap;
	public Bitmap badgeOne;
	public Bitmap[] romneyFrames;
	public Bitmap badgeTwo;
	public Bitmap backButtonImage;
	public Bitmap obamaCityMarker;
	public Bitmap[] characterFramesB;
	public int action1SoundId;
	public int action2SoundId;
	public int beamSoundId;
	public int punchSoundId;
	public int hitSound;
	public int airplaneSoundId;
	public int missileSoundId;
	public int bounceSound;
	public int debateSoundId;
	public MediaPlayer gameMusic;
	public int endRoundSoundId;
	public int chimeSoundId;
	public Paint textPaint;
	public Paint fadePaint;
	public Paint textPaint2;
	public Paint largeTextPaint;
	public GameLoopThread gameThread;
	public int screenWidth;
	public int screenHeight;
	public int fadeDirection;
	public int dragState;
	public boolean touching;
	public int touchY;
	public long lastTime;
	public int rightPressed;
	public int touchX;
	public float scaleX;
	public float scaleY;
	public int touchZone;
	public float zoom;
	public int difficulty;
	public final Game self = this;
	public int bonusCount = 0;
	public int gamePhase = 0;
	public boolean backPressed = false;
	public int scrollOffset = 0;
	public int screenMode = 1;
	public int muted = 0;
	public int bannerY = -210;
	public int characterChoice = 0;
	public int level = 1;
	public int highlightIndex = 0;
	public int[] buttonStates = new int[2];
	public float[] health = new float[2];
	public float[] healthDisplay = new float[2];
	public float speedFactor = 1.0f;
	public float angle = 0;
	public int number = 0;
	public int drawMode = 1;
	public int errorCode = 0;
	public StringBuilder sb = new StringBuilder();
	public Matrix matrix = new Matrix();
	public ArrayList<Actor> actors = new ArrayList<Actor>();
	public ArrayList<Projectile> projectiles = new ArrayList<Projectile>();
	public ArrayList<Sprite> particles = new ArrayList<Sprite>();
	public Random random = new Random();
	public String[] messages = new String[100];
	public String[] labels = new String[100];
	public int[] scores = new int[100];
	public int lastTouchedSprite = -1;
	public Bitmap currentBitmap = null;
	public SoundPool soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
	public int[] roundSoundIds = new int[3];
	public int[] hitSounds = new int[3];
	public int[] levelStars = new int[10];
	public int[] obamaTauntIds = new int[11];
	public int[] achievementIds = new int[3];
	public MediaPlayer backgroundMusic = null;
	public MediaPlayer menuMusic = null;
	private SurfaceHolder surfaceHolder;


    public Game(Context context) {
        super(context);
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
    }

	public Game(Context context, AttributeSet attrSet) 
	{

		super(context, attrSet);
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);

	}

	public Game(Context context, AttributeSet attrSet, int defStyle) 
	{

		 super(context, attrSet, defStyle);
		 surfaceHolder = getHolder();
		 surfaceHolder.addCallback(this);
	}




	public float angleDegrees(float x1, float y1, float x2, float y2) {
		float angle =((float)Math.toDegrees(Math.atan2(y2-y1, x2-x1)));
		return angle;
	}

	public int roundToInt(float val) {
		return Math.round(val);
	}

	public int scaleByDisplay(int value, int dataType) {
		//scales the value by the horizontal factor when dataType is 1, otherwise by the vertical factor
		int returnVal;
		if (dataType==1) {
			returnVal = Math.round(value*scaleX);
		} else {
			returnVal = Math.round(value*scaleY);
		}
		return returnVal;
	}


	public Bitmap loadScaledBitmap(Resources resources, int resourceId) {
		//returns a bitmap for the current resolution
		Bitmap originalCopy, newBitmap;

		if (screenWidth<800 && screenHeight<480) {
			//smaller screens get the bitmap scaled down
			originalCopy = BitmapFactory.decodeResource(resources, resourceId, options);
			
			int newHeight = scaleByDisplay(originalCopy.getHeight(), 2);
			int newWidth = scaleByDisplay(originalCopy.getWidth(), 1);
			newBitmap = Bitmap.createScaledBitmap(originalCopy, newWidth, newHeight, true);
			originalCopy.recycle();
		} else {
			//otherwise use it unscaled
			newBitmap = BitmapFactory.decodeResource(resources, resourceId, options);
		}
		return newBitmap;
	}

	public Bitmap loadBitmapScaled(Resources resources, int resourceId, double scaleX2, double scaleY2) {
		Bitmap originalCopy = BitmapFactory.decodeResource(resources, resourceId, options);
		double newHeight2 = originalCopy.getHeight()*scaleY*scaleY2;
		int newHeight = (int)Math.round(newHeight2);
		double newWidth2 = originalCopy.getWidth()*scaleX*scaleX2;
		int newWidth = (int)Math.round(newWidth2);
		Bitmap newBitmap = Bitmap.createScaledBitmap(originalCopy, newWidth, newHeight, true);
		// createScaledBitmap hands back the original itself when the size is unchanged
		if (newBitmap != originalCopy) originalCopy.recycle();
		return newBitmap;
	}

	public Bitmap downloadBitmap(String imageURL, int width, int height) {
		//downloads a bitmap from the given URL and scales it to the given size
		Bitmap aBitmap;
		try {
			URL aURL = new URL(imageURL);
			InputStream inputStream = (InputStream)aURL.getContent();
			if (inputStream==null) {
				aBitmap = null;
			} else {
				Bitmap bmp = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
				if (bmp==null) {
					aBitmap = null;
				} else {
					aBitmap = Bitmap.createScaledBitmap(bmp, width, height, true);
					if (aBitmap != bmp) bmp.recycle();
				}
			}
		} catch (Exception e) {
			aBitmap = null;
		}
		return aBitmap;
	}

	public MediaPlayer playSound(int resourceId, float volume) {
		MediaPlayer mediaPlayer = null;
		if (muted!=1) {
			try {
				MediaPlayer newPlayer = MediaPlayer.create(CivicIncivility.activity,resourceId);
				newPlayer.setVolume(volume, volume);
				if (resourceId==R.raw.gamemusic || resourceId==R.raw.menumusic) {
					newPlayer.setOnCompletionListener(new MusicCompletionListener(this));
				}
				newPlayer.start();   // no need to call prepare();
				mediaPlayer = newPlayer;
			} catch (Exception e) {

			}
		}
		return mediaPlayer;
	}

	public DataInputStream openServerStream(String serverFile, String queryO, boolean encodeBool) {
		DataInputStream returnStream = null;
		String lineOutput = "";

		if (encodeBool) {
			try {
				queryO = URLEncoder.encode(queryO,"UTF-8");
			} catch (Exception e) {

			}
		}

		int i=0;
		//up to three attempts; the stream is returned once the "CLIENT OUTPUT" line has been read
		while (i<3) {
			try {
				URI uri = new URI("http://game-server.example/" + serverFile + "?" + queryO);
				BasicHttpParams basicHttpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(basicHttpParams, 2000);
				HttpConnectionParams.setSoTimeout(basicHttpParams, 1000);
				HttpClient client = new DefaultHttpClient(basicHttpParams);
				HttpGet request = new HttpGet(uri);
				HttpResponse response = client.execute(request);
				InputStream inputStream = response.getEntity().getContent();
				DataInputStream dataInputStream = new DataInputStream(inputStream);
				while (true) {
					if (lineOutput.equals("CLIENT OUTPUT")) {
						return dataInputStream;
					}	
					lineOutput = readServerLine(dataInputStream);
					lineOutput = lineOutput.trim();
					if (lineOutput.equals("E-O-F")) {
						inputStream.close();
						return returnStream;
					}
					if (lineOutput.equals("")) {
						break;
					}
				}
				inputStream.close();
			} catch (Exception e) {
				i++;
				continue;
			}
			break;
		}
		return returnStream;
	}

	public String readServerLine(DataInputStream dataInputStream) {
		String lineOutput;
		try {
			lineOutput = dataInputStream.readLine();
			if (lineOutput==null) {
				lineOutput = "";
			}
		}
		catch (Exception e) { lineOutput = "E-O-F"; }
		return lineOutput;
	}

	public String padLeftZeros(String inputString, int length) {
		int diff = length-inputString.length();
		if (diff>0) {
			sb.setLength(0);
			diff -= 1;
			while (diff>=0) {
				sb.append('0');
				diff -= 1;
			}
			sb.append(inputString);
			inputString = sb.toString();
		}
		return inputString;
	}

	public String cipherText(String inputText, String mode, int encrypt) {
		//encrypt 1 shifts inputText by 14, encrypt 2 shifts mode by the length of inputText (at most 93)
		String outputText;
		int offset;
		int asciiNo;

		outputText = "";
		offset = inputText.length();
		if (offset>93) {
			offset = 93;
		}
		String sourceText = "";
		if (encrypt==1) {
			sourceText = inputText;
		}
		if (encrypt!=2) {
			mode = sourceText;
		}

		for (int i=0; i<mode.length(); i++) {
			asciiNo = mode.charAt(i);
			if (encrypt==1) {
				asciiNo += 14;
				if (asciiNo-14==32) {
					//a space becomes '!'
					asciiNo = 33;
				}
			}
			if (encrypt==2) {
				asciiNo += offset;
				if (asciiNo-offset==32) {
					//a space becomes '!'
					asciiNo = 33;
				}
			}
			if (asciiNo>126) {
				asciiNo -= 126;
				asciiNo += 40;
			}
			char character = (char)asciiNo;
			outputText += String.valueOf(character);
		}

		return outputText;
	}

	public String encryptText(String pass1, String pass2, String inputText) {
		//three chained shifts: by pass1's length, by pass2's length, then by the text's own length
		int key;
		int i;
		int asciiNo;

		String outputText = "";

		key = pass1.length();
		for (i=0; i<inputText.length(); i++) {
			asciiNo = inputText.charAt(i);
			asciiNo += key;
			if (asciiNo>126) {
				asciiNo -= 126;
				asciiNo += 40;
			}
			char character = (char)asciiNo;
			outputText += String.valueOf(character);
		}

		String passText = outputText;
		outputText = "";
		key = pass2.length();
		for (i=0; i<passText.length(); i++) {
			asciiNo = passText.charAt(i);
			asciiNo += key;
			if (asciiNo>126) {
				asciiNo -= 126;
				asciiNo += 40;
			}
			char character = (char)asciiNo;
			outputText += String.valueOf(character);
		}

		passText = outputText;
		key = passText.length();
		outputText = "";
		for (i=0; i<passText.length(); i++) {
			asciiNo = passText.charAt(i);
			asciiNo += key;
			if (asciiNo>126) {
				asciiNo -= 126;
				asciiNo += 40;
			}
			char character = (char)asciiNo;
			outputText += String.valueOf(character);
		}

		return outputText;
	}

    public void runGame()
    {
      //wait until the surface size is known
      while(screenWidth == 0)
        {}

      if (gamePhase==0) {


			//calculate scale
			float resolutionVal = screenWidth/(float)screenHeight;
			if (resolutionVal<1.1) {
				//nearly square screens use a letterboxed area
				float dimension1 = screenWidth/1.67f;
				float dimension2 = (screenHeight-dimension1)/2;
				scrollOffset = roundToInt(dimension2);
				screenHeight = roundToInt(dimension1);		
			}
			
			scaleX = screenWidth/800f;
			scaleY = screenHeight/480f;

			loadAssets();
			loadSettings();

		}

			//run the current screen until an exit is requested
			while (true) {

				touchX = 0;
				touchY = 0;
				backPressed = false;

				if (screenMode==1) {
					runGameLoop();
				} else if (screenMode==2) {
					runGameLoop2();
				} else if (screenMode==3) {
					showHighscores();
				} else if (screenMode==4) {
					runStartScreen();
				}

				if (bonusCount!=0) {
					break;
				}
			}

			if (bonusCount==2) {
				//close the activity
				CivicIncivility.activity.finish();
			}

		}




	//0 places the two starting actors, any other value drops in an extra actor above the team 0 actor
	public void initSprites(int canvasWidth) {

		Actor actorObj,actorObj2;
			
		if (canvasWidth==0) {

			actors.clear();
			projectiles.clear();

			actorObj = new Actor(this);
			actorObj.x = 150;
			actorObj.y = 370;
			if (characterChoice==1) {
				actorObj.kind=1;
			} else {
				actorObj.kind=2;
			}
			actorObj.team=1;
			actorObj.lastActionTime = System.currentTimeMillis();
			actors.add(actorObj);

			actorObj2 = new Actor(this);
			actorObj2.x = 970;
			actorObj2.y = 370;
			if (characterChoice==1) {
				actorObj2.kind=2;
			} else {
				actorObj2.kind=1;
			}
			actorObj2.team=0;
			actorObj2.lastActionTime = System.currentTimeMillis();
			actors.add(actorObj2);

		} else {

			actorObj2 = new Actor(this);

			for (int a=0; a<actors.size(); a++) {
				actorObj = (Actor) actors.get(a);
				if (actorObj.team==0) {
					actorObj2.x = actorObj.x + actorObj.scale * 200;
					actorObj2.scale = actorObj.scale;
					break;
				}
			}

			//adjust actor if near edge of screen
			if (actorObj2.x - 90 < 0) {
				actorObj2.x = 90;
			}
			if (actorObj2.x + 90 > 1120) {
				actorObj2.x = 1030;
			}
			actorObj2.y = -160;
			actorObj2.vy = -1;
			actorObj2.jumping=1;
			actorObj2.kind=3;
			actorObj2.team=0;
			actorObj2.lastActionTime = System.currentTimeMillis();
			actorObj2.sound = createMusicPlayer(R.raw.arnoldintro);
			actorObj2.soundStarted=1;
			if (muted==1) {
				actorObj2.soundStarted=0;
			}
			actors.add(actorObj2);
		}
	}
	
	public void openStoreLink(int linkType, String link) {

		if (linkType==1) {
		
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.example.firstapp"));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			
			try {
				CivicIncivility.activity.startActivity(intent);
			} catch (Exception e) {
				//in case Google store unavailable
				intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=com.example.firstapp"));
				CivicIncivility.activity.startActivity(intent);
			}
			CivicIncivility.activity.finish();
		
		} else if (linkType==2) {

			
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.example.secondapp"));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			
			try {
				CivicIncivility.activity.startActivity(intent);
			} catch (Exception e) {
				//in case Google store unavailable
				intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=com.example.secondapp"));
				CivicIncivility.activity.startActivity(intent);
			}
			CivicIncivility.activity.finish();		
		
		}	else if (linkType==3) {
		
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(link));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			CivicIncivility.activity.startActivity(intent);
		}													
	}

    


	/*
	 * Holds the shared state of a two-team fighting game drawn on an Android SurfaceView: bitmap frame
	 * tables, camera and zoom values, health, score, bonus, sound ids, and the actor, projectile and
	 * particle lists. loadAnimations fills the frame tables from resources once. drawBackground and
	 * drawScaledBitmap turn world coordinates into canvas drawing through one shared Matrix.
	 * applyUnitAction runs each special move of an Actor as a two-phase step chosen by its state,
	 * charging team 1's bonus and appending Projectiles. When a move lands a hit, spawnParticles adds
	 * Sprites, and rectsOverlap gives an inclusive box test.
	 */


    public int state;
    public Paint basePaint;
    /**
     * Starts at 1 and feeds the divisor of the damage that state 16 deals to team 0 actors.
     */
    public Bitmap background;

    // An array of health for each player
    /**
     * Lowered by each special move's cost, but only when the acting unit is on team 1.
     */
    public int bonus;
    /**
     * Raised by 1250 for every team 0 actor that state 16 hits.
     */
    public int score;
    /**
     * Set to 1 together with message when a team 1 unit tries state 16 out of range.
     */
    public int screen = 0;
    public int menuSelect = 0;
    /**
     * Compared against 1; when muted, each move clears soundStarted as soon as it creates its
     * player, so phase two can run on the next call.
     */


    /**
     * States 17, 13 and 18 create this player only while it is null, so a track that already
     * exists is never replaced by them.
     */
    /**
     * Indexed with random.nextInt(3), so all three entries must hold loaded sound ids.
     */

    /**
     * Lists: actors holds Actor objects, projectiles receives Projectile
     * objects from applyUnitAction, and particles receives Sprite objects from spawnParticles.
     */

    ////////////////////////////////////////////////////////////////////////////////////////////

    // ANIMATIONS
    public void loadAnimations(Resources r) {

        // The order follows the resource names: 0 to 3 rest and pain, 4 to 24 a melee sequence, 25
        // and 26 projectile, 27 to 30 ground, 31 block, 32 to 35 walk, 36 and 37 run, 38 to 41
        // jump, 42 dive and 43 charge. Every bitmap is loaded with factors 1d, 1d.
        carFrames = new Bitmap[44];
        carFrames[0] = loadBitmapScaled(r, R.drawable.anim_obama_rest1, 1d ,1d);
        carFrames[1] = loadBitmapScaled(r, R.drawable.anim_obama_rest2, 1d ,1d);
        carFrames[2] = loadBitmapScaled(r, R.drawable.anim_obama_pain, 1d ,1d);
        // A repeated index stores the same Bitmap object rather than loading it again. Index 3
        // therefore shows the same image as index 1 with no extra memory.
        carFrames[3] = carFrames[1];
        carFrames[4] = loadBitmapScaled(r, R.drawable.anim_obama_melee2, 1d ,1d);
        carFrames[5] = loadBitmapScaled(r, R.drawable.anim_obama_melee3, 1d ,1d);
        carFrames[6] = carFrames[1];
        carFrames[7] = carFrames[4];
        carFrames[8] = carFrames[5];
        carFrames[9] = carFrames[1];
        carFrames[10] = loadBitmapScaled(r, R.drawable.anim_obama_melee8, 1d ,1d);
        carFrames[11] = loadBitmapScaled(r, R.drawable.anim_obama_melee9, 1d ,1d);
        carFrames[12] = loadBitmapScaled(r, R.drawable.anim_obama_melee10, 1d ,1d);
        carFrames[13] = carFrames[10];
        carFrames[14] = loadBitmapScaled(r, R.drawable.anim_obama_melee12, 1d ,1d);
        carFrames[15] = loadBitmapScaled(r, R.drawable.anim_obama_melee13, 1d ,1d);
        carFrames[16] = loadBitmapScaled(r, R.drawable.anim_obama_melee14, 1d ,1d);
        carFrames[17] = loadBitmapScaled(r, R.drawable.anim_obama_melee15, 1d ,1d);
        carFrames[18] = carFrames[14];
        carFrames[19] = carFrames[15];
        carFrames[20] = loadBitmapScaled(r, R.drawable.anim_obama_melee18, 1d ,1d);
        carFrames[21] = loadBitmapScaled(r, R.drawable.anim_obama_melee19, 1d ,1d);
        carFrames[22] = carFrames[20];
        carFrames[23] = carFrames[14];
        carFrames[24] = carFrames[10];

        carFrames[25] = loadBitmapScaled(r, R.drawable.anim_obama_projectile1, 1d ,1d);
        carFrames[26] = loadBitmapScaled(r, R.drawable.anim_obama_projectile2, 1d ,1d);
        carFrames[27] = loadBitmapScaled(r, R.drawable.anim_obama_ground1, 1d ,1d);
        carFrames[28] = loadBitmapScaled(r, R.drawable.anim_obama_ground2, 1d ,1d);
        carFrames[29] = loadBitmapScaled(r, R.drawable.anim_obama_ground3, 1d ,1d);
        carFrames[30] = carFrames[28];
        carFrames[31] = loadBitmapScaled(r, R.drawable.anim_obama_block, 1d ,1d);
        carFrames[32] = loadBitmapScaled(r, R.drawable.anim_obama_walk1, 1d ,1d);
        carFrames[33] = loadBitmapScaled(r, R.drawable.anim_obama_walk2, 1d ,1d);
        carFrames[34] = carFrames[32];
        carFrames[35] = loadBitmapScaled(r, R.drawable.anim_obama_walk4, 1d ,1d);
        carFrames[36] = loadBitmapScaled(r, R.drawable.anim_obama_run1, 1d ,1d);
        carFrames[37] = loadBitmapScaled(r, R.drawable.anim_obama_run2, 1d ,1d);
        carFrames[38] = loadBitmapScaled(r, R.drawable.anim_obama_jump1, 1d ,1d);
        carFrames[39] = loadBitmapScaled(r, R.drawable.anim_obama_jump2, 1d ,1d);
        carFrames[40] = loadBitmapScaled(r, R.drawable.anim_obama_jump3, 1d ,1d);
        carFrames[41] = loadBitmapScaled(r, R.drawable.anim_obama_jump4, 1d ,1d);
        carFrames[42] = loadBitmapScaled(r, R.drawable.anim_obama_dive, 1d ,1d);
        carFrames[43] = loadBitmapScaled(r, R.drawable.anim_obama_charge, 1d ,1d);


        // Uses the same index layout as carFrames for 0 to 43, so a frame index means the same
        // resource kind in both tables. The two slap frames are added at 44 and 45, which makes
        // this table two entries longer.
        romneyFrames = new Bitmap[46];
        romneyFrames[0] = loadBitmapScaled(r, R.drawable.anim_romney_rest1, 1d, 1d);
        romneyFrames[1] = loadBitmapScaled(r, R.drawable.anim_romney_rest2, 1d, 1d);
        romneyFrames[2] = loadBitmapScaled(r, R.drawable.anim_romney_pain, 1d, 1d);
        romneyFrames[3] = romneyFrames[1];
        romneyFrames[4] = loadBitmapScaled(r, R.drawable.anim_romney_melee2, 1d, 1d);
        romneyFrames[5] = loadBitmapScaled(r, R.drawable.anim_romney_melee3, 1d, 1d);
        romneyFrames[6] = romneyFrames[1];
        romneyFrames[7] = romneyFrames[4];
        romneyFrames[8] = romneyFrames[5];
        romneyFrames[9] = romneyFrames[1];
        romneyFrames[10] = loadBitmapScaled(r, R.drawable.anim_romney_melee8, 1d, 1d);
        romneyFrames[11] = loadBitmapScaled(r, R.drawable.anim_romney_melee9, 1d, 1d);
        romneyFrames[12] = loadBitmapScaled(r, R.drawable.anim_romney_melee10, 1d, 1d);
        romneyFrames[13] = romneyFrames[10];
        romneyFrames[14] = loadBitmapScaled(r, R.drawable.anim_romney_melee12, 1d, 1d);
        romneyFrames[15] = loadBitmapScaled(r, R.drawable.anim_romney_melee13, 1d, 1d);
        romneyFrames[16] = loadBitmapScaled(r, R.drawable.anim_romney_melee14, 1d, 1d);
        romneyFrames[17] = loadBitmapScaled(r, R.drawable.anim_romney_melee15, 1d, 1d);
        romneyFrames[18] = romneyFrames[14];
        romneyFrames[19] = romneyFrames[15];
        romneyFrames[20] = loadBitmapScaled(r, R.drawable.anim_romney_melee18, 1d, 1d);
        romneyFrames[21] = loadBitmapScaled(r, R.drawable.anim_romney_melee19, 1d, 1d);
        romneyFrames[22] = romneyFrames[20];
        romneyFrames[23] = romneyFrames[14];
        romneyFrames[24] = romneyFrames[10];

        romneyFrames[25] = loadBitmapScaled(r, R.drawable.anim_romney_projectile1, 1d, 1d);
        romneyFrames[26] = loadBitmapScaled(r, R.drawable.anim_romney_projectile2, 1d, 1d);
        romneyFrames[27] = loadBitmapScaled(r, R.drawable.anim_romney_ground1, 1d, 1d);
        romneyFrames[28] = loadBitmapScaled(r, R.drawable.anim_romney_ground2, 1d, 1d);
        romneyFrames[29] = loadBitmapScaled(r, R.drawable.anim_romney_ground3, 1d, 1d);
        romneyFrames[30] = romneyFrames[28];
        romneyFrames[31] = loadBitmapScaled(r, R.drawable.anim_romney_block, 1d, 1d);
        romneyFrames[32] = loadBitmapScaled(r, R.drawable.anim_romney_walk1, 1d, 1d);
        romneyFrames[33] = loadBitmapScaled(r, R.drawable.anim_romney_walk2, 1d, 1d);
        romneyFrames[34] = romneyFrames[32];
        romneyFrames[35] = loadBitmapScaled(r, R.drawable.anim_romney_walk4, 1d, 1d);
        romneyFrames[36] = loadBitmapScaled(r, R.drawable.anim_romney_run1, 1d, 1d);
        romneyFrames[37] = loadBitmapScaled(r, R.drawable.anim_romney_run2, 1d, 1d);
        romneyFrames[38] = loadBitmapScaled(r, R.drawable.anim_romney_jump1, 1d, 1d);
        romneyFrames[39] = loadBitmapScaled(r, R.drawable.anim_romney_jump2, 1d, 1d);
        romneyFrames[40] = loadBitmapScaled(r, R.drawable.anim_romney_jump3, 1d, 1d);
        romneyFrames[41] = loadBitmapScaled(r, R.drawable.anim_romney_jump4, 1d, 1d);
        romneyFrames[42] = loadBitmapScaled(r, R.drawable.anim_romney_dive, 1d, 1d);
        romneyFrames[43] = loadBitmapScaled(r, R.drawable.anim_romney_charge, 1d, 1d);
        romneyFrames[44] = loadBitmapScaled(r, R.drawable.anim_romney_slap1, 1d, 1d);
        romneyFrames[45] = loadBitmapScaled(r, R.drawable.anim_romney_slap2, 1d, 1d);

        // Holds only six frames, as three pairs: rest at 0 and 1, walk at 2 and 3, charge at 4 and
        // 5.
        arnoldFrames3 = new Bitmap[6];
        arnoldFrames3[0] = loadBitmapScaled(r, R.drawable.anim_arnold_rest1, 1d, 1d);
        arnoldFrames3[1] = loadBitmapScaled(r, R.drawable.anim_arnold_rest2, 1d, 1d);
        arnoldFrames3[2] = loadBitmapScaled(r, R.drawable.anim_arnold_walk1, 1d, 1d);
        arnoldFrames3[3] = loadBitmapScaled(r, R.drawable.anim_arnold_walk2, 1d, 1d);
        arnoldFrames3[4] = loadBitmapScaled(r, R.drawable.anim_arnold_charge1, 1d, 1d);
        arnoldFrames3[5] = loadBitmapScaled(r, R.drawable.anim_arnold_charge2, 1d, 1d);

    }

    ////////////////////////////////////////////////////////////////////////////////////////////

    public void drawBackground(Canvas graphics) {
        float viewWidth = 1120f / zoom;
        // Moves the background opposite to the camera and converts the shift to display pixels.
        // For example, cameraLeft 140 at zoom 1.4 gives -100 world units, multiplied by scaleX.
        int rectLeft = roundToInt((-cameraLeft / zoom) * scaleX);
        // Keeps the background anchored to world y 400 as zoom changes. At zoom 1.4, 560 / 1.4 is
        // 400, so the top is 0. At zoom 1, the top is -160 * scaleY.
        int rectTop = roundToInt((400 - (560 / zoom)) * scaleY);

        // Two scale factors are built here: the display-sized target from scaleByDisplay, divided
        // by the bitmap's own pixel size.
        float xVar = (float) scaleByDisplay(800, 1);
        float yVar = (float) scaleByDisplay(400, 2);
        xVar = xVar / background.getWidth();
        yVar = yVar / background.getHeight();
        // At zoom 1.4 the factor 1.4f / zoom is 1, so the bitmap fills the target size exactly. A
        // lower zoom enlarges it, for example 1.4 times at zoom 1.
        xVar = xVar * (1.4f / zoom);
        yVar = yVar * (1.4f / zoom);
        drawScaledBitmap(graphics, background, rectLeft, rectTop, xVar, yVar);

    }

    /**
     * Converts a width and height into the right and bottom edges that Canvas.drawRect expects.
     */
    public void fillRect(Canvas graphics, int left, int top, int width, int height, Paint paint) {

        graphics.drawRect(left, top, left + width, top + height, paint);

    }

    /**
     * This one matrix is reused by every drawScaledBitmap call and is reset at the start of each
     * call, so its contents are only valid within a single call.
     */

    public void drawScaledBitmap(Canvas graphics, Bitmap bitmap, int positionX, int positionY, float scaleFactorX, float scaleFactorY) {

        // A zero factor would draw nothing visible, so the method returns before it touches the
        // matrix.
        if (scaleFactorX == 0 || scaleFactorY == 0)
            return;

        matrix.reset();
        matrix.setScale(scaleFactorX, scaleFactorY);

        float offsetX;

        // A negative X factor mirrors the image, which then extends to the left of its origin. For
        // example, a 100 px bitmap at factor -0.5 spans positionX - 50 to positionX until the
        // offset of 50 moves it back to start at positionX.
        if (scaleFactorX < 0) {

            // A mirrored bitmap is shifted back by its scaled width
            offsetX = -(float) bitmap.getWidth() * scaleFactorX;

            matrix.postTranslate(positionX + offsetX, positionY);

        } else {

            matrix.postTranslate(positionX, positionY);

        }

        graphics.drawBitmap(bitmap, matrix, basePaint);



    }

    /**
     * Each special move, chosen by unit.state, usually runs in two calls. Phase one, when
     * soundStarted and counter are both 0, starts the move's sound, sets counter to 2 and charges
     * team 1's bonus. Phase two runs only after soundStarted is 0 again; it spawns the effect and
     * puts state and counter back to 0. The methods that advance unit state between these calls
     * are not in this class.
     */
    public void applyUnitAction(Actor unit) {
        if (unit.state == 10) {

            // Health law: throws a projectile

            if (unit.soundStarted == 0 && unit.counter == 0) {
                unit.sound = createMusicPlayer(R.raw.healthlaw);
                unit.soundStarted = 1;
                unit.counter = 2;

                if (muted == 1) {
                    unit.soundStarted = 0;
                }
                if (unit.team == 1) {
                    bonus = bonus - 48;
                }



            } else if (unit.soundStarted == 0 && unit.counter == 2) {
                // Phase two waits here, with no change to the unit, until the unit's triggered
                // flag is 1.
                if (unit.attacked != 1) return;

                Projectile plasma = new Projectile(this);
                // The projectile starts 20 units ahead of the unit and 170 above its y. For
                // example, facing -1 at x 500 gives x 480 and dx -30.
                plasma.x = unit.x + (unit.scale * 20);
                plasma.y = unit.y - 170;
                plasma.velocityX = 30 * unit.scale;
                plasma.velocityY = 4;

                plasma.type = 2;
                plasma.team = unit.team;
                unit.counter = 0;
                unit.state = 0;
                projectiles.add(plasma);
                return;
            }

        } else if (unit.state == 15) {

            // Ryan plan: throws a projectile

            if (unit.soundStarted == 0 && unit.counter == 0) {
                unit.sound = createMusicPlayer(R.raw.ryanplan);
                unit.soundStarted = 1;
                unit.counter = 2;

                if (muted == 1) {
                    unit.soundStarted = 0;
                }
                if (unit.team == 1) {
                    bonus = bonus - 48;
                }



            } else if (unit.soundStarted == 0 && unit.counter == 2) {
                if (unit.attacked != 1) return;

                Projectile plasma = new Projectile(this);
                plasma.x = unit.x + (unit.scale * 20);
                plasma.y = unit.y - 170;
                plasma.velocityX = 30 * unit.scale;
                plasma.velocityY = 4;
                plasma.type = 3;
                plasma.team = unit.team;
                unit.counter = 0;
                unit.state = 0;
                projectiles.add(plasma);
                return;
            }

        } else if (unit.state == 11) {

            // Money tax: placed at the first opponent

            if (unit.soundStarted == 0 && unit.counter == 0) {
                unit.sound = createMusicPlayer(R.raw.moneytax);
                unit.soundStarted = 1;
                unit.counter = 2;
                if (muted == 1) {
                    unit.soundStarted = 0;
                }
                if (unit.team == 1) {
                    bonus = bonus - 119;
                }
            } else if (unit.soundStarted == 0 && unit.counter == 2) {
                playSound(chimeSoundId);
                Projectile projectile6 = new Projectile(this);
                projectile6.type = 4;
                projectile6.team = unit.team;
                unit.counter = 0;
                unit.state = 0;
                projectile6.count = 10f;

                // The tax is placed 127 units left of the first actor in the list that is on
                // another team. If no such actor exists, x keeps whatever the constructor set.
                for (int i = 0; i < actors.size(); i++) {
                    Actor e = (Actor) actors.get(i);
                    if (e.team != unit.team) {
                        projectile6.x = e.x - 127f;
                        break;
                    }
                }
                projectiles.add(projectile6);
                return;
            }


        } else if (unit.state == 16) {
            // You're fired: hits the opponents when in range


            if (unit.soundStarted == 0 && unit.counter == 0) {

                // When out of range, the move ends at once and charges no bonus. Only a team 1
                // unit gets the on-screen message.
                if (unit.nearEnemy == 1) {
                    unit.sound = createMusicPlayer(R.raw.yourefired);
                    unit.soundStarted = 1;

                    unit.counter = 2;
                    if (muted == 1) {
                        unit.soundStarted = 0;
                    }
                    if (unit.team == 1) {
                        bonus = bonus - 119;
                    }
                } else {
                    if (unit.team == 1) {
                        message = "TOO FAR AWAY TO USE";
                        highlightIndex = 1;
                    }
                    unit.state = 0;
                }
            } else if (unit.soundStarted == 0 && unit.counter == 2 && unit.attacked == 1) {
                for (int i = 0; i < actors.size(); i++) {
                    Actor e = (Actor) actors.get(i);
                    // Actors of kind 3 are skipped. So are opponents whose state is 4 or whose
                    // counter is 2, which are checked two lines below.
                    if (e.team != unit.team && e.kind != 3) {
                        // This tests the attacking unit's range, not the target's, so either every
                        // opponent is processed or none is.
                        if (unit.nearEnemy != 1) continue;
                        if (e.state != 4 && e.counter != 2) {
                            e.stun = 40f;
                            float suck = 20;
                            // Pushes the victim 20 units in the attacker's facing direction and
                            // raises its lift by 3.
                            e.vx = e.vx + (unit.scale * suck);
                            e.vy = e.vy + 3;

                            // FREEZE
                            e.jumping = 1;
                            // PLAY SOUND

                            int index2 = random.nextInt(3);
                            playSound(hitSounds[index2]);
                            e.state = 0;
                            e.action = 0;
                            e.hitStamp = System.currentTimeMillis();

                            // Any voice line the victim is playing is stopped and released, so an
                            // interrupted move does not keep sounding.
                            if (e.soundStarted == 1) {
                                if (e.sound != null) {
                                    if (e.sound.isPlaying()) {
                                        e.sound.stop();
                                        e.sound.release();
                                        e.sound = null;
                                        e.soundStarted = 0;
                                    }
                                }

                            }

                            e.lastHit = System.currentTimeMillis();

                            spawnParticles(e, 4f);
                            if (e.team == 0) {
                                // Damage to health[1] shrinks as level rises, using integer
                                // division. Level 1 gives 8 / 1 = 8, level 2 gives 8 / 2 = 4, and
                                // level 4 gives 8 / 3 = 2.
                                health[1] = health[1] - (8 / (1 + (level / 2)));
                                score = score + 1250;
                            } else if (e.team == 1) {
                                health[0] = health[0] - 5;
                            }

                        }

                    }
                }
                // The attacker returns to state 0 whether or not any opponent was hit.
                unit.state = 0;
                unit.counter = 0;
            }

        } else if (unit.state == 12) {

            // Jet: enters from the screen edge behind the unit

            if (unit.soundStarted == 0 && unit.counter == 0) {
                unit.sound = createMusicPlayer(R.raw.jet);
                unit.soundStarted = 1;
                unit.counter = 2;
                if (muted == 1) {
                    unit.soundStarted = 0;
                }
                if (unit.team == 1) {
                    bonus = bonus - 192;
                }
            } else if (unit.soundStarted == 0 && unit.counter == 2) {

                Projectile plasma = new Projectile(this);
                plasma.type = 5;
                plasma.team = unit.team;
                // The jet enters from just outside the side the unit faces away from: x -10 moving
                // right, or x 1130 moving left, which is 10 beyond a 1120-wide field.
                if (unit.scale == 1) {
                    plasma.velocityX = 1;
                    plasma.x = -10;
                } else if (unit.scale == -1) {
                    plasma.velocityX = -1;
                    plasma.x = 1130;
                }
                plasma.animFrame = 0;
                plasma.count = 0f;
                plasma.y = -200;
                unit.state = 0;
                unit.counter = 0;
                projectiles.add(plasma);
                return;
            }


        } else if (unit.state == 17) {

            // Oil

            if (unit.soundStarted == 0 && unit.counter == 0) {
                unit.sound = createMusicPlayer(R.raw.romneyoil);
                unit.soundStarted = 1;
                unit.counter = 2;
                if (muted == 1) {
                    unit.soundStarted = 0;
                }
                if (unit.team == 1) {
                    bonus = bonus - 192;
                }
            } else if (unit.soundStarted == 0 && unit.counter == 2) {
                if (gameMusic == null) {
                    gameMusic = createMusicPlayer(R.raw.oilrush);
                }
                Projectile plasma = new Projectile(this);
                plasma.type = 6;
                plasma.team = unit.team;
                for (int i = 0; i < actors.size(); i++) {
                    Actor e = (Actor) actors.get(i);
                    if (e.team != unit.team) {
                        // Placed 30 units in front of the first opponent, using that opponent's
                        // facing, not the unit's. It starts at y 500 with dy 50.
                        plasma.x = e.x + (e.scale * 30);
                        break;
                    }
                }
                plasma.velocityY = 50;
                plasma.y = 500;

                unit.state = 0;
                unit.counter = 0;
                projectiles.add(plasma);
                return;

            }

        }  else if (unit.state == 13) {

            // Nature's fury: a flock of thirty birds

            if (unit.soundStarted == 0 && unit.counter == 0) {
                unit.sound = createMusicPlayer(R.raw.naturefury);
                unit.soundStarted = 1;
                unit.counter = 2;
                if (muted == 1) {
                    unit.soundStarted = 0;
                }
                if (unit.team == 1) {
                    bonus = bonus - 265;
                }
            } else if (unit.soundStarted == 0 && unit.counter == 2) {
                if (gameMusic == null) {
                    gameMusic = createMusicPlayer(R.raw.birds);
                }
                // Thirty birds are queued 40 units apart beyond the edge, each jittered by -10 to
                // 10. With facing 1, the last one starts near x -1170. Their heights fall between
                // 175 and 215.
                for (int i = 0; i < 30; i++) {
                    Projectile plasma = new Projectile(this);
                    plasma.type = 7;
                    plasma.team = unit.team;
                    // Gives each bird a variant from 1 to 3 and a spin from 0 to 2.
                    plasma.count = 1+random.nextInt(3);
                    if (unit.scale == 1) {
                        plasma.x = -10 - (i * 40) + (random.nextInt(21) - 10);
                    } else if (unit.scale == -1) {
                        plasma.x = 1130 + (i * 40) + (random.nextInt(21) - 10);
                    }

                    plasma.animFrame = random.nextInt(3);
                    plasma.velocityX = unit.scale;
                    plasma.y = 195 + random.nextInt(41) - 20;
                    projectiles.add(plasma);
                }
                unit.state = 0;
                unit.counter = 0;
            }


        } else if (unit.state == 18) {

        // Tea party move: a wave of ten projectiles

        if (unit.soundStarted == 0 && unit.counter == 0) {
            unit.sound = createMusicPlayer(R.raw.romney2ndam);
            unit.soundStarted = 1;
            unit.counter = 2;
            if (muted == 1) {
                unit.soundStarted = 0;
            }
            if (unit.team == 1) {
                bonus = bonus - 265;
            }
        } else if (unit.soundStarted == 0 && unit.counter == 2) {
            if (gameMusic == null) {
                gameMusic = createMusicPlayer(R.raw.teapartymove);
            }
            // Ten projectiles are queued 100 units apart beyond the edge, each jittered by -30 to
            // 30. Variant 0 flies at y 225, and variants 1 and 2 fly at y 100.
            for (int i = 0; i < 10; i++) {
                Projectile plasma = new Projectile(this);
                plasma.type = 8;
                plasma.team = unit.team;
                plasma.count = random.nextInt(3);
                if (unit.scale == 1) {
                    plasma.x = -10 - (i * 100) + (random.nextInt(61) - 30);
                } else if (unit.scale == -1) {
                    plasma.x = 1130 + (i * 100) + (random.nextInt(61) - 30);
                }

                plasma.animFrame = random.nextInt(30);
                plasma.velocityX = unit.scale;
                if (Math.round(plasma.count) == 0) {
                    plasma.y = 225;
                } else {
                    plasma.y = 100;
                }
                projectiles.add(plasma);
            }
            unit.state = 0;
            unit.counter = 0;
        }


    }


        else if (unit.state == 14) {
            // Fired straight ahead of the unit

            if (unit.soundStarted == 0 && unit.counter == 0) {
                if (unit.team == 1) {
                    bonus = bonus - 339;
                }
            Projectile obama5 = new Projectile(this);
            obama5.type = 9;
            obama5.team = unit.team;
            obama5.velocityX = unit.scale;
            obama5.x = unit.x + (60 * unit.scale);
            obama5.y = unit.y - 125;
            obama5.animFrame = 0;
            unit.counter = 2;
            projectiles.add(obama5);
            obama5.count = 0f;
            playSound(missileSoundId);
            }

        } else if (unit.state == 19) {

            // Aimed at the first actor of team 1
            unit.counter = 2;
            if (unit.attacked == 1) {

                    Projectile plasma = new Projectile(this);
                    plasma.type = 10;
                    plasma.team = unit.team;
                    playSound(bounceSound);

                    for (int i = 0; i < actors.size(); i++) {
                        Actor e = (Actor) actors.get(i);
                        if (e.team == 1) {
                            // The offset runs from the muzzle, 77 units ahead of the unit, to the
                            // target, and is measured with atan2(horizontal, vertical) in degrees.
                            // A target 100 units to the right at the same y gives 90. Because of
                            // this argument order, sinDeg scales the horizontal speed and the
                            // negated cosDeg scales the vertical speed, both to a magnitude of 20.
                            float an = ((float) Math.toDegrees(Math.atan2(e.x - (unit.x + (unit.scale * 77)), (e.y - 140) - (unit.y - 140))));
                            plasma.velocityX = sinDeg(an) * 20;
                            plasma.velocityY = -cosDeg(an) * 20;
                            break;
                        }
                    }

                    // The projectile starts at the same muzzle point used for aiming. If no team 1
                    // actor exists, dx and dy keep whatever the constructor set.
                    plasma.x = unit.x + (unit.scale * 77);
                    plasma.y = unit.y - 140;
                    plasma.animFrame = 0;
                    unit.state = 0;
                    unit.frame = 0;
                    projectiles.add(plasma);
                    return;

            }
        }


    }

    /**
     * Creates 30 sprites within 10 units of a point 175 above the unit. They fly away from the
     * unit's facing: with facing 1 and multiplier 4, dx falls between -4 and -12. The value of dy
     * falls between -1 and 3.
     */
    public void spawnParticles(Actor unit, float multiplier) {
        for (int i = 0; i < 30; i++) {
            Sprite s = new Sprite(this);
            s.x = (unit.x) + (random.nextInt(21) - 10);
            s.y = (unit.y - 175) + (random.nextInt(21) - 10);
            s.dx = (-unit.scale * multiplier) + (random.nextFloat() * 2 * multiplier * -unit.scale);
            s.dy = (random.nextFloat() * 4) - 1;
            s.alpha = 20;
            particles.add(s);

        }
    }


    /**
     * The edges are inclusive, so boxes that only touch count as overlapping. For example,
     * (0,0,10,10) and (10,0,5,5) return true. Widths and heights are assumed to be non-negative.
     */
    public boolean rectsOverlap(float x1,
                                float y1,
                                float width1,
                                float height1,
                                float x2,
                                float y2,
                                float width2,
                                float height2) {

        return (x1 + width1) >= x2 && (y1 + height1) >= y2 && x1 <= (x2 + width2) && y1 <= (y2 + height2);

    }



	/*
	 * Runs a menu screen and the in-match presentation of a two-sided, round-based game drawn on a
	 * SurfaceView. runGameLoop owns a blocking draw loop for the menu: intro music, a sliding logo
	 * banner and a fade-in, then taps that leave the loop by setting screenMode or bonusCount. During a
	 * match, updateRound advances a state machine held in state (2 countdown and refill, 1 play, 3
	 * round end, 5 match end, 4 paused) and drawHud paints bars, flags and score from the same public
	 * fields. All methods share these fields, so their values carry over between calls. saveProgress
	 * writes mute flags, screen mode and score-derived floats to a private file.
	 */
	public int frameFlag;
	/**
	 * Set to 1 elsewhere to make runGameLoop stop and remember gamePhase 1; runGameLoop sets it to
	 * 2 on the exit tap or on back.
	 */
	/**
	 * runGameLoop sets 3 or 4 from menu taps before returning; saveProgress persists it, and at 2
	 * it makes saveProgress use levelIndex2 as the score.
	 */
	/**
	 * 0 means sound on, 1 means off; toggled with 1-muted and also forced on by a silent or
	 * vibrate ringer at menu start.
	 */
	public int musicFlag = 1;
	/**
	 * Streams the GET response body into an app-private file in 1 KB chunks until read returns
	 * zero or less; any exception, including a network failure, is reported only as false.
	 */
	public boolean downloadFile(String urlString, String filename) {
		   try {
		      URL url = new URL(urlString);
		      HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		      urlConnection.setRequestMethod("GET");
		      urlConnection.connect();        

		      FileOutputStream fileOutput = CivicIncivility.activity.openFileOutput(filename,
		                               Activity.MODE_PRIVATE);
		      InputStream inputStream = urlConnection.getInputStream();
		      
		      byte[] buffer = new byte[1024];
		      int bufferLength = 0;   
		   
		      while ( (bufferLength = inputStream.read(buffer)) > 0 ) { 
		         fileOutput.write(buffer, 0, bufferLength);
		         }
		      fileOutput.close();
		      urlConnection.disconnect();
		      return true;
		   } catch (Exception e2) { return false; }
		}
	/**
	 * Writes, in order: two single bytes (write keeps only the low 8 bits), two ints, then int
	 * characterChoice+1, int bonus times that, the float ebase, and 20 floats. Every exception is
	 * swallowed, so a failed write can leave a partial file.
	 */
	public void saveProgress() {
		try {
			FileOutputStream fileOutput = CivicIncivility.activity.openFileOutput("sound.data",Activity.MODE_PRIVATE);
			DataOutputStream dout = new DataOutputStream(fileOutput);
			dout.write(muted);
			dout.write(musicFlag);
			dout.writeInt(screenMode);
			if (screenMode==2) { score=levelIndex2; }
			dout.writeInt(characterChoice+1);
			dout.writeInt(bonus*(characterChoice+1));
			// ben falls back to 1 when bonus is zero. For example, level 3, characterChoice 1 and
			// bonus 0 give ebase = 3/2*1 = 1.5, so a score of 300 stores eff 200.
			int ben=1;
			if (bonus*(characterChoice+1)!=0) { ben=bonus*(characterChoice+1); }
			float ebase=(level/(float)(characterChoice+1))*ben;
			float eff=score/ebase;
			dout.writeFloat((float)ebase);
			// Slot 15 holds eff and slot 3 a weighted sum over ebase. Every other slot holds the
			// score jittered by -30..+30 over ebase, clamped at 0.
			for (int f=0;f<20;f++) { if (f==15) { dout.writeFloat((float)eff); }
				else if (f==3) { dout.writeFloat((float)((score+(level*10)+(characterChoice*5)+(bonus/2))/ebase)); }
				else { float pel=(score+random.nextInt(61)-30)/ebase; if (pel<0) { pel=0; } dout.writeFloat((float)(pel)); } }
			dout.close();
			} catch (Exception ex) { }
	}
	/**
	 * Both edges are inclusive: a rect at x 10 with width 5 accepts touch x from 10 through 15.
	 */
	public boolean isPointInRect(int rectx,int recty,int rectwidth,int rectheight,int touchx,int touchy) {
		if ((touchx>=rectx && touchx<=(rectx+rectwidth))&&
		(touchy>=recty && touchy<=(recty+rectheight))) { return true; }
		return false;
		}
	public long startTime;
	//Game Variables
	public float hueAngle=0;
	public int yesWeCanSoundId;
	public int bannerShown;
	public int challengerMode=0;
	public int weCannotLoseSoundId;
	public int loseSoundId;
	public int auxState;
	/**
	 * Angles are in degrees; sinDeg is the same conversion for sine.
	 */
	public float cosDeg(float angle) {
		return (float)Math.cos(Math.toRadians(angle));
		}
	public float sinDeg(float angle) {
		return (float)Math.sin(Math.toRadians(angle));
		}
	/**
	 * Plays at full left and right volume, priority 0, no loop, normal rate; does nothing while
	 * muted.
	 */
	public void playSound(int soundId) {
		if (muted==0) { soundPool.play(soundId,1f,1f,0,0,1f); }
		}
	/**
	 * Returns null when muted or when any setup step throws. prepareAsync returns at once, so
	 * callers get a player that may not be prepared yet.
	 */
	public MediaPlayer createMusicPlayer(int soundId) {
		MediaPlayer pr=null;
		if (muted==1) { return pr; }
		try {
			AssetFileDescriptor afd = CivicIncivility.activity.getResources().openRawResourceFd(soundId);
			if (afd == null) return null;
			pr = new MediaPlayer();
			pr.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			pr.setOnPreparedListener(new MusicPreparedListener(this));
		    pr.setOnCompletionListener(new SoundCompletionListener(this));
		    pr.setOnErrorListener(new SoundErrorListener(this));
		    pr.prepareAsync();
			
			} catch (Exception e) { if (pr!=null) { pr.release(); } pr=null; }
		return pr;
		}
	public void runGameLoop() {
		MediaPlayer introMusic=null;
		// Runs only on the first entry, when the banner is still at its start position: settings
		// are loaded, or written as defaults if loading fails.
		if (bannerY==-210 && gamePhase==0) {
		if (!loadSettings()) { saveProgress(); }
		AudioManager mgr=(AudioManager)CivicIncivility.activity.getSystemService(getContext().AUDIO_SERVICE);
		// The ringer check runs after loading settings, so a silent or vibrate phone overrides the
		// stored mute flag.
		if (mgr.getRingerMode()==AudioManager.RINGER_MODE_VIBRATE || mgr.getRingerMode()==AudioManager.RINGER_MODE_SILENT) { muted=1; }
		fadeAlpha=0; fadeDirection=1;
		introMusic=playSound(R.raw.intro,1f);
		}
		if (menuMusic==null) { menuMusic=playSound(R.raw.menumusic,0f); }
		boolean acting = true;
		Canvas c = null;
		long bannerTime=System.currentTimeMillis();
		// Returning from a match skips the banner by placing it at its resting position 12.
		if (gamePhase==1) { gamePhase=0; bannerY=12; }
		MediaPlayer bannerMusic=null;
		while (acting) {
			if (bonusCount==1) { gamePhase=1; break; }
			try {
				// lockCanvas can return null while the surface is unavailable. That frame is not
				// drawn, but timing and touch handling below still run.
				c = surfaceHolder.lockCanvas(null);				
				if (c != null) {
					synchronized (surfaceHolder) {
		if (scrollOffset>0) { c.translate(0,scrollOffset); c.clipRect(0,0,screenWidth,screenHeight); } //Guarantee that nothing outside screen bounds is displayed
		drawScaledBitmap(c,menuBack,0,0,screenWidth/(float)menuBack.getWidth(),screenHeight/(float)menuBack.getHeight());
		if (muted==0) { c.drawBitmap(coinImage,scaleByDisplay(378,1),scaleByDisplay(402,2),null); }
		if (fadeDirection!=0) {
			// Overlay alpha is 255 minus fadeAlpha*255: fadeAlpha 0 gives opaque black, and 1
			// makes it fully transparent.
			fadePaint.setColor(Color.BLACK); fadePaint.setAlpha(255-roundToInt(fadeAlpha*255));
		c.drawRect(0,0,screenWidth,screenHeight,fadePaint); c.drawBitmap(civicLogo,scaleByDisplay(157,1),scaleByDisplay(bannerY-2,2),null);
		}
			if (bannerY<12) { c.drawText("Tap to Skip",screenWidth/2-(textPaint.measureText("Tap to Skip")/2),screenHeight-scaleByDisplay(5,2),textPaint); }
				}
				}
			} finally {
			if (c != null) {
				surfaceHolder.unlockCanvasAndPost(c);
				}
			}
			// After 9200 ms the banner moves down one unit per frame, from -210 to 12, taking 222
			// frames; the first step starts its music.
			if ((System.currentTimeMillis()-bannerTime)>9200) {
				if (bannerY<12) {
					if (bannerY==-210) { bannerMusic=playSound(R.raw.transmenu,1f); }
					bannerY++;
					if (bannerY>12) { bannerY=12; }
				}
				}
            // Once the banner rests, fadeAlpha rises 0.01 per frame, so the fade takes about 100
            // frames, and the menu music volume follows it.
            if (bannerY==12) { fadeAlpha+=0.01f*fadeDirection;
            if (fadeAlpha>=1) { fadeAlpha=1; fadeDirection=0; }
            if (menuMusic!=null) {
            	if (fadeDirection!=0) { menuMusic.setVolume(fadeAlpha,fadeAlpha); } else { menuMusic.setVolume(1,1); }
                }
            }
            // Menu buttons respond only after the fade has finished; before that, any tap jumps
            // straight to the finished banner and stops the intro music.
            if (fadeDirection==0) {
            	if (frameFlag==1) {
				if (isPointInRect(scaleByDisplay(13,1),scaleByDisplay(328,2),scaleByDisplay(171,1),scaleByDisplay(67,2),touchX,touchY)) {
					playSound(clickSoundId);
					// Leaves the loop with screenMode 3 and a zeroed score.
					score=0; screenMode=3; acting=false; }
				else if (isPointInRect(scaleByDisplay(13,1),scaleByDisplay(397,2),scaleByDisplay(171,1),scaleByDisplay(67,2),touchX,touchY)) {
					playSound(clickSoundId);
					bonusCount=2; saveProgress(); acting=false; }
				else if (isPointInRect(scaleByDisplay(293,1),scaleByDisplay(271,2),scaleByDisplay(212,1),scaleByDisplay(107,2),touchX,touchY)) {
					playSound(clickSoundId);
					// Resets bonus, score, characterChoice and level to start a new run, then
					// leaves with screenMode 4.
					bonus=0; score=0; characterChoice=0; level=1;
					screenMode=4;
					acting=false; }
				else if (isPointInRect(scaleByDisplay(361,1),scaleByDisplay(395,2),scaleByDisplay(75,1),scaleByDisplay(76,2),touchX,touchY)) {
					// The toggled flag is saved at once. Muting stops and releases the menu
					// player; unmuting recreates it only if none exists.
					muted=1-muted; saveProgress();
					if (muted==1) {
						if (menuMusic!=null) { menuMusic.stop(); menuMusic.release(); menuMusic=null; }
						}
					else { if (menuMusic==null) {
						menuMusic=playSound(R.raw.menumusic,0f); }
						}
					}
				else if (isPointInRect(scaleByDisplay(592,1),scaleByDisplay(364,2),scaleByDisplay(102,1),scaleByDisplay(100,2),touchX,touchY)) {
					openStoreLink(1,""); }
				else if (isPointInRect(scaleByDisplay(689,1),scaleByDisplay(292,2),scaleByDisplay(102,1),scaleByDisplay(100,2),touchX,touchY)) {
					openStoreLink(2,""); }
            } } else { if (frameFlag==1) {
            	bannerY=12; fadeAlpha=1; fadeDirection=0;
				if (introMusic!=null) { introMusic.stop(); introMusic.release(); introMusic=null; }
            	} }
			updateTouchState();
			if (backPressed) { acting=false; bonusCount=2; break; }
			}
		// Menu music is released only when leaving for a match, through bonusCount 1; the other
		// exits keep it playing.
		if (bonusCount==1 && menuMusic!=null) {
			menuMusic.stop(); menuMusic.release(); menuMusic=null;
			}
		// The intro and banner players are locals, so they are released on every exit path.
		if (introMusic!=null) { introMusic.stop(); introMusic.release(); }
		if (bannerMusic!=null) { bannerMusic.stop(); bannerMusic.release(); }
		}
	public void drawHud(Canvas g) {
		textPaint2.setColor(Color.BLACK);
		fillRect(g,0,scaleByDisplay(400,2),screenWidth,screenHeight-scaleByDisplay(400,2),textPaint2);
	g.drawBitmap(busImage,scaleByDisplay(9,1),scaleByDisplay(402,2),null);
	g.drawBitmap(bottomBarImage,0,scaleByDisplay(390,2),null);
	// hueAngle advances 0.8 per frame times speedFactor and stays put while paused (state 4).
	// Cosine keeps the green channel between 31 and 151: hue 0 gives 151 and hue 180 gives 31.
	if (state!=4) { hueAngle+=0.8f*speedFactor; }
	if (hueAngle>360) { hueAngle=0; }
	textPaint2.setColor(Color.argb(255,255,roundToInt((cosDeg(hueAngle)*60))+91,1));
	// The bonus bar width comes from bonus. Its frame depends on level: 5 and above uses
	// dustFrames[0], 4 uses [1], 3 uses [2], and 2 or below uses [3].
	if (level>=5) {
		int borderSize=dustFrames[0].getWidth();
		fillRect(g,scaleByDisplay(792,1)-borderSize,scaleByDisplay(414,2),scaleByDisplay(bonus,1),scaleByDisplay(49,2),textPaint2);
		g.drawBitmap(dustFrames[0],scaleByDisplay(792,1)-borderSize,scaleByDisplay(413,2),null); }
	else if (level==4) {
		int borderSize=dustFrames[1].getWidth();
		fillRect(g,scaleByDisplay(792,1)-borderSize,scaleByDisplay(414,2),scaleByDisplay(bonus,1),scaleByDisplay(49,2),textPaint2);
		g.drawBitmap(dustFrames[1],scaleByDisplay(792,1)-borderSize,scaleByDisplay(413,2),null); }
	else if (level==3) {
		int borderSize=dustFrames[2].getWidth();
		fillRect(g,scaleByDisplay(792,1)-borderSize,scaleByDisplay(414,2),scaleByDisplay(bonus,1),scaleByDisplay(49,2),textPaint2);
		g.drawBitmap(dustFrames[2],scaleByDisplay(792,1)-borderSize,scaleByDisplay(413,2),null); }
	else if (level<=2) {
		int borderSize=dustFrames[3].getWidth();
		fillRect(g,scaleByDisplay(792,1)-borderSize,scaleByDisplay(414,2),scaleByDisplay(bonus,1),scaleByDisplay(49,2),textPaint2);
		g.drawBitmap(dustFrames[3],scaleByDisplay(792,1)-borderSize,scaleByDisplay(413,2),null); }
	int leftBarWidth=healthBarFrame.getWidth();
	textPaint2.setColor(Color.RED);
	// Health is clamped at 0 so the bars never get a negative width.
	if (health[0]<0) { health[0]=0; }
	if (health[1]<0) { health[1]=0; }
	// The red bar shows healthDisplay lagging behind health. It shrinks by 0.1 plus a twentieth of
	// the gap per frame: display 80 and health 40 become 80-0.1-2 = 77.9.
	if (healthDisplay[0]>health[0]) {
		fillRect(g,scaleByDisplay(386,1)-leftBarWidth,scaleByDisplay(11,2),roundToInt(scaleByDisplay(360,1)*(healthDisplay[0]/100)),scaleByDisplay(12,2),textPaint2);
		if (state!=4) { healthDisplay[0]=healthDisplay[0]-0.1f*speedFactor-((healthDisplay[0]-health[0])/20)*speedFactor; } }
	if (healthDisplay[1]>health[1]) {
	// The right bar's x is its right end minus its width, so it empties toward the right while the
	// left bar empties toward the left. At 100 health each spans the full scaled 360.
	fillRect(g,scaleByDisplay(414,1)+leftBarWidth-roundToInt(scaleByDisplay(360,1)*healthDisplay[1]/100),scaleByDisplay(11,2),roundToInt(scaleByDisplay(360,1)*healthDisplay[1]/100),scaleByDisplay(12,2),textPaint2);
	if (state!=4) { healthDisplay[1]=healthDisplay[1]-0.1f*speedFactor-((healthDisplay[1]-health[1])/20)*speedFactor; } }
	textPaint2.setColor(Color.GREEN);
	fillRect(g,scaleByDisplay(386,1)-leftBarWidth,scaleByDisplay(11,2),roundToInt(scaleByDisplay(360,1)*(health[0]/100)),scaleByDisplay(12,2),textPaint2);
	fillRect(g,scaleByDisplay(414,1)+leftBarWidth-roundToInt(scaleByDisplay(360,1)*health[1]/100),scaleByDisplay(11,2),roundToInt(scaleByDisplay(360,1)*health[1]/100),scaleByDisplay(12,2),textPaint2);
	g.drawBitmap(healthBarFrame,scaleByDisplay(380,1)-leftBarWidth,scaleByDisplay(6,2),null);
	g.drawBitmap(rightBarFrame,scaleByDisplay(420,1),scaleByDisplay(6,2),null);
	// The two badges swap sides depending on characterChoice; any other choice draws none.
	if (characterChoice==1) {
	g.drawBitmap(badgeOne,scaleByDisplay(380,1)-leftBarWidth,scaleByDisplay(30,2),null);
	int borderSize=badgeTwo.getWidth();
	g.drawBitmap(badgeTwo,scaleByDisplay(420,1)+leftBarWidth-borderSize,scaleByDisplay(30,2),null);
	} else if (characterChoice==2) {
		int x=scaleByDisplay(380,1)-leftBarWidth;
		g.drawBitmap(badgeTwo,x,scaleByDisplay(30,2),null);
		int borderSize=badgeOne.getWidth();
		x=scaleByDisplay(420,1)+leftBarWidth-borderSize;
		g.drawBitmap(badgeOne,x,scaleByDisplay(30,2),null);
		}
	// roundFrames is indexed by difficulty-1, so difficulty must stay between 1 and the array
	// length.
	int borderSize=roundFrames[difficulty-1].getWidth();
	g.drawBitmap(roundFrames[difficulty-1],scaleByDisplay(400,1)-borderSize/2,scaleByDisplay(6,2),null);
	borderSize=flagImage.getWidth();
	// buttonStates counts the rounds each side has won, and up to two flags are drawn per side.
	if (buttonStates[0]>=1) {
	int x=scaleByDisplay(376,1)-borderSize;
	g.drawBitmap(flagImage,x,scaleByDisplay(30,2),null); }
	if (buttonStates[0]>=2) {
	int x=scaleByDisplay(376,1)-((scaleByDisplay(2,1)+borderSize)*2);
	g.drawBitmap(flagImage,x,scaleByDisplay(30,2),null); }
	if (buttonStates[1]>=1) {
	int x=scaleByDisplay(424,1);
	g.drawBitmap(flagImage,x,scaleByDisplay(30,2),null); }
	if (buttonStates[1]>=2) {
	int x=scaleByDisplay(424,1)+borderSize+scaleByDisplay(2,1);
	g.drawBitmap(flagImage,x,scaleByDisplay(30,2),null); }
	g.drawText(padLeftZeros(String.valueOf(score),10),scaleByDisplay(102,1),scaleByDisplay(462,2),largeTextPaint);
	}
	/**
	 * Called once per match frame with the locked canvas; it both changes match state and draws
	 * the banners and overlays.
	 */
	public void updateRound(Canvas c) {	
	if (scratchBitmap!=null) { scratchBitmap.recycle(); scratchBitmap=null; }
	if (fadeDirection!=0) {
	fadeAlpha+=0.05f*speedFactor*fadeDirection;
	// The fade-in completes only when no pause image is shown. Play is timed from 500 ms in the
	// future, and only round 1 is announced here; later rounds are announced at round end.
	if (fadeAlpha>1 && currentBitmap==null) { fadeAlpha=1; fadeDirection=0; startTime=System.currentTimeMillis()+500; if (difficulty==1) { playSound(roundSoundIds[0]); message="ROUND 1"; highlightIndex=1; } }
	}
	// While counting down, health refills 2 per frame times speedFactor. In challengerMode the
	// left side does not refill.
	if (state==2 && fadeDirection==0 && (System.currentTimeMillis()-startTime)>200) {
	if (challengerMode==0) { health[0]+=2*speedFactor; }
	health[1]+=2*speedFactor;
	if (health[0]>100) { health[0]=100; }
	if (health[1]>100) { health[1]=100; }
	// After 2000 ms with no projectiles left, the logo is drawn, with its sound played once
	// through bannerShown. After 3200 ms health snaps to 100, play starts, and each actor's
	// lastActionTime is reset.
	if ((System.currentTimeMillis()-startTime)>2000 && projectiles.size()==0) {
	if (bannerShown==0) {
		playSound(debateSoundId);
		bannerShown=1; }
	int debateWidth=debateLogo.getWidth();
	int debateHeight=debateLogo.getHeight();
	c.drawBitmap(debateLogo,(screenWidth/2)-(debateWidth/2),(scaleByDisplay(200,2)-(debateHeight/2)),null);
	if ((System.currentTimeMillis()-startTime)>3200) {
		if (challengerMode==0) { health[0]=100; healthDisplay[0]=100; }
		health[1]=100; healthDisplay[1]=100; state=1;
		for (int i=0; i<actors.size(); i++) {
			((Actor)actors.get(i)).lastActionTime=System.currentTimeMillis();
			} } } }
	// The 0.0001 threshold also catches float residue just above zero.
	if (state==1 && (health[0]<=0.0001f || health[1]<=0.0001f)) {
	state=3;
	startTime=System.currentTimeMillis();
    playSound(endRoundSoundId);
    message="END ROUND"; highlightIndex=1;
    for (int i=0; i<actors.size(); i++) {
    	Actor a=(Actor)actors.get(i);
    	// Only actors whose sound is still playing are stopped and released, so no player is
    	// released twice.
    	if (a.soundStarted==1 && a.sound!=null && a.sound.isPlaying()) { a.soundStarted=0; a.sound.stop(); a.sound.release(); a.sound=null; }
    	}
    // If both sides are at zero, the left check wins, so the point goes to buttonStates[1]. A
    // right-side loss adds 1000, plus 3000 more at level 7.
    if (health[0]<=0.0001f) {
	buttonStates[1]++; }
	else if (health[1]<=0.0001f) { score+=1000;
	if (level==7) { score+=3000; }
	buttonStates[0]++; 
	}
	// In challengerMode, buttonStates[0] is pinned at 1 after every round end.
	if (challengerMode==1) { buttonStates[0]=1; }
	}
	// The end-of-round pose (state 6) is held for 2000 ms, then actors return to frame 0 of
	// state 0.
	if (state==3) {
	for (int i=0; i<actors.size(); i++) {
		Actor a=(Actor)actors.get(i); a.state=6;
		}
	if ((System.currentTimeMillis()-startTime)>2000) {
		for (int i=0; i<actors.size(); i++) {
		Actor a=(Actor)actors.get(i); a.state=0; a.frame=0;
		}
		// If neither side has two wins, another round starts. Difficulty and its announcement
		// advance only outside challengerMode.
		if (buttonStates[1]<2 && buttonStates[0]<2) {
		if (challengerMode==0) { difficulty++;
		message="ROUND "+difficulty;
		highlightIndex=1;
		if (difficulty==2) { playSound(roundSoundIds[1]); }
		if (difficulty==3) { playSound(roundSoundIds[2]); }		
		}
		bannerShown=0;
		state=2;
		startTime=System.currentTimeMillis()+500;
	}
		else if (buttonStates[0]==2) {
			if (level<7) { score+=2000;
			state=5;
			message="YOU WIN!";
			highlightIndex=1;
			startTime=System.currentTimeMillis();
			fadeAlpha=1;
			
			// yesWeCanSoundId and weCannotLoseSoundId are passed as sound ids here, chosen by characterChoice.
			if (characterChoice==1) { playSound(yesWeCanSoundId); }
			if (characterChoice==2) { playSound(weCannotLoseSoundId); }
			}
			else if (level==7) { challengerMode=1; message="NEW CHALLENGER!"; highlightIndex=1; difficulty=3; buttonStates[1]=1; buttonStates[0]=1; score+=4000;
			bannerShown=0;
			state=2;
			startTime=System.currentTimeMillis();
			initSprites(1); }
			}
		else if (buttonStates[1]==2) {
			playSound(loseSoundId);
			state=5;
			message="GAME OVER";
			highlightIndex=1;
			startTime=System.currentTimeMillis();
			fadeAlpha=1;
		}
   }
	}
    // Three seconds after the match ends, fadeDirection -1 makes the fade step above lower
    // fadeAlpha each frame.
    if (state==5 && (System.currentTimeMillis()-startTime)>3000) {
    	fadeDirection=-1;
    }
	// highlightIndex drives the message colour. From 1 to 25 it brightens by 10.2 per step
	// (25*10.2 = 255), up to 280 it darkens one level per step, then stays black until past 400,
	// when 0 stops drawing.
	if (state!=4 && highlightIndex>0) {
	if (highlightIndex<25) { largeTextPaint.setColor(Color.argb(255,roundToInt(highlightIndex*10.2f),roundToInt(highlightIndex*10.2f),roundToInt(highlightIndex*10.2f))); highlightIndex+=(int)Math.ceil(3*speedFactor); if (highlightIndex>25) { highlightIndex=25; } }
		else if (highlightIndex<280) { largeTextPaint.setColor(Color.argb(255,255-(highlightIndex-25),255-(highlightIndex-25),255-(highlightIndex-25))); highlightIndex+=(int)Math.ceil(3*speedFactor); }
		else { largeTextPaint.setColor(Color.BLACK); highlightIndex+=(int)Math.ceil(2*speedFactor); if (highlightIndex>400) { highlightIndex=0; } }
	largeTextPaint.setTextAlign(Paint.Align.CENTER);
	c.drawText(message,screenWidth/2,scaleByDisplay(100,2),largeTextPaint);
	largeTextPaint.setTextAlign(Paint.Align.LEFT); largeTextPaint.setColor(Color.argb(255,215,215,215));
	}
	// The pause overlay darkens the frame with alpha 200. A currentBitmap, if set, is shown scaled
	// to width 657 and height 377 after scaleByDisplay, centred horizontally; otherwise the
	// unpause text and menu button are drawn.
	if (state==4) { largeTextPaint.setTextAlign(Paint.Align.CENTER); largeTextPaint.setColor(Color.argb(255,215,215,215));
	c.drawColor(Color.argb(200,0,0,0));
	if (currentBitmap==null) {
	c.drawText("Click Here to Unpause",screenWidth/2,scaleByDisplay(100,2),largeTextPaint);
	c.drawBitmap(menuButton,(screenWidth/2)-scaleByDisplay(75,1),scaleByDisplay(410,2),null);
	} else { drawScaledBitmap(c,currentBitmap,roundToInt((screenWidth/2)-(float)(currentBitmap.getWidth()/2)*scaleByDisplay(657,1)/currentBitmap.getWidth()),
		scaleByDisplay(10,2),(scaleByDisplay(657,1)/(float)currentBitmap.getWidth()),(scaleByDisplay(377,2)/(float)currentBitmap.getHeight())); }
	largeTextPaint.setTextAlign(Paint.Align.LEFT); largeTextPaint.setColor(Color.argb(255,215,215,215));
	}
	// The black fade overlay is drawn whenever fadeAlpha is below 0.999, and fadeAlpha is clamped
	// so it never goes below 0.
	if (fadeAlpha<0.999f) {
		if (fadeAlpha<0) { fadeAlpha=0; }
		fadePaint.setColor(Color.BLACK); fadePaint.setAlpha(255-roundToInt(fadeAlpha*255));
		c.drawRect(0,0,screenWidth,screenHeight,fadePaint);
	}
	}

	/*
	 * Draws every actor in the list onto a Canvas as a body sprite with a second, overlay sprite
	 * placed relative to it. drawActors walks the actors from last to first. For each one it picks a
	 * body bitmap from the array that matches the actor's kind (carFrames, romneyFrames or
	 * arnoldFrames3), at an index worked out from its group and floored frame, and records an anchor
	 * point in game units for that frame. A second stage then draws the overlay (characterFramesA,
	 * characterFramesB or arnoldFrames2) at that anchor, choosing the image from flag, shakeTimer and the
	 * sign of frame. Every position goes through the shared camera state (cameraLeft, scaleX, scaleY,
	 * zoom), so that state must be set and the bitmap arrays loaded before drawing.
	 */


    /**
     * Pixels per game unit on the x axis. Game x values are multiplied by scaleX to get pixels,
     * and bitmap widths in pixels are divided by it to get game units; scaleY is applied to y the
     * same way.
     */


    /**
     * The fighters, drawn by drawActors from last to first.
     */

    /**
     * Game x of the left screen edge, subtracted before scaling. An actor whose x equals
     * cameraLeft has its sprite centred on pixel 0.
     */

    /**
     * Overlay images for kind 1 (A) and kind 2 (B). Index 0 is used when flag is 0 or group is 12,
     * 1 and 2 when flag is 1 (fast or slow), and 3 when frame is negative.
     */
    /**
     * Body images for kind 1 and kind 2, indexed by a per-group base plus the floored frame. The
     * bases are 0 for group 0, 3 for group 1, 25 for group 2 and groups 10/15, 27 for group 3, 31
     * for group 4, 32 for group 6, 36 for group 5, 38 for group 7, 42 for group 8 and 43 for group
     * 14. romneyFrames alone also uses base 44 for group 16.
     */
    /**
     * Overlay images for kind 3. Only indices 0 to 2 are read: 0 for the flag-0 case, 1 or 2 by
     * shakeTimer for flag 1, and 2 again for a negative frame.
     */
    /**
     * Body images for kind 3. Index 0 or 1 is used for group 0 and for the standing pose, base 2
     * for groups 5 and 6, and base 4 for group 19.
     */

    /**
     * Divides every screen position and draw scale, so a zoom of 2 halves sprite sizes and x
     * offsets. A zoom of 0 would give infinite values.
     */

    /**
     * Paints all actors in one pass. For each actor it draws the body and sets the anchor
     * frameX/frameY in one big group branch, then draws the overlay from that anchor. The chain of
     * index arithmetic assumes frame stays within the range each group's frames cover.
     */
    public void drawActors(Canvas c) {
    	int s;
        int s2;
        // Declared outside the loop, so an actor whose branch assigns no anchor (for example group
        // 9, or an s value missing from a table) reuses the previous actor's anchor for its
        // overlay.
        float frameY = 0;
        float frameX = 0;
    	// Walks from the end of the list, so index 0 is painted last and ends up on top of all the
    	// others.
    	for (int i = actors.size() - 1; i >= 0; i--) {
    		// vertical position scaled by zoom around the bottom line at 400
    		Actor ch = (Actor) actors.get(i);
    		// Example: y = 300 at zoom 2 gives 400 - 100/2 = 350. Points at y = 400 never move,
    		// and everything above that line is pulled toward it as zoom grows.
    		float fY = 400 - ((400 - ch.y) / zoom);
    		
    		if (ch.state == 0) {
                // Floors frame and caps it at 1, so frame 2.7 gives s = 1 and frame -0.5 gives s =
                // -1; negative frames are handled by the frame < 0 branch below.
                s = (int)Math.floor(ch.frame);
                if (ch.frame >= 1) {
                	s = 1;
                }
                if (ch.kind != 3) {
                    // Non-negative frames use body index 0 or 1, and a negative frame switches to
                    // the fixed index 2.
                    if (ch.frame >= 0) {
                        if (ch.kind == 1) {
                            s2 = roundToInt(carFrames[s].getWidth() / scaleX);
                            // s2 is the bitmap width in game units, and s2 / 2 is integer
                            // division. Example: a 120 px bitmap with scaleX 1.5 gives s2 = 80;
                            // with x 500, cameraLeft 200 and zoom 1, the left edge lands at (500 -
                            // 200 - 40) * 1.5 = 390 px. The top sits 180 / zoom units above fY.
                            // Only the horizontal factor carries ch.scale.
                            drawScaledBitmap(c, carFrames[s], roundToInt((ch.x - cameraLeft - s2 / 2) * scaleX / zoom), roundToInt((fY - 180 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                        } else if (ch.kind == 2) {
                            s2 = roundToInt(romneyFrames[s].getWidth() / scaleX);
                            drawScaledBitmap(c, romneyFrames[s], roundToInt((ch.x - cameraLeft - s2 / 2) * scaleX / zoom), roundToInt((fY - 180 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                        }
                    } else if (ch.frame < 0) {
                        if (ch.kind == 1) {
                            s2 = roundToInt(carFrames[2].getWidth() / scaleX);
                            drawScaledBitmap(c, carFrames[2], roundToInt((ch.x - cameraLeft - s2 / 2) * scaleX / zoom), roundToInt((fY - 180 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                        } else if (ch.kind == 2) {
                            s2 = roundToInt(romneyFrames[2].getWidth() / scaleX);
                            drawScaledBitmap(c, romneyFrames[2], roundToInt((ch.x - cameraLeft - s2 / 2) * scaleX / zoom), roundToInt((fY - 180 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                        }
                    }     
                    // The anchor differs per pose: s = 0 sits 179 units above y, s = 1 sits 178,
                    // and every negative frame (s < 0) sits 175.
                    if (s == 0) {
                    	frameX = ch.x;
                    	frameY = ch.y - 179;
                    } else if (s == 1) {
                    	frameX = ch.x;
                    	frameY = ch.y - 178;
                    } else if (s < 0) {
                    	frameX = ch.x;
                    	frameY = ch.y - 175;
                    }
                } else {
                    // Kind 3 has no separate negative-frame image, so s is clamped to 0 here, and
                    // jumping 1 forces the index-0 pose whatever the frame.
                    if (s < 0) {
                    	s = 0;
                    }
                    if (ch.jumping == 1) {
                        s = 0;
                    }
                    s2 = roundToInt(arnoldFrames3[s].getWidth() / scaleX);
                    drawScaledBitmap(c, arnoldFrames3[s], roundToInt((ch.x - cameraLeft - s2 / 2) * scaleX / zoom), roundToInt((fY - 180 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                    if (s == 0) {
                    	frameX = ch.x;
                    	frameY = ch.y - 180;
                    } else if (s == 1) {
                    	// The x shift is multiplied by ch.scale so it grows with the horizontal
                    	// draw factor passed for the same actor.
                    	frameX = ch.x - 1 * ch.scale;
                    	frameY = ch.y - 178;
                    }
                }

            } else if (ch.state == 1) {
                // No clamp here: s goes straight into the index, so frame must lie in the range
                // the anchor table below covers.
                s = (int)Math.floor(ch.frame);
                if (ch.kind == 1) {
                    // Group 1 frames start at index 3. Frame 4.2 gives s = 4 and carFrames[7].
                    s2 = roundToInt(carFrames[s + 3].getWidth() / scaleX);
                    drawScaledBitmap(c, carFrames[(s + 3)], roundToInt((ch.x - cameraLeft - s2 / 2) * scaleX / zoom), roundToInt((fY - 180 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                } else if (ch.kind == 2) {
                    s2 = roundToInt(romneyFrames[s + 3].getWidth() / scaleX);
                    drawScaledBitmap(c, romneyFrames[s + 3], roundToInt((ch.x - cameraLeft - s2 / 2) * scaleX / zoom), roundToInt((fY - 180 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                }
                // This table covers s from 0 to 21, which is array indices 3 to 24, just below
                // group 2's base of 25. The x offsets are scaled by ch.scale; the y offsets are
                // not.
                if (s == 0 || s == 3 || s == 6) {
                	frameX = ch.x;
                	frameY = ch.y - 178;
                } else if (s == 1 || s == 4) {
                	frameX = ch.x + 23 * ch.scale;
                	frameY = ch.y - 174;
                } else if (s == 2 || s == 5) {
                	frameX = ch.x + 16 * ch.scale;
                	frameY = ch.y - 176;
                } else if (s == 7 || s == 21) {
                	frameX = ch.x + 4 * ch.scale;
                	frameY = ch.y - 176;
                } else if (s == 8 || s == 10) {
                	frameX = ch.x;
                	frameY = ch.y - 178;
                } else if (s == 9) {
                	frameX = ch.x + 12 * ch.scale;
                	frameY = ch.y - 175;
                } else if (s == 11 || s == 15 || s == 20) {
                	frameX = ch.x;
                	frameY = ch.y - 178;
                } else if (s == 12 || s == 16) {
                	frameX = ch.x - 17 * ch.scale;
                	frameY = ch.y - 175;
                } else if (s == 13) {
                	frameX = ch.x - 30 * ch.scale;
                	frameY = ch.y - 166;
                } else if (s == 14) {
                	frameX = ch.x - 4 * ch.scale;
                	frameY = ch.y - 178;
                } else if (s == 17 || s == 19) {
                	frameX = ch.x - 15 * ch.scale;
                	frameY = ch.y - 176;
                } else if (s == 18) {
                	frameX = ch.x - 18 * ch.scale;
                	frameY = ch.y - 175;
                }

            } else if (ch.state == 2) {
                // Two-frame group at base 25. s = 0 puts the anchor 3 units left, and s = 1 puts
                // it 20 units right.
                s = (int)Math.floor(ch.frame);
                if (ch.kind == 1) {
                    s2 = roundToInt(carFrames[s + 25].getWidth() / scaleX);
                    drawScaledBitmap(c, carFrames[(s + 25)], roundToInt((ch.x - cameraLeft - s2 / 2) * scaleX / zoom), roundToInt((fY - 180 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                } else if (ch.kind == 2) {
                    s2 = roundToInt(romneyFrames[s + 25].getWidth() / scaleX);
                    drawScaledBitmap(c, romneyFrames[s + 25], roundToInt((ch.x - cameraLeft - s2 / 2) * scaleX / zoom), roundToInt((fY - 180 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                }
                if (s == 0) {
                	frameX = ch.x - 3 * ch.scale;
                	frameY = ch.y - 178;
                } else if (s == 1) {
                	frameX = ch.x + 20 * ch.scale;
                	frameY = ch.y - 177;
                }
            } else if (ch.state == 3) {
                s = (int)Math.floor(ch.frame);
                if (ch.kind == 1) {
                    // Base 27, with anchors given for s from 0 to 3, which is indices 27 to 30,
                    // just below group 4's fixed index 31.
                    s2 = roundToInt(carFrames[s + 27].getWidth() / scaleX);
                    drawScaledBitmap(c, carFrames[(s + 27)], roundToInt((ch.x - cameraLeft - s2 / 2) * scaleX / zoom), roundToInt((fY - 180 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                } else if (ch.kind == 2) {
                    s2 = roundToInt(romneyFrames[s + 27].getWidth() / scaleX);
                    drawScaledBitmap(c, romneyFrames[s + 27], roundToInt((ch.x - cameraLeft - s2 / 2) * scaleX / zoom), roundToInt((fY - 180 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                }
                if (s == 0) {
                	frameX = ch.x - 12 * ch.scale;
                	frameY = ch.y - 177;
                } else if (s == 1 || s == 3) {
                	frameX = ch.x - 39 * ch.scale;
                	frameY = ch.y - 173;
                } else if (s == 2) {
                	frameX = ch.x - 36 * ch.scale;
                	frameY = ch.y - 173;
                }		

            } else if (ch.state == 4) {
                // s is computed but not used for the image; group 4 always shows index 31 with one
                // fixed anchor.
                s = (int)Math.floor(ch.frame);
                if (ch.kind == 1) {
                    s2 = roundToInt(carFrames[31].getWidth() / scaleX);
                    drawScaledBitmap(c, carFrames[31], roundToInt((ch.x - cameraLeft - s2 / 2) * scaleX / zoom), roundToInt((fY - 180 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                } else if (ch.kind == 2) {
                    s2 = roundToInt(romneyFrames[31].getWidth() / scaleX);
                    drawScaledBitmap(c, romneyFrames[31], roundToInt((ch.x - cameraLeft - s2 / 2) * scaleX / zoom), roundToInt((fY - 180 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                }
                frameX = ch.x - 15 * ch.scale;
                frameY = ch.y - 164;

            } else if (ch.state == 5) {
                s = (int)Math.floor(ch.frame);
                if (ch.kind == 1) {
                    s2 = roundToInt(carFrames[( s + 36)].getWidth() / scaleX);
                    drawScaledBitmap(c, carFrames[(s + 36)], roundToInt((ch.x - cameraLeft - s2 / 2) * scaleX / zoom), roundToInt((fY - 180 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                } else if (ch.kind == 2) {
                    s2 = roundToInt(romneyFrames[s + 36].getWidth() / scaleX);
                    drawScaledBitmap(c, romneyFrames[(s + 36)], roundToInt((ch.x - cameraLeft - s2 / 2) * scaleX / zoom), roundToInt((fY - 180 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                } else if (ch.kind == 3) {
                    // Kind 3 uses arnoldFrames3 from index 2 in both group 5 and group 6, so s = 1
                    // reads index 3.
                    s2 = roundToInt(arnoldFrames3[s + 2].getWidth() / scaleX);
                    drawScaledBitmap(c, arnoldFrames3[s + 2], roundToInt((ch.x - cameraLeft - s2 / 2) * scaleX / zoom), roundToInt((fY - 180 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                }
                if (s == 0) {
                	frameX = ch.x;
                	frameY = ch.y - 176;
                } else if (s == 1) {
                	frameX = ch.x;
                	frameY = ch.y - 175;
                }
                // For kind 3 these anchors replace the ones set just above, because its frames are
                // drawn from a different array.
                if (ch.kind == 3) {
                	if (s == 0) {
                		frameX = ch.x - 1 * ch.scale;
                		frameY = ch.y - 180;
                	} else if (s == 1) {
                		frameX = ch.x;
                		frameY = ch.y - 179;
                	}
                }

            } else if (ch.state == 6) {
                s = (int)Math.floor(ch.frame);
                if (ch.kind == 1) {
                    s2 = roundToInt(carFrames[( s + 32)].getWidth() / scaleX);
                    // Base 32 with anchors for s from 0 to 3 (indices 32 to 35), just below group
                    // 5's base of 36.
                    drawScaledBitmap(c, carFrames[(s + 32)], roundToInt((ch.x - cameraLeft - s2 / 2) * scaleX / zoom), roundToInt((fY - 180 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                } else if (ch.kind == 2) {
                    s2 = roundToInt(romneyFrames[s + 32].getWidth() / scaleX);
                    drawScaledBitmap(c, romneyFrames[(s + 32)], roundToInt((ch.x - cameraLeft - s2 / 2) * scaleX / zoom), roundToInt((fY - 180 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                } else if (ch.kind == 3) {
                    s2 = roundToInt(arnoldFrames3[s + 2].getWidth() / scaleX);
                    drawScaledBitmap(c, arnoldFrames3[s + 2], roundToInt((ch.x - cameraLeft - s2 / 2) * scaleX / zoom), roundToInt((fY - 180 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                }
                if (s == 0 || s == 2) {
                	frameX = ch.x - 1 * ch.scale;
                	frameY = ch.y - 180;
                } else if (s == 1 || s == 3) {
                	frameX = ch.x;
                	frameY = ch.y - 179;
                }

            } else if (ch.state == 7) {
                s = (int)Math.floor(ch.frame);
                if (ch.kind == 1) {
                    s2 = roundToInt(carFrames[(s + 38)].getWidth() / scaleX);
                    // Base 38 with one shared anchor for every frame. Group 8's fixed index 42
                    // comes right after.
                    drawScaledBitmap(c, carFrames[(s + 38)], roundToInt((ch.x - cameraLeft - s2 / 2) * scaleX / zoom), roundToInt((fY - 180 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                } else if (ch.kind == 2) {
                    s2 = roundToInt(romneyFrames[(s + 38)].getWidth() / scaleX);
                    drawScaledBitmap(c, romneyFrames[(s + 38)], roundToInt((ch.x - cameraLeft - s2 / 2) * scaleX / zoom), roundToInt((fY - 180 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                }
                frameX = ch.x;
                frameY = ch.y - 174;

            } else if (ch.state == 8) {
                s = (int)Math.floor(ch.frame);
                if (ch.kind == 1) {
                    // Group 8 draws the single index 42 whatever the frame.
                    s2 = roundToInt(carFrames[42].getWidth() / scaleX);
                    drawScaledBitmap(c, carFrames[42], roundToInt((ch.x - cameraLeft - s2 / 2) * scaleX / zoom), roundToInt((fY - 180 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                } else if (ch.kind == 2) {
                    s2 = roundToInt(romneyFrames[42].getWidth() / scaleX);
                    drawScaledBitmap(c, romneyFrames[42], roundToInt((ch.x - cameraLeft - s2 / 2) * scaleX / zoom), roundToInt((fY - 180 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                }
                frameX = ch.x;
                frameY = ch.y - 177;

            } else if (ch.state >= 10) {
                // Groups 10 and above are drawn only when mode is 2 or 0. Any other mode draws no
                // body and leaves the anchor from the previous actor.
                if (ch.counter == 2) {
                	// With flag 1, every group except 19 falls back to the standing index-0 pose
                	// of its kind's array, anchored 179 units up.
                	if (ch.soundStarted == 1 && ch.state != 19) {
                        if (ch.kind == 1) {
                            s2 = roundToInt(carFrames[0].getWidth() / scaleX);
                            drawScaledBitmap(c, carFrames[0], roundToInt((ch.x - cameraLeft - s2 / 2) * scaleX / zoom), roundToInt((fY - 180 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                        } else if (ch.kind == 2) {
                            s2 = roundToInt(romneyFrames[0].getWidth() / scaleX);
                            drawScaledBitmap(c, romneyFrames[0], roundToInt((ch.x - cameraLeft - s2 / 2) * scaleX / zoom), roundToInt((fY - 180 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                        } else if (ch.kind == 3) {
                            s2 = roundToInt(arnoldFrames3[0].getWidth() / scaleX);
                            drawScaledBitmap(c, arnoldFrames3[0], roundToInt((ch.x - cameraLeft - s2 / 2) * scaleX / zoom), roundToInt((fY - 180 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                        }
                        frameX = ch.x;
                        frameY = ch.y - 179;
                	} else if (ch.state != 10 && ch.state != 15) {
                        // Group 14 has only kind 1 and kind 2 images, at index 43. A kind 3 actor
                        // in this group draws no body but still gets this anchor.
                        if (ch.state == 14) {
                            if (ch.kind == 1) {
                                s2 = roundToInt(carFrames[43].getWidth() / scaleX);
                                drawScaledBitmap(c, carFrames[43], roundToInt((ch.x - cameraLeft - s2 / 2) * scaleX / zoom), roundToInt((fY - 180 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                            } else if (ch.kind == 2) {
                                s2 = roundToInt(romneyFrames[43].getWidth() / scaleX);
                                drawScaledBitmap(c, romneyFrames[43], roundToInt((ch.x - cameraLeft - s2 / 2) * scaleX / zoom), roundToInt((fY - 180 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                            }
                            frameX = ch.x + 10 * ch.scale;
                            frameY = ch.y - 163;
                        } else if (ch.state == 16) {
                            // Group 16 always reads romneyFrames at base 44, whatever the actor's
                            // kind.
                            s = (int)Math.floor(ch.frame);
                            s2 = roundToInt(romneyFrames[(s + 44)].getWidth() / scaleX);
                            drawScaledBitmap(c, romneyFrames[(s + 44)], roundToInt((ch.x - cameraLeft - s2 / 2) * scaleX / zoom), roundToInt((fY - 180 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                            if (s == 0) {
                            	frameX = ch.x - 4 * ch.scale;
                            	frameY = ch.y - 178;
                            } else if (s == 1) {
                            	frameX = ch.x + 12 * ch.scale;
                            	frameY = ch.y - 175;
                            }
                        } else if (ch.state != 19) {
                            if (ch.kind == 1) {
                                s2 = roundToInt(carFrames[0].getWidth() / scaleX);
                                drawScaledBitmap(c, carFrames[0], roundToInt((ch.x - cameraLeft - s2 / 2) * scaleX / zoom), roundToInt((fY - 180 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                            } else if (ch.kind == 2) {
                                s2 = roundToInt(romneyFrames[0].getWidth() / scaleX);
                                drawScaledBitmap(c, romneyFrames[0], roundToInt((ch.x - cameraLeft - s2 / 2) * scaleX / zoom), roundToInt((fY - 180 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                            } else if (ch.kind == 3) {
                                s2 = roundToInt(arnoldFrames3[0].getWidth() / scaleX);
                                drawScaledBitmap(c, arnoldFrames3[0], roundToInt((ch.x - cameraLeft - s2 / 2) * scaleX / zoom), roundToInt((fY - 180 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                            }
                            frameX = ch.x;
                            frameY = ch.y - 179;
                        }
                    } else {
                        // Same two frames and anchors as group 2, reached for groups 10 and 15
                        // when flag is not 1.
                        s = (int)Math.floor(ch.frame);
                        if (ch.kind == 1) {
                            s2 = roundToInt(carFrames[(s + 25)].getWidth() / scaleX);
                            drawScaledBitmap(c, carFrames[(s + 25)], roundToInt((ch.x - cameraLeft - s2 / 2) * scaleX / zoom), roundToInt((fY - 180 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                        } else if (ch.kind == 2) {
                            s2 = roundToInt(romneyFrames[(s + 25)].getWidth() / scaleX);
                            drawScaledBitmap(c, romneyFrames[(s + 25)], roundToInt((ch.x - cameraLeft - s2 / 2) * scaleX / zoom), roundToInt((fY - 180 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                        }
                        if (s == 0) {
                        	frameX = ch.x - 3 * ch.scale;
                        	frameY = ch.y - 178;
                        } else if (s == 1) {
                        	frameX = ch.x + 20 * ch.scale;
                        	frameY = ch.y - 177;
                        }
                    }

                    // Group 19 never matches the flag-1 test above, so in mode 2 it always reaches
                    // this block. It draws from arnoldFrames3 at base 4 for every kind.
                    if (ch.state == 19) {
                        s = (int)Math.floor(ch.frame);
                        s2 = roundToInt(arnoldFrames3[s + 4].getWidth() / scaleX);
                        drawScaledBitmap(c, arnoldFrames3[s + 4], roundToInt((ch.x - cameraLeft - s2 / 2) * scaleX / zoom), roundToInt((fY - 180 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                        if (s == 0) {
                        	frameX = ch.x + 3 * ch.scale;
                        	frameY = ch.y - 178;
                        } else if (s == 1) {
                        	frameX = ch.x + 11 * ch.scale;
                        	frameY = ch.y - 175;
                        }
                    }

                } else if (ch.counter == 0) {
                    // Mode 0 is the idle pose: index 0 of the kind's array, anchored 179 units
                    // above y.
                    if (ch.kind == 1) {
                        s2 = roundToInt(carFrames[0].getWidth() / scaleX);
                        drawScaledBitmap(c, carFrames[0], roundToInt((ch.x - cameraLeft - s2 / 2) * scaleX / zoom), roundToInt((fY - 180 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                    } else if (ch.kind == 2) {
                        s2 = roundToInt(romneyFrames[0].getWidth() / scaleX);
                        drawScaledBitmap(c, romneyFrames[0], roundToInt((ch.x - cameraLeft - s2 / 2) * scaleX / zoom), roundToInt((fY - 180 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                    } else if (ch.kind == 3) {
                        s2 = roundToInt(arnoldFrames3[0].getWidth() / scaleX);
                        drawScaledBitmap(c, arnoldFrames3[0], roundToInt((ch.x - cameraLeft - s2 / 2) * scaleX / zoom), roundToInt((fY - 180 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                    }
                	frameX = ch.x;
                	frameY = ch.y - 179;
                }
            }
            
            // overlay drawn at the anchor point chosen for the body frame above
            float fY2;
            // Group 12 takes this branch even when flag is 1, so it never gets the shakeTimer-dependent
            // overlay. A flag other than 0 or 1 with a non-negative frame draws no overlay at all.
            if (((ch.soundStarted == 0) || (ch.state == 12)) && (ch.frame >= 0)) {
            	// frameY is pushed through the same zoom mapping as fY, so the overlay stays
            	// aligned with the body at any zoom.
            	fY2 = 400 - ((400 - frameY) / zoom);
                // Before the overlay is drawn, the anchor is pulled left by 2 scaled units for
                // kind 2 and by 5 for the other kinds.
                if (ch.kind == 2) {
                    frameX = frameX - (2 * ch.scale);
                } else {
                    frameX = frameX - (5 * ch.scale);
                }
                if (ch.kind == 1) {
                    s2 = roundToInt(26.25f);
                    int s3 = roundToInt(45f);
                    // Example for kind 1 at zoom 1: the anchor y 300 - 179 = 121 puts the overlay
                    // top at (121 - 45) * scaleY. s2 is a fixed left offset in game units, applied
                    // before dividing by zoom.
                    drawScaledBitmap(c, characterFramesA[0], roundToInt((frameX - cameraLeft - s2) * scaleX / zoom), roundToInt((fY2 - s3 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                } else if (ch.kind == 2) {
                    s2 = roundToInt(26.25f);
                    int s3 = roundToInt(48f);
                    drawScaledBitmap(c, characterFramesB[0], roundToInt((frameX - cameraLeft - s2) * scaleX / zoom), roundToInt((fY2 - s3 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                } else if (ch.kind == 3) {
                    s2 = roundToInt(26.25f);
                    int s3 = roundToInt(52.5f);
                    drawScaledBitmap(c, arnoldFrames2[0], roundToInt((frameX - cameraLeft - s2) * scaleX / zoom), roundToInt((fY2 - s3 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                }
            } else if (ch.soundStarted == 1 && ch.frame >= 0) {
            	// Flag 1 uses the anchor as it stands, with slightly different fixed offsets per
            	// kind than the flag-0 case.
            	fY2 = 400 - ((400 - frameY) / zoom);
                if (ch.kind == 1) {
                    s2 = roundToInt(24.75f);
                    int s3 = roundToInt(47.25f);
                    // shakeTimer above 1.5 picks index 1; 1.5 itself and anything slower pick index 2.
                    if (ch.shakeTimer > 1.5) {
                        drawScaledBitmap(c, characterFramesA[1], roundToInt((frameX - cameraLeft - s2) * scaleX / zoom), roundToInt((fY2 - s3 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                    } else {
                        drawScaledBitmap(c, characterFramesA[2], roundToInt((frameX - cameraLeft - s2) * scaleX / zoom), roundToInt((fY2 - s3 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                    }
                } else if (ch.kind == 2) {
                    s2 = roundToInt(26.25f);
                    int s3 = roundToInt(49.5f);
                    if (ch.shakeTimer > 1.5) {
                        drawScaledBitmap(c, characterFramesB[1], roundToInt((frameX - cameraLeft - s2) * scaleX / zoom), roundToInt((fY2 - s3 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                    } else {
                        drawScaledBitmap(c, characterFramesB[2], roundToInt((frameX - cameraLeft - s2) * scaleX / zoom), roundToInt((fY2 - s3 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                    }
                } else if (ch.kind == 3) {
                    s2 = roundToInt(26.25f);
                    int s3 = roundToInt(62.25f);
                    if (ch.shakeTimer > 1.5) {
                        drawScaledBitmap(c, arnoldFrames2[1], roundToInt((frameX - cameraLeft - s2) * scaleX / zoom), roundToInt((fY2 - s3 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                    } else {
                        drawScaledBitmap(c, arnoldFrames2[2], roundToInt((frameX - cameraLeft - s2) * scaleX / zoom), roundToInt((fY2 - s3 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                    }
                }
            } else if (ch.frame < 0) {
            	// Negative frames use overlay index 3 for kinds 1 and 2. Combined with the group 0
            	// anchor for s < 0, this image sits 175 units above y.
            	fY2 = 400 - ((400 - frameY) / zoom);
                if (ch.kind == 1) {
                    s2 = roundToInt(27.75f);
                    int s3 = roundToInt(50.25f);
                    drawScaledBitmap(c, characterFramesA[3], roundToInt((frameX - cameraLeft - s2) * scaleX / zoom), roundToInt((fY2 - s3 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                } else if (ch.kind == 2) {
                    s2 = roundToInt(26.25f);
                    int s3 = roundToInt(51f);
                    drawScaledBitmap(c, characterFramesB[3], roundToInt((frameX - cameraLeft - s2) * scaleX / zoom), roundToInt((fY2 - s3 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                } else if (ch.kind == 3) {
                    s2 = roundToInt(26.25f);
                    int s3 = roundToInt(62.25f);
                    // Kind 3 reuses arnoldFrames2[2] here, with the same offsets as its slow
                    // flag-1 overlay.
                    drawScaledBitmap(c, arnoldFrames2[2], roundToInt((frameX - cameraLeft - s2) * scaleX / zoom), roundToInt((fY2 - s3 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                }
            }
    	}
    }


	/*
	 * Game is a SurfaceView that holds the state shared by the game's screens as public fields:
	 * display scaling, touch input, fade level, music, loaded bitmaps, the sprite lists and a 100-row
	 * high-score table. loadSettings restores the sound flags from a private file, and for saved modes
	 * 2 and 4 it also restores a saved game, checked against a stored value. showHighscores runs its
	 * own blocking frame loop on the calling thread. Each frame it locks the surface canvas, draws the
	 * table and runs name and location entry. It reads the status that the ScoreListLoadThread it
	 * starts leaves in scoreCount. drawSprites maps world coordinates to the screen using
	 * cameraLeft, scaleX/scaleY and zoom.
	 */
	
	
	/**
	 * Defaults to 1; loadSettings only accepts 2 or 4 from the file, and leaving the high-score
	 * screen sets it back to 1.
	 */
	
	
	
	public boolean scoresLoaded;
	/**
	 * 1 means fully visible; the fade overlay's alpha is 255 minus fadeAlpha*255, and
	 * fadeDirection is multiplied into each 0.1 step.
	 */
	
	/**
	 * In showHighscores this is a status: -1 while the list is loading, -2 shows a connection
	 * error, and 0 or more draws the table.
	 */
	
	
	/**
	 * 1 records the drag start Y and 2 scrolls by the movement since then.
	 */
	/**
	 * 1 marks a tap this frame; after an upload it is cleared so the confirming tap is not also
	 * taken as a back tap.
	 */
	
	
	
	public Bitmap cloudImage;
	public Bitmap groundImage;
	public Bitmap[] civilianFrames;
	
	
	
	
	/**
	 * Reads fields in this order: muted byte, musicFlag byte, mode int, and for mode 2 or 4 a
	 * count int, total int, factor float and 20 floats. Float 15 times factor gives the score and
	 * float 3 is the check value. Returns true only if the whole read ends without an exception,
	 * so a missing file leaves every default in place.
	 */
	public boolean loadSettings () {
		boolean isSuccess = false;
		try {
			FileInputStream fileInput = CivicIncivility.activity.openFileInput("sound.data");
			DataInputStream input = new DataInputStream(fileInput);
			muted=input.read();
			musicFlag=input.read();
			int savedMode = input.readInt();
			if (savedMode == 2 || savedMode == 4) {
				screenMode = savedMode;
				int count = input.readInt();
				// count is stored one above the choice, e.g. 3 gives characterChoice 2; a count of
				// 0 makes total/count throw, which is caught and returns false after screenMode
				// has already changed.
				characterChoice = count-1;
				int total = input.readInt();
				// Integer division happens before the cast, e.g. total 7 and count 2 give a bonus
				// of 3.
				bonus = roundToInt((float) (total/count));
				int divisor = total;
				// Only the level formula gets the zero guard; bonus has already been computed from
				// total.
				if (total == 0) divisor = 1;
				float factor = input.readFloat();
				// e.g. factor 6, total 4 and count 2 give level round(6/4*2) = 3.
				level=roundToInt(factor/divisor*count);
				float d = 0;
				for (int fltcounter=0;fltcounter<20;fltcounter++) {
					if (fltcounter==15) score = roundToInt(input.readFloat()*factor);
					else {
						float floatread = input.readFloat();
						if (fltcounter==3) d = floatread;
					}
				}
				if (bonus > 340) bonus = 0;
				if (level > 7) level = 1;
				// Discard the loaded values if they don't match the stored checksum
				float c = (score+level*10+characterChoice*5+bonus/2)/factor;
				if (Math.abs(c-d) > 0.001) {
					level = 1;
					score = 0;
					bonus = 0;
				}
				// A restored game starts fully visible with no fade running and the banner at 12
				// instead of -210.
				fadeAlpha = 1;
				fadeDirection = 0;
				bannerY=12;
			}
			input.close();

			isSuccess = true;
		} catch (Exception ex) {
			
		}
		return isSuccess;
	}
	
	
	/**
	 * Blocks until the back area is tapped (screenMode becomes 1) or bonusCount becomes 1
	 * (gamePhase becomes 2 and the menu music is stopped and released).
	 */
	public void showHighscores () {
		Resources r = getContext().getResources();
		
		Bitmap highscoresback_image = loadScaledBitmap(r, R.drawable.highscoresback);
		int presence = 0;
		
		scoreCount = -1;
		
		Canvas c = null;
		(new ScoreListLoadThread(self)).start();
		String enterName = null;
		String location = null;
		String[] pwds = new String[4];
		String targetText = "";
		int listScroll = 0;
		int lastY = 0;
		int cursorVisible = 0;
		long startflash = System.currentTimeMillis();
		
		boolean end = false;
		// Music starts only if none is playing, so menu music already running carries on into this
		// screen.
		if (menuMusic == null) menuMusic = playSound(R.raw.menumusic,0);
		
		if (gamePhase == 2) gamePhase = 0;
		
		Bitmap keyboardImage = null;
		
		while (!end) {
			// Checked before drawing, so a bonus signal leaves without drawing another frame.
			if (bonusCount==1) {
				gamePhase = 2;
				break;
			}
			try {
				c = surfaceHolder.lockCanvas(null);
				if (c != null) synchronized (surfaceHolder) {
					// A positive scrollOffset shifts the whole frame down and clips it to the
					// screen size.
					if (scrollOffset > 0) {
						c.translate(0,scrollOffset);
						c.clipRect(0,0,screenWidth,screenHeight);
					}
					c.drawColor (0xFF000000);
					
					// Highscores background
					drawScaledBitmap(c, highscoresback_image, 0, 0, scaleByDisplay(210,1)/(float)highscoresback_image.getWidth(), screenHeight/(float)highscoresback_image.getHeight());
					
					if (scoreCount >= 0) {
						// Highscores
						for (int lcv=0;lcv<100;lcv++) {
							textPaint2.setColor(Color.argb(255,170,170,170));
							// Rows are 30 units apart and move up by listScroll; e.g. with
							// listScroll 0, row 10 sits at 394 units, and the loop stops at the
							// first row below the screen.
							int ypos = scaleByDisplay(94+lcv*30-listScroll,2);
							if (ypos > screenHeight) break;
							
							// This assumes every entry has been filled in before scoreCount
							// reaches 0 or more; an empty name shows dashes.
							if (messages[lcv].equals("")) {
								c.drawText ((lcv+1)+". -",scaleByDisplay(208,1),ypos,textPaint2);
								c.drawText ("-",scaleByDisplay(410,1),ypos,textPaint2);
								c.drawText ("-",scaleByDisplay(600,1),ypos,textPaint2);
							} else {
								// The row that matches the name, location and score just entered
								// is drawn in red.
								if (messages[lcv].equals(enterName) && labels[lcv].equals(location) && scores[lcv]==score) {
									textPaint2.setColor(Color.argb(255,255,0,0));
								}
								
								c.drawText ((lcv+1)+". "+messages[lcv],scaleByDisplay(208,1),ypos,textPaint2);
								c.drawText (""+scores[lcv],scaleByDisplay(410,1),ypos,textPaint2);
								c.drawText (labels[lcv],scaleByDisplay(600,1),ypos,textPaint2);
							}
						}
					} else if (scoreCount == -1) {
						textPaint2.setTextAlign(Paint.Align.CENTER);
						c.drawText ("Refreshing from Server...",scaleByDisplay(477,1),scaleByDisplay(240,2),textPaint2);
						textPaint2.setTextAlign(Paint.Align.LEFT);
					} else if (scoreCount == -2) {
						textPaint2.setTextAlign(Paint.Align.CENTER);
						c.drawText ("Error Connecting Online",scaleByDisplay(477,1),scaleByDisplay(240,2),textPaint2);
						textPaint2.setTextAlign(Paint.Align.LEFT);
					}
					
					// Heading
					textPaint2.setColor(Color.argb(255,0,0,0));
					// The black bands above and below hide rows that scroll under the heading and
					// the bottom area.
					fillRect(c,scaleByDisplay(207,1),scaleByDisplay(454,2),screenWidth-scaleByDisplay(207,1),screenHeight-scaleByDisplay(454,2),textPaint2);
					fillRect(c,scaleByDisplay(207,1),0,screenWidth-scaleByDisplay(207,1),scaleByDisplay(63,2),textPaint2);
					textPaint2.setColor(Color.argb(255,255,255,255));
					textPaint2.setTextAlign(Paint.Align.CENTER);
					c.drawText ("Worldwide Top 100 Scores",scaleByDisplay(470,1),scaleByDisplay(18,2),textPaint2);
					textPaint2.setTextAlign(Paint.Align.LEFT);
					c.drawText ("Name",scaleByDisplay(215,1),scaleByDisplay(60,2),textPaint2);
					c.drawText ("Score",scaleByDisplay(410,1),scaleByDisplay(60,2),textPaint2);
					c.drawText ("Location",scaleByDisplay(600,1),scaleByDisplay(60,2),textPaint2);
					textPaint2.setAntiAlias(false);
					c.drawLine(scaleByDisplay(208,1),scaleByDisplay(63,2),scaleByDisplay(765,1),scaleByDisplay(63,2),textPaint2);
					textPaint2.setAntiAlias(true);
					
					// presence is 0 when no entry is open, 1 while typing a name and 2 while
					// typing a location.
					if (presence > 0) {
						c.drawBitmap(keyboardImage, 0,0, null);
						textPaint2.setColor(Color.argb(255, 0, 0, 60));
						fillRect(c, 0,scaleByDisplay(60,2),screenWidth,scaleByDisplay(55,2),textPaint2);
						textPaint2.setColor(Color.argb(255, 255, 255, 255));
						textPaint2.setTextAlign(Paint.Align.CENTER);
						if (presence == 1) c.drawText ("New Highscore! Please Enter Your Name",screenWidth/2,scaleByDisplay(30,2),textPaint2);
						else if (presence == 2) c.drawText ("Please Tell Us Where You Are From",screenWidth/2,scaleByDisplay(30,2),textPaint2);
						c.drawText (targetText,screenWidth/2,scaleByDisplay(104,2),textPaint2);
						textPaint2.setTextAlign(Paint.Align.LEFT);
						if (cursorVisible == 1) c.drawText ("_",screenWidth/2+textPaint2.measureText(targetText)/2,scaleByDisplay(104,2),textPaint2);
						// The cursor toggles about once a second.
						if (System.currentTimeMillis() - startflash > 1000) { cursorVisible = 1-cursorVisible; startflash = System.currentTimeMillis(); }
						int key = drawKeyboard (c);
						// As handled here, drawKeyboard returns 8 for backspace, 32 for space, 2
						// for cancel, 1 for confirm and values above 32 for characters.
						if (key == 8) {
							if (targetText.length() > 0) {
								targetText = targetText.substring(0,targetText.length()-1);
							}
						} else if (key == 32) {
							targetText += " ";
						} else if (key == 2) {
							presence = 0;
						} else if (key == 1) {
							if (presence == 1) {
								enterName = targetText;
								// A blank name closes entry without asking for a location.
								if (targetText.trim().equals("")) {
									presence = 0;
								} else {
									presence = 2;
								}
								targetText = "";
							} else if (presence == 2) {
								location = targetText;
								if (!targetText.trim().equals("")) {
									// The four request fields are built from the name, location,
									// score and enc_score, and the server's reply stream is closed
									// unread before the list is reloaded.
									String enc_score = encryptText (enterName,targetText,String.valueOf(score));
									pwds[0] = cipherText(enterName, targetText, 1);
									pwds[1] = cipherText(enterName, targetText, 2);
									pwds[2] = cipherText(enterName, String.valueOf(score), 2);
									pwds[3] = cipherText(enterName, enc_score, 2);
									
									DataInputStream dataInput = openServerStream("civicprg/updatescore.php",pwds[0]+"&"+pwds[1]+"&"+pwds[2]+"&"+pwds[3],true);
									if (dataInput != null) {
										try { dataInput.close(); } catch (Exception e) {}
									}
									(new ScoreListLoadThread(self)).start();
									frameFlag = 0;
								}
								presence = 0;
								targetText = "";
							}
						} else if (key > 32) {
							// Capitalises the first letter and any letter after a space, e.g.
							// typing n, e, w, space, y gives "New Y".
							if (targetText.length()==0) targetText = String.valueOf((char) key).toUpperCase();
							else if (targetText.length()>0) {
								if (targetText.substring(targetText.length()-1).equals(" ")) targetText += String.valueOf((char) key).toUpperCase();
								else targetText += String.valueOf((char) key);
							}
							// A character that pushes the text past 151 pixels (name) or 195
							// pixels (location) at textPaint2's size is removed again.
							if (presence == 1 && textPaint2.measureText(targetText) > 151) {
								targetText = targetText.substring(0,targetText.length()-1);
							} else if (presence == 2 && textPaint2.measureText(targetText) > 195) {
								targetText = targetText.substring(0,targetText.length()-1);
							}
						}
					}
					
					// Fading
					if (fadeDirection != 0) {
						fadePaint.setColor(0xFF000000);
						fadePaint.setAlpha((255-roundToInt(fadeAlpha*255)));
						c.drawRect (0,0,screenWidth,screenHeight,fadePaint);
					}
				}
			} finally {
	        	if (c != null) {
	        		surfaceHolder.unlockCanvasAndPost(c);
	        	}
	        }
			// Fading
			if (fadeDirection != 0) {
				// With direction 1, alpha climbs from 0 to 1 in ten frames, and the fade then
				// stops.
				fadeAlpha += 0.1f*fadeDirection;
				if (fadeAlpha > 1) {
					fadeAlpha = 1;
					fadeDirection = 0;
				}
			}
			if (menuMusic != null) {
				// Music volume follows the fade level and returns to full once the fade ends.
				if (fadeDirection!=0) menuMusic.setVolume(fadeAlpha,fadeAlpha);
				else menuMusic.setVolume(1,1);
			}
			
			// scoresLoaded acts as a one-shot trigger; the keyboard opens only if the table has loaded
			// and the score beats at least one of the 100 entries, and the keyboard bitmap is
			// loaded only once.
			if (scoresLoaded) {
				scoresLoaded = false;
				if (keyboardImage == null) {
					if (score > 0 && scoreCount > -1) {
						for (int lcv=0;lcv<100;lcv++) {
							if (score > scores[lcv]) {
								presence = 1;
								break;
							}
						}
					}
					
					if (presence == 1) keyboardImage = loadBitmapScaled(r,R.drawable.keyboard,1,1);
				}
			}
			
			// Back taps and scrolling are ignored while the keyboard is open.
			if (presence==0) {
				if (frameFlag==1) {
					if (isPointInRect(0,scaleByDisplay(407,2),scaleByDisplay(204,1),scaleByDisplay(73,2),touchX,touchY)) {
						playSound(clickSoundId);
						screenMode=1;
						end=true;
					}
				}
				if (dragState==1) lastY = touchY;
				// Dragging scrolls only to the right of 200 units, over the table, at twice the
				// finger movement.
				if (dragState==2 && touchX>scaleByDisplay(200,1)) {
					final int delta = (lastY - touchY) * 2;
					lastY = touchY;
		        	listScroll += delta;
				}
				
				// Keep the list scroll within the table
				if (listScroll > 2630) listScroll = 2630;
				if (listScroll < 0) listScroll = 0;
			}
			
			// Advances the touch fields for the next frame.
			updateTouchState();
		}
	        
		if (bonusCount==1 & menuMusic!=null) {
			menuMusic.stop();
			menuMusic.release();
			menuMusic=null;
		}
		
		if (highscoresback_image != null) highscoresback_image.recycle();
		if (keyboardImage != null) {
			// Once the keyboard has been shown and entry is closed, the score is cleared so it is
			// not offered again.
			if (presence == 0) score = 0;
			keyboardImage.recycle(); 
		}
	}
	
	
	/**
	 * Each type picks its bitmap. x is shifted by cameraLeft, then scaled and divided by zoom. y
	 * is pulled toward the 400 ground line, so y = 400 never moves, and with zoom 2 a y of 200
	 * lands at 300. A scale of signum(velocityX) mirrors the sprite to face its direction.
	 */
	public void drawSprites (Canvas c) {
		for (int i=0;i<projectiles.size();i++) {
			final Projectile p = projectiles.get(i);
			if (p.type == 1) {
				float newyPos = 400.0f-(400.0f-p.y)/zoom; // Parallax to match ground
				drawScaledBitmap(c, cloudBitmap, roundToInt((p.x-cameraLeft-15)*scaleX/zoom), roundToInt((newyPos-15/zoom)*scaleY), Math.signum(p.velocityX)*(1/zoom), 1/zoom);
			} else if (p.type == 2) {
				float newyPos = 400.0f-(400.0f-p.y)/zoom; // Parallax to match ground
				drawScaledBitmap(c, logoImage, roundToInt((p.x-cameraLeft)*scaleX/zoom), roundToInt(newyPos*scaleY), 1/zoom, 1/zoom);
			} else if (p.type == 3) {
				float newyPos = 400.0f-(400.0f-p.y)/zoom; // Parallax to match ground
				drawScaledBitmap(c, cloudImage, roundToInt((p.x-cameraLeft)*scaleX/zoom), roundToInt(newyPos*scaleY), 1/zoom, 1/zoom);
			} else if (p.type == 4) {
				float newyPos = 400.0f-(400.0f-p.y)/zoom;
				drawScaledBitmap(c, groundImage, roundToInt((p.x-cameraLeft)*scaleX/zoom), roundToInt(newyPos*scaleY), 1/zoom, 1/zoom);
			} else if (p.type == 5) {
				// Below a count of 1.1 the missile image is shown; otherwise the jump frame is
				// anchored at its bottom centre.
				if (p.count < 1.1) {
					float newyPos = 400.0f-(400.0f-p.y)/zoom;
					drawScaledBitmap(c, missile, roundToInt((p.x-cameraLeft)*scaleX/zoom), roundToInt(newyPos*scaleY), Math.signum(p.velocityX)*(1/zoom), 1/zoom);
				} else {
					int yoffset = arnoldFrames[(int)Math.floor(p.animFrame)].getHeight();
					int xoffset = arnoldFrames[(int)Math.floor(p.animFrame)].getWidth();
					float newyPos = 400.0f-(400.0f-p.y)/zoom;
					drawScaledBitmap(c, arnoldFrames[(int)Math.floor(p.animFrame)], roundToInt((p.x-cameraLeft-xoffset/2)*scaleX/zoom), roundToInt(newyPos*scaleY-yoffset/zoom), Math.signum(p.velocityX)*(1/zoom), 1/zoom);
				}
			} else if (p.type == 6) {
				float newyPos = 400.0f-(400.0f-p.y)/zoom; // Parallax to match ground
				drawScaledBitmap(c, boatBitmap, roundToInt((p.x-cameraLeft-144)*scaleX/zoom), roundToInt(newyPos*scaleY), 1/zoom, 1/zoom);
			} else if (p.type == 7) {
				float newyPos = 400.0f-(400.0f-p.y+15)/zoom; // Parallax to match ground
				// Frames 0 to 2 animate, after which frame 1 is held.
				if (p.animFrame < 3) drawScaledBitmap(c, birdsFrames[(int)Math.floor(p.animFrame)], roundToInt((p.x-cameraLeft-25)*scaleX/zoom), roundToInt(newyPos*scaleY), Math.signum(p.velocityX)*(1/zoom), 1/zoom);
				else drawScaledBitmap(c, birdsFrames[1], roundToInt((p.x-cameraLeft-25)*scaleX/zoom), roundToInt(newyPos*scaleY), Math.signum(p.velocityX)*(1/zoom), 1/zoom);
			} else if (p.type == 8) {
				float newyPos;
				if (p.animFrame < 15) newyPos = 400.0f-(400.0f-p.y)/zoom;
				else newyPos = 400.0f-(400.0f-p.y+5)/zoom; // Parallax to match ground
				// The bullet image is chosen by count, not animFrame; from animFrame 15 on it
				// drops by 5 units.
				drawScaledBitmap(c, bulletFrames[(int)Math.floor(p.count)], roundToInt((p.x-cameraLeft-70)*scaleX/zoom), roundToInt(newyPos*scaleY), 1/zoom, 1/zoom);
			} else if (p.type == 10) {
				float newyPos = 400.0f-(400.0f-p.y+20)/zoom;
				drawScaledBitmap(c, arnoldBeam, roundToInt((p.x-cameraLeft-40)*scaleX/zoom), roundToInt(newyPos*scaleY), Math.signum(p.velocityX)*(1/zoom), 1/zoom);
			} else if (p.type == 9) {
				final int framesize = 34;
				final int framesize2 = 54;
				final int framesize3 = 63;
				float newyPos = 400.0f-(400.0f-p.y)/zoom;
				// The civilian grows from 1x to 2x on frame 0 by animFrame 10, shrinks back to 1x
				// on frame 1 by 20, then grows by 0.6 per unit. Frame 2 runs up to 29, then frame
				// 3 is drawn at fixed offsets. Each size is centred, e.g. animFrame 5 gives scale
				// 1.5 and sx 51.
				if (p.animFrame < 10) {
					float sx = (framesize*(1.0f+(p.animFrame/10.0f)));
					float sy = (framesize*(1.0f+(p.animFrame/10.0f)));
					drawScaledBitmap(c, civilianFrames[0], roundToInt((p.x-cameraLeft-(sx/2.0f))*this.scaleX/zoom), roundToInt((newyPos-(sy/2.0f))*this.scaleY), (1.0f+(p.animFrame/10.0f))/zoom, (1.0f+(p.animFrame/10.0f))/zoom);
				} else if (p.animFrame < 20) {
					float sx = (framesize2*(1.0f+((20.0f-p.animFrame)/10.0f)));
					float sy = (framesize2*(1.0f+((20.0f-p.animFrame)/10.0f)));
					drawScaledBitmap(c, civilianFrames[1], roundToInt((p.x-cameraLeft-(sx/2.0f))*this.scaleX/zoom), roundToInt((newyPos-(sy/2.0f))*this.scaleY), ((20.0f-p.animFrame)/10.0f+1.0f)/zoom, ((20.0f-p.animFrame)/10.0f+1.0f)/zoom);
				} else if (p.animFrame >= 20) {
					int frameIndex = (int)Math.floor(p.animFrame);
					if (frameIndex < 22) {
						float sx = (framesize2*(1+((p.animFrame-20.0f)*0.6f)));
						float sy = (framesize2*(1+((p.animFrame-20.0f)*0.6f)));
						drawScaledBitmap(c, civilianFrames[1], roundToInt((p.x-cameraLeft-(sx/2.0f))*this.scaleX/zoom), roundToInt((newyPos-(sy/2.0f))*this.scaleY), ((p.animFrame-20.0f)*0.6f+1.0f)/zoom, ((p.animFrame-20.0f)*0.6f+1.0f)/zoom);
					} else if (frameIndex <= 29) {
						float sx = (framesize3*(1+((p.animFrame-20.0f)*0.6f)));
						float sy = (framesize2*(1+((p.animFrame-20.0f)*0.6f)));
						drawScaledBitmap(c, civilianFrames[2], roundToInt((p.x-cameraLeft-(sx/2.0f))*this.scaleX/zoom), roundToInt((newyPos-(sy/2.0f))*this.scaleY), Math.signum(p.velocityX)*(((p.animFrame-20.0f)*0.6f+1.0f)/zoom), ((p.animFrame-20.0f)*0.6f+1.0f)/zoom);
					} else {
						drawScaledBitmap(c, civilianFrames[3], roundToInt((p.x-cameraLeft-242)*this.scaleX/zoom), roundToInt((newyPos-170)*this.scaleY), Math.signum(p.velocityX)*1/zoom, 1/zoom);
					}
				}
			}
		}
    	// Each particle is a single 1x1 scaled pixel in a fixed colour, placed with the same
    	// ground mapping.
    	for (int i=0;i<particles.size();i++) {
    		Sprite p = particles.get(i);
			textPaint2.setColor (Color.argb(255,255,231,173));
			float newyPos = 400.0f-(400.0f-p.y)/zoom; // Parallax to match ground
    		fillRect(c, roundToInt((p.x-cameraLeft)*scaleX/zoom), roundToInt(newyPos*scaleY),1,1,textPaint2);
    	}
	}
	
	
	/**
	 * Parallel arrays indexed by rank: name, location and score for each of the 100 table rows.
	 */

	/*
	 * Runs the pre-level menu on an Android SurfaceView: a two-choice character picker, then a map
	 * where an airplane turns toward the next city and flies there. It also hit-tests an on-screen
	 * keyboard. runStartScreen blocks in its own render loop: each pass locks the holder's canvas,
	 * draws the current screen, posts it, advances the plane and the fade, then calls
	 * updateTouchState, until a tap, a finished fade or bonusCount sets endRun. The touch and scaling
	 * fields are read here but never assigned in this code, so they must be filled in from outside.
	 * The loop hands its result back through screenMode and gamePhase.
	 */
/**
 * Keeps all shared game state in public fields so the loop and the screen routines can read and
 * change it directly without accessors.
 */

    /**
     * Taken once at construction; it supplies every canvas and is also the lock held while a frame
     * is drawn.
     */

    /**
     * drawKeyboard shows a key highlight whenever this is 2, even when frameFlag is not 1, so it
     * drives hover feedback while a finger is down.
     */
    /**
     * When 1, the current touch counts as a tap: drawKeyboard returns a key code and
     * runStartScreen acts on its buttons. Other values at most highlight.
     */


    /**
     * When 1, runStartScreen leaves at the top of its next pass with gamePhase 3, draws nothing
     * more, and releases the menu music.
     */
    /**
     * Set to 3 only by the bonus exit; runStartScreen clears a leftover 3 back to 0 on entry.
     */

    /**
     * 1.0 means the picture is fully visible and 0.0 fully black. The overlay alpha is 255 -
     * round(255 * fadeAlpha), so 0.6 gives 255 - 153 = 102. The same value also sets the music
     * volume during a fade.
     */

    /**
     * Chooses which screenMode the bottom-left map button writes: 0 gives mode 1, any other score
     * gives mode 3.
     */
    /**
     * A positive value shifts the whole start screen down by this many pixels; zero or negative
     * leaves the canvas untouched.
     */

    /**
     * runStartScreen writes 1, 2 or 3 here on exit to tell the caller which screen comes next.
     */
    /**
     * Set to 1 or 2 by the picker. On the map, 1 selects obamaCityMarker for visited cities and
     * any other value selects playerSpriteTwo.
     */
    /**
     * Only 1 to 7 pick a flight leg and a map layout; any other value leaves the plane's start and
     * destination at 0,0 with no markers or title drawn.
     */

    /**
     * Multiply the plane's design-unit position into screen pixels in the airplane matrix; if they
     * are still 0, the plane is drawn at the origin.
     */

    /**
     * Passed to playSound: selectSoundId for any returned key code, clickSoundId for menu taps,
     * airplaneSoundId once per run when the plane starts to fly.
     */
    public int selectSoundId;

    /**
     * Null means not loaded. runStartScreen loads it lazily and keeps it across calls, releasing
     * it only when it exits to mode 2 or through the bonus path.
     */


    // draws the on-screen keyboard highlight and returns the code of the key hit, or 0
    public int drawKeyboard(Canvas c) {

        // Stays 0 unless frameFlag is 1 and a key rectangle holds the touch. Because the tests
        // form one else-if chain, only the first matching rectangle counts.
        int button1 = 0;

        // Every key is 72 by 60 design units. Columns start 79 apart (9, 88, 167, ...), which
        // leaves a 7-unit gap between keys, and rows start at y 139, 205, 270 and 335. The second
        // argument to scaleByDisplay is 1 for x values and 2 for y values throughout.
        int testWidth    = scaleByDisplay(72,1);
        int testHeight    = scaleByDisplay(60,2);

        // dragState 2 alone only draws the highlight; frameFlag 1 both highlights and reports the
        // key, so a tap also gets visual feedback on that frame.
        if (dragState == 2 || frameFlag == 1) {
            // The pattern repeated for every letter and digit key: if the touch is inside the key,
            // heartImage is drawn at the key's top-left as the highlight, and on a tap the key's
            // lowercase ASCII code is returned.
            if (isPointInRect(scaleByDisplay(9, 1), scaleByDisplay(139, 2), testWidth, testHeight, touchX, touchY)) {
                c.drawBitmap(heartImage, scaleByDisplay(9, 1), scaleByDisplay(139, 2), null);
                if (frameFlag == 1) {
                    button1 = 113;// q
                }
            }
            else if (isPointInRect(scaleByDisplay(88, 1), scaleByDisplay(139, 2), testWidth, testHeight, touchX, touchY)) {
                c.drawBitmap(heartImage, scaleByDisplay(88, 1), scaleByDisplay(139, 2), null);
                if (frameFlag == 1) {
                    button1 = 119;  //  w
                }
            }
            else if (isPointInRect(scaleByDisplay(167, 1), scaleByDisplay(139, 2), testWidth, testHeight, touchX, touchY)) {
                c.drawBitmap(heartImage, scaleByDisplay(167, 1), scaleByDisplay(139, 2), null);
                if (frameFlag == 1) {
                    button1 = 101; // e
                }
            }
            else if (isPointInRect(scaleByDisplay(246, 1), scaleByDisplay(139, 2), testWidth, testHeight, touchX, touchY)) {
                c.drawBitmap(heartImage, scaleByDisplay(246, 1), scaleByDisplay(139, 2), null);
                if (frameFlag == 1) {
                    button1 = 114; // r
                }
            }
            else if (isPointInRect(scaleByDisplay(325, 1), scaleByDisplay(139, 2), testWidth, testHeight, touchX, touchY)) {
                c.drawBitmap(heartImage, scaleByDisplay(325, 1), scaleByDisplay(139, 2), null);
                if (frameFlag == 1) {
                    button1 = 116;  // t
                }
            }
            else if (isPointInRect(scaleByDisplay(404, 1), scaleByDisplay(139, 2), testWidth, testHeight, touchX, touchY)) {
                c.drawBitmap(heartImage, scaleByDisplay(404,1), scaleByDisplay(139, 2), null);
                if (frameFlag == 1) {
                    button1 = 121; // y
                }
            }
            else if (isPointInRect(scaleByDisplay(483,1), scaleByDisplay(139, 2), testWidth, testHeight, touchX, touchY)) {
                c.drawBitmap(heartImage, scaleByDisplay(483, 1), scaleByDisplay(139, 2), null);
                if (frameFlag == 1) {
                    button1 = 117; // u
                }
            }
            else if (isPointInRect(scaleByDisplay(562,1), scaleByDisplay(139, 2), testWidth, testHeight, touchX, touchY)) {
                c.drawBitmap(heartImage, scaleByDisplay(562,1), scaleByDisplay(139, 2), null);
                if (frameFlag == 1) {
                    button1 = 105; // i
                }
            }
            else if (isPointInRect(scaleByDisplay(641,1), scaleByDisplay(139, 2), testWidth, testHeight, touchX, touchY)) {
                c.drawBitmap(heartImage, scaleByDisplay(641,1), scaleByDisplay(139, 2), null);
                if (frameFlag == 1) {
                    button1 = 111; // o
                }
            }
            else if (isPointInRect(scaleByDisplay(721,1), scaleByDisplay(139,2), testWidth, testHeight, touchX, touchY)) {
                c.drawBitmap(heartImage, scaleByDisplay(721,1), scaleByDisplay(139,2), null);
                if (frameFlag == 1) {
                    button1 = 112; // p
                }
            }
            else if (isPointInRect(scaleByDisplay(9,1), scaleByDisplay(205,2), testWidth, testHeight, touchX, touchY)) {
                c.drawBitmap(heartImage, scaleByDisplay(9, 1), scaleByDisplay(205,2), null);
                if (frameFlag == 1) {
                    button1 = 97; // a
                }
            }
            else if (isPointInRect(scaleByDisplay(88,1), scaleByDisplay(205,2), testWidth, testHeight, touchX, touchY)) {
                c.drawBitmap(heartImage, scaleByDisplay(88, 1), scaleByDisplay(205,2), null);
                if (frameFlag == 1) {
                    button1 = 115; // s
                }
            }
            else if (isPointInRect(scaleByDisplay(167,1), scaleByDisplay(205,2), testWidth, testHeight, touchX, touchY)) {
                c.drawBitmap(heartImage, scaleByDisplay(167, 1), scaleByDisplay(205,2), null);
                if (frameFlag == 1) {
                    button1 = 100; // d
                }
            }
            else if (isPointInRect(scaleByDisplay(246,1), scaleByDisplay(205,2), testWidth, testHeight, touchX, touchY)) {
                c.drawBitmap(heartImage, scaleByDisplay(246, 1), scaleByDisplay(205,2), null);
                if (frameFlag == 1) {
                    button1 = 102; // f
                }
            }
            else if (isPointInRect(scaleByDisplay(325,1), scaleByDisplay(205,2), testWidth, testHeight, touchX, touchY)) {
                c.drawBitmap(heartImage, scaleByDisplay(325,1), scaleByDisplay(205,2), null);
                if (frameFlag == 1) {
                    button1 = 103;  // g
                }
            }
            else if (isPointInRect(scaleByDisplay(404,1), scaleByDisplay(205,2), testWidth, testHeight, touchX, touchY)) {
                c.drawBitmap(heartImage, scaleByDisplay(404,1), scaleByDisplay(205,2), null);
                if (frameFlag == 1) {
                    button1 = 104; // h
                }
            }
            else if (isPointInRect(scaleByDisplay(483,1), scaleByDisplay(205,2), testWidth, testHeight, touchX, touchY)) {
                c.drawBitmap(heartImage, scaleByDisplay(483,1), scaleByDisplay(205,2), null);
                if (frameFlag == 1) {
                    button1 = 106; // j
                }
            }
            else if (isPointInRect(scaleByDisplay(562,1), scaleByDisplay(205,2), testWidth, testHeight, touchX, touchY)) {
                c.drawBitmap(heartImage, scaleByDisplay(562,1), scaleByDisplay(205,2), null);
                if (frameFlag == 1) {
                    button1 = 107; // k
                }
            }
            else if (isPointInRect(scaleByDisplay(641,1), scaleByDisplay(205,2), testWidth, testHeight, touchX, touchY)) {
                c.drawBitmap(heartImage, scaleByDisplay(641,1), scaleByDisplay(205,2), null);
                if (frameFlag == 1) {
                    button1 = 108; // l
                }
            }
            else if (isPointInRect(scaleByDisplay(721,1), scaleByDisplay(205,2), testWidth, scaleByDisplay(122,2), touchX, touchY)) {
                if (frameFlag == 1) {
                    button1 = 8; // backspace - delete
                }
            }
            else if (isPointInRect(scaleByDisplay(9,1), scaleByDisplay(270,2), testWidth, testHeight, touchX, touchY)) {
                c.drawBitmap(heartImage, scaleByDisplay(9,1), scaleByDisplay(270,2), null);
                if (frameFlag == 1) {
                    button1 = 122; // z
                }
            }
            else if (isPointInRect(scaleByDisplay(88,1), scaleByDisplay(270,2), testWidth, testHeight, touchX, touchY)) {
                c.drawBitmap(heartImage, scaleByDisplay(88,1), scaleByDisplay(270,2), null);
                if (frameFlag == 1) {
                    button1 = 120; // x
                }
            }
            else if (isPointInRect(scaleByDisplay(167,1), scaleByDisplay(270,2), testWidth, testHeight, touchX, touchY)) {
                c.drawBitmap(heartImage, scaleByDisplay(167,1), scaleByDisplay(270,2), null);
                if (frameFlag == 1) {
                    button1 = 99; // c
                }
            }
            else if (isPointInRect(scaleByDisplay(246,1), scaleByDisplay(270,2), testWidth, testHeight, touchX, touchY)) {
                c.drawBitmap(heartImage, scaleByDisplay(246,1), scaleByDisplay(270,2), null);
                if (frameFlag == 1) {
                    button1 = 118; // v
                }
            }
            else if (isPointInRect(scaleByDisplay(325,1), scaleByDisplay(270,2), testWidth, testHeight, touchX, touchY)) {
                c.drawBitmap(heartImage, scaleByDisplay(325,1), scaleByDisplay(270,2), null);
                if (frameFlag == 1) {
                    button1 = 98; // b
                }
            }
            else if (isPointInRect(scaleByDisplay(404,1), scaleByDisplay(270,2), testWidth, testHeight, touchX, touchY)) {
                c.drawBitmap(heartImage, scaleByDisplay(404,1), scaleByDisplay(270,2), null);
                if (frameFlag == 1) {
                    button1 = 110; // n
                }
            }
            else if (isPointInRect(scaleByDisplay(483,1), scaleByDisplay(270,2), testWidth, testHeight, touchX, touchY)) {
                c.drawBitmap(heartImage, scaleByDisplay(483,1), scaleByDisplay(270,2), null);
                if (frameFlag == 1) {
                    button1 = 109; // m
                }
            }
            else if (isPointInRect(scaleByDisplay(9,1), scaleByDisplay(335,2), testWidth, testHeight, touchX, touchY)) {
                // The digit row returns 48 through 57 from left to right, which are the ASCII
                // codes of 0 to 9.
                c.drawBitmap(heartImage, scaleByDisplay(9,1), scaleByDisplay(335,2), null);
                if (frameFlag == 1) {
                    button1 = 48; // 0
                }
            }
            else if (isPointInRect(scaleByDisplay(88,1), scaleByDisplay(335,2), testWidth, testHeight, touchX, touchY)) {
                c.drawBitmap(heartImage, scaleByDisplay(88,1), scaleByDisplay(335,2), null);
                if (frameFlag == 1) {
                    button1 = 49; // 1
                }
            }
            else if (isPointInRect(scaleByDisplay(167,1), scaleByDisplay(335,2), testWidth, testHeight, touchX, touchY)) {
                c.drawBitmap(heartImage, scaleByDisplay(167,1), scaleByDisplay(335,2), null);
                if (frameFlag == 1) {
                    button1 = 50; // 2
                }
            }
            else if (isPointInRect(scaleByDisplay(246,1), scaleByDisplay(335,2), testWidth, testHeight, touchX, touchY)) {
                c.drawBitmap(heartImage, scaleByDisplay(246,1), scaleByDisplay(335,2), null);
                if (frameFlag == 1) {
                    button1 = 51; // 3
                }
            }
            else if (isPointInRect(scaleByDisplay(325,1), scaleByDisplay(335,2), testWidth, testHeight, touchX, touchY)) {
                c.drawBitmap(heartImage, scaleByDisplay(325,1), scaleByDisplay(335,2), null);
                if (frameFlag == 1) {
                    button1 = 52; // 4
                }
            }
            else if (isPointInRect(scaleByDisplay(404,1), scaleByDisplay(335,2), testWidth, testHeight, touchX, touchY)) {
                c.drawBitmap(heartImage, scaleByDisplay(404,1), scaleByDisplay(335,2), null);
                if (frameFlag == 1) {
                    button1 = 53; // 5
                }
            }
            else if (isPointInRect(scaleByDisplay(483,1), scaleByDisplay(335,2), testWidth, testHeight, touchX, touchY)) {
                c.drawBitmap(heartImage, scaleByDisplay(483,1), scaleByDisplay(335,2), null);
                if (frameFlag == 1) {
                    button1 = 54; // 6
                }
            }
            else if (isPointInRect(scaleByDisplay(562,1), scaleByDisplay(335,2), testWidth, testHeight, touchX, touchY)) {
                c.drawBitmap(heartImage, scaleByDisplay(562,1), scaleByDisplay(335,2), null);
                if (frameFlag == 1) {
                    button1 = 55; // 7
                }
            }
            else if (isPointInRect(scaleByDisplay(641,1), scaleByDisplay(335,2), testWidth, testHeight, touchX, touchY)) {
                c.drawBitmap(heartImage, scaleByDisplay(641,1), scaleByDisplay(335,2), null);
                if (frameFlag == 1) {
                    button1 = 56; // 8
                }
            }
            else if (isPointInRect(scaleByDisplay(721,1), scaleByDisplay(335,2), testWidth, testHeight, touchX, touchY)) {
                c.drawBitmap(heartImage, scaleByDisplay(721,1), scaleByDisplay(335,2), null);
                if (frameFlag == 1) {
                    button1 = 57; // 9
                }
            }
            else if (isPointInRect(scaleByDisplay(14,1), scaleByDisplay(402,2), scaleByDisplay(219,1), testHeight, touchX, touchY)) {
                if (frameFlag == 1) {
                    button1 = 1;
                }
            }
            else if (isPointInRect(scaleByDisplay(253,1), scaleByDisplay(402,2), scaleByDisplay(293,1), testHeight, touchX, touchY)) {
                if (frameFlag == 1) {
                    button1 = 32; // spacebar
                }
            }
            else if (isPointInRect(scaleByDisplay(566,1), scaleByDisplay(402,2), scaleByDisplay(219,1), testHeight, touchX, touchY)) {
                if (frameFlag == 1) {
                    button1 = 2;
                }
            }
        }

        // The sound plays only when a code is returned, so a hover highlight under dragState 2
        // stays silent.
        if (button1 > 0) {
          playSound(selectSoundId);
        }

        // 0 means no tap landed on a key this frame; every other result is a code from the table
        // above.
        return button1;
    }


    /**
     * Blocks the calling thread until the player leaves the start screen. When it returns,
     * screenMode, gamePhase, fadeDirection and characterChoice tell the next stage what happened.
     */
    public void runStartScreen() {

        // Loaded only when no character has been chosen yet, and recycled at the end of this call,
        // so each visit to the picker reloads it.
        Bitmap playerSpriteOne = null;

        Matrix matrix = new Matrix();

        int endRun = 0;
        // Keeps the airplane sound to one play per call, even though the flying branch runs on
        // every later frame.
        int airplaneSoundPlayed = 0;
        // 1 shows the picker and 0 shows the map. A successful pick flips it to 0, and the map is
        // drawn from the next pass on.
        int startFlag = 0;

        Resources resources = getContext().getResources();

        // placeholder destination
        int destinationX = 0;
        int destinationY = 0;

        // The plane's position is in design units, the same units later scaled by scaleX and
        // scaleY. Rotation always starts at 0, so the plane visibly turns at the start of every
        // leg.
        float savedPositionX = 0;
        float savedPositionY = 0;
        float savedRotation = 0.0f;

        Canvas canvas = null;

        if (characterChoice == 0) {
            playerSpriteOne = loadScaledBitmap(resources, R.drawable.playerselect);
            startFlag = 1;
        }

        // Each level starts where the previous level's destination was, so the legs form a chain.
        // Level 7 ends at 616,191, which is where level 1 starts.
        if (level == 1) {
            destinationX = 603;
            destinationY = 343;

            savedPositionX = 616;
            savedPositionY = 191;
        }
        else if (level == 2) {
            destinationX = 564;
            destinationY = 182;

            savedPositionX = 603;
            savedPositionY = 343;
        }
        else if (level == 3) {
            destinationX = 595;
            destinationY = 217;

            savedPositionX = 564;
            savedPositionY = 182;
        }
        else if (level == 4) {
            destinationX = 188;
            destinationY = 214;

            savedPositionX = 595;
            savedPositionY = 217;
        }
        else if (level == 5) {
            destinationX = 472;
            destinationY = 212;

            savedPositionX = 188;
            savedPositionY = 214;
        }
        else if (level == 6) {
            destinationX = 630;
            destinationY = 164;

            savedPositionX = 472;
            savedPositionY = 212;
        }
        else if (level == 7) {
            destinationX = 616;
            destinationY = 191;

            savedPositionX = 630;
            savedPositionY = 164;
        }
        else {
            savedPositionX = 0;
            savedPositionY = 0;
        }

        // Computed once, because the start and the target stay fixed for the whole call. A
        // negative angle is moved into the 0 to 360 range because savedRotation starts at 0 and
        // only grows, and it could never reach a negative target.
        float newAngle = angleDegrees((float) savedPositionX, (float) savedPositionY, (float) destinationX, (float) destinationY);

        if (newAngle < 0) {
            newAngle += 360;
        }

        if (menuMusic == null) {
            menuMusic = playSound(R.raw.menumusic, 0.0f);
        }

        // Clears a bonus result left from an earlier call. If bonusCount is still 1, the first
        // pass sets gamePhase back to 3 at once.
        if (gamePhase == 3) {
            gamePhase = 0;
        }

        while (endRun == 0) {

            // Checked before any drawing on every pass, so the bonus can end the loop in the
            // middle of a turn, a flight or a fade.
            if (bonusCount == 1) {
                gamePhase = 3;
                endRun = 1;
            }
            else {
                try {

                    // lockCanvas can return null while the surface is unavailable. The frame is
                    // then skipped, but the animation and the touch update below still advance.
                    canvas = surfaceHolder.lockCanvas(null);

                    if (canvas != null) {
                        // Holding the holder's lock while drawing keeps any other code that
                        // synchronizes on the same holder from running in the middle of a frame.
                        synchronized (surfaceHolder) {

                            // The clip is set after the translation, so it is taken in the shifted
                            // coordinates: drawing stays within a screen-sized area that starts
                            // scrollOffset pixels down.
                            if (scrollOffset > 0) {
                                canvas.translate(0, scrollOffset);
                                canvas.clipRect(0, 0, screenWidth, screenHeight);
                            }

                            if (startFlag == 1) {

                                // Stretches the picker art to the screen with separate x and y
                                // ratios; an 800 by 480 bitmap on a 1600 by 960 screen gets
                                // factors 2.0 and 2.0.
                                drawScaledBitmap(canvas, playerSpriteOne, 0, 0,
                                        (float) screenWidth / playerSpriteOne.getWidth(),
                                        (float) screenHeight / playerSpriteOne.getHeight());

                                if (frameFlag == 1) {

                                    // Two 302 by 262 panels side by side at x 41 and x 455, both
                                    // at y 119. A tap in the left one picks 1 and in the right one
                                    // picks 2; a tap anywhere else does nothing.
                                    if (isPointInRect(scaleByDisplay(41, 1), scaleByDisplay(119, 2),
                                                    scaleByDisplay(302, 1), scaleByDisplay(262, 2),
                                                    touchX, touchY)) {
                                        characterChoice = 1;
                                        startFlag = 0;
                                        playSound(clickSoundId);
                                    } else if (isPointInRect(scaleByDisplay(455, 1), scaleByDisplay(119, 2),
                                                    scaleByDisplay(302, 1), scaleByDisplay(262, 2),
                                                    touchX, touchY)) {
                                        characterChoice = 2;
                                        startFlag = 0;
                                        playSound(clickSoundId);
                                    }
                                }
                            }
                            else {

                                if (startFlag == 0) {

                                    drawScaledBitmap(canvas, doorImage, 0, 0,
                                            (float) screenWidth / doorImage.getWidth(),
                                            (float) screenHeight / doorImage.getHeight());

                                    // Map taps are ignored while a fade runs, so a second tap
                                    // during the fade-out cannot restart it.
                                    if ((frameFlag == 1) && (fadeDirection == 0)) {
                                        // The bottom-left button ends the loop at once with no
                                        // fade. The music keeps playing afterwards, because it is
                                        // released only for mode 2 or the bonus path.
                                        if (isPointInRect(0, scaleByDisplay(430, 2),
                                                scaleByDisplay(111, 1), scaleByDisplay(50, 2),
                                                touchX, touchY)) {
                                            playSound(clickSoundId);
                                            if (score == 0) {
                                                screenMode = 1;
                                                fadeDirection = 0;
                                                endRun = 1;
                                            }
                                            else {
                                                screenMode = 3;
                                                fadeDirection = 0;
                                                endRun = 1;
                                            }
                                        } else if (isPointInRect(scaleByDisplay(313, 1), scaleByDisplay(405, 2),
                                                scaleByDisplay(172, 1), scaleByDisplay(64, 2),
                                                touchX, touchY)) {
                                            // The centre button starts a fade to black from full
                                            // visibility. The loop ends only when that fade
                                            // reaches zero, which is what sets screenMode 2.
                                            playSound(clickSoundId);
                                            fadeDirection = -1;
                                            fadeAlpha = 1.0f;
                                        }
                                    }

                                    // textPaint2 is shared, so the centre alignment set here for
                                    // the title is put back to LEFT after the level branch.
                                    textPaint2.setColor(0xFFFFFFFF);
                                    textPaint2.setTextAlign(Paint.Align.CENTER);

                                    // Each level draws a marker on every earlier stop plus the bus
                                    // at the current one. Each level's bus position becomes a
                                    // marker from the next level on, so level 7 shows six markers.
                                    if (level == 1) {
                                        canvas.drawBitmap(busSprite, scaleByDisplay(578, 1), scaleByDisplay(320, 2), null);

                                        canvas.drawText("First Stop: Orlando, Florida", screenWidth / 2, scaleByDisplay(32,2), textPaint2);

                                    } else if (level == 2) {

                                        Bitmap cityImage;
                                        if (characterChoice == 1) {
                                            cityImage = obamaCityMarker;
                                        } else {
                                            cityImage = playerSpriteTwo;
                                        }

                                        canvas.drawBitmap(cityImage,
                                                scaleByDisplay(578, 1), scaleByDisplay(320, 2), null);
                                        canvas.drawBitmap(busSprite, scaleByDisplay(539, 1), scaleByDisplay(158,2), null);

                                        canvas.drawText("Next Stop: Columbus, Ohio", screenWidth / 2, scaleByDisplay(32,2), textPaint2);
                                    }
                                    else if (level == 3) {

                                        Bitmap cityImage;
                                        if (characterChoice == 1) {
                                            cityImage = obamaCityMarker;
                                        }
                                        else {
                                            cityImage = playerSpriteTwo;
                                        }

                                        canvas.drawBitmap(cityImage,
                                                scaleByDisplay(578, 1), scaleByDisplay(320,2), null);
                                        canvas.drawBitmap(cityImage,
                                                scaleByDisplay(539, 1), scaleByDisplay(158,2), null);
                                        canvas.drawBitmap(busSprite, scaleByDisplay(569, 1), scaleByDisplay(192,2), null);

                                        canvas.drawText("Next Stop: Roanoke, Virginia", screenWidth / 2, scaleByDisplay(32,2), textPaint2);

                                    }
                                    else if (level == 4) {

                                        Bitmap cityImage;
                                        if (characterChoice == 1) {
                                            cityImage = obamaCityMarker;
                                        }
                                        else {
                                            cityImage = playerSpriteTwo;
                                        }

                                        canvas.drawBitmap(cityImage,
                                                scaleByDisplay(578, 1), scaleByDisplay(320,2), null);
                                        canvas.drawBitmap(cityImage,
                                                scaleByDisplay(539, 1), scaleByDisplay(158,2), null);
                                        canvas.drawBitmap(cityImage, scaleByDisplay(569, 1), scaleByDisplay(192,2), null);
                                        canvas.drawBitmap(busSprite, scaleByDisplay(164, 1), scaleByDisplay(190,2), null);

                                        canvas.drawText("Next Stop: Las Vegas, Nevada", screenWidth / 2, scaleByDisplay(32,2), textPaint2);

                                    }
                                    else if (level == 5) {

                                        Bitmap cityImage;
                                        if (characterChoice == 1) {
                                            cityImage = obamaCityMarker;
                                        }
                                        else {
                                            cityImage = playerSpriteTwo;
                                        }

                                        canvas.drawBitmap(cityImage,
                                                scaleByDisplay(578, 1), scaleByDisplay(320,2), null);
                                        canvas.drawBitmap(cityImage,
                                                scaleByDisplay(539, 1), scaleByDisplay(158,2), null);
                                        canvas.drawBitmap(cityImage, scaleByDisplay(569, 1), scaleByDisplay(192,2), null);
                                        canvas.drawBitmap(cityImage, scaleByDisplay(164, 1), scaleByDisplay(190,2), null);
                                        canvas.drawBitmap(busSprite, scaleByDisplay(447, 1), scaleByDisplay(187,2), null);

                                        canvas.drawText("Next Stop: St. Louis, Missouri", screenWidth / 2, scaleByDisplay(32,2), textPaint2);

                                    }

                                    else if (level == 6) {

                                        Bitmap cityImage;
                                        if (characterChoice == 1) {
                                            cityImage = obamaCityMarker;
                                        }
                                        else {
                                            cityImage = playerSpriteTwo;
                                        }

                                        canvas.drawBitmap(cityImage,
                                                scaleByDisplay(578, 1), scaleByDisplay(320,2), null);
                                        canvas.drawBitmap(cityImage,
                                                scaleByDisplay(539, 1), scaleByDisplay(158,2), null);
                                        canvas.drawBitmap(cityImage, scaleByDisplay(569, 1), scaleByDisplay(192,2), null);
                                        canvas.drawBitmap(cityImage, scaleByDisplay(164, 1), scaleByDisplay(190,2), null);
                                        canvas.drawBitmap(cityImage, scaleByDisplay(447, 1), scaleByDisplay(187,2), null);
                                        canvas.drawBitmap(busSprite, scaleByDisplay(604, 1), scaleByDisplay(140,2), null);

                                        canvas.drawText("Next Stop: Philadelphia, Pennslyvania", screenWidth / 2, scaleByDisplay(32,2), textPaint2);

                                    }
                                    else if (level == 7) {

                                        Bitmap cityAndSpriteImage;
                                        if (characterChoice == 1) {
                                            cityAndSpriteImage = obamaCityMarker;
                                        }
                                        else {
                                            cityAndSpriteImage = playerSpriteTwo;
                                        }

                                        canvas.drawBitmap(cityAndSpriteImage,
                                                scaleByDisplay(578, 1), scaleByDisplay(320,2), null);
                                        canvas.drawBitmap(cityAndSpriteImage,
                                                scaleByDisplay(539, 1), scaleByDisplay(158,2), null);
                                        canvas.drawBitmap(cityAndSpriteImage, scaleByDisplay(569, 1), scaleByDisplay(192,2), null);
                                        canvas.drawBitmap(cityAndSpriteImage, scaleByDisplay(164, 1), scaleByDisplay(190,2), null);
                                        canvas.drawBitmap(cityAndSpriteImage, scaleByDisplay(447, 1), scaleByDisplay(187,2), null);
                                        canvas.drawBitmap(cityAndSpriteImage, scaleByDisplay(604, 1), scaleByDisplay(140,2), null);
                                        canvas.drawBitmap(busSprite, scaleByDisplay(591, 1), scaleByDisplay(167,2), null);

                                        canvas.drawText("Final Stop: Washington, D.C.", screenWidth / 2, scaleByDisplay(32,2), textPaint2);

                                    }

                                    textPaint2.setTextAlign(Paint.Align.LEFT);

                                    // The bitmap is placed with its top-left at position minus
                                    // 15,18 design units, then rotated about the scaled position
                                    // itself. It therefore pivots around the point 15,18 units
                                    // inside the sprite. The matrix scales only the offset, not
                                    // the bitmap.
                                    matrix.reset();
                                    matrix.setTranslate((float) (scaleX * (savedPositionX - 15)), (float) (scaleY * (savedPositionY - 18)));
                                    matrix.postRotate(savedRotation, scaleX * savedPositionX, scaleY * savedPositionY);

                                    canvas.drawBitmap(airplane, matrix, null);

                                    // draw opaque layer
                                    if (fadeDirection != 0) {
                                        fadePaint.setColor(0xFF000000);
                                        fadePaint.setAlpha(255 - roundToInt(255 * fadeAlpha));
                                        canvas.drawRect(0, 0, screenWidth, screenHeight, fadePaint);
                                    }
                                }
                            }
                        }
                    }
                } finally {
                  // Posting in finally releases the locked canvas even if drawing throws, so the
                  // next lockCanvas does not fail because of a canvas left held.
                  if (canvas != null) {
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }

                // The plane and the fade move only on the map screen; the picker has nothing to
                // animate.
                if (startFlag == 0) {

                    // turn the airplane toward the destination, then fly it there
                    if (fadeDirection == 0) {
                        savedRotation += 1.5f;

                        if (savedRotation > newAngle) {

                            if (airplaneSoundPlayed == 0) {
                                playSound(airplaneSoundId);
                                airplaneSoundPlayed = 1;
                            }

                            // Once the plane is within 3 units it stops moving, but the rotation
                            // keeps snapping to newAngle, so it stays at the target and faces its
                            // heading.
                            if (((float) Math.sqrt(((destinationX - savedPositionX) * (destinationX - savedPositionX))
                                    + ((destinationY - savedPositionY) * (destinationY - savedPositionY)))) > 3) {
                                savedPositionX += (1.0f * cosDeg(newAngle));
                                savedPositionY += (1.0f * sinDeg(newAngle));

                                savedRotation = newAngle;
                            } else {
                                savedRotation = newAngle;
                            }
                        }
                    }

                    // fadeAlpha changes by 0.05 per frame, so a fade-out from 1.0 drops below zero
                    // after about 21 frames. The loop then ends with screenMode 2 and
                    // fadeDirection left at 1, so the next screen can fade in from black. A
                    // fade-in instead stops when it clamps at 1.0.
                    if (fadeDirection != 0) {
                        fadeAlpha += (fadeDirection * 0.05f);
                        if (fadeAlpha < 0.0f) {
                            fadeAlpha = 0.0f;
                            screenMode = 2;
                            fadeDirection = 1;
                            endRun = 1;
                        } else if (fadeAlpha > 1.0f) {
                            fadeAlpha = 1.0f;
                            fadeDirection = 0;
                        }
                    }
                }

                // Runs on both screens and on null-canvas passes, so during a fade the music
                // volume falls with the picture and is held at full otherwise.
                if (menuMusic != null) {
                    if (fadeDirection != 0) {
                        menuMusic.setVolume(fadeAlpha, fadeAlpha);
                    } else {
                        menuMusic.setVolume(1.0f, 1.0f);
                    }
                }

                // Called once per pass, after this frame has used touchX, touchY and frameFlag.
                updateTouchState();
            }
        }

        // Only exits to mode 2 or through the bonus path stop and release the music. The mode 1
        // and mode 3 exits leave it playing, and the next call reuses it because the field stays
        // non-null.
        if ((screenMode == 2) || (bonusCount == 1)) {
            if (menuMusic != null) {
                menuMusic.stop();
                menuMusic.release();
                menuMusic = null;
            }
        }

        // Null whenever a character was already chosen on entry, because the picker bitmap was
        // then never loaded.
        if (playerSpriteOne != null) {
            playerSpriteOne.recycle();
        }
    }


	/*
	 * Drives the game on a SurfaceView by drawing straight to its holder in blocking loops:
	 * runGameLoop2 first runs loadLevel (plus playCutscene on level 7) when gamePhase is 0, resets
	 * round state, then each frame updates input, objects, AI, entities and camera before drawing. All
	 * three loops share fadeAlpha and fadeDirection (1 brightens, -1 darkens, 0 steady) and each loop
	 * ends once a darkening fade reaches black. A nonzero bonusCount stops every loop; in the game
	 * loop the value 1 freezes play by setting gamePhase 4, so the next call skips initialisation.
	 * Every loop iteration ends with updateTouchState.
	 */
/**
 * Main gameplay surface. Handles rendering, game logic, input, and level flow.
 */
	private static final int LINK_SPONSOR_PAGE = 3;


	/**
	 * Index 0 is the player-controlled actor, as updatePlayerInput always reads actors.get(0).
	 */

	public int levelIndex2 = 0;
	public int helpEnabled = 1;
	/**
	 * Recomputed about once a second by runGameLoop2 as 60 divided by the frames drawn, capped at
	 * 2.
	 */




	public boolean gameFlag = false;


	/**
	 * Overlay alpha is 255 minus fadeAlpha times 255, so 1 shows the scene fully and 0 is solid
	 * black; each fading frame moves it by 0.05, so a full fade takes 20 frames.
	 */




	/** Loads the current level assets and shows an intro banner. */
	public void loadLevel() {
		Canvas c = null;
		Resources res = self.getContext().getResources();

		lastTouchedSprite = -1; // reset touched advertisement sprite

		pageName = "";

		scratchBitmap = null;

		// The sponsor image is fetched on another thread while the loading screen below keeps
		// drawing, so scratchBitmap and lastTouchedSprite are checked anew each frame.
		SponsorFetchThread sponsorThread = new SponsorFetchThread(this);

		sponsorThread.start(); // load advertisement in separate thread

		// Starts the 4000 ms steady period that ends the loading screen if no fade is running on
		// entry.
		fadeStartTime = System.currentTimeMillis();

		errorCode = 0;

		System.gc(); // garbage collection

		// loading screen, shown until the fade ends or the game is left
		while (bonusCount == 0) {

			try {
				c = surfaceHolder.lockCanvas(null);

				if (c != null) {
					synchronized (surfaceHolder) {
						c.drawColor(Color.BLACK);

						if (scrollOffset > 0) {
							c.translate(0, self.scrollOffset);
							c.clipRect(0, 0, self.screenWidth, self.screenHeight);
						}

						textPaint.setTextAlign(Paint.Align.CENTER);

						// The sponsor notice and image appear only once lastTouchedSprite has been
						// set away from -1.
						if (lastTouchedSprite != -1) {
							c.drawText("Clicking Here Will Take You to the Sponsor Page and Pause Your Game", self.screenWidth / 2, self.scaleByDisplay(20, 2), textPaint);

							if (scratchBitmap != null) {
								drawScaledBitmap(c, scratchBitmap, 0, self.scaleByDisplay(25, 2), (float) self.screenWidth / scratchBitmap.getWidth(), (float) self.scaleByDisplay(430, 2) / scratchBitmap.getHeight());
							}
						}

						c.drawText("LOADING LEVEL", self.screenWidth / 2, self.scaleByDisplay(478, 2), textPaint);

						textPaint.setTextAlign(Paint.Align.LEFT);

						if (fadeDirection != 0) { // draw black fade (if intro/outro transition going on)
							fadePaint.setColor(Color.BLACK);
							fadePaint.setAlpha(255 - self.roundToInt(fadeAlpha * 255));
							c.drawRect(0, 0, self.screenWidth, self.screenHeight, fadePaint);
						}
					}
				}
			} finally {
				if (c != null)
					surfaceHolder.unlockCanvasAndPost(c);
			}

			if (fadeDirection != 0) {
				fadeAlpha += fadeDirection * 0.05f;

				// Darkening has reached black: the loop exits and fadeDirection is left at 1 so
				// the next screen brightens from black.
				if (fadeAlpha < 0) {
					fadeAlpha = 0;
					fadeDirection = 1;
					break;
				} else if (fadeAlpha > 1) {
					fadeAlpha = 1;
					fadeDirection = 0;
					fadeStartTime = System.currentTimeMillis();
				}
			}

			// A touch counts only outside the top and bottom 25-unit bands of the display, where
			// the loading text and notice sit.
			if (frameFlag == 1 && !(touchY <= self.scaleByDisplay(25, 2)) && !(touchY >= self.screenHeight - self.scaleByDisplay(25, 2))) {
				if (lastTouchedSprite != -1) {
					// The stream is opened only to send the sprite index and is closed at once
					// without reading any reply.
					DataInputStream clickInput = openServerStream("civicprg/clicksponsor.php", String.valueOf(lastTouchedSprite), false);

					if (clickInput != null) {
						try {
							clickInput.close();
						} catch (Exception ex) {
							;
						}
					}

					openStoreLink(LINK_SPONSOR_PAGE, pageName);
				}
			}

			if (fadeDirection == 0 && System.currentTimeMillis() - fadeStartTime > 4000) {
				fadeDirection = -1;
				fadeAlpha = 1.0f;
			}

			updateTouchState();
		}

		// Levels outside 1 to 7 leave background unchanged, which runGameLoop2 will have recycled
		// and set to null after the previous level.
		if (level == 1) {
			background = loadScaledBitmap(res, R.drawable.background1);
		} else if (level == 2) {
			background = loadScaledBitmap(res, R.drawable.background2);
		} else if (level == 3) {
			background = loadScaledBitmap(res, R.drawable.background3);
		} else if (level == 4) {
			background = loadScaledBitmap(res, R.drawable.background4);
		} else if (level == 5) {
			background = loadScaledBitmap(res, R.drawable.background5);
		} else if (level == 6) {
			background = loadScaledBitmap(res, R.drawable.background6);
		} else if (level == 7) {
			background = loadScaledBitmap(res, R.drawable.background7);
		}

		// The help image appears only on level 1; runGameLoop2 clears helpEnabled once the player
		// passes level 2.
		if (helpEnabled == 1 && level == 1) {
			// Display help on how to play:
			errorCode = 1;
			currentBitmap = loadScaledBitmap(res, R.drawable.help);
		}

		// The sponsor bitmap is drawn only on the loading screen, so it is freed as soon as that
		// screen ends.
		if (scratchBitmap != null) {
			scratchBitmap.recycle();
			scratchBitmap = null;
		}
	}

	/** Plays the cutscene; a touch or 17 seconds end it. */
	public void playCutscene() {
		float titleSlide = 0f;
		float guestAlpha = 0f;
		long cutSceneStart;
		MediaPlayer backMusic;
		Bitmap cutscene;
		Bitmap guestList;
		Bitmap header;

		Canvas c = null;
		Resources res = self.getContext().getResources();
		cutscene = loadScaledBitmap(res, R.drawable.cutscene);

		guestList = loadBitmapScaled(res, R.drawable.cutperson, 1.0, 1.0);
		header = characterChoice == 1 ? loadBitmapScaled(res, R.drawable.cutban1, 1.0, 1.0) : loadBitmapScaled(res, R.drawable.cutban2, 1.0, 1.0);

		backMusic = playSound(R.raw.cutmusic, 1f);

		cutSceneStart = System.currentTimeMillis();

		while (bonusCount == 0) {

			try {
				c = surfaceHolder.lockCanvas(null);

				if (c != null) {
					synchronized (surfaceHolder) {
						if (scrollOffset > 0) {
							c.translate(0, self.scrollOffset);
							c.clipRect(0, 0, self.screenWidth, self.screenHeight);
						}

						drawScaledBitmap(c, cutscene, 0, 0, (float) self.screenWidth / cutscene.getWidth(), (float) self.screenHeight / cutscene.getHeight());

						// The banner rises by titleSlide design units from y 144, reaching at most
						// 30 units up, y 114.
						c.drawBitmap(header, self.scaleByDisplay(271, 1), (144f - titleSlide) * self.scaleY, null);

						if (characterChoice == 1) {
							drawScaledBitmap(c, characterFramesA[1], self.roundToInt(400f * self.scaleX), self.roundToInt(301f * self.scaleY), 0.24f, 0.24f);
						} else if (characterChoice == 2) {
							drawScaledBitmap(c, characterFramesB[1], self.roundToInt(400f * self.scaleX), self.roundToInt(301f * self.scaleY), 0.24f, 0.24f);
						}

						if (guestAlpha > 0f) {
							fadePaint.setColor(Color.WHITE);
							fadePaint.setAlpha(self.roundToInt(255f * guestAlpha));
							c.drawBitmap(guestList, self.scaleByDisplay(362, 1), self.scaleByDisplay(122, 2), fadePaint);
						}

						if (fadeDirection != 0) { // draw black fade (if intro/outro transition going on)
							fadePaint.setColor(Color.BLACK);
							fadePaint.setAlpha(255 - self.roundToInt(fadeAlpha * 255));
							c.drawRect(0, 0, self.screenWidth, self.screenHeight, fadePaint);
						}
					}
				}
			} finally {
				if (c != null)
					surfaceHolder.unlockCanvasAndPost(c);
			}

			// After 8.8 s guestAlpha grows by 0.01 per frame, so the guest list is fully opaque
			// about 100 frames later.
			if (System.currentTimeMillis() - cutSceneStart > 8800) { // fade in guest's names after 8.8 seconds
				guestAlpha += 0.01f;

				if (guestAlpha > 1f) {
					guestAlpha = 1f;
				}

				if (titleSlide > 30) {
					titleSlide = 30;
				}
			}

			// Fading waits 2.5 s, so on entry after loadLevel, which leaves fadeDirection at 1,
			// the cutscene stays black for that time.
			if (fadeDirection != 0 && System.currentTimeMillis() - cutSceneStart > 2500) { // start of cutscene
				fadeAlpha += fadeDirection * 0.05f;

				if (fadeAlpha < 0) {
					fadeAlpha = 0;
					fadeDirection = 1;
					break;
				} else if (fadeAlpha > 1) {
					fadeAlpha = 1;
					fadeDirection = 0;
					fadeStartTime = System.currentTimeMillis();
				}
			}

			// Between 2.5 s and 8.8 s the title climbs 0.05 units per frame; at 60 fps that is
			// about 378 frames, or roughly 19 units.
			if (System.currentTimeMillis() - cutSceneStart < 8800 && System.currentTimeMillis() - cutSceneStart > 2500) { // slide title up until 8.8 seconds
				titleSlide += 0.05f;
			}

			// A touch restarts a darkening fade from fully visible, ending the cutscene about 20
			// frames later whatever stage it has reached.
			if (frameFlag == 1) {
				fadeAlpha = 1.0f;
				fadeDirection = -1;
			}

			// The 17 s limit acts only while no fade is running, so it never interrupts a fade
			// already in progress.
			if (System.currentTimeMillis() - cutSceneStart > 17000 && fadeDirection == 0) {
				fadeAlpha = 1.0f;
				fadeDirection = -1;
			}

			updateTouchState();
		}

		if (backMusic != null) {
			backMusic.stop();
			backMusic.release();
		}

		cutscene.recycle();
		guestList.recycle();
		header.recycle();
	}

	/** Executes the gameplay loop, rendering and updating the world. */
	public void runGameLoop2() {
		Canvas c = null;
		boolean stopGame = false;
		int autoPause;
		int frameCount = 0;
		int lastFrameCount = 0;
		long currentTime = System.currentTimeMillis();

		// Phase 0 is a fresh level start; a return from the freeze state (phase 4) skips this so
		// the round resumes as it was.
		if (gamePhase == 0) // initialisation sequence
		{
			loadLevel();

			if (level == 7) { // draw cutscene
				playCutscene();
			}

			difficulty = 1;

			buttonStates[0] = 0;
			buttonStates[1] = 0;

			fadeDirection = 1;

			bannerShown = 0;

			health[0] = 0f;
			health[1] = 0f;

			highlightIndex = 0;
			// levelIndex2 keeps the score at round start; it is cleared when the round ends
			// normally.
			levelIndex2 = score;

			healthDisplay[0] = 0f;
			healthDisplay[1] = 0f;

			challengerMode = 0;
			state = 2;

			startTime = System.currentTimeMillis();

			initSprites(0);
		}

		if (backgroundMusic == null)
			backgroundMusic = playSound(R.raw.gamemusic, 0f);

		// Resetting phase 4 here, after the check above, means only the next call after a
		// completed run reinitialises.
		if (gamePhase == 4) {
			gamePhase = 0;
		}

		/*
		 * do logic onUpdate
		 */
		while (!stopGame) {
			if (bonusCount == 1) {
				// Keeps the state that was running when the freeze began, unless already frozen,
				// so a later resume can restore it.
				if (state != 4)
					levelIndex = state;
				state = 4;

				// stop any sound playing:
				for (autoPause = 0; autoPause < actors.size(); autoPause++) {
					Actor actor = (Actor) actors.get(autoPause);

					if (actor.soundStarted == 1) {
						if (actor.sound != null) {
							if (actor.sound.isPlaying()) {
								actor.soundStarted = 0;
								actor.sound.stop();
								actor.sound.release();
								actor.sound = null;
							}
						}
					}
				}

				gamePhase = 4; // freeze frame

				break;
			}

			frameCount++;

			// Every second, a frame count differing by more than 5 from the last gives speedFactor
			// = 60 / frames, e.g. 40 fps gives 1.5 and 20 fps gives 3, capped to 2; smaller
			// changes keep the old factor and reuse the previous count.
			if (System.currentTimeMillis() - currentTime > 1000) { // scale game speed on slow devices
				if (Math.abs(frameCount - lastFrameCount) > 5) {
					if (frameCount > 0)
						speedFactor = (float) 60 / frameCount;
					else
						speedFactor = 1;

				} else
					frameCount = lastFrameCount;

				lastFrameCount = frameCount;

				frameCount = 0;

				if (speedFactor > 2) {
					speedFactor = 2;
				}
				;

				currentTime = System.currentTimeMillis();
			}

			// All state updates come before drawing, so each frame shows the world after this
			// frame's input.
			updatePlayerInput(); // input

			updateObjects();
			updateAi();
			updateEntities();
			updateCamera();

			handleTouch();

			try {
				c = surfaceHolder.lockCanvas(null);

				if (c != null) {
					synchronized (surfaceHolder) {
						if (scrollOffset > 0) {
							c.translate(0, self.scrollOffset);
							c.clipRect(0, 0, self.screenWidth, self.screenHeight);
						}

						drawBackground(c);
						drawActors(c);
						drawSprites(c);
						drawHud(c);

						// Runs inside the locked canvas so round logic can draw over the HUD in
						// the same frame.
						updateRound(c);
					}
				}
			} finally {
				// do this in a finally so that if an exception is thrown
				// during the above, we don't leave the Surface in an
				// inconsistent state
				if (c != null) {
					surfaceHolder.unlockCanvasAndPost(c);
				}
			}

			// The round ends only when a darkening fade has fully reached black, so the last frame
			// posted is black.
			if (fadeDirection == -1 && fadeAlpha <= 0) {
				fadeAlpha = 0;
				fadeDirection = 0;
				stopGame = true;
			}

			if (backgroundMusic != null) // music fade
			{
				// Music volume follows fadeAlpha during fades, fading with the picture.
				if (fadeDirection != 0) {
					backgroundMusic.setVolume(fadeAlpha, fadeAlpha);
				} else if (!stopGame) {
					backgroundMusic.setVolume(1, 1);
				}
			}

			updateTouchState();
		} // while (!stopGame)

		if (bonusCount == 0) {
			fadeDirection = 1; // fade

			levelIndex2 = 0;

			// Value 2 in buttonStates[0] advances to the next level (screenMode 4); any other
			// value gives screenMode 3.
			if (buttonStates[0] == 2)
			{
				level++;
				screenMode = 4;

				// From level 3 onward help is switched off and progress is saved at each advance.
				if (level > 2) {
					helpEnabled = 0;
					saveProgress();
				}
			} else {
				screenMode = 3;
			}

			if (backgroundMusic != null) {
				backgroundMusic.stop();
				backgroundMusic.release();
				backgroundMusic = null;
			}

			// The background is freed here, so loadLevel must load it again before the next round
			// draws.
			background.recycle();
			background = null;
		} else if (bonusCount == 1) {
			if (backgroundMusic != null) {
				backgroundMusic.pause(); // pause music
			}
		}
	} // runGameLoop

	/** Sets the player's next action from touch input. */
	public void updatePlayerInput() {
		if (state == 1)
		{
			if (dragState == 1
					&& touchY < self.scaleByDisplay(400, 2)) {
				// Screen to world: worldX = cameraLeft + touchX * zoom / scaleX and worldY = 400 *
				// (1 - zoom) + touchY * zoom / scaleY; with zoom 0.5, scaleY 1 and touchY 300,
				// worldY is 200 + 150 = 350.
				float worldX = cameraLeft + (self.touchX * zoom / scaleX);
				float worldY = 400 * (1 - zoom) + (self.touchY * zoom / scaleY);

				int projectileFound;

				Actor actor = (Actor) actors.get(0);

				if (actor.jumping == 0) {
					// The distance times facing is positive ahead of the actor. The first matching
					// range wins, so a touch 80 units ahead and low (worldY 350) gives action 3,
					// not 1. A point exactly 130 ahead matches nothing.
					if ((worldX - actor.x) * actor.scale < 100 && (worldX - actor.x) * actor.scale >= -70 && worldY > 310) {
						actor.action = 3;
					} else if (worldY < 190 && (worldX - actor.x) * actor.scale >= -150) {
						actor.action = 7;
						actor.targetX = worldX;
						actor.targetY = worldY;
					} else if ((worldX - actor.x) * actor.scale > 130) {
						projectileFound = 0;

						// look for a projectile already in the actor's lane
						for (int i = 0; i < projectiles.size(); i++) {
							Projectile projectile = (Projectile) projectiles.get(i);

							if (projectile.team == actor.team) {
								projectileFound = 1;
								break;
							}
						}

						if (actor.state != 2 && projectileFound == 0) {
							actor.action = 2;
						}
					} else if ((worldX - actor.x) * actor.scale < 130 && (worldX - actor.x) * actor.scale >= -50) {
						actor.action = 1;
					} else if ((worldX - actor.x) * actor.scale < -50) {
						actor.action = 4;
					}
				} else
				{
					// While airborne, action 8 is set only above height 340 in world units.
					if (actor.y < 340) {
						actor.action = 8;
					}
				}
			}

			if (rightPressed == 1
					&& touchY < self.scaleByDisplay(400, 2)) {
				float worldX = cameraLeft + (self.touchX * zoom / scaleX);
				float worldY = 400 * (1 - zoom) + (self.touchY * zoom / scaleY);

				Actor actor = (Actor) actors.get(0);

				if (actor.jumping == 0) {
					// Action 5 is set for a point ahead and 6 for a point behind; a touch exactly
					// at the actor's x sets nothing.
					if ((worldX - actor.x) * actor.scale > 0) {
						actor.action = 5;
					} else if ((worldX - actor.x) * actor.scale < 0) {
						actor.action = 6;
					}
				}
			}

			// When frameFlag is 1, a running action type 5 or 6 is cleared together with the
			// pending action.
			if (frameFlag == 1)
			{
				Actor actor = (Actor) actors.get(0);

				if (actor.state == 5 || actor.state == 6) {
					actor.action = 0;
					actor.state = 0;
				}
			}
		} // if (state==1)
	}

	/*
	 * Advances one tick of a side-view brawler: each actor's state machine moves its animation frame,
	 * launches attacks, jumps or projectiles, then applies velocity, ground contact, friction, gravity
	 * and the arena walls. A second pass over all actors sets facing and nearness, and lands melee,
	 * uppercut or dive hits, which stun the target, play a random hit sound, spawn particles and move
	 * the health, score and bonus fields. Side-1 actors may start a random taunt clip when nobody else
	 * is speaking. Per-tick increments are scaled by speedFactor, so the loop that calls updateObjects
	 * should keep that field current.
	 */
	public int mode = 0;
	public int option = 0;
	public int counter;
	
	

	/**
	 * Multiplies every per-tick frame, velocity, gravity and timer step, so 2.0 runs the
	 * simulation twice as fast per call.
	 */
	
	
	
	
	
	/**
	 * Runs once per frame and changes actors, projectiles, health, score and bonus in place; a
	 * game state of 4 freezes everything.
	 */
	public void updateObjects() {
		if (state == 4) {
			return;
		}
		
		for (int i=0; i < actors.size(); i++) {
			Actor unit = (Actor) actors.get(i);
			
			//Attacking action begins.
			if (unit.state == 0 && unit.action > 0) {
				unit.state = unit.action;
				unit.frame = 0;
				unit.counter = 0;
				unit.attacked = 0;
				unit.action = 0;
				
				if (unit.state == 1) {
					unit.speed = 0.2f;
					playSound(action2SoundId);
				}
				
				if (unit.state == 7) {
					playSound(action2SoundId);
					unit.jumping = 1;
					// The aim point is measured from 102 pixels above the actor's y, and the same
					// offset feeds the angle below.
					float dist = (float) Math.sqrt( (unit.targetX - unit.x) * (unit.targetX - unit.x) + (unit.targetY - unit.y - 102) * (unit.targetY - unit.y - 102));
					//Jump distance is capped at 600 pixels.
					if (dist > 600) {
						dist = 600;
					}
					// sin and cos of atan2(dx, dy) equal dx/dist and dy/dist, so the jump covers
					// the capped distance in 30 ticks. Example: a target 300 px right at aim
					// height gives dist 300, vx 10 and vy 0.
					unit.vx = dist * ((float)Math.sin( Math.atan2(unit.targetX - unit.x, unit.targetY - unit.y - 102.0f) )) / 30;
					unit.vy = -dist * ((float)Math.cos( Math.atan2(unit.targetX - unit.x, unit.targetY - unit.y - 102.0f))) / 30;
				}
				
				//A side-0 fighter between 80 and 300 pixels away pushes the unit forward.
				if (unit.state == 1 || unit.state == 2) {
					// Only the first side-0 actor found in range gives the push; a side-0 unit
					// checking itself sees distance 0 and is skipped by the range test.
					for (int j=0; j < actors.size(); j++) {
						Actor other = (Actor) actors.get(j);
						if (other.team == 0) {
							int dist = roundToInt( Math.abs(other.x - unit.x) );
							if (dist > 80 && dist < 300) {
								unit.vx += unit.scale * 6;
								break;
							}
						}
					}
				}
			}
			
			//Moving action.
			if (unit.state == 0) {
				// Idle frames loop between 0 and 2.
				unit.frame += 0.15f * speedFactor;
				if (unit.frame >= 2) { unit.frame = 0; }
				
				// A negative frame is the post-hit recovery set to -5 on impact. Each tick adds
				// 0.15 plus 0.5, so about 8 ticks pass at speedFactor 1 before the idle loop
				// resumes.
				if (unit.frame < 0) {
					unit.frame += 0.5f;
					if (unit.frame > 0) { unit.frame = 0; }
				}
				
				if (unit.action == 8) {
					unit.state = 8;
					unit.frame = 0;
					unit.action = 0;
					unit.vx = cosDeg(-45) * 15.0f * unit.scale;
					unit.vy = sinDeg(-45) * 15.0f;
				}
			} else if (unit.state == 1) {
				// The combo frame advances by the actor's own speed, which starts at 0.2 and grows
				// by 0.05 each time the 22-frame cycle wraps.
				unit.frame += unit.speed * speedFactor;
				unit.counter = 0;
				
				int fr = (int) Math.floor(unit.frame);
				// These frames are the hitting poses, read by the hit pass below. Clearing
				// attacked on them, except frame 1, re-arms the next combo checkpoint.
				if (fr == 1 || fr == 2 || fr == 4 || fr == 5 || fr == 9 || fr == 13 || fr == 18) {
					if (fr != 1) {
						unit.attacked = 0;
					}
					unit.counter = 1;
				}
				
				if (unit.frame >= 22) {
					unit.attacked = 0;
					unit.frame = 0;
					unit.speed += 0.05f;
				}
				
				//The combo goes on only if another attack was queued near an enemy.
				if ( (fr == 3 || fr == 6 || fr == 11 || fr == 16) && unit.attacked == 0) {
					// attacked = 1 makes the checkpoint run once, even though one integer frame
					// lasts several ticks. Example: at speed 0.2, frame 3 lasts 5 ticks.
					if (unit.nearEnemy != 0 && unit.action == 1) {
						playSound(action2SoundId);
						unit.attacked = 1;
						unit.action = 0;
					} else {
						unit.state = 0;
						unit.frame = 0;
						unit.counter = 0;
					}
				}
			} else if (unit.state == 2) {
				unit.frame += 0.2f * speedFactor;
				// The projectile spawns at 38 px in front of the actor and 132 px up, moving 25 px
				// per tick in the facing direction.
				if (unit.frame >= 2) {
					playSound(action2SoundId);
					
					Projectile proj = new Projectile(self);
					proj.type = 1;
					proj.team = unit.team;
					proj.x = unit.x + (unit.scale * 38);
					proj.y = unit.y - 132;
					proj.velocityX = unit.scale * 25;
					proj.velocityY = 3.0f;
					
					unit.state = 0;
					unit.frame = 0;
					
					projectiles.add(proj);
				}
			} else if (unit.state == 3) {
				unit.frame += 0.2f * speedFactor;
				if ((int)Math.floor(unit.frame) == 2) {
					unit.counter = 1;
				}
				if (unit.frame >= 4) {
					unit.state = 0;
					unit.counter = 0;
					unit.frame = 0;
				}
			} else if (unit.state == 4) {
				unit.frame += 0.3f * speedFactor;
				if (unit.frame >= 4) {
					unit.state = 0;
					unit.counter = 0;
					unit.frame = 0;
				}
			} else if (unit.state == 5) {
				unit.frame += 0.2f * speedFactor;
				
				// Kind 3 actors walk at 6 px per tick instead of 15, and in state 6 they loop only
				// the first two frames.
				if (unit.kind != 3) {
					unit.vx = unit.scale * 15;
				} else {
					unit.vx = unit.scale * 6;
				}
				
				if (unit.frame >= 2) {
					unit.frame = 0;
				}
			} else if (unit.state == 6) {
				unit.frame += 0.15f * speedFactor;
				unit.vx = unit.scale * -6;
				if (unit.frame >= 4) {
					unit.frame = 0;
				} else if (unit.frame >= 2) {
					if (unit.kind == 3) {
						unit.frame = 0;
					}
				}
			} else if (unit.state == 7) {
				unit.frame += 0.30f * speedFactor;
				
				// The jump animation holds on frame 3 until landing returns the actor to idle.
				if (unit.frame >= 4) {
					unit.frame = 3;
				}
				
				if (unit.jumping == 0) {
					unit.state = 0;
					unit.frame = 0;
				}
			
				if (unit.action == 8) {
					unit.state = 8;
					unit.frame = 0;
					unit.action = 0;
					unit.vx = cosDeg(-45) * 15.0f * unit.scale;
					unit.vy = sinDeg(-45) * 15.0f;
				}
			} else if (unit.state == 8) {
				unit.frame = 0;
				if (unit.jumping == 0) {
					unit.state = 0;
				}
			}

			// States 10, 15, 16 and 19 run a two-frame loop that ends by setting attacked and
			// pinning frame 1; except in state 19 it runs only in pose 2 while the actor is not
			// speaking.
			if (unit.state != 10 && unit.state != 15) {
				if (unit.state == 16) {
					//not speaking
					if (unit.counter == 2 && unit.soundStarted == 0) {
						unit.frame += 0.2f * speedFactor;
						
						if (unit.frame >= 2) {
							unit.attacked = 1;
							unit.frame = 1;
						}
					}
				} else if (unit.state == 19) {
					unit.frame += 0.2f * speedFactor;
					
					if (unit.frame >= 2) {
						unit.attacked = 1;
						unit.frame = 1;
					}
				}
			} else {
				if (unit.counter == 2 && unit.soundStarted == 0) {
					unit.frame += 0.2f * speedFactor;
					if (unit.frame >= 2) {
						unit.attacked = 1;
						unit.frame = 1;
					}
				}
			}
			
			unit.x += unit.vx * speedFactor;
			// y grows downward on screen, so positive vy moves the actor up.
			unit.y -= unit.vy * speedFactor;
			
			// applyUnitAction runs after movement and before the ground clamp, so it sees this
			// tick's position.
			applyUnitAction(unit);
			
			//Ground contact and friction.
			if (unit.y > 370) {
				unit.y = 370;
				unit.jumping = 0;
				unit.vy = 0;
			}
			if (unit.y > 369) {
				if (Math.abs(unit.vx) > 0.02) {
					unit.vx /= 1.2f;
				} else {
					unit.vx = 0;
				}
			}
			
			//Gravity.
			if (unit.jumping == 1) {
				// Kinds below 3 fall five times faster than others.
				if (unit.kind < 3) {
					unit.vy -= 0.5f * speedFactor;
				} else {
					unit.vy -= 0.1f * speedFactor;
				}
			}
			
			// Keeps the actor's x within 90 to 1030.
			if (unit.x - 90 < 0) {
				unit.x = 90;
			}
			if (unit.x + 90 > 1120) {
				unit.x = 1030;
			}
			
			if (unit.stun > 0) {
				unit.stun -= 1 * speedFactor;
				if (unit.stun <= 0) {
					unit.stun = 0;
				}
			}
			
			boolean spoke = false;
			
			if (unit.soundStarted == 1) {
				unit.shakeTimer -= 0.3f * speedFactor;
				if (unit.shakeTimer < 0) {
					unit.shakeTimer = 3;
				}
			}
			
			// Facing and nearEnemy are rewritten for each other actor, so with several opponents
			// the last one in the list decides them after the loop.
			for (int j=0; j < actors.size(); j++) {
				Actor other = (Actor) actors.get(j);
				
				if (j != i && other.soundStarted == 1) {
					spoke = true;
				}
				
				// Kind 3 actors neither deal nor take contact hits and do not turn.
				if (j == i || unit.kind == 3 || other.kind == 3) {
					continue;
				}
				
				if (other.x >= unit.x) {
					unit.scale = 1;
					if (Math.abs(other.x - unit.x) < 0.001) {
						if (unit.team == 0) {
							unit.scale = -1;
						} else {
							unit.scale = 1;
						}
					}
				} else {
					unit.scale = -1;
				}
				
				if (unit.state == 5 && Math.abs(unit.x - other.x) < 110) {
					unit.state = 0;
				}
				
				unit.nearEnemy = 0;
				// An enemy counts as near within 80 px horizontally while close to the floor (y
				// above 360) and not in pose 2.
				if (roundToInt(Math.abs(other.x - unit.x)) <= 80 && other.y > 360 && other.counter != 2) {
					unit.nearEnemy = 1;
				}
				
				// A stunned target or one in pose 2 cannot be hit again until its stun runs out.
				if (other.stun != 0 || other.counter == 2) {
					continue;
				}
				
				if (unit.counter == 1 && unit.state == 1) {
					if (unit.nearEnemy == 1) {
						// A target in state 4 takes no damage and both actors are pushed apart
						// instead.
						if (other.state != 4) {
							other.stun = 20;
							other.frame = -5;
							other.vx += unit.scale * 0.25f;
							unit.vx += unit.scale * 0.1f;
							other.vy += 1;
							other.jumping = 1;
							
							int k = random.nextInt(3);
							playSound(hitSounds[k]);
							
							other.state = 0;
							other.action = 0;
							other.hitStamp = System.currentTimeMillis();
							
							// Any taunt the target is playing is stopped and released so it cannot
							// keep talking after being hit.
							if (other.soundStarted == 1 && other.sound != null && other.sound.isPlaying()) {
								other.sound.stop();
								other.sound.release();
								other.sound = null;
								other.soundStarted = 0;
							}
							
							spawnParticles(other, 6.0f);
							
							other.lastHit = System.currentTimeMillis();
							
							if (other.team == 0) {
								// Integer division scales damage by level. Example: levels 1 to 4
								// take 3, levels 5 to 9 take 3 / 2 = 1.
								health[1] -= 3 / (level / 5 + 1);
								score += 150;
								// Example: level 1 adds ceil(3.5) = 4 bonus per hit; from level 8
								// on it adds 0 or less.
								bonus += Math.ceil(0.5f * (8 - level));
							} else if (other.team == 1) {
								health[0] -= 3;
							}
						} else {
							other.vx += unit.scale * 3;
							unit.vx += other.scale * 3;
						}
					}
				} else if (unit.counter == 1 && unit.state == 3) {
					if (unit.nearEnemy == 1) {
						other.stun = 25;	
						other.frame = -5;
						other.vx += unit.scale * 0.5f;
						other.vy += 3;
						other.jumping = 1;
						
						int k = random.nextInt(3);
						playSound(hitSounds[k]);
						
						other.state = 0;
						other.action = 0;
						other.hitStamp = System.currentTimeMillis();
						
						if (other.soundStarted==1 && other.sound != null && other.sound.isPlaying()) {
							other.sound.stop();
							other.sound.release();
							other.sound = null;
							other.soundStarted = 0;
						}
						
						spawnParticles(other, 6.0f);
						
						other.lastHit = System.currentTimeMillis();
						
						if (other.team == 0) {
							health[1] -= 2 / (level / 5 + 1);
							score += 150;
							bonus += Math.ceil(0.5f * (8 - level));
						} else if (other.team == 1) {
							health[0] -= 2;
						}
					}
				} else if (unit.state == 8) {
					// The dive hits anything within 80 px that is near the ground (y above 330);
					// it deals the heaviest damage and stun.
					if (Math.abs(other.x - unit.x) <= 80 && other.y > 330) {
						if (other.state != 4) {
							other.stun = 40;
							other.frame = -5;
							other.vx += unit.scale * 6;
							other.vy += 6;
							other.jumping = 1;
							
							int k = random.nextInt(3);
							playSound(hitSounds[k]);
							
							other.state = 0;
							other.action = 0;
							other.hitStamp = System.currentTimeMillis();
							
							if (other.soundStarted == 1 && other.sound != null && other.sound.isPlaying()) {
								other.sound.stop();
								other.sound.release();
								other.sound = null;
								other.soundStarted = 0;
							}
							
							spawnParticles(other, 6.0f);
							
							other.lastHit = System.currentTimeMillis();
							
							if (other.team == 0) {
								health[1] -= 10 / (level / 5 + 1);
								score += 150;
								bonus += Math.ceil(0.5f * (8 - level));
							} else if (other.team == 1) {
								health[0] -= 5;
							}
						} else {
							unit.state = 0;
							unit.action = 0;
							// Against a state-4 target the diver bounces back; a reversed speed
							// below 0.001 either way is replaced by 3 px per tick against the facing.
							unit.vx = -unit.vx;
							if (Math.abs(unit.vx) < 0.001f) {
								unit.vx = -3 * unit.scale;
							}
						}
					}
				} 
			}
			
			// Only side-1 actors taunt, during game state 1, and only when no other actor has a
			// clip playing.
			if (state == 1 && unit.team == 1 && unit.soundStarted==0 && spoke==false && unit.state != 14) {
				//Taunting debounce.
				if (System.currentTimeMillis() - unit.lastHit > 4000) {
					// lastHit is reset whether or not the 1-in-6 roll succeeds, so each
					// actor rolls at most once every 4 seconds.
					if (random.nextInt(6)+1 == 2) {
						if (unit.kind == 1) {
							int k = random.nextInt(11);
							
							unit.soundStarted = 1;
							unit.sound = createMusicPlayer(obamaTauntIds[k]);
							
							// When muted createMusicPlayer makes no player, and soundStarted is cleared,
							// so it is not treated as speaking.
							if (muted == 1) {
								unit.soundStarted = 0;
							}
						} else if (unit.kind == 2) {
							int k = random.nextInt(10);
							
							unit.soundStarted = 1;
							unit.sound = createMusicPlayer(levelStars[k]);
							
							if (muted == 1) {
								unit.soundStarted = 0;
							}
						}
					}
					unit.lastHit = System.currentTimeMillis();
				}
			}
		}
		
		//Cap bonus value.
		if (level >= 5 && bonus > 340) {
			bonus = 340;
		} else if (level == 4 && bonus > 267) {
			bonus = 267;
		} else if (level == 3 && bonus > 195) {
			bonus =195;
		} else if (level <= 2 && bonus > 122) {
			bonus = 122;
		}
	}

	/*
	 * Chooses the next move for every computer-controlled actor on team 0 by writing action codes,
	 * jump targets and taunt sounds into its Actor fields; updateAi makes no move itself. Game holds
	 * the shared state it reads: the actors and projectiles lists, the health array, level, difficulty
	 * and one Random. Actors whose kind is not 3 measure distance and state against actors.get(0), run
	 * the block for the current level, then a shared taunt step. Kind 3 actors keep a set distance
	 * behind the first enemy of another kind, attack or jump now and then, and taunt from their own
	 * sound array. Within a block, later checks simply reassign action, so the last matching check
	 * decides the result.
	 */
//Main game class
	/**
	 * Shortens the decision delay in every level block of updateAi; at level 1 the delay is
	 * 2000-(difficulty-1)*200 ms, so difficulty 3 gives 1600 ms.
	 */
	/**
	 * updateAi does nothing unless this is 1.
	 */
	public int roomOffset;
	/**
	 * When 1, a taunt still creates castSound and resets action, but casting is set back to 0 at
	 * once.
	 */
	
	//Level
	
	//Players
	/**
	 * List of Actors; element 0 is the actor every team-0 enemy compares
	 * itself against.
	 */
	
	//Projectiles
	
	//AI
	
	//Taunt sounds for kind 2 enemies
	
	//Taunt sounds for kind 1 enemies
		
	//Taunt sounds for kind 3 enemies
	
	//AI
	public void updateAi()
	{
		// Every branch below reads and writes fields of the same Actor objects in the actors list,
		// so order matters: an actor handled earlier in the loop has already had its action
		// changed before later actors read it.
		if(state==1)
		{
			Actor actor, actor2=null;
			Projectile projectile;
			for(int i=0; i<actors.size(); i++)
			{
				//Define objects
				actor=(Actor) actors.get(i);
				
				// Team-0 actors of any kind except 3 take the level-based path; kind 3 is handled
				// in the last branch.
				if(actor.team==0 && actor.kind!=3)
				{
					//Check for projectiles of the actor's own team
					boolean playerShot=false;
					// playerShot becomes true as soon as any projectile shares this actor's team;
					// it is used later to hold back action 2 while one is still in flight.
					for(int j=0; j<projectiles.size(); j++)
					{
						projectile=(Projectile) projectiles.get(j);
						if(projectile.team==actor.team)
						{
							playerShot=true;
							break;
						}
					}
					//Compare against the first actor
					actor2=(Actor) actors.get(0);
					int actor2State=actor2.state;
					// Truncated to int, so thresholds such as 80 and 600 compare whole units; all
					// distance checks below use this value.
					int xDiff=(int) Math.abs(actor2.x-actor.x);
					int actor2Flag=actor2.counter;
					int actor2Casting=actor2.soundStarted;
					int actor2Y=roundToInt(actor2.y);
					
					if(level==1)
					{
						// A new choice is made only after the delay has passed since
						// lastActionTime; lastActionTime is reset even when no branch sets an
						// action, so between 80 and 600 at difficulty 1 the actor waits a full
						// delay again.
						if(System.currentTimeMillis()-actor.lastActionTime > 2000-(difficulty-1)*200)
						{
							if(xDiff>600)
							{
								actor.action=5;
							}
							else if(xDiff>80 && xDiff<=600 && !playerShot && difficulty>1)
							{
								if(random.nextInt(2)==1)
								{
									actor.action=2;
								}
							}
							else if(xDiff<=80)
							{
								actor.action=1;
							}
							actor.lastActionTime=System.currentTimeMillis();
						}
						// Clears animState 5 as soon as the distance drops to 600, the same bound
						// that chose action 5 above, so that state ends once inside range.
						if(actor.state==5 && xDiff<=600)
						{
							actor.action=0;
							actor.state=0;
						}
						// nextInt(15)==14 is true for one value in fifteen, giving a 1-in-15
						// chance per call while the first actor is close with animState 1 and flag
						// 1.
						if(xDiff<=80 && actor2State==1 && actor2Flag==1 && random.nextInt(15)==14)
						{
							actor.action=4;
						}
					}
					else if(level==2)
					{
						// Level 2 halves the base delay to 1000 ms and makes no new choice while
						// the actor's jumping flag is set.
						if(System.currentTimeMillis()-actor.lastActionTime > 1000-(difficulty-1)*200 && actor.jumping==0)
						{
							// A 1-in-25 roll picks action 10 or 15 by kind; it is skipped while
							// the first actor's animState is 10 or more. Only when the roll fails
							// do the range rules apply, and their range widens from 600 to 800
							// once health[1] drops below 30.
							if(random.nextInt(25)==1 && actor2State<10)
							{
								if(actor.kind==1)
								{
									actor.action=10;
								}
								if(actor.kind==2)
								{
									actor.action=15;
								}
							}
							else if(health[1]>=30)
							{
								if(xDiff>600)
								{
									actor.action=5;
								}
								else if(xDiff>80 && xDiff<=600 && !playerShot && random.nextInt(2)==1)
								{
									actor.action=2;
								}
							}
							else if(health[1]<30)
							{
								if(xDiff>800)
								{
									actor.action=5;
								}
								else if(xDiff>80 && xDiff<=800 && !playerShot && random.nextInt(2)==1)
								{
									actor.action=2;
								}
							}
							// Checked after the range rules and the roll, so close range always
							// ends with action 1, even over action 10 or 15.
							if(xDiff<=80)
							{
								actor.action=1;
							}
							actor.lastActionTime=System.currentTimeMillis();
						}
						if(actor.state==5)
						{
							// Uses the same health-dependent range as the choice above, so
							// animState 5 stops exactly where it would no longer be chosen.
							if((health[1]<30 && xDiff<=800) || (health[1]>=30 && xDiff<=600))
							{
								actor.action=0;
								actor.state=0;
							}
						}
						if(xDiff<=80 && actor2State==1 && actor2Flag==1 && random.nextInt(15)==14)
						{
							actor.action=4;
						}
						//React to the first nearby projectile of another team
						for(int j=0; j<projectiles.size(); j++)
						{
							projectile=(Projectile) projectiles.get(j);
							// Only the first qualifying projectile is looked at; the loop breaks
							// even when the 1-in-30 roll fails, so later projectiles get no
							// separate roll this call. The target sits 400 units above the actor
							// at its current x.
							if(projectile.team!=actor.team && Math.abs(projectile.x-actor.x)<320 && actor.jumping==0)
							{
								if(random.nextInt(30)==29)
								{
									actor.action=7;
									actor.targetX=actor.x;
									actor.targetY=actor.y-400;
								}
								break;
							}
						}
					}
					else if(level==3)
					{
						// Delay is 700-(difficulty-1)*150 ms; difficulty 3 gives 400 ms.
						if(System.currentTimeMillis()-actor.lastActionTime > 700-(difficulty-1)*150 && actor.jumping==0)
						{
							if(random.nextInt(25)==2 && actor2State<10)
							{
								// zombieNum runs from 1 to 20: values 1 to 14 (14 in 20) give
								// action 10 or 15, values 15 to 20 (6 in 20) give 11 or 16, by
								// kind.
								int zombieNum=random.nextInt(20)+1;
								if(zombieNum<15)
								{
									if(actor.kind==1)
									{
										actor.action=10;
									}
									if(actor.kind==2)
									{
										actor.action=15;
									}
								}
								else if(zombieNum>=15)
								{
									if(actor.kind==1)
									{
										actor.action=11;
									}
									if(actor.kind==2)
									{
										actor.action=16;
									}
								}
							}
							else if(health[1]>=30)
							{
								if(xDiff>600)
								{
									actor.action=5;
								}
								else if(xDiff>80 && xDiff<=600 && !playerShot && random.nextInt(2)==1)
								{
									actor.action=2;
								}
							}
							else if(health[1]<30)
							{
								if(xDiff>800)
								{
									actor.action=5;
								}
								else if(xDiff>80 && xDiff<=800 && !playerShot && random.nextInt(2)==1)
								{
									actor.action=2;
								}
							}
							// Unlike level 2, close range sets action 1 only if nothing else was
							// chosen in this pass, so a roll result survives.
							if(xDiff<=80 && actor.action==0)
							{
								actor.action=1;
							}
							actor.lastActionTime=System.currentTimeMillis();
						}
						// Repeats action 1 on a 1-in-5 chance while stance is 1, animState is 1
						// and chargeTimer has run down to 0.
						if(actor.nearEnemy==1 && actor.state==1 && actor.attacked==0 && random.nextInt(5)==1)
						{
							actor.action=1;
						}
						if(actor.state==5)
						{
							if((health[1]<30 && xDiff<=800) || (health[1]>=30 && xDiff<=600))
							{
								actor.action=0;
								actor.state=0;
							}
						}
						if(xDiff<=80 && actor2State==1 && actor2Flag==1 && random.nextInt(10)==4)
						{
							actor.action=4;
						}
						// Adds a second 1-in-10 trigger for action 4 when the first actor's
						// animState is 8, needing no flag.
						if(xDiff<=80 && actor2State==8 && random.nextInt(10)==4)
						{
							actor.action=4;
						}
						//React to the first nearby projectile of another team
						for(int j=0; j<projectiles.size(); j++)
						{
							projectile=(Projectile) projectiles.get(j);
							if(projectile.team!=actor.team && Math.abs(projectile.x-actor.x)<320 && actor.jumping==0)
							{
								if(random.nextInt(15)==1)
								{
									actor.action=7;
									actor.targetX=actor.x;
									actor.targetY=actor.y-400;
								}
								break;
							}
						}
					}
					else if(level==4)
					{
						// Below 30 health[1], any animState 5 is ended before the new choice is
						// made.
						if(actor.state==5 && health[1]<30)
						{
							actor.state=0;
							actor.action=0;
						}
						if(System.currentTimeMillis()-actor.lastActionTime > 700-(difficulty-1)*200 && actor.jumping==0)
						{
							if(random.nextInt(25)==1 && actor2State<10)
							{
								// zombieNum runs from 1 to 30: 1 to 19 give action 10/15, 20 to 27
								// give 11/16, and 28 to 30 give 12/17.
								int zombieNum=random.nextInt(30)+1;
								if(zombieNum<20)
								{
									if(actor.kind==1)
									{
										actor.action=10;
									}
									if(actor.kind==2)
									{
										actor.action=15;
									}
								}
								else if(zombieNum>=20 && zombieNum<=27)
								{
									if(actor.kind==1)
									{
										actor.action=11;
									}
									if(actor.kind==2)
									{
										actor.action=16;
									}
								}
								else if(zombieNum>27)
								{
									if(actor.kind==1)
									{
										actor.action=12;
									}
									if(actor.kind==2)
									{
										actor.action=17;
									}
								}
							}
							else if(xDiff>500)
							{
								// Beyond 500 units the actor picks action 5 or action 7 with equal
								// odds.
								int attackType=(random.nextInt(2)+1);
								if(attackType==1)
								{
									actor.action=5;
								}
								else if(attackType==2)
								{
									actor.action=7;
									// xDiff is an absolute distance, so the target moves half the
									// gap along the actor's facing; with xDiff 600 and direction
									// -1 it lies 300 units to the left and 400 up.
									actor.targetX=actor.x+(xDiff/2)*actor.scale;
									actor.targetY=actor.y-400;
								}
							}
							else if(xDiff>80 && xDiff<=500)
							{
								// Three outcomes but only two set an action: attackType 3, or 1
								// while playerShot is true, leaves action as it was.
								int attackType=(random.nextInt(3)+1);
								if((attackType==1) && !playerShot)
								{
									actor.action=2;
								}
								else if(attackType==2)
								{
									actor.action=7;
									actor.targetX=actor.x+(xDiff/2)*actor.scale;
									actor.targetY=actor.y-400;
								}
							}
							else if(xDiff<=80)
							{
								actor.action=1;
							}
							actor.lastActionTime=System.currentTimeMillis();
						}
						// Placed after the timed choice so that action 8 overrides it whenever the
						// actor is above y 200 and within 200 units.
						if(actor.y<200 && xDiff<200)
						{
							actor.action=8;
						}
						if(actor.nearEnemy==1 && actor.state==1 && actor.attacked==0 && random.nextInt(3)==1)
						{
							actor.action=1;
						}
						if(actor.state==5 && xDiff<500)
						{
							actor.action=0;
							actor.state=0;
						}
						if(xDiff<=80 && actor2State==1 && actor2Flag==1 && random.nextInt(8)==4)
						{
							actor.action=4;
						}
						if(xDiff<=80 && actor2State==8 && random.nextInt(8)==4)
						{
							actor.action=4;
						}
						//React to the first nearby projectile of another team
						for(int j=0; j<projectiles.size(); j++)
						{
							projectile=(Projectile) projectiles.get(j);
							if(projectile.team!=actor.team && Math.abs(projectile.x-actor.x)<320 && actor.jumping==0)
							{
								if(random.nextInt(12)==1)
								{
									actor.action=7;
									actor.targetX=actor.x;
									actor.targetY=actor.y-400;
								}
								break;
							}
						}
					}
					else if(level==5)
					{
						if(actor.state==5 && health[1]<30)
						{
							actor.state=0;
							actor.action=0;
						}
						
						// Delay is 500-(difficulty-1)*75 ms; difficulty 3 gives 350 ms.
						if(System.currentTimeMillis()-actor.lastActionTime > 500-(difficulty-1)*75 && actor.jumping==0)
						{
							if(random.nextInt(30)==1 && actor2State<10)
							{
								// zombieNum runs from 1 to 40: 1 to 19 give 10/15, 20 to 30 give
								// 11/16, 31 to 37 give 12/17, and 38 to 40 give 13/18.
								int zombieNum=random.nextInt(40)+1;
								if(zombieNum<20)
								{
									if(actor.kind==1)
									{
										actor.action=10;
									}
									if(actor.kind==2)
									{
										actor.action=15;
									}
								}
								else if(zombieNum>=20 && zombieNum<=30)
								{
									if(actor.kind==1)
									{
										actor.action=11;
									}
									if(actor.kind==2)
									{
										actor.action=16;
									}
								}
								else if(zombieNum>30 && zombieNum<38)
								{
									if(actor.kind==1)
									{
										actor.action=12;
									}
									if(actor.kind==2)
									{
										actor.action=17;
									}
								}
								else if(zombieNum>=38)
								{
									if(actor.kind==1)
									{
										actor.action=13;
									}
									if(actor.kind==2)
									{
										actor.action=18;
									}
								}
							}
							else if(xDiff>400)
							{
								int attackType=(random.nextInt(3)+1);
								if(attackType==1)
								{
									actor.action=5;
								}
								else if(attackType==2)
								{
									actor.action=7;
									actor.targetX=actor.x+(xDiff/2)*actor.scale;
									actor.targetY=actor.y-400;
								}
								else if(attackType==3 && !playerShot)
								{
									actor.action=2;
								}
							}
							else if(xDiff>80 && xDiff<=400)
							{
								int attackType=(random.nextInt(3)+1);
								if((attackType==1) && !playerShot)
								{
									actor.action=2;
								}
								else if(attackType==2)
								{
									actor.action=7;
									actor.targetX=actor.x+(xDiff/2)*actor.scale;
									actor.targetY=actor.y-400;
								}
							}
							else if(xDiff<=80)
							{
								// At close range the two outcomes are equally likely: action 1 or
								// action 3.
								int attackType=(random.nextInt(2)+1);
								if(attackType==1)
								{
									actor.action=1;
								}
								else if(attackType==2)
								{
									actor.action=3;
								}
							}
							actor.lastActionTime=System.currentTimeMillis();
						}
						if(actor.y<200 && xDiff<200)
						{
							actor.action=8;
						}
						if(actor.nearEnemy==1 && actor.state==1 && actor.attacked==0 && random.nextInt(3)==1)
						{
							actor.action=1;
						}
						if(actor.state==5 && xDiff<400)
						{
							actor.action=0;
							actor.state=0;
						}
						// Below 15 health[1], being within 130 units forces action 6; moving back
						// to 130 or more ends animState 6.
						if(health[1]<15)
						{
							if(xDiff<130)
							{
								actor.action=6;
							}
							else if(xDiff>=130 && actor.state==6)
							{
								actor.state=0;
								actor.action=0;
							}
						}
						if(xDiff<=80 && actor2State==1 && actor2Flag==1 && random.nextInt(6)==4)
						{
							actor.action=4;
						}
						// Adds a 1-in-6 trigger for action 4 based on the first actor's rounded y
						// being under 340, regardless of its animState.
						if(xDiff<=80 && actor2Y<340 && random.nextInt(6)==4)
						{
							actor.action=4;
						}
						//React to the first nearby projectile of another team
						for(int j=0; j<projectiles.size(); j++)
						{
							projectile=(Projectile) projectiles.get(j);
							if(projectile.team!=actor.team && Math.abs(projectile.x-actor.x)<320 && actor.jumping==0)
							{
								if(random.nextInt(10)==1)
								{
									actor.action=7;
									actor.targetX=actor.x;
									actor.targetY=actor.y-400;
								}
								break;
							}
						}
					}
					else if(level==6)
					{
						// At this level animState 5 is cleared on every call, whatever the
						// distance.
						if(actor.state==5)
						{
							actor.state=0;
							actor.action=0;
						}
						
						// Delay is 200-(difficulty-1)*75 ms; difficulty 2 gives 125 ms.
						if(System.currentTimeMillis()-actor.lastActionTime > 200-(difficulty-1)*75 && actor.jumping==0)
						{
							if(random.nextInt(30)==1 && actor2State<10)
							{
								int zombieNum=random.nextInt(40)+1;
								if(zombieNum<20)
								{
									if(actor.kind==1)
									{
										actor.action=10;
									}
									if(actor.kind==2)
									{
										actor.action=15;
									}
								}
								else if(zombieNum>=20 && zombieNum<=30)
								{
									if(actor.kind==1)
									{
										actor.action=11;
									}
									if(actor.kind==2)
									{
										actor.action=16;
									}
								}
								else if(zombieNum>30 && zombieNum<38)
								{
									if(actor.kind==1)
									{
										actor.action=12;
									}
									if(actor.kind==2)
									{
										actor.action=17;
									}
								}
								else if(zombieNum>=38)
								{
									if(actor.kind==1)
									{
										actor.action=13;
									}
									if(actor.kind==2)
									{
										actor.action=18;
									}
								}
							}
							else if(xDiff>400)
							{
								int attackType=(random.nextInt(3)+1);
								if(attackType==1)
								{
									actor.action=5;
								}
								else if(attackType==2)
								{
									actor.action=7;
									actor.targetX=actor.x+(xDiff/2)*actor.scale;
									actor.targetY=actor.y-400;
								}
								else if(attackType==3 && !playerShot)
								{
									actor.action=2;
								}
							}
							else if(xDiff>80 && xDiff<=400)
							{
								int attackType=(random.nextInt(3)+1);
								if((attackType==1) && !playerShot)
								{
									actor.action=2;
								}
								else if(attackType==2)
								{
									actor.action=7;
									actor.targetX=actor.x+(xDiff/2)*actor.scale;
									actor.targetY=actor.y-400;
								}
							}
							else if(xDiff<=80)
							{
								int attackType=(random.nextInt(2)+1);
								if(attackType==1)
								{
									actor.action=1;
								}
								else if(attackType==2)
								{
									actor.action=3;
								}
							}
							actor.lastActionTime=System.currentTimeMillis();
						}
						if(actor.y<200 && xDiff<200)
						{
							actor.action=8;
						}
						if(actor.nearEnemy==1 && actor.state==1 && actor.attacked==0 && random.nextInt(3)==1)
						{
							actor.action=1;
						}
						// At low health[1] and close range the target is 80 units opposite the
						// facing direction and 400 up, overriding earlier choices.
						if(health[1]<15 && xDiff<=80 && actor.jumping==0)
						{
							actor.action=7;
							actor.targetX=actor.x-80*actor.scale;
							actor.targetY=actor.y-400;
						}
						if(xDiff<80 && actor2State==1 && actor2Flag==1 && random.nextInt(3)==2)
						{
							actor.action=4;
						}
						if(xDiff<110 && actor2Y<340 && random.nextInt(3)==2)
						{
							actor.action=4;
						}
						// When the first actor has animState 3 and flag 0, an actor below y 350
						// gets a target 300 units straight up on a 1-in-4 chance.
						if(xDiff<80 && actor2State==3 && actor2Flag==0 && actor.y>350 && actor.jumping==0 && random.nextInt(4)==3)
						{
							actor.action=7;
							actor.targetX=actor.x;
							actor.targetY=actor.y-300;
						}
						//React to the first close projectile of another team while idle
						for(int j=0; j<projectiles.size(); j++)
						{
							projectile=(Projectile) projectiles.get(j);
							// Only reacts while the actor has no action yet and the projectile is
							// within 100 units; the first match ends the loop either way.
							if(projectile.team!=actor.team && Math.abs(projectile.x-actor.x)<100 && actor.jumping==0 && actor.action==0)
							{
								if(random.nextInt(4)==1)
								{
									actor.action=4;
								}
								break;
							}
						}
					}
					else if(level==7)
					{
						// Delay is 50-(difficulty-1)*15 ms; difficulty 3 gives 20 ms, so a choice
						// is made almost every call.
						if(System.currentTimeMillis()-actor.lastActionTime > 50-(difficulty-1)*15 && actor.jumping==0)
						{
							if(random.nextInt(45)==1 && actor2State<10)
							{
								// zombieNum runs from 1 to 55; the bands match level 5 with wider
								// middle bands, and 52 to 55 give action 14 for either kind.
								int zombieNum=random.nextInt(55)+1;
								if(zombieNum<20)
								{
									if(actor.kind==1)
									{
										actor.action=10;
									}
									if(actor.kind==2)
									{
										actor.action=15;
									}
								}
								else if(zombieNum>=20 && zombieNum<=30)
								{
									if(actor.kind==1)
									{
										actor.action=11;
									}
									if(actor.kind==2)
									{
										actor.action=16;
									}
								}
								else if(zombieNum>30 && zombieNum<45)
								{
									if(actor.kind==1)
									{
										actor.action=12;
									}
									if(actor.kind==2)
									{
										actor.action=17;
									}
								}
								else if(zombieNum>=45 && zombieNum<52)
								{
									if(actor.kind==1)
									{
										actor.action=13;
									}
									if(actor.kind==2)
									{
										actor.action=18;
									}
								}
								else if(zombieNum>=52)
								{
									actor.action=14;
								}
							}
							else if(xDiff>80)
							{
								int attackType=(random.nextInt(3)+1);
								if(attackType==1)
								{
									actor.action=5;
								}
								else if(attackType==2)
								{
									actor.action=7;
									actor.targetX=actor.x+(xDiff/2)*actor.scale;
									actor.targetY=actor.y-400;
								}
								else if(attackType==3 && !playerShot)
								{
									actor.action=2;
								}
							}
							else if(xDiff>80 && xDiff<=400)
							{
								int attackType=(random.nextInt(3)+1);
								if((attackType==1) && !playerShot)
								{
									actor.action=2;
								}
								else if(attackType==2)
								{
									actor.action=7;
									actor.targetX=actor.x+(xDiff/2)*actor.scale;
									actor.targetY=actor.y-400;
								}
							}
							else if(xDiff<=80)
							{
								int attackType=(random.nextInt(2)+1);
								if(attackType==1)
								{
									actor.action=1;
								}
								else if(attackType==2)
								{
									actor.action=3;
								}
							}
							actor.lastActionTime=System.currentTimeMillis();
						}
						if(actor.y<200 && xDiff<200)
						{
							actor.action=8;
						}
						// No random roll here, so the repeat of action 1 happens every time its
						// conditions hold.
						if(actor.nearEnemy==1 && actor.state==1 && actor.attacked==0)
						{
							actor.action=1;
						}
						if(actor.state==5 && xDiff<80)
						{
							actor.action=0;
							actor.state=0;
						}
						// Any actor still moving faster than 0.0001 with no action is given action
						// 7 toward a point half the gap ahead; once speed drops below it,
						// animState 6 is ended.
						if(actor.stun>0.0001 && actor.action==0)
						{
							actor.action=7;
							actor.targetX=actor.x+(xDiff/2)*actor.scale;
							actor.targetY=actor.y-400;
						}
						else if(actor.stun<0.0001 && actor.state==6)
						{
							actor.state=0;
							actor.action=0;
						}
						// random.nextInt(20)+1 yields 1 to 20, so values 1 to 17 pass and the
						// chance is 17 in 20.
						if(xDiff<=80 && actor2State==1 && actor2Flag==1 && random.nextInt(20)+1<18)
						{
							actor.action=4;
						}
						if(xDiff<=110 && actor2Y<340 && random.nextInt(20)+1<18)
						{
							actor.action=4;
						}
						if(xDiff<=80 && actor2State==3 && actor2Flag==0 && actor.y>350 && actor.jumping==0 && random.nextInt(2)==1)
						{
							actor.action=7;
							actor.targetX=actor.x;
							actor.targetY=actor.y-300;
						}
						//React to the first close projectile of another team while idle
						for(int j=0; j<projectiles.size(); j++)
						{
							projectile=(Projectile) projectiles.get(j);
							if(projectile.team!=actor.team && Math.abs(projectile.x-actor.x)<100 && actor.jumping==0 && actor.action==0)
							{
								if(random.nextInt(3)==1)
								{
									actor.action=4;
								}
								break;
							}
						}
					}
					
					//Enemy casts a taunt
					if(actor.soundStarted==0 && actor2Casting==0 && System.currentTimeMillis()-actor.lastHit > 4000)
					{
						// level/2 is integer division before Math.ceil, so level 3 gives 1+2=3 and
						// a 1-in-3 chance of castTest being 1, while level 7 gives 3+2=5 and a
						// 1-in-5 chance.
						int castTest=(random.nextInt(roundToInt((float) Math.ceil(level/2))+2)+1);
						if(castTest==1)
						{
							if(actor.kind==1)
							{
								// The index range 0 to 10 matches the eleven-entry array; the kind
								// 2 branch below uses 0 to 9 for its ten entries.
								int randomTaunt=random.nextInt(11);
								actor.soundStarted=1;
								actor.sound=createMusicPlayer(obamaTauntIds[randomTaunt]);
								if(muted==1)
								{
									actor.soundStarted=0;
								}
							}
							else if(actor.kind==2)
							{
								int randomTaunt=random.nextInt(10);
								actor.soundStarted=1;
								actor.sound=createMusicPlayer(levelStars[randomTaunt]);
								if(muted==1)
								{
									actor.soundStarted=0;
								}
							}
							// Action and animState are reset even when muted, so a taunt roll
							// always interrupts the current move.
							actor.action=0;
							actor.state=0;
						}
						// Updated whenever the 4-second gap has passed, even if the roll failed,
						// so the next taunt chance comes 4 seconds later.
						actor.lastHit=System.currentTimeMillis();
					}
				}
				else if(actor.team==0 && actor.kind==3)
				{
					// Set if any actor scanned up to and including the first enemy of another kind
					// is casting; actors after that one are not checked because the loop breaks.
					boolean casting=false;
					//Follow the direction of the first enemy of another kind
					for(int j=0; j<actors.size(); j++)
					{
						// If no team-0 actor of another kind is found, the loop ends with actor2
						// as the last list entry and direction is left unchanged.
						actor2=(Actor) actors.get(j);
						if(actor2.soundStarted==1)
						{
							casting=true;
						}
						if(actor2.team==0 && actor2.kind!=3)
						{
							actor.scale=actor2.scale;
							roundToInt(actor2.x);
							break;
						}
					}
					// The destination is 400 units behind the followed actor along the shared
					// facing, then clamped to 90..1030; with actor2.x 200 and direction 1 it is
					// -200, clamped to 90.
					int destination=roundToInt(actor2.x-actor.scale*400);
					if(destination<90)
					{
						destination=90;
					}
					if(destination>1030)
					{
						destination=1030;
					}
					//Move toward the destination
					if(actor.jumping==0 && actor.state==0 && Math.abs(destination-actor.x)>=170)
					{
						// Moves only when idle and at least 170 units off; action 5 is chosen when
						// the destination is on the facing side and action 6 when it is behind.
						if(destination<actor.x)
						{
							if(actor.scale==1)
							{
								actor.action=6;
							}
							else if(actor.scale==-1)
							{
								actor.action=5;
							}
						}
						else
						{
							if(actor.scale==1)
							{
								actor.action=5;
							}
							else if(actor.scale==-1)
							{
								actor.action=6;
							}
						}
					}
					//Stop moving if close enough
					if(Math.abs(destination-actor.x)<170 && (actor.state==6 || actor.state==5))
					{
						// The same 170-unit band ends movement, so the actor does not keep
						// correcting small gaps.
						actor.state=0;
						actor.action=0;
					}
					
					// Attack and jump rolls happen at most every 200 ms.
					if(System.currentTimeMillis()-actor.lastActionTime > 200)
					{
						int attack=random.nextInt(5)+1;
						actor2=(Actor) actors.get(0);
						// A 1-in-5 roll gives action 19, only when actors.get(0) lies on the side
						// this actor faces (positive product with direction).
						if(attack==2 && (actor2.x-actor.x)*actor.scale>0)
						{
							actor.action=19;
						}
						
						//Jump
						if(random.nextInt(5)+1==2 && actor.jumping==0 && actor.vy<0.0001)
						{
							// The jump is started by setting jumpSpeed and jumping directly rather
							// than through an action code, and only when fallSpeed is near zero.
							actor.vy=7.5f;
							actor.jumping=1;
						}
						
						actor.lastActionTime=System.currentTimeMillis();
					}

					//Enemy casts a taunt
					if(actor.soundStarted==0 && casting==false && System.currentTimeMillis()-actor.lastHit > 4000)
					{
						// Kind 3 taunts have a fixed 1-in-4 chance, independent of level, and pick
						// from the three-entry array with indexes 0 to 2.
						int castTest=(random.nextInt(4)+1);
						if(castTest==1)
						{
							int randomTaunt=random.nextInt(3);
							actor.soundStarted=1;
							actor.sound=createMusicPlayer(achievementIds[randomTaunt]);
							if(muted==1)
							{
								actor.soundStarted=0;
							}
							actor.action=0;
							actor.state=0;
						}
						actor.lastHit=System.currentTimeMillis();
					}
				}
			}
		}
	}

	/*
	 * Advances one frame of a two-sided fight: it moves every projectile by its kind, applies hits to
	 * opposing actors, ages particles, and then fits a camera window and zoom around the actors.
	 * `updateEntities` and `updateCamera` both read and write the shared public lists and counters.
	 * Outcomes of hits flow into `health`, `score` and `bonus`, which other code can read. Every
	 * motion step is scaled by `speedFactor`. Both methods return at once while `state` is 4, so
	 * nothing moves or reframes in that state.
	 */
	
	/**
	 * Grows only from type-1 projectile hits on side-0 actors whose kind is not 3.
	 */
	/**
	 * While this is 4, both update methods return without changing anything.
	 */
	/**
	 * Left world edge of the view; the right edge follows in the next field, and the pair is kept
	 * within 0 to 1120 while the actors fit in 800 pixels.
	 */
	/**
	 * Derived in updateCamera from the view width: 1.0 at 800 wide, rising by 0.4 for every 320
	 * extra pixels.
	 */
	public long loadStartTime;
	/**
	 * Index 0 drops when a side-1 actor is hit and index 1 when a side-0 actor is hit.
	 */
	/**
	 * Multiplies every per-update step, so 2.0 moves projectiles and fades particles twice as fast
	 * per call.
	 */
	/**
	 * Three sound ids; each hit plays one chosen at random.
	 */
	
	public void updateEntities() {
		int i, j;
		Projectile projectile;
		Actor actor;
		
		if (state == 4) return;

		// each projectile is only tested against the first actor that is not on its owner's side
        for (i = 0; i < projectiles.size(); i++) {
        	projectile = projectiles.get(i);
        	
        	if (projectile.type == 1) {
                // Screen y grows downward, so a positive velocityY lifts the projectile, and the
                // 0.3 drop per update makes it arc back down.
                projectile.x += projectile.velocityX * speedFactor; 
                projectile.y -= projectile.velocityY * speedFactor;
                projectile.velocityY -= 0.3f * speedFactor;
                
                for (j = 0; j < actors.size(); j++) {
                	actor = actors.get(j);                	                    
                    
                    if (projectile.team == actor.team) continue;                     
                    
                    // A 20 by 20 box centred on the projectile is tested against the actor's box,
                    // which is 80 wide centred on x and 205 tall with y as its bottom edge.
                    if (rectsOverlap(projectile.x - 10, projectile.y - 10, 20, 20, actor.x - 40, actor.y - 205, 80, 205)) {
                    	// Actors in state 4, still stunned, or with counter 2 take no damage; state 4
                    	// also reverses the projectile's horizontal speed so it flies back.
                    	if (actor.state == 4 || actor.stun != 0 || actor.counter == 2) {
                    		if (actor.state == 4) {
                    			projectile.velocityX = -projectile.velocityX;
                    		}
                    		
                    		break;
                    	}
                    	 
						// The stun value of 20 also keeps this actor immune to further hits until
						// it returns to zero.
						actor.stun = 20;
						actor.frame = -5;
						actor.vx += -actor.scale * 0.5f;
						actor.vy += 1;
						actor.jumping = 1;	
						
						int r = random.nextInt(3);						
						playSound(hitSounds[r]);
						
						actor.state = 0; 
						actor.action = 0;					
						actor.hitStamp = System.currentTimeMillis();	
						
						// A sound the actor was playing in soundStarted 1 is stopped and released so
						// it does not run on over the hit reaction.
						if (actor.soundStarted == 1 && actor.sound != null && actor.sound.isPlaying()) {
							actor.sound.stop();
							actor.sound.release();
							actor.sound = null;
							actor.soundStarted = 0;
						}
						
						actor.lastHit = System.currentTimeMillis();
						spawnParticles(actor, 6f);
						
						if (actor.team == 0 && actor.kind != 3) {
							// Integer division sets the damage by level band: levels 1 to 4 give
							// 2/1 = 2, levels 5 to 9 give 2/2 = 1, and levels 10 to 14 give 2/3 =
							// 0.
							health[1] -= 2 / (1 + level / 5); 
							score += 150;
							// The ceiling result is converted back to int; level 1 gives ceil(3.5)
							// = 4, level 8 gives 0, and levels above 8 give a negative value that
							// lowers the bonus.
							bonus += Math.ceil(0.5f * (8 - level));
						}
						else if (actor.team == 1) {
							health[0] -= 2;
						}
						
                        break;
                    }
                    break;
                }
                
            	// Falling below y 410 removes the projectile whether or not it hit anything.
            	if (projectile.y > 410) {
            		projectiles.remove(projectile);
            		i--;
            	}
            }            
            else if (projectile.type == 2 || projectile.type == 3) {
                projectile.x += projectile.velocityX * speedFactor; 
                projectile.y -= projectile.velocityY * speedFactor;
                projectile.velocityY -= 0.3f * speedFactor;
                
                for (j = 0; j < actors.size(); j++) {
                	actor = actors.get(j);                	                    
                    
                    if (projectile.team == actor.team) continue;                     
                    
                    // The 75 by 75 box starts at the projectile position, not centred on it;
                    // unlike type 1, a state-4 actor does not reflect it.
                    if (rectsOverlap(projectile.x, projectile.y, 75, 75, actor.x - 40, actor.y - 205, 80, 205)) {
                    	if (actor.state == 4 || actor.stun != 0 || actor.counter == 2) {
                    		break;
                    	}
                    	 
						actor.stun = 20;
						actor.frame = -5;
						actor.vx += -actor.scale * 5;
						actor.vy += 3;
						actor.jumping = 1;	
						
						int r = random.nextInt(3);						
						playSound(hitSounds[r]);
						
						actor.state = 0; 
						actor.action = 0;					
						actor.hitStamp = System.currentTimeMillis();	
						
						if (actor.soundStarted == 1 && actor.sound != null && actor.sound.isPlaying()) {
							actor.sound.stop();
							actor.sound.release();
							actor.sound = null;
							actor.soundStarted = 0;
						}
						
						actor.lastHit = System.currentTimeMillis();
						spawnParticles(actor, 6f);
						
						if (actor.team == 0 && actor.kind != 3) {
							// Damage bands are 4 at levels 1 to 4, 2 at levels 5 to 9, and 4/3 = 1
							// at levels 10 to 14.
							health[1] -= 4 / (1 + level / 5); 
							score += 650;
						}
						else if (actor.team == 1) {
							health[0] -= 3;
						}
						
                        break;
                    }
                    break;
                }
                
            	if (projectile.y > 410) {
            		projectiles.remove(projectile);
            		i--;
            	}
				
			}
			else if (projectile.type == 4) {
				
				// Type 4 stays put: count runs down 0.5 per update and acts as its lifetime, so
				// starting at 10 it lasts about 21 updates at speedFactor 1.
				projectile.count -= 0.5f * speedFactor;
				projectile.y = 69;
				
                for (j = 0; j < actors.size(); j++) {
                	actor = actors.get(j);                	                    
                    
                    if (projectile.team == actor.team) continue;                     
                    
                    // Only horizontal distance is checked, so any opposing actor within 167 pixels
                    // of x is hit whatever its height.
                    if (Math.abs(actor.x - projectile.x) < 167) {
                    	if (actor.state == 4 || actor.stun != 0 || actor.counter == 2) {                    		
                    		break;
                    	}
                    	 
						actor.stun = 40;
						actor.frame = -5;
						actor.vy += 4;						
						actor.jumping = 1;	
						
						int r = random.nextInt(3);						
						playSound(hitSounds[r]);
						
						actor.state = 0; 
						actor.action = 0;					
						actor.hitStamp = System.currentTimeMillis();	
						
						if (actor.soundStarted == 1 && actor.sound != null && actor.sound.isPlaying()) {
							actor.sound.stop();
							actor.sound.release();
							actor.sound = null;
							actor.soundStarted = 0;
						}
						
						actor.lastHit = System.currentTimeMillis();
						
						if (actor.team == 0 && actor.kind != 3) {
							// Damage bands are 8, then 4, then 8/3 = 2.
							health[1] -= 8 / (1 + level / 5); 
							score += 1250;
						}
						else if (actor.team == 1) {
							health[0] -= 5;
						}
						
                        break;
                    }
                    break;
                }
                
            	if (projectile.count < 0) {
            		projectiles.remove(projectile);
            		i--;
            	}
			}			
			else if (projectile.type == 5) {
				// While count is below 1.1 the projectile drops 10 per update and slides at five
				// times velocityX; crossing y 350 snaps it to 370 and sets count to 2, which
				// switches it to the hopping phase.
				if (projectile.count < 1.1) {
					projectile.x += projectile.velocityX * speedFactor * 5; 
					projectile.y += 10 * speedFactor;
					
					if (projectile.y > 350) {
						projectile.y = 370;
						playSound(bounceSound);
						projectile.count = 2;
					}
				}				
				else {
	                for (j = 0; j < actors.size(); j++) {
	                	actor = actors.get(j);                	                    
	                    
	                    if (projectile.team == actor.team) continue;                     
	                    
	                    // The 87 by 214 box stands on the projectile point, centred on x and
	                    // reaching 214 up from y.
	                    if (rectsOverlap(projectile.x - 43, projectile.y - 214, 87, 214, actor.x - 40, actor.y - 205, 80, 205)) {
	                    	if (actor.state == 4 || actor.stun != 0 || actor.counter == 2) {                    		
	                    		break;
	                    	}
	                    	 
							actor.stun = 40;
							actor.frame = -5;
							actor.vx += -actor.scale * 5;
							actor.vy += 3;						
							actor.jumping = 1;	
							
							int r = random.nextInt(3);						
							playSound(hitSounds[r]);
							
							actor.state = 0; 
							actor.action = 0;					
							actor.hitStamp = System.currentTimeMillis();	
							
							if (actor.soundStarted == 1 && actor.sound != null && actor.sound.isPlaying()) {
								actor.sound.stop();
								actor.sound.release();
								actor.sound = null;
								actor.soundStarted = 0;
							}
							
							actor.lastHit = System.currentTimeMillis();
							
							if (actor.team == 0 && actor.kind != 3) {
								// Damage bands are 12, then 6, then 12/3 = 4.
								health[1] -= 12 / (1 + level / 5); 
								score += 2500;
							}
							else if (actor.team == 1) {
								health[0] -= 6;
							}
	                    }
                        // This break sits inside the loop after the first opposing actor, so only
                        // that actor is ever tested, as with the other kinds.
                        break;
	                }
	        		
	        		// At speedFactor 1, animFrame passes 3 on the fifth update (0.7 times 5 = 3.5), so
	        		// a 56 pixel hop in the travel direction happens every five updates.
	        		projectile.animFrame += 0.7f * speedFactor;	            		
	            		
            		if (Math.floor(projectile.animFrame) >= 3) {
            			// Count goes from 2 to 15 in single steps, so the projectile makes 13
            			// hops; the next time animFrame reaches 3 it is removed.
            			if (projectile.count < 15) {
            				playSound(bounceSound);
        					projectile.count++;
        					projectile.x += 56 * Math.signum(projectile.velocityX);
        					projectile.animFrame = 0;                				
                		} 
                		else {
                			projectiles.remove(projectile);
                    		i--;                    		
                		}
            		}
	            	
				}				
			}
			else if (projectile.type == 6) {
				// Type 6 moves only vertically; y is capped at -160 when it rises, and velocityY
				// loses 2 per update, so it climbs, stops, then falls faster and faster.
				projectile.y -= projectile.velocityY * speedFactor; 
				if (projectile.y < -160) projectile.y = -160; 
				
				projectile.velocityY -= 2f * speedFactor;              
				
                for (j = 0; j < actors.size(); j++) {
                	actor = actors.get(j);                	                    
                    
                    if (projectile.team == actor.team) continue;                     
                    
                    // It hits an opposing actor within 144 pixels horizontally whose bottom edge
                    // y is below the projectile's y.
                    if (Math.abs(actor.x - projectile.x) < 144 && actor.y > projectile.y) {
                    	if (actor.state == 4 || actor.stun != 0 || actor.counter == 2) {                    		
                    		break;
                    	}
                    	 
						actor.stun = 60;
						actor.frame = -5;
						// Type 6 applies the largest impact and stun of any kind.
						actor.vy += 12;						
						actor.jumping = 1;	
						
						int r = random.nextInt(3);						
						playSound(hitSounds[r]);
						
						actor.state = 0; 
						actor.action = 0;					
						actor.hitStamp = System.currentTimeMillis();	
						
						if (actor.soundStarted == 1 && actor.sound != null && actor.sound.isPlaying()) {
							actor.sound.stop();
							actor.sound.release();
							actor.sound = null;
							actor.soundStarted = 0;
						}
						
						actor.lastHit = System.currentTimeMillis();
						
						if (actor.team == 0 && actor.kind != 3) {
							health[1] -= 12 / (1 + level / 5); 
							score += 2500;
						}
						else if (actor.team == 1) {
							health[0] -= 6;
						}
						
                        break;
                    }
                    break;
                }
                
            	// Removal waits until y passes 500, which happens only on the way down.
            	if (projectile.y > 500) {
            		projectiles.remove(projectile);
            		i--;
            	}
			}
			else if (projectile.type == 7) {
				
				// Speed is fixed at 15 per update; velocityX supplies only the direction.
				projectile.x += 15 * Math.signum(projectile.velocityX) * speedFactor;
				float yTarget = 0f;
				
				if (projectile.x > -10 && projectile.x < 1130) {
					// Vertical drift shrinks toward x 560 and reverses past it: moving right from
					// x 50 it moves (560 - 50) / 130 = about 3.9 down per update, 0 at 560, and
					// upward beyond. Outside -10 to 1130 the drift is zero.
					yTarget = (560f - projectile.x) / 130f * Math.signum(projectile.velocityX);
				}
				projectile.y += yTarget * speedFactor;
				projectile.animFrame += 0.3f * speedFactor;
				
				// AnimFrame cycles from 0 up to 4 and wraps, at 0.3 per update.
				if (projectile.animFrame >= 4) {
					projectile.animFrame = 0;
				}
				
                for (j = 0; j < actors.size(); j++) {
                	actor = actors.get(j);                	                    
                    
                    if (projectile.team == actor.team) continue;                     
                    
                    if (rectsOverlap(projectile.x - 25, projectile.y - 15, 50, 30, actor.x - 40, actor.y - 205, 80, 205)) {
                    	if (actor.state == 4 || actor.stun != 0 || actor.counter == 2) {                    		
                    		break;
                    	}                    	
                    	 
						actor.stun = 10;
						actor.frame = -5;
						// The actor is tilted toward the projectile's travel direction rather than
						// against its own facing.
						actor.vx += 8 * Math.signum(projectile.velocityX);
						actor.vy += 1;						
						actor.jumping = 1;	
						
						int r = random.nextInt(3);						
						playSound(hitSounds[r]);
						
						actor.state = 0; 
						actor.action = 0;					
						actor.hitStamp = System.currentTimeMillis();	
						
						if (actor.soundStarted == 1 && actor.sound != null && actor.sound.isPlaying()) {
							actor.sound.stop();
							actor.sound.release();
							actor.sound = null;
							actor.soundStarted = 0;
						}
						
						actor.lastHit = System.currentTimeMillis();
						
						if (actor.team == 0 && actor.kind != 3) {
							health[1] -= 2 / (1 + level / 5); 
							score += 800;
						}
						else if (actor.team == 1) {
							health[0] -= 2;
						}						
                        break;
                    }
                    break;
                }
                
                // Removal happens only after leaving the screen on the side it is heading toward,
                // so a projectile going the other way stays.
                if (projectile.x < -100 && projectile.velocityX < 0) {
            		projectiles.remove(projectile);
            		i--;            		
            	}
            	else if (projectile.x > 1220 && projectile.velocityX > 0) {
            		projectiles.remove(projectile);
            		i--;            		
            	}
			}
			else if (projectile.type == 8) {
				// Type 8 moves a steady 6 per update in the sign of velocityX, and its animFrame wraps
				// to 0 once it passes 30.
				projectile.x += 6 * Math.signum(projectile.velocityX) * speedFactor;				
				projectile.animFrame += 0.5f * speedFactor;
				
				if (projectile.animFrame > 30) { 
					projectile.animFrame = 0;
				}
				
                for (j = 0; j < actors.size(); j++) {
                	actor = actors.get(j);                	                    
                    
                    if (projectile.team == actor.team) continue;                     
                    
                    // The box is 140 wide centred on x and extends 175 downward from y.
                    if (rectsOverlap(projectile.x - 70, projectile.y, 140, 175, actor.x - 40, actor.y - 205, 80, 205)) {
                    	if (actor.state == 4 || actor.stun != 0 || actor.counter == 2) {                    		
                    		break;
                    	}                    	
                    	 
						actor.stun = 30;
						actor.frame = -5;
						actor.vx += 6 * Math.signum(projectile.velocityX);
						actor.vy += 1;						
						actor.jumping = 1;	
						
						int r = random.nextInt(3);						
						playSound(hitSounds[r]);
						
						actor.state = 0; 
						actor.action = 0;					
						actor.hitStamp = System.currentTimeMillis();	
						
						if (actor.soundStarted == 1 && actor.sound != null && actor.sound.isPlaying()) {
							actor.sound.stop();
							actor.sound.release();
							actor.sound = null;
							actor.soundStarted = 0;
						}
						
						actor.lastHit = System.currentTimeMillis();
						
						if (actor.team == 0 && actor.kind != 3) {
							health[1] -= 2 / (1 + level / 5); 
							score += 900;
						}
						else if (actor.team == 1) {
							health[0] -= 2;
						}						
                        break;
                    }
                    break;
                }
                
                if (projectile.x < -140 && projectile.velocityX < 0) {
            		projectiles.remove(projectile);
            		i--;            		
            	}
            	else if (projectile.x > 1260 && projectile.velocityX > 0) {
            		projectiles.remove(projectile);
            		i--;            		
            	}
			}			
            else if (projectile.type == 10) {
                // Type 10 flies in a straight line with no gravity term.
                projectile.x += projectile.velocityX * speedFactor; 
                projectile.y -= projectile.velocityY * speedFactor;
                
                for (j = 0; j < actors.size(); j++) {
                	actor = actors.get(j);                	                    
                    
                    if (projectile.team == actor.team) continue;                     
                    
                    if (rectsOverlap(projectile.x - 40, projectile.y - 20, 80, 40, actor.x - 40, actor.y - 205, 80, 205)) {
                    	if (actor.state == 4 || actor.stun != 0 || actor.counter == 2) {
                    		if (actor.state == 4) {
                    			projectile.velocityX = -projectile.velocityX;
                    		}                    		
                    		break;
                    	}
                    	 
						actor.stun = 30;
						actor.frame = -5;
						actor.vx += -actor.scale * 7;
						actor.vy += 3;
						actor.jumping = 1;	
						
						int r = random.nextInt(3);						
						playSound(hitSounds[r]);
						
						actor.state = 0; 
						actor.action = 0;					
						actor.hitStamp = System.currentTimeMillis();	
						
						if (actor.soundStarted == 1 && actor.sound != null && actor.sound.isPlaying()) {
							actor.sound.stop();
							actor.sound.release();
							actor.sound = null;
							actor.soundStarted = 0;
						}
						
						actor.lastHit = System.currentTimeMillis();
						
						// Hits by this kind never change score or health[1]; only a side-1 target
						// costs health[0] one point.
						if (actor.team == 1) {
							health[0] -= 1;
						}
                    }
                    break;
                }
                
            	// Leaving the bounds -20 to 1140 on x or -160 to 500 on y removes it.
            	if (projectile.x < -20 || projectile.x > 1140 || projectile.y < -160 || projectile.y > 500) {
            		projectiles.remove(projectile);
            		i--;
            	}
            }
            else if (projectile.type == 9) {
            	// AnimFrame serves as a timer in three phases: 0.05 per update up to 10, which takes
            	// 200 updates at speedFactor 1, then 1 per update up to 20, which takes 10 more,
            	// then release.
            	if (projectile.animFrame < 10) {
            		projectile.animFrame += 0.05f * speedFactor;
            	}
            	else if (projectile.animFrame < 20) {
            		projectile.animFrame += 1f * speedFactor;
            	}
            	else if (projectile.animFrame >= 20) {
            	 	// Once released it moves 20 per update in the sign of velocityX, and animFrame
            	 	// grows 1.7 per update up to a cap of 30.
            	 	projectile.x += 20 * Math.signum(projectile.velocityX) * speedFactor;				
    				projectile.animFrame += 1.7f * speedFactor;    				
            		    				
    				float maxTilt = 30;
    				if (projectile.animFrame > maxTilt) { 
    					projectile.animFrame = maxTilt;
    				}
    				
            		// Setting count to 2 means the release sound plays once, on the first released
            		// update that sees count below 1.
            		if (projectile.count < 1) {
        				playSound(bounceSound);
    					projectile.count = 2;    					
            		}
            		
            	 	for (j = 0; j < actors.size(); j++) {
                    	actor = actors.get(j);                	                    
                        
                        if (projectile.team == actor.team) continue;                                           
                        
                        // A 600 by 295 box centred on the projectile; unlike the other kinds, a
                        // state-4 actor gets no protection here, and only stun or counter 2 does.
                        if (rectsOverlap(projectile.x - 300, projectile.y - 147, 600, 295, actor.x - 40, actor.y - 205, 80, 205)) {
                        	if (actor.stun != 0 || actor.counter == 2) {
                        		break;
                        	} 
                        	 
							actor.stun = 10;
							actor.frame = -5;
							actor.vx += -actor.scale * 15;
							actor.vy += 3;
							actor.jumping = 1;	
							
							int r = random.nextInt(3);						
							playSound(hitSounds[r]);
							
							actor.state = 0; 
							actor.action = 0;
							actor.hitStamp = System.currentTimeMillis();
							
							if (actor.soundStarted == 1 && actor.sound != null && actor.sound.isPlaying()) {
								actor.sound.stop();
								actor.sound.release();
								actor.sound = null;
								actor.soundStarted = 0;
							}
							
							actor.lastHit = System.currentTimeMillis();
							
	                        if (actor.team == 0 && actor.kind != 3) {
	                        	// Damage bands are 8, then 4, then 2.
	                        	health[1] -= 8 / (1 + level / 5); 
	                    		score += 1700;
	                    		break;
	                    	}
	                    	else if (actor.team == 1) {
	                    		health[0] -= 7;
	                    	}
	                    } 
                        break;
                    }

            	}    
            	
            	// until it strikes, the projectile stays in front of its owner
            	if (projectile.animFrame < 20) {
        			for (j = 0; j < actors.size(); j++) {
                    	actor = actors.get(j);                	                    
                        
                        if (projectile.team == actor.team) {
                        	projectile.x = actor.x + actor.scale * 60;
                        	projectile.velocityX = actor.scale;
                        	break;
                        }
                    }
            	}
            	
            	// Once the projectile is far off screen in its travel direction, the owner's state
            	// and counter are reset to 0. This ends counter 2 immunity and frees the owner before
            	// the projectile is dropped.
            	if (projectile.x > 1430 && projectile.velocityX > 0) {
					for (j = 0; j < actors.size(); j++) {
                    	actor = actors.get(j);                    
                        if (projectile.team == actor.team) {
                        	actor.state = 0;
                        	actor.counter = 0;
                        	break;
                        }
                    }
            		projectiles.remove(projectile);
            		i--;            		
            	}
            	else if (projectile.x < -600 && projectile.velocityX < 0) {
            		for (j = 0; j < actors.size(); j++) {
                    	actor = actors.get(j);                    
                        if (projectile.team == actor.team) {
                        	actor.state = 0;
                        	actor.counter = 0;
                        	break;
                        }
                    }
            		projectiles.remove(projectile);
            		i--;            		
            	}
            }
        }
        
        // Particles reuse Sprite fields: x and y act as position, and dx and dy as
        // per-update velocity.
        Sprite particle;

        for (i = 0; i < particles.size(); i++) {
            particle = particles.get(i);

            particle.x += particle.dx * speedFactor;
            particle.y += particle.dy * speedFactor;
            
            // Alpha falls by the rounded-up speedFactor, so a factor of 1.5 costs 2 per update;
            // once it goes below zero the particle is removed.
            particle.alpha -= (int)Math.ceil(1f * speedFactor);

            if (particle.alpha < 0) {
                particles.remove(particle);
                i--;
            }
        }
	}
	
	public void updateCamera() {
		if (state == 4) return;		
		
		int i;		
		// The start values 1121 and -1 lie outside the 0 to 1120 world, so the first actor always
		// replaces both; with no actors they stay, and the view becomes 1121 to -1.
		int minReach = 1121;
		int maxReach = -1;
		int reach;
		int fullW;
		Actor actor;
		
		for (i = 0; i < actors.size(); i++) {
			actor = actors.get(i);
						
			// Each actor gets a 90 pixel margin on each side, so an actor at x 300 covers 210 to
			// 390.
			if (actor.x - 90 < minReach) minReach = roundToInt(actor.x - 90);
			maxReach = actor.x + 90 > maxReach ? roundToInt(actor.x + 90) : maxReach;
		}
		
		// keep an 800 wide view centred on the actors while they fit, else widen it
		if (Math.abs(minReach - maxReach) < 800) {
			// The midpoint decides which world edge anchors the window: 560 is half of the 1120
			// wide world.
			reach = (minReach + maxReach) / 2; 
			
			if (reach <= 560) { 
				// Example: actors spanning 10 to 390 give reach 200, so cameraLeft goes to -200
				// and is clamped to 0, and cameraRight becomes 800.
				cameraLeft = reach - 400;
				if (cameraLeft < 0) cameraLeft = 0;
				cameraRight = cameraLeft + 800;
				if (cameraRight > 1120) cameraRight = 1120;
			}
			else { 
				// Example: reach 900 makes cameraRight 1300, which is clamped to 1120, so
				// cameraLeft becomes 320.
				cameraRight = reach + 400;
				if (cameraRight > 1120) cameraRight = 1120;
				cameraLeft = cameraRight - 800;
				if (cameraRight < 0) cameraLeft = 0;
			}			
		}
		else {
			// When the actors span 800 or more, the view matches their span exactly, for example
			// 50 to 1000 giving a width of 950.
			cameraLeft = minReach;
			cameraRight = maxReach;
		}
		
		fullW = cameraRight - cameraLeft; 				
		// The int width minus 800 is divided by 320f as a float: width 950 gives 150 / 320 * 0.4 +
		// 1 = 1.1875, and width 1120 gives 1.4.
		zoom = (float)((fullW - 800) / 320f) * 0.4f + 1;
	}


	/*
	 * Runs the game's drawing surface: it measures the screen once, shows a loading splash while it
	 * decodes every bitmap and registers every sound, and turns raw touches into tap and hold flags.
	 * onTouchEvent only records the touch position and whether a finger is down. Each call of
	 * updateTouchState turns that into dragState, rightPressed and frameFlag, and handleTouch acts on
	 * frameFlag to pause, resume, leave or fire a power-up. The surface callbacks start a
	 * GameLoopThread when the surface is created, then join it and save progress when it is destroyed.
	 * State is kept in public fields, with actors holding the player at index 0.
	 */
	/**
	 * dragState goes 0 (up), 1 (first update with a finger down), 2 (still down). rightPressed
	 * goes 0, 1 (hold passed 300 ms, for one update only), 2 (still held after that).
	 */
	/**
	 * frameFlag is 1 only on the update right after a release that followed a seen press;
	 * handleTouch acts only when it is 1.
	 */
    /**
     * state 1 is play with power-up buttons, 4 is the pause screen and 5 is leaving with a fade;
     * levelIndex keeps the state that a tap on the pause screen returns to.
     */
    /**
     * Vertical shift applied to the splash canvas and subtracted from touch Y, so touch
     * coordinates match what is drawn.
     */
    /**
     * Setting this to 1 makes the next handleTouch force the pause screen, with levelIndex 2 as
     * the state to resume.
     */
    public StringBuilder textBuffer=new StringBuilder();
    /**
     * List of Actors; handleTouch expects the player at index 0.
     */
    /**
     * When non-null, a tap on the pause screen's centre button resumes play instead of leaving,
     * and resuming recycles this bitmap.
     */
    
    /**
     * Up to 8 of its sounds can play at once, on the music stream.
     */
    // Round sound resources
    // Pain sound resources  
    /**
     * This array and the two below hold R.raw resource IDs, not SoundPool IDs, so they can't be
     * passed to soundPool.play as they are.
     */
	
	/**
	 * Keeps only the first measured size. Later measure passes and surfaceChanged leave
	 * screenWidth and screenHeight alone, so every layout uses the size of the first pass.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    if(screenWidth==0) {
		    screenHeight = getMeasuredHeight();
		    screenWidth = getMeasuredWidth();
	    }
	}
	
    /**
     * Back only sets backPressed and returns true, so the system's default back handling never
     * runs; other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        boolean result = true;
        if (msg.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
        } else {           
            result = super.onKeyDown(keyCode, msg);
        }
        return result;
    }
	
	/**
	 * Records the latest position and sets touching for every action except ACTION_UP and
	 * ACTION_CANCEL. Always
	 * returns true, so the whole gesture keeps coming to this view.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
	    int action = event.getAction();
        touchX=(int)event.getX();
        // Removing scrollOffset maps screen Y into the translated drawing space, e.g. a touch at
        // 500 with offset 20 is treated as 480.
        touchY=(int)event.getY()-scrollOffset;
        touching=true;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) touching=false;

        return true;
    }
	
    /**
     * Draws one splash frame first, so something shows while the slow decoding runs. The surface
     * must already exist: if lockCanvas returns null the splash is skipped but loading still goes
     * on. screenWidth and screenHeight should be measured before this call, because the splash is
     * centred with them.
     */
    public void loadAssets() {
        Resources res = getContext().getResources();
        // Draw the loading screen
        Canvas canvas = null;
        // inScaled false turns off BitmapFactory's density scaling for any decode that uses these
        // options.
        options=new BitmapFactory.Options();
        options.inScaled=false;
        // Decoded before the paints because the splash needs it; it is recycled at the end since
        // nothing else keeps it.
        Bitmap bitmap = this.loadBitmapScaled(res, R.drawable.logo,1,1);
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(self.scaleByDisplay(18,2));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setAntiAlias(true);   
        
         canvas=null;
        try {
			// Holding the holder's monitor while drawing keeps any code synchronized on the same
			// holder out until the frame is posted.
			canvas = surfaceHolder.lockCanvas(null);
            if (canvas != null) {
                synchronized (surfaceHolder) {
                    if (scrollOffset > 0) {
                        canvas.translate(0, scrollOffset);
                        canvas.clipRect(0, 0, screenWidth, screenHeight);
                    }
                    canvas.drawColor(Color.BLACK);

                    canvas.drawBitmap(bitmap, self.screenWidth / 2 - bitmap.getWidth() / 2, self.screenHeight / 2 - bitmap.getHeight() / 2 - self.scaleByDisplay(20,2), null);
                    String text2 = "LOADING";
                    float textWidth2 = textPaint.measureText(text2);
        			canvas.drawText(text2, screenWidth / 2 - textWidth2 / 2,screenHeight-self.scaleByDisplay(5,2), textPaint);
                }
            }
        } finally {
            // Posting in finally keeps the surface from staying locked if drawing throws.
            if (canvas != null) 
            	surfaceHolder.unlockCanvasAndPost(canvas);
        }
        fadePaint = new Paint();
        textPaint2 = new Paint();
        textPaint2.setColor(Color.WHITE);
        textPaint2.setTextSize(self.scaleByDisplay(24,2));
        textPaint2.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint2.setAntiAlias(true);
        largeTextPaint = new Paint();
        largeTextPaint.setColor(Color.argb(255,215,215,215));
        largeTextPaint.setTextSize(self.scaleByDisplay(56,2));
        largeTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        largeTextPaint.setAntiAlias(true);
        basePaint = new Paint();
        basePaint.setFilterBitmap(true);

    	this.menuBack=this.loadScaledBitmap(res,R.drawable.menuback);
    	this.coinImage=this.loadBitmapScaled(res,R.drawable.soundimg,1,1);
    	this.civicLogo=this.loadBitmapScaled(res,R.drawable.civiclogo,1,1);
    	this.heartImage=this.loadBitmapScaled(res,R.drawable.keyhighlight,1,1);
    	this.doorImage=this.loadScaledBitmap(res,R.drawable.levelselectback);
    	this.busSprite=this.loadBitmapScaled(res,R.drawable.citymarker,1,1);
    	this.playerSpriteTwo=this.loadBitmapScaled(res,R.drawable.rcitymarker,1,1);
    	this.obamaCityMarker=this.loadBitmapScaled(res,R.drawable.bcitymarker,1,1);
    	this.airplane=this.loadBitmapScaled(res,R.drawable.airplane,1,1);
    	this.bottomBarImage=this.loadBitmapScaled(res,R.drawable.transitionbar,1,1);
    	this.busImage=this.loadBitmapScaled(res,R.drawable.pausebutton,1,1);

        // reverseOrder is only a running index. dustFrames is filled from powerup5 down to
        // powerup2, so index 0 holds powerup5.
        int reverseOrder = 0;
        dustFrames =new Bitmap[4];
        dustFrames[reverseOrder] = this.loadBitmapScaled(res, R.drawable.powerup5,1,1);
        reverseOrder++;
        dustFrames[reverseOrder] = this.loadBitmapScaled(res, R.drawable.powerup4,1,1);
        reverseOrder++;
        dustFrames[reverseOrder] = this.loadBitmapScaled(res, R.drawable.powerup3,1,1);
        reverseOrder++;
        dustFrames[reverseOrder] = this.loadBitmapScaled(res, R.drawable.powerup2,1,1);
        reverseOrder = 0; 

        // Load round animation frames
        roundFrames = new Bitmap[3];
        roundFrames[0] = this.loadBitmapScaled(res, R.drawable.round1,1,1);
        roundFrames[1] = this.loadBitmapScaled(res, R.drawable.round2,1,1);
        roundFrames[2] = this.loadBitmapScaled(res, R.drawable.round3,1,1);

        // Load bars
        this.healthBarFrame = this.loadBitmapScaled(res, R.drawable.leftlifebar,1,1);
        this.rightBarFrame = this.loadBitmapScaled(res, R.drawable.rightlifebar,1,1);

        this.badgeOne=this.loadBitmapScaled(res, R.drawable.obamalogo,1,1);
        this.badgeTwo=this.loadBitmapScaled(res, R.drawable.romneylogo,1,1);
        this.flagImage=this.loadBitmapScaled(res, R.drawable.wins,1,1);
        this.debateLogo = this.loadBitmapScaled(res, R.drawable.debatelogo,1,1);
        this.menuButton=this.loadBitmapScaled(res, R.drawable.quitbutton,1,1);
        this.birdBitmap=this.loadBitmapScaled(res, R.drawable.playerbase,1,1);
        this.cloudBitmap=this.loadBitmapScaled(res, R.drawable.genprojectile,1,1);
        this.logoImage=this.loadBitmapScaled(res, R.drawable.healthcarelaw,1,1);
        this.cloudImage=this.loadBitmapScaled(res, R.drawable.paulryanplan,1,1);
        this.groundImage=this.loadBitmapScaled(res, R.drawable.milliontax,1,1);
        this.missile=this.loadBitmapScaled(res, R.drawable.missle,1,1);
		this.arnoldFrames=new Bitmap[3];
		arnoldFrames[reverseOrder]=this.loadBitmapScaled(res, R.drawable.flame1,1,1);
        reverseOrder++;
        arnoldFrames[reverseOrder]=this.loadBitmapScaled(res, R.drawable.flame2,1,1);
        reverseOrder++;
        arnoldFrames[reverseOrder]=this.loadBitmapScaled(res, R.drawable.flame3,1,1);
		this.boatBitmap = this.loadBitmapScaled(res, R.drawable.oilstorm,1.93,1.97);
		this.civilianFrames=new Bitmap[4];
        reverseOrder = 0; // Reset counter
        civilianFrames[reverseOrder] = this.loadBitmapScaled(res, R.drawable.fireball1,1,1);
        reverseOrder++;
        civilianFrames[reverseOrder] = this.loadBitmapScaled(res, R.drawable.fireball2,1,1);
        reverseOrder++;
        civilianFrames[reverseOrder] = this.loadBitmapScaled(res, R.drawable.fireball3,1,1);
        reverseOrder++;
        civilianFrames[reverseOrder] = this.loadBitmapScaled(res, R.drawable.fireball4,1,1);
        this.arnoldBeam=this.loadBitmapScaled(res, R.drawable.arnoldbeam,1,1);
        this.characterFramesB=new Bitmap[4];
        reverseOrder = 0; // Reset counter
        // The character frame sets are loaded with factors 0.75 instead of the 1,1 used for most
        // other images.
        characterFramesB[reverseOrder] = this.loadBitmapScaled(res, R.drawable.romneyprofile,0.75,0.75);
        reverseOrder++;
        characterFramesB[reverseOrder] = this.loadBitmapScaled(res, R.drawable.romneyfront,0.75,0.75);
        reverseOrder++;
        characterFramesB[reverseOrder] = this.loadBitmapScaled(res, R.drawable.romneyfronto,0.75,0.75);
        reverseOrder++;
        characterFramesB[reverseOrder] = this.loadBitmapScaled(res, R.drawable.romneyhit,0.75,0.75);
        this.characterFramesA=new Bitmap[4];
        reverseOrder = 0; // Reset counter
        characterFramesA[reverseOrder] = this.loadBitmapScaled(res, R.drawable.obamaprofile,0.75,0.75);
        reverseOrder++;
        characterFramesA[reverseOrder] = this.loadBitmapScaled(res, R.drawable.obamafront,0.75,0.75);
        reverseOrder++;
        characterFramesA[reverseOrder] = this.loadBitmapScaled(res, R.drawable.obamafronto,0.75,0.75);
        reverseOrder++;
        characterFramesA[reverseOrder] = this.loadBitmapScaled(res, R.drawable.obamahit,0.75,0.75);
        this.arnoldFrames2=new Bitmap[3];
        reverseOrder = 0; // Reset counter
        arnoldFrames2[reverseOrder] = this.loadBitmapScaled(res, R.drawable.arnoldprofile,0.75,0.75);
        reverseOrder++;
        arnoldFrames2[reverseOrder] = this.loadBitmapScaled(res, R.drawable.arnoldfront,0.75,0.75);
        reverseOrder++;
        arnoldFrames2[reverseOrder] = this.loadBitmapScaled(res, R.drawable.arnoldfronto,0.75,0.75);
        this.birdsFrames=new Bitmap[3];
        reverseOrder = 0; // Reset counter
        birdsFrames[reverseOrder] = this.loadBitmapScaled(res, R.drawable.birdsframe1,1,1);
        reverseOrder++;
        birdsFrames[reverseOrder] = this.loadBitmapScaled(res, R.drawable.birdsframe2,1,1);
        reverseOrder++;
        birdsFrames[reverseOrder] = this.loadBitmapScaled(res, R.drawable.birdsframe3,1,1);
        this.bulletFrames=new Bitmap[3];
        reverseOrder = 0;
        bulletFrames[reverseOrder] = this.loadBitmapScaled(res, R.drawable.crowd1,1,1);
        reverseOrder++;
        bulletFrames[reverseOrder] = this.loadBitmapScaled(res, R.drawable.crowd2,1,1);
        reverseOrder++;
        bulletFrames[reverseOrder] = this.loadBitmapScaled(res, R.drawable.crowd3,1,1);
        // Animations and sounds are loaded after every bitmap above, and the splash logo is freed
        // only once loading is done.
        this.loadAnimations(res);
        this.loadSounds();  
        bitmap.recycle();
        System.gc();
    }
    
	public void loadSounds() {
	    // SoundPool.load returns an ID at once and decodes in the background, so a play right
	    // after loading may be silent until decoding finishes.
	    clickSoundId = this.soundPool.load(CivicIncivility.activity, R.raw.click, 1);
	    selectSoundId = this.soundPool.load(CivicIncivility.activity, R.raw.selectsound, 1);
	    airplaneSoundId = this.soundPool.load(CivicIncivility.activity, R.raw.airplane, 1);
	    roundSoundIds[0] = this.soundPool.load(CivicIncivility.activity, R.raw.round1, 1);
	    roundSoundIds[1] = this.soundPool.load(CivicIncivility.activity, R.raw.round2, 1);
	    roundSoundIds[2] = this.soundPool.load(CivicIncivility.activity, R.raw.round3, 1);
	    endRoundSoundId= this.soundPool.load(CivicIncivility.activity, R.raw.endround, 1);
	    debateSoundId = this.soundPool.load(CivicIncivility.activity, R.raw.debate, 1);
	    yesWeCanSoundId = this.soundPool.load(CivicIncivility.activity, R.raw.yeswecan, 1);
	    weCannotLoseSoundId = this.soundPool.load(CivicIncivility.activity, R.raw.wecannotlose, 1);
	    loseSoundId = this.soundPool.load(CivicIncivility.activity, R.raw.lose, 1);
	    action2SoundId = this.soundPool.load(CivicIncivility.activity, R.raw.action2, 1);
	    // Pain sound effects
	    hitSounds[0] = this.soundPool.load(CivicIncivility.activity, R.raw.pain1, 1);
	    hitSounds[1] = this.soundPool.load(CivicIncivility.activity, R.raw.pain2, 1);
	    hitSounds[2] = this.soundPool.load(CivicIncivility.activity, R.raw.pain3, 1);
	    this.chimeSoundId = this.soundPool.load(CivicIncivility.activity, R.raw.chime, 1);
	    this.bounceSound = this.soundPool.load(CivicIncivility.activity, R.raw.burst, 1);
	    this.missileSoundId = this.soundPool.load(CivicIncivility.activity, R.raw.powerup, 1);
	    // Both taunt arrays are filled in step for indexes 0 to 9; obamaTauntIds has an eleventh
	    // entry, at index 10.
	    this.levelStars[0] = R.raw.romneytaunt1;
	    this.obamaTauntIds[0]=R.raw.obamataunt1;
	    this.levelStars[1] = R.raw.romneytaunt2;
	    this.obamaTauntIds[1]=R.raw.obamataunt2;
	    this.levelStars[2] = R.raw.romneytaunt3;
	    this.obamaTauntIds[2]=R.raw.obamataunt3;
	    this.levelStars[3] = R.raw.romneytaunt4;
	    this.obamaTauntIds[3]=R.raw.obamataunt4;
	    this.levelStars[4] = R.raw.romneytaunt5;
	    this.obamaTauntIds[4]=R.raw.obamataunt5;
	    this.levelStars[5] = R.raw.romneytaunt6;
	    this.obamaTauntIds[5]=R.raw.obamataunt6;
	    this.levelStars[6] = R.raw.romneytaunt7;
	    this.obamaTauntIds[6]=R.raw.obamataunt7;
	    this.levelStars[7] = R.raw.romneytaunt8;
	    this.obamaTauntIds[7]=R.raw.obamataunt8;
	    this.levelStars[8] = R.raw.romneytaunt9;
	    this.obamaTauntIds[8]=R.raw.obamataunt9;
	    this.levelStars[9] = R.raw.romneytaunt10;
	    this.obamaTauntIds[9]=R.raw.obamataunt10;
	    // Index 10 exists only in obamaTauntIds, so code picking a taunt by the same index in both
	    // arrays must stay below 10 for levelStars.
	    this.obamaTauntIds[10]=R.raw.obamataunt11;
	    this.achievementIds[0]=R.raw.arnoldtaunt1;
	    this.achievementIds[1]=R.raw.arnoldtaunt2;
	    this.achievementIds[2]=R.raw.arnoldtaunt3;
    }
	
    public void handleTouch() {
    	// A pending errorCode forces the pause screen before the tap itself is looked at. Any
    	// actor whose music is playing with soundStarted 1 is stopped and released, and background
    	// music is only paused so it can resume.
    	if (this.errorCode == 1 ) {
    		this.errorCode = 0;
    		this.levelIndex = 2;
    		this.state = 4;
    		// Stop all playing actor sounds
    		for (int i = 0; i < actors.size(); i++) {
    			Actor ent = (Actor) actors.get(i);
    			if (ent.soundStarted == 1 && ent.sound != null && ent.sound.isPlaying()) {
    				ent.soundStarted = 0;
    				ent.sound.stop();
    				ent.sound.release();
    				ent.sound = null;
    			}
    		}
    		if (this.backgroundMusic != null) this.backgroundMusic.pause();
    	}
    	// Nothing runs unless updateTouchState has just seen a release, so holding a finger down
    	// never triggers a button.
    	if (this.frameFlag==1) {
    		if (this.state != 4) {
	    	// Pause button
	    	if (isPointInRect(self.scaleByDisplay(8,1), self.scaleByDisplay(401,2), self.scaleByDisplay(77,1), self.scaleByDisplay(76,2), touchX, touchY)) { 

	            // The running state is saved in levelIndex so the resume branch can restore it.
	            this.levelIndex = this.state;
	            this.state = 4;	            
	            // Actor music is released rather than paused, so it cannot resume. Only the
	            // background player survives to be started again.
	            for (int i = 0; i < actors.size(); i++) {
	                Actor ent = (Actor) actors.get(i);
	                if (ent.soundStarted == 1 && ent.sound != null && ent.sound.isPlaying()) {
	                    ent.soundStarted = 0;
	                    ent.sound.stop();
	                    ent.sound.release();
	                    ent.sound = null;
	                }
	            }
	            if (this.backgroundMusic != null) this.backgroundMusic.pause();
			}
	    	// Power-up buttons: the tier reached depends on the level and the bonus collected
	    	Actor player = (Actor) this.actors.get(0);
	    	// Five buttons sit in a row from scaled x 743 leftwards, and each step left costs one
	    	// tier less. The thresholds are 48, 119, 192, 265 and 340 for actions 10 to 14 on kind
	    	// 1 and 15 to 18 on kind 2. For example, at level 3 with bonus 150, the 743 button
	    	// needs 192 and does nothing, while the 671 button needs 119 and sets action 11 or 16.
	    	if (this.state== 1&&player.state<10) {
	    		 // Only at level 5 or more with bonus 340 does this button give the top tier,
	    		 // action 14, which is set whatever the kind. This method compares bonus but never
	    		 // lowers it.
	    		 if (isPointInRect(self.scaleByDisplay(743,1), self.scaleByDisplay(414,2), self.scaleByDisplay(49,1), self.scaleByDisplay(49,2), touchX, touchY)) {
    				if (this.level >= 5&& this.bonus>=340) {
    					((Actor) actors.get(0)).action=14;
       				}else if(this.level ==4&&this.bonus>=265) {
    					player = (Actor) this.actors.get(0);
    					if(player.kind==1){player.action=13;}
    	    			if(player.kind==2){player.action=18;}
    				}else if(this.level ==3&&this.bonus>=192) {
    					player = (Actor) this.actors.get(0);
    					if(player.kind==1){player.action=12;}
    	    			if(player.kind==2){player.action=17;}
    				}else if(this.level <=2&&this.bonus>=119) {
    					player = (Actor) this.actors.get(0);
    					if(player.kind==1){player.action=11;}
    	    			if(player.kind==2){player.action=16;}
    				}
    		    }else if (isPointInRect(self.scaleByDisplay(671,1), self.scaleByDisplay(414,2), self.scaleByDisplay(49,1), self.scaleByDisplay(49,2), touchX, touchY)) { 
    		    	if (this.level >= 5 &&this.bonus >=265) {
	    				player = (Actor) this.actors.get(0);
						if(player.kind==1){player.action=13;}
		    			if(player.kind==2){player.action=18;}
    		    	}
    		    	else if (this.level ==4&&this.bonus >=192) {
	    				player = (Actor) this.actors.get(0);
						if(player.kind==1){player.action=12;}
		    			if(player.kind==2){player.action=17;}
    		    	}
	    			else if (this.level ==3&&this.bonus >=119) {
	    				player = (Actor) this.actors.get(0);
	    				if(player.kind==1){player.action=11;}
		    			if(player.kind==2){player.action=16;}
	    			}
	    			else if (this.level<=2&&this.bonus >=48) {
	    				player = (Actor) this.actors.get(0);
	    				if(player.kind==1){player.action=10;}
		    			if(player.kind==2){player.action=15;}
	    			}
	    		}else if (isPointInRect(self.scaleByDisplay(597,1), self.scaleByDisplay(414,2), self.scaleByDisplay(49,1), self.scaleByDisplay(49,2), touchX, touchY)) { 
	    			if (this.level >= 5&&this.bonus >=192) {
						player = (Actor) this.actors.get(0);
						if(player.kind==1){player.action=12;}
	    				if(player.kind==2){player.action=17;}
	    			}
	    			else if (this.level ==4&&this.bonus >=119) {
						player = (Actor) this.actors.get(0);
						if(player.kind==1){player.action=11;}
		    			if(player.kind==2){player.action=16;}
	    			}
	    			else if (this.level==3&&this.bonus >=48) {
						player = (Actor) this.actors.get(0);
						if(player.kind==1){player.action=10;}
		    			if(player.kind==2){player.action=15;}
	    			}
	    		}else if (isPointInRect(self.scaleByDisplay(526,1), self.scaleByDisplay(414,2), self.scaleByDisplay(49,1), self.scaleByDisplay(49,2), touchX, touchY)) { 
	    			if (this.level >= 5&&this.bonus >=119) {
	    				player = (Actor) this.actors.get(0);
	    				if(player.kind==1){player.action=11;}
		    			if(player.kind==2){player.action=16;}
	    			}
	    			else if (this.level==4&&this.bonus >=48) {
	    				player = (Actor) this.actors.get(0);
	    				if(player.kind==1){player.action=10;}
		    			if(player.kind==2){player.action=15;}
	    			}
	    		}else if (isPointInRect(self.scaleByDisplay(452,1), self.scaleByDisplay(414,2), self.scaleByDisplay(49,1), self.scaleByDisplay(49,2), touchX, touchY)) {
	    			if (this.level >= 5&&this.bonus >=48) {
	    				player = (Actor) this.actors.get(0);
	    				if(player.kind==1){player.action=10;}
		    			if(player.kind==2){player.action=15;}
	    			}
	    		}
            }
    		}
    		else {
    			int buttonWidth2 = 200;
	            int buttonHeight2 = 70;
	            int buttonY2 = 410;
	            // The 200-wide button is centred by taking half its scaled width from the screen
	            // centre, and it sits at scaled y 410 with height 70.
	            int menuHomeX = self.screenWidth / 2 - self.scaleByDisplay(buttonWidth2 / 2,1);
	            
		    	// Centre button leaves with a fade; any other tap resumes the game
		    	if (isPointInRect(menuHomeX, self.scaleByDisplay(buttonY2,2),self.scaleByDisplay(buttonWidth2,1), self.scaleByDisplay(buttonHeight2,2),touchX, touchY) && currentBitmap == null) {
		    		// Going to state 5 with fadeDirection -1 and fadeAlpha 1 starts a fade out
		    		// from full opacity.
		    		playSound(this.clickSoundId);
					this.state=5;
		        	this.fadeDirection = -1;
		        	this.fadeAlpha = 1;
		    		// buttonStates[0] is lowered only from 2 to 1; other values are left as they
		    		// are.
		    		if (this.buttonStates[0] == 2) {
		        	   this.buttonStates[0] = 1;
		           }
		    	} else{
		    		// Any other tap resumes. startTime is reset so time spent paused is not
		    		// counted from the old start, and a pause forced by errorCode returns to state
		    		// 2.
		    		this.state = this.levelIndex;
		    		this.startTime= System.currentTimeMillis();
		    		if ( this.backgroundMusic !=null)  this.backgroundMusic.start();
		    		if (this.currentBitmap != null) {
		        		this.currentBitmap.recycle();
		        		this.currentBitmap = null;
		    		}
		    	}
		    }     
    	}
    }
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
        // A new thread is made only when none exists. surfaceDestroyed clears it, because a
        // finished Java Thread cannot be started again.
        if (gameThread == null) gameThread = new GameLoopThread(this);
        bonusCount = 0;
        // our surface is created, kick off the game-loop thread
        gameThread.start();  

    }

	@Override
    public void surfaceDestroyed(SurfaceHolder holder) { 
        // surface is destroyed, so thread should be stopped
        boolean retry = true;
        // Set before the join, while surfaceCreated resets it to 0.
        bonusCount = 1;
        // The join is retried after each interruption, so this method only returns once the loop
        // thread has ended.
        while (retry) {
            try {
            	gameThread.join();
                retry = false;
            } catch (InterruptedException e) {
                // we will try it again and again...
            }
        }
        // Progress is saved only after the loop thread has stopped, then the reference is cleared
        // so the next surfaceCreated builds a new thread.
        this.saveProgress();    
        gameThread=null;
    }
    
    // Tracks press, hold (longer than 300 ms) and release; frameFlag is set on the update after a release
       public void updateTouchState() {
    	// If a finger goes down and up between two calls, touching is already false here and
    	// dragState is still 0, so frameFlag stays 0 and that tap is lost.
    	if (touching) { 
			frameFlag = 0;
			// This check comes before the 0 to 1 step, so dragState stays 1 for exactly one call.
			if (dragState == 1) dragState = 2;
			if (dragState == 0) {
				dragState = 1;
				lastTime = System.currentTimeMillis();
			}
			
			if (rightPressed == 1) rightPressed = 2;
			// The hold is timed from the first press update. For example, with a press seen at t =
			// 0 and calls every 16 ms, the first call past 300 ms sets 1 and the next call sets 2.
			if (rightPressed == 0 && dragState == 2) {
				if (System.currentTimeMillis() - lastTime > 300) {
					rightPressed = 1;
				}
			}			
		} else {
			// Cleared on every call, so a release raises frameFlag for just one update.
			frameFlag = 0;
			if (dragState > 0) frameFlag = 1;
			dragState = 0;
			rightPressed = 0;
		} 
    }

	/**
	 * Size changes are ignored; the layout keeps the size taken in onMeasure.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	

	}
}
