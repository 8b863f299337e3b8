package unnamed;

import java.util.Vector;

public final class TextLayout {
    /**
     * Shared by all calls and emptied at the start and end of wrapLine, so calls must not overlap.
     */
    private static Vector lineBuffer = new Vector();
    /**
     * CJK and ASCII sentence punctuation. A wrapped line begins with one of these only where the
     * line before would otherwise be left empty.
     */
    private static final char[] breakChars = new char[]{
        12290, 65292, 65311, 65281, 0x2E, 44, 63, 33
    };

    /**
     * Splits one text row into lines no wider than maxWidth. Newlines are ignored and '|' forces a
     * break.
     */
    public static String[] wrapLine(DataFile data, int table, int row, int maxWidth) {
        String joined = "";
        int lineEnd;
        int start = 0;
        int pos;
        boolean explicitBreak = false;
        String source = data.readText(table, row);
        // Drop the newlines; '|' marks the explicit line breaks
        for (start = 0; (lineEnd = source.indexOf("\n", start)) >= 0; start = lineEnd + 1) {
            joined = (new StringBuffer(joined)).append(source.substring(start, lineEnd)).toString();
        }
        String remaining = (new StringBuffer(joined)).append(source.substring(start)).toString();

        TextLayout.lineBuffer.removeAllElements();
        while (remaining.length() > 0) {
            explicitBreak = false;
            // Stops at a '|' or at the first position whose prefix no longer fits. pos then points
            // at the first character that did not fit.
            for (pos = 0; pos < remaining.length(); pos++) {
                if (remaining.charAt(pos) == '|') {
                    explicitBreak = true;
                    // A '|' at the very start gives an empty line, so "a||b" yields "a", "", "b".
                    if (pos == 0) {
                    	TextLayout.lineBuffer.addElement("");
                    }
                    else {
                        String piece = remaining.substring(0, pos);
                        TextLayout.lineBuffer.addElement(piece);
                    }
                    remaining = remaining.substring(pos + 1);
                    break;
                }
                String piece = remaining;
                if (pos < remaining.length() - 1) {
                	piece = remaining.substring(0, pos + 1);
                }
                // A first character wider than the box still takes a line of its own.
                if (Painter.stringWidth(0, piece) > maxWidth && pos > 0) {
                    break;
                }
            }
            if (!explicitBreak) {
                int back = 0;
                if (pos != remaining.length()) {
                    // While the character at the break is punctuation, step back, so it moves to the
                    // next line with the character before it (never back to the first character, so
                    // each line takes at least one)
                    for (back = 0; back < pos - 1; back++) {
                        boolean plainChar = true;
                        for (int j = 0; j < breakChars.length; j++) {
                            if (breakChars[j] == remaining.charAt(pos - back)) {
                                plainChar = false;
                                break;
                            }
                        }
                        if (plainChar) {
                            break;
                        }
                    }
                    String piece = remaining.substring(0, pos - back);
                    TextLayout.lineBuffer.addElement(piece);
                }
                else {
                	// Everything left fits. pos equals the length and back is 0, so remaining
                	// becomes empty and the loop ends.
                	TextLayout.lineBuffer.addElement(remaining);
                }
                remaining = remaining.substring(pos - back);
            }
        }
        String[] result = new String[TextLayout.lineBuffer.size()];
        TextLayout.lineBuffer.copyInto(result);
        TextLayout.lineBuffer.removeAllElements();
        return result;
    }

    public static String[][] wrapAll(DataFile data, int table, int maxWidth) {
        String[][] lines = new String[data.getRowCount(table)][];
        for (int line = 0; line < lines.length; line++) {
            lines[line] = wrapLine(data, table, line, maxWidth);
        }
        return lines;
    }

    /**
     * Draws n digit by digit as glyph base + digit. Anchor 8 (Graphics.RIGHT) shifts x left by the
     * full width to right-align. n = 305 draws 3, 0, 5, and n = 0 draws a single 0.
     */
    public static void drawDigits(Painter painter, DataFile data, int sprite, int base, int n, int x, int y, int spacing, int anchor) {
        int digits = 1;
        for (int tmp = n; tmp / 10 > 0; tmp /= 10) {
            digits++;
        }
        if ((anchor & 8) > 0) {
            x -= digits * spacing;
        }
        for (int i = digits - 1; i >= 0; i--) {
            int cx = x + (digits - i - 1) * spacing;
            int divisor = 1;
            for (int p = 0; p < i; p++) {
                divisor *= 10;
            }
            data.drawSprite(painter, cx, y, null, 19, base + n / divisor % 10, 0, 0, 0);
        }
    }
}
