/*
 * Runs the startup splash as a static state machine driven by repeated update and paint calls.
 * State 0 loads the first images, state 1 loads one remaining image per call and holds the logo
 * for at least 2000 ms, state 2 waits for a start or next request, and state 3 plays a timed
 * three-slot reveal. update returns 1 or 2 on the call that leaves state 2, and 3 once the reveal
 * has run long enough; other calls return 0. updateSoft and paintSoft drive a separate two-key
 * screen, and openLink acts on the choice it records.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class SplashScreen {
    private static SpriteImage softImage;
    private static SpriteImage logoImage;
    private static SpriteImage soundImage;
    private static SpriteImage lastImage;
    private static SpriteImage[] images;
    /**
     * Gives the row of the soft key strip that each corner shows: index 0 is the left key and
     * index 1 the right.
     */
    private static int[] softKeyRows;
    private static boolean startRequested;
    private static boolean nextRequested;
    private static boolean linkRequested;
    private static boolean pendingExit;
    private static final String[] imagePaths;
    private static int elapsed;
    private static int imageIndex;
    private static boolean playMusic;
    private static int phase;
    private static int phaseTime;
    private static boolean blink;
    private static int[] countdowns;
    private static int[] countdownImageIds;
    private static int state;
    private static long previousTime;
    private static long now;
    private static long frameDelta;
    private static int softState;

    static {
        softKeyRows = new int[2];
        linkRequested = false;
        pendingExit = false;
        imagePaths = new String[]{
                "/standard/cmcc.png",
                "/standard/sp.png",
                "/standard/cp.png",
                "/standard/bg.png",
                "/standard/des0.png",
                "/standard/des1.png",
                "/standard/roll0.png",
                "/standard/roll1.png",
                "/standard/roll2.png"
        };
        phaseTime = 0;
        phase = 0;
        blink = false;
        countdowns = new int[3];
        // Slot 0 settles on images[2], slot 1 on images[0] and slot 2 on images[1]. With
        // countdowns of 1500, 1000 and 2000, the middle slot settles first and the right slot
        // last.
        countdownImageIds = new int[]{2, 0, 1};
        state = 0;
        softState = 0;
    }

    public static void requestStart() {
        startRequested = true;
    }

    public static void requestNext() {
        nextRequested = true;
    }

    /**
     * Only marks the link for openLink, called when the player chooses exit.
     */
    public static void requestLink() {
        linkRequested = true;
    }

    private static void setSoftKeyRows(int leftRow, int rightRow) {
        softKeyRows[0] = leftRow;
        softKeyRows[1] = rightRow;
    }

    private static void drawFrame(Painter painter, int width, int height) {
        if (softImage != null) {
            // Clips to the bottom 17-pixel strip and draws the soft image raised by row * 17, so
            // only that 17-pixel band of it shows. Row 2 shows the band 34 to 51 pixels down the
            // image. The clip is then reset to the full screen.
            painter.setClip(0, height - 17, width, 17);
            painter.drawImage(softImage, 0, height - softKeyRows[0] * 17, 20);
            painter.drawImage(softImage, width, height - softKeyRows[1] * 17, 24);
            painter.setClip(0, 0, width, height);
        }
    }

    public static int update() {
        now = System.currentTimeMillis();
        // previousTime starts at 0, so the first call's delta is the whole clock value, which
        // state 0 ignores. Every return path then stores now, so later deltas are per call.
        frameDelta = now - previousTime;
        int result = 0;
        switch (state) {
            case 0:
                images = new SpriteImage[imagePaths.length];
                setSoftKeyRows(0, 0);
                try {
                    softImage = SpriteImage.fromStream(SaveStore.openResourceStream("/standard/soft.png"));
                    logoImage = SpriteImage.fromStream(SaveStore.openResourceStream("/standard/gamelogo.png"));
                    soundImage = SpriteImage.fromStream(SaveStore.openResourceStream("/standard/sound.png"));
                    // The star image is loaded and dropped at once. A failed load is only printed
                    // and leaves that image null for paint.
                    SpriteImage.fromStream(SaveStore.openResourceStream("/standard/star.png"));
                    images[0] = SpriteImage.fromStream(SaveStore.openResourceStream(imagePaths[0]));
                } catch (Exception err) {
                    err.printStackTrace();
                }
                phaseTime = 0;
                phase = 0;
                countdowns[0] = 1500;
                countdowns[1] = 1000;
                countdowns[2] = 2000;
                imageIndex = 1;
                state = 1;
                break;

            case 1:
                // elapsed counts ms from the first state-1 call, so loading time counts toward the
                // 2000 ms hold.
                elapsed = (int) (elapsed + frameDelta);
                if (imageIndex < imagePaths.length) {
                    try {
                        // Loading one image per call spreads the work over frames while paint
                        // keeps showing the logo.
                        images[imageIndex] = SpriteImage.fromStream(SaveStore.openResourceStream(imagePaths[imageIndex]));
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    imageIndex++;
                } else if (elapsed >= 2000) {
                    imageIndex = 0;
                    elapsed = 0;
                    state = 2;
                    setSoftKeyRows(1, 2);
                }
                break;

            case 2:
                // Start wins if both requests arrive on the same call, and only start queues the
                // music for phase 0.
                if (startRequested) {
                    playMusic = true;
                    state = 3;
                    setSoftKeyRows(0, 0);
                    result = 1;
                } else if (nextRequested) {
                    playMusic = false;
                    state = 3;
                    setSoftKeyRows(0, 0);
                    result = 2;
                }
                break;

            case 3:
                switch (phase) {
                    case 0:
                        phaseTime = (int) (phaseTime + frameDelta);
                        // elapsed was reset on entering state 2. Here it counts frames, and paint
                        // slides the phase-0 images down 5 pixels per frame.
                        elapsed++;
                        if (phaseTime > 100) {
                            if (playMusic) {
                                SoundManager.play("/standard/sound.mid", false);
                                playMusic = false;
                            }
                            phase = 1;
                        }
                        previousTime = now;
                        startRequested = false;
                        nextRequested = false;
                        return result;
                    case 1:
                        for (int index = 0; index < 3; index++) {
                            if (countdowns[index] > 0) {
                                // A timer that drops below zero is clamped to 0 only on the next
                                // call, so phase 2 usually begins one call after slot 2 runs out.
                                // For example, slot 2 reaching -30 becomes 0 the call after.
                                countdowns[index] = (int) (countdowns[index] - frameDelta);
                            } else {
                                countdowns[index] = 0;
                            }
                        }
                        if (countdowns[2] == 0) {
                            phase = 2;
                        }
                        previousTime = now;
                        startRequested = false;
                        nextRequested = false;
                        return result;
                    case 2:
                        elapsed = (int) (elapsed + frameDelta);
                        // elapsed carries on from the phase-0 frame count, now adding ms. Once it
                        // passes 3000, every later call returns 3, since nothing leaves state 3.
                        if (elapsed > 3000) {
                            result = 3;
                        }
                        previousTime = now;
                        startRequested = false;
                        nextRequested = false;
                        return result;
                    default:
                        previousTime = now;
                        startRequested = false;
                        nextRequested = false;
                        return result;
                }
        }
        // Requests are cleared at the end of every call, so one made during state 0 or 1 is
        // dropped.
        previousTime = now;
        startRequested = false;
        nextRequested = false;
        return result;
    }

    /**
     * Requires update to have passed state 0, where images is created, and leaves images null.
     */
    public static void releaseImages() {
        softImage = null;
        logoImage = null;
        soundImage = null;
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }
        images = null;
        System.gc();
    }

    public static void paint(Painter painter, int width, int height) {
        int halfWidth = width >> 1;
        int halfHeight = height >> 1;
        painter.setColor(0);
        painter.fillRect(0, 0, width, height);
        switch (state) {
            case 0:
                drawFrame(painter, width, height);
                break;

            case 1:
                painter.drawImage(logoImage, halfWidth, halfHeight - 10, 33);
                painter.drawImage(images[0], width >> 1, halfHeight, 17);
                drawFrame(painter, width, height);
                break;

            case 2:
                painter.drawImage(soundImage, halfWidth, height - 17, 33);
                painter.drawImage(logoImage, halfWidth, halfHeight - 10, 33);
                painter.drawImage(images[0], width >> 1, halfHeight, 17);
                drawFrame(painter, width, height);
                break;

            case 3:
                painter.drawImage(images[3], halfWidth, halfHeight, 3);
                switch (phase) {
                    case 0:
                        painter.drawImage(images[0], halfWidth - 52, halfHeight + elapsed * 5, 3);
                        painter.drawImage(images[4], halfWidth, halfHeight + elapsed * 5, 3);
                        painter.drawImage(images[5], width / 2 + 52, halfHeight + elapsed * 5, 3);
                        drawFrame(painter, width, height);
                        break;
                    case 1:
                    case 2:
                        // blink flips on each paint rather than each update, so the flashing
                        // follows the paint rate.
                        blink = !blink;
                        for (int slot = 0; slot < 3; slot++) {
                            // Slots sit 52 pixels apart around the centre. Above 800 ms a slot
                            // alternates images 6 and 7, and from 800 down to 200 it shows image 8
                            // on every other paint. At 200 or less it shows its own image with a
                            // small bounce.
                            if (countdowns[slot] > 800) {
                                if (blink) {
                                    painter.drawImage(images[6], halfWidth + 52 * (slot - 1), halfHeight - 9, 3);
                                } else {
                                    painter.drawImage(images[7], halfWidth + 52 * (slot - 1), halfHeight - 9, 3);
                                }
                            } else if (countdowns[slot] > 200) {
                                if (blink) {
                                    painter.drawImage(images[8], halfWidth + 52 * (slot - 1), halfHeight - 9, 3);
                                }
                            } else {
                                int yOffset;
                                // The offset is (countdown / 50) * 2 except at quotient 2: 180
                                // gives 6, 120 gives -2 and 70 gives 2. A countdown of 0 or a
                                // small negative leftover gives 0, since Java division truncates
                                // toward zero.
                                if (countdowns[slot] / 50 == 2) {
                                    yOffset = -2;
                                } else {
                                    yOffset = countdowns[slot] / 50 << 1;
                                }
                                painter.drawImage(images[countdownImageIds[slot]], halfWidth + 52 * (slot - 1), halfHeight - 7 + yOffset, 3);
                            }
                        }
                        drawFrame(painter, width, height);
                        break;
                    default:
                        drawFrame(painter, width, height);
                        break;
                }
                break;

            default:
                drawFrame(painter, width, height);
                break;
        }
    }

    public static int updateSoft(boolean flag) {
        switch (softState) {
            case 0:
                softImage = SpriteImage.fromStream(SaveStore.openResourceStream("/standard/soft.png"));
                lastImage = SpriteImage.fromStream(SaveStore.openResourceStream("/standard/last.png"));
                softState = 1;
                setSoftKeyRows(3, 4);
                break;

            case 1:
                // Returns 1 while waiting. Either request frees both images and returns 0, but
                // only start marks the link for openLink. The request flags are not cleared here.
                if (startRequested) {
                    linkRequested = true;
                    softImage = null;
                    lastImage = null;
                    return 0;
                } else if (nextRequested) {
                    softImage = null;
                    lastImage = null;
                    return 0;
                }
                break;
        }
        return 1;
    }

    public static void paintSoft(Painter painter, int width, int height) {
        painter.setColor(0);
        painter.fillRect(0, 0, width, height);
        switch (softState) {
            case 1:
                // Before the first updateSoft call has run, paintSoft draws only the black fill.
                if (lastImage != null) {
                    painter.drawImage(lastImage, width >> 1, 0, 17);
                }
                drawFrame(painter, width, height);
                break;
        }
    }

    /**
     * Acts only after linkRequested was set. A failed request is only printed.
     */
    public static void openLink(MIDlet midlet) {
        if (linkRequested) {
            try {
                midlet.platformRequest("http://portal.example/gamecms/go/jpgd");
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }
}
