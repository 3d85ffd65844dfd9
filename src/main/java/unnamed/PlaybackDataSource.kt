package unnamed

/** The player's data source under the name the playback view uses; see [CacheChecker]. */
typealias PlaybackDataSource = CacheChecker
