package unnamed;

import aria.apache.commons.net.io.CopyStreamException;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;

/**
 * 文件拷贝
 */

public final class CopyUtils {

    /**
     * 默认Buffer大小
     */
    public static final int DEFAULT_COPY_BUFFER_SIZE = 1024;

    /**
     * 输入流转输出流
     *
     * @param input  The <code>Reader</code> to read from.
     * @param output The <code>Writer</code> to write to.
     * @throws aria.apache.commons.net.io.CopyStreamException if an I/O error occurs
     */
    public static final long copyReader(final Reader input, final Writer output)
            throws CopyStreamException {
        // Uses a buffer of 1024 characters, no known stream size and no listener.
        return copyReader(input, output, DEFAULT_COPY_BUFFER_SIZE);
    }

    /**
     * 输入流转输出流
     *
     * @param input      The <code>Reader</code> to read from.
     * @param output     The <code>Writer</code> to write to.
     * @throws aria.apache.commons.net.io.CopyStreamException if an I/O error occurs
     */
    public static final long copyReader(final Reader input, final Writer output,
                                        final int bufferSize) throws CopyStreamException {
        // A stream size of -1 is what the listener would receive when the size is unknown.
        return copyReader(input, output, bufferSize, -1L, null);
    }


    /**
     * 输入流转输出流
     *
     * @param input          The <code>Reader</code> to read from.
     * @param output         The <code>Writer</code> to write to.
     * @throws aria.apache.commons.net.io.CopyStreamException if an I/O error occurs
     */
    public static final long copyReader(final Reader input, final Writer output,
                                        int bufferSize, final long streamSize, final CopyProgressListener listener)
            throws CopyStreamException {
        // A size of zero or less falls back to 1024 instead of failing.
        if (bufferSize <= 0) {
            bufferSize = DEFAULT_COPY_BUFFER_SIZE;
        }
        final char[] buffer = new char[bufferSize];
        long total = 0;
        int read;

        try {
            // Every chunk is flushed straight away. The return value is the number of characters
            // copied.
            while ((read = input.read(buffer)) != -1) {
                // A zero-length read does not end the copy. A one-character read decides: -1
                // stops, anything else is written and counted as one.
                if (read == 0) {
                    // Check that it is not at EOF
                    final int next = input.read();
                    if (next < 0) {
                        break;
                    }
                    output.write(next); // Block until possible to write
                    output.flush();
                    total++;
                    if (listener != null) {
                        // The listener gets the running total, this chunk's size and the stream
                        // size passed in.
                        listener.onBytesTransferred(total, 1, streamSize);
                    }
                } else {
                    output.write(buffer, 0, read);
                    output.flush();
                    total += read;
                    if (listener != null) {
                        listener.onBytesTransferred(total, read, streamSize);
                    }
                }
            }
        } catch (final IOException e) {
            // The exception carries the count copied before the failure, so callers can tell how
            // far the copy got.
            throw new CopyStreamException("IOException caught while copying.",
                    total, e);
        }
        return total;
    }

    /**
     * 输入流转输出流
     *
     * @param input  The <code>InputStream</code> to read from.
     * @param output The <code>OutputStream</code> to write to.
     * @throws aria.apache.commons.net.io.CopyStreamException
     */
    public static final long copyStream(final InputStream input,
                                        final OutputStream output) throws CopyStreamException {
        // Uses a buffer of 1024 bytes, no known size, no listener, and flushes each chunk.
        return copyStream(input, output, DEFAULT_COPY_BUFFER_SIZE);
    }

    /**
     * 输入流转输出流
     *
     * @param input      The <code>InputStream</code> to read from.
     * @param output     The <code>OutputStream</code> to write to.
     * @throws aria.apache.commons.net.io.CopyStreamException
     */
    public static final long copyStream(final InputStream input,
                                        final OutputStream output, int bufferSize)
            throws CopyStreamException {
        return copyStream(input, output, bufferSize,
                -1L, null);
    }

    /**
     * 输入流转输出流
     *
     * @param input          The <code>InputStream</code> to read from.
     * @param output         The <code>OutputStream</code> to write to.
     * @throws aria.apache.commons.net.io.CopyStreamException
     */
    public static final long copyStream(final InputStream input,
                                        final OutputStream output, final int bufferSize, final long streamSize,
                                        final CopyProgressListener listener)
            throws CopyStreamException {
        // Flushing after each write is the default here.
        return copyStream(input, output, bufferSize, streamSize, listener, true);
    }

    /**
     * 输入流转输出流
     *
     * @param input        The <code>InputStream</code> to read from.
     * @param output       The <code>OutputStream</code> to write to.
     * @param flush        flush the outputstream?
     * @throws aria.apache.commons.net.io.CopyStreamException
     */
    public static final long copyStream(final InputStream input,
                                        final OutputStream output, int bufferSize, final long streamSize,
                                        final CopyProgressListener listener, final boolean flush)
            throws CopyStreamException {
        // A size of zero or less falls back to 1024.
        if (bufferSize <= 0) {
            bufferSize = DEFAULT_COPY_BUFFER_SIZE;
        }
        final byte[] buffer = new byte[bufferSize];
        long total = 0;
        try {
            // An interrupt ends the loop like end of stream and returns the bytes copied so far.
            // isInterrupted leaves the flag set for the caller.
            while (!Thread.currentThread().isInterrupted()) {
                final int read = input.read(buffer);
                if (read == -1) {
                    break;
                }
                // A zero-length read is checked with a single-byte read, so a stream that returns
                // 0 without being at its end still makes progress.
                if (read == 0) {
                    // Check that it is not at EOF
                    final int next = input.read();
                    if (next < 0) {
                        break;
                    }
                    output.write(next);
                    // With flush false the output is never flushed here, and the caller owns
                    // flushing.
                    if (flush) {
                        output.flush();
                    }
                    total++;
                    if (listener != null) {
                        listener.onBytesTransferred(total, 1, streamSize);
                    }
                } else {
                    output.write(buffer, 0, read);
                    if (flush) {
                        output.flush();
                    }
                    total += read;
                    if (listener != null) {
                        listener.onBytesTransferred(total, read, streamSize);
                    }
                }
            }
        } catch (final IOException e) {
            // The count in the exception is the number of bytes written before the IOException.
            throw new CopyStreamException("IOException caught while copying.",
                    total, e);
        }
        return total;
    }

    /**
     * 静默关闭缓存
     *
     * @param closeable The <code>Closeable</code> to close; may be null,
     *                  in which case this method does nothing
     */
    public static void closeQuietly(Closeable closeable) {
        // Null does nothing. Only an IOException is swallowed, and other exceptions still reach
        // the caller.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }

    /**
     * 静默关闭Socket连接
     *
     * @param socket The <code>Socket</code> to close; may be null,
     *               in which case this method does nothing
     */
    public static void closeSocketQuietly(Socket socket) {
        // Null does nothing, and an IOException from close is swallowed.
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }
}
