/*
 * Draws the heads-up display and several menu screens, turns touch events into menu highlights and
 * GameState.state changes, and runs the per-frame game step for a GameCanvas whose fields hold the
 * shared game state. handlePointer expects a press (kind 0) before a release (kind 2). The press
 * writes game.menuSelection and, on the grid screen, pressX/pressY and selectedBird; the release
 * reads them back to choose an action or a swipe direction. update advances animation counters and
 * the countdown, passes a swipe's velocity to grid cells or birds, shifts gridLayout rows or
 * columns and resolves bird collisions. Once all but one bird has left the screen, it scores the
 * level and writes records through ScoreStore. Positions are given in -1..1 coordinates that
 * toScreenX and toScreenY map to pixels, and handlePointer tests the same positions the draw
 * methods use, so hit boxes line up with the images.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Keeps its own counters for animation frames, the hint effect, the countdown and the end-of-level
 * score, and reads and writes everything else through game.
 */
public final class GameRenderer {

    /**
     * The canvas that supplies images, grid, birds and the flags that handlePointer and update
     * pass between them; it is set once by the constructor.
     */
    GameCanvas  game;
    int     frame;
    /**
     * Rises once every second update call and gates swipes: handlePointer accepts a swipe only
     * when it exceeds 10 and then sets it back to 0, so at least 22 update calls must pass between
     * accepted swipes.
     */
    int  slowTimer;
    int  countdownTicks = 0;
    private int ticks = 0;
    /**
     * Level score set when a level ends: timeLimit times (360 − spinAngle) in gameMode 1,
     * otherwise 0.
     */
    int  scoreTotal = 0;
    int  wordSet = 0;
    private int pulseCounter = 0;
    private int frameCounter = 0;
    private int cycleCounter = 0;
    int  cloudFrame = 0;
    int  cloudTicks = 0;
    /**
     * Index of the bird that took the final hand-off of a move chain, copied from hoveredBird just
     * before that is cleared.
     */
    int  lastHit = 0;
    int  nestFrame = 0;
    /**
     * Direction code set by a swipe: 0 for +x, 1 for −x, 2 for +y (down the screen), 3 for −y;
     * update copies it into the moving bird's direction when a gap is found.
     */
    int  moveDirection = 0;
    private int activeFrames = 0;
    /**
     * True while a hint effect runs; update starts one every 250 calls and ends it after 150
     * counted frames.
     */
    private boolean hintActive = false;
    private int  hintTimer = 0;
    /**
     * Bird index chosen for the current hint, or -1 when no hint is running.
     */
    int  hintBall = -1;
    /**
     * Three sets of tail, mask, nose and wing frame counters (A, B and C) advance at different
     * rates in update; the nose counters start at 2, the others at 0.
     */
    int  tailFrameA = 0;
    int  maskFrameA = 0;
    int  noseFrameA = 2;
    int  wingFrameA = 0;
    int  tailFrameB = 0;
    int  maskFrameB = 0;
    int  noseFrameB = 2;
    int  wingFrameB = 0;
    int  tailFrameC = 0;
    int  maskFrameC = 0;
    int  noseFrameC = 2;
    int  wingFrameC = 0;
    private int shakeCounter = 0;
    private int flashCounter = 0;
    private int smokeCounter = 0;
    /**
     * Countdown shown by drawHud; it starts at 60 and update lowers it by one every 24 calls.
     */
    int  timeLeft = 60;
    /**
     * Cleared when the level picker returns to state 6.
     */
    int  selectedLevel = 0;

    GameRenderer(GameCanvas canvas) {
        this.game = canvas;
    }

