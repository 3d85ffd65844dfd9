package unnamed

/** The downloaded list's name for a course room with downloads. */
typealias DownloadedBean = DownloadedCourse
