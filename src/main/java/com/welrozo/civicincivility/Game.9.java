/*
 * Chooses the next move for every computer-controlled actor on team 0 by writing action codes,
 * jump targets and taunt sounds into its Actor fields; updateAi makes no move itself. Game holds
 * the shared state it reads: the actors and projectiles lists, the health array, level, difficulty
 * and one Random. Actors whose kind is not 3 measure distance and state against actors.get(0), run
 * the block for the current level, then a shared taunt step. Kind 3 actors keep a set distance
 * behind the first enemy of another kind, attack or jump now and then, and taunt from their own
 * sound array. Within a block, later checks simply reassign action, so the last matching check
 * decides the result.
 */
package com.welrozo.civicincivility;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.ArrayList;
import java.util.Random;

//Main game class
public class Game extends SurfaceView implements SurfaceHolder.Callback
{
	/**
	 * Shortens the decision delay in every level block of updateAi; at level 1 the delay is
	 * 2000-(difficulty-1)*200 ms, so difficulty 3 gives 1600 ms.
	 */
	public int difficulty;
	/**
	 * updateAi does nothing unless this is 1.
	 */
	public int state;
	public long lastTime;
	public int roomOffset;
	public final Game self=this;
	public int bonusCount=0;
	public int scrollOffset=0;
	/**
	 * When 1, a taunt still creates castSound and resets action, but casting is set back to 0 at
	 * once.
	 */
	public int muted=0;
	
	//Level
	public int level=1;												//Current level number
	
	//Players
	public float[] health=new float[2];								//Health
	/**
	 * Raw list whose entries are cast to Actor; element 0 is the actor every team-0 enemy compares
	 * itself against.
	 */
	public ArrayList actors=new ArrayList();						//Actors
	
	//Projectiles
	public ArrayList projectiles=new ArrayList();					//Projectiles
	
	//AI
	public Random random=new Random();								//Randomization
	
	//Taunt sounds for kind 2 enemies
	public int[] levelStars=new int[10];	
	
	//Taunt sounds for kind 1 enemies
	public int[] obamaTauntIds=new int[11];
		
	//Taunt sounds for kind 3 enemies
	public int[] achievementIds=new int[3];
	