    /**
     * Dispatches on GameState.state. Kind 0 acts as a press and kind 2 as a release; other kinds
     * change nothing except the latest touch point in state 10. In most states a press clears
     * menuSelection and sets it to the 1-based number of the button under the point, which the
     * draw methods use to show the highlighted image. The release then performs the action and
     * clears the selection. Always returns true.
     */
    public final boolean handlePointer(int kind, int px, int py) {
        switch (GameState.state) {
            case 2:
                if (kind == 0) {
                    this.game.menuSelection = 0;
                    // Two buttons share the bottom row at x -0.72 and 0.72, the spots drawHud
                    // uses. Each hit box is half the button image in each direction plus 5 px, so
                    // it covers the whole image with a 5 px margin.
                    if (hitTest(this.toScreenX(-0.72F), this.toScreenY(-0.92F), this.game.buttonImage.getWidth() / 2,
                            this.game.buttonImage.getHeight() / 2, px, py, 5.0F)) {
                        this.game.menuSelection = 1;
                    }

                    if (hitTest(this.toScreenX(0.72F), this.toScreenY(-0.92F), this.game.buttonImage.getWidth() / 2,
                            this.game.buttonImage.getHeight() / 2, px, py, 5.0F)) {
                        this.game.menuSelection = 2;
                    }
                }

                if (kind == 2) {
                    if (hitTest(this.toScreenX(-0.72F), this.toScreenY(-0.92F), this.game.buttonImage.getWidth() / 2,
                            this.game.buttonImage.getHeight() / 2, px, py, 5.0F)) {
                        // The left button goes to state 1 and refills the countdown to 60.
                        GameState.state = 1;
                        this.timeLeft = 60;
                    }

                    if (hitTest(this.toScreenX(0.72F), this.toScreenY(-0.92F), this.game.buttonImage.getWidth() / 2,
                            this.game.buttonImage.getHeight() / 2, px, py, 5.0F)) {
                        // The right button clears the wobble and spin counters and refills the
                        // countdown before resetLevel, so the new round starts with timeLeft 60
                        // and spinAngle 0, then enters state 10.
                        this.game.wobbleTicks = 0;
                        this.game.wobbleAngle = 0;
                        this.timeLeft = 60;
                        this.game.spinAngle = 0;
                        this.game.spinTicks = 0;
                        this.game.resetLevel();
                        GameState.state = 10;
                    }

                    this.game.menuSelection = 0;
                }
                break;
            case 4:
                if (kind == 0) {
                    this.game.menuSelection = 0;

                    // Three rows start at toScreenY(0.4) and step down by the pause board height
                    // plus 15 px, lifted 10 px, the same geometry as drawPauseMenu. For a 40 px
                    // board, row 1 sits 55 px below row 0.
                    for (int item = 0; item < 3; ++item) {
                        if (hitTest(this.toScreenX(0.0F), this.toScreenY(0.4F) + (float) item * (float) (this.game.pauseBoard.getHeight() + 15) - 10, this.game.pauseBoard.getWidth() / 2,
                                this.game.pauseBoard.getHeight() / 2, px, py, 5.0F)) {
                            this.game.menuSelection = item + 1;
                        }
                    }
                }

                if (kind == 2) {
                    for (int level = 0; level < 3; ++level) {
                        if (hitTest(this.toScreenX(0.0F), this.toScreenY(0.4F) + (float) level * (float) (this.game.pauseBoard.getHeight() + 15) - 10, this.game.pauseBoard.getWidth() / 2,
                                this.game.pauseBoard.getHeight() / 2, px, py, 5.0F)) {
                            // The action comes from the selection stored on press, not from the
                            // row under the release point, so releasing over any row runs it.
                            // Selection 1 goes to state 1, 2 goes to state 10 and 3 flips soundOn.
                            // A release outside every row only clears the selection.
                            switch (this.game.menuSelection) {
                                case 1:
                                    GameState.state = 1;
                                    this.timeLeft = 60;
                                    break;
                                case 2:
                                    GameState.state = 10;
                                    break;
                                case 3:
                                    if (GameState.soundOn) {
                                        GameState.soundOn = false;
                                    } else {
                                        GameState.soundOn = true;
                                    }
                            }
                        }
                    }

                    this.game.menuSelection = 0;
                }
                break;
            case 5:
            case 8:
                if (kind == 0) {
                    this.game.menuSelection = 0;
                    // One back button at (0.72, -0.9), the spot drawHelp and drawAbout use;
                    // releasing on it returns to state 9.
                    if (hitTest(this.toScreenX(0.72F), this.toScreenY(-0.9F), this.game.buttonImage.getWidth() / 2,
                            this.game.buttonImage.getHeight() / 2, px, py, 5.0F)) {
                        this.game.menuSelection = 1;
                    }
                }

                if (kind == 2) {
                    if (hitTest(this.toScreenX(0.72F), this.toScreenY(-0.9F), this.game.buttonImage.getWidth() / 2,
                            this.game.buttonImage.getHeight() / 2, px, py, 5.0F)) {
                        GameState.state = 9;
                    }

                    this.game.menuSelection = 0;
                }
                break;
            case 6:
                if (kind == 0) {
                    this.game.menuSelection = 0;

                    for (int option = 0; option < 2; ++option) {
                        // Two menu buttons start at toScreenY(0.2) and step down by the button
                        // height plus 30 px. The vertical half-size passed is the full button
                        // height, so each hit box is about twice as tall as the image, plus
                        // padding.
                        if (hitTest(this.toScreenX(0.0F), this.toScreenY(0.2F) + (float) option * (float) (this.game.menuButton.getHeight() + 30), this.game.menuButton.getWidth() / 2,
                                this.game.menuButton.getHeight(), px, py, 5.0F)) {
                            this.game.menuSelection = option + 1;
                        }
                    }

                    if (hitTest(this.toScreenX(0.5F), this.toScreenY(-0.77F), this.game.buttonImage.getWidth() / 2,
                            this.game.buttonImage.getHeight() / 2, px, py, 5.0F)) {
                        this.game.menuSelection = 3;
                    }
                }

                if (kind == 2) {
                    for (int option = 0; option < 2; ++option) {
                        if (hitTest(this.toScreenX(0.0F), this.toScreenY(0.2F) + (float) option * (float) (this.game.menuButton.getHeight() + 30), this.game.menuButton.getWidth() / 2,
                                this.game.menuButton.getHeight(), px, py, 5.0F)) {
                            // Selection 1 sets gameMode 1 and opens state 14, whose nests choose a
                            // level. Otherwise gameMode 2 starts at modeLevel 1 with fresh wobble,
                            // spin and countdown values and goes to state 11.
                            if (this.game.menuSelection == 1) {
                                this.game.gameMode = 1;
                                GameState.state = 14;
                            } else {
                                this.game.gameMode = 2;
                                this.game.modeLevel = 1;
                                this.game.resetLevel();
                                this.game.wobbleTicks = 0;
                                this.game.wobbleAngle = 0;
                                this.timeLeft = 60;
                                this.game.spinAngle = 0;
                                this.game.spinTicks = 0;
                                GameState.state = 11;
                            }
                        }
                    }

                    // The back button at (0.5, -0.77), highlighted as selection 3, returns to
                    // state 1.
                    if (hitTest(this.toScreenX(0.5F), this.toScreenY(-0.77F), this.game.buttonImage.getWidth() / 2,
                            this.game.buttonImage.getHeight() / 2, px, py, 5.0F)) {
                        GameState.state = 1;
                    }

                    this.game.menuSelection = 0;
                }
                break;
            case 9:
                if (kind == 0) {
                    for (int item = 0; item < 3; ++item) {
                        // Rows step by the pause board height plus 5 px with no 10 px lift,
                        // matching drawOptionsMenu; the back button at (0.52, -0.78) is selection
                        // 4.
                        if (hitTest(this.toScreenX(0.0F), this.toScreenY(0.4F) + (float) item * ((float) this.game.pauseBoard.getHeight() + 5.0F),
                                this.game.pauseBoard.getWidth() / 2, this.game.pauseBoard.getHeight() / 2, px, py, 5.0F)) {
                            this.game.menuSelection = item + 1;
                        }
                    }

                    if (hitTest(this.toScreenX(0.52F), this.toScreenY(-0.78F), this.game.buttonImage.getWidth() / 2,
                            this.game.buttonImage.getHeight() / 2, px, py, 5.0F)) {
                        this.game.menuSelection = 4;
                    }
                }

                if (kind == 2) {
                    for (int item = 0; item < 3; ++item) {
                        if (hitTest(this.toScreenX(0.0F), this.toScreenY(0.4F) + (float) item * ((float) this.game.pauseBoard.getHeight() + 5.0F),
                                this.game.pauseBoard.getWidth() / 2, this.game.pauseBoard.getHeight() / 2, px, py, 5.0F)) {
                            // Selection 1 toggles sound, 2 opens state 8 (the row drawn with
                            // helpButtons), and any other value opens state 5 (the about-us row).
                            if (this.game.menuSelection == 1) {
                                GameState.soundOn = !GameState.soundOn;
                            } else if (this.game.menuSelection == 2) {
                                GameState.state = 8;
                            } else {
                                GameState.state = 5;
                            }
                        }

                        // This test repeats for each of the three rows; a hit on any pass returns
                        // to state 1.
                        if (hitTest(this.toScreenX(0.52F), this.toScreenY(-0.78F), this.game.buttonImage.getWidth() / 2,
                                this.game.buttonImage.getHeight() / 2, px, py, 5.0F)) {
                            GameState.state = 1;
                        }
                    }

                    this.game.menuSelection = 0;
                }
                break;
            case 10:
                // touchX/Y always hold the latest touch, while pressX/Y change only on press. On
                // release, pressX/Y and touchX/Y are therefore the press and release points.
                this.game.touchX = px;
                this.game.touchY = py;
                // Grid origin in pixels: leftX is the left screen edge moved by gridOriginX less
                // 17, and topY is the top edge moved by gridOriginY plus 20. Columns grow
                // rightward from leftX and rows downward from topY.
                int leftX = this.toScreenX(-1.0F) + this.game.gridOriginX - 17;
                int topY = this.toScreenY(1.0F) + this.game.gridOriginY + 20;

                if (kind == 0) {
                    this.game.menuSelection = 0;
                    // Here the corner buttons use the full image width and 1.5 times the image
                    // height as half-sizes, plus 8 px, so their hit boxes are larger than on the
                    // menu screens. Pressing the left button also stops sounds 0 to 3 before the
                    // release opens state 4.
                    if (hitTest(this.toScreenX(-0.72F), this.toScreenY(-0.92F), this.game.buttonImage.getWidth(),
                            (float) this.game.buttonImage.getHeight() * 1.5F, px, py, 8.0F)) {
                        this.game.menuSelection = 1;
                        this.game.stopSound(0);
                        this.game.stopSound(1);
                        this.game.stopSound(2);
                        this.game.stopSound(3);
                    }

                    if (hitTest(this.toScreenX(0.72F), this.toScreenY(-0.92F), this.game.buttonImage.getWidth(),
                            (float) this.game.buttonImage.getHeight() * 1.5F, px, py, 8.0F)) {
                        this.game.menuSelection = 2;
                    }
                }

                if (kind == 2) {
                    if (hitTest(this.toScreenX(-0.72F), this.toScreenY(-0.92F), this.game.buttonImage.getWidth(),
                            (float) this.game.buttonImage.getHeight() * 1.5F, px, py, 8.0F)) {
                        // The release on the left button opens state 4, whose rows match
                        // drawPauseMenu.
                        GameState.state = 4;
                    }

                    if (hitTest(this.toScreenX(0.72F), this.toScreenY(-0.92F), this.game.buttonImage.getWidth(),
                            (float) this.game.buttonImage.getHeight() * 1.5F, px, py, 8.0F)) {
                        // The right button restarts the level. Only gameMode 1 refills the
                        // countdown, and the state stays 10.
                        this.game.resetLevel();
                        if (this.game.gameMode == 1) {
                            this.timeLeft = 60;
                        }

                        this.game.wobbleAngle = 0;
                        GameState.state = 10;
                    }

                    this.game.menuSelection = 0;
                }

                if (kind == 0) {
                    // Each press clears the previous pick, the accepted-direction flag and the
                    // cursor cell. A press that misses the grid leaves cursorCol and cursorRow at
                    // -1, so update skips its grid work.
                    this.game.pressX = px;
                    this.game.pressY = py;
                    this.game.hoveredBird = -1;
                    this.game.selectedBird = -1;
                    this.game.cursorCol = -1;
                    this.game.cursorRow = -1;
                    this.game.targetFound = false;

                    for (int row = 0; row < this.game.gridRows; ++row) {
                        for (int col = 0; col < this.game.gridCols; ++col) {
                            // Columns step by the box width less 12, so neighbouring boxes overlap
                            // by 12 px. A point in the overlap matches both, and the higher index
                            // wins because later matches overwrite earlier ones. With a 60 px box,
                            // column 2 spans leftX+96 to leftX+156, exclusive. Rows use the same
                            // step, with each box reaching upward from topY + row·step.
                            if (this.game.touchX > leftX + col * (this.game.boxImage.getWidth() - 12)
                                    && this.game.touchX < leftX + col * (this.game.boxImage.getWidth() - 12) + this.game.boxImage.getWidth()) {
                                this.game.cursorCol = col;
                            }

                            if (this.game.touchY < topY + row * (this.game.boxImage.getHeight() - 12)
                                    && this.game.touchY > topY + row * (this.game.boxImage.getHeight() - 12) - this.game.boxImage.getHeight()) {
                                this.game.cursorRow = row;
                            }
                        }
                    }

                    if (this.game.cursorCol != -1 && this.game.cursorRow != -1) {
                        // A bird is picked only when all of these hold: its box (half the box size
                        // less 10, plus 5 px) contains the touch, the bird and the cell under the
                        // cursor are both at rest, that cell is non-zero in gridLayout, and no
                        // bird is launched. If several birds match, the highest index is kept.
                        for (int index = 0; index < this.game.birdCount; ++index) {
                            if (hitTest(this.game.birds[index].x, this.game.birds[index].y, this.game.boxImage.getWidth() / 2 - 10,
                                    this.game.boxImage.getHeight() / 2 - 10, this.game.touchX, this.game.touchY, 5.0F)
                                    && this.game.birds[index].velocityX == 0.0F && this.game.birds[index].velocityY == 0.0F
                                    && this.game.gridLayout[this.game.cursorRow][this.game.cursorCol] != 0
                                    && this.game.cells[this.game.cursorRow][this.game.cursorCol].velocityX == 0.0F
                                    && this.game.cells[this.game.cursorRow][this.game.cursorCol].velocityY == 0.0F && !this.game.birdLaunched) {
                                this.game.selectedBird = index;
                            }
                        }
                    }
                }

                if (kind == 2) {
                    // dx and dy are press minus release, so a negative dx means the finger moved
                    // right and a negative dy means it moved down.
                    float dx = this.game.pressX - this.game.touchX;
                    float dy = this.game.pressY - this.game.touchY;
                    // Swipe angle, measured from the downward screen direction
                    double angle;
                    // A zero vertical change would divide by zero, so a purely sideways swipe is
                    // set to ±90° directly. An upward swipe gets π added so the result covers the
                    // full circle.
                    if ((angle = this.game.touchY - this.game.pressY) == 0.0D) {
                        if (this.game.touchX - this.game.pressX >= 0.0D) {
                            angle = Math.PI / 2;
                        } else {
                            angle = -Math.PI / 2;
                        }
                    } else if (angle > 0.0D) {
                        angle = MathUtil.arcTan((this.game.touchX - this.game.pressX) / angle);
                    } else {
                        angle = MathUtil.arcTan((this.game.touchX - this.game.pressX) / angle) + Math.PI;
                    }

                    double degrees;
                    // Negative angles are moved into 0–360. From a press at (100,100): a release
                    // at (100,150) gives 0°, at (150,100) gives 90°, at (100,50) gives atan(0)+π =
                    // 180°, and at (50,100) gives -90°, which becomes 270°.
                    if ((degrees = Math.toDegrees(angle)) < 0.0D) {
                        degrees += 360.0D;
                    }

                    // Swipes need a bird picked on press and slowTimer above 10. The mapping:
                    // 45–135° with rightward movement sends the bird right at birdSpeed
                    // (directionCode 1); 225–315° sends it left (2); above 329° or between 1° and
                    // 30° with downward movement sends it down (4); 135–225° sends it up (3). The
                    // exact bounds, 30–45°, 315–329° and 0–1° match none. slowTimer is cleared
                    // either way.
                    if (this.game.selectedBird >= 0 && this.slowTimer > 10) {
                        if (dx < 0.0F && degrees > 45.0D && degrees < 135.0D) {
                            this.game.targetFound = true;
                            this.game.birdDirection = 0;
                            this.game.directionCode = 1;
                            this.moveDirection = 0;
                            this.game.birds[this.game.selectedBird].velocityX = GameState.birdSpeed;
                        } else if (degrees > 225.0D && degrees < 315.0D) {
                            this.game.targetFound = true;
                            this.game.birdDirection = 1;
                            this.game.directionCode = 2;
                            this.moveDirection = 1;
                            this.game.birds[this.game.selectedBird].velocityX = -GameState.birdSpeed;
                        }

                        if (dy < 0.0F && (degrees > 329.0D && degrees < 360.0D || degrees > 1.0D && degrees < 30.0D)) {
                            this.game.targetFound = true;
                            this.game.birdDirection = 2;
                            this.game.directionCode = 4;
                            this.game.birds[this.game.selectedBird].velocityY = GameState.birdSpeed;
                            this.moveDirection = 2;
                        } else if (degrees > 135.0D && degrees < 225.0D) {
                            this.game.targetFound = true;
                            this.game.birdDirection = 3;
                            this.game.directionCode = 3;
                            this.game.birds[this.game.selectedBird].velocityY = -GameState.birdSpeed;
                            this.moveDirection = 3;
                        }

                        this.slowTimer = 0;
                    }

                    if (this.game.targetFound) {
                        // hoveredBird follows the pick only when a direction was accepted.
                        this.game.hoveredBird = this.game.selectedBird;
                    }
                }
                break;
            case 12:
                if (kind == 0) {
                    this.game.menuSelection = 0;
                    // Three buttons on the bottom row: the centre one (selection 4) advances, and
                    // the left (1) and right (2) are as in drawHud, which draws the centre one
                    // only in state 12. The hit boxes use the full image height as the
                    // half-height.
                    if (hitTest(this.toScreenX(0.0F), this.toScreenY(-0.92F), this.game.buttonImage.getWidth() / 2,
                            this.game.buttonImage.getHeight(), px, py, 5.0F)) {
                        this.game.menuSelection = 4;
                    }

                    if (hitTest(this.toScreenX(-0.72F), this.toScreenY(-0.92F), this.game.buttonImage.getWidth() / 2,
                            this.game.buttonImage.getHeight(), px, py, 5.0F)) {
                        this.game.menuSelection = 1;
                    }

                    if (hitTest(this.toScreenX(0.72F), this.toScreenY(-0.92F), this.game.buttonImage.getWidth() / 2,
                            this.game.buttonImage.getHeight(), px, py, 5.0F)) {
                        this.game.menuSelection = 2;
                    }
                }

                if (kind == 2) {
                    if (hitTest(this.toScreenX(0.0F), this.toScreenY(-0.92F), this.game.buttonImage.getWidth() / 2,
                            this.game.buttonImage.getHeight(), px, py, 5.0F)) {
                        // The centre button clears the clocks, advances levelNumber in mode 1 or
                        // modeLevel in mode 2, and restarts in state 10.
                        this.game.spinAngle = 0;
                        this.game.wobbleAngle = 0;
                        this.game.wobbleTicks = 0;
                        this.game.spinTicks = 0;
                        this.timeLeft = 60;
                        if (this.game.gameMode == 1) {
                            ++this.game.levelNumber;
                        }

                        if (this.game.gameMode == 2) {
                            ++this.game.modeLevel;
                        }

                        this.game.resetLevel();
                        GameState.state = 10;
                    }

                    if (hitTest(this.toScreenX(-0.72F), this.toScreenY(-0.92F), this.game.buttonImage.getWidth() / 2,
                            this.game.buttonImage.getHeight(), px, py, 5.0F)) {
                        GameState.state = 1;
                    }

                    if (hitTest(this.toScreenX(0.72F), this.toScreenY(-0.92F), this.game.buttonImage.getWidth() / 2,
                            this.game.buttonImage.getHeight(), px, py, 5.0F)) {
                        // The right button replays the same level and clears continueGame, which
                        // drawHud uses to show the new-high image.
                        this.game.continueGame = false;
                        this.game.spinAngle = 0;
                        this.game.wobbleAngle = 0;
                        this.game.wobbleTicks = 0;
                        this.game.spinTicks = 0;
                        this.timeLeft = 60;
                        this.game.resetLevel();
                        GameState.state = 10;
                    }

                    this.game.menuSelection = 0;
                }
                break;
            case 14:
                if (kind == 0) {
                    this.game.menuSelection = 0;
                    if (hitTest(this.toScreenX(-0.8F), this.toScreenY(0.0F), this.game.leftArrows[0].getWidth() / 2,
                            this.game.leftArrows[0].getHeight() / 2, px, py, 5.0F)) {
                        this.game.menuSelection = 1;
                    }

                    if (hitTest(this.toScreenX(0.8F), this.toScreenY(0.0F), this.game.leftArrows[0].getWidth() / 2,
                            this.game.leftArrows[0].getHeight() / 2, px, py, 5.0F)) {
                        this.game.menuSelection = 2;
                    }

                    if (hitTest(this.toScreenX(0.75F), this.toScreenY(-0.9F), this.game.buttonImage.getWidth() / 2,
                            this.game.buttonImage.getHeight() / 2, px, py, 5.0F)) {
                        this.game.menuSelection = 3;
                    }

                    // Ten nests in two rows of five: nests 0–4 at y 0.45 and 5–9 at y -0.32, each
                    // 20 px right of the previous one from x -0.67. Unlike the other buttons, a
                    // nest acts on press. Page 1 with nest 7 gives level 1·10+7+1 = 18, which
                    // starts in state 11 only if it does not exceed unlockedLevels. pageIndex
                    // returns to 0 after any nest hit.
                    for (int nest = 0; nest < 10; ++nest) {
                        if (hitTest(
                                (float) this.toScreenX(-0.67F) + (float) (nest % 5 * 20),
                                nest < 5 ? (float) this.toScreenY(0.45F) : (float) this.toScreenY(-0.32F),
                                this.game.nestImages[0].getWidth() / 2, this.game.nestImages[0].getHeight() / 2,
                                px, py, 5.0F)) {
                            this.game.levelNumber = this.game.pageIndex * 10 + nest + 1;
                            if (this.game.levelNumber <= this.game.unlockedLevels) {
                                this.game.resetLevel();
                                GameState.state = 11;
                            }

                            this.game.pageIndex = 0;
                        }
                    }
                }

                if (kind == 2) {
                    // The arrows stop at pageIndex 0 and 2, giving pages for levels 1–10, 11–20
                    // and 21–30.
                    if (hitTest(this.toScreenX(-0.8F), this.toScreenY(0.0F), this.game.leftArrows[0].getWidth() / 2,
                            this.game.leftArrows[0].getHeight() / 2, px, py, 5.0F) && this.game.pageIndex != 0) {
                        --this.game.pageIndex;
                    }

                    if (hitTest(this.toScreenX(0.8F), this.toScreenY(0.0F), this.game.leftArrows[0].getWidth() / 2,
                            this.game.leftArrows[0].getHeight() / 2, px, py, 5.0F) && this.game.pageIndex != 2) {
                        ++this.game.pageIndex;
                    }

                    // Back returns to state 6 and resets the page and selectedLevel.
                    if (hitTest(this.toScreenX(0.72F), this.toScreenY(-0.9F), this.game.buttonImage.getWidth() / 2,
                            this.game.buttonImage.getHeight() / 2, px, py, 5.0F)) {
                        this.game.pageIndex = 0;
                        this.selectedLevel = 0;
                        GameState.state = 6;
                    }

                    this.game.menuSelection = 0;
                }
                break;
            case 15:
                if (kind == 0) {
                    this.game.menuSelection = 0;
                    // The two menu-button positions at y -0.2 and -0.6 match drawGameCompleted; a
                    // release on the upper one returns to state 1.
                    if (hitTest(this.toScreenX(0.0F), this.toScreenY(-0.2F), this.game.menuButton.getWidth() / 2,
                            this.game.menuButton.getHeight() / 2, px, py, 5.0F)) {
                        this.game.menuSelection = 1;
                    }

                    if (hitTest(this.toScreenX(0.0F), this.toScreenY(-0.6F), this.game.menuButton.getWidth() / 2,
                            this.game.menuButton.getHeight() / 2, px, py, 5.0F)) {
                        this.game.menuSelection = 2;
                    }
                }

                if (kind == 2) {
                    if (hitTest(this.toScreenX(0.0F), this.toScreenY(-0.2F), this.game.menuButton.getWidth() / 2,
                            this.game.menuButton.getHeight() / 2, px, py, 5.0F)) {
                        GameState.state = 1;
                    }

                    hitTest(this.toScreenX(0.0F), this.toScreenY(-0.6F), this.game.menuButton.getWidth() / 2,
                            this.game.menuButton.getHeight() / 2, px, py, 5.0F);
                    this.game.menuSelection = 0;
                }
        }

        return true;
    }

