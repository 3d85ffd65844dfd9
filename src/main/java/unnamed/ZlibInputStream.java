/*
 * Wraps an input stream in one of two modes chosen by the constructor. With a compression level,
 * each read pulls up to 512 bytes from the source, compresses them with a JZlib Deflater and
 * returns the compressed bytes. Otherwise, reads are handed to an InflatingStream built over the
 * same source. useZlib selects the mode for read, close and the byte counters, and mark is passed
 * as the flush mode to each deflate call.
 */
package unnamed;

import com.jcraft.jzlib.Deflater;
import com.jcraft.jzlib.JZlib;
import com.jcraft.jzlib.ZStreamException;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

@Deprecated
public class ZlibInputStream
  extends FilterInputStream
{
  public Deflater zStream;
  public boolean useZlib;
  public InputStream input = null;
  public byte[] singleByte = new byte[1];
  public byte[] buffer = new byte[512];
  public int mark = 0;
  
  public InflatingStream rawInput;
  
  public ZlibInputStream(InputStream in)
    throws IOException
  {
    this(in, false);
  }
  
  public ZlibInputStream(InputStream in, boolean nowrap)
    throws IOException
  {
    super(in);
    this.rawInput = new InflatingStream(in, nowrap);
    this.useZlib = false;
  }
  
  public ZlibInputStream(InputStream in, int level)
    throws IOException
  {
    super(in);
    this.input = in;
    this.zStream = new Deflater();
    this.zStream.init(level);
    this.useZlib = true;
  }
  
  @Override
  public void close()
    throws IOException
  {
    if (this.useZlib) {
      this.zStream.end();
    } else {
      this.rawInput.close();
    }
  }
  
  public long getTotalIn()
  {
    return this.useZlib ? this.zStream.total_in : this.rawInput.getTotalIn();
  }
  
  public long getTotalOut()
  {
    return this.useZlib ? this.zStream.total_out : this.rawInput.getTotalOut();
  }
  
  @Override
  public int read()
    throws IOException
  {
    // A single-byte read goes through the array read, and the mask turns the signed byte into a
    // value from 0 to 255.
    if (read(this.singleByte, 0, 1) == -1) {
      return -1;
    }
    return this.singleByte[0] & 0xFF;
  }
  
  @Override
  public long skip(long count)
    throws IOException
  {
    // Each call reads at most 512 bytes into a scratch buffer, so fewer bytes than requested may
    // be skipped.
    int i = 512;
    if (count < 512L) {
      i = (int)count;
    }
    byte[] skipBuffer = new byte[i];
    return read(skipBuffer);
  }
  
  @Override
  public int read(byte[] buf, int off, int len)
    throws IOException
  {
    if (this.useZlib)
    {
      this.zStream.setOutput(buf, off, len);
      // Keeps feeding source data until the deflater writes output, since a small input may not
      // produce any output yet.
      for (;;)
      {
        int i = this.input.read(this.buffer, 0, this.buffer.length);
        if (i == -1) {
          // At the end of the source, Z_FINISH flushes whatever the deflater still holds, and any
          // output written past off counts as the bytes read.
          int k = this.zStream.deflate(JZlib.Z_FINISH);
          if (this.zStream.next_out_index > off) {
            return this.zStream.next_out_index - off;
          }
          if ((k == -2) || (k == -3)) {
            throw new ZStreamException("deflating: " + this.zStream.msg);
          }
          return -1;
        }
        this.zStream.setInput(this.buffer, 0, i, true);
        int j = this.zStream.deflate(this.mark);
        if (this.zStream.next_out_index > off) {
          return this.zStream.next_out_index - off;
        }
        // In zlib, 1 is Z_STREAM_END, while -2 and -3 are the stream and data error codes.
        if (j == 1) {
          return 0;
        }
        if ((j == -2) || (j == -3)) {
          throw new ZStreamException("deflating: " + this.zStream.msg);
        }
      }
    }
    return this.rawInput.read(buf, off, len);
  }
  
  public int getMark()
  {
    return this.mark;
  }
  
  public void setMark(int mark)
  {
    this.mark = mark;
  }
}
