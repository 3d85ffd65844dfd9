package unnamed

/**
 * Placeholder the course detail screen keeps a reference to; the screen does all course work
 * itself and never sets it.
 */
class CourseHelper
