/*
 * Holds one movie or TV entry as a serializable record. Nullable fields such as season counts or
 * ratings default to null when the data lacks them, and three computed properties support type
 * checks, year display and unique keys.
 */
package com.raltavan.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class Media(
    val id: Int = 0,
    val media_type: String = "movie",
    val title: String = "",
    val overview: String = "",
    val poster_url: String? = null,
    val poster_thumb_url: String? = null,
    val backdrop_url: String? = null,
    val release_date: String = "",
    val vote_average: Double = 0.0,
    val vote_count: Int = 0,
    val imdb_rating: Double? = null,
    val imdb_votes: Int? = null,
    val rotten_tomatoes_rating: Int? = null,
    val metacritic_rating: Int? = null,
    val genres: List<String> = emptyList(),
    val runtime: Int? = null,
    val streaming: MovieStreaming = MovieStreaming(),
    val trailer_url: String? = null,
    val origin_country: List<String> = emptyList(),
    val director: String? = null,
    val writer: String? = null,
    val actors: String? = null,
    val rated: String? = null,
    val awards: String? = null,
    val box_office: String? = null,
    val imdb_id: String? = null,
    val cast: List<CastMember> = emptyList(),
    val language: String? = null,
    val country: String? = null,
    val omdb_plot: String? = null,
    val omdb_year: String? = null,
    val omdb_released: String? = null,
    val number_of_seasons: Int? = null,
    val number_of_episodes: Int? = null,
    val networks: List<String>? = null,
    val created_by: String? = null,
    val in_production: Boolean? = null,
    val swipeAction: String? = null
) {
    /**
     * Only the exact lowercase string "tv" counts, so any other media_type, including the default
     * "movie", gives false.
     */
    val isTv: Boolean get() = media_type == "tv"
    /**
     * Takes at most the first four characters, so "2019-05-31" gives "2019", and a shorter string
     * is returned whole.
     */
    val year: String get() = release_date.take(4)
    /**
     * Joins type and id so a movie and a show with the same id get different keys, e.g. type tv
     * with id 42 gives "tv_42".
     */
    val key: String get() = "${media_type}_${id}"
}