    /**
     * Runs one game step. Counters tick first. Next, the swipe recorded by handlePointer becomes a
     * grid shift or a velocity hand-off. Then cells and birds move and collide, and finally the
     * end-of-level test may score, save and switch to state 13. Flags set by one step are read by
     * later steps in the same call, so the order matters.
     */
    final void update() {
        ++this.game.wobbleTicks;
        ++this.frameCounter;
        // Each counter below advances once every N update calls. For example, slowTimer moves
        // every 2nd call and tailFrameC every 30th.
        if (this.frameCounter % 2 == 0) {
            ++this.slowTimer;
        }

        if (this.frameCounter % 11 == 0) {
            ++this.noseFrameA;
        }

        if (this.frameCounter % 20 == 0) {
            ++this.tailFrameA;
        }

        if (this.frameCounter % 13 == 0) {
            ++this.maskFrameA;
        }

        if (this.frameCounter % 4 == 0) {
            ++this.wingFrameA;
        }

        if (this.frameCounter % 13 == 0) {
            ++this.noseFrameB;
        }

        if (this.frameCounter % 15 == 0) {
            ++this.tailFrameB;
        }

        if (this.frameCounter % 11 == 0) {
            ++this.maskFrameB;
        }

        if (this.frameCounter % 4 == 0) {
            ++this.wingFrameB;
        }

        if (this.frameCounter % 18 == 0) {
            ++this.noseFrameC;
        }

        if (this.frameCounter % 30 == 0) {
            ++this.tailFrameC;
        }

        if (this.frameCounter % 17 == 0) {
            ++this.maskFrameC;
        }

        if (this.frameCounter % 6 == 0) {
            ++this.wingFrameC;
        }

        // Every 250 calls a hint starts on a bird index taken from random.nextInt() % birdCount.
        // birdCount must be non-zero here, or the remainder throws ArithmeticException.
        ++this.hintTimer;
        if (this.hintTimer % 250 == 0) {
            this.hintActive = true;
            this.hintBall = this.game.random.nextInt() % this.game.birdCount;
        }

        if (this.hintActive) {
            ++this.activeFrames;
            ++this.pulseCounter;

            // Over the 150 frames of a hint, smokeCounter advances 12 times, flashCounter 7 times
            // and shakeCounter 4 times (at 36, 72, 108 and 144), while pulseCounter advances on
            // every frame.
            if (this.activeFrames % 12 == 0) {
                ++this.smokeCounter;
            }

            if (this.activeFrames % 20 == 0) {
                ++this.flashCounter;
            }

            if (this.activeFrames % 36 == 0) {
                ++this.shakeCounter;
            }

            // The hint ends after 150 counted frames, and the count starts again for the next one.
            if (this.activeFrames == 150) {
                this.hintBall = -1;
                this.hintActive = false;
                this.activeFrames = 0;
            }
        }

        // spinAngle rises by 1 every 4 calls. Starting from zero, it reaches 360 after 1440 calls,
        // and that sends the game to state 2.
        ++this.game.spinTicks;
        if (this.game.spinTicks % 4 == 0) {
            this.game.spinTicks = 0;
            ++this.game.spinAngle;
        }

        // wobbleAngle and the countdown change every 24 calls, so a timeLeft of 60 runs out after
        // 60·24 = 1440 calls. That is the same count that takes spinAngle to 360 when both start
        // from zero.
        if (this.game.wobbleTicks % 24 == 0) {
            ++this.game.wobbleAngle;
            --this.timeLeft;
            this.game.wobbleTicks = 0;
        }

        if (this.game.spinAngle >= 360) {
            GameState.state = 2;
        }

        // Sounds 1, 2 and 3 play when the counter reaches 1, 151 and 251. It then resets to 0, so
        // the pattern repeats every 251 calls.
        ++this.cycleCounter;
        if (this.cycleCounter > 0 && this.cycleCounter <= 1) {
            this.game.playSound(1);
        }

        if (this.cycleCounter > 150 && this.cycleCounter <= 151) {
            this.game.playSound(2);
        }

        if (this.cycleCounter > 250 && this.cycleCounter <= 251) {
            this.game.playSound(3);
        }

        if (this.cycleCounter > 250) {
            this.cycleCounter = 0;
        }

        ++this.ticks;
        int direction;
        // Grid work needs a cell under the last press; cursorRow and cursorCol stay -1 after a
        // press outside the grid.
        if (this.game.cursorRow >= 0 && this.game.cursorCol >= 0) {
            switch (this.game.directionCode) {
                case 1:
                    // The scan stops at the first occupied cell to the right. If empty cells
                    // separate it from cursorCol, gapRight triggers the row shift and
                    // directionCode is cleared. If the neighbour is adjacent, or nothing occupied
                    // lies to the right, directionCode survives and the velocity hand-off that
                    // follows moves the cell instead.
                    for (direction = this.game.cursorCol; direction < this.game.gridCols
                            && direction != this.game.gridCols - 1; ++direction) {
                        if (this.game.gridLayout[this.game.cursorRow][direction + 1] != 0) {
                            if (direction != this.game.cursorCol) {
                                this.game.gapRight = true;
                                this.game.birds[this.game.selectedBird].direction = this.moveDirection;
                                this.game.directionCode = 0;
                                break;
                            }
                            break;
                        }
                    }
                    break;
                case 2:
                    // This mirrors the right scan toward column 0; a gap sets gapLeft.
                    for (direction = this.game.cursorCol; direction >= 0 && direction != 0; --direction) {
                        if (this.game.gridLayout[this.game.cursorRow][direction - 1] != 0) {
                            if (direction != this.game.cursorCol) {
                                this.game.birds[this.game.selectedBird].direction = this.moveDirection;
                                this.game.gapLeft = true;
                                this.game.directionCode = 0;
                                break;
                            }
                            break;
                        }
                    }
                    break;
                case 3:
                    // This mirrors the scan toward row 0; a gap sets gapUp.
                    for (direction = this.game.cursorRow; direction >= 0 && direction != 0; --direction) {
                        if (this.game.gridLayout[direction - 1][this.game.cursorCol] != 0) {
                            if (direction != this.game.cursorRow) {
                                this.game.birds[this.game.selectedBird].direction = this.moveDirection;
                                this.game.gapUp = true;
                                this.game.directionCode = 0;
                                break;
                            }
                            break;
                        }
                    }
                    break;
                case 4:
                    // This mirrors the scan toward the last row; a gap sets gapDown.
                    for (direction = this.game.cursorRow; direction < this.game.gridRows
                            && direction != this.game.gridRows - 1; ++direction) {
                        if (this.game.gridLayout[direction + 1][this.game.cursorCol] != 0) {
                            if (direction != this.game.cursorRow) {
                                this.game.birds[this.game.selectedBird].direction = this.moveDirection;
                                this.game.gapDown = true;
                                this.game.directionCode = 0;
                                break;
                            }
                            break;
                        }
                    }
            }

            // With no gap found, the swipe velocity moves from the picked bird to the cell under
            // the cursor and the bird stops. Clearing directionCode makes this a one-time
            // hand-off.
            if ((this.game.directionCode == 1 || this.game.directionCode == 2) && this.game.selectedBird != -1) {
                this.game.cells[this.game.cursorRow][this.game.cursorCol].velocityX = this.game.birds[this.game.selectedBird].velocityX;
                this.game.birds[this.game.selectedBird].velocityX = 0.0F;
                this.game.directionCode = 0;
            }

            if ((this.game.directionCode == 3 || this.game.directionCode == 4) && this.game.selectedBird != -1) {
                this.game.cells[this.game.cursorRow][this.game.cursorCol].velocityY = this.game.birds[this.game.selectedBird].velocityY;
                this.game.birds[this.game.selectedBird].velocityY = 0.0F;
                this.game.directionCode = 0;
            }

            // When moveCount reaches moveTotal − 1, both counters reset and birdLaunched is set,
            // which stops handlePointer from selecting another bird.
            if (this.game.moveTotal - 1 == this.game.moveCount && this.game.moveTotal != 0) {
                this.game.moveTotal = 0;
                this.game.moveCount = 0;
                this.game.birdLaunched = true;
            }

            // Scanning from cursorCol to the end, each non-zero cell adds one to moveTotal and the
            // last one becomes selectedTarget. Each cell then takes its right neighbour's value,
            // and the last column becomes 0. Row [A,0,0,B,C] with cursorCol 0 adds 3 to moveTotal,
            // targets column 4 and becomes [0,0,B,C,0]. Original values are read because each step
            // writes only its own index.
            if (this.game.gapRight) {
                for (direction = this.game.cursorCol; direction < this.game.gridCols; ++direction) {
                    if (this.game.gridLayout[this.game.cursorRow][direction] != 0) {
                        this.game.selectedTargetY = this.game.cursorRow;
                        this.game.selectedTargetX = direction;
                        ++this.game.moveTotal;
                    }

                    if (direction == this.game.gridCols - 1) {
                        this.game.gridLayout[this.game.cursorRow][direction] = 0;
                    } else {
                        this.game.gridLayout[this.game.cursorRow][direction] = this.game.gridLayout[this.game.cursorRow][direction + 1];
                    }
                }

                this.game.gapRight = false;
            }

            // Mirrors the right shift: from cursorCol down to column 0, each cell takes its left
            // neighbour and column 0 becomes 0, so selectedTarget ends on the leftmost non-zero
            // cell.
            if (this.game.gapLeft) {
                for (direction = this.game.cursorCol; direction >= 0; --direction) {
                    if (this.game.gridLayout[this.game.cursorRow][direction] != 0) {
                        this.game.selectedTargetY = this.game.cursorRow;
                        this.game.selectedTargetX = direction;
                        ++this.game.moveTotal;
                    }

                    if (direction == 0) {
                        this.game.gridLayout[this.game.cursorRow][direction] = 0;
                    } else {
                        this.game.gridLayout[this.game.cursorRow][direction] = this.game.gridLayout[this.game.cursorRow][direction - 1];
                    }
                }

                this.game.gapLeft = false;
            }

            // From cursorRow to the last row, each cell takes the one below and the last row
            // becomes 0; selectedTarget ends on the highest-index non-zero row.
            if (this.game.gapDown) {
                for (direction = this.game.cursorRow; direction < this.game.gridRows; ++direction) {
                    if (this.game.gridLayout[direction][this.game.cursorCol] != 0) {
                        this.game.selectedTargetY = direction;
                        this.game.selectedTargetX = this.game.cursorCol;
                        ++this.game.moveTotal;
                    }

                    if (direction == this.game.gridRows - 1) {
                        this.game.gridLayout[direction][this.game.cursorCol] = 0;
                    } else {
                        this.game.gridLayout[direction][this.game.cursorCol] = this.game.gridLayout[direction + 1][this.game.cursorCol];
                    }
                }

                this.game.gapDown = false;
            }

            // From cursorRow up to row 0, each cell takes the one above and row 0 becomes 0;
            // selectedTarget ends on the lowest-index non-zero row.
            if (this.game.gapUp) {
                for (direction = this.game.cursorRow; direction >= 0; --direction) {
                    if (this.game.gridLayout[direction][this.game.cursorCol] != 0) {
                        this.game.selectedTargetY = direction;
                        this.game.selectedTargetX = this.game.cursorCol;
                        ++this.game.moveTotal;
                    }

                    if (direction == 0) {
                        this.game.gridLayout[direction][this.game.cursorCol] = 0;
                    } else {
                        this.game.gridLayout[direction][this.game.cursorCol] = this.game.gridLayout[direction - 1][this.game.cursorCol];
                    }
                }

                this.game.gapUp = false;
            }
        }

        for (direction = 0; direction < this.game.gridRows; ++direction) {
            for (int col = 0; col < this.game.gridCols; ++col) {
                // Cells move in pixels. toScreenX(±1) and toScreenY(±1) are the screen edges, so
                // the check below fires once a cell's centre leaves the visible area, for example
                // when y drops below 0 or exceeds initialHeight.
                this.game.cells[direction][col].x += this.game.cells[direction][col].velocityX;
                this.game.cells[direction][col].y += this.game.cells[direction][col].velocityY;
                // A cell leaving the −1..1 area gets velocity 10,10, and positionCell receives
                // its indices.
                if (this.game.cells[direction][col].x > this.toScreenX(1.0F) || this.game.cells[direction][col].x < this.toScreenX(-1.0F)
                        || this.game.cells[direction][col].y < this.toScreenY(1.0F) || this.game.cells[direction][col].y > this.toScreenY(-1.0F)) {
                    this.game.cells[direction][col].velocityX = 10.0F;
                    this.game.cells[direction][col].velocityY = 10.0F;
                    this.game.positionCell(direction, col);
                }
            }
        }

        for (direction = 0; direction < this.game.birdCount; ++direction) {
            // Birds move before the collision tests, so a bird can hit a neighbour in the same
            // call in which it first overlaps it.
            this.game.birds[direction].x += this.game.birds[direction].velocityX;
            this.game.birds[direction].y += this.game.birds[direction].velocityY;

            // Every ordered pair is tested, so an overlapping pair is visited twice per frame,
            // once from each side. findFirstCell runs on each visit even when no velocity branch
            // fires. The box is half the box image less 10 px, plus 5 px padding.
            for (int idx = 0; idx < this.game.birdCount; ++idx) {
                if (hitTest(this.game.birds[direction].x, this.game.birds[direction].y, this.game.boxImage.getWidth() / 2 - 10,
                        this.game.boxImage.getHeight() / 2 - 10, this.game.birds[idx].x, this.game.birds[idx].y, 5.0F) && direction != idx) {
                    // Only velocities exactly equal to ±birdSpeed count, tested in this order:
                    // this bird moving +x, the other moving −x, this bird moving +y, the other
                    // moving −y. One branch runs per visit. The moving bird stops one grid step
                    // (box size less 12) short of the bird it hit, which takes over the velocity,
                    // so movement passes along a line of touching birds.
                    if (this.game.birds[direction].velocityX == GameState.birdSpeed) {
                        ++this.game.moveCount;
                        this.game.playSound(0);
                        this.game.birds[idx].velocityX = this.game.birds[direction].velocityX;
                        this.game.birds[direction].velocityX = 0.0F;
                        this.game.birds[direction].x = this.game.birds[idx].x - (float) (this.game.boxImage.getWidth() - 12);
                        this.game.hoveredBird = idx;
                        // Each hit adds to moveCount. When moveCount reaches moveTotal − 1, the
                        // bird now moving is marked done, its position fills the five trail slots,
                        // pulse starts and lastHit keeps its index. With moveTotal 3, that happens
                        // on the second hit.
                        if (this.game.moveTotal - 1 == this.game.moveCount && this.game.moveTotal != 0) {
                            this.lastHit = this.game.hoveredBird;
                            this.game.hoveredBird = -1;

                            for (int trail = 0; trail < 5; ++trail) {
                                this.game.birdX[trail] = this.game.birds[idx].x;
                                this.game.birdY[trail] = this.game.birds[idx].y;
                            }

                            this.game.pulse.start();
                            this.game.birds[idx].done = true;
                        }
                    } else if (this.game.birds[idx].velocityX == -GameState.birdSpeed) {
                        ++this.game.moveCount;
                        this.game.playSound(0);
                        this.game.birds[direction].velocityX = this.game.birds[idx].velocityX;
                        this.game.birds[idx].velocityX = 0.0F;
                        this.game.birds[idx].x = this.game.birds[direction].x + (float) (this.game.boxImage.getWidth() - 12);
                        this.game.hoveredBird = direction;
                        if (this.game.moveTotal - 1 == this.game.moveCount && this.game.moveTotal != 0) {
                            this.lastHit = this.game.hoveredBird;
                            this.game.hoveredBird = -1;

                            for (int trail = 0; trail < 5; ++trail) {
                                this.game.birdX[trail] = this.game.birds[direction].x;
                                this.game.birdY[trail] = this.game.birds[direction].y;
                            }

                            this.game.pulse.start();
                            this.game.birds[direction].done = true;
                        }
                    } else if (this.game.birds[direction].velocityY == GameState.birdSpeed) {
                        ++this.game.moveCount;
                        this.game.playSound(0);
                        this.game.birds[idx].velocityY = this.game.birds[direction].velocityY;
                        this.game.birds[direction].velocityY = 0.0F;
                        this.game.birds[direction].y = this.game.birds[idx].y - (float) (this.game.boxImage.getHeight() - 12);
                        this.game.hoveredBird = idx;
                        if (this.game.moveTotal - 1 == this.game.moveCount && this.game.moveTotal != 0) {
                            this.lastHit = this.game.hoveredBird;
                            this.game.hoveredBird = -1;

                            for (int trail = 0; trail < 5; ++trail) {
                                this.game.birdX[trail] = this.game.birds[idx].x;
                                this.game.birdY[trail] = this.game.birds[idx].y;
                            }

                            this.game.pulse.start();
                            this.game.birds[idx].done = true;
                        }
                    } else if (this.game.birds[idx].velocityY == -GameState.birdSpeed) {
                        ++this.game.moveCount;
                        this.game.playSound(0);
                        this.game.birds[direction].velocityY = this.game.birds[idx].velocityY;
                        this.game.birds[idx].velocityY = 0.0F;
                        this.game.birds[idx].y = this.game.birds[direction].y + (float) (this.game.boxImage.getHeight() - 12);
                        this.game.hoveredBird = direction;
                        if (this.game.moveTotal - 1 == this.game.moveCount && this.game.moveTotal != 0) {
                            this.lastHit = this.game.hoveredBird;
                            this.game.hoveredBird = -1;

                            for (int trail = 0; trail < 5; ++trail) {
                                this.game.birdX[trail] = this.game.birds[direction].x;
                                this.game.birdY[trail] = this.game.birds[direction].y;
                            }

                            this.game.pulse.start();
                            this.game.birds[direction].done = true;
                        }
                    }

                    this.game.findFirstCell();
                }
            }
        }

        // Counts birds whose centre lies outside the screen rectangle. The level ends when exactly
        // birdCount − 1 are out, for example 3 of 4, leaving one bird in view.
        int offScreen = 0;

        for (direction = 0; direction < this.game.birdCount; ++direction) {
            if (this.game.birds[direction].x > this.toScreenX(1.0F) || this.game.birds[direction].x < this.toScreenX(-1.0F) || this.game.birds[direction].y < this.toScreenY(1.0F)
                    || this.game.birds[direction].y > this.toScreenY(-1.0F)) {
                ++offScreen;
            }
        }

        if (this.game.birdCount - 1 == offScreen) {
            if (this.game.gameMode == 1) {
                // The score is timeLimit times the spin degrees left: timeLimit 2 at spinAngle 100
                // gives 2·260 = 520. Mode 2 scores 0.
                this.scoreTotal = this.game.timeLimit * (360 - this.game.spinAngle);
            } else {
                this.scoreTotal = 0;
            }

            // When this level is past the stored unlock count, levelNumber + 1 is unlocked in
            // memory and written as decimal text to record 1 of levelRecords, so level 5 stores
            // "6". A failed write is swallowed, leaving only the in-memory value raised.
            if (this.game.gameMode == 1 && this.game.levelNumber + 1 > this.game.recordStore.levelCount()) {
                this.game.unlockedLevels = this.game.levelNumber + 1;
                ScoreStore store = this.game.recordStore;
                String text = new StringBuffer().append(this.game.levelNumber + 1).toString();
                ScoreStore target = store;
                byte[] bytes = text.getBytes();

                try {
                    target.levelRecords.setRecord(1, bytes, 0, bytes.length);
                } catch (Exception ex) {
                }
            }

            // levelStars is indexed by levelNumber − 1, so levelNumber must be at least 1 here and
            // in drawHud. The score goes into record levelNumber as a 4-byte big-endian int from
            // writeInt.
            if (this.game.gameMode == 1 && this.scoreTotal > this.game.levelStars[this.game.levelNumber - 1]) {
                this.game.levelStars[this.game.levelNumber - 1] = this.scoreTotal;
                // Setting continueGame makes drawHud show the new-high image and put the current
                // score in the best column.
                this.game.continueGame = true;
                ScoreStore store = this.game.recordStore;
                int stars = this.game.levelStars[this.game.levelNumber - 1];
                int index = this.game.levelNumber - 1;
                int value = stars;
                ScoreStore target = store;

                try {
                    ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
                    DataOutputStream dataOut;
                    (dataOut = new DataOutputStream(bytesOut)).writeInt(value);
                    dataOut.flush();
                    byte[] data = bytesOut.toByteArray();
                    target.scoreRecords.setRecord(index + 1, data, 0, data.length);
                    bytesOut.reset();
                    bytesOut.close();
                    dataOut.close();
                } catch (Exception ex) {
                }
            }

            // In mode 2, when modeLevel + 1 exceeds arcadeCount, modeLevel itself is written as
            // text to record 1 of arcadeRecords: modeLevel 3 with a count of 2 stores "3".
            if (this.game.gameMode == 2 && this.game.modeLevel + 1 > this.game.recordStore.arcadeCount()) {
                this.game.continueGame = true;
                ScoreStore store = this.game.recordStore;
                String text = new StringBuffer().append(this.game.modeLevel).toString();
                ScoreStore target = store;
                byte[] bytes = text.getBytes();

                try {
                    target.arcadeRecords.setRecord(1, bytes, 0, bytes.length);
                } catch (Exception ex) {
                }
            }

            // State 13 follows every end-of-level path, whether or not a record was written.
            GameState.state = 13;
        }

    }

