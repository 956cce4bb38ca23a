/*
 * Game is a SurfaceView that holds the state shared by the game's screens as public fields:
 * display scaling, touch input, fade level, music, loaded bitmaps, the sprite lists and a 100-row
 * high-score table. loadSettings restores the sound flags from a private file, and for saved modes
 * 2 and 4 it also restores a saved game, checked against a stored value. showHighscores runs its
 * own blocking frame loop on the calling thread. Each frame it locks the surface canvas, draws the
 * table and runs name and location entry. It reads the status that the ScoreListLoadThread it
 * starts leaves in canvasOffsetX. drawSprites maps world coordinates to the screen using
 * cameraLeft, scaleX/scaleY and zoom.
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
import java.io.FileInputStream;
import java.util.ArrayList;

public class Game extends SurfaceView implements SurfaceHolder.Callback {
	
	private SurfaceHolder surfaceHolder = getHolder();
	public GameLoopThread gameThread;
	
	/**
	 * Defaults to 1; loadSettings only accepts 2 or 4 from the file, and leaving the high-score
	 * screen sets it back to 1.
	 */
	public int screenMode = 1;
	
	public int screenWidth;
	public int screenHeight;
	
	public float scaleX;
	public float scaleY;
	
	public boolean isPaused;
	/**
	 * 1 means fully visible; the fade overlay's alpha is 255 minus fadeAlpha*255, and
	 * fadeDirection is multiplied into each 0.1 step.
	 */
	public float fadeAlpha;
	public int fadeDirection;
	
	/**
	 * In showHighscores this is a status: -1 while the list is loading, -2 shows a connection
	 * error, and 0 or more draws the table.
	 */
	public int canvasOffsetX;
	
	public int musicFlag = 1;
	public int muted = 0;
	
	public boolean touching;
	public int touchX;
	public int touchY;
	/**
	 * 1 records the drag start Y and 2 scrolls by the movement since then.
	 */
	public int dragState;
	/**
	 * 1 marks a tap this frame; after an upload it is cleared so the confirming tap is not also
	 * taken as a back tap.
	 */
	public int frameFlag;
	
	public final Game self = this;
	
	public Paint textPaint2;
	public Paint fadePaint;
	
	public Bitmap cloudimg;
	public Bitmap birdImage;
	public Bitmap logosLarge;
	public Bitmap groundSurface;
	public Bitmap[] arnold_jump;
	public Bitmap arnold_missile;
	public Bitmap boat;
	public Bitmap[] civilian;
	public Bitmap pulsarImage;
	public Bitmap[] birdsFrames;
	public Bitmap[] bullets;
	
	public float zoom;
	public int cameraLeft;
	
	public int bonus;
	public int level = 1;
	public int characterChoice = 0;
	public int bannerY = -210;
	
	public MediaPlayer menuMusic = null;
	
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
	
	public int bonusCount = 0;
	public int score;
	public int gamePhase = 0;
	public int scrollOffset = 0;
	public int clickSoundId;
	
	/**
	 * Blocks until the back area is tapped (screenMode becomes 1) or bonusCount becomes 1
	 * (gamePhase becomes 2 and the menu music is stopped and released).
	 */
	public void showHighscores () {
		Resources r = getContext().getResources();
		
		Bitmap highscoresback_image = loadScaledBitmap(r, R.drawable.highscoresback);
		int presence = 0;
		
		canvasOffsetX = -1;
		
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
		if (menuMusic == null) menuMusic = playMusic(R.raw.menumusic,0);
		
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
					
					if (canvasOffsetX >= 0) {
						// Highscores
						for (int lcv=0;lcv<100;lcv++) {
							textPaint2.setColor(Color.argb(255,170,170,170));
							// Rows are 30 units apart and move up by listScroll; e.g. with
							// listScroll 0, row 10 sits at 394 units, and the loop stops at the
							// first row below the screen.
							int ypos = scaleByDisplay(94+lcv*30-listScroll,2);
							if (ypos > screenHeight) break;
							
							// This assumes every entry has been filled in before canvasOffsetX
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
					} else if (canvasOffsetX == -1) {
						textPaint2.setTextAlign(Paint.Align.CENTER);
						c.drawText ("Refreshing from Server...",scaleByDisplay(477,1),scaleByDisplay(240,2),textPaint2);
						textPaint2.setTextAlign(Paint.Align.LEFT);
					} else if (canvasOffsetX == -2) {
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
			
			// isPaused acts as a one-shot trigger; the keyboard opens only if the table has loaded
			// and the score beats at least one of the 100 entries, and the keyboard bitmap is
			// loaded only once.
			if (isPaused) {
				isPaused = false;
				if (keyboardImage == null) {
					if (score > 0 && canvasOffsetX > -1) {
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
	 * lands at 300. A scale of signum(direction) mirrors the sprite to face its direction.
	 */
	public void drawSprites (Canvas c) {
		for (int i=0;i<projectiles.size();i++) {
			final Projectile p = projectiles.get(i);
			if (p.type == 1) {
				float newyPos = 400.0f-(400.0f-p.y)/zoom; // Parallax to match ground
				drawScaledBitmap(c, cloudimg, roundToInt((p.x-cameraLeft-15)*scaleX/zoom), roundToInt((newyPos-15/zoom)*scaleY), Math.signum(p.direction)*(1/zoom), 1/zoom);
			} else if (p.type == 2) {
				float newyPos = 400.0f-(400.0f-p.y)/zoom; // Parallax to match ground
				drawScaledBitmap(c, birdImage, roundToInt((p.x-cameraLeft)*scaleX/zoom), roundToInt(newyPos*scaleY), 1/zoom, 1/zoom);
			} else if (p.type == 3) {
				float newyPos = 400.0f-(400.0f-p.y)/zoom; // Parallax to match ground
				drawScaledBitmap(c, logosLarge, roundToInt((p.x-cameraLeft)*scaleX/zoom), roundToInt(newyPos*scaleY), 1/zoom, 1/zoom);
			} else if (p.type == 4) {
				float newyPos = 400.0f-(400.0f-p.y)/zoom;
				drawScaledBitmap(c, groundSurface, roundToInt((p.x-cameraLeft)*scaleX/zoom), roundToInt(newyPos*scaleY), 1/zoom, 1/zoom);
			} else if (p.type == 5) {
				// Below a state of 1.1 the missile image is shown; otherwise the jump frame is
				// anchored at its bottom centre.
				if (p.state < 1.1) {
					float newyPos = 400.0f-(400.0f-p.y)/zoom;
					drawScaledBitmap(c, arnold_missile, roundToInt((p.x-cameraLeft)*scaleX/zoom), roundToInt(newyPos*scaleY), Math.signum(p.direction)*(1/zoom), 1/zoom);
				} else {
					int yoffset = arnold_jump[(int)Math.floor(p.animFrame)].getHeight();
					int xoffset = arnold_jump[(int)Math.floor(p.animFrame)].getWidth();
					float newyPos = 400.0f-(400.0f-p.y)/zoom;
					drawScaledBitmap(c, arnold_jump[(int)Math.floor(p.animFrame)], roundToInt((p.x-cameraLeft-xoffset/2)*scaleX/zoom), roundToInt(newyPos*scaleY-yoffset/zoom), Math.signum(p.direction)*(1/zoom), 1/zoom);
				}
			} else if (p.type == 6) {
				float newyPos = 400.0f-(400.0f-p.y)/zoom; // Parallax to match ground
				drawScaledBitmap(c, boat, roundToInt((p.x-cameraLeft-144)*scaleX/zoom), roundToInt(newyPos*scaleY), 1/zoom, 1/zoom);
			} else if (p.type == 7) {
				float newyPos = 400.0f-(400.0f-p.y+15)/zoom; // Parallax to match ground
				// Frames 0 to 2 animate, after which frame 1 is held.
				if (p.animFrame < 3) drawScaledBitmap(c, birdsFrames[(int)Math.floor(p.animFrame)], roundToInt((p.x-cameraLeft-25)*scaleX/zoom), roundToInt(newyPos*scaleY), Math.signum(p.direction)*(1/zoom), 1/zoom);
				else drawScaledBitmap(c, birdsFrames[1], roundToInt((p.x-cameraLeft-25)*scaleX/zoom), roundToInt(newyPos*scaleY), Math.signum(p.direction)*(1/zoom), 1/zoom);
			} else if (p.type == 8) {
				float newyPos;
				if (p.animFrame < 15) newyPos = 400.0f-(400.0f-p.y)/zoom;
				else newyPos = 400.0f-(400.0f-p.y+5)/zoom; // Parallax to match ground
				// The bullet image is chosen by state, not animFrame; from animFrame 15 on it
				// drops by 5 units.
				drawScaledBitmap(c, bullets[(int)Math.floor(p.state)], roundToInt((p.x-cameraLeft-70)*scaleX/zoom), roundToInt(newyPos*scaleY), 1/zoom, 1/zoom);
			} else if (p.type == 10) {
				float newyPos = 400.0f-(400.0f-p.y+20)/zoom;
				drawScaledBitmap(c, pulsarImage, roundToInt((p.x-cameraLeft-40)*scaleX/zoom), roundToInt(newyPos*scaleY), Math.signum(p.direction)*(1/zoom), 1/zoom);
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
					drawScaledBitmap(c, civilian[0], roundToInt((p.x-cameraLeft-(sx/2.0f))*this.scaleX/zoom), roundToInt((newyPos-(sy/2.0f))*this.scaleY), (1.0f+(p.animFrame/10.0f))/zoom, (1.0f+(p.animFrame/10.0f))/zoom);
				} else if (p.animFrame < 20) {
					float sx = (framesize2*(1.0f+((20.0f-p.animFrame)/10.0f)));
					float sy = (framesize2*(1.0f+((20.0f-p.animFrame)/10.0f)));
					drawScaledBitmap(c, civilian[1], roundToInt((p.x-cameraLeft-(sx/2.0f))*this.scaleX/zoom), roundToInt((newyPos-(sy/2.0f))*this.scaleY), ((20.0f-p.animFrame)/10.0f+1.0f)/zoom, ((20.0f-p.animFrame)/10.0f+1.0f)/zoom);
				} else if (p.animFrame >= 20) {
					int frameIndex = (int)Math.floor(p.animFrame);
					if (frameIndex < 22) {
						float sx = (framesize2*(1+((p.animFrame-20.0f)*0.6f)));
						float sy = (framesize2*(1+((p.animFrame-20.0f)*0.6f)));
						drawScaledBitmap(c, civilian[1], roundToInt((p.x-cameraLeft-(sx/2.0f))*this.scaleX/zoom), roundToInt((newyPos-(sy/2.0f))*this.scaleY), ((p.animFrame-20.0f)*0.6f+1.0f)/zoom, ((p.animFrame-20.0f)*0.6f+1.0f)/zoom);
					} else if (frameIndex <= 29) {
						float sx = (framesize3*(1+((p.animFrame-20.0f)*0.6f)));
						float sy = (framesize2*(1+((p.animFrame-20.0f)*0.6f)));
						drawScaledBitmap(c, civilian[2], roundToInt((p.x-cameraLeft-(sx/2.0f))*this.scaleX/zoom), roundToInt((newyPos-(sy/2.0f))*this.scaleY), Math.signum(p.direction)*(((p.animFrame-20.0f)*0.6f+1.0f)/zoom), ((p.animFrame-20.0f)*0.6f+1.0f)/zoom);
					} else {
						drawScaledBitmap(c, civilian[3], roundToInt((p.x-cameraLeft-242)*this.scaleX/zoom), roundToInt((newyPos-170)*this.scaleY), Math.signum(p.direction)*1/zoom, 1/zoom);
					}
				}
			}
		}
    	// Each particle is a single 1x1 scaled pixel in a fixed colour, placed with the same
    	// ground mapping.
    	for (int i=0;i<particles.size();i++) {
    		Particle p = particles.get(i);
			textPaint2.setColor (Color.argb(255,255,231,173));
			float newyPos = 400.0f-(400.0f-p.y)/zoom; // Parallax to match ground
    		fillRect(c, roundToInt((p.x-cameraLeft)*scaleX/zoom), roundToInt(newyPos*scaleY),1,1,textPaint2);
    	}
	}
	
	public ArrayList<Projectile> projectiles = new ArrayList<Projectile>();
	public ArrayList<Particle> particles = new ArrayList<Particle>();
	
	/**
	 * Parallel arrays indexed by rank: name, location and score for each of the 100 table rows.
	 */
	public String[] messages = new String[100];
	public String[] labels = new String[100];
	public int[] scores = new int[100];
}
