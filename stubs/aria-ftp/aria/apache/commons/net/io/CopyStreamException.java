// Stand-in for Aria's bundled commons-net aria.apache.commons.net.io.CopyStreamException (not
// served by any registry here): an IOException from a stream copy that carries how many bytes were
// copied before it failed, and the IOException that stopped it.
package aria.apache.commons.net.io;

import java.io.IOException;

public class CopyStreamException extends IOException {

    private final long totalBytesTransferred;

    public CopyStreamException(String message, long bytesTransferred, IOException exception) {
        super(message, exception);
        this.totalBytesTransferred = bytesTransferred;
    }

    /** Bytes copied before the failure. */
    public long getTotalBytesTransferred() {
        return totalBytesTransferred;
    }

    /** The IOException that stopped the copy. */
    public IOException getIOException() {
        return (IOException) getCause();
    }
}
