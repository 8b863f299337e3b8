package unnamed;

/**
 * Static key masks: keyDown and keyUp change the raw state, and update latches it once per tick.
 */
public final class KeyInput {

    private static int state = 0;
    private static int pressed = 0;
    private static int held = 0;
    private static int previous = 0;

    public static final void reset() {
        state = pressed = held = previous = 0;
    }

    public static final boolean isPressed(int item) {
        // True if any bit of the given mask is set, so a combined mask tests for any of its keys.
        return (pressed & item) != 0;
    }

    public static final boolean isHeld(int item) {
        return (held & item) != 0;
    }

    protected static final void update() {
        // Keys that go down and up between two updates are never seen.
        held = state;
        // Holds only the bits that are new since the last update, so a held key reports pressed
        // for exactly one update.
        pressed = (held & ~previous);
        previous = held;
    }

    protected static final void keyDown(int item) {
        int key = KeyInput.toMask(item);
        state |= key;
    }

    protected static final void keyUp(int item) {
        int key = KeyInput.toMask(item);
        state &= ~key;
    }

    // Maps a key code to its bit in the key masks.
    private static final int toMask(int item) {
        switch (item) {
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

            case 35: {
                return 0x40000;
            }

            case 42: {
                return 0x10000;
            }

            case 48: {
                return 0x20000;
            }

            case 49: {
                return 0x0080;
            }

            case 50: {
                return 0x0100;
            }

            case 51: {
                return 0x0200;
            }

            case 52: {
                return 0x0400;
            }

            case 53: {
                return 0x0800;
            }

            case 54: {
                return 0x1000;
            }

            case 55: {
                return 0x2000;
            }

            case 56: {
                return 0x4000;
            }

            case 57: {
                return 0x8000;
            }

            // Unknown codes give 0, so keyDown and keyUp leave the state unchanged.
            default: {
                return 0;
            }
        }
    }

}
