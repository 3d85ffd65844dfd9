package unnamed

/** The downloading list's name for a course being downloaded. */
typealias DownloadingBean = DownloadDataModel
