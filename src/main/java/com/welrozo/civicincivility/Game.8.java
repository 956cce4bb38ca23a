/*
 * Advances one tick of a side-view brawler: each actor's state machine moves its animation frame,
 * launches attacks, jumps or projectiles, then applies velocity, ground contact, friction, gravity
 * and the arena walls. A second pass over all actors sets facing and nearness, and lands melee,
 * uppercut or dive hits, which stun the target, play a random hit sound, spawn particles and move
 * the health, score and bonus fields. Side-1 actors may start a random taunt clip when nobody else
 * is speaking. Per-tick increments are scaled by speedFactor, so the loop that calls updateObjects
 * should keep that field current.
 */
package com.welrozo.civicincivility;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.ArrayList;
import java.util.Random;

public class Game extends SurfaceView implements SurfaceHolder.Callback {
	public final Game self = this;
	public int state;
	public int level = 1;
	public int mode = 0;
	public int option = 0;
	public int counter;
	
	public GameLoopThread gameThread;
	
	public float[] health = new float[2];
	public int bonus;
	public int score;

	/**
	 * Multiplies every per-tick frame, velocity, gravity and timer step, so 2.0 runs the
	 * simulation twice as fast per call.
	 */
	public float speedFactor = 1.0f;
	public long lastTime;
	
	public ArrayList actors = new ArrayList(); 
	public ArrayList projectiles = new ArrayList(); 
	
	public int action2SoundId;
	public int[] hitSounds = new int[3];
	public int[] levelStars = new int[10];
	public int[] obamaTauntIds = new int[11];
	
	public int muted = 0;
	
	public Random random = new Random();
	
