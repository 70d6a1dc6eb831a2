import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor {
    public static int targetX = 0;     // jump target x (fixed-point)
    public static int targetY = 0;     // jump target y (fixed-point)
    public static int hitsLeft = 5;    // hits remaining (for bosses)
    public static Actor goalActor = null;  // last actor spawned by tile 100
    public byte kind;           // actor type
    public byte state = 0;      // current animation state
    public byte facing = 0;     // facing direction (0=right, 1=left)
    public static boolean umbrellaOpen = false;     // player has the umbrella open
    /**
     * paintPlayer compares umbrellaOpenTime with 0 and 200 to detect the ramp.
     */
    public static long umbrellaOpenTime = 0;          // ramps up to 200 ms while the umbrella is open, back down otherwise
    public long bumpTime = Long.MIN_VALUE;      // game time plus 150 ms, set on landing
    public long timer = 0;                      // general purpose timer
    public int prevX, prevY;            // position before the current move
    public int posX, posY;              // position in fixed-point (16.16)
    public int width, height;           // actor size in fixed-point
    public int screenX, screenY;        // screen position in pixels
    public int spriteWidth, spriteHeight; // size in pixels
    public int knockVelX;       // extra horizontal velocity
    public int velX, velY;      // velocity in fixed-point
    public boolean moved = false;      // moved this frame
    public boolean alive = true;       // actor is alive
    public boolean visible = true;     // actor is drawn
    public boolean grounded = false; // on ground
    public boolean hitWall = false;  // blocked by a wall
    public int bounceFactor = 0;        // bounce multiplier (0x10000 = 1.0)
    /**
     * Bosses reuse this as the patrol index.
     */
    public int bounces = 7; // bounce count
    public int weight; // actor weight
    public boolean collidable = false;    // collides with tiles and other actors
    public Vector actors;  // reference to game actors vector
    public Actor rider = null;     // actor being carried by this actor
    public Actor standingOn = null;   // actor this actor stands on
    public int pad = 0;    // unused
    public ParticleSystem effects;  // particle effects system for this actor
    public static Actor lastHit;   // last actor found by the actor collision checks
    /**
     * Indexed by bounces for kind 25, and both arrays must keep 6 entries.
     */
    public static final int[] hopTargetsX = {29, 26, 6, 3, 6, 26};   // boss jump target X positions (6-target patrol)
    public static final int[] hopTargetsY = {11, 6, 6, 11, 6, 6};    // boss jump target Y positions (6-target patrol)
    /**
     * The canvas size in pixels converted to fixed-point tiles. Example: 240 px gives 491520, 7.5
     * tiles.
     */
    public static int viewWidth = (GameWorld.screenWidth << 16) / 32;  // view width in fixed-point
    public static int viewHeight = (GameWorld.screenHeight << 16) / 32; // view height in fixed-point
    public static final int[] frames18 = {3, 1, 0, 0, 0}; // segment frame indices for kind 18
    public static final int[] frames11 = {3, 0, 0, 0, 0}; // segment frame indices for kind 11
    public static final int[] frameWeights = {2, 1, 1, 1, 2, 1, 1, 1}; // wobble amplitude per segment frame
    public static final int[] frameOffsets = {0, 4, 4, -5, 0, -4, -4, 5}; // x-offsets per segment frame

    /**
     * Creates a new actor.
     * @param type actor type
     * @param x spawn x position (fixed-point)
     * @param y spawn y position, bottom of the actor (fixed-point)
     * @param w width (fixed-point)
     * @param h height (fixed-point)
     * @param wt actor weight for collision physics
     * @param flag whether the actor collides with tiles and other actors
     */
    public Actor(byte type, int x, int y, int w, int h, int wt, boolean flag) {
        kind = type;
        switch (type) {
            case 4:
                effects = new ParticleSystem(9, 8, 0, 20);
                effects.frames = GameWorld.alphaFrames;
                break;
            case 6:
            case 12:
                effects = new ParticleSystem(10, 8, 0, 20);
                effects.frames = GameWorld.puffParticleFrames;
                break;
            case 23:
            case 24:
            case 25:
                effects = new ParticleSystem(10, 6, 0, 10);
                effects.frames = GameWorld.puffParticleFrames;
                // hitsLeft is static, so every boss shares it and creating any boss resets it.
                hitsLeft = 5;
                bounces = 0; // reuse as hop target index
                break;
            case 16:
                effects = new ParticleSystem(12, 9, 0, 20);
                effects.frames = GameWorld.heatParticleFrames;
                break;
            case 17:
                effects = new ParticleSystem(13, 10, 0, 40);
                effects.frames = GameWorld.imageMode == 0 ? GameWorld.decorImages : GameWorld.altDecorImages;
        }
        prevX = x;
        posX = x;
        prevY = y;
        posY = y;
        width = w;
        height = h;
        // A tile is 32 px, so x * 32 >> 16 gives pixels. Example: 3.5 tiles (229376) gives 112.
        screenX = x * 32 >> 16;
        screenY = y * 32 >> 16;
        // The byte cast limits screen sizes to 127 px, about 4 tiles.
        spriteWidth = (byte) (w * 32 >> 16);
        spriteHeight = (byte) (h * 32 >> 16);
        weight = wt;
        collidable = flag;
    }  // end Actor constructor

    /**
     * Lifts the player upward while their umbrella is open and inside the widening area above this actor.
     */
    public void applyUpdraft(long elapsed, int dy, int dx, int radius, int speed, int gravity) {
        if (GameWorld.playerHealth <= 0) return;
        // distY measures from the player's feet to one tile below this actor's top.
        int distY = GameWorld.player.posY - (posY - height + 65536);
        if (distY < 0) distY = -distY;
        // Callers pass dy shifted per kind. The lift only applies while the player's feet are at
        // or above this actor's top.
        if (dy + height <= 0) {
            // The area reaches radius tiles plus 1/8 tile up and widens by distY/speed on each
            // side. Example: speed 5 at 5 tiles up adds 1 tile each side.
            if (distY < 65536 * radius + 8192
                    && GameWorld.player.posX + GameWorld.player.width > posX - distY / speed
                    && GameWorld.player.posX < posX + width + distY / speed
                    && umbrellaOpen) {
                // The offset is made non-positive so the sine wave can only shorten distY, pulsing
                // the lift stronger, never weaker.
                int offset = ParticleSystem.sineTable[(int) GameWorld.frameStartTime >> 4 & 0xFF] << 8;
                if (offset > 0) offset = -offset;
                distY += offset;
                long gravTime = 4800;
                // The lift falls linearly from 4800 at distY 0 to 0 at radius - 1 tiles plus 8192.
                // Example: with radius 10 the denominator is 598016, so distY 299008 gives 2400.
                gravTime -= gravTime * distY / (65536 * (radius - 1) + 8192);
                // A rising player gets less lift: velY -100 takes 1600 off.
                if (GameWorld.player.velY < 0) gravTime += GameWorld.player.velY * 16;
                if (gravTime > gravity) gravTime = gravity;
                if (gravTime > 0L) {
                    // Example: 4800 / 16 * 40 / 80 = 150 taken from velY for a 40 ms frame.
                    GameWorld.player.velY -= gravTime / 16L * elapsed / 80L;
                }
            }
        }
    } // end applyUpdraft

    /**
     * Starts a jump from the current position towards (targetCol, targetRow).
     * Horizontal velocity is fixed at 1600; vertical velocity is derived from the
     * slope to the target. Sets state 5 (in flight).
     *
     * @param targetCol target column in tiles
     * @param targetRow target row in tiles
     */
    public void jumpTo(int targetCol, int targetRow) {
        // targetX and targetY are static, so every actor calling jumpTo shares one target.
        targetX = targetCol << 16;
        targetY = targetRow << 16;
        facing = targetX > posX ? (byte) 0 : (byte) 1;
        if (posX == targetX) {
            // Facing was already set to 1 when posX equals the target, so the left branch divides
            // by posX - targetX = 1.
            targetX--; // prevent division by zero
        }
        if (facing == 1) {
            velX = -1600;
            // The result is shifted right by 4 because move() applies velY per ms but velX per ms
            // after >>4, so the path follows the slope to the target. Example: from (10,11) to
            // (6,6) tiles the product is 1600*327680/262144 = 2000, and -2000>>4 = -125, against
            // 1600>>4 = 100 sideways, a 5:4 slope. The vertical gap must stay under about 20 tiles
            // (2^31/1600 units) for the product to fit in an int.
            velY = -(1600 * (posY - targetY) / (posX - targetX)) >> 4;
        } else {
            velX = 1600;
            velY = -(1600 * (posY - targetY) / (targetX - posX)) >> 4;
        }
        // Kinds 22 and up get no friction or gravity in move(), so a boss jump is a straight line
        // at constant speed until updateBoss stops it.
        state = 5; // in-flight state
    } // end jumpTo

    /**
     * Boss behaviour (kinds 23-25): runs the attack of the current state and picks the
     * next state when the timer runs out.
     *
     * @param elapsed Time delta in milliseconds
     * @param dx Horizontal distance to player (fixed-point)
     * @param dy Vertical distance to player (fixed-point)
     * @param absDx Absolute horizontal distance
     * @param absDy Absolute vertical distance
     */
    public void updateBoss(long elapsed, int dx, int dy, int absDx, int absDy) {
        effects.update(elapsed);
        long prevTimer = timer;
        timer -= elapsed;
        // dx / 160 turns the fixed-point distance into a speed aimed at the player. Example: 5
        // tiles (327680) gives 2048.
        int zigzag = dx / 160;
        switch (state) {
            case 2:
                // Fires within 6 tiles once the timer is out. The state switch below reloads the
                // timer in the same call, so it fires once per period.
                if (absDx < 393216 && timer <= 0L) {
                    GameWorld.spawnShot((byte) 19, posX + width / 2, posY - height / 4, zigzag * 2, 3000);
                    // % keeps the sign, so the spread is -499 to 499.
                    int offset = ParticleSystem.random.nextInt() % 500;
                    GameWorld.spawnShot((byte) 19, posX + width / 2, posY - height / 4, zigzag * 2 + offset, 3000);
                }
                break;
            case 3:
                if (absDx < 327680 && timer <= 0L) {
                    // Masking first keeps the value non-negative, giving 0 or 1.
                    int depth = (ParticleSystem.random.nextInt() & 0xFFFF) % 2;
                    Actor spawned = GameWorld.createSprite(6400, posX >> 16, posY >> 16, depth, 0);
                    spawned.posX = posX;
                    // The spawn position is overwritten with the boss's exact position.
                    spawned.posY = posY;
                    spawned.screenX = posX * 32 >> 16;
                    spawned.screenY = posY * 32 >> 16;
                    spawned.velY = -200;
                    spawned.velX = zigzag;
                }
                break;
            case 4:
                if (timer <= 0L) {
                    int d = 10;
                    // Each step adds 1 to 3 columns, so the loop always ends after at most 8
                    // throws.
                    while (d < 18) {
                        Actor thrown = GameWorld.createSprite(6656, d, 0, 0, 0);
                        // & 0x20000 raises each throw by 0 or 2 tiles.
                        thrown.posY -= ParticleSystem.random.nextInt() & 0x20000;
                        thrown.posX -= 65535;
                        thrown.screenX = thrown.posX * 32 >> 16;
                        d += ParticleSystem.random.nextInt() % 2 + 2;
                    }
                }
                break;
            case 5:
                // A boss that has flown more than a tile above the level top is removed. Its
                // replacement is spawned here, and for kind 25 the glow is centered on tile (18,
                // 9).
                if (posY < -65536) {
                    visible = false;
                    alive = false;
                    if (kind == 23 || kind == 24) {
                        GameWorld.createSprite(1792, 11, 8, 0, 0);
                    } else if (kind == 25) {
                        GameWorld.createSprite(2560, 18, 10, 1, 0);
                        GameWorld.glowEffects.spawn(9, 1212416, 622592, 12288, 12288, 48, 48, 16, 16, 700, 300, 0, 9);
                    }
                }
                // timer 1 holds the state machine in flight. It reaches 0 only once posX has
                // passed targetX in the flight direction.
                timer = 1L; // keep flying until the target column is reached
                if (targetX <= posX) {
                    if (facing == 0) {
                        timer = 0L;
                        velY = velX = 0;
                    }
                    break;
                }
                if (facing == 1) {
                    timer = 0L;
                    velY = velX = 0;
                }
                break;
        }
        // Kind 23 cycles 3 (spawn, 2000 ms) then 1 (1000 ms) then a jump, and the landing returns
        // it to 3. Kind 24 cycles 1 (2000 to 10191 ms) then 2 (shoot, 1000 ms). After a landing it
        // throws (state 4) for 1000 ms, then returns to 1. Kind 25 repeats state 2 or hops to the
        // next patrol point.
        if (timer <= 0L) {
            switch (kind) {
                case 23:
                    if (state == 1) {
                        int dir = 1;
                        dir -= (ParticleSystem.random.nextInt() & 1) * 2;
                        // The target column is 13 plus or minus 2 to 6, so 7 to 11 or 15 to 19,
                        // always in row 4.
                        jumpTo(13 + ((ParticleSystem.random.nextInt() & 0xFFFF) % 5 + 2) * dir, 4);
                    } else if (state == 3) {
                        timer = 1000;
                        state = 1;
                    } else {
                        timer = 2000;
                        state = 3;
                    }
                    break;
                case 24:
                    if (state == 5) {
                        state = 4;
                        timer = 1000;
                    } else if (state == 1) {
                        state = 2;
                        timer = 1000;
                    } else {
                        state = 1;
                        timer = (ParticleSystem.random.nextInt() & 0x1FFF) + 2000;
                    }
                    break;
                case 25:
                    if (state == 2) {
                        boolean direct = (ParticleSystem.random.nextInt() & 1) == 0;
                        if (direct) {
                            state = 2;
                            timer = 1000;
                        } else {
                            jumpTo(hopTargetsX[bounces], hopTargetsY[bounces]);
                            // bounces is reused as the patrol index and cycles 0 to 5.
                            bounces = (bounces + 1) % hopTargetsX.length;
                        }
                    } else {
                        state = 2;
                        timer = 1000;
                    }
                    break;
            }
        }
        // Faces the player except in flight, where facing steers the stop test.
        if (state != 5) {
            facing = posX > GameWorld.player.posX ? (byte) 1 : (byte) 0;
        }
    } // end updateBoss

    /**
     * Per-frame behaviour of each kind, mostly driven by the distance to the player.
     * Does nothing once the actor is dead.
     *
     * @param elapsed Time delta in milliseconds
     */
    public void act(long elapsed) {
        if (!alive) return;
        Actor target = GameWorld.player;
        int centerX = posX + width / 2;
        int targetCenterX = target.posX + target.width / 2;
        int dx = targetCenterX - centerX;
        int absDx = dx;
        int dy = target.posY - posY;
        int absDy = dy;
        if (absDx < 0) absDx = -absDx;
        if (absDy < 0) absDy = -absDy;
        switch (kind) {
            case 3:
                if (absDx <= 458752) {
                    GameWorld.helpSignId = (int) timer;
                    // canvasWidth << 15 is half the canvas in camera units, so this is the camera
                    // center in world units minus posX, quartered.
                    GameWorld.cameraPan = ((GameWorld.scrollX + (GameWorld.screenWidth << 15)) / 32 - posX) / 4;
                    GameWorld.cameraRefY = posY;
                }
                break;
            case 4:
                // scrollX is in pixels << 16, so posX * 32 converts a tile position for the test.
                // The margins are 6 tiles left and 2 tiles right.
                if ((posX - 393216) * 32 < GameWorld.scrollX + GameWorld.screenWidth * 65536
                        && (posX + width + 131072) * 32 > GameWorld.scrollX) {
                    timer += elapsed;
                    if (timer > 500L) {
                        effects.spawn(1, posX + width / 2, posY, 32768, 0, 0, 0, 1536, 0, 5000, 500, 0, 3);
                        // Subtracting keeps the remainder, so spawns stay 500 ms apart. A frame
                        // longer than 1000 ms still spawns only once.
                        timer -= 500L;
                    }
                    effects.update(elapsed);
                }
                if (rider == null) {
                    // Grabs the player within 1 tile sideways, feet at or above posY, and less
                    // than 4 tiles vertically.
                    if (absDx < 65536 && target.posY <= posY && absDy < 262144) {
                        rider = target;
                        GameWorld.savedUmbrellaOpen = true;
                        umbrellaOpen = true;
                        rider.state = 4;
                        rider.grounded = false;
                        GameWorld.awaitingLanding = true;
                    }
                } else {
                    rider.grounded = false;
                    GameWorld.awaitingLanding = true;
                    int riderCenterX = rider.posX + rider.width / 2;
                    int vineCenterX = posX + width / 2;
                    int offset = riderCenterX - vineCenterX;
                    // Pulls the rider toward the center: 40 ms closes 8% of the offset, and velX
                    // loses a fifth per frame.
                    rider.posX -= offset * elapsed / 500L;
                    rider.velX = rider.velX * 4 / 5;
                    int distY = rider.posY - posY + height;
                    if (distY < 0) distY = -distY;
                    long gravTime = 4800;
                    // The lift falls from 4800 at the top to 0 at 9 tiles, then is clamped to
                    // 1500..7000, so the rider always rises.
                    gravTime -= gravTime * distY / 589824L;
                    if (rider.velY < 0) gravTime += rider.velY * 16;
                    if (gravTime > 7000L) gravTime = 7000L;
                    if (gravTime < 1500L) gravTime = 1500L;
                    if (gravTime > 0L) {
                        rider.velY -= gravTime / 16L * elapsed / 80L;
                    }
                    // Carrying the rider above the level top finishes the level.
                    if (rider.posY < 0) {
                        GameWorld.markLevelDone(GameWorld.currentLevel);
                        GameWorld.updateState(-1, GameWorld.currentLevel);
                    }
                }
                break;
            case 5:
                if (timer > 0L) {
                    long prevTimer = timer;
                    timer -= elapsed;
                    if (timer < 0L) timer = 0L;
                    // The shot leaves on the frame the 2400 ms attack passes 1800, 600 ms in.
                    if (state == 5 && prevTimer > 1800L && timer <= 1800L) {
                        GameWorld.spawnShot((byte) 8, posX + (facing == 1 ? 0 : width), posY - height * 3 / 5, facing == 1 ? -2000 : 2000, 0);
                    }
                }
                if (state == 10) {
                    if (timer == 0L) {
                        visible = false;
                        alive = false;
                    }
                } else if (absDx <= 675840 && absDy <= 430080) {
                    if (state != 5) {
                        facing = dx > 0 ? (byte) 0 : (byte) 1;
                    }
                    if (grounded) {
                        if (state == 4) {
                            // After a hop lands the walker waits 500 ms before the next.
                            timer = 500L;
                            state = 1;
                        }
                        if (timer == 0L) {
                            // facing 0 gives 2000, facing 1 gives -2000.
                            velX = 2000 - 4000 * facing;
                            // Attacks within 4.7 tiles sideways and 1.9 tiles vertically.
                            // Otherwise it hops.
                            if (absDx < 307200 && absDy < 122880) {
                                state = 5;
                                timer = 2400L;
                                return;
                            }
                            state = 4;
                            velY -= 312;
                            grounded = false;
                        }
                    }
                }
                break;
            case 6:
                if ((posX - 393216) * 32 < GameWorld.scrollX + GameWorld.screenWidth * 65536
                        && (posX + width + 196608) * 32 > GameWorld.scrollX) {
                    if (effects != null) {
                        timer += elapsed;
                        if (timer > 500L) {
                            effects.spawn(1, posX + width / 2, posY - height, 32768, 0, 0, 0, 1536, 0, 5000, 500, 0, 0);
                            timer -= 500L;
                        }
                        effects.update(elapsed);
                    }
                    applyUpdraft(elapsed, dy, absDx, 10, 5, 7500);
                }
                break;
            case 7:
                if (timer > 0L) {
                    timer -= elapsed;
                    if (timer <= 0L) timer = 0L;
                }
                break;
            case 12:
                if ((posX - 393216) * 32 < GameWorld.scrollX + GameWorld.screenWidth * 65536
                        && (posX + width + 196608) * 32 > GameWorld.scrollX && effects != null) {
                    // effects.timer is used because timer holds the squash countdown.
                    effects.timer += elapsed;
                    if (effects.timer > 500L) {
                        effects.timer -= 500L;
                        if (timer != 0L) {
                            effects.spawn(1, posX + width / 2, posY - height, 32768, 0, 0, 0, 1536, 0, 5000, 500, 0, 0);
                        } else if (velX != 0) {
                            GameWorld.debrisEffects.spawn(1, posX + width / 2, posY, width, 0, 0, -4096, 8192, 4096, 700, 300, 259, 0);
                        }
                    }
                    effects.update(elapsed);
                }
                // While squashed kind 12 lifts the player. When the timer runs out it gets height
                // 58982 (0.9 tile) and walks like kind 10.
                if (timer != 0L) {
                    timer -= elapsed;
                    if (timer <= 0L) {
                        timer = 0L;
                        height = 58982;
                        spriteHeight = height * 32 >> 16;
                    }
                    applyUpdraft(elapsed, dy - 10, absDx, 10, 5, 7500);
                    break;
                }
                // once its timer has run out, kind 12 walks like kind 10
            case 10:
                if (timer > 0L) {
                    timer -= elapsed;
                    if (timer < 0L) timer = 0L;
                }
                if (state == 10) {
                    if (timer == 0L) {
                        visible = false;
                        alive = false;
                    }
                } else if (absDx <= 675840 && absDy <= 430080 && grounded) {
                    // After a landing posY is the last unit of the standing row, so subtracting 10
                    // stays in that row.
                    int tileY = posY - 10 >> 16;
                    // Looks 4096 units (1/16 tile) past the leading edge.
                    int lookahead = facing == 1 ? posX - 4096 : posX + 4096 + width;
                    int currentTileX = lookahead >> 16;
                    int currentTile = GameWorld.getTileFlags(currentTileX, tileY);
                    int belowTile = GameWorld.getTileFlags(currentTileX, tileY + 1);
                    // Turns at a wall, at a 0x80000 tile ahead, or where the tile below has
                    // neither the solid 0x100 nor the platform 0x2000 flag.
                    if (hitWall || (currentTile & 0x80000) != 0
                            || (belowTile & 0x100) == 0 && (belowTile & 0x2000) == 0) {
                        velX = 0;
                        facing = facing == 1 ? (byte) 0 : (byte) 1;
                    }
                    // Set after any flip, so it always walks the new way at 800.
                    velX = 800 - 1600 * facing;
                }
                break;
            case 11:
            case 18:
                if (state == 10 && timer > 0L) {
                    timer -= elapsed;
                    if (timer <= 0L) {
                        timer = 0L;
                        visible = false;
                        alive = false;
                    }
                } else if (state == 15) {
                    velX = 0;
                    timer += elapsed;
                    if (timer >= 2000L) {
                        facing = facing == 0 ? (byte) 1 : (byte) 0;
                        timer = 0L;
                        state = 1;
                    }
                } else if (state == 5) {
                    int prevTimer = (int) timer;
                    timer -= elapsed;
                    if (timer <= 0L) {
                        timer = 0L;
                        state = 1;
                    }
                    if (prevTimer > 1800 && timer <= 1800L) {
                        GameWorld.spawnShot((byte) 8, posX + (facing == 1 ? 0 : width), posY - height * 2 / 5, facing == 1 ? -2000 : 2000, 0);
                    }
                } else if (absDx <= 675840 && absDy <= 430080) {
                    // Kind 18 with the player close behind it stops and turns after 2000 ms. A
                    // running timer otherwise holds it still until it counts down.
                    if (kind == 18 && timer != 0L) {
                        if (absDx < 430080 && absDy < 61440) {
                            if (dx > 0 && facing != 0 || dx < 0 && facing != 1) {
                                velX = 0;
                                timer += elapsed;
                                if (timer < 2000L) return;
                                facing = facing == 0 ? (byte) 1 : (byte) 0;
                                timer = 0L;
                            } else if (timer > 0L) {
                                timer -= elapsed;
                                return;
                            }
                        }
                    }
                    // Kind 18 attacks only a player in front of it.
                    if (kind == 18 && absDx < 307200 && absDy < 61440
                            && (facing == 0 && posX < target.posX || facing == 1 && posX > target.posX)) {
                        state = 5;
                        timer = 2400L;
                        return;
                    }
                    velX = 800 - 1600 * facing;
                    int centerTileY = posY - 10 >> 16;
                    int footX = facing == 1 ? posX + velX : posX + velX + width;
                    int centerFootTile = GameWorld.getTileFlags(footX >> 16, centerTileY + 1);
                    // True when the tile below the leading foot is solid or a platform.
                    boolean floorAhead = (centerFootTile & 0x100) != 0 || (centerFootTile & 0x2000) != 0;
                    // At a wall or with no floor ahead it stops. timer 1 starts the 2000 ms pause
                    // of state 15, after which it turns.
                    if (hitWall || !floorAhead) {
                        velX = 0;
                        hitWall = false;
                        timer = 1L;
                        state = 15;
                    }
                }
                break;
            case 14:
            case 15:
                if (rider == null) break;
                // The rider is released once it stands again, and bounceFactor is reset.
                if (rider.grounded) {
                    rider.visible = true;
                    rider = null;
                    bounceFactor = 0;
                    return;
                } else if (bounceFactor != 0) {
                    rider.velX = 2000;
                    return;
                }
                int riderCenterX = rider.posX + rider.width / 2;
                int balancerCenterX = posX + width / 2;
                int offset = riderCenterX - balancerCenterX;
                rider.posX -= offset * elapsed / 500L;
                rider.velX = rider.velX * 4 / 5;
                // When the rider's top sinks below this actor's bottom the level ends. timer holds
                // the destination level, which paintDoor also shows as digits.
                if (rider.posY - rider.height > posY) {
                    rider.posY = posY + rider.height;
                    rider.velY = 0;
                    GameWorld.markLevelDone(GameWorld.currentLevel);
                    GameWorld.updateState((int) timer, -1);
                }
                break;
            case 16:
                if ((posX - 327680) * 32 < GameWorld.scrollX + GameWorld.screenWidth * 65536
                        && (posX + width + 131072) * 32 > GameWorld.scrollX) {
                    if (effects != null) {
                        timer += elapsed;
                        // The spawn interval shrinks with the width in whole tiles, which must be
                        // at least 1. Example: 3 tiles gives 500 ms, then 500 to 670 ms.
                        if (timer > 1500 / (width >> 16)) {
                            effects.spawn(1, posX + width / 2, posY + 32768 - height, (width - 16384) / 2, 0, 0, 0, 1536, 0, 5000, 0, 0, 0);
                            timer -= (1500 + (ParticleSystem.random.nextInt() & 0x1FF)) / (width >> 16);
                        }
                        effects.update(elapsed);
                    }
                    applyUpdraft(elapsed, dy - 65536, absDx, 6, 10, 3000);
                }
                break;
            case 17:
                if ((posX - 851968) * 32 < GameWorld.scrollX + GameWorld.screenWidth * 65536
                        && (posX + width + 131072) * 32 > GameWorld.scrollX) {
                    timer += elapsed;
                    if (timer > 400L) {
                        effects.spawn(1, posX + width / 2, posY - height / 2, 0, 0, 0, 0, 0, 0, 7000, 500, 0, 0);
                        timer -= 400L;
                    }
                    effects.update(elapsed);
                }
                break;
            case 20:
                // On landing, kind 20 becomes kind 5, 10 or 26 by state, with that kind's size.
                if (grounded) {
                    if (state == 0) {
                        kind = 5;
                        width = 52428;
                        height = 58982;
                    } else if (state == 1) {
                        kind = 10;
                        width = 104857;
                        height = 64880;
                    } else {
                        kind = 26;
                        timer = 1000L;
                    }
                    spriteWidth = (byte) (width * 32 >> 16);
                    spriteHeight = (byte) (height * 32 >> 16);
                }
                break;
            case 21:
                if (grounded) {
                    // Drops item 5 on landing and removes itself.
                    GameWorld.setTile(posX >> 16, posY >> 16, 5);
                    visible = false;
                    alive = false;
                }
                break;
            case 23:
            case 24:
            case 25:
                updateBoss(elapsed, dx, dy, absDx, absDy);
                break;
        }
    } // end act

    /**
     * Per-frame update: moves the actor, knocks it back on tile 95, runs the invincibility
     * sparks, keeps the actor inside the level, runs the carry ramp, resolves the attack
     * hit of state 5 and picks the animation state.
     *
     * @param elapsed Time delta in milliseconds
     */
    public void updatePhysics(long elapsed) {
        long prevTimer;
        // The + binds before <<, so this is (mapWidth + 1) << 16. Actors more than one tile past
        // the right edge are not updated.
        if (posX > GameWorld.mapWidth + 1 << 16) {
            return;
        }
        move(elapsed);
        // Any grounded actor running this resets the combo count.
        if (GameWorld.comboLevel != 0 && grounded) {
            GameWorld.comboLevel = 0;
        }
        // Tile 95 hurts on contact. Side contact throws the actor away from the tile with a small
        // hop. Contact only below the feet keeps velX and throws it higher. The state 12 check
        // stops repeated hits while a knockback runs.
        if (!GameWorld.invincibleActive && GameWorld.playerHealth > 0 && state != 12) {
            if (GameWorld.getTileIndex(posX - 1 >> 16, posY >> 16) == 95) {
                takeDamage(3000, -208);
            } else if (GameWorld.getTileIndex(posX + width + 1 >> 16, posY >> 16) == 95) {
                takeDamage(-3000, -208);
            } else if (GameWorld.getTileIndex(posX - 1 >> 16, posY + 1 >> 16) == 95
                    || GameWorld.getTileIndex(posX + width + 1 >> 16, posY + 1 >> 16) == 95) {
                takeDamage(velX, -312);
            }
        }
        if (GameWorld.invincibleActive) {
            if (GameWorld.frameStartTime > GameWorld.invincibleUntil) {
                GameWorld.invincibleActive = false;
            } else {
                GameWorld.invincibleSparkTimer += elapsed;
                if (GameWorld.invincibleSparkTimer > 80L) {
                    GameWorld.invincibleSparkTimer -= 80L;
                    GameWorld.glowEffects.spawn(1, posX + width / 2, posY - height / 2, 0, 0,
                            0, 0, 75, 75, 1000, 200, 0, 9);
                }
            }
        }
        if (posX < 0) {
            posX = 0;
        }
        if (posX + width > GameWorld.mapWidth * 65536) {
            posX = GameWorld.mapWidth * 65536 - width;
        }
        // prevTimer lets the attack below detect the frame on which timer crosses 175 ms.
        prevTimer = timer;
        timer -= elapsed;
        if (timer < 0L) {
            timer = 0L;
        }
        // umbrellaOpenTime ramps from 0 to 200 ms while umbrellaOpen and back to 0 after. paintPlayer shows
        // a fixed frame while it is between the ends.
        if (umbrellaOpen) {
            if (umbrellaOpenTime < 200L) {
                umbrellaOpenTime += elapsed;
                if (umbrellaOpenTime >= 200L) {
                    umbrellaOpenTime = 200L;
                    GameWorld.jumpQueued = false;
                }
            }
        } else if (umbrellaOpenTime > 0L) {
            umbrellaOpenTime -= elapsed;
            if (umbrellaOpenTime < 0L) {
                umbrellaOpenTime = 0L;
            }
        }
        if (state == 5) {
            // The hit resolves once per attack, on the frame timer reaches 175 ms. The point lies
            // 61440 units (15/16 tile) in front of the center, with a 0xA000 (0.625 tile) margin.
            // The loop stops at the first actor hit, so one attack hits at most one actor.
            if (prevTimer > 175L && timer <= 175L) {
                int tileX, tileY;
                tileX = posX + width / 2 + (facing == 1 ? -61440 : 61440) >> 16;
                tileY = posY - height / 2 >> 16;
                int tileCode = GameWorld.getTileIndex(tileX, tileY);
                if (tileCode == 96) {
                    triggerTile(tileX, tileY, tileCode, 0);
                }
                for (int k = actors.size() - 1; k >= 0; k--) {
                    Actor other = (Actor) actors.elementAt(k);
                    if (other.checkPointHit(
                            posX + width / 2 + (facing == 1 ? -61440 : 61440),
                            posY - height / 2, 0xA000)) {
                        break;
                    }
                }
            }
            // The actor stays in state 5 until the timer runs out, then drops back to walking.
            if (timer != 0L) {
                return;
            }
            state = 1;
        }
        // States 14, 12 while its timer runs, and 13 in the air keep their state. All others are
        // derived from velocity below.
        if (state == 14 || state == 12 && timer > 0L || !grounded && state == 13) {
            return;
        }
        if (velY != 0) {
            state = 4;
        } else if (velX != 0) {
            state = 1;
        } else {
            state = 0;
        }
    } // end updatePhysics

    /**
     * Applies friction and gravity, then moves the actor. Actors without collision move
     * freely; the others step one tile at a time and stop against solid tiles and
     * other actors, vertically first, then horizontally.
     *
     * @param elapsed Time delta in milliseconds
     */
    public void move(long elapsed) {
        if (!alive || state == 10) {
            return;
        }
        moved = false;
        int speedMul = 1;
        // Standing on an actor that moved clears grounded, so gravity and the landing check run
        // again this frame.
        if (standingOn != null && standingOn.moved) {
            grounded = false;
        }
        // Friction moves both velocities toward 0 by speedMul per ms and never past 0. Example:
        // velX 2000 on the ground with elapsed 50 becomes 2000 - 4*50 = 1800.
        if (kind < 22) {
            if (grounded) {
                speedMul = 4;
            }
            if (velX < 0) {
                velX = (int) (velX + speedMul * elapsed);
                if (velX >= 0) {
                    velX = 0;
                }
            } else if (velX > 0) {
                velX = (int) (velX - speedMul * elapsed);
                if (velX <= 0) {
                    velX = 0;
                }
            }
            if (knockVelX < 0) {
                knockVelX = (int) (knockVelX + speedMul * elapsed);
                if (knockVelX >= 0) {
                    knockVelX = 0;
                }
            } else if (knockVelX > 0) {
                knockVelX = (int) (knockVelX - speedMul * elapsed);
                if (knockVelX <= 0) {
                    knockVelX = 0;
                }
            }
        }
        // Gravity adds 1 per ms to velY and is skipped while grounded with no horizontal motion.
        // The player falling with the umbrella open gets a third of it, capped at 125.
        if (kind < 22 && (!grounded || velX + knockVelX != 0)) {
            if (kind == 1 && umbrellaOpen && state != 14 && velY > 0) {
                velY = (int) (velY + elapsed * 1 / 3);
                if (velY > 125) {
                    velY = 125;
                }
            } else {
                velY = (int) (velY + elapsed * 1);
            }
        }
        // With collidable false the actor moves freely with no tile or actor checks. Only falling
        // below the level bottom removes it, and kinds 1 and 16 are never removed here.
        if (!collidable) {
            posY = (int) (posY + elapsed * velY);
            // velX is in sixteenths: velX 1600 with elapsed 40 moves 4000 units, about 0.06 tile.
            posX = (int) (posX + (elapsed * velX >> 4));
            screenX = posX * 32 >> 16;
            screenY = posY * 32 >> 16;
            if (posY > GameWorld.mapHeight * 65536
                    && kind != 1
                    && kind != 16) {
                alive = false;
                visible = false;
            }
            return;
        }
        // The vertical sweep steps at most one tile per pass, so a fast fall cannot skip over a
        // solid row.
        if (velY != 0) {
            int leftover = 0;
            moved = true;
            standingOn = null;
            int target = (int) (posY + elapsed * velY);
            boolean wasGrounded = grounded;
            grounded = false;
            if (velY > 0) {
                prevY = posY;
                do {
                    posY += 65536;
                    if (posY > target) {
                        posY = target;
                    }
                    int tileY = posY >> 16;
                    // The probe starts one tile past the last unit inside the actor, so the first
                    // decrement lands on posX + width - 1. It then walks left a tile at a time,
                    // clamped to posX, until the clamped probe repeats a column. Every column the
                    // actor spans is tested once.
                    int probe = posX + width + 65536 - 1;
                    int prevProbe = probe;
                    while (true) {
                        probe -= 65536;
                        if (probe < posX) {
                            probe = posX;
                            if (prevProbe >> 16 == probe >> 16) {
                                break;
                            }
                        }
                        prevProbe = probe;
                        int tile = GameWorld.getTileFlags(probe >> 16, tileY);
                        boolean solid = (tile & 0x100) != 0;
                        // Flag 0x2000 tiles are solid only when the actor has crossed into a new
                        // row since the fall began, so a platform is landed on from above but can
                        // be risen through.
                        if (!solid && (tile & 0x2000) != 0 && prevY >> 16 < posY >> 16) {
                            solid = true;
                        }
                        if (solid) {
                            grounded = true;
                            if (!wasGrounded) {
                                bumpTime = GameWorld.frameStartTime + 150L;
                            }
                            if (bounces > 0) {
                                --bounces;
                                // bounceFactor is 16.16: 32768 halves the speed and reverses it.
                                // With bounceFactor 0 a bounce still zeroes velY but uses up a
                                // bounce.
                                velY = -velY * bounceFactor >> 16;
                            } else {
                                // leftover keeps the landing speed for triggerTile on tiles probed
                                // below the feet.
                                leftover = velY;
                                velY = 0;
                            }
                            // Snaps the feet to the last unit of the row above the solid tile, so
                            // posY >> 16 is the standing row.
                            posY = (posY & 0xFFFF0000) - 1;
                        }
                        if (grounded || probe <= posX) break;
                    }
                    if (actors != null) {
                        // Cleared so standingOn can only pick up an actor found in this step.
                        lastHit = null;
                        int stack = landOnActors(elapsed);
                        if (stack > 0) {
                            standingOn = lastHit;
                            grounded = true;
                            if (!wasGrounded) {
                                bumpTime = GameWorld.frameStartTime + 150L;
                            }
                            // Lifts the actor out of the overlap returned by landOnActors.
                            posY -= stack;
                            if (bounces > 0) {
                                --bounces;
                                velY = -velY * bounceFactor >> 16;
                            } else {
                                velY = 0;
                                if (kind == 2) {
                                    velX = 0;
                                }
                            }
                        }
                    }
                } while (!grounded && posY < target);
                boolean spawnDust = false;
                // A landing player in state 13 probes below the feet at the center, then 16128
                // units left, then 16128 units right. The first tile with attribute 0x40000 is
                // triggered and no dust is spawned.
                if (grounded && !wasGrounded && kind == 1) {
                    if (state == 13) {
                        int probeX = 0;
                        spawnDust = true;
                        for (int idx = 0; idx < 3; ++idx) {
                            int tx = posX + width / 2 + probeX >> 16;
                            int ty = (posY >> 16) + 1;
                            int code = GameWorld.getTileIndex(tx, ty);
                            if ((GameWorld.itemFlags[code] & 0x40000) != 0) {
                                triggerTile(tx, ty, code, leftover);
                                spawnDust = false;
                                break;
                            }
                            probeX = idx == 0 ? -16128 : 16128;
                        }
                    } else {
                        spawnDust = true;
                        // A plain landing restores the umbrella flag from the world.
                        umbrellaOpen = GameWorld.savedUmbrellaOpen;
                    }
                }
                // Dust is spawned only if the feet ended more than one unit lower than where the
                // fall began.
                if (spawnDust && prevY < posY - 1) {
                    GameWorld.dustEffects.spawn(5, posX + width / 2, posY, width / 4, 0, 0, 0, 10000, 1000, 400, 199, -300, 200);
                }
                screenY = posY * 32 >> 16;
            } else {
                moved = true;
                prevY = posY;
                boolean deflected = false;
                while (true) {
                    posY -= 65536;
                    if (posY < target) {
                        posY = target;
                    }
                    int tileY = posY - height >> 16;
                    int probe = posX + width + 65536 - 1;
                    int prevProbe = probe;
                    while (true) {
                        probe -= 65536;
                        if (probe < posX) {
                            probe = posX;
                            if (prevProbe >> 16 == probe >> 16) {
                                break;
                            }
                        }
                        prevProbe = probe;
                        int tile = GameWorld.getTileFlags(probe >> 16, tileY);
                        if ((tile & 0x100) != 0) {
                            // The +1 makes velY positive even with bounceFactor 0, so hitting a
                            // ceiling always ends the rise.
                            velY = (-velY * bounceFactor >> 16) + 1;
                            // Puts the head one unit below the bottom of the solid row.
                            posY = (posY - height + 65536 & 0xFFFF0000) + height + 1;
                            deflected = true;
                        }
                        if (deflected) break;
                        if (probe <= posX) break;
                    }
                    if (actors != null) {
                        int pushBack = bumpActors(elapsed);
                        if (pushBack > 0) {
                            deflected = true;
                            posY += pushBack;
                            if (bounces > 0) {
                                --bounces;
                                velY = -velY * bounceFactor >> 16;
                            } else {
                                velY = 0;
                                if (kind == 2) {
                                    velX = 0;
                                }
                            }
                        }
                    }
                    if (deflected || posY <= target) break;
                }
                screenY = posY * 32 >> 16;
            }
        }
        int totalVel = velX + knockVelX;
        if (totalVel != 0) {
            moved = true;
            prevX = posX;
            int target = (int) (posX + (elapsed * totalVel >> 4));
            if (totalVel > 0) {
                // facing follows the direction of motion, so a knockback also turns the actor.
                hitWall = false;
                facing = 0;
                while (true) {
                    posX += 65536;
                    if (posX > target) {
                        posX = target;
                    }
                    int tileX = posX + width >> 16;
                    int probe = posY - height - 65536 + 1;
                    int prevProbe = probe;
                    while (true) {
                        probe += 65536;
                        if (probe > posY) {
                            probe = posY;
                            if (prevProbe >> 16 == probe >> 16) {
                                break;
                            }
                        }
                        prevProbe = probe;
                        if ((GameWorld.getTileFlags(tileX, probe >> 16) & 0x100) != 0) {
                            velX = -(velX * bounceFactor) >> 16;
                            knockVelX = 0;
                            // Puts the right edge at the start of the solid column. velX is
                            // reflected by bounceFactor and any knockback is cancelled.
                            posX = (posX + width & 0xFFFF0000) - width;
                            hitWall = true;
                        }
                        if (hitWall || probe >= posY) break;
                    }
                    if (hitWall || posX >= target) break;
                }
                screenX = posX * 32 >> 16;
            } else {
                moved = true;
                hitWall = false;
                facing = 1;
                prevX = posX;
                while (true) {
                    posX -= 65536;
                    if (posX < target) {
                        posX = target;
                    }
                    int tileX = posX >> 16;
                    int probe = posY - height - 65536 + 1;
                    int prevProbe = probe;
                    while (true) {
                        probe += 65536;
                        if (probe > posY) {
                            probe = posY;
                            if (prevProbe >> 16 == probe >> 16) {
                                break;
                            }
                        }
                        prevProbe = probe;
                        if ((GameWorld.getTileFlags(tileX, probe >> 16) & 0x100) != 0) {
                            velX = -(velX * bounceFactor) >> 16;
                            knockVelX = 0;
                            // Puts the left edge at the start of the column right of the solid
                            // one.
                            posX = (posX & 0xFFFF0000) + 65536;
                            hitWall = true;
                        }
                        if (hitWall || probe >= posY) break;
                    }
                    if (hitWall || posX <= target) break;
                }
                screenX = posX * 32 >> 16;
            }
        }
    } // end move

    /**
     * Checks downward collision against the tops of other alive actors while falling.
     * Actors with weight -1 are landed on only if blockedBy returns false.
     * Sets lastHit to the actor with the deepest overlap.
     *
     * @param elapsed Time delta in milliseconds
     * @return overlap with the landed-on actor, 0 if none
     */
    public int landOnActors(long elapsed) {
        int best = 0;
        for (int idx = actors.size() - 1; idx >= 0; --idx) {
            Actor target = (Actor) actors.elementAt(idx);
            // Only a falling actor (prevY < posY) that overlaps horizontally can land.
            if (target == this || !target.alive || prevY >= posY || posX + width <= target.posX
                    || posX >= target.posX + target.width) {
                continue;
            }
            // overlap is how far the feet have sunk below the target's top. It must lie strictly
            // between 0 and the target's height, and the deepest one wins.
            int overlap = posY - (target.posY - target.height);
            if (overlap <= 0 || overlap >= target.height || overlap <= best) {
                continue;
            }
            // For weight -1 actors blockedBy decides. It can also bounce this actor or change the
            // target as a side effect.
            if (target.weight != -1 || !blockedBy(target)) {
                best = overlap;
                lastHit = target;
            }
        }
        return best;
    } // end landOnActors

    /**
     * Checks upward collision against the bottoms of other alive actors while rising.
     * Actors with weight -1 are ignored. A bumped actor is pushed upward in proportion
     * to the weight ratio.
     *
     * @param elapsed Time delta in milliseconds
     * @return corrective Y offset for this actor (>0 if bumped, 0 otherwise)
     */
    public int bumpActors(long elapsed) {
        int best = 0;
        for (int idx = actors.size() - 1; idx >= 0; --idx) {
            Actor target = (Actor) actors.elementAt(idx);
            if (target == this || prevY <= posY || posX + width <= target.posX || !target.alive
                    || posX >= target.posX + target.width || target.weight == -1) {
                continue;
            }
            // overlap is how far the head has risen above the target's bottom.
            int overlap = target.posY - (posY - height);
            if (overlap <= 0 || overlap >= target.height || overlap <= best) {
                continue;
            }
            best = overlap;
            lastHit = target;
            // The push scales with the weight ratio. Example: weight 2 bumping weight 1 with
            // elapsed 40 takes 40*100*2/1 = 8000 from the target's velY. A bumped actor must have
            // a nonzero weight, since it is the divisor.
            target.velY -= elapsed * 100 * weight / target.weight;
        }
        return best;
    } // end bumpActors

    /**
     * Handles contact with a weightless actor from above.
     * Returns true when this actor does not come to rest on the target: the contact
     * was handled (stomp, spring, boarding a door) or the target is passed through.
     * Returns false when this actor lands on the target.
     *
     * @param target the actor being touched
     * @return true if this actor does not land on the target
     */
    public boolean blockedBy(Actor target) {
        if (target.state == 10) {
            return true;
        }
        switch (target.kind) {
            case 5:
            case 10:
                // Only contact from at or above the target's top stomps it. Otherwise this actor
                // lands.
                if (prevY > target.posY - target.height) {
                    return false;
                }
                if (target.state != 10) {
                    lastHit = null;
                    grounded = false;
                    prevY = posY = target.posY - target.height;
                    // The stomp resets this actor onto the target's top and bounces it up.
                    velY = -687;
                    target.onHit();
                }
                return true;
            case 11:
            case 18:
                return true;
            case 6:
                // Kind 6 can be stood on from above and is passed through from below.
                if (prevY <= target.posY - target.height) {
                    return false;
                }
                return true;
            case 7:
                // The spring fires only from strictly above its top. Its timer of 200 makes
                // paintSpring push the top down 200*32/512 = 12 px.
                if (prevY < target.posY - target.height) {
                    lastHit = null;
                    grounded = false;
                    prevY = posY = target.posY - target.height;
                    velY = -729;
                    target.timer = 200;
                    SoundCanvas.playSound(3, GameWorld.soundVolume[0]);
                }
                return true;
            case 12:
                // A squashed kind 12 (timer running) can be stood on.
                if (target.timer != 0L) {
                    return false;
                }
                if (prevY > target.posY - target.height) {
                    return false;
                }
                // The squash lasts 10000 ms with a height of one unit. act() restores the height
                // when the timer runs out.
                if (target.timer == 0L) {
                    target.timer = 10000;
                    target.height = 1;
                    target.spriteHeight = target.height * 32 >> 16;
                }
                target.facing = target.facing == 0 ? (byte) 1 : 0;
                prevY = posY = target.posY - target.height;
                velY = -208;
                return true;
            case 14:
            case 15:
                if (prevY <= target.posY - target.height) {
                    // Boarding needs this actor fully inside the target horizontally and the
                    // target facing 1. The rider is hidden, and collidable false stops its
                    // collision while act() steers it.
                    if (posX < target.posX || posX + width > target.posX + target.width) {
                        return false;
                    }
                    if (target.facing == 1) {
                        GameWorld.awaitingLanding = true;
                        target.rider = this;
                        visible = false;
                        collidable = false;
                        return true;
                    }
                    return false;
                }
                return true;
            case 23:
            case 24:
            case 25:
            // Bosses and kind 26 are never stood on.
            case 26:
                return true;
        }
        return false;
    } // end blockedBy

    /**
     * Handles hitting a tile: bounces the actor, runs the tile's effect (breaking,
     * checkpoint, switches, spawning), spawns particles, counts the combo, spawns the
     * tile's item and plays a sound.
     *
     * @param tileX the tile column
     * @param tileY the tile row
     * @param tile the tile type value
     * @param impactY the landing speed, used for the bounce of tile 96
     */
    public void triggerTile(int tileX, int tileY, int tile, int impactY) {
        int sound = -1;
        if ((GameWorld.getTileFlags(tileX, tileY) & 0x400000) != 0) {
            ++GameWorld.hitCount;
        }
        // Outside the attack state, tile 96 passes on half the landing speed and any other tile
        // throws the actor up at -458.
        if (state != 5) {
            grounded = false;
            if (tile == 0x60) {
                velY = impactY / 2;
            } else {
                velY = -458;
            }
        }
        boolean countsCombo = false;
        boolean highlightStruck = false;
        int popType = -1;
        switch (tile) {
            case 55: {
                // Tile 55 moves itself: shift can be negative, since % keeps the sign, and grows
                // with the row. A column outside 5..15 is mirrored to the other side. The tile
                // reappears two rows lower, then falls through to the block-hit handling.
                int shift = ParticleSystem.random.nextInt() % (2 + tileY / 20);
                int drop = 2;
                int newX = tileX + shift;
                if (newX < 5 || newX > 15) {
                    newX = tileX - shift;
                }
                GameWorld.setTile(tileX, tileY, 20);
                GameWorld.placeTile(newX, tileY + drop, 55);
            }
            // falls through
            case 5:
            case 25:
            case 26:
            case 96: {
                countsCombo = true;
                GameWorld.addScore(1);
                GameWorld.debrisEffects.spawn(4,
                        (tileX << 16) + 32768,
                        (tileY << 16) + 32768,
                        12288, 12288, 0, 0, 8192, 8192, 700, 300, 256, 0);
                break;
            }
            case 27: { // checkpoint
                countsCombo = true;
                GameWorld.checkpointReached = true;
                GameWorld.checkpointX = posX;
                GameWorld.checkpointY = posY;
                GameWorld.checkpointTileX = tileX;
                GameWorld.checkpointTileY = tileY;
                GameWorld.glowEffects.spawn(9,
                        (tileX << 16) + 32768,
                        (tileY << 16) + 32768,
                        12288, 12288, 48, 48, 16, 16, 700, 300, 0, 9);
                highlightStruck = true;
                sound = 4;
                break;
            }
            // Tiles 29, 32, 33, 34 and 81 highlight the tile and act like 86, 82, 83, 84 and 85,
            // which give pop variants 0 to 4.
            case 29:
                highlightStruck = true;
                // falls through
            case 86: {
                popType = 0;
                countsCombo = true;
                break;
            }
            case 32:
                highlightStruck = true;
                // falls through
            case 82: {
                popType = 1;
                countsCombo = true;
                break;
            }
            case 33:
                highlightStruck = true;
                // falls through
            case 83: {
                popType = 2;
                countsCombo = true;
                break;
            }
            case 34:
                highlightStruck = true;
                // falls through
            case 84: {
                popType = 3;
                countsCombo = true;
                break;
            }
            case 81:
                highlightStruck = true;
                // falls through
            case 85: {
                popType = 4;
                countsCombo = true;
                break;
            }
            case 90: {
                popType = 0;
                countsCombo = true;
                highlightStruck = true;
                break;
            }
            case 91: {
                popType = 1;
                countsCombo = true;
                highlightStruck = true;
                break;
            }
            case 92: {
                popType = 2;
                countsCombo = true;
                highlightStruck = true;
                break;
            }
            case 93: {
                popType = 3;
                countsCombo = true;
                highlightStruck = true;
                break;
            }
            case 94: {
                popType = 4;
                countsCombo = true;
                highlightStruck = true;
                break;
            }
            case 60: {
                // Tiles 60 to 69 copy themselves to a fixed neighbour. Each uses the same offset
                // as the switch tile 25 below it.
                GameWorld.placeTile(tileX + 1, tileY, tile);
                break;
            }
            case 61: {
                GameWorld.placeTile(tileX + 2, tileY, tile);
                break;
            }
            case 62: {
                GameWorld.placeTile(tileX + 1, tileY + 1, tile);
                break;
            }
            case 63: {
                GameWorld.placeTile(tileX + 2, tileY + 1, tile);
                break;
            }
            case 64: {
                GameWorld.placeTile(tileX + 2, tileY - 1, tile);
                break;
            }
            case 65: {
                GameWorld.placeTile(tileX - 1, tileY, tile);
                break;
            }
            case 66: {
                GameWorld.placeTile(tileX - 2, tileY, tile);
                break;
            }
            case 67: {
                GameWorld.placeTile(tileX - 1, tileY + 1, tile);
                break;
            }
            case 68: {
                GameWorld.placeTile(tileX - 2, tileY + 1, tile);
                break;
            }
            case 69: {
                GameWorld.placeTile(tileX - 2, tileY - 1, tile);
                break;
            }
            case 100: {
                goalActor = GameWorld.createSprite(6400, tileX << 16, tileY << 16, 3, 0);
                goalActor.posX = tileX << 16;
                goalActor.posY = tileY << 16;
                goalActor.screenX = goalActor.posX * 32 >> 16;
                goalActor.screenY = goalActor.posY * 32 >> 16;
                goalActor.velY = -200;
                goalActor.velX = 0;
                GameWorld.debrisEffects.spawn(4,
                        (tileX << 16) + 32768,
                        (tileY << 16) + 32768,
                        12288, 12288, 0, 0, 8192, 8192, 700, 300, 256, 0);
                break;
            }
            default: {
                // After this reset switchTimer is 0, so the switch action below always runs.
                if (GameWorld.placedTileTimer != 0L) {
                    GameWorld.breakBlock();
                    GameWorld.placedTileTimer = 0L;
                }
                if (GameWorld.placedTileTimer == 0L) {
                    switch (tile) {
                        case 35: {
                            // Switch tiles 35 to 44 place tile + 25 (60 to 69) at the matching
                            // offset. Example: hitting 35 at (x, y) puts 60 at (x + 1, y).
                            GameWorld.placeTile(tileX + 1, tileY, tile + 25);
                            highlightStruck = true;
                            break;
                        }
                        case 36: {
                            GameWorld.placeTile(tileX + 2, tileY, tile + 25);
                            highlightStruck = true;
                            break;
                        }
                        case 37: {
                            GameWorld.placeTile(tileX + 1, tileY + 1, tile + 25);
                            highlightStruck = true;
                            break;
                        }
                        case 38: {
                            GameWorld.placeTile(tileX + 2, tileY + 1, tile + 25);
                            highlightStruck = true;
                            break;
                        }
                        case 39: {
                            GameWorld.placeTile(tileX + 2, tileY - 1, tile + 25);
                            highlightStruck = true;
                            break;
                        }
                        case 40: {
                            GameWorld.placeTile(tileX - 1, tileY, tile + 25);
                            highlightStruck = true;
                            break;
                        }
                        case 41: {
                            GameWorld.placeTile(tileX - 2, tileY, tile + 25);
                            highlightStruck = true;
                            break;
                        }
                        case 42: {
                            GameWorld.placeTile(tileX - 1, tileY + 1, tile + 25);
                            highlightStruck = true;
                            break;
                        }
                        case 43: {
                            GameWorld.placeTile(tileX - 2, tileY + 1, tile + 25);
                            highlightStruck = true;
                            break;
                        }
                        case 44: {
                            GameWorld.placeTile(tileX - 2, tileY - 1, tile + 25);
                            highlightStruck = true;
                            break;
                        }
                    }
                }
                break;
            }
        }
        // Tiles 81 to 94 also spawn debris.
        if (tile > 80 && tile < 95) {
            GameWorld.debrisEffects.spawn(4,
                    (tileX << 16) + 32768,
                    (tileY << 16) + 32768,
                    12288, 12288, 0, 0, 8192, 8192, 700, 300, 256, 0);
        }
        if (popType != -1) {
            GameWorld.popEffects.spawn(1,
                    (tileX << 16) + 32768,
                    (tileY << 16) + 32768,
                    0, 0, 0, 0, 0, 0, 1300, 0, popType, 0);
            GameWorld.glowEffects.spawn(9,
                    (tileX << 16) + 32768,
                    (tileY << 16) + 32768,
                    12288, 12288, 48, 48, 16, 16, 700, 300, 0, 9);
        }
        if (highlightStruck) {
            GameWorld.highlightTile = tileY * GameWorld.mapWidth + tileX;
            GameWorld.highlightUntil = GameWorld.frameStartTime + 250L;
        }
        if (countsCombo) {
            int ct = GameWorld.comboLevel;
            ++GameWorld.comboLevel;
            int group = GameWorld.comboLevel / 5;
            // Every fifth hit crosses a group boundary and shows the combo effect. Example: going
            // from 4 to 5 hits spawns group 1.
            if (ct / 5 != group) {
                GameWorld.comboEffects.spawn(1,
                        (tileX << 16) + 32768,
                        (tileY << 16) + 32768,
                        0, 0, 0, 0, 0, 0, 2000, 0, group, 0);
            }
            if (GameWorld.maxCombo < GameWorld.comboLevel) {
                GameWorld.maxCombo = GameWorld.comboLevel;
            }
        }
        byte code = GameWorld.tileAfterHit[tile];
        if (code != 0) {
            GameWorld.setTile(tileX, tileY, code);
            if (code == 50) {
                GameWorld.boostHeld = true;
                sound = 4;
            }
            if (code == 51) {
                GameWorld.boostArmed = true;
                sound = 4;
            }
        }
        if (sound == -1) {
            // Sound 0 for a plain hit and 1 for a bounce tile, unless a checkpoint or item already
            // chose 4.
            sound = popType == -1 ? 0 : 1;
        }
        SoundCanvas.playSound(sound, GameWorld.soundVolume[0]);
    } // end triggerTile

    /**
     * Adds delta to velX; clamps velX to min when delta is negative, to max otherwise.
     *
     * @param delta the velocity change to apply
     * @param min lower bound for a negative delta
     * @param max upper bound for a positive delta
     */
    public void accelerate(int delta, int min, int max) {
        velX += delta;
        if (delta < 0) {
            if (velX < min) {
                velX = min;
            }
        } else if (velX > max) {
            velX = max;
        }
    } // end accelerate

    /**
     * Called when this actor is hit. Kind 1 loses a life and the level is restarted or
     * left; kinds 5/10/11/18 are defeated (state 10); kind 12 turns around; bosses
     * (23-25) lose a hit and jump away.
     */
    public void onHit() {
        switch (kind) {
            case 1:
                GameWorld.playerDied = true;
                // Level 666 costs no life, and lives never drop below -1.
                if (GameWorld.currentLevel != 666) {
                    // GameWorld.lives counts down here on each hit.
                    --GameWorld.lives;
                }
                if (GameWorld.lives < -1) {
                    GameWorld.lives = -1;
                }
                GameWorld.awaitingLanding = true;
                // With lives left the level restarts, otherwise changeLevel(-1, current).
                if (GameWorld.lives > 0) {
                    GameWorld.updateState(GameWorld.currentLevel, -1);
                } else {
                    GameWorld.updateState(-1, GameWorld.currentLevel);
                }
                return;
            case 5:
            case 10:
            case 11:
            case 18:
                state = 10;
                // 600 ms of defeat puff. act() removes the actor when it reaches 0.
                timer = 600;
                GameWorld.popEffects.spawn(1,
                        posX + width / 2,
                        posY - height / 2,
                        0, 0, 0, 0, 0, 0, 1300, 0, 0, 0);
                SoundCanvas.playSound(2, GameWorld.soundVolume[0]);
                return;
            case 12:
                facing = facing == 1 ? (byte) 0 : 1;
                return;
            case 23:
            case 24:
            case 25:
                // A defeated boss ignores further hits.
                if (hitsLeft <= 0) {
                    return;
                }
                --hitsLeft;
                effects.spawn(5,
                        posX + width / 2,
                        posY - height / 2,
                        0, 0, 0, 0, 75, 75, 1000, 200, 0, 0);
                if (hitsLeft == 0) {
                    // The last hit sends the boss 10 tiles right and 10 up, or to row -2 from a
                    // perch below row 8, so the flight passes above the level top, where
                    // updateBoss removes it.
                    jumpTo((posX >> 16) + 10, Math.min((posY >> 16) - 10, -2));
                    return;
                }
                if (kind == 24) {
                    // Kind 24 flees to column 18 when left of column 13 (851968), else to column
                    // 6.
                    jumpTo(posX < 851968 ? 18 : 6, 3);
                    return;
                }
                jumpTo((posX >> 16) - 1, (posY >> 16) - 1);
        }
    } // end onHit

    /**
     * Checks if a point (px, py) lies within the bounding box widened by expansion
     * and calls onHit() on a match. Returns false if the actor is dead or defeated.
     *
     * @param px point x (fixed-point)
     * @param py point y (fixed-point)
     * @param expansion extra collision margin (fixed-point)
     * @return true if hit, false otherwise
     */
    public boolean checkPointHit(int px, int py, int expansion) {
        if (!alive || state == 10) {
            return false;
        }
        // Strict comparisons: a point exactly on the widened edge is no hit.
        if (px > posX - expansion && px < posX + width + expansion
                && py > posY - height - expansion && py < posY + expansion) {
            onHit();
            return true;
        }
        return false;
    } // end checkPointHit

    /**
     * Checks overlap with another actor (the player) and applies this kind's effect.
     * Enemies hurt the other actor, or are defeated while invincibility is on.
     * Kinds 8/19 are used up; they are blocked in state 14 or while invincible when
     * facing them. Kind 16 ends the carry; kind 26 flags the goal.
     */
    public void collideWith(Actor other) {
        if (!alive || state == 10) {
            return;
        }
        // Boxes that only touch at an edge do not collide.
        if (other.posX + other.width <= posX || other.posX >= posX + width
                || other.posY <= posY - height || other.posY - other.height >= posY) {
            return;
        }
        switch (kind) {
            case 5:
            case 10:
            case 11:
            case 18:
            case 21:
                break;
            case 12:
                if (timer != 0L) {
                    return;
                }
                break;
            case 8:
            case 19: {
                // A shot is always used up on contact.
                alive = false;
                visible = false;
                // The player in state 14, or invincible, and facing into the shot's motion
                // deflects it with no damage. Otherwise the shot falls through to the damage
                // below.
                if (other.state != 14 && !GameWorld.invincibleActive
                        || (other.facing != 0 || velX >= 0) && (other.facing != 1 || velX <= 0)) {
                    break;
                }
                int spriteX = posX + (facing == 1 ? width / 3 : width - width / 3);
                if (kind == 8) {
                    GameWorld.hitEffects.spawn(4, spriteX, posY - width / 2, 0, 0, -velX, 0, 500, 500, 1200, 300, 0, 0);
                    return;
                }
                GameWorld.glowEffects.spawn(5, spriteX, posY - width / 2, 0, 0, 0, 0, 150, 150, 1200, 300, 0, 9);
                return;
            }
            case 16:
                // Only a toucher whose feet are more than a tile below this actor's top is
                // dropped.
                if (other.posY > posY - height + 65536) {
                    GameWorld.awaitingLanding = true;
                    other.state = 12;
                    other.timer = 10000L;
                    other.collidable = false;
                    umbrellaOpen = false;
                }
                return;
            case 26:
                GameWorld.goalTouched = true;
                return;
            default:
                return;
        }
        // While invincible the toucher defeats this actor. Otherwise the toucher is thrown away
        // from this actor's facing, unless a knockback already runs.
        if (GameWorld.invincibleActive) {
            onHit();
        } else if (other.state != 12) {
            other.takeDamage(facing == 0 ? 3000 : -3000, -312);
        }
    } // end collideWith

    /**
     * Knocks the actor back: sets state 12 with the given velocity for 1000 ms and takes
     * one health point. At zero health the actor stops colliding and falls.
     */
    public void takeDamage(int vx, int vy) {
        state = 12;
        timer = 1000;
        velX = vx;
        velY = vy;
        GameWorld.playerHealth--;
        // The death branch runs only on the exact step to 0. collidable false lets the actor fall
        // through the level.
        if (GameWorld.playerHealth == 0) {
            timer = 10000;
            collidable = false;
            grounded = false;
            umbrellaOpen = false;
        }
        if (GameWorld.vibrationOn[0] == 1) {
            SoundCanvas.vibrate(150);
        }
    } // end takeDamage

    /** Recalculates viewWidth/viewHeight from the current canvas size. */
    public static void updateViewSize() {
        viewWidth = (GameWorld.screenWidth << 16) / 32;
        viewHeight = (GameWorld.screenHeight << 16) / 32;
    }

    /**
     * Draws the actor if it is visible and on screen, dispatching on its kind.
     */
    public void paint(Graphics canvas) {
        int visLeft, visRight, visTop, visBottom;
        if (!visible) {
            return;
        }
        visLeft = GameWorld.scrollX / 32;   // screen left edge in fixed-point world coords
        visRight = visLeft + viewWidth;  // screen right edge
        // These kinds are culled only sideways, with a margin of one width on the right and two on
        // the left.
        if (kind == 6 || kind == 4 || kind == 12 || kind == 16) {
            // these kinds only get a widened horizontal check
            if (posX + width * 2 < visLeft || posX - width > visRight) {
                return;
            }
        } else {
            // The sign of kinds 14/15 extends past the box, so they get an extra tile of margin.
            if (kind == 14 || kind == 15) {
                visLeft -= 65536;
                visRight += 65536;
            }
            if (posX + width < visLeft || posX > visRight) {
                return;
            }
            visTop = GameWorld.scrollY / 32;  // screen top edge
            visBottom = visTop + viewHeight;  // screen bottom edge
            if (kind == 14 || kind == 15) {
                visBottom += 65536;
            }
            // Anchor 3 in the cases below is HCENTER|VCENTER, 33 is HCENTER|BOTTOM, 36 is
            // LEFT|BOTTOM and 20 is LEFT|TOP.
            if (posY < visTop || posY - height > visBottom) {
                return;
            }
        }
        switch (kind) {
            case 1: {
                paintPlayer(canvas);
                break;
            }
            case 5: {
                paintWalker(canvas);
                break;
            }
            case 10: {
                paintCrawler(canvas);
                break;
            }
            case 4: {
                paintEffects(canvas);
                break;
            }
            case 6: {
                paintBody(canvas);
                break;
            }
            case 16: {
                paintHazard(canvas);
                break;
            }
            case 3: {
                paintSign(canvas);
                break;
            }
            case 8: {
                int frameIdx = (int) timer / 300 & 1;
                canvas.drawImage(GameWorld.bulletImages[frameIdx], screenX + spriteWidth / 2, screenY - spriteHeight / 2, 3);
                break;
            }
            case 19: {
                int frameIdx = (int) timer / 300 & 3;
                canvas.drawImage(GameWorld.shotImages[frameIdx], screenX + spriteWidth / 2, screenY - spriteHeight / 2, 3);
                break;
            }
            case 7: {
                paintSpring(canvas);
                break;
            }
            case 11:
            case 18: {
                paintSegments(canvas);
                break;
            }
            case 14:
            case 15: {
                paintDoor(canvas);
                break;
            }
            case 23:
            case 24:
            case 25: {
                paintBoss(canvas);
                break;
            }
            case 26: {
                paintGoal(canvas);
                break;
            }
            case 20: {
                // With timer 500, paintExplosion shows frame 500/150 = 3, clamped to 2.
                timer = 500;
                paintExplosion(canvas);
                break;
            }
            case 17: {
                paintDecor(canvas);
                break;
            }
            case 12: {
                paintTurret(canvas);
                break;
            }
            case 21: {
                canvas.drawImage(GameWorld.sharedTileImages[0], screenX, screenY, 36);
                break;
            }
        }
    } // end paint

    /**
     * Draws a boss (kinds 23-25): an upper and a lower frame bobbing with the sine
     * table, then its particles. Outside states 1 and 5 a running timer selects a
     * fixed pose.
     */
    public void paintBoss(Graphics canvas) {
        int dir = facing == 0 ? 0 : 5;
        int sine = ParticleSystem.sineTable[(int) (GameWorld.frameStartTime / 8L) & 255];
        int offset = (sine + 256) * 3 / 512;
        int itemOffset = sine * 32 / 1024;
        // Outside states 1 and 5, a running timer shows the pose for frame 0, facing right.
        if (state != 5 && state != 1 && timer > 0L) {
            offset = -1;
            dir = 0;
        }
        // Frames from 5 on are mirrored, so dir 5 picks the left-facing frames. The upper frame
        // sits one lower-frame height above.
        drawFrame(canvas, GameWorld.bossImages, 4 + dir, 5, 0, itemOffset - GameWorld.bossImages[1].getHeight(), 33);
        drawFrame(canvas, GameWorld.bossImages, 1 + offset + dir, 5, 0, itemOffset, 33);
        effects.render(canvas, 0, 0, 0, 0);
    } // end paintBoss

    /**
     * Draws kind 12. While its timer runs only the body is drawn; otherwise the base
     * frames, animated by posX, and the body above them.
     */
    public void paintTurret(Graphics canvas) {
        int phase, i;
        int dir = facing == 0 ? 0 : 1;
        if (timer != 0L) {
            posX -= width / 4;
            paintBody(canvas);
            posX += width / 4;
            return;
        }
        phase = facing == 0 ? 3 : 0;
        drawFrame(canvas, GameWorld.cannonImages, dir * 5, 5, -spriteWidth / 2 + phase, 0, 36);
        // Alternates every 2500 units of posX, so the frames follow distance travelled, not time.
        i = posX / 2500 & 1;
        drawFrame(canvas, GameWorld.cannonImages, 1 + dir * 2 + dir * 5 + i, 5, -spriteWidth / 2 + phase, 0, 40);
        drawFrame(canvas, GameWorld.cannonImages, 3 - dir * 2 + dir * 5 + i, 5, spriteWidth / 2 + phase - 5, 0, 36);
        // screenY ends shifted by 32 - spriteHeight. The later lines undo every step, and posX is
        // restored after paintBody.
        screenY -= spriteHeight + 8;
        screenY += 8;
        screenY += 32;
        posX -= width / 4;
        if (facing == 1) {
            posX += width / 5;
        }
        paintBody(canvas);
        if (facing == 1) {
            posX -= width / 5;
        }
        posX += width / 4;
        screenY -= 8;
        screenY -= 32;
        screenY += spriteHeight + 8;
        if (effects != null) {
            effects.render(canvas, 0, 0, 0, 0);
        }
    } // end paintTurret

    /**
     * Draws kind 10 as two parts; while moving, the front part sways with the sine
     * table indexed by posX.
     */
    public void paintCrawler(Graphics canvas) {
        if (state == 10) {
            paintExplosion(canvas);
            return;
        }
        int dir = facing == 0 ? 0 : 2;
        int wingWidth = GameWorld.crawlerImages[1].getWidth();
        // Only moving actors sway, with the phase taken from posX.
        int swoopOffset = velX == 0 ? 0 : (ParticleSystem.sineTable[posX / 200 & 0xFF] + 256) * 20 * 32 >> 16;
        if (facing == 1) {
            drawFrame(canvas, GameWorld.crawlerImages, dir + 1, 2, swoopOffset - spriteWidth / 2, 0, 36);
            drawFrame(canvas, GameWorld.crawlerImages, dir, 2, wingWidth - spriteWidth / 2, 0, 36);
        } else {
            drawFrame(canvas, GameWorld.crawlerImages, dir + 1, 2, -swoopOffset + spriteWidth / 2, 0, 40);
            drawFrame(canvas, GameWorld.crawlerImages, dir, 2, -wingWidth + spriteWidth / 2, 0, 40);
        }
    } // end paintCrawler

    /**
     * Draws kinds 11 and 18 as a row of segments (frames11 / frames18). While moving
     * or turning, each segment wobbles with the sine table scaled by frameWeights.
     * State 10 draws the defeat puff.
     */
    public void paintSegments(Graphics canvas) {
        if (state == 10) {
            paintExplosion(canvas);
            return;
        }
        int charOff, arrived, elapsed;
        elapsed = state == 5 ? 0 : (int) timer;
        int size = frames11.length;
        // Segments are drawn from last to first, 10 px apart.
        int dirStep = facing == 1 ? -10 : 10;
        int baseX = -spriteWidth / 2;
        if (facing == 1) {
            baseX += 10 * (size + 1);
        }
        if (elapsed > 0) {
            // During the turn pause the row slides by up to size * 10 px.
            baseX = (int) (baseX + dirStep * size * timer / 2000L);
        }
        arrived = 2000;
        charOff = 0;
        for (int i = size - 1; i >= 0; --i) {
            int frIdx = kind == 11 ? frames11[i] : frames18[i];
            int dy = 0;
            // Each segment flips once timer passes its threshold, which drops 2000 / 5 = 400 ms
            // per segment, so the row turns one segment at a time.
            int dv = arrived - elapsed;
            if (dv < 0) {
                charOff = dirStep * (size * 2 + 1) * dv / 2000;
                if (facing == 0) {
                    frIdx += 4;
                }
            } else if (facing == 1) {
                frIdx += 4;
            }
            baseX += dirStep;
            if (frIdx == 3 || frIdx == 7) {
                dy -= 10;
            } else if (timer > 1600L && (frIdx == 1 || frIdx == 5)) {
                ++frIdx;
                dy -= 5;
            }
            if (velX != 0 || elapsed != 0) {
                int w = frameWeights[frIdx] * 32;
                // Each segment's phase is shifted by i * 256 / 3, so the wobble travels along the
                // row.
                int sineSum = ParticleSystem.sineTable[(int) GameWorld.frameStartTime / 5 + (i * 256) / (size - 2) & 0xFF];
                dy -= w * (256 + sineSum) / 8000;
            }
            int totalOff = charOff + frameOffsets[frIdx];
            drawFrame(canvas, GameWorld.segmentImages, frIdx, 4, baseX + totalOff, dy, 33);
            arrived -= 2000 / size;
            charOff = 0;
        }
    } // end paintSegments

    /**
     * Draws kind 5. The frame depends on state and facing: state 5 plays the attack
     * frames during its first 600 ms, a running timer shows the waiting frame.
     * State 10 draws the defeat puff.
     */
    public void paintWalker(Graphics canvas) {
        int frameIdx = 0;
        if (state == 10) {
            paintExplosion(canvas);
            return;
        }
        if (state == 4) {
            frameIdx = facing == 0 ? 0 : 5;
        } else if (state == 5) {
            // The first 600 ms of attack step frames 0 to 4, 150 ms each. Example: timer 2400
            // gives 0, 2250 gives 1, 1800 gives 4.
            if (timer < 1800L) {
                frameIdx = facing == 0 ? 0 : 5;
            } else if (timer > 0L) {
                frameIdx = (int) ((facing == 0 ? 4L : 9L) - (timer - 1800L) / 150L);
            }
        } else if (timer != 0L) {
            frameIdx = facing == 0 ? 1 : 6;
        } else {
            frameIdx = facing == 0 ? 0 : 5;
        }
        drawFrame(canvas, GameWorld.walkerImages, frameIdx, 5, 0, 0, 33);
    } // end paintWalker

    /** Draws the puff frame chosen by the timer (150 ms per frame, last frame 2). */
    public void paintExplosion(Graphics canvas) {
        // 600 ms of defeat runs frames 2, 2, 1, 0 as the timer counts down.
        int frame = (int) timer / 150;
        if (frame > 2) {
            frame = 2;
        }
        int drawX = screenX + spriteWidth / 2;
        int drawY = screenY - spriteHeight / 2;
        canvas.drawImage(GameWorld.puffImages[frame], drawX, drawY, 3);
    } // end paintExplosion

    /**
     * Draws kind 7: a base image and a top image that is pushed down while the timer runs.
     */
    public void paintSpring(Graphics canvas) {
        int dropDist = screenX + spriteWidth / 2;
        int sY = screenY + (int) timer * 32 / 512;
        canvas.drawImage(GameWorld.springBaseImage, dropDist, screenY, 33);
        canvas.drawImage(GameWorld.springTopImage, dropDist, sY - GameWorld.springBaseImage.getHeight(), 33);
    } // end paintSpring

    /**
     * Draws kind 26 in 3 layers: base (frame 0), middle (frame 1 at -4px) and top
     * (frame 2 at -10px, lowered by up to 32px while the timer runs).
     */
    public void paintGoal(Graphics canvas) {
        int drawX = screenX + spriteWidth / 2;
        int drawY = screenY;
        canvas.drawImage(GameWorld.goalImages[0], drawX, drawY, 33);
        drawY -= 4;
        canvas.drawImage(GameWorld.goalImages[1], drawX, drawY, 33);
        drawY -= 10;
        if (timer > 0L) {
            drawY = (int) (drawY + 32L * timer / 6000L);
        }
        canvas.drawImage(GameWorld.goalImages[2], drawX, drawY, 33);
    } // end paintGoal

    /**
     * Draws kind 3: sign frame 0 with frame 2 10px above it.
     */
    public void paintSign(Graphics canvas) {
        canvas.drawImage(GameWorld.signImages[0], screenX + spriteWidth / 2, screenY, 33);
        canvas.drawImage(GameWorld.signImages[2], screenX + spriteWidth / 2, screenY - 10, 33);
    } // end paintSign

    /**
     * Draws kind 17: decoration image 4, then its particles.
     */
    public void paintDecor(Graphics canvas) {
        canvas.drawImage(GameWorld.decorImages[4], screenX, screenY, 36);
        if (effects != null) {
            effects.render(canvas, posX + width / 2, posY, 0, 0);
        }
    } // end paintDecor

    /**
     * Draws kind 16: a red rectangle spanning the actor width, with an image tiled
     * every 32px along the top, then its particles.
     */
    public void paintHazard(Graphics canvas) {
        int offset = 0;
        canvas.setColor(0xFF0000);
        // The rectangle starts 32 px above screenY and is 320 px tall. An image is placed every 32
        // px, one per tile of width.
        canvas.fillRect(screenX, screenY + 64 - 96, width * 32 >> 16, 320);
        for (int bx = 0; bx < width; bx += 65536) {
            canvas.drawImage(GameWorld.hazardImage, screenX + offset, screenY - 96, 20);
            offset += 32;
        }
        if (effects != null) {
            effects.render(canvas, 0, 0, 0, 0);
        }
    } // end paintHazard

    /** Renders the particle effects layer. */
    public void paintEffects(Graphics canvas) {
        effects.render(canvas, 0, 0, 0, 0);
    }

    /**
     * Draws kinds 14/15: a sign showing the timer value as digits, the frame for the
     * current facing, a bobbing arrow, the player clipped inside while carried, and the
     * front frame.
     */
    public void paintDoor(Graphics canvas) {
        int px = (posX + width / 2) * 32 >> 16;
        int py = screenY;
        int labelX = px - 21;
        int labelY = py - 32;
        canvas.drawImage(GameWorld.signImages[0], labelX, labelY, 33);
        // Digits are drawn only for timer values 1 to 99. doorFlags is read at timer + 10.
        if (timer > 0L && timer < 100L) {
            if (timer % 10L == 1L) {
                GameWorld.drawDigits(canvas, labelX, labelY - 16, GameWorld.signImages[1], (int) timer / 10, 1, 3, false);
            } else {
                GameWorld.drawDigits(canvas, labelX - 2, labelY - 16, GameWorld.signImages[1], (int) timer / 10, 1, 10, false);
                GameWorld.drawDigits(canvas, labelX + 2, labelY - 16, GameWorld.signImages[1], (int) timer % 10, 1, 6, false);
            }
        } else {
            canvas.drawImage(GameWorld.signImages[3], labelX, labelY - 16, 3);
        }
        int faceIdx = facing == 1 ? 2 : 1;
        Image[] images = kind == 14 ? GameWorld.doorImages : GameWorld.altDoorImages;
        canvas.drawImage(images[faceIdx], px, py - 32, 3);
        if (timer < 100L && facing == 1 && (timer % 10L != 1L || !GameWorld.unlockedFlags[(int) timer + 10])) {
            int bob = ParticleSystem.sineTable[(int) (GameWorld.frameStartTime / 5L) & 255] * 32 / 4 >> 8;
            canvas.drawImage(GameWorld.doorArrowImage, px, py - 49 + bob, 3);
        }
        if (rider != null) {
            GameWorld.player.visible = true;
            // The player is drawn clipped to 128 px above the sign. visible is turned on only for
            // this call, because paint returns early for hidden actors. The clip is then reset to
            // the whole canvas in untranslated coordinates.
            canvas.setClip(px - 128, py - 128, 256, 128);
            GameWorld.player.paint(canvas);
            canvas.setClip(-canvas.getTranslateX(), -canvas.getTranslateY(), GameWorld.screenWidth, GameWorld.screenHeight);
            GameWorld.player.visible = false;
        }
        canvas.drawImage(images[0], px, py, 33);
    } // end paintDoor

    /**
     * Draws kinds 6 and 12: for kind 6 a column of segment images from the top down to
     * screenY, then the animated head frame at the top (frame 1 for kind 12 while its
     * timer is 0), then the particles.
     */
    public void paintBody(Graphics canvas) {
        // Cycles head frames 1 to 3 every 100 ms.
        int frame = 1 + (int) (GameWorld.frameStartTime / 100L % 3L);
        if (kind == 12 && timer == 0L) {
            frame = 1;
        }
        int drawX = screenX + spriteWidth / 2;
        int drawY = screenY;
        if (kind == 6) {
            Image segImg = GameWorld.jetImages[0];
            segImg.getHeight();
            // Stacks 16 px segments, anchor 17 (HCENTER|TOP), from height * 32 / 65536 px above
            // screenY down to screenY.
            for (int yy = drawY - height * 32 / 65536; yy < drawY; yy += 16) {
                canvas.drawImage(segImg, drawX, yy, 17);
            }
        }
        canvas.drawImage(GameWorld.jetImages[frame], drawX, drawY - (height * 32 >> 16), 3);
        if (effects != null) {
            effects.render(canvas, 0, 0, 0, 0);
        }
    } // end paintBody

    /**
     * Draws the player. The body frame comes from the state and facing (frames from 19
     * on are drawn mirrored); while the carry ramp runs a fixed frame is used. Then the
     * accessory from the accessory table is drawn and, near the end of invincibility,
     * the shield overlay.
     */
    public void paintPlayer(Graphics canvas) {
        boolean isUmbrellaFacing = umbrellaOpen;
        int frIdx;
        switch (state) {
            case 0:
                frIdx = 9 + (facing == 0 ? 0 : 19);
                break;
            case 1:
                if (facing == 0) {
                    // One frame per 24576 units (3/8 tile) walked. Right uses frames 11 to 16.
                    // Left subtracts from 0x10000000 so the dividend stays positive, and counts 35
                    // down to 30.
                    frIdx = 11 + posX / 24576 % 6;
                    break;
                }
                frIdx = 35 - (0x10000000 - posX) / 24576 % 6;
                break;
            case 4:
                if (grounded) {
                    frIdx = 10 + (facing == 0 ? 0 : 19);
                    break;
                }
                if (umbrellaOpen) {
                    if (facing == 0) {
                        frIdx = velY > 0 ? 5 : 4;
                        break;
                    }
                    frIdx = velY > 0 ? 24 : 23;
                    break;
                }
                if (facing == 0) {
                    frIdx = velY > 0 ? 3 : 10;
                    break;
                }
                frIdx = velY > 0 ? 22 : 29;
                break;
            case 5:
                // The frame falls from 2 to 0 as the timer counts up: timer 0..116 gives 2,
                // 117..233 gives 1, 234..350 gives 0. The state 5 timer must not exceed 350 or the
                // index passes below the facing base.
                frIdx = (int) (0 + (facing == 0 ? 0 : 19) + (2L - 3L * timer / 351L));
                break;
            case 12:
                frIdx = 8 + (facing == 0 ? 0 : 19);
                break;
            case 13:
                frIdx = 18 + (facing == 0 ? 0 : 19);
                break;
            case 14:
                // timer 100..199 gives frame 6, 0..99 gives frame 7.
                frIdx = (int) (6 + (facing == 0 ? 0 : 19) + (1L - timer / 100L));
                isUmbrellaFacing = false;
                break;
            default:
                frIdx = 0;
                break;
        }
        int drawX = (posX + width / 2) * 32 >> 16;
        int drawY = screenY;
        if (frIdx == 20) {
            drawX -= 16;
        } else if (frIdx == 1) {
            drawX += 16;
        }
        // While the carry ramp runs, a fixed frame replaces the state frame.
        if (!grounded && umbrellaOpen && umbrellaOpenTime != 200L || !umbrellaOpen && umbrellaOpenTime != 0L) {
            if (facing == 0) {
                frIdx = 10;
            } else {
                frIdx = 29;
            }
        }
        // Frames from 19 on are drawn from playerImages[frIdx - 19] with transform 2.
        if (frIdx >= 19) {
            SoundCanvas.drawImageRegion(canvas, GameWorld.playerImages[frIdx - 19], drawX, drawY, 33, 2);
        } else {
            canvas.drawImage(GameWorld.playerImages[frIdx], drawX, drawY, 33);
        }
        // The accessory table holds 6 bytes per body frame: frame, dx and dy, then the same three
        // for the open umbrella. Frame -1 means none.
        int accIdx = frIdx * 6;
        if (isUmbrellaFacing) {
            accIdx += 3;
        }
        int accFrame = GameWorld.UMBRELLA_POSES[accIdx];
        if (accFrame != -1) {
            int accDx = GameWorld.UMBRELLA_POSES[accIdx + 1];
            int accDy = GameWorld.UMBRELLA_POSES[accIdx + 2];
            if (umbrellaOpen && umbrellaOpenTime != 200L || !umbrellaOpen && umbrellaOpenTime != 0L) {
                if (facing == 1) {
                    accFrame = 21;
                    accDx = 8;
                    accDy = -10;
                } else {
                    accFrame = 2;
                    accDx = -8;
                    accDy = -10;
                }
            }
            if (accFrame >= 19) {
                SoundCanvas.drawImageRegion(canvas, GameWorld.umbrellaImages[accFrame - 19], drawX + accDx, drawY + accDy, 33, 2);
            } else {
                canvas.drawImage(GameWorld.umbrellaImages[accFrame], drawX + accDx, drawY + accDy, 33);
            }
        }
        // The shield shows while realTime is less than 500 ms past invincibleUntil.
        if (GameWorld.invincibleActive && GameWorld.frameStartTime - 500L < GameWorld.invincibleUntil) {
            canvas.drawImage(GameWorld.shieldImages[0], drawX, drawY - spriteHeight / 2, 3);
        }
    } // end paintPlayer

    /**
     * Draws a frame from the image array: frames below frameStart directly, frames at
     * or above it mirrored from images[frame - frameStart].
     */
    public void drawFrame(Graphics canvas, Image[] images, int frame, int frameStart, int dx, int dy, int anchor) {
        if (frame >= frameStart) {
            SoundCanvas.drawImageRegion(canvas, images[frame - frameStart], screenX + spriteWidth / 2 + dx, screenY + dy, anchor, 2);
        } else {
            canvas.drawImage(images[frame], screenX + spriteWidth / 2 + dx, screenY + dy, anchor);
        }
    } // end drawFrame

}
