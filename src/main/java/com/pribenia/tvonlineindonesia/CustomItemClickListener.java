/*
 * Callback for a tapped Movie together with its position in the list.
 */
package com.pribenia.tvonlineindonesia;

import com.pribenia.tvonlineindonesia.model.Movie;

public interface CustomItemClickListener {
    void onItemClick(Movie item, int position);
}
