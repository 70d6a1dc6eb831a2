/*
 * Keeps a fixed-size pool of particles in parallel arrays, where a slot is free while its life is
 * zero or less. spawn fills free slots with random positions, velocities, lifetimes and params.
 * update moves each live slot by the motion rule that style picks and counts its life down by the
 * step t. render draws the live slots in the way that type picks. sineTable is shared by all
 * systems and must be filled before style 6 spawns or style 0 updates run, and type 11 particles
 * change GameWorld score, health, invincibility or lives as they expire.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ParticleSystem {
	private int type;
	private int style;
	private int variant; /// This never actually appears to get used
	
	private int capacity;
	private int[] xPositions;
	private int[] yPositions;
	private int[] xVelocities;
	private int[] yVelocities;
	/**
	 * Per-slot value whose meaning depends on style and type: vertical acceleration for styles 4
	 * and 5, an accumulator for style 10, a frame index or offset for types 8, 9 and 11, a
	 * parallax factor for type 13 and a combo count for type 14.
	 */
	private int[] param;
	/**
	 * Remaining lifetime per slot; a value of zero or less marks the slot free for spawn.
	 */
	private int[] life;
	private int[] frame;

	public Image[] frames;

	public static Random random = new Random();
	
	public boolean active = false;
	public long timer = 0;

	public static final String[] comboLabels = {
		"x2",
		"x3",
		"x4",
		"x5",
		"x6",
		"x7",
		"x8",
		"x9",
		"x10",
		"x11",
		"x12",
		"x13",
		"x14",
		"x15",
		"x16",
		"x17",
		"x18",
		"x19",
		"x20",
	};

	public static int[] sineTable;
	
	public ParticleSystem(int t, int s, int v, int c) {
		type = t;
		style = s;
		variant = v;
		capacity = c;
		
		xPositions = new int[c];
		yPositions = new int[c];
		xVelocities = new int[c];
		yVelocities = new int[c];
		param = new int[c];
		life = new int[c];
		frame = new int[c];
	}

	public void spawn(
		int amount,
		int x,
		int y,
		int xRadius,
		int yRadius,
		int xVelocity,
		int yVelocity,
		int xVelocityRadius,
		int yVelocityRadius,
		int lifeTime,
		int lifeTimeRadius,
		int param,
		int paramRadius
	) {
		active = true;

		// The search resumes after the last filled slot, so one spawn scans the pool once; when no
		// free slot remains, the rest of amount is dropped.
		int newParticle = 0;
		// Inputs are scaled by 32 here, while render reads positions with a shift of 16, so a
		// spawn x of 4096 is drawn at pixel 2.
		x *= 32;
		y *= 32;
		xRadius *= 32;
		yRadius *= 32;
		xVelocity *= 32;
		yVelocity *= 32;
		xVelocityRadius *= 32;
		yVelocityRadius *= 32;
		// Setting the low bit makes each radius odd and nonzero, so the modulo below never divides
		// by zero; random.nextInt() % r can be negative, so an xRadius of 3 becomes 97 and spreads
		// x by up to 96 either way.
		xRadius |= 1;
		yRadius |= 1;
		xVelocityRadius |= 1;
		yVelocityRadius |= 1;
		lifeTimeRadius |= 1;
		for (int i = 0; i < amount; i++) {
			for (int j = newParticle; j < capacity; j++) {
				if (life[j] <= 0) {
					newParticle = j + 1;
					xPositions[j] = x + random.nextInt() % xRadius;
					yPositions[j] = y + random.nextInt() % yRadius;
					if (style == 6) {
						// The & applies after the +, so the y component reads the table 64 entries
						// further on, a quarter of the 256-entry cycle; both components then give
						// one direction scaled by r.
						int angle = random.nextInt() & 0xFF;
						int r = xVelocity + random.nextInt() % xVelocityRadius;
						xVelocities[j] = sineTable[angle] * r;
						yVelocities[j] = sineTable[angle + 64 & 0xFF] * r;
					}
					else {
						xVelocities[j] = xVelocity + random.nextInt() % xVelocityRadius;
						yVelocities[j] = yVelocity + random.nextInt() % yVelocityRadius;
					}
					life[j] = lifeTime + random.nextInt() % lifeTimeRadius;
					// Masking to 24 bits keeps the random value non-negative, so param lands in
					// param..param+paramRadius-1; a paramRadius of 0 gives exactly param.
					this.param[j] = param + (paramRadius == 0 ? 0 : (random.nextInt() & 0xFFFFFF) % paramRadius);
					// Starting frame is 0, 1 or 2.
					frame[j] = (random.nextInt() & 0xFFFF) % 3;
					break;
				}
			}
		}
	}
	
	public void update(long t) {
		if (!active)
			return;

		// Each style moves positions by velocity*t/80 and takes t off life, except that style 9
		// holds still while life is 3950 or above and style 10 moves only vertically.
		switch (style) {
			case 0:
				for (int i = 0; i < capacity; i++) {
					if (life[i] > 0) {
						active = true;
						xPositions[i] += xVelocities[i] * t / 80;
						yPositions[i] += yVelocities[i] * t / 80;
						life[i] -= t;
						
						// the collected item takes effect when its particle expires
						if (life[i] <= 0 && type == 11) {
							// param picks the effect: 0 adds 5 to the score, 1 adds one health up
							// to 3, 2 sets health to 3, 3 grants invincibility until 10000 after
							// the current frame start time, and 4 adds a life.
							if (param[i] == 0)
								GameWorld.addScore(5);
							else if (param[i] == 1)
							{
								if (GameWorld.playerHealth < 3)
									GameWorld.playerHealth++;
							}
							else if (param[i] == 2)
								GameWorld.playerHealth = 3;
							else if (param[i] == 3)
							{
								GameWorld.invincibleActive = true;
								GameWorld.invincibleUntil = GameWorld.frameStartTime + 10000;
							}
							else if (param[i] == 4)
								GameWorld.lives++;
						}
						
						// A steady upward pull; x velocity is rebuilt each step from the sine
						// table, indexed by frame time plus a per-slot offset of i*0xa7b so that
						// neighbouring particles sway out of phase.
						yVelocities[i] -= 200 * t;
						int index = (int)((GameWorld.frameStartTime >> 2) + i * 0xa7b);
						xVelocities[i] = (int)(sineTable[index & 0xFF] * t << 3);
					}
				}
				break;
			case 4:
				for (int i = 0; i < capacity; i++) {
					if (life[i] > 0) {
						active = true;
						xPositions[i] += xVelocities[i] * t / 80;
						yPositions[i] += yVelocities[i] * t / 80;
						life[i] -= t;
						// param acts as vertical acceleration; the long cast keeps
						// velocity*(300-t) from overflowing, and a step of t=30 keeps 90 percent
						// of the x velocity.
						yVelocities[i] += param[i] * t;
						xVelocities[i] = (int)((long)xVelocities[i] * (300 - t) / 300);
					}
				}
				break;
			case 5:
				for (int i = 0; i < capacity; i++) {
					if (life[i] > 0) {
						active = true;
						xPositions[i] += xVelocities[i] * t / 80;
						yPositions[i] += yVelocities[i] * t / 80;
						life[i] -= t;
						yVelocities[i] += param[i] * t;
						// A weighted average that pulls x velocity toward a quarter of itself:
						// with t=500, a velocity of 1000 becomes (250*500+1000*500)/1000 = 625.
						xVelocities[i] = (int)((xVelocities[i] / 4 * t + xVelocities[i] * 500) / (500 + t));
					}
				}
				break;
			case 6:
				for (int i = 0; i < capacity; i++) {
					if (life[i] > 0) {
						active = true;
						xPositions[i] += xVelocities[i] * t / 80;
						yPositions[i] += yVelocities[i] * t / 80;
						life[i] -= t;
						yVelocities[i] = (int)((long)yVelocities[i] * (300 - t) / 300);
						xVelocities[i] = (int)((long)xVelocities[i] * (300 - t) / 300);
					}
				}
				break;
			case 8:
				for (int i = 0; i < capacity; i++) {
					if (life[i] > 0) {
						active = true;
						// Precedence makes this (1500 + life*t) >> 5, so the lift grows with
						// remaining life: life 1000 and t 20 give 21500 >> 5 = 671.
						yVelocities[i] -= (1500 + life[i] * (int)t >> 5);
						xPositions[i] += xVelocities[i] * t / 80;
						yPositions[i] += yVelocities[i] * t / 80;
						life[i] -= t;
					}
				}
				break;
			case 9:
				for (int i = 0; i < capacity; i++) {
					if (life[i] > 0) {
						active = true;
						// A particle holds still while its life is 3950 or above, then rises at a
						// fixed speed; render type 12 draws an image during the held phase.
						if (life[i] < 3950) {
							yVelocities[i] = -2000 * (int)t;
							xPositions[i] += xVelocities[i] * t / 80;
							yPositions[i] += yVelocities[i] * t / 80;
						}
						life[i] -= t;
					}
				}
				break;
			case 10:
				for (int i = 0; i < capacity; i++) {
					if (life[i] > 0) {
						active = true;
						yPositions[i] += yVelocities[i] * t / 80;
						life[i] -= t;
						// param gains a step-scaled share of the remaining life, capped at 5000
						// per step.
						int d = life[i] * (int)t / 64;
						if (d > 5000)
							d = 5000;
						param[i] += d;
						yVelocities[i] += 60 * t;
					}
				}
				break;
		}
	}

	public void render(
		Graphics g,
		int camX,
		int camY,
		int camW,
		int camH
	) {
		if (!active)
			return;

		switch (type) {
			case 3:
				g.setColor(0xffafaf);
				for (int i = 0; i < capacity; i++) {
					if (life[i] > 0)
						g.fillRect(xPositions[i] >> 16, yPositions[i] >> 16, 2, 2);
				}
				break;
			case 6: {
				for (int i = 0; i < capacity; i++) {
					int f = life[i];
					if (f > 0) {
						// The frame counts up as life runs out: life 1..149 gives frame 3 and
						// 450..599 gives frame 0, so life must stay under 600 for the index to be
						// valid.
						f = 3 - f / 150;
						int x = xPositions[i] >> 16;
						int y = yPositions[i] >> 16;
						// Anchor 3 is Graphics.HCENTER|VCENTER, which centres the image on the
						// particle.
						g.drawImage(frames[f], x, y, 3);
					}
				}
				break;
			}
			case 8: {
				for (int i = 0; i < capacity; i++) {
					int f = life[i];
					if (f > 0) {
						// param holds 256 plus a base frame, and life/100 cycles three frames from
						// that base.
						f = param[i] - 256 + (f / 100) % 3;
						int x = xPositions[i] >> 16;
						int y = yPositions[i] >> 16;
						g.drawImage(frames[f], x, y, 3);
					}
				}
				break;
			}
			case 9: {
				for (int i = 0; i < capacity; i++) {
					if (life[i] > 0) {
						int f = param[i] % 9;
						int x = xPositions[i] >> 16;
						int y = yPositions[i] >> 16;
						g.drawImage(frames[f], x, y, 3);
					}
				}
				break;
			}
			case 10:
				for (int i = 0; i < capacity; i++) {
					int f = life[i];
					if (f > 0) {
						f = (f / 100) % 4;
						int x = xPositions[i] >> 16;
						int y = yPositions[i] >> 16;
						g.drawImage(frames[f], x, y, 3);
					}
				}
				break;
			case 11:
				for (int i = 0; i < capacity; i++) {
					if (life[i] > 0) {
						// The same param that picked the pickup effect also picks its image.
						int f = param[i];
						int x = xPositions[i] >> 16;
						int y = yPositions[i] >> 16;
						g.drawImage(frames[f], x, y, 3);
					}
				}
				break;
			case 12:
				g.setColor(0xff4f4f);
				for (int i = 0; i < capacity; i++) {
					int x, y;
					
					int f = life[i];
					if (f > 0) {
						x = xPositions[i] >> 16;
						y = yPositions[i] >> 16;
						
						// While the particle is held still (see style 9), it shows an image chosen
						// by its remaining hold time, anchored by 33 = HCENTER|BOTTOM; after that
						// it is drawn as a 2x2 dot.
						if (f > 3950) {
							f = (f - 3950) / 150;
							g.drawImage(frames[f], x, y, 33);
						}
						else
							g.fillRect(x, y, 2, 2);
					}
				}
				break;
			case 13: {
				// The >> 32 below treats param as a fraction of 2^32, so a param of 2^30 shifts a
				// particle by a quarter of cx - camX.
				int cx = (GameWorld.scrollX + (GameWorld.screenWidth << 15)) / 32;
				int x, y;
				int f;
				Image frame = frames[0];
				// Slots are drawn from last to first, so lower slots paint over higher ones.
				for (int i = capacity - 1; i >= 0; i--) {
					f = life[i];
					if (f > 0) {
						x = xPositions[i] >> 16;
						y = yPositions[i] >> 16;
						// parallax offset relative to the camera
						x -= ((long)(cx - camX) * (long)param[i]) >> 32;
						// (life/80)&3 cycles four frames, and the image is drawn 6 pixels lower.
						g.drawImage(frames[(f / 80) & 3], x, y + 6, 3);
					}
				}
				break;
			}
			case 14: {
				for (int i = 0; i < capacity; i++) {
					if (life[i] > 0) {
						int x = xPositions[i] >> 16;
						int y = yPositions[i] >> 16;
						// param is a combo count of at least 1: a count of 1 shows x2, and 19 or
						// more all show x20.
						int num = param[i] - 1;
						GameWorld.drawString(g, comboLabels[num > 18 ? 18 : num], x, y, 17);
					}
				}
				break;
			}
		}
	}
}
