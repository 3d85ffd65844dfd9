package unnamed;

/** Told of each chunk CopyUtils copies: the running total, the chunk's size, the stream size (-1 unknown). */
public interface CopyProgressListener {
    void onBytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize);
}
