/*
 * Drives the game on a SurfaceView by drawing straight to its holder in blocking loops:
 * runGameLoop2 first runs loadLevel (plus playCutscene on level 7) when gamePhase is 0, resets
 * round state, then each frame updates input, objects, AI, entities and camera before drawing. All
 * three loops share fadeAlpha and fadeDirection (1 brightens, -1 darkens, 0 steady) and each loop
 * ends once a darkening fade reaches black. A nonzero bonusCount stops every loop; in the game
 * loop the value 1 freezes play by setting gamePhase 4, so the next call skips initialisation.
 * Every loop iteration ends with updateTouchState.
 */
package com.welrozo.civicincivility;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.DataInputStream;
import java.util.ArrayList;

/**
 * Main gameplay surface. Handles rendering, game logic, input, and level flow.
 */
public class Game extends SurfaceView implements SurfaceHolder.Callback {
	private static final int BUTTON_REPLAY = 3;

	public GameLoopThread gameThread;

	/**
	 * Index 0 is the player-controlled actor, as updatePlayerInput always reads actors.get(0).
	 */
	public ArrayList actors = new ArrayList<>(); // list of actors
	public ArrayList projectiles = new ArrayList<>(); // list of projectiles
	private SurfaceHolder surfaceHolder = getHolder();

	public Bitmap background;
	public Bitmap[] characterFramesA, characterFramesB;
	public float zoom;
	public int cameraLeft;
	public int state;
	public int difficulty;
	public int score;
	public int highlightIndex = 0;
	public int gamePhase = 0;
	public int levelIndex;
	public int levelIndex2 = 0;
	public float[] healthDisplay = new float[2];
	public float[] health = new float[2];
	public int[] buttonStates = new int[2];
	public long startTime;
	public int challengerMode;
	public int characterChoice = 0;
	public int level = 1;
	public int screenMode = 1;
	public String pageName;
	public int helpEnabled = 1;
	public int errorCode = 0;
	public int lastTouchedSprite = -1;
	public Bitmap currentBitmap = null;
	public Bitmap scratchBitmap;
	public Paint fadePaint;
	public Paint textPaint;
	public int frameFlag;
	/**
	 * Recomputed about once a second by runGameLoop2 as 60 divided by the frames drawn, capped at
	 * 2.
	 */
	public float speedFactor = 1.0F;
	public MediaPlayer backgroundMusic = null;

	public float scaleX, scaleY;

	public long lastTime;

	public int screenWidth, screenHeight;

	public int touchX;
	public int touchY;
	public boolean touching;
	public boolean gameFlag = false;
	public int dragState;

	public int rightPressed;

	public int fadeDirection; // fade used during intro/outro
	/**
	 * Overlay alpha is 255 minus fadeAlpha times 255, so 1 shows the scene fully and 0 is solid
	 * black; each fading frame moves it by 0.05, so a full fade takes 20 frames.
	 */
	public float fadeAlpha;
	public long fadeStartTime;
	public int bannerShown;

	public int scrollOffset = 0;

	public int bonusCount = 0;

	public final Game self = this;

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

					openStoreLink(BUTTON_REPLAY, pageName);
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

					if (actor.soundState == 1) {
						if (actor.sound != null) {
							if (actor.sound.isPlaying()) {
								actor.soundState = 0;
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

				if (actor.inAir == 0) {
					// The distance times facing is positive ahead of the actor. The first matching
					// range wins, so a touch 80 units ahead and low (worldY 350) gives action 3,
					// not 1. A point exactly 130 ahead matches nothing.
					if ((worldX - actor.posX) * actor.facing < 100 && (worldX - actor.posX) * actor.facing >= -70 && worldY > 310) {
						actor.action = 3;
					} else if (worldY < 190 && (worldX - actor.posX) * actor.facing >= -150) {
						actor.action = 7;
						actor.targetX = worldX;
						actor.targetY = worldY;
					} else if ((worldX - actor.posX) * actor.facing > 130) {
						projectileFound = 0;

						// look for a projectile already in the actor's lane
						for (int i = 0; i < projectiles.size(); i++) {
							Projectile projectile = (Projectile) projectiles.get(i);

							if (projectile.lane == actor.lane) {
								projectileFound = 1;
								break;
							}
						}

						if (actor.actionType != 2 && projectileFound == 0) {
							actor.action = 2;
						}
					} else if ((worldX - actor.posX) * actor.facing < 130 && (worldX - actor.posX) * actor.facing >= -50) {
						actor.action = 1;
					} else if ((worldX - actor.posX) * actor.facing < -50) {
						actor.action = 4;
					}
				} else
				{
					// While airborne, action 8 is set only above height 340 in world units.
					if (actor.posY < 340) {
						actor.action = 8;
					}
				}
			}

			if (rightPressed == 1
					&& touchY < self.scaleByDisplay(400, 2)) {
				float worldX = cameraLeft + (self.touchX * zoom / scaleX);
				float worldY = 400 * (1 - zoom) + (self.touchY * zoom / scaleY);

				Actor actor = (Actor) actors.get(0);

				if (actor.inAir == 0) {
					// Action 5 is set for a point ahead and 6 for a point behind; a touch exactly
					// at the actor's x sets nothing.
					if ((worldX - actor.posX) * actor.facing > 0) {
						actor.action = 5;
					} else if ((worldX - actor.posX) * actor.facing < 0) {
						actor.action = 6;
					}
				}
			}

			// When frameFlag is 1, a running action type 5 or 6 is cleared together with the
			// pending action.
			if (frameFlag == 1)
			{
				Actor actor = (Actor) actors.get(0);

				if (actor.actionType == 5 || actor.actionType == 6) {
					actor.action = 0;
					actor.actionType = 0;
				}
			}
		} // if (state==1)
	}
}
