// Stand-in for the SearchView library's SearchItem (no registry here serves it): one suggestion.
package com.lapism.searchview;

public class SearchItem {
    private final CharSequence text;

    public SearchItem(CharSequence text) {
        this.text = text;
    }

    public CharSequence getText() {
        return text;
    }
}