    /**
     * Draws the bottom board, the two corner buttons, the score panels, and either the countdown
     * or the next button. Images use anchor 3, Graphics.HCENTER | Graphics.VCENTER, so each
     * position is the image centre.
     */
    final void drawHud(Graphics g) {
        // The board's centre is half its height above the bottom edge plus 5 px, so its lower edge
        // sits 5 px below the screen.
        g.drawImage(this.game.boardImage2, this.toScreenX(0.0F), this.toScreenY(-1.0F) - this.game.boardImage2.getHeight() / 2 + 5, 3);
        g.drawImage(this.game.buttonImage, this.toScreenX(-0.72F), this.toScreenY(-0.92F), 3);
        // The left button shows the pause icon only in state 10 and the mode icon elsewhere.
        if (GameState.state == 10) {
            g.drawImage(this.game.pauseButtons[0], this.toScreenX(-0.72F), this.toScreenY(-0.92F), 3);
        } else {
            g.drawImage(this.game.modeButtons[0], this.toScreenX(-0.72F), this.toScreenY(-0.92F), 3);
        }

        g.drawImage(this.game.buttonImage, this.toScreenX(0.72F), this.toScreenY(-0.92F), 3);
        // The right icon is the retry image in mode 1; in other modes it is retry only in states 2
        // and 12, and the reset image otherwise.
        if (this.game.gameMode == 1) {
            g.drawImage(this.game.retryButtons[0], this.toScreenX(0.72F), this.toScreenY(-0.92F), 3);
        } else if (GameState.state != 2 && GameState.state != 12) {
            g.drawImage(this.game.resetButtons[0], this.toScreenX(0.72F), this.toScreenY(-0.92F), 3);
        } else {
            g.drawImage(this.game.retryButtons[0], this.toScreenX(0.72F), this.toScreenY(-0.92F), 3);
        }

        // Small panels step right by their own width from x -0.65. Slot 0 shows the score or
        // played-time label; slot 1 shows high score or achievement, with the new-high badge above
        // it when continueGame is set; slot 2 shows the level label.
        for (int slot = 0; slot < 3; ++slot) {
            g.drawImage(this.game.panelSmall, this.toScreenX(-0.65F) + slot * this.game.panelSmall.getWidth(), this.toScreenY(-0.52F), 3);
            switch (slot) {
                case 0:
                    if (this.game.gameMode == 1) {
                        g.drawImage(this.game.scoreImage, this.toScreenX(-0.65F) + slot * this.game.panelSmall.getWidth(), this.toScreenY(-0.52F), 3);
                    } else {
                        g.drawImage(this.game.playedTimeImage, this.toScreenX(-0.65F) + slot * this.game.panelSmall.getWidth(), this.toScreenY(-0.52F), 3);
                    }
                    break;
                case 1:
                    if (this.game.continueGame) {
                        g.drawImage(this.game.newHighImage, this.toScreenX(-0.65F) + slot * this.game.panelSmall.getWidth(), this.toScreenY(-0.32F), 3);
                    }

                    if (this.game.gameMode == 1) {
                        g.drawImage(this.game.highScoreImage, this.toScreenX(-0.65F) + slot * this.game.panelSmall.getWidth(), this.toScreenY(-0.52F), 3);
                    } else {
                        g.drawImage(this.game.achievementImage, this.toScreenX(-0.65F) + slot * this.game.panelSmall.getWidth(), this.toScreenY(-0.52F), 3);
                    }
                    break;
                case 2:
                    g.drawImage(this.game.levelImage, this.toScreenX(-0.65F) + slot * this.game.panelSmall.getWidth(), this.toScreenY(-0.52F), 3);
            }
        }

        for (int panel = 0; panel < 3; ++panel) {
            g.drawImage(this.game.panelBig, this.toScreenX(-0.68F) + panel * this.game.panelBig.getWidth(), this.toScreenY(-0.68F), 3);
        }

        // State 12 replaces the countdown with the next button, highlighted when menuSelection is
        // 4.
        if (GameState.state == 12) {
            g.drawImage(this.game.buttonImage, this.toScreenX(0.0F), this.toScreenY(-0.92F), 3);
            g.drawImage(this.game.nextButtons[0], this.toScreenX(0.0F), this.toScreenY(-0.92F), 3);
            if (this.game.menuSelection == 4) {
                g.drawImage(this.game.nextButtons[1], this.toScreenX(0.0F), this.toScreenY(-0.92F), 3);
            }
        } else {
            g.drawImage(this.game.timeImage, this.toScreenX(0.0F), this.toScreenY(-0.81F), 3);
            this.drawDigits(g, this.timeLeft, this.toScreenX(-0.03F), this.toScreenY(-0.92F));
        }

        if (this.game.gameMode == 1) {
            // Widths are half the digit count times one digit's width. drawDigits centres digit i
            // at x + i·w, so moving x left by this amount centres the number half a digit left of
            // the target. For a 3-digit score with 10 px digits, the centres fall at x−15, x−5 and
            // x+5.
            int bestWidth = (new StringBuffer().append(this.game.levelStars[this.game.levelNumber - 1]).toString()).length() * this.game.digitImages[0].getWidth() / 2;
            int scoreWidth = (new StringBuffer().append(this.game.scoreAccumulator).toString()).length() * this.game.digitImages[0].getWidth() / 2;
            this.drawDigits(g, this.game.scoreAccumulator, this.toScreenX(-0.68F) - scoreWidth, this.toScreenY(-0.68F));
            if (!this.game.continueGame) {
                // The best column is offset by the stored best's width; after a new high it shows
                // scoreAccumulator in that place instead.
                this.drawDigits(g, this.game.levelStars[this.game.levelNumber - 1], this.toScreenX(-0.68F) + this.game.panelBig.getWidth() - bestWidth, this.toScreenY(-0.68F));
            } else {
                this.drawDigits(g, this.game.scoreAccumulator, this.toScreenX(-0.68F) + this.game.panelBig.getWidth() - bestWidth, this.toScreenY(-0.68F));
            }

            this.drawDigits(g, this.game.levelNumber, this.toScreenX(-0.68F) + 2 * this.game.panelBig.getWidth(), this.toScreenY(-0.68F));
        } else {
            // Mode 2 shows wobbleAngle in the first panel, then the level title with arcadeCount
            // read from the store on each draw, and modeLevel in the third panel.
            int angleWidth = (new StringBuffer().append(this.game.wobbleAngle).toString()).length() * this.game.digitImages[0].getWidth() / 2;
            this.drawDigits(g, this.game.wobbleAngle, this.toScreenX(-0.68F) - angleWidth, this.toScreenY(-0.68F));
            g.drawImage(this.game.levelTitle, this.toScreenX(-0.6F) + this.game.panelBig.getWidth(), this.toScreenY(-0.68F), 3);
            this.drawDigits(g, this.game.recordStore.arcadeCount(), this.toScreenX(-0.89F) + this.game.panelBig.getWidth(), this.toScreenY(-0.68F));
            this.drawDigits(g, this.game.modeLevel, this.toScreenX(-0.68F) + 2 * this.game.panelBig.getWidth(), this.toScreenY(-0.68F));
        }

        // Highlights: selection 1 overdraws the left button only in state 10; selection 2
        // overdraws the right one in states 2 and 12, or in state 10 during mode 1.
        switch (this.game.menuSelection) {
            case 1:
                if (GameState.state == 10) {
                    g.drawImage(this.game.modeButtons[1], this.toScreenX(-0.72F), this.toScreenY(-0.92F), 3);
                }
                break;
            case 2:
                if (GameState.state == 2 || GameState.state == 12 || GameState.state == 10 && this.game.gameMode == 1) {
                    g.drawImage(this.game.resetButtons[1], this.toScreenX(0.72F), this.toScreenY(-0.92F), 3);
                }
        }

    }

