/*
 * Orders nodes by a key built from their labels, in which each run of digits becomes the single
 * character whose code is that number. Numbers inside labels therefore compare by value rather
 * than digit by digit. Other characters are kept as they are, and the keys are compared with
 * String.compareTo.
 */
package au.com.welvavan.wayfinding.route;

import java.util.Comparator;

class NodeNameComparator implements Comparator {
    final WayfindingMap map;
    NodeNameComparator( final WayfindingMap map ) {
        super();
        this.map = map;
    }

    private char parseCharCode(String value) {
        char result = 0;

        try {
            // A digit run too large for int, or not a valid code point, yields 0 via the catch,
            // and is dropped.
            result = Character.toChars(Integer.parseInt(value))[0];
        } catch ( IllegalArgumentException e ) {
            // no-op
        }

        return result;
    }

    private void flushDigits(StringBuilder digits, StringBuilder output) {
        if ( digits.length() > 0 ) {
            char code = parseCharCode(digits.toString());

            // A run that maps to code 0, such as "0" or "000", adds nothing to the key.
            if ( code != 0 ) {
                output.append(code);
            }

            digits.setLength(0);
        }
    }

    private String naturalSortKey(String label) {
        StringBuilder digits = new StringBuilder();
        StringBuilder output = new StringBuilder();

        for ( int i = 0; i < label.length(); i++ ) {
            char letter = label.charAt(i);

            // Example: "Room 9" keys as "Room " plus code 9 and "Room 10" as "Room " plus code 10,
            // so "Room 9" sorts first.
            if ( Character.isDigit(letter) ) {
                digits.append(letter);
            } else {
                flushDigits(digits, output);
                output.append(letter);
            }
        }

        // Flushes a digit run that ends the label.
        flushDigits(digits, output);
        return output.toString();
    }

    public int compareNodes(final Node a, final Node b) {
        return naturalSortKey(a.label).compareTo(naturalSortKey(b.label));
    }

    @Override public int compare(Object oa, Object ob) {
        // Both arguments must be Node instances, otherwise the cast throws ClassCastException.
        return compareNodes((Node)oa, (Node)ob);
    }
}
