/*
 * Tracks keys as bits: keyDown and keyUp set and clear bits in state whenever events arrive.
 * update, called once per frame, copies state into held and sets pressed to the bits held now but
 * not at the last update. The queries test whether any bit of the mask is set, so a mask that
 * combines keys matches if any one of them is down.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class KeyInput {

    private static int state = 0;
    private static int pressed = 0;
    private static int held = 0;
    private static int previous = 0;

    public static final void reset() {
        // Clears the pending state too, so a key that is still down stays unseen until its next
        // keyDown.
        state = pressed = held = previous = 0;
    }

    public static final boolean isPressed(int mask) {
        return (pressed & mask) != 0;
    }

    public static final boolean isHeld(int mask) {
        return (held & mask) != 0;
    }

    protected static final void update() {
        held = state;
        // Example: previous 0x0040 and held 0x0041 give pressed 0x0001. A key held across several
        // updates counts as pressed on the first one only.
        pressed = (held & ~previous);
        previous = held;
    }

    protected static final void keyDown(int keyCode) {
        int mask = KeyInput.toMask(keyCode);
        state |= mask;
    }

    protected static final void keyUp(int keyCode) {
        int mask = KeyInput.toMask(keyCode);
        state &= ~mask;
    }

    // Maps a key code to its bit in the key masks.
    private static final int toMask(int keyCode) {
        // Each listed code gets its own bit. Unlisted codes give 0, which leaves state unchanged
        // in keyDown and keyUp.
        switch (keyCode) {
            case -7: {
                return 0x0002;
            }

            case -6: {
                return 0x0001;
            }

            case -5: {
                return 0x0040;
            }

            case -4: {
                return 0x0020;
            }

            case -3: {
                return 0x0010;
            }

            case -2: {
                return 0x0008;
            }

            case -1: {
                return 0x0004;
            }

            case Canvas.KEY_POUND: {
                return 0x40000;
            }

            case Canvas.KEY_STAR: {
                return 0x10000;
            }

            case Canvas.KEY_NUM0: {
                return 0x20000;
            }

            case Canvas.KEY_NUM1: {
                return 0x0080;
            }

            case Canvas.KEY_NUM2: {
                return 0x0100;
            }

            case Canvas.KEY_NUM3: {
                return 0x0200;
            }

            case Canvas.KEY_NUM4: {
                return 0x0400;
            }

            case Canvas.KEY_NUM5: {
                return 0x0800;
            }

            case Canvas.KEY_NUM6: {
                return 0x1000;
            }

            case Canvas.KEY_NUM7: {
                return 0x2000;
            }

            case Canvas.KEY_NUM8: {
                return 0x4000;
            }

            case Canvas.KEY_NUM9: {
                return 0x8000;
            }

            default: {
                return 0;
            }
        }
    }

}