    /**
     * Draws the three state-4 rows with the geometry handlePointer tests: row 0 is selection 1
     * (state 1), row 1 is selection 2 (state 10), and row 2 is selection 3 (sound toggle), with a
     * cross left of centre while sound is off. The pressed row is then overdrawn with its
     * highlighted image at row menuSelection − 1.
     */
    final void drawPauseMenu(Graphics g) {
        g.drawImage(this.game.levelBackground, this.toScreenX(0.0F), this.toScreenY(0.0F), 3);

        for (int row = 0; row < 3; ++row) {
            switch (row) {
                case 0:
                    g.drawImage(this.game.pauseBoard, this.toScreenX(0.0F), this.toScreenY(0.4F) + 0 * (this.game.pauseBoard.getHeight() + 15) - 10, 3);
                    g.drawImage(this.game.menuButtons[0], this.toScreenX(0.0F), this.toScreenY(0.4F) + 0 * (this.game.pauseBoard.getHeight() + 15) - 10, 3);
                    break;
                case 1:
                    g.drawImage(this.game.pauseBoard, this.toScreenX(0.0F), this.toScreenY(0.4F) + 1 * (this.game.pauseBoard.getHeight() + 15) - 10, 3);
                    g.drawImage(this.game.resumeButtons[0], this.toScreenX(0.0F), this.toScreenY(0.4F) + 1 * (this.game.pauseBoard.getHeight() + 15) - 10, 3);
                    break;
                default:
                    g.drawImage(this.game.pauseBoard, this.toScreenX(0.0F), this.toScreenY(0.4F) + 2 * (this.game.pauseBoard.getHeight() + 15) - 10, 3);
                    g.drawImage(this.game.soundButtons[0], this.toScreenX(0.0F), this.toScreenY(0.4F) + 2 * (this.game.pauseBoard.getHeight() + 15) - 10, 3);
                    if (!GameState.soundOn) {
                        g.drawImage(this.game.crossImage, this.toScreenX(-0.17F), this.toScreenY(0.4F) + 2 * (this.game.pauseBoard.getHeight() + 15) - 10, 3);
                    }
            }
        }

        switch (this.game.menuSelection) {
            case 1:
                g.drawImage(this.game.menuButtons[1], this.toScreenX(0.0F), this.toScreenY(0.4F) + (this.game.menuSelection - 1) * (this.game.pauseBoard.getHeight() + 15) - 10, 3);
                break;
            case 2:
                g.drawImage(this.game.resumeButtons[1], this.toScreenX(0.0F), this.toScreenY(0.4F) + (this.game.menuSelection - 1) * (this.game.pauseBoard.getHeight() + 15) - 10, 3);
                break;
            case 3:
                g.drawImage(this.game.soundButtons[1], this.toScreenX(0.0F), this.toScreenY(0.4F) + (this.game.menuSelection - 1) * (this.game.pauseBoard.getHeight() + 15) - 10, 3);
        }

    }

