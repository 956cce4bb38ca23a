package com.welrozo.civicincivility;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.DataInputStream;
import java.io.InputStream;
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
	public int canvasOffsetX;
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
	public GameLoopThread gameloopthread;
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
	public float speedFactor = 1;
	public float angle = 0;
	public int number = 0;
	public int drawMode = 1;
	public int errorCode = 0;
	public StringBuilder sb = new StringBuilder();
	public Matrix matrix = new Matrix();
	public ArrayList actors = new ArrayList<>();
	public ArrayList bullets = new ArrayList<>();
	public ArrayList particles = new ArrayList<>();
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
		originalCopy.recycle();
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
				if (bmp==null) {
					aBitmap = null;
				} else {
					aBitmap = Bitmap.createScaledBitmap(bmp, width, height, true);
					bmp.recycle();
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
					lineOutput.trim();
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
			bullets.clear();

			actorObj = new Actor(this);
			actorObj.posX = 150;
			actorObj.posY = 370;
			if (characterChoice==1) {
				actorObj.type=1;
			} else {
				actorObj.type=2;
			}
			actorObj.team=1;
			actorObj.spawnTime = System.currentTimeMillis();
			actors.add(actorObj);

			actorObj2 = new Actor(this);
			actorObj2.posX = 970;
			actorObj2.posY = 370;
			if (characterChoice==1) {
				actorObj2.type=2;
			} else {
				actorObj2.type=1;
			}
			actorObj2.team=0;
			actorObj2.spawnTime = System.currentTimeMillis();
			actors.add(actorObj2);

		} else {

			actorObj2 = new Actor(this);

			for (int a=0; a<actors.size(); a++) {
				actorObj = (Actor) actors.get(a);
				if (actorObj.team==0) {
					actorObj2.posX = actorObj.posX + actorObj.direction * 200;
					actorObj2.direction = actorObj.direction;
					break;
				}
			}

			//adjust actor if near edge of screen
			if (actorObj2.posX - 90 < 0) {
				actorObj2.posX = 90;
			}
			if (actorObj2.posX + 90 > 1120) {
				actorObj2.posX = 1030;
			}
			actorObj2.posY = -160;
			actorObj2.scale = -1;
			actorObj2.kind=1;
			actorObj2.type=3;
			actorObj2.team=0;
			actorObj2.spawnTime = System.currentTimeMillis();
			actorObj2.phase = playMedia(R.raw.arnoldintro);
			actorObj2.soundEnabled=1;
			if (muted==1) {
				actorObj2.soundEnabled=0;
			}
			actors.add(actorObj2);
		}
	}
	
	public void openStoreLink(int linkType, String link) {

		if (linkType==1) {
		
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.example.firstapp"));
			intent.addFlags(0x80000);
			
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
			intent.addFlags(0x80000);
			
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
			intent.addFlags(0x10000000);
			CivicIncivility.activity.startActivity(intent);
		}													
	}

    
}
