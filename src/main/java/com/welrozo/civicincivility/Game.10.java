/*
 * Advances one frame of a two-sided fight: it moves every projectile by its kind, applies hits to
 * opposing actors, ages particles, and then fits a camera window and zoom around the actors.
 * `updateEntities` and `updateCamera` both read and write the shared public lists and counters.
 * Outcomes of hits flow into `health`, `score` and `bonus`, which other code can read. Every
 * motion step is scaled by `speedFactor`. Both methods return at once while `state` is 4, so
 * nothing moves or reframes in that state.
 */
package com.welrozo.civicincivility;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.ArrayList;
import java.util.Random;

public class Game extends SurfaceView implements SurfaceHolder.Callback {
	
	/**
	 * Grows only from type-1 projectile hits on side-0 actors whose kind is not 3.
	 */
	public int bonus;
	/**
	 * While this is 4, both update methods return without changing anything.
	 */
	public int state;
	/**
	 * Left world edge of the view; the right edge follows in the next field, and the pair is kept
	 * within 0 to 1120 while the actors fit in 800 pixels.
	 */
	public int cameraLeft;
	public int cameraRight;
	/**
	 * Derived in updateCamera from the view width: 1.0 at 800 wide, rising by 0.4 for every 320
	 * extra pixels.
	 */
	public float zoom;
	public int bounceSound;
	public GameLoopThread gameThread;
	public int screenWidth;
	public long loadStartTime;
	public int screenHeight;
	public int score;
	public final Game self = this;
	public int scrollOffset = 0;
	public int level = 1;
	/**
	 * Index 0 drops when a side-1 actor is hit and index 1 when a side-0 actor is hit.
	 */
	public float[] health = new float[2];
	/**
	 * Multiplies every per-update step, so 2.0 moves projectiles and fades particles twice as fast
	 * per call.
	 */
	public float speedFactor = 1.0f;
	public ArrayList<Actor> actors = new ArrayList<Actor>();
	public ArrayList<Projectile> projectiles = new ArrayList<Projectile>();
	public ArrayList<Sprite> particles = new ArrayList<Sprite>();
	public Random random = new Random();
	/**
	 * Three sound ids; each hit plays one chosen at random.
	 */
	public int[] hitSounds = new int[3];
	
