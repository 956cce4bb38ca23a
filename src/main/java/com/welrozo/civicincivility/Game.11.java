/*
 * Runs the game's drawing surface: it measures the screen once, shows a loading splash while it
 * decodes every bitmap and registers every sound, and turns raw touches into tap and hold flags.
 * onTouchEvent only records the touch position and whether a finger is down. Each call of
 * updateTouchState turns that into dragState, rightPressed and frameFlag, and handleTouch acts on
 * frameFlag to pause, resume, leave or fire a power-up. The surface callbacks start a
 * GameLoopThread when the surface is created, then join it and save progress when it is destroyed.
 * State is kept in public fields, with actors holding the player at index 0.
 */
package com.welrozo.civicincivility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.ArrayList;

public class Game extends SurfaceView implements SurfaceHolder.Callback {
	public final Game self=this;
	public long startTime;
	public long lastTime;
	/**
	 * dragState goes 0 (up), 1 (first update with a finger down), 2 (still down). rightPressed
	 * goes 0, 1 (hold passed 300 ms, for one update only), 2 (still held after that).
	 */
	public int dragState,rightPressed;
	public boolean touching;
	/**
	 * frameFlag is 1 only on the update right after a release that followed a seen press;
	 * handleTouch acts only when it is 1.
	 */
	public int touchY, touchX, bonusCount = 0, frameFlag;
    /**
     * state 1 is play with power-up buttons, 4 is the pause screen and 5 is leaving with a fade;
     * levelIndex keeps the state that a tap on the pause screen returns to.
     */
    public int state, levelIndex, bonus;
    public boolean backPressed = false;
    /**
     * Vertical shift applied to the splash canvas and subtracted from touch Y, so touch
     * coordinates match what is drawn.
     */
    public int scrollOffset = 0;
    public int level = 1, levelIndex2 = 1;
    public int screenWidth, screenHeight;
    public int fadeDirection;
    public float fadeAlpha;
    public float scaleX, scaleY;
    public int[] buttonStates = new int[2];
    /**
     * Setting this to 1 makes the next handleTouch force the pause screen, with levelIndex 2 as
     * the state to resume.
     */
    public int errorCode = 0;
    public StringBuilder textBuffer=new StringBuilder();
    public GameLoopThread gameThread;  
    public Paint textPaint, fadePaint, textPaint2, largeTextPaint;  
    private SurfaceHolder surfaceHolder = getHolder();
    /**
     * Raw list cast to Actor on read; handleTouch expects the player at index 0.
     */
    public ArrayList actors = new ArrayList();
    public Paint basePaint; 
    /**
     * When non-null, a tap on the pause screen's centre button resumes play instead of leaving,
     * and resuming recycles this bitmap.
     */
    public Bitmap currentBitmap = null; 
    public BitmapFactory.Options decodeOptions;
    public Bitmap menuBack, coinImage, heartImage, doorImage, busSprite, 
    playerSpriteTwo, obamaCityMarker, airplane, bottomBarImage, logoImage, cloudImage, 
    groundImage, boatBitmap, arnoldBeam, cloudBitmap, badgeOne, badgeTwo, birdBitmap, 
    missile, civicLogo,busImage, healthBarFrame, rightBarFrame, flagImage, 
    menuButton, debateLogo;
    
