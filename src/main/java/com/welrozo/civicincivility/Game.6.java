/*
 * Runs the pre-level menu on an Android SurfaceView: a two-choice character picker, then a map
 * where an airplane turns toward the next city and flies there. It also hit-tests an on-screen
 * keyboard. runStartScreen blocks in its own render loop: each pass locks the holder's canvas,
 * draws the current screen, posts it, advances the plane and the fade, then calls
 * updateTouchState, until a tap, a finished fade or bonusCount sets endRun. The touch and scaling
 * fields are read here but never assigned in this code, so they must be filled in from outside.
 * The loop hands its result back through screenMode and gamePhase.
 */
package com.welrozo.civicincivility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Keeps all shared game state in public fields so the loop and the screen routines can read and
 * change it directly without accessors.
 */
public class Game  extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Taken once at construction; it supplies every canvas and is also the lock held while a frame
     * is drawn.
     */
    private SurfaceHolder surfaceHolder = getHolder();
    public GameLoopThread gameThread;

    /**
     * drawKeyboard shows a key highlight whenever this is 2, even when frameFlag is not 1, so it
     * drives hover feedback while a finger is down.
     */
    public int dragState;
    public int touchX;
    public int touchY;
    /**
     * When 1, the current touch counts as a tap: drawKeyboard returns a key code and
     * runStartScreen acts on its buttons. Other values at most highlight.
     */
    public int frameFlag;
    public final Game self = this;

    public int screenWidth;
    public int screenHeight;

    /**
     * When 1, runStartScreen leaves at the top of its next pass with gamePhase 3, draws nothing
     * more, and releases the menu music.
     */
    public int bonusCount = 0;
    /**
     * Set to 3 only by the bonus exit; runStartScreen clears a leftover 3 back to 0 on entry.
     */
    public int gamePhase    = 0;

    public int fadeDirection; // -1 = fade out to black; 1 = fade in from black
    /**
     * 1.0 means the picture is fully visible and 0.0 fully black. The overlay alpha is 255 -
     * round(255 * fadeAlpha), so 0.6 gives 255 - 153 = 102. The same value also sets the music
     * volume during a fade.
     */
    public float fadeAlpha;

    public Paint fadePaint;
    public Paint textPaint2;
    /**
     * Chooses which screenMode the bottom-left map button writes: 0 gives mode 1, any other score
     * gives mode 3.
     */
    public int score;
    /**
     * A positive value shifts the whole start screen down by this many pixels; zero or negative
     * leaves the canvas untouched.
     */
    public int scrollOffset = 0;

    /**
     * runStartScreen writes 1, 2 or 3 here on exit to tell the caller which screen comes next.
     */
    public int screenMode = 1;
    /**
     * Set to 1 or 2 by the picker. On the map, 1 selects obamaCityMarker for visited cities and
     * any other value selects playerSpriteTwo.
     */
    public int characterChoice = 0; // 0 = not chosen yet
    /**
     * Only 1 to 7 pick a flight leg and a map layout; any other value leaves the plane's start and
     * destination at 0,0 with no markers or title drawn.
     */
    public int level = 1;

    /**
     * Multiply the plane's design-unit position into screen pixels in the airplane matrix; if they
     * are still 0, the plane is drawn at the origin.
     */
    public float scaleX;
    public float scaleY;

    /**
     * Passed to playSound: keySoundId for any returned key code, clickSoundId for menu taps,
     * airplaneSoundId once per run when the plane starts to fly.
     */
    public int airplaneSoundId;
    public int clickSoundId;
    public int keySoundId;

    public Bitmap playerSpriteTwo;
    public Bitmap obamaCityMarker;
    public Bitmap busSprite;
    public Bitmap airplane;
    public Bitmap heartImage;
    public Bitmap doorImage;
    /**
     * Null means not loaded. runStartScreen loads it lazily and keeps it across calls, releasing
     * it only when it exits to mode 2 or through the bonus path.
     */
    public MediaPlayer menuMusic = null;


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
          playSound(keySoundId);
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
            menuMusic = loadMusic(R.raw.menumusic, 0.0f);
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

}