	public void updateEntities() {
		int i, j;
		Projectile projectile;
		Actor actor;
		
		if (state == 4) return;

		// each projectile is only tested against the first actor that is not on its owner's side
        for (i = 0; i < projectiles.size(); i++) {
        	projectile = projectiles.get(i);
        	
        	if (projectile.kind == 1) {
                // Screen y grows downward, so a positive velocityY lifts the projectile, and the
                // 0.3 drop per update makes it arc back down.
                projectile.x += projectile.velocityX * speedFactor; 
                projectile.y -= projectile.velocityY * speedFactor;
                projectile.velocityY -= 0.3f * speedFactor;
                
                for (j = 0; j < actors.size(); j++) {
                	actor = actors.get(j);                	                    
                    
                    if (projectile.owner == actor.side) continue;                     
                    
                    // A 20 by 20 box centred on the projectile is tested against the actor's box,
                    // which is 80 wide centred on posX and 205 tall with posY as its bottom edge.
                    if (rectsOverlap(projectile.x - 10, projectile.y - 10, 20, 20, actor.posX - 40, actor.posY - 205, 80, 205)) {
                    	// Actors in state 4, still stunned, or with lock 2 take no damage; state 4
                    	// also reverses the projectile's horizontal speed so it flies back.
                    	if (actor.state == 4 || actor.stun != 0 || actor.lock == 2) {
                    		if (actor.state == 4) {
                    			projectile.velocityX = -projectile.velocityX;
                    		}
                    		
                    		break;
                    	}
                    	 
						// The stun value of 20 also keeps this actor immune to further hits until
						// it returns to zero.
						actor.stun = 20;
						actor.speedX = -5;
						actor.tilt += -actor.facing * 0.5f;
						actor.impact += 1;
						actor.hit = 1;	
						
						int r = random.nextInt(3);						
						playSound(hitSounds[r]);
						
						actor.state = 0; 
						actor.frame = 0;					
						actor.hitStamp = System.currentTimeMillis();	
						
						// A sound the actor was playing in soundState 1 is stopped and released so
						// it does not run on over the hit reaction.
						if (actor.soundState == 1 && actor.sound != null && actor.sound.isPlaying()) {
							actor.sound.stop();
							actor.sound.release();
							actor.sound = null;
							actor.soundState = 0;
						}
						
						actor.lastHit = System.currentTimeMillis();
						spawnParticles(actor, 6f);
						
						if (actor.side == 0 && actor.kind != 3) {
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
						else if (actor.side == 1) {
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
            else if (projectile.kind == 2 || projectile.kind == 3) {
                projectile.x += projectile.velocityX * speedFactor; 
                projectile.y -= projectile.velocityY * speedFactor;
                projectile.velocityY -= 0.3f * speedFactor;
                
                for (j = 0; j < actors.size(); j++) {
                	actor = actors.get(j);                	                    
                    
                    if (projectile.owner == actor.side) continue;                     
                    
                    // The 75 by 75 box starts at the projectile position, not centred on it;
                    // unlike type 1, a state-4 actor does not reflect it.
                    if (rectsOverlap(projectile.x, projectile.y, 75, 75, actor.posX - 40, actor.posY - 205, 80, 205)) {
                    	if (actor.state == 4 || actor.stun != 0 || actor.lock == 2) {
                    		break;
                    	}
                    	 
						actor.stun = 20;
						actor.speedX = -5;
						actor.tilt += -actor.facing * 5;
						actor.impact += 3;
						actor.hit = 1;	
						
						int r = random.nextInt(3);						
						playSound(hitSounds[r]);
						
						actor.state = 0; 
						actor.frame = 0;					
						actor.hitStamp = System.currentTimeMillis();	
						
						if (actor.soundState == 1 && actor.sound != null && actor.sound.isPlaying()) {
							actor.sound.stop();
							actor.sound.release();
							actor.sound = null;
							actor.soundState = 0;
						}
						
						actor.lastHit = System.currentTimeMillis();
						spawnParticles(actor, 6f);
						
						if (actor.side == 0 && actor.kind != 3) {
							// Damage bands are 4 at levels 1 to 4, 2 at levels 5 to 9, and 4/3 = 1
							// at levels 10 to 14.
							health[1] -= 4 / (1 + level / 5); 
							score += 650;
						}
						else if (actor.side == 1) {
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
			else if (projectile.kind == 4) {
				
				// Type 4 stays put: count runs down 0.5 per update and acts as its lifetime, so
				// starting at 10 it lasts about 21 updates at speedFactor 1.
				projectile.count -= 0.5f * speedFactor;
				projectile.y = 69;
				
                for (j = 0; j < actors.size(); j++) {
                	actor = actors.get(j);                	                    
                    
                    if (projectile.owner == actor.side) continue;                     
                    
                    // Only horizontal distance is checked, so any opposing actor within 167 pixels
                    // of x is hit whatever its height.
                    if (Math.abs(actor.posX - projectile.x) < 167) {
                    	if (actor.state == 4 || actor.stun != 0 || actor.lock == 2) {                    		
                    		break;
                    	}
                    	 
						actor.stun = 40;
						actor.speedX = -5;
						actor.impact += 4;						
						actor.hit = 1;	
						
						int r = random.nextInt(3);						
						playSound(hitSounds[r]);
						
						actor.state = 0; 
						actor.frame = 0;					
						actor.hitStamp = System.currentTimeMillis();	
						
						if (actor.soundState == 1 && actor.sound != null && actor.sound.isPlaying()) {
							actor.sound.stop();
							actor.sound.release();
							actor.sound = null;
							actor.soundState = 0;
						}
						
						actor.lastHit = System.currentTimeMillis();
						
						if (actor.side == 0 && actor.kind != 3) {
							// Damage bands are 8, then 4, then 8/3 = 2.
							health[1] -= 8 / (1 + level / 5); 
							score += 1250;
						}
						else if (actor.side == 1) {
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
			else if (projectile.kind == 5) {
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
	                    
	                    if (projectile.owner == actor.side) continue;                     
	                    
	                    // The 87 by 214 box stands on the projectile point, centred on x and
	                    // reaching 214 up from y.
	                    if (rectsOverlap(projectile.x - 43, projectile.y - 214, 87, 214, actor.posX - 40, actor.posY - 205, 80, 205)) {
	                    	if (actor.state == 4 || actor.stun != 0 || actor.lock == 2) {                    		
	                    		break;
	                    	}
	                    	 
							actor.stun = 40;
							actor.speedX = -5;
							actor.tilt += -actor.facing * 5;
							actor.impact += 3;						
							actor.hit = 1;	
							
							int r = random.nextInt(3);						
							playSound(hitSounds[r]);
							
							actor.state = 0; 
							actor.frame = 0;					
							actor.hitStamp = System.currentTimeMillis();	
							
							if (actor.soundState == 1 && actor.sound != null && actor.sound.isPlaying()) {
								actor.sound.stop();
								actor.sound.release();
								actor.sound = null;
								actor.soundState = 0;
							}
							
							actor.lastHit = System.currentTimeMillis();
							
							if (actor.side == 0 && actor.kind != 3) {
								// Damage bands are 12, then 6, then 12/3 = 4.
								health[1] -= 12 / (1 + level / 5); 
								score += 2500;
							}
							else if (actor.side == 1) {
								health[0] -= 6;
							}
	                    }
                        // This break sits inside the loop after the first opposing actor, so only
                        // that actor is ever tested, as with the other kinds.
                        break;
	                }
	        		
	        		// At speedFactor 1, tilt passes 3 on the fifth update (0.7 times 5 = 3.5), so
	        		// a 56 pixel hop in the travel direction happens every five updates.
	        		projectile.tilt += 0.7f * speedFactor;	            		
	            		
            		if (Math.floor(projectile.tilt) >= 3) {
            			// Count goes from 2 to 15 in single steps, so the projectile makes 13
            			// hops; the next time tilt reaches 3 it is removed.
            			if (projectile.count < 15) {
            				playSound(bounceSound);
        					projectile.count++;
        					projectile.x += 56 * Math.signum(projectile.velocityX);
        					projectile.tilt = 0;                				
                		} 
                		else {
                			projectiles.remove(projectile);
                    		i--;                    		
                		}
            		}
	            	
				}				
			}
			else if (projectile.kind == 6) {
				// Type 6 moves only vertically; y is capped at -160 when it rises, and velocityY
				// loses 2 per update, so it climbs, stops, then falls faster and faster.
				projectile.y -= projectile.velocityY * speedFactor; 
				if (projectile.y < -160) projectile.y = -160; 
				
				projectile.velocityY -= 2f * speedFactor;              
				
                for (j = 0; j < actors.size(); j++) {
                	actor = actors.get(j);                	                    
                    
                    if (projectile.owner == actor.side) continue;                     
                    
                    // It hits an opposing actor within 144 pixels horizontally whose bottom edge
                    // posY is below the projectile's y.
                    if (Math.abs(actor.posX - projectile.x) < 144 && actor.posY > projectile.y) {
                    	if (actor.state == 4 || actor.stun != 0 || actor.lock == 2) {                    		
                    		break;
                    	}
                    	 
						actor.stun = 60;
						actor.speedX = -5;
						// Type 6 applies the largest impact and stun of any kind.
						actor.impact += 12;						
						actor.hit = 1;	
						
						int r = random.nextInt(3);						
						playSound(hitSounds[r]);
						
						actor.state = 0; 
						actor.frame = 0;					
						actor.hitStamp = System.currentTimeMillis();	
						
						if (actor.soundState == 1 && actor.sound != null && actor.sound.isPlaying()) {
							actor.sound.stop();
							actor.sound.release();
							actor.sound = null;
							actor.soundState = 0;
						}
						
						actor.lastHit = System.currentTimeMillis();
						
						if (actor.side == 0 && actor.kind != 3) {
							health[1] -= 12 / (1 + level / 5); 
							score += 2500;
						}
						else if (actor.side == 1) {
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
			else if (projectile.kind == 7) {
				
				// Speed is fixed at 15 per update; velocityX supplies only the direction.
				projectile.x += 15 * Math.signum(projectile.velocityX) * speedFactor;
				float yTarget = 0f;
				
				if (projectile.x > -10 && projectile.x < 1130) {
					// Vertical drift shrinks toward x 560 and reverses past it: moving right from
					// x 50 it moves (560 - 50) / 130 = about 3.9 down per update, 0 at 560, and
					// upward beyond. Outside -10 to 1130 the drift is zero.
					yTarget = (560f - projectile.x) / 130f * Math.signum(projectile.velocityX);
				}
				projectile.y += yTarget;
				projectile.tilt += 0.3f * speedFactor;
				
				// Tilt cycles from 0 up to 4 and wraps, at 0.3 per update.
				if (projectile.tilt >= 4) {
					projectile.tilt = 0;
				}
				
                for (j = 0; j < actors.size(); j++) {
                	actor = actors.get(j);                	                    
                    
                    if (projectile.owner == actor.side) continue;                     
                    
                    if (rectsOverlap(projectile.x - 25, projectile.y - 15, 50, 30, actor.posX - 40, actor.posY - 205, 80, 205)) {
                    	if (actor.state == 4 || actor.stun != 0 || actor.lock == 2) {                    		
                    		break;
                    	}                    	
                    	 
						actor.stun = 10;
						actor.speedX = -5;
						// The actor is tilted toward the projectile's travel direction rather than
						// against its own facing.
						actor.tilt += 8 * Math.signum(projectile.velocityX);
						actor.impact += 1;						
						actor.hit = 1;	
						
						int r = random.nextInt(3);						
						playSound(hitSounds[r]);
						
						actor.state = 0; 
						actor.frame = 0;					
						actor.hitStamp = System.currentTimeMillis();	
						
						if (actor.soundState == 1 && actor.sound != null && actor.sound.isPlaying()) {
							actor.sound.stop();
							actor.sound.release();
							actor.sound = null;
							actor.soundState = 0;
						}
						
						actor.lastHit = System.currentTimeMillis();
						
						if (actor.side == 0 && actor.kind != 3) {
							health[1] -= 2 / (1 + level / 5); 
							score += 800;
						}
						else if (actor.side == 1) {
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
			else if (projectile.kind == 8) {
				// Type 8 moves a steady 6 per update in the sign of velocityX, and its tilt wraps
				// to 0 once it passes 30.
				projectile.x += 6 * Math.signum(projectile.velocityX) * speedFactor;				
				projectile.tilt += 0.5f * speedFactor;
				
				if (projectile.tilt > 30) { 
					projectile.tilt = 0;
				}
				
                for (j = 0; j < actors.size(); j++) {
                	actor = actors.get(j);                	                    
                    
                    if (projectile.owner == actor.side) continue;                     
                    
                    // The box is 140 wide centred on x and extends 175 downward from y.
                    if (rectsOverlap(projectile.x - 70, projectile.y, 140, 175, actor.posX - 40, actor.posY - 205, 80, 205)) {
                    	if (actor.state == 4 || actor.stun != 0 || actor.lock == 2) {                    		
                    		break;
                    	}                    	
                    	 
						actor.stun = 30;
						actor.speedX = -5;
						actor.tilt += 6 * Math.signum(projectile.velocityX);
						actor.impact += 1;						
						actor.hit = 1;	
						
						int r = random.nextInt(3);						
						playSound(hitSounds[r]);
						
						actor.state = 0; 
						actor.frame = 0;					
						actor.hitStamp = System.currentTimeMillis();	
						
						if (actor.soundState == 1 && actor.sound != null && actor.sound.isPlaying()) {
							actor.sound.stop();
							actor.sound.release();
							actor.sound = null;
							actor.soundState = 0;
						}
						
						actor.lastHit = System.currentTimeMillis();
						
						if (actor.side == 0 && actor.kind != 3) {
							health[1] -= 2 / (1 + level / 5); 
							score += 900;
						}
						else if (actor.side == 1) {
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
            else if (projectile.kind == 10) {
                // Type 10 flies in a straight line with no gravity term.
                projectile.x += projectile.velocityX * speedFactor; 
                projectile.y -= projectile.velocityY * speedFactor;
                
                for (j = 0; j < actors.size(); j++) {
                	actor = actors.get(j);                	                    
                    
                    if (projectile.owner == actor.side) continue;                     
                    
                    if (rectsOverlap(projectile.x - 40, projectile.y - 20, 80, 40, actor.posX - 40, actor.posY - 205, 80, 205)) {
                    	if (actor.state == 4 || actor.stun != 0 || actor.lock == 2) {
                    		if (actor.state == 4) {
                    			projectile.velocityX = -projectile.velocityX;
                    		}                    		
                    		break;
                    	}
                    	 
						actor.stun = 30;
						actor.speedX = -5;
						actor.tilt += -actor.facing * 7;
						actor.impact += 3;
						actor.hit = 1;	
						
						int r = random.nextInt(3);						
						playSound(hitSounds[r]);
						
						actor.state = 0; 
						actor.frame = 0;					
						actor.hitStamp = System.currentTimeMillis();	
						
						if (actor.soundState == 1 && actor.sound != null && actor.sound.isPlaying()) {
							actor.sound.stop();
							actor.sound.release();
							actor.sound = null;
							actor.soundState = 0;
						}
						
						actor.lastHit = System.currentTimeMillis();
						
						// Hits by this kind never change score or health[1]; only a side-1 target
						// costs health[0] one point.
						if (actor.side == 1) {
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
            else if (projectile.kind == 9) {
            	// Tilt serves as a timer in three phases: 0.05 per update up to 10, which takes
            	// 200 updates at speedFactor 1, then 1 per update up to 20, which takes 10 more,
            	// then release.
            	if (projectile.tilt < 10) {
            		projectile.tilt += 0.05f * speedFactor;
            	}
            	else if (projectile.tilt < 20) {
            		projectile.tilt += 1f * speedFactor;
            	}
            	else if (projectile.tilt >= 20) {
            	 	// Once released it moves 20 per update in the sign of velocityX, and tilt
            	 	// grows 1.7 per update up to a cap of 30.
            	 	projectile.x += 20 * Math.signum(projectile.velocityX) * speedFactor;				
    				projectile.tilt += 1.7f * speedFactor;    				
            		    				
    				float maxTilt = 30;
    				if (projectile.tilt > maxTilt) { 
    					projectile.tilt = maxTilt;
    				}
    				
            		// Setting count to 2 means the release sound plays once, on the first released
            		// update that sees count below 1.
            		if (projectile.count < 1) {
        				playSound(bounceSound);
    					projectile.count = 2;    					
            		}
            		
            	 	for (j = 0; j < actors.size(); j++) {
                    	actor = actors.get(j);                	                    
                        
                        if (projectile.owner == actor.side) continue;                                           
                        
                        // A 600 by 295 box centred on the projectile; unlike the other kinds, a
                        // state-4 actor gets no protection here, and only stun or lock 2 does.
                        if (rectsOverlap(projectile.x - 300, projectile.y - 147, 600, 295, actor.posX - 40, actor.posY - 205, 80, 205)) {
                        	if (actor.stun != 0 || actor.lock == 2) {
                        		break;
                        	} 
                        	 
							actor.stun = 10;
							actor.speedX = -5;
							actor.tilt += -actor.facing * 15;
							actor.impact += 3;
							actor.hit = 1;	
							
							int r = random.nextInt(3);						
							playSound(hitSounds[r]);
							
							actor.state = 0; 
							actor.frame = 0;
							actor.hitStamp = System.currentTimeMillis();
							
							if (actor.soundState == 1 && actor.sound != null && actor.sound.isPlaying()) {
								actor.sound.stop();
								actor.sound.release();
								actor.sound = null;
								actor.soundState = 0;
							}
							
							actor.lastHit = System.currentTimeMillis();
							
	                        if (actor.side == 0 && actor.kind != 3) {
	                        	// Damage bands are 8, then 4, then 2.
	                        	health[1] -= 8 / (1 + level / 5); 
	                    		score += 1700;
	                    		break;
	                    	}
	                    	else if (actor.side == 1) {
	                    		health[0] -= 7;
	                    	}
	                    } 
                        break;
                    }

            	}    
            	
            	// until it strikes, the projectile stays in front of its owner
            	if (projectile.tilt < 20) {
        			for (j = 0; j < actors.size(); j++) {
                    	actor = actors.get(j);                	                    
                        
                        if (projectile.owner == actor.side) {
                        	projectile.x = actor.posX + actor.facing * 60;
                        	projectile.velocityX = actor.facing;
                        	break;
                        }
                    }
            	}
            	
            	// Once the projectile is far off screen in its travel direction, the owner's state
            	// and lock are reset to 0. This ends lock 2 immunity and frees the owner before
            	// the projectile is dropped.
            	if (projectile.x > 1430 && projectile.velocityX > 0) {
					for (j = 0; j < actors.size(); j++) {
                    	actor = actors.get(j);                    
                        if (projectile.owner == actor.side) {
                        	actor.state = 0;
                        	actor.lock = 0;
                        	break;
                        }
                    }
            		projectiles.remove(projectile);
            		i--;            		
            	}
            	else if (projectile.x < -600 && projectile.velocityX < 0) {
            		for (j = 0; j < actors.size(); j++) {
                    	actor = actors.get(j);                    
                        if (projectile.owner == actor.side) {
                        	actor.state = 0;
                        	actor.lock = 0;
                        	break;
                        }
                    }
            		projectiles.remove(projectile);
            		i--;            		
            	}
            }
        }
        
        // Particles reuse Sprite fields: left and top act as position, and right and bottom as
        // per-update velocity.
        Sprite particle;

        for (i = 0; i < particles.size(); i++) {
            particle = particles.get(i);

            particle.left += particle.right * speedFactor;
            particle.top += particle.bottom * speedFactor;
            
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
			if (actor.posX - 90 < minReach) minReach = roundToInt(actor.posX - 90);
			maxReach = actor.posX + 90 > maxReach ? roundToInt(actor.posX + 90) : maxReach;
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

}
