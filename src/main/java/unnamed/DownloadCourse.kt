package unnamed

/**
 * One downloaded lesson of a course room, as the download detail screen lists it: the lesson's
 * stored record, its content files and its selection state in edit mode ("0" selected,
 * "1" not selected). The list adapter reads the same object under its own names (id, title,
 * duration, progress, size, selectState).
 */
class DownloadCourse {
    var courseid: String? = null
    var courseroomid: String? = null
    var coursename: String? = null
    var img: String? = null
    /** Lesson type: "courseroom", "video", "newvideo", "audio", "ppt"… */
    var type: String? = null
    /** Length in seconds. */
    var time: String? = null
    var userid: String? = null
    /** "1" when the course-room lesson is a video. */
    var isvideo: String? = null
    var selectable: String? = "1"
    /** Listened fraction stored on the device, e.g. "0.37". */
    var proportion: String? = null
    /** Listened fraction from the server, when it could be fetched. */
    var netProportion: String? = null
    /** The lesson's downloaded files. */
    var contents: List<ContentEntity>? = null

    /** Bytes of all content files together, as a number string ("0" when unknown). */
    val totalSize: String?
        get() = (contents ?: emptyList()).sumOf { it.filesize?.trim()?.toLongOrNull() ?: 0L }.toString()

    val id: String?
        get() = courseid

    val title: String?
        get() = coursename

    val duration: String?
        get() = time

    /** The server's listened fraction when known, otherwise the local one ("0" when neither). */
    val progress: String?
        get() = netProportion?.takeIf { it.isNotBlank() } ?: proportion?.takeIf { it.isNotBlank() } ?: "0"

    val size: String?
        get() = totalSize

    var selectState: String?
        get() = selectable
        set(value) {
            selectable = value
        }
}