    /**
     * Draws the state-9 menu. Selections 1 to 3 overdraw the sound, help or about-us row, and
     * selection 4 overdraws the back button at (0.52, -0.78).
     */
    final void drawOptionsMenu(Graphics g) {
        g.drawImage(this.game.boardImage, this.toScreenX(0.0F), this.toScreenY(0.0F), 3);
        g.drawImage(this.game.buttonImage, this.toScreenX(0.52F), this.toScreenY(-0.78F), 3);
        g.drawImage(this.game.modeButtons[0], this.toScreenX(0.52F), this.toScreenY(-0.78F), 3);

        for (int row = 0; row < 3; ++row) {
            // Menu rows are spaced pauseBoard height + 5; row 1 is help and row 2 is about-us.
            g.drawImage(this.game.pauseBoard, this.toScreenX(0.0F), this.toScreenY(0.4F) + row * (this.game.pauseBoard.getHeight() + 5), 3);
            switch (row) {
                case 0:
                    g.drawImage(this.game.soundButtons[0], this.toScreenX(0.0F), this.toScreenY(0.4F) + 0 * (this.game.pauseBoard.getHeight() + 5), 3);
                    if (!GameState.soundOn) {
                        g.drawImage(this.game.crossImage, this.toScreenX(-0.17F), this.toScreenY(0.4F) + 0 * (this.game.pauseBoard.getHeight() + 15), 3);
                    }
                    break;
                case 2:
                    g.drawImage(this.game.aboutusButtons[0], this.toScreenX(0.0F), this.toScreenY(0.4F) + 2 * (this.game.pauseBoard.getHeight() + 5), 3);
                    break;
                default:
                    g.drawImage(this.game.helpButtons[0], this.toScreenX(0.0F), this.toScreenY(0.4F) + 1 * (this.game.pauseBoard.getHeight() + 5), 3);
            }
        }

        switch (this.game.menuSelection) {
            case 1:
                g.drawImage(this.game.soundButtons[1], this.toScreenX(0.0F), this.toScreenY(0.4F) + (this.game.menuSelection - 1) * (this.game.pauseBoard.getHeight() + 5), 3);
                break;
            case 2:
                g.drawImage(this.game.helpButtons[1], this.toScreenX(0.0F), this.toScreenY(0.4F) + (this.game.menuSelection - 1) * (this.game.pauseBoard.getHeight() + 5), 3);
                break;
            case 3:
                g.drawImage(this.game.aboutusButtons[1], this.toScreenX(0.0F), this.toScreenY(0.4F) + (this.game.menuSelection - 1) * (this.game.pauseBoard.getHeight() + 5), 3);
                break;
            case 4:
                g.drawImage(this.game.modeButtons[1], this.toScreenX(0.52F), this.toScreenY(-0.78F), 3);
        }

    }