    public Bitmap[] roundFrames, arnoldFrames, civilianFrames, 
    characterFramesB, characterFramesA, arnoldFrames2, birdsFrames, bulletFrames, 
    dustFrames;
    /**
     * Up to 8 of its sounds can play at once, on the music stream.
     */
    public SoundPool soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
    // Round sound resources
    public int[] roundSoundIds = new int[3];  // Store round sound IDs
    // Pain sound resources  
    public int[] hitSounds = new int[3];  // Array for hit sound IDs
    /**
     * This array and the two below hold R.raw resource IDs, not SoundPool IDs, so they can't be
     * passed to soundPool.play as they are.
     */
    public int[]  levelStars = new int[10];
    public int[]  obamaTauntIds = new int[11];
	public int[] achievementIds = new int[3];
    public int clickSoundId, selectSoundId, airplaneSoundId, endRoundSoundId, debateSoundId,
    yesWeCanSoundId, weCannotLoseSoundId, loseSoundId, actionSoundId;
    public int chimeSoundId, bounceSound, missileSoundId;
    public MediaPlayer backgroundMusic = null;
	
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
	 * Records the latest position and sets touching for every action except ACTION_UP. Always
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
        if (action == MotionEvent.ACTION_UP) touching=false;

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
        decodeOptions=new BitmapFactory.Options();
        decodeOptions.inScaled=false;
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
	    clickSoundId = this.soundPool.load(CivicIncivility.context, R.raw.click, 1);
	    selectSoundId = this.soundPool.load(CivicIncivility.context, R.raw.selectsound, 1);
	    airplaneSoundId = this.soundPool.load(CivicIncivility.context, R.raw.airplane, 1);
	    roundSoundIds[0] = this.soundPool.load(CivicIncivility.context, R.raw.round1, 1);
	    roundSoundIds[1] = this.soundPool.load(CivicIncivility.context, R.raw.round2, 1);
	    roundSoundIds[2] = this.soundPool.load(CivicIncivility.context, R.raw.round3, 1);
	    endRoundSoundId= this.soundPool.load(CivicIncivility.context, R.raw.endround, 1);
	    debateSoundId = this.soundPool.load(CivicIncivility.context, R.raw.debate, 1);
	    yesWeCanSoundId = this.soundPool.load(CivicIncivility.context, R.raw.yeswecan, 1);
	    weCannotLoseSoundId = this.soundPool.load(CivicIncivility.context, R.raw.wecannotlose, 1);
	    loseSoundId = this.soundPool.load(CivicIncivility.context, R.raw.lose, 1);
	    actionSoundId = this.soundPool.load(CivicIncivility.context, R.raw.action2, 1);
	    // Pain sound effects
	    hitSounds[0] = this.soundPool.load(CivicIncivility.context, R.raw.pain1, 1);
	    hitSounds[1] = this.soundPool.load(CivicIncivility.context, R.raw.pain2, 1);
	    hitSounds[2] = this.soundPool.load(CivicIncivility.context, R.raw.pain3, 1);
	    this.chimeSoundId = this.soundPool.load(CivicIncivility.context, R.raw.chime, 1);
	    this.bounceSound = this.soundPool.load(CivicIncivility.context, R.raw.burst, 1);
	    this.missileSoundId = this.soundPool.load(CivicIncivility.context, R.raw.powerup, 1);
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
    	// actor whose music is playing with soundState 1 is stopped and released, and background
    	// music is only paused so it can resume.
    	if (this.errorCode == 1 ) {
    		this.errorCode = 0;
    		this.levelIndex = 2;
    		this.state = 4;
    		// Stop all playing actor sounds
    		for (int i = 0; i < actors.size(); i++) {
    			Actor ent = (Actor) actors.get(i);
    			if (ent.soundState == 1 && ent.music != null && ent.music.isPlaying()) {
    				ent.soundState = 0;
    				ent.music.stop();
    				ent.music.release();
    				ent.music = null;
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
	                if (ent.soundState == 1 && ent.music != null && ent.music.isPlaying()) {
	                    ent.soundState = 0;
	                    ent.music.stop();
	                    ent.music.release();
	                    ent.music = null;
	                }
	            }
	            if (this.backgroundMusic != null) this.backgroundMusic.pause();
			}
	    	// Power-up buttons: the tier reached depends on the level and the bonus collected
	    	Actor player = (Actor) this.actors.get(0);
	    	// Five buttons sit in a row from scaled x 743 leftwards, and each step left costs one
	    	// tier less. The thresholds are 48, 119, 192, 265 and 340 for frames 10 to 14 on side
	    	// 1 and 15 to 18 on side 2. For example, at level 3 with bonus 150, the 743 button
	    	// needs 192 and does nothing, while the 671 button needs 119 and sets frame 11 or 16.
	    	if (this.state== 1&&player.health<10) {
	    		 // Only at level 5 or more with bonus 340 does this button give the top tier,
	    		 // frame 14, which is set whatever the side. This method compares bonus but never
	    		 // lowers it.
	    		 if (isPointInRect(self.scaleByDisplay(743,1), self.scaleByDisplay(414,2), self.scaleByDisplay(49,1), self.scaleByDisplay(49,2), touchX, touchY)) {
    				if (this.level >= 5&& this.bonus>=340) {
    					((Actor) actors.get(0)).frame=14;
       				}else if(this.level ==4&&this.bonus>=265) {
    					player = (Actor) this.actors.get(0);
    					if(player.side==1){player.frame=13;}
    	    			if(player.side==2){player.frame=18;}
    				}else if(this.level ==3&&this.bonus>=192) {
    					player = (Actor) this.actors.get(0);
    					if(player.side==1){player.frame=12;}
    	    			if(player.side==2){player.frame=17;}
    				}else if(this.level <=2&&this.bonus>=119) {
    					player = (Actor) this.actors.get(0);
    					if(player.side==1){player.frame=11;}
    	    			if(player.side==2){player.frame=16;}
    				}
    		    }else if (isPointInRect(self.scaleByDisplay(671,1), self.scaleByDisplay(414,2), self.scaleByDisplay(49,1), self.scaleByDisplay(49,2), touchX, touchY)) { 
    		    	if (this.level >= 5 &&this.bonus >=265) {
	    				player = (Actor) this.actors.get(0);
						if(player.side==1){player.frame=13;}
		    			if(player.side==2){player.frame=18;}
    		    	}
    		    	else if (this.level ==4&&this.bonus >=192) {
	    				player = (Actor) this.actors.get(0);
						if(player.side==1){player.frame=12;}
		    			if(player.side==2){player.frame=17;}
    		    	}
	    			else if (this.level ==3&&this.bonus >=119) {
	    				player = (Actor) this.actors.get(0);
	    				if(player.side==1){player.frame=11;}
		    			if(player.side==2){player.frame=16;}
	    			}
	    			else if (this.level<=2&&this.bonus >=48) {
	    				player = (Actor) this.actors.get(0);
	    				if(player.side==1){player.frame=10;}
		    			if(player.side==2){player.frame=15;}
	    			}
	    		}else if (isPointInRect(self.scaleByDisplay(597,1), self.scaleByDisplay(414,2), self.scaleByDisplay(49,1), self.scaleByDisplay(49,2), touchX, touchY)) { 
	    			if (this.level >= 5&&this.bonus >=192) {
						player = (Actor) this.actors.get(0);
						if(player.side==1){player.frame=12;}
	    				if(player.side==2){player.frame=17;}
	    			}
	    			else if (this.level ==4&&this.bonus >=119) {
						player = (Actor) this.actors.get(0);
						if(player.side==1){player.frame=11;}
		    			if(player.side==2){player.frame=16;}
	    			}
	    			else if (this.level==3&&this.bonus >=48) {
						player = (Actor) this.actors.get(0);
						if(player.side==1){player.frame=10;}
		    			if(player.side==2){player.frame=15;}
	    			}
	    		}else if (isPointInRect(self.scaleByDisplay(526,1), self.scaleByDisplay(414,2), self.scaleByDisplay(49,1), self.scaleByDisplay(49,2), touchX, touchY)) { 
	    			if (this.level >= 5&&this.bonus >=119) {
	    				player = (Actor) this.actors.get(0);
	    				if(player.side==1){player.frame=11;}
		    			if(player.side==2){player.frame=16;}
	    			}
	    			else if (this.level==4&&this.bonus >=48) {
	    				player = (Actor) this.actors.get(0);
	    				if(player.side==1){player.frame=10;}
		    			if(player.side==2){player.frame=15;}
	    			}
	    		}else if (isPointInRect(self.scaleByDisplay(452,1), self.scaleByDisplay(414,2), self.scaleByDisplay(49,1), self.scaleByDisplay(49,2), touchX, touchY)) {
	    			if (this.level >= 5&&this.bonus >=48) {
	    				player = (Actor) this.actors.get(0);
	    				if(player.side==1){player.frame=10;}
		    			if(player.side==2){player.frame=15;}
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
