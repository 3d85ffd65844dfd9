/*
 * Exposes a BufferedReader's lines as a lazy sequence: hasNext reads one line ahead and caches it,
 * next hands it out and clears the cache, and a null read ends iteration for good.
 */
package unnamed

import java.io.BufferedReader

class LineReader(private val reader: BufferedReader) : Sequence<String> {
    override fun iterator(): Iterator<String> = LineIterator()

    private inner class LineIterator : Iterator<String> {
        @JvmField
        var currentLine: String? = null

        @JvmField
        var done: Boolean = false

        // reads the next line lazily; done marks the end of the input
        override fun hasNext(): Boolean {
            if (currentLine == null && !done) {
                currentLine = reader.readLine()
                if (currentLine == null) {
                    done = true
                }
            }
            return currentLine != null
        }

        override fun next(): String {
            if (!hasNext()) throw NoSuchElementException()
            val line = currentLine
            // Clearing makes the following hasNext read a fresh line.
            currentLine = null
            return line!!
        }
    }
}