    /**
     * Draws the two plates whose positions handlePointer tests in state 15, with the menu label on
     * the upper one.
     */
    final void drawGameCompleted(Graphics g) {
        g.drawImage(this.game.levelBackground, this.toScreenX(0.0F), this.toScreenY(0.0F), 3);
        g.drawImage(this.game.congratsImage, this.toScreenX(0.0F), this.toScreenY(0.4F), 3);
        g.drawImage(this.game.menuButton, this.toScreenX(0.0F), this.toScreenY(-0.2F), 3);
        g.drawImage(this.game.menuButton, this.toScreenX(0.0F), this.toScreenY(-0.6F), 3);
        g.drawImage(this.game.menuButtons[0], this.toScreenX(0.0F), this.toScreenY(-0.18F), 3);
        if (this.game.menuSelection == 1 && this.game.menuSelection == 2) {
            g.drawImage(null, this.toScreenX(0.0F), this.toScreenY(-0.58F), 3);
        }

    }

    /**
     * Anchor 0 acts as TOP | LEFT, so the background starts at the screen corner. The back button
     * at (0.72, -0.9) matches what handlePointer tests in states 5 and 8 and shows its highlight
     * on selection 1.
     */
    final void drawHelp(Graphics g) {
        g.drawImage(this.game.levelBackground, 0, 0, 0);
        g.drawImage(this.game.helpImage, this.toScreenX(0.0F), this.toScreenY(0.0F), 3);
        g.drawImage(this.game.buttonImage, this.toScreenX(0.72F), this.toScreenY(-0.9F), 3);
        g.drawImage(this.game.modeButtons[0], this.toScreenX(0.72F), this.toScreenY(-0.9F), 3);
        if (this.game.menuSelection == 1) {
            g.drawImage(this.game.modeButtons[1], this.toScreenX(0.72F), this.toScreenY(-0.9F), 3);
        }

    }

