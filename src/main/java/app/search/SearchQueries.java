package app.search;

/**
 * Checks on the text typed into the PDF search.
 */
final class SearchQueries {

    private SearchQueries() {
    }

    /**
     * True when the query holds more than one word, e.g. "foo bar" but not " foo ".
     */
    static boolean isMultiWord(String query) {
        return query != null && query.trim().contains(" ");
    }
}
