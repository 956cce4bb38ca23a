/*
 * Runs a menu screen and the in-match presentation of a two-sided, round-based game drawn on a
 * SurfaceView. runGameLoop owns a blocking draw loop for the menu: intro music, a sliding logo
 * banner and a fade-in, then taps that leave the loop by setting screenMode or runState. During a
 * match, updateRound advances a state machine held in state (2 countdown and refill, 1 play, 3
 * round end, 5 match end, 4 paused) and drawHud paints bars, flags and score from the same public
 * fields. All methods share these fields, so their values carry over between calls. saveProgress
 * writes mute flags, screen mode and score-derived floats to a private file.
 */
package com.welrozo.civicincivility;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

public class Game extends SurfaceView implements SurfaceHolder.Callback{
	public GameLoopThread gameLoopThread;
	public Paint textPaint;
	public Paint fadePaint;
	public Paint hudPaint;
	public Paint largeTextPaint;
	private SurfaceHolder surfaceHolder=getHolder();
	public final Game self=this;
	public int screenWidth;
	public int screenHeight;
	public long lastTime;
	public int frameFlag;
	public int touchX;
	public int touchY;
	/**
	 * Set to 1 elsewhere to make runGameLoop stop and remember gamePhase 1; runGameLoop sets it to
	 * 2 on the exit tap or on back.
	 */
	public int runState=0;
	public int bonus;
	public int gamePhase=0;
	public boolean backPressed=false;
	public int scrollOffset=0;
	/**
	 * runGameLoop sets 3 or 4 from menu taps before returning; saveProgress persists it, and at 2
	 * it makes saveProgress use levelIndex2 as the score.
	 */
	public int screenMode=1;
	/**
	 * 0 means sound on, 1 means off; toggled with 1-muted and also forced on by a silent or
	 * vibrate ringer at menu start.
	 */
	public int muted=0;
	public int sfxVolume=1;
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
			dout.write(sfxVolume);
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
	public int level=1;
	public int score;
   public float speedFactor=1;
	/**
	 * Both edges are inclusive: a rect at x 10 with width 5 accepts touch x from 10 through 15.
	 */
	public boolean isPointInRect(int rectx,int recty,int rectwidth,int rectheight,int touchx,int touchy) {
		if ((touchx>=rectx && touchx<=(rectx+rectwidth))&&
		(touchy>=recty && touchy<=(recty+rectheight))) { return true; }
		return false;
		}
	public ArrayList actors=new ArrayList();
	public ArrayList projectiles=new ArrayList();
	public long startTime;
	public Random random=new Random();
	public Bitmap civicLogo;
	public int bannerY=-210;
	public Bitmap menuBack;
	public int characterChoice=0;
	//Game Variables
	public int difficulty;
	public int levelIndex2=0;
	public int[] buttonStates=new int[2];
	public float[] health=new float[2];
	public float[] healthDisplay=new float[2];
	public int state;
	public Bitmap bottomBarImage;
	public Bitmap healthBarFrame;
	public Bitmap rightBarFrame;
	public Bitmap busImage;
	public Bitmap coinImage;
	public String message;
	public Bitmap badgeOne;
	public Bitmap badgeTwo;
	public Bitmap flagImage;
	public Bitmap menuButton;
	public float hueAngle=0;
	public int comboCount;
	public Bitmap debateLogo;
	public int bannerShown;
	public int challengerMode=0;
	public int timerSeconds;
	public int endRoundSoundId;
	public int loseSound;
	public Bitmap[] dustFrames;
	public Bitmap[] roundFrames;
	public Bitmap scratchBitmap;
	public Bitmap currentBitmap=null;
	public int fadeDirection;
	public float fadeAlpha;
	public int clickSoundId;
	public int debateSoundId;
	public int highlightIndex=0;
	public int auxState;
	public SoundPool soundPool=new SoundPool(8,AudioManager.STREAM_MUSIC,0);
	public int[] roundSoundIds=new int[3];
	public MediaPlayer menuMusic=null;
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
			
			} catch (Exception e) { pr=null; }
		return pr;
		}
	public void runGameLoop() {
		MediaPlayer introMusic=null;
		// Runs only on the first entry, when the banner is still at its start position: settings
		// are loaded, or written as defaults if loading fails.
		if (bannerY==-210 && gamePhase==0) {
		if (!loadSettings()) { saveProgress(); }
		muted=0;
		AudioManager mgr=(AudioManager)CivicIncivility.activity.getSystemService(getContext().AUDIO_SERVICE);
		// The ringer check runs after loading settings, so a silent or vibrate phone overrides the
		// stored mute flag.
		if (mgr.getRingerMode()==AudioManager.RINGER_MODE_VIBRATE || mgr.getRingerMode()==AudioManager.RINGER_MODE_SILENT) { muted=1; }
		fadeAlpha=0; fadeDirection=1;
		introMusic=playMusic(R.raw.intro,1f);
		}
		if (menuMusic==null) { menuMusic=playMusic(R.raw.menumusic,0f); }
		boolean acting = true;
		Canvas c = null;
		long bannerTime=System.currentTimeMillis();
		// Returning from a match skips the banner by placing it at its resting position 12.
		if (gamePhase==1) { gamePhase=0; bannerY=12; }
		MediaPlayer bannerMusic=null;
		while (acting) {
			if (runState==1) { gamePhase=1; break; }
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
					if (bannerY==-210) { bannerMusic=playMusic(R.raw.transmenu,1f); }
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
					runState=2; saveProgress(); acting=false; }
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
						menuMusic=playMusic(R.raw.menumusic,0f); }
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
			if (backPressed) { acting=false; runState=2; break; }
			}
		// Menu music is released only when leaving for a match, through runState 1; the other
		// exits keep it playing.
		if (runState==1 && menuMusic!=null) {
			menuMusic.stop(); menuMusic.release(); menuMusic=null;
			}
		// The intro and banner players are locals, so they are released on every exit path.
		if (introMusic!=null) { introMusic.stop(); introMusic.release(); }
		if (bannerMusic!=null) { bannerMusic.stop(); bannerMusic.release(); }
		}
	public void drawHud(Canvas g) {
		hudPaint.setColor(Color.BLACK);
		fillRect(g,0,scaleByDisplay(400,2),screenWidth,screenHeight-scaleByDisplay(400,2),hudPaint);
	g.drawBitmap(busImage,scaleByDisplay(9,1),scaleByDisplay(402,2),null);
	g.drawBitmap(bottomBarImage,0,scaleByDisplay(390,2),null);
	// hueAngle advances 0.8 per frame times speedFactor and stays put while paused (state 4).
	// Cosine keeps the green channel between 31 and 151: hue 0 gives 151 and hue 180 gives 31.
	if (state!=4) { hueAngle+=0.8f*speedFactor; }
	if (hueAngle>360) { hueAngle=0; }
	hudPaint.setColor(Color.argb(255,255,roundToInt((cosDeg(hueAngle)*60))+91,1));
	// The bonus bar width comes from bonus. Its frame depends on level: 5 and above uses
	// dustFrames[0], 4 uses [1], 3 uses [2], and 2 or below uses [3].
	if (level>=5) {
		int borderSize=dustFrames[0].getWidth();
		fillRect(g,scaleByDisplay(792,1)-borderSize,scaleByDisplay(414,2),scaleByDisplay(bonus,1),scaleByDisplay(49,2),hudPaint);
		g.drawBitmap(dustFrames[0],scaleByDisplay(792,1)-borderSize,scaleByDisplay(413,2),null); }
	else if (level==4) {
		int borderSize=dustFrames[1].getWidth();
		fillRect(g,scaleByDisplay(792,1)-borderSize,scaleByDisplay(414,2),scaleByDisplay(bonus,1),scaleByDisplay(49,2),hudPaint);
		g.drawBitmap(dustFrames[1],scaleByDisplay(792,1)-borderSize,scaleByDisplay(413,2),null); }
	else if (level==3) {
		int borderSize=dustFrames[2].getWidth();
		fillRect(g,scaleByDisplay(792,1)-borderSize,scaleByDisplay(414,2),scaleByDisplay(bonus,1),scaleByDisplay(49,2),hudPaint);
		g.drawBitmap(dustFrames[2],scaleByDisplay(792,1)-borderSize,scaleByDisplay(413,2),null); }
	else if (level<=2) {
		int borderSize=dustFrames[3].getWidth();
		fillRect(g,scaleByDisplay(792,1)-borderSize,scaleByDisplay(414,2),scaleByDisplay(bonus,1),scaleByDisplay(49,2),hudPaint);
		g.drawBitmap(dustFrames[3],scaleByDisplay(792,1)-borderSize,scaleByDisplay(413,2),null); }
	int leftBarWidth=healthBarFrame.getWidth();
	hudPaint.setColor(Color.RED);
	// Health is clamped at 0 so the bars never get a negative width.
	if (health[0]<0) { health[0]=0; }
	if (health[1]<0) { health[1]=0; }
	// The red bar shows healthDisplay lagging behind health. It shrinks by 0.1 plus a twentieth of
	// the gap per frame: display 80 and health 40 become 80-0.1-2 = 77.9.
	if (healthDisplay[0]>health[0]) {
		fillRect(g,scaleByDisplay(386,1)-leftBarWidth,scaleByDisplay(11,2),roundToInt(scaleByDisplay(360,1)*(healthDisplay[0]/100)),scaleByDisplay(12,2),hudPaint);
		if (state!=4) { healthDisplay[0]=healthDisplay[0]-0.1f*speedFactor-((healthDisplay[0]-health[0])/20)*speedFactor; } }
	if (healthDisplay[1]>health[1]) {
	// The right bar's x is its right end minus its width, so it empties toward the right while the
	// left bar empties toward the left. At 100 health each spans the full scaled 360.
	fillRect(g,scaleByDisplay(414,1)+leftBarWidth-roundToInt(scaleByDisplay(360,1)*healthDisplay[1]/100),scaleByDisplay(11,2),roundToInt(scaleByDisplay(360,1)*healthDisplay[1]/100),scaleByDisplay(12,2),hudPaint);
	if (state!=4) { healthDisplay[1]=healthDisplay[1]-0.1f*speedFactor-((healthDisplay[1]-health[1])/20)*speedFactor; } }
	hudPaint.setColor(Color.GREEN);
	fillRect(g,scaleByDisplay(386,1)-leftBarWidth,scaleByDisplay(11,2),roundToInt(scaleByDisplay(360,1)*(health[0]/100)),scaleByDisplay(12,2),hudPaint);
	fillRect(g,scaleByDisplay(414,1)+leftBarWidth-roundToInt(scaleByDisplay(360,1)*health[1]/100),scaleByDisplay(11,2),roundToInt(scaleByDisplay(360,1)*health[1]/100),scaleByDisplay(12,2),hudPaint);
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
	// stateTime is reset.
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
			((Actor)actors.get(i)).stateTime=System.currentTimeMillis();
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
    	if (a.soundState==1 && a.pr!=null && a.pr.isPlaying()) { a.soundState=0; a.pr.stop(); a.pr.release(); a.pr=null; }
    	}
    // If both sides are at zero, the left check wins, so the point goes to buttonStates[1]. A
    // right-side loss adds 1000, plus 3000 more at level 7.
    if (health[0]<=0) {
	buttonStates[1]++; }
	else if (health[1]<=0) { score+=1000;
	if (level==7) { score+=3000; }
	buttonStates[0]++; 
	}
	// In challengerMode, buttonStates[0] is pinned at 1 after every round end.
	if (challengerMode==1) { buttonStates[0]=1; }
	}
	// The end-of-round pose (animState 6) is held for 2000 ms, then actors return to frame 0 of
	// animState 0.
	if (state==3) {
	for (int i=0; i<actors.size(); i++) {
		Actor a=(Actor)actors.get(i); a.animState=6;
		}
	if ((System.currentTimeMillis()-startTime)>2000) {
		for (int i=0; i<actors.size(); i++) {
		Actor a=(Actor)actors.get(i); a.animState=0; a.animFrame=0;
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
			
			// comboCount and timerSeconds are passed as sound ids here, chosen by characterChoice.
			if (characterChoice==1) { playSound(comboCount); }
			if (characterChoice==2) { playSound(timerSeconds); }
			}
			else if (level==7) { challengerMode=1; message="NEW CHALLENGER!"; highlightIndex=1; difficulty=3; buttonStates[1]=1; buttonStates[0]=1; score+=4000;
			bannerShown=0;
			state=2;
			startTime=System.currentTimeMillis();
			initSprites(1); }
			}
		else if (buttonStates[1]==2) {
			playSound(loseSound);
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
}
