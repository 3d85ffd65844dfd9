/*
 * Maps a whole file into memory and reads it through the mapped buffer's position and limit. The
 * constructor maps the file read-write for mode "rw" and read-only for any other mode. read,
 * readByte and the position accessors then work on that buffer until close unmaps it and closes
 * the channel; finalize also calls close.
 */
package unnamed;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.AccessController;
import java.security.PrivilegedAction;

public class MappedFileReader {
    public MappedByteBuffer buffer;
    public FileChannel channel;

    public MappedFileReader(String fileName, String openMode)
            throws FileNotFoundException, IOException {
        buffer = null;
        channel = null;
        if (openMode.equals("rw")) {
            RandomAccessFile raf = new RandomAccessFile(fileName, openMode);
            mapFile(raf.getChannel(), java.nio.channels.FileChannel.MapMode.READ_WRITE);
        } else {
            FileInputStream fis = new FileInputStream(fileName);
            mapFile(fis.getChannel(), java.nio.channels.FileChannel.MapMode.READ_ONLY);
        }
    }

    /**
     * Looks up the buffer's cleaner by reflection and calls clean on it. Returns false for a null
     * or non-direct buffer, or when any reflective step throws. Returns true only if clean ran.
     */
    public static boolean unmap(ByteBuffer bb) {
        if(bb == null || !bb.isDirect()) return false;

        return AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
            public Boolean run() {
                Boolean success = Boolean.FALSE;

                try {
                    Method getCleanerMethod = bb.getClass().getMethod("cleaner",
                            (Class[]) null);
                    getCleanerMethod.setAccessible(true);
                    Object cleaner = getCleanerMethod.invoke(bb, (Object[]) null);
                    Method clean = cleaner.getClass().getMethod("clean",
                            (Class[]) null);
                    clean.invoke(cleaner, (Object[]) null);
                    success = Boolean.TRUE;
                } catch (Exception e) {
                }
                return success;
            }
        }).booleanValue();
    }

    public void close() throws IOException {
        // After close, buffer is null, so read, readByte and the position methods need an open
        // reader.
        unmap(buffer);
        buffer = null;
        if (channel != null) {
            channel.close();
        }
        channel = null;
    }

    public final void mapFile(FileChannel fc, FileChannel.MapMode mode)
            throws IOException {
        channel = fc;
        // Maps from byte 0 to the channel's size at the moment of mapping. load then asks for the
        // contents to be brought into physical memory now.
        buffer = channel.map(mode, 0, channel.size());
        buffer.load();
    }

    public void finalize() throws Throwable {
        close();
        super.finalize();
    }

    public int read(byte b[], int off, int len) {
        int start = buffer.position();
        int size = buffer.limit();
        // Returns -1 once the position reaches the limit. Example: with position 90 and limit 100,
        // a len of 20 reads 10 bytes and returns 10.
        if (start == size) {
            return -1;
        }
        // clamp to the bytes left in the buffer
        if (start + len > size) {
            len = size - start;
        }
        buffer.get(b, off, len);
        return len;
    }

    public FileChannel getChannel2() {
        return channel;
    }

    public long getPosition() {
        return buffer.position();
    }

    public long getLimit() {
        return buffer.limit();
    }

    public int readByte() {
        int byteRead=-1;
        byte b;
        try{
             // Masking to 0..255 turns byte 0xFF into 255. An exhausted buffer raises
             // BufferUnderflowException, which gives -1.
             b= buffer.get();
             byteRead=  (b & 0xff);
        }catch(java.nio.BufferUnderflowException e){
              byteRead=-1;

        }

        return  byteRead;
    }

    public void setPosition(long pos) {
        // The long is narrowed to int before it is used.
        buffer.position((int) pos);
    }
}
