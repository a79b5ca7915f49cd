/*
 * Reply body: the results array of Movie entries, filled by Gson.
 */
package com.pribenia.tvonlineindonesia.model;

import java.util.List;

public class MovieResponse {
    private List<Movie> results;

    public List<Movie> getResults() {
        return results;
    }
}