	/**
	 * Runs once per frame and changes actors, projectiles, health, score and bonus in place; a
	 * game state of 4 freezes everything.
	 */
	public void updateObjects() {
		if (state == 4) {
			return;
		}
		
		for (int i=0; i < actors.size(); i++) {
			Character unit = (Character) actors.get(i);
			
			//Attacking action begins.
			if (unit.state == 0 && unit.action > 0) {
				unit.state = unit.action;
				unit.frame = 0;
				unit.pose = 0;
				unit.attacked = 0;
				unit.action = 0;
				
				if (unit.state == 1) {
					unit.speed = 0.2f;
					playSound(action2SoundId);
				}
				
				if (unit.state == 7) {
					playSound(action2SoundId);
					unit.airborne = 1;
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
						Character other = (Character) actors.get(j);
						if (other.side == 0) {
							int dist = roundToInt( Math.abs(other.x - unit.x) );
							if (dist > 80 && dist < 300) {
								unit.vx += unit.facing * 6;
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
					unit.vx = cosDeg(-45) * 15.0f * unit.facing;
					unit.vy = sinDeg(-45) * 15.0f;
				}
			} else if (unit.state == 1) {
				// The combo frame advances by the actor's own speed, which starts at 0.2 and grows
				// by 0.05 each time the 22-frame cycle wraps.
				unit.frame += unit.speed * speedFactor;
				unit.pose = 0;
				
				int fr = (int) Math.floor(unit.frame);
				// These frames are the hitting poses, read by the hit pass below. Clearing
				// attacked on them, except frame 1, re-arms the next combo checkpoint.
				if (fr == 1 || fr == 2 || fr == 4 || fr == 5 || fr == 9 || fr == 13 || fr == 18) {
					if (fr != 1) {
						unit.attacked = 0;
					}
					unit.pose = 1;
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
						unit.pose = 0;
					}
				}
			} else if (unit.state == 2) {
				unit.frame += 0.2f * speedFactor;
				// The projectile spawns at 38 px in front of the actor and 132 px up, moving 25 px
				// per tick in the facing direction.
				if (unit.frame >= 2) {
					playSound(action2SoundId);
					
					Projectile proj = new Projectile(self);
					proj.kind = 1;
					proj.owner = unit.side;
					proj.x = unit.x + (unit.facing * 38);
					proj.y = unit.y - 132;
					proj.vx = unit.facing * 25;
					proj.vy = 3.0f;
					
					unit.state = 0;
					unit.frame = 0;
					
					projectiles.add(proj);
				}
			} else if (unit.state == 3) {
				unit.frame += 0.2f * speedFactor;
				if ((int)Math.floor(unit.frame) == 2) {
					unit.pose = 1;
				}
				if (unit.frame >= 4) {
					unit.state = 0;
					unit.pose = 0;
					unit.frame = 0;
				}
			} else if (unit.state == 4) {
				unit.frame += 0.3f * speedFactor;
				if (unit.frame >= 4) {
					unit.state = 0;
					unit.pose = 0;
					unit.frame = 0;
				}
			} else if (unit.state == 5) {
				unit.frame += 0.2f * speedFactor;
				
				// Kind 3 actors walk at 6 px per tick instead of 15, and in state 6 they loop only
				// the first two frames.
				if (unit.kind != 3) {
					unit.vx = unit.facing * 15;
				} else {
					unit.vx = unit.facing * 6;
				}
				
				if (unit.frame >= 2) {
					unit.frame = 0;
				}
			} else if (unit.state == 6) {
				unit.frame += 0.15f * speedFactor;
				unit.vx = unit.facing * -6;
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
				
				if (unit.airborne == 0) {
					unit.state = 0;
					unit.frame = 0;
				}
			
				if (unit.action == 8) {
					unit.state = 8;
					unit.frame = 0;
					unit.action = 0;
					unit.vx = cosDeg(-45) * 15.0f * unit.facing;
					unit.vy = sinDeg(-45) * 15.0f;
				}
			} else if (unit.state == 8) {
				unit.frame = 0;
				if (unit.airborne == 0) {
					unit.state = 0;
				}
			}

			// States 10, 15, 16 and 19 run a two-frame loop that ends by setting attacked and
			// pinning frame 1; except in state 19 it runs only in pose 2 while the actor is not
			// speaking.
			if (unit.state != 10 && unit.state != 15) {
				if (unit.state == 16) {
					//not speaking
					if (unit.pose == 2 && unit.speaking == 0) {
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
				if (unit.pose == 2 && unit.speaking == 0) {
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
				unit.airborne = 0;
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
			if (unit.airborne == 1) {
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
			
			if (unit.stunTime > 0) {
				unit.stunTime -= 1 * speedFactor;
				if (unit.stunTime <= 0) {
					unit.stunTime = 0;
				}
			}
			
			boolean spoke = false;
			
			if (unit.hasSound == 1) {
				unit.shakeTimer -= 0.3f * speedFactor;
				if (unit.shakeTimer < 0) {
					unit.shakeTimer = 3;
				}
			}
			
			// Facing and nearEnemy are rewritten for each other actor, so with several opponents
			// the last one in the list decides them after the loop.
			for (int j=0; j < actors.size(); j++) {
				Character other = (Character) actors.get(j);
				
				if (j != i && other.hasSound == 1) {
					spoke = true;
				}
				
				// Kind 3 actors neither deal nor take contact hits and do not turn.
				if (j == i || unit.kind == 3 || other.kind == 3) {
					continue;
				}
				
				if (other.x >= unit.x) {
					unit.facing = 1;
					if (Math.abs(other.x - unit.x) < 0.001) {
						if (unit.side == 0) {
							unit.facing = -1;
						} else {
							unit.facing = 1;
						}
					}
				} else {
					unit.facing = -1;
				}
				
				if (unit.state == 5 && Math.abs(unit.x - other.x) < 110) {
					unit.state = 0;
				}
				
				unit.nearEnemy = 0;
				// An enemy counts as near within 80 px horizontally while close to the floor (y
				// above 360) and not in pose 2.
				if (roundToInt(Math.abs(other.x - unit.x)) <= 80 && other.y > 360 && other.pose != 2) {
					unit.nearEnemy = 1;
				}
				
				// A stunned target or one in pose 2 cannot be hit again until its stun runs out.
				if (other.stunTime != 0 || other.pose == 2) {
					continue;
				}
				
				if (unit.pose == 1 && unit.state == 1) {
					if (unit.nearEnemy == 1) {
						// A target in state 4 takes no damage and both actors are pushed apart
						// instead.
						if (other.state != 4) {
							other.stunTime = 20;
							other.frame = -5;
							other.vx += unit.facing * 0.25f;
							unit.vx += unit.facing * 0.1f;
							other.vy += 1;
							other.airborne = 1;
							
							int k = random.nextInt(3);
							playSound(hitSounds[k]);
							
							other.state = 0;
							other.action = 0;
							other.hitTime = System.currentTimeMillis();
							
							// Any taunt the target is playing is stopped and released so it cannot
							// keep talking after being hit.
							if (other.hasSound == 1 && other.sound != null && other.sound.isPlaying()) {
								other.sound.stop();
								other.sound.release();
								other.sound = null;
								other.hasSound = 0;
							}
							
							spawnParticles(other, 6.0f);
							
							other.lastActionTime = System.currentTimeMillis();
							
							if (other.side == 0) {
								// Integer division scales damage by level. Example: levels 1 to 4
								// take 3, levels 5 to 9 take 3 / 2 = 1.
								health[1] -= 3 / (level / 5 + 1);
								score += 150;
								// Example: level 1 adds ceil(3.5) = 4 bonus per hit; from level 8
								// on it adds 0 or less.
								bonus += Math.ceil(0.5f * (8 - level));
							} else if (other.side == 1) {
								health[0] -= 3;
							}
						} else {
							other.vx += unit.facing * 3;
							unit.vx += other.facing * 3;
						}
					}
				} else if (unit.pose == 1 && unit.state == 3) {
					if (unit.nearEnemy == 1) {
						other.stunTime = 25;	
						other.frame = -5;
						other.vx += unit.facing * 0.5f;
						other.vy += 3;
						other.airborne = 1;
						
						int k = random.nextInt(3);
						playSound(hitSounds[k]);
						
						other.state = 0;
						other.action = 0;
						other.hitTime = System.currentTimeMillis();
						
						if (other.hasSound==1 && other.sound != null && other.sound.isPlaying()) {
							other.sound.stop();
							other.sound.release();
							other.sound = null;
							other.hasSound = 0;
						}
						
						spawnParticles(other, 6.0f);
						
						other.lastActionTime = System.currentTimeMillis();
						
						if (other.side == 0) {
							health[1] -= 2 / (level / 5 + 1);
							score += 150;
							bonus += Math.ceil(0.5f * (8 - level));
						} else if (other.side == 1) {
							health[0] -= 2;
						}
					}
				} else if (unit.state == 8) {
					// The dive hits anything within 80 px that is near the ground (y above 330);
					// it deals the heaviest damage and stun.
					if (Math.abs(other.x - unit.x) <= 80 && other.y > 330) {
						if (other.state != 4) {
							other.stunTime = 40;
							other.frame = -5;
							other.vx += unit.facing * 6;
							other.vy += 6;
							other.airborne = 1;
							
							int k = random.nextInt(3);
							playSound(hitSounds[k]);
							
							other.state = 0;
							other.action = 0;
							other.hitTime = System.currentTimeMillis();
							
							if (other.hasSound == 1 && other.sound != null && other.sound.isPlaying()) {
								other.sound.stop();
								other.sound.release();
								other.sound = null;
								other.hasSound = 0;
							}
							
							spawnParticles(other, 6.0f);
							
							other.lastActionTime = System.currentTimeMillis();
							
							if (other.side == 0) {
								health[1] -= 10 / (level / 5 + 1);
								score += 150;
								bonus += Math.ceil(0.5f * (8 - level));
							} else if (other.side == 1) {
								health[0] -= 5;
							}
						} else {
							unit.state = 0;
							unit.action = 0;
							// Against a state-4 target the diver bounces back; any reversed speed
							// below 0.001 is replaced by 3 px per tick against the facing.
							unit.vx = -unit.vx;
							if (unit.vx < 0.001f) {
								unit.vx = -3 * unit.facing;
							}
						}
					}
				} 
			}
			
			// Only side-1 actors taunt, during game state 1, and only when no other actor has a
			// clip playing.
			if (state == 1 && unit.side == 1 && unit.hasSound==0 && spoke==false && unit.state != 14) {
				//Taunting debounce.
				if (System.currentTimeMillis() - unit.lastActionTime > 4000) {
					// lastActionTime is reset whether or not the 1-in-6 roll succeeds, so each
					// actor rolls at most once every 4 seconds.
					if (random.nextInt(6)+1 == 2) {
						if (unit.kind == 1) {
							int k = random.nextInt(11);
							
							unit.hasSound = 1;
							unit.sound = createMusicPlayer(obamaTauntIds[k]);
							
							// When muted the clip player is still created but hasSound is cleared,
							// so it is not treated as speaking.
							if (muted == 1) {
								unit.hasSound = 0;
							}
						} else if (unit.kind == 2) {
							int k = random.nextInt(10);
							
							unit.hasSound = 1;
							unit.sound = createMusicPlayer(levelStars[k]);
							
							if (muted == 1) {
								unit.hasSound = 0;
							}
						}
					}
					unit.lastActionTime = System.currentTimeMillis();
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
}
