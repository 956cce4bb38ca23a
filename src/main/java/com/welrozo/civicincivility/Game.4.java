/*
 * Draws every actor in the list onto a Canvas as a body sprite with a second, overlay sprite
 * placed relative to it. drawActors walks the actors from last to first. For each one it picks a
 * body bitmap from the array that matches the actor's kind (carFrames, romneyFrames or
 * arnoldFrames3), at an index worked out from its group and floored frame, and records an anchor
 * point in game units for that frame. A second stage then draws the overlay (characterFramesA,
 * characterFramesB or arnoldFrames2) at that anchor, choosing the image from flag, speed and the
 * sign of frame. Every position goes through the shared camera state (cameraLeft, scaleX, scaleY,
 * zoom), so that state must be set and the bitmap arrays loaded before drawing.
 */
package com.welrozo.civicincivility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.ArrayList;

public class Game extends SurfaceView implements SurfaceHolder.Callback {

    public int screenWidth;
    public long lastTime;

    /**
     * Pixels per game unit on the x axis. Game x values are multiplied by scaleX to get pixels,
     * and bitmap widths in pixels are divided by it to get game units; scaleY is applied to y the
     * same way.
     */
    public float scaleX;
    public float scaleY;

    public final Game self = this;

    /**
     * Raw list whose elements drawActors casts to Character one by one, so any other element type
     * makes the cast throw ClassCastException.
     */
    public ArrayList actors = new ArrayList<>();

    /**
     * Game x of the left screen edge, subtracted before scaling. An actor whose x equals
     * cameraLeft has its sprite centred on pixel 0.
     */
    public int cameraLeft;

    /**
     * Overlay images for kind 1 (A) and kind 2 (B). Index 0 is used when flag is 0 or group is 12,
     * 1 and 2 when flag is 1 (fast or slow), and 3 when frame is negative.
     */
    public Bitmap[] characterFramesA;
    public Bitmap[] characterFramesB;
    /**
     * Body images for kind 1 and kind 2, indexed by a per-group base plus the floored frame. The
     * bases are 0 for group 0, 3 for group 1, 25 for group 2 and groups 10/15, 27 for group 3, 31
     * for group 4, 32 for group 6, 36 for group 5, 38 for group 7, 42 for group 8 and 43 for group
     * 14. romneyFrames alone also uses base 44 for group 16.
     */
    public Bitmap[] carFrames;
    public Bitmap[] romneyFrames;
    /**
     * Overlay images for kind 3. Only indices 0 to 2 are read: 0 for the flag-0 case, 1 or 2 by
     * speed for flag 1, and 2 again for a negative frame.
     */
    public Bitmap[] arnoldFrames2;
    /**
     * Body images for kind 3. Index 0 or 1 is used for group 0 and for the standing pose, base 2
     * for groups 5 and 6, and base 4 for group 19.
     */
    public Bitmap[] arnoldFrames3;

    /**
     * Divides every screen position and draw scale, so a zoom of 2 halves sprite sizes and x
     * offsets. A zoom of 0 would give infinite values.
     */
    public float zoom;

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
    		Character ch = (Character) actors.get(i);
    		// Example: y = 300 at zoom 2 gives 400 - 100/2 = 350. Points at y = 400 never move,
    		// and everything above that line is pulled toward it as zoom grows.
    		float fY = 400 - ((400 - ch.y) / zoom);
    		
    		if (ch.group == 0) {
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
                    // state 1 forces the index-0 pose whatever the frame.
                    if (s < 0) {
                    	s = 0;
                    }
                    if (ch.state == 1) {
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

            } else if (ch.group == 1) {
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

            } else if (ch.group == 2) {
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
            } else if (ch.group == 3) {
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

            } else if (ch.group == 4) {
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

            } else if (ch.group == 5) {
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

            } else if (ch.group == 6) {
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

            } else if (ch.group == 7) {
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

            } else if (ch.group == 8) {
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

            } else if (ch.group >= 10) {
                // Groups 10 and above are drawn only when mode is 2 or 0. Any other mode draws no
                // body and leaves the anchor from the previous actor.
                if (ch.mode == 2) {
                	// With flag 1, every group except 19 falls back to the standing index-0 pose
                	// of its kind's array, anchored 179 units up.
                	if (ch.flag == 1 && ch.group != 19) {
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
                	} else if (ch.group != 10 && ch.group != 15) {
                        // Group 14 has only kind 1 and kind 2 images, at index 43. A kind 3 actor
                        // in this group draws no body but still gets this anchor.
                        if (ch.group == 14) {
                            if (ch.kind == 1) {
                                s2 = roundToInt(carFrames[43].getWidth() / scaleX);
                                drawScaledBitmap(c, carFrames[43], roundToInt((ch.x - cameraLeft - s2 / 2) * scaleX / zoom), roundToInt((fY - 180 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                            } else if (ch.kind == 2) {
                                s2 = roundToInt(romneyFrames[43].getWidth() / scaleX);
                                drawScaledBitmap(c, romneyFrames[43], roundToInt((ch.x - cameraLeft - s2 / 2) * scaleX / zoom), roundToInt((fY - 180 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                            }
                            frameX = ch.x + 10 * ch.scale;
                            frameY = ch.y - 163;
                        } else if (ch.group == 16) {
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
                        } else if (ch.group != 19) {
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
                    if (ch.group == 19) {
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

                } else if (ch.mode == 0) {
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
            // Group 12 takes this branch even when flag is 1, so it never gets the speed-dependent
            // overlay. A flag other than 0 or 1 with a non-negative frame draws no overlay at all.
            if (((ch.flag == 0) || (ch.group == 12)) && (ch.frame >= 0)) {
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
            } else if (ch.flag == 1 && ch.frame >= 0) {
            	// Flag 1 uses the anchor as it stands, with slightly different fixed offsets per
            	// kind than the flag-0 case.
            	fY2 = 400 - ((400 - frameY) / zoom);
                if (ch.kind == 1) {
                    s2 = roundToInt(24.75f);
                    int s3 = roundToInt(47.25f);
                    // Speed above 1.5 picks index 1; 1.5 itself and anything slower pick index 2.
                    if (ch.speed > 1.5) {
                        drawScaledBitmap(c, characterFramesA[1], roundToInt((frameX - cameraLeft - s2) * scaleX / zoom), roundToInt((fY2 - s3 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                    } else {
                        drawScaledBitmap(c, characterFramesA[2], roundToInt((frameX - cameraLeft - s2) * scaleX / zoom), roundToInt((fY2 - s3 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                    }
                } else if (ch.kind == 2) {
                    s2 = roundToInt(26.25f);
                    int s3 = roundToInt(49.5f);
                    if (ch.speed > 1.5) {
                        drawScaledBitmap(c, characterFramesB[1], roundToInt((frameX - cameraLeft - s2) * scaleX / zoom), roundToInt((fY2 - s3 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                    } else {
                        drawScaledBitmap(c, characterFramesB[2], roundToInt((frameX - cameraLeft - s2) * scaleX / zoom), roundToInt((fY2 - s3 / zoom) * scaleY), 1 / zoom * ch.scale, 1 / zoom);
                    }
                } else if (ch.kind == 3) {
                    s2 = roundToInt(26.25f);
                    int s3 = roundToInt(62.25f);
                    if (ch.speed > 1.5) {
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

}