	//AI
	public void updateAi()
	{
		// Every branch below reads and writes fields of the same Actor objects in the actors list,
		// so order matters: an actor handled earlier in the loop has already had its action
		// changed before later actors read it.
		if(state==1)
		{
			Actor actor, actor2=null;
			Projectile projectile;
			for(int i=0; i<actors.size(); i++)
			{
				//Define objects
				actor=(Actor) actors.get(i);
				
				// Team-0 actors of any kind except 3 take the level-based path; kind 3 is handled
				// in the last branch.
				if(actor.team==0 && actor.kind!=3)
				{
					//Check for projectiles of the actor's own team
					boolean playerShot=false;
					// playerShot becomes true as soon as any projectile shares this actor's team;
					// it is used later to hold back action 2 while one is still in flight.
					for(int j=0; j<projectiles.size(); j++)
					{
						projectile=(Projectile) projectiles.get(j);
						if(projectile.team==actor.team)
						{
							playerShot=true;
							break;
						}
					}
					//Compare against the first actor
					actor2=(Actor) actors.get(0);
					int actor2State=actor2.animState;
					// Truncated to int, so thresholds such as 80 and 600 compare whole units; all
					// distance checks below use this value.
					int xDiff=(int) Math.abs(actor2.x-actor.x);
					int actor2Flag=actor2.flag;
					int actor2Casting=actor2.casting;
					int actor2Y=roundToInt(actor2.y);
					
					if(level==1)
					{
						// A new choice is made only after the delay has passed since
						// lastActionTime; lastActionTime is reset even when no branch sets an
						// action, so between 80 and 600 at difficulty 1 the actor waits a full
						// delay again.
						if(System.currentTimeMillis()-actor.lastActionTime > 2000-(difficulty-1)*200)
						{
							if(xDiff>600)
							{
								actor.action=5;
							}
							else if(xDiff>80 && xDiff<=600 && !playerShot && difficulty>1)
							{
								if(random.nextInt(2)==1)
								{
									actor.action=2;
								}
							}
							else if(xDiff<=80)
							{
								actor.action=1;
							}
							actor.lastActionTime=System.currentTimeMillis();
						}
						// Clears animState 5 as soon as the distance drops to 600, the same bound
						// that chose action 5 above, so that state ends once inside range.
						if(actor.animState==5 && xDiff<=600)
						{
							actor.action=0;
							actor.animState=0;
						}
						// nextInt(15)==14 is true for one value in fifteen, giving a 1-in-15
						// chance per call while the first actor is close with animState 1 and flag
						// 1.
						if(xDiff<=80 && actor2State==1 && actor2Flag==1 && random.nextInt(15)==14)
						{
							actor.action=4;
						}
					}
					else if(level==2)
					{
						// Level 2 halves the base delay to 1000 ms and makes no new choice while
						// the actor's jumping flag is set.
						if(System.currentTimeMillis()-actor.lastActionTime > 1000-(difficulty-1)*200 && actor.jumping==0)
						{
							// A 1-in-25 roll picks action 10 or 15 by kind; it is skipped while
							// the first actor's animState is 10 or more. Only when the roll fails
							// do the range rules apply, and their range widens from 600 to 800
							// once health[1] drops below 30.
							if(random.nextInt(25)==1 && actor2State<10)
							{
								if(actor.kind==1)
								{
									actor.action=10;
								}
								if(actor.kind==2)
								{
									actor.action=15;
								}
							}
							else if(health[1]>=30)
							{
								if(xDiff>600)
								{
									actor.action=5;
								}
								else if(xDiff>80 && xDiff<=600 && !playerShot && random.nextInt(2)==1)
								{
									actor.action=2;
								}
							}
							else if(health[1]<30)
							{
								if(xDiff>800)
								{
									actor.action=5;
								}
								else if(xDiff>80 && xDiff<=800 && !playerShot && random.nextInt(2)==1)
								{
									actor.action=2;
								}
							}
							// Checked after the range rules and the roll, so close range always
							// ends with action 1, even over action 10 or 15.
							if(xDiff<=80)
							{
								actor.action=1;
							}
							actor.lastActionTime=System.currentTimeMillis();
						}
						if(actor.animState==5)
						{
							// Uses the same health-dependent range as the choice above, so
							// animState 5 stops exactly where it would no longer be chosen.
							if((health[1]<30 && xDiff<=800) || (health[1]>=30 && xDiff<=600))
							{
								actor.action=0;
								actor.animState=0;
							}
						}
						if(xDiff<=80 && actor2State==1 && actor2Flag==1 && random.nextInt(15)==14)
						{
							actor.action=4;
						}
						//React to the first nearby projectile of another team
						for(int j=0; j<projectiles.size(); j++)
						{
							projectile=(Projectile) projectiles.get(j);
							// Only the first qualifying projectile is looked at; the loop breaks
							// even when the 1-in-30 roll fails, so later projectiles get no
							// separate roll this call. The target sits 400 units above the actor
							// at its current x.
							if(projectile.team!=actor.team && Math.abs(projectile.x-actor.x)<320 && actor.jumping==0)
							{
								if(random.nextInt(30)==29)
								{
									actor.action=7;
									actor.targetX=actor.x;
									actor.targetY=actor.y-400;
								}
								break;
							}
						}
					}
					else if(level==3)
					{
						// Delay is 700-(difficulty-1)*150 ms; difficulty 3 gives 400 ms.
						if(System.currentTimeMillis()-actor.lastActionTime > 700-(difficulty-1)*150 && actor.jumping==0)
						{
							if(random.nextInt(25)==2 && actor2State<10)
							{
								// zombieNum runs from 1 to 20: values 1 to 14 (14 in 20) give
								// action 10 or 15, values 15 to 20 (6 in 20) give 11 or 16, by
								// kind.
								int zombieNum=random.nextInt(20)+1;
								if(zombieNum<15)
								{
									if(actor.kind==1)
									{
										actor.action=10;
									}
									if(actor.kind==2)
									{
										actor.action=15;
									}
								}
								else if(zombieNum>=15)
								{
									if(actor.kind==1)
									{
										actor.action=11;
									}
									if(actor.kind==2)
									{
										actor.action=16;
									}
								}
							}
							else if(health[1]>=30)
							{
								if(xDiff>600)
								{
									actor.action=5;
								}
								else if(xDiff>80 && xDiff<=600 && !playerShot && random.nextInt(2)==1)
								{
									actor.action=2;
								}
							}
							else if(health[1]<30)
							{
								if(xDiff>800)
								{
									actor.action=5;
								}
								else if(xDiff>80 && xDiff<=800 && !playerShot && random.nextInt(2)==1)
								{
									actor.action=2;
								}
							}
							// Unlike level 2, close range sets action 1 only if nothing else was
							// chosen in this pass, so a roll result survives.
							if(xDiff<=80 && actor.action==0)
							{
								actor.action=1;
							}
							actor.lastActionTime=System.currentTimeMillis();
						}
						// Repeats action 1 on a 1-in-5 chance while stance is 1, animState is 1
						// and chargeTimer has run down to 0.
						if(actor.stance==1 && actor.animState==1 && actor.chargeTimer==0 && random.nextInt(5)==1)
						{
							actor.action=1;
						}
						if(actor.animState==5)
						{
							if((health[1]<30 && xDiff<=800) || (health[1]>=30 && xDiff<=600))
							{
								actor.action=0;
								actor.animState=0;
							}
						}
						if(xDiff<=80 && actor2State==1 && actor2Flag==1 && random.nextInt(10)==4)
						{
							actor.action=4;
						}
						// Adds a second 1-in-10 trigger for action 4 when the first actor's
						// animState is 8, needing no flag.
						if(xDiff<=80 && actor2State==8 && random.nextInt(10)==4)
						{
							actor.action=4;
						}
						//React to the first nearby projectile of another team
						for(int j=0; j<projectiles.size(); j++)
						{
							projectile=(Projectile) projectiles.get(j);
							if(projectile.team!=actor.team && Math.abs(projectile.x-actor.x)<320 && actor.jumping==0)
							{
								if(random.nextInt(15)==1)
								{
									actor.action=7;
									actor.targetX=actor.x;
									actor.targetY=actor.y-400;
								}
								break;
							}
						}
					}
					else if(level==4)
					{
						// Below 30 health[1], any animState 5 is ended before the new choice is
						// made.
						if(actor.animState==5 && health[1]<30)
						{
							actor.animState=0;
							actor.action=0;
						}
						if(System.currentTimeMillis()-actor.lastActionTime > 700-(difficulty-1)*200 && actor.jumping==0)
						{
							if(random.nextInt(25)==1 && actor2State<10)
							{
								// zombieNum runs from 1 to 30: 1 to 19 give action 10/15, 20 to 27
								// give 11/16, and 28 to 30 give 12/17.
								int zombieNum=random.nextInt(30)+1;
								if(zombieNum<20)
								{
									if(actor.kind==1)
									{
										actor.action=10;
									}
									if(actor.kind==2)
									{
										actor.action=15;
									}
								}
								else if(zombieNum>=20 && zombieNum<=27)
								{
									if(actor.kind==1)
									{
										actor.action=11;
									}
									if(actor.kind==2)
									{
										actor.action=16;
									}
								}
								else if(zombieNum>27)
								{
									if(actor.kind==1)
									{
										actor.action=12;
									}
									if(actor.kind==2)
									{
										actor.action=17;
									}
								}
							}
							else if(xDiff>500)
							{
								// Beyond 500 units the actor picks action 5 or action 7 with equal
								// odds.
								int attackType=(random.nextInt(2)+1);
								if(attackType==1)
								{
									actor.action=5;
								}
								else if(attackType==2)
								{
									actor.action=7;
									// xDiff is an absolute distance, so the target moves half the
									// gap along the actor's facing; with xDiff 600 and direction
									// -1 it lies 300 units to the left and 400 up.
									actor.targetX=actor.x+(xDiff/2)*actor.direction;
									actor.targetY=actor.y-400;
								}
							}
							else if(xDiff>80 && xDiff<=500)
							{
								// Three outcomes but only two set an action: attackType 3, or 1
								// while playerShot is true, leaves action as it was.
								int attackType=(random.nextInt(3)+1);
								if((attackType==1) && !playerShot)
								{
									actor.action=2;
								}
								else if(attackType==2)
								{
									actor.action=7;
									actor.targetX=actor.x+(xDiff/2)*actor.direction;
									actor.targetY=actor.y-400;
								}
							}
							else if(xDiff<=80)
							{
								actor.action=1;
							}
							actor.lastActionTime=System.currentTimeMillis();
						}
						// Placed after the timed choice so that action 8 overrides it whenever the
						// actor is above y 200 and within 200 units.
						if(actor.y<200 && xDiff<200)
						{
							actor.action=8;
						}
						if(actor.stance==1 && actor.animState==1 && actor.chargeTimer==0 && random.nextInt(3)==1)
						{
							actor.action=1;
						}
						if(actor.animState==5 && xDiff<500)
						{
							actor.action=0;
							actor.animState=0;
						}
						if(xDiff<=80 && actor2State==1 && actor2Flag==1 && random.nextInt(8)==4)
						{
							actor.action=4;
						}
						if(xDiff<=80 && actor2State==8 && random.nextInt(8)==4)
						{
							actor.action=4;
						}
						//React to the first nearby projectile of another team
						for(int j=0; j<projectiles.size(); j++)
						{
							projectile=(Projectile) projectiles.get(j);
							if(projectile.team!=actor.team && Math.abs(projectile.x-actor.x)<320 && actor.jumping==0)
							{
								if(random.nextInt(12)==1)
								{
									actor.action=7;
									actor.targetX=actor.x;
									actor.targetY=actor.y-400;
								}
								break;
							}
						}
					}
					else if(level==5)
					{
						if(actor.animState==5 && health[1]<30)
						{
							actor.animState=0;
							actor.action=0;
						}
						
						// Delay is 500-(difficulty-1)*75 ms; difficulty 3 gives 350 ms.
						if(System.currentTimeMillis()-actor.lastActionTime > 500-(difficulty-1)*75 && actor.jumping==0)
						{
							if(random.nextInt(30)==1 && actor2State<10)
							{
								// zombieNum runs from 1 to 40: 1 to 19 give 10/15, 20 to 30 give
								// 11/16, 31 to 37 give 12/17, and 38 to 40 give 13/18.
								int zombieNum=random.nextInt(40)+1;
								if(zombieNum<20)
								{
									if(actor.kind==1)
									{
										actor.action=10;
									}
									if(actor.kind==2)
									{
										actor.action=15;
									}
								}
								else if(zombieNum>=20 && zombieNum<=30)
								{
									if(actor.kind==1)
									{
										actor.action=11;
									}
									if(actor.kind==2)
									{
										actor.action=16;
									}
								}
								else if(zombieNum>30 && zombieNum<38)
								{
									if(actor.kind==1)
									{
										actor.action=12;
									}
									if(actor.kind==2)
									{
										actor.action=17;
									}
								}
								else if(zombieNum>=38)
								{
									if(actor.kind==1)
									{
										actor.action=13;
									}
									if(actor.kind==2)
									{
										actor.action=18;
									}
								}
							}
							else if(xDiff>400)
							{
								int attackType=(random.nextInt(3)+1);
								if(attackType==1)
								{
									actor.action=5;
								}
								else if(attackType==2)
								{
									actor.action=7;
									actor.targetX=actor.x+(xDiff/2)*actor.direction;
									actor.targetY=actor.y-400;
								}
								else if(attackType==3 && !playerShot)
								{
									actor.action=2;
								}
							}
							else if(xDiff>80 && xDiff<=400)
							{
								int attackType=(random.nextInt(3)+1);
								if((attackType==1) && !playerShot)
								{
									actor.action=2;
								}
								else if(attackType==2)
								{
									actor.action=7;
									actor.targetX=actor.x+(xDiff/2)*actor.direction;
									actor.targetY=actor.y-400;
								}
							}
							else if(xDiff<=80)
							{
								// At close range the two outcomes are equally likely: action 1 or
								// action 3.
								int attackType=(random.nextInt(2)+1);
								if(attackType==1)
								{
									actor.action=1;
								}
								else if(attackType==2)
								{
									actor.action=3;
								}
							}
							actor.lastActionTime=System.currentTimeMillis();
						}
						if(actor.y<200 && xDiff<200)
						{
							actor.action=8;
						}
						if(actor.stance==1 && actor.animState==1 && actor.chargeTimer==0 && random.nextInt(3)==1)
						{
							actor.action=1;
						}
						if(actor.animState==5 && xDiff<400)
						{
							actor.action=0;
							actor.animState=0;
						}
						// Below 15 health[1], being within 130 units forces action 6; moving back
						// to 130 or more ends animState 6.
						if(health[1]<15)
						{
							if(xDiff<130)
							{
								actor.action=6;
							}
							else if(xDiff>=130 && actor.animState==6)
							{
								actor.animState=0;
								actor.action=0;
							}
						}
						if(xDiff<=80 && actor2State==1 && actor2Flag==1 && random.nextInt(6)==4)
						{
							actor.action=4;
						}
						// Adds a 1-in-6 trigger for action 4 based on the first actor's rounded y
						// being under 340, regardless of its animState.
						if(xDiff<=80 && actor2Y<340 && random.nextInt(6)==4)
						{
							actor.action=4;
						}
						//React to the first nearby projectile of another team
						for(int j=0; j<projectiles.size(); j++)
						{
							projectile=(Projectile) projectiles.get(j);
							if(projectile.team!=actor.team && Math.abs(projectile.x-actor.x)<320 && actor.jumping==0)
							{
								if(random.nextInt(10)==1)
								{
									actor.action=7;
									actor.targetX=actor.x;
									actor.targetY=actor.y-400;
								}
								break;
							}
						}
					}
					else if(level==6)
					{
						// At this level animState 5 is cleared on every call, whatever the
						// distance.
						if(actor.animState==5)
						{
							actor.animState=0;
							actor.action=0;
						}
						
						// Delay is 200-(difficulty-1)*75 ms; difficulty 2 gives 125 ms.
						if(System.currentTimeMillis()-actor.lastActionTime > 200-(difficulty-1)*75 && actor.jumping==0)
						{
							if(random.nextInt(30)==1 && actor2State<10)
							{
								int zombieNum=random.nextInt(40)+1;
								if(zombieNum<20)
								{
									if(actor.kind==1)
									{
										actor.action=10;
									}
									if(actor.kind==2)
									{
										actor.action=15;
									}
								}
								else if(zombieNum>=20 && zombieNum<=30)
								{
									if(actor.kind==1)
									{
										actor.action=11;
									}
									if(actor.kind==2)
									{
										actor.action=16;
									}
								}
								else if(zombieNum>30 && zombieNum<38)
								{
									if(actor.kind==1)
									{
										actor.action=12;
									}
									if(actor.kind==2)
									{
										actor.action=17;
									}
								}
								else if(zombieNum>=38)
								{
									if(actor.kind==1)
									{
										actor.action=13;
									}
									if(actor.kind==2)
									{
										actor.action=18;
									}
								}
							}
							else if(xDiff>400)
							{
								int attackType=(random.nextInt(3)+1);
								if(attackType==1)
								{
									actor.action=5;
								}
								else if(attackType==2)
								{
									actor.action=7;
									actor.targetX=actor.x+(xDiff/2)*actor.direction;
									actor.targetY=actor.y-400;
								}
								else if(attackType==3 && !playerShot)
								{
									actor.action=2;
								}
							}
							else if(xDiff>80 && xDiff<=400)
							{
								int attackType=(random.nextInt(3)+1);
								if((attackType==1) && !playerShot)
								{
									actor.action=2;
								}
								else if(attackType==2)
								{
									actor.action=7;
									actor.targetX=actor.x+(xDiff/2)*actor.direction;
									actor.targetY=actor.y-400;
								}
							}
							else if(xDiff<=80)
							{
								int attackType=(random.nextInt(2)+1);
								if(attackType==1)
								{
									actor.action=1;
								}
								else if(attackType==2)
								{
									actor.action=3;
								}
							}
							actor.lastActionTime=System.currentTimeMillis();
						}
						if(actor.y<200 && xDiff<200)
						{
							actor.action=8;
						}
						if(actor.stance==1 && actor.animState==1 && actor.chargeTimer==0 && random.nextInt(3)==1)
						{
							actor.action=1;
						}
						// At low health[1] and close range the target is 80 units opposite the
						// facing direction and 400 up, overriding earlier choices.
						if(health[1]<15 && xDiff<=80 && actor.jumping==0)
						{
							actor.action=7;
							actor.targetX=actor.x-80*actor.direction;
							actor.targetY=actor.y-400;
						}
						if(xDiff<80 && actor2State==1 && actor2Flag==1 && random.nextInt(3)==2)
						{
							actor.action=4;
						}
						if(xDiff<110 && actor2Y<340 && random.nextInt(3)==2)
						{
							actor.action=4;
						}
						// When the first actor has animState 3 and flag 0, an actor below y 350
						// gets a target 300 units straight up on a 1-in-4 chance.
						if(xDiff<80 && actor2State==3 && actor2Flag==0 && actor.y>350 && actor.jumping==0 && random.nextInt(4)==3)
						{
							actor.action=7;
							actor.targetX=actor.x;
							actor.targetY=actor.y-300;
						}
						//React to the first close projectile of another team while idle
						for(int j=0; j<projectiles.size(); j++)
						{
							projectile=(Projectile) projectiles.get(j);
							// Only reacts while the actor has no action yet and the projectile is
							// within 100 units; the first match ends the loop either way.
							if(projectile.team!=actor.team && Math.abs(projectile.x-actor.x)<100 && actor.jumping==0 && actor.action==0)
							{
								if(random.nextInt(4)==1)
								{
									actor.action=4;
								}
								break;
							}
						}
					}
					else if(level==7)
					{
						// Delay is 50-(difficulty-1)*15 ms; difficulty 3 gives 20 ms, so a choice
						// is made almost every call.
						if(System.currentTimeMillis()-actor.lastActionTime > 50-(difficulty-1)*15 && actor.jumping==0)
						{
							if(random.nextInt(45)==1 && actor2State<10)
							{
								// zombieNum runs from 1 to 55; the bands match level 5 with wider
								// middle bands, and 52 to 55 give action 14 for either kind.
								int zombieNum=random.nextInt(55)+1;
								if(zombieNum<20)
								{
									if(actor.kind==1)
									{
										actor.action=10;
									}
									if(actor.kind==2)
									{
										actor.action=15;
									}
								}
								else if(zombieNum>=20 && zombieNum<=30)
								{
									if(actor.kind==1)
									{
										actor.action=11;
									}
									if(actor.kind==2)
									{
										actor.action=16;
									}
								}
								else if(zombieNum>30 && zombieNum<45)
								{
									if(actor.kind==1)
									{
										actor.action=12;
									}
									if(actor.kind==2)
									{
										actor.action=17;
									}
								}
								else if(zombieNum>=45 && zombieNum<52)
								{
									if(actor.kind==1)
									{
										actor.action=13;
									}
									if(actor.kind==2)
									{
										actor.action=18;
									}
								}
								else if(zombieNum>=52)
								{
									actor.action=14;
								}
							}
							else if(xDiff>80)
							{
								int attackType=(random.nextInt(3)+1);
								if(attackType==1)
								{
									actor.action=5;
								}
								else if(attackType==2)
								{
									actor.action=7;
									actor.targetX=actor.x+(xDiff/2)*actor.direction;
									actor.targetY=actor.y-400;
								}
								else if(attackType==3 && !playerShot)
								{
									actor.action=2;
								}
							}
							else if(xDiff>80 && xDiff<=400)
							{
								int attackType=(random.nextInt(3)+1);
								if((attackType==1) && !playerShot)
								{
									actor.action=2;
								}
								else if(attackType==2)
								{
									actor.action=7;
									actor.targetX=actor.x+(xDiff/2)*actor.direction;
									actor.targetY=actor.y-400;
								}
							}
							else if(xDiff<=80)
							{
								int attackType=(random.nextInt(2)+1);
								if(attackType==1)
								{
									actor.action=1;
								}
								else if(attackType==2)
								{
									actor.action=3;
								}
							}
							actor.lastActionTime=System.currentTimeMillis();
						}
						if(actor.y<200 && xDiff<200)
						{
							actor.action=8;
						}
						// No random roll here, so the repeat of action 1 happens every time its
						// conditions hold.
						if(actor.stance==1 && actor.animState==1 && actor.chargeTimer==0)
						{
							actor.action=1;
						}
						if(actor.animState==5 && xDiff<80)
						{
							actor.action=0;
							actor.animState=0;
						}
						// Any actor still moving faster than 0.0001 with no action is given action
						// 7 toward a point half the gap ahead; once speed drops below it,
						// animState 6 is ended.
						if(actor.speed>0.0001 && actor.action==0)
						{
							actor.action=7;
							actor.targetX=actor.x+(xDiff/2)*actor.direction;
							actor.targetY=actor.y-400;
						}
						else if(actor.speed<0.0001 && actor.animState==6)
						{
							actor.animState=0;
							actor.action=0;
						}
						// random.nextInt(20)+1 yields 1 to 20, so values 1 to 17 pass and the
						// chance is 17 in 20.
						if(xDiff<=80 && actor2State==1 && actor2Flag==1 && random.nextInt(20)+1<18)
						{
							actor.action=4;
						}
						if(xDiff<=110 && actor2Y<340 && random.nextInt(20)+1<18)
						{
							actor.action=4;
						}
						if(xDiff<=80 && actor2State==3 && actor2Flag==0 && actor.y>350 && actor.jumping==0 && random.nextInt(2)==1)
						{
							actor.action=7;
							actor.targetX=actor.x;
							actor.targetY=actor.y-300;
						}
						//React to the first close projectile of another team while idle
						for(int j=0; j<projectiles.size(); j++)
						{
							projectile=(Projectile) projectiles.get(j);
							if(projectile.team!=actor.team && Math.abs(projectile.x-actor.x)<100 && actor.jumping==0 && actor.action==0)
							{
								if(random.nextInt(3)==1)
								{
									actor.action=4;
								}
								break;
							}
						}
					}
					
					//Enemy casts a taunt
					if(actor.casting==0 && actor2Casting==0 && System.currentTimeMillis()-actor.lastCastTime > 4000)
					{
						// level/2 is integer division before Math.ceil, so level 3 gives 1+2=3 and
						// a 1-in-3 chance of castTest being 1, while level 7 gives 3+2=5 and a
						// 1-in-5 chance.
						int castTest=(random.nextInt(roundToInt((float) Math.ceil(level/2))+2)+1);
						if(castTest==1)
						{
							if(actor.kind==1)
							{
								// The index range 0 to 10 matches the eleven-entry array; the kind
								// 2 branch below uses 0 to 9 for its ten entries.
								int randomTaunt=random.nextInt(11);
								actor.casting=1;
								actor.castSound=createMusicPlayer(obamaTauntIds[randomTaunt]);
								if(muted==1)
								{
									actor.casting=0;
								}
							}
							else if(actor.kind==2)
							{
								int randomTaunt=random.nextInt(10);
								actor.casting=1;
								actor.castSound=createMusicPlayer(levelStars[randomTaunt]);
								if(muted==1)
								{
									actor.casting=0;
								}
							}
							// Action and animState are reset even when muted, so a taunt roll
							// always interrupts the current move.
							actor.action=0;
							actor.animState=0;
						}
						// Updated whenever the 4-second gap has passed, even if the roll failed,
						// so the next taunt chance comes 4 seconds later.
						actor.lastCastTime=System.currentTimeMillis();
					}
				}
				else if(actor.team==0 && actor.kind==3)
				{
					// Set if any actor scanned up to and including the first enemy of another kind
					// is casting; actors after that one are not checked because the loop breaks.
					boolean casting=false;
					//Follow the direction of the first enemy of another kind
					for(int j=0; j<actors.size(); j++)
					{
						// If no team-0 actor of another kind is found, the loop ends with actor2
						// as the last list entry and direction is left unchanged.
						actor2=(Actor) actors.get(j);
						if(actor2.casting==1)
						{
							casting=true;
						}
						if(actor2.team==0 && actor2.kind!=3)
						{
							actor.direction=actor2.direction;
							roundToInt(actor2.x);
							break;
						}
					}
					// The destination is 400 units behind the followed actor along the shared
					// facing, then clamped to 90..1030; with actor2.x 200 and direction 1 it is
					// -200, clamped to 90.
					int destination=roundToInt(actor2.x-actor.direction*400);
					if(destination<90)
					{
						destination=90;
					}
					if(destination>1030)
					{
						destination=1030;
					}
					//Move toward the destination
					if(actor.jumping==0 && actor.animState==0 && Math.abs(destination-actor.x)>=170)
					{
						// Moves only when idle and at least 170 units off; action 5 is chosen when
						// the destination is on the facing side and action 6 when it is behind.
						if(destination<actor.x)
						{
							if(actor.direction==1)
							{
								actor.action=6;
							}
							else if(actor.direction==-1)
							{
								actor.action=5;
							}
						}
						else
						{
							if(actor.direction==1)
							{
								actor.action=5;
							}
							else if(actor.direction==-1)
							{
								actor.action=6;
							}
						}
					}
					//Stop moving if close enough
					if(Math.abs(destination-actor.x)<170 && (actor.animState==6 || actor.animState==5))
					{
						// The same 170-unit band ends movement, so the actor does not keep
						// correcting small gaps.
						actor.animState=0;
						actor.action=0;
					}
					
					// Attack and jump rolls happen at most every 200 ms.
					if(System.currentTimeMillis()-actor.lastActionTime > 200)
					{
						int attack=random.nextInt(5)+1;
						actor2=(Actor) actors.get(0);
						// A 1-in-5 roll gives action 19, only when actors.get(0) lies on the side
						// this actor faces (positive product with direction).
						if(attack==2 && (actor2.x-actor.x)*actor.direction>0)
						{
							actor.action=19;
						}
						
						//Jump
						if(random.nextInt(5)+1==2 && actor.jumping==0 && actor.fallSpeed<0.0001)
						{
							// The jump is started by setting jumpSpeed and jumping directly rather
							// than through an action code, and only when fallSpeed is near zero.
							actor.jumpSpeed=7.5f;
							actor.jumping=1;
						}
						
						actor.lastActionTime=System.currentTimeMillis();
					}

					//Enemy casts a taunt
					if(actor.casting==0 && casting==false && System.currentTimeMillis()-actor.lastCastTime > 4000)
					{
						// Kind 3 taunts have a fixed 1-in-4 chance, independent of level, and pick
						// from the three-entry array with indexes 0 to 2.
						int castTest=(random.nextInt(4)+1);
						if(castTest==1)
						{
							int randomTaunt=random.nextInt(3);
							actor.casting=1;
							actor.castSound=createMusicPlayer(achievementIds[randomTaunt]);
							if(muted==1)
							{
								actor.casting=0;
							}
							actor.action=0;
							actor.animState=0;
						}
						actor.lastCastTime=System.currentTimeMillis();
					}
				}
			}
		}
	}
}
