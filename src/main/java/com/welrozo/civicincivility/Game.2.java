/*
 * Holds the shared state of a two-team fighting game drawn on an Android SurfaceView: bitmap frame
 * tables, camera and zoom values, health, score, bonus, sound ids, and the actor, projectile and
 * particle lists. loadAnimations fills the frame tables from resources once. drawBackground and
 * drawScaledBitmap turn world coordinates into canvas drawing through one shared Matrix.
 * applyUnitAction runs each special move of an Actor as a two-phase step chosen by its state,
 * charging team 1's bonus and appending Projectiles. When a move lands a hit, spawnParticles adds
 * Sprites, and rectsOverlap gives an inclusive box test.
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
import java.util.ArrayList;
import java.util.Random;

public class Game extends SurfaceView implements SurfaceHolder.Callback {

    public GameLoopThread gameThread;

    public int state;
    public long lastTime;
    public float scaleX;
    public float scaleY;
    public Paint basePaint;
    public float zoom;
    public int cameraLeft;
    /**
     * Starts at 1 and feeds the divisor of the damage that state 16 deals to team 0 actors.
     */
    public int level = 1;
    public Bitmap background;

    // An array of health for each player
    public float[] health = new float[2];
    /**
     * Lowered by each special move's cost, but only when the acting unit is on team 1.
     */
    public int bonus;
    /**
     * Raised by 1250 for every team 0 actor that state 16 hits.
     */
    public int score;
    public String message;
    /**
     * Set to 1 together with message when a team 1 unit tries state 16 out of range.
     */
    public int highlightIndex = 0;
    public int screen = 0;
    public int menuSelect = 0;
    /**
     * Compared against 1; when muted, each move clears soundStarted as soon as it creates its
     * player, so phase two can run on the next call.
     */
    public int muted = 0;

    public Bitmap[] carFrames;
    public Bitmap[] romneyFrames;
    public Bitmap[] arnoldFrames3;

    /**
     * States 17, 13 and 18 create this player only while it is null, so a track that already
     * exists is never replaced by them.
     */
    public MediaPlayer gameMusic;
    public int missileSoundId;
    public int chimeSoundId;
    public int bounceSound;
    /**
     * Indexed with random.nextInt(3), so all three entries must hold loaded sound ids.
     */
    public int[] hitSounds = new int[3];

    /**
     * Raw lists: actors holds Actor objects that are cast on read, projectiles receives Projectile
     * objects from applyUnitAction, and particles receives Sprite objects from spawnParticles.
     */
    public ArrayList actors = new ArrayList();
    public ArrayList projectiles = new ArrayList();
    public ArrayList particles = new ArrayList();
    public Random random = new Random();

    ////////////////////////////////////////////////////////////////////////////////////////////
    public final Game self = this;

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
    public Matrix matrix = new Matrix();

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
                if (unit.triggered != 1) return;

                Projectile plasma = new Projectile(this);
                // The projectile starts 20 units ahead of the unit and 170 above its y. For
                // example, facing -1 at x 500 gives x 480 and dx -30.
                plasma.x = unit.x + (unit.facing * 20);
                plasma.y = unit.y - 170;
                plasma.dx = 30 * unit.facing;
                plasma.dy = 4;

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
                if (unit.triggered != 1) return;

                Projectile plasma = new Projectile(this);
                plasma.x = unit.x + (unit.facing * 20);
                plasma.y = unit.y - 170;
                plasma.dx = 30 * unit.facing;
                plasma.dy = 4;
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
                projectile6.variant = 10f;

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
                if (unit.inRange == 1) {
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
            } else if (unit.soundStarted == 0 && unit.counter == 2 && unit.triggered == 1) {
                for (int i = 0; i < actors.size(); i++) {
                    Actor e = (Actor) actors.get(i);
                    // Actors of kind 3 are skipped. So are opponents whose state is 4 or whose
                    // counter is 2, which are checked two lines below.
                    if (e.team != unit.team && e.kind != 3) {
                        // This tests the attacking unit's range, not the target's, so either every
                        // opponent is processed or none is.
                        if (unit.inRange != 1) continue;
                        if (e.state != 4 && e.counter != 2) {
                            e.stunTime = 40f;
                            float suck = 20;
                            // Pushes the victim 20 units in the attacker's facing direction and
                            // raises its lift by 3.
                            e.offsetX = e.offsetX + (unit.facing * suck);
                            e.lift = e.lift + 3;

                            // FREEZE
                            e.hit = 1;
                            // PLAY SOUND

                            int index2 = random.nextInt(3);
                            playSound(hitSounds[index2]);
                            e.state = 0;
                            e.frame = 0;
                            e.hitTime = System.currentTimeMillis();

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

                            e.lastHitTime = System.currentTimeMillis();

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
                if (unit.facing == 1) {
                    plasma.dx = 1;
                    plasma.x = -10;
                } else if (unit.facing == -1) {
                    plasma.dx = -1;
                    plasma.x = 1130;
                }
                plasma.spin = 0;
                plasma.variant = 0f;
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
                        plasma.x = e.x + (e.facing * 30);
                        break;
                    }
                }
                plasma.dy = 50;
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
                    plasma.variant = 1+random.nextInt(3);
                    if (unit.facing == 1) {
                        plasma.x = -10 - (i * 40) + (random.nextInt(21) - 10);
                    } else if (unit.facing == -1) {
                        plasma.x = 1130 + (i * 40) + (random.nextInt(21) - 10);
                    }

                    plasma.spin = random.nextInt(3);
                    plasma.dx = unit.facing;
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
                plasma.variant = random.nextInt(3);
                if (unit.facing == 1) {
                    plasma.x = -10 - (i * 100) + (random.nextInt(61) - 30);
                } else if (unit.facing == -1) {
                    plasma.x = 1130 + (i * 100) + (random.nextInt(61) - 30);
                }

                plasma.spin = random.nextInt(30);
                plasma.dx = unit.facing;
                if (Math.round(plasma.variant) == 0) {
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
            obama5.dx = unit.facing;
            obama5.x = unit.x + (60 * unit.facing);
            obama5.y = unit.y - 125;
            obama5.spin = 0;
            unit.counter = 2;
            projectiles.add(obama5);
            obama5.variant = 0f;
            playSound(missileSoundId);
            }

        } else if (unit.state == 19) {

            // Aimed at the first actor of team 1
            unit.counter = 2;
            if (unit.triggered == 1) {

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
                            float an = ((float) Math.toDegrees(Math.atan2(e.x - (unit.x + (unit.facing * 77)), (e.y - 140) - (unit.y - 140))));
                            plasma.dx = sinDeg(an) * 20;
                            plasma.dy = -cosDeg(an) * 20;
                            break;
                        }
                    }

                    // The projectile starts at the same muzzle point used for aiming. If no team 1
                    // actor exists, dx and dy keep whatever the constructor set.
                    plasma.x = unit.x + (unit.facing * 77);
                    plasma.y = unit.y - 140;
                    plasma.spin = 0;
                    unit.state = 0;
                    unit.recoil = 0;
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
            s.dx = (-unit.facing * multiplier) + (random.nextFloat() * 2 * multiplier * -unit.facing);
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


}
