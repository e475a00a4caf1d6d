package dev.bralero.core.setting;

/** Key code helpers for keybinds; {@link #NONE} marks an unbound key. */
public final class Keybind {

    public static final int NONE = -1;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_BACKSPACE = 259;
    public static final int KEY_DELETE = 261;

    private Keybind() {
    }

    public static boolean isValid(int keyCode) {
        // Accepts NONE or codes 32 to 348 inclusive; every other negative or larger code is
        // rejected.
        return keyCode == NONE || (keyCode >= 32 && keyCode <= 348);
    }
}
