package unnamed

/** The download detail list's name for a downloaded lesson. */
typealias DownloadItem = DownloadCourse
