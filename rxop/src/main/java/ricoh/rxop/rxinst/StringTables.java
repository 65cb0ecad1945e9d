/*
 * Holds three fixed lookup tables of string pairs and a default string, all built once during
 * class initialization by running each stored literal through two character-masking steps.
 * xorChars runs first: it masks a one-character input with 0x5b and returns longer input
 * unchanged. charsToString then masks every character with a five-value rolling key and interns
 * the result. restoreA, restoreB and restoreC each scan one table for a row whose second column
 * equals the argument and return that row's first column. When RicohJavaDevice.flowFlag is set,
 * all three return their argument untouched.
 */
package ricoh.rxop.rxinst;

final class StringTables {

    // Each row holds a restored value at [0] and the value it is looked up by at [1].
    private static final String[][] tableOne;
    /**
     * Same two-column row layout as tableOne, with 12 rows; only restoreB reads it.
     */
    private static final String[][] tableTwo;
    /**
     * Same two-column row layout, with 13 rows; only restoreC reads it.
     */
    private static final String[][] tableThree;
    /**
     * Returned by the restore methods for null input and when no row matches; it is decoded the
     * same way as the table cells.
     */
    private static final String empty;

    static {
        {
            // Builds the 39 rows of tableOne in index order. Every cell except row 0's column [1]
            // is produced by xorChars followed by charsToString.
            String[][] elements = new String[39][];
            // A new two-element array is created for every row before it is filled, so each slot
            // of elements gets its own row array. Reusing the variable name does not make rows
            // share storage.
            String[] argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            // Row 0's lookup key is stored as the literal itself, without the two decoding steps
            // every other cell goes through.
            argStr2[0x01] = "";
            elements[0x00] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x01] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x02] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x03] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x04] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x05] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x06] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x07] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x08] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x09] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x0a] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x0b] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x0c] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x0d] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x0e] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x0f] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x10] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x11] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x12] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x13] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x14] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x15] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x16] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x17] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x18] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x19] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x1a] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x1b] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x1c] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x1d] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x1e] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x1f] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x20] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x21] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x22] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x23] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x24] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x25] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x26] = argStr2;

            // Each static final table is assigned exactly once, after all of its rows are filled.
            // The local elements array is then replaced by a fresh one for the next table.
            tableOne = elements;

            // tableTwo gets 12 rows, filled at indices 0x00 through 0x0b.
            elements = new String[12][];

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x00] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x01] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x02] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x03] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x04] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x05] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x06] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x07] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x08] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x09] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x0a] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x0b] = argStr2;

            tableTwo = elements;

            // tableThree gets 13 rows, filled at indices 0x00 through 0x0c.
            elements = new String[13][];

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x00] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x01] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x02] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x03] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x04] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x05] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x06] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x07] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x08] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x09] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x0a] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x0b] = argStr2;

            argStr2 = new String[0x02];
            argStr2[0x00] = charsToString(xorChars(""));
            argStr2[0x01] = charsToString(xorChars(""));
            elements[0x0c] = argStr2;

            tableThree = elements;
        }
        // Decoded after the three tables, still inside the static initializer, so it is ready
        // before any restore method can run.
        empty = charsToString(xorChars(""));

    }

    /**
     * Returns true only for a non-null, zero-length string. A null argument gives false, because
     * equals on a literal treats null as not equal.
     */
    static boolean isEmpty(final String s) {
        return "".equals(s);
    }

    // Returns the first column of the row whose second column equals s, or the default value.
    static String restoreA(final String s) {
        // The flag is tested before the null check, so while it is set, even null is returned as
        // is rather than replaced by the default.
        if (RicohJavaDevice.flowFlag) {
            return s;
        }
        // Starts from the default so that both a null argument and a failed scan fall through to
        // return it.
        String returnString = empty;
        if (s != null) {
            // A zero-length argument short-circuits to the zero-length literal without scanning
            // the table.
            if ("".equals(s)) {
                returnString = "";
            } else {
                // Linear scan in row order. If two rows share the same key in column [1], the
                // lower index wins because of the break. Each call costs up to 39 comparisons.
                for (int i = 0; i < tableOne.length; ++i) {
                    // Calling equals on s, which is known to be non-null here, keeps a null cell
                    // in column [1] from throwing.
                    if (s.equals(tableOne[i][1])) {
                        returnString = tableOne[i][0];
                        break;
                    }
                }
            }
        }
        return returnString;
    }

    /**
     * Same lookup as restoreA, including the flag bypass, null default and zero-length shortcut,
     * but it searches the 12 rows of tableTwo.
     */
    static String restoreB(final String s) {
        if (RicohJavaDevice.flowFlag) {
            return s;
        }
        String returnString = empty;
        if (s != null) {
            if ("".equals(s)) {
                returnString = "";
            } else {
                for (int i = 0; i < tableTwo.length; ++i) {
                    if (s.equals(tableTwo[i][1])) {
                        returnString = tableTwo[i][0];
                        break;
                    }
                }
            }
        }
        return returnString;
    }

    /**
     * Same lookup as restoreA, but it searches the 13 rows of tableThree. Keys are matched only
     * within this table, so a key present in another table still yields the default here.
     */
    static String restoreC(final String s) {
        if (RicohJavaDevice.flowFlag) {
            return s;
        }
        String returnString = empty;
        if (s != null) {
            if ("".equals(s)) {
                returnString = "";
            } else {
                for (int i = 0; i < tableThree.length; ++i) {
                    if (s.equals(tableThree[i][1])) {
                        returnString = tableThree[i][0];
                        break;
                    }
                }
            }
        }
        return returnString;
    }

    // First decoding step: a single-character input has its character masked.
    private static char[] xorChars(String input) {
        // toCharArray returns a new array, so the masking below changes only this copy and never
        // the string passed in.
        final char[] cChars = input.toCharArray();
        char[] chars = cChars;
        // The loop body runs only for inputs shorter than two characters. For a one-character
        // input it masks that character once and leaves through the break. Inputs of two or more
        // characters skip the loop and come back unmasked.
        while (chars.length < 2) {
            chars = cChars;
            if (chars.length != 0) {
                // Example: a character with code 65 becomes 65 ^ 91 = 26 here. charsToString then
                // applies key 46 at index 0, giving 26 ^ 46 = 52. Overall, a lone character is
                // masked with 91 ^ 46 = 117.
                chars[0] ^= 0x5b;
                chars = cChars;
                break;
            }
        }
        return chars;
    }


    // Second decoding step: every character is masked with a five-value rolling key.
    private static String charsToString(final char[] chars) {
        // Works on the caller's array in place. Within this class, every caller passes the fresh
        // array returned by xorChars.
        char[] cChars = chars;
        int n = 0;
        final int length = cChars.length;
        // A do-while loop, so the body runs once before length is first compared.
        do {
            char c = cChars[n];
            int c2 = 0;
            // The key repeats every five positions, {46, 11, 18, 103, 91} for n % 5 = 0..4. For
            // example, index 7 gives 7 % 5 = 2, so key 18. Index 10 wraps back to key 46.
            switch (n % 5) {
                case 0:
                    c2 = 46;
                    break;
                case 1:
                    c2 = 11;
                    break;
                case 2:
                    c2 = 18;
                    break;
                case 3:
                    c2 = 103;
                    break;
                default:
                    c2 = 91;
                    break;
            }
            // Because XOR is its own inverse, applying the same key at the same index again would
            // restore the character. Example: 65 ^ 46 = 111, and 111 ^ 46 = 65.
            c ^= c2;
            cChars[n] = c;
            ++n;
        } while (n < length);

        // intern returns the canonical pooled instance, so equal decoded values across the tables
        // resolve to the same String object.
        return new String(cChars).intern();
    }
}