    /**
     * Uses the same layout as drawHelp, with the about-us text in the centre.
     */
    final void drawAbout(Graphics g) {
        // As in drawHelp, the background is drawn from the top-left corner.
        g.drawImage(this.game.levelBackground, 0, 0, 0);
        g.drawImage(this.game.aboutusText, this.toScreenX(0.0F), this.toScreenY(0.0F), 3);
        g.drawImage(this.game.buttonImage, this.toScreenX(0.72F), this.toScreenY(-0.9F), 3);
        g.drawImage(this.game.modeButtons[0], this.toScreenX(0.72F), this.toScreenY(-0.9F), 3);
        if (this.game.menuSelection == 1) {
            g.drawImage(this.game.modeButtons[1], this.toScreenX(0.72F), this.toScreenY(-0.9F), 3);
        }

    }

    /**
     * Tests an axis-aligned box centred on the given point, with bounds inclusive; callers pass
     * screen pixels for both points. Centre (100,200) with half-sizes 30 and 20 and padding 5
     * accepts x from 65 to 135 and y from 175 to 225.
     */
    static boolean hitTest(float worldX, float worldY, float halfW, float halfH, float touchX, float touchY, float padding) {
        return Math.abs(touchX - worldX) <= halfW + padding && Math.abs(touchY - worldY) <= halfH + padding;
    }

    // Maps a normalized coordinate (-1..1) to screen pixels
    final int toScreenX(float worldX) {
        // -1 maps to 0, 0 to half the width and 1 to the full width, with the cast truncating
        // toward zero. For a 240 px width, -0.72 gives 0.28·240/2 = 33.6, which becomes 33.
        return (int) ((worldX + 1.0F) * (float) this.game.initialWidth / 2.0F);
    }

    final int toScreenY(float worldY) {
        // The axis is flipped so that 1 is the top row and -1 the bottom. For a 320 px height,
        // -0.92 gives 1.92·160 = 307.2, which becomes 307.
        return (int) ((1.0F - worldY) * (float) this.game.initialHeight / 2.0F);
    }

    /**
     * Draws the decimal digits of value from left to right, stepping by the width of digit image
     * 0, with each image centred on its slot.
     */
    private void drawDigits(Graphics g, int value, int x, int y) {
        if (value < 0) {
            // Negation of Integer.MIN_VALUE overflows and stays negative; its leading '-' then
            // fails the range check below and is skipped.
            value = -value;
        }

        String text = new StringBuffer().append(value).toString();
        float digitWidth = this.game.digitImages[0].getWidth();

        for (int i = 0; i < text.length(); ++i) {
            int digit;
            // Subtracting 48 ('0') turns each character into its digit; anything outside the image
            // array's range is skipped.
            if ((digit = text.charAt(i) - 48) >= 0 && digit < this.game.digitImages.length) {
                g.drawImage(this.game.digitImages[digit], (int) ((float) x + (float) i * digitWidth), y, 3);
            }
        }

    }

    /**
     * Same as drawDigits but with the white digit images.
     */
    final void drawWhiteDigits(Graphics g, int value, int x, int y) {
        if (value < 0) {
            value = -value;
        }

        String text = new StringBuffer().append(value).toString();
        float digitWidth = this.game.whiteDigitImages[0].getWidth();

        for (int i = 0; i < text.length(); ++i) {
            int digit;
            if ((digit = text.charAt(i) - 48) >= 0 && digit < this.game.whiteDigitImages.length) {
                g.drawImage(this.game.whiteDigitImages[digit], (int) ((float) x + (float) i * digitWidth), y, 3);
            }
        }

    }
}
