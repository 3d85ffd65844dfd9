package unnamed;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

/** Holds output frame information and a reference to the sample data. */
public class VideoFrame extends BaseOutputBuffer {

  public static final int MODE_0 = 0;

  public static final int MODE_1 = 1;

  public static final int MODE_2 = 2;

  public static final int MODE_3 = 3;

  public final BaseOutputBuffer.Owner<VideoFrame> owner;

  public int width;
  public int height;

  public int stride;
  public int mode;

  /** Buffer holding the Y, U and V planes. */
  @Nullable public ByteBuffer data;

  /**
   * Supplemental data related to the buffer.
   */
  @Nullable public ByteBuffer supplementalData;

  /**
   * The video color matrix of the output frame.
   */
  public int colorInfo;
  @Nullable public com.google.android.exoplayer2.l cryptoInfo;

  /**
   * Strides of the Y, U and V planes.
   */
  public @Nullable int[] planeStrides;

  /**
   * The Y, U and V planes, sliced from {@link #data}.
   */
  public @Nullable
  ByteBuffer[] planes;

  public VideoFrame(BaseOutputBuffer.Owner<VideoFrame> owner) {
    this.owner = owner;
  }


  /**
   * Sets the timestamp and mode, and copies the supplemental data.
   *
   * @param timeUs The timestamp, in microseconds.
   * @param mode   The output mode.
   * @param buffer The supplemental data; may be null.
   */
  public void setData(long timeUs, int mode, @Nullable ByteBuffer buffer) {
    this.timeUs = timeUs;
    this.mode = mode;
    // A null or empty buffer clears the supplemental data and leaves the flag unset.
    if (buffer == null || !buffer.hasRemaining()) {
      this.supplementalData = null;
      return;
    }
    // flag: the buffer carries supplemental data
    addFlag(0x10000000);

    // The copy is sized from limit, not remaining, and put copies from the current position. For
    // example, limit 100 and position 20 gives a 100-byte buffer holding 80 bytes.
    int size = buffer.limit();

    // The existing buffer is reused when big enough, and clear resets its position and limit
    // first.
    if (this.supplementalData == null || this.supplementalData.capacity() < size) {
      this.supplementalData = ByteBuffer.allocate(size);
    } else {
      this.supplementalData.clear();
    }

    this.supplementalData.put(buffer);
    // After flip the copy is readable from 0 up to the bytes copied.
    this.supplementalData.flip();
    // The source's position is set to 0, not restored to where it was.
    buffer.position(0);
  }

  /**
   * Sets the frame size.
   *
   * @param width  The new width.
   * @param height The new height.
   */
  public void setSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  /**
   * Set YUV420 plane data to this {@link VideoFrame}.
   *
   * @param width          Width of the Y component of the data.
   * @param height         Height of the Y component
   * @param yStride        Stride of the Y component.
   * @param uvStride       Stride of the U and V components.
   * @param colorInfo      Video color info.
   * @return Whether the sizes were valid and the planes were set.
   */
  public boolean setYuv420Planes(
          int width, int height, int yStride, int uvStride, int colorInfo) {
    this.width = width;
    this.height = height;
    this.colorInfo = colorInfo;

    // Chroma height rounds up, for example 1081 gives 541. The long keeps height + 1 from
    // overflowing.
    int cvHeight = (int) (((long) height + 1) / 2);

    // These checks keep the plane-size multiplications within int range.
    if (!isValidSize(yStride, height)
            || !isValidSize(uvStride, cvHeight)) {
      return false;
    }

    int yPlaneSize = height * yStride;

    int uvPlaneSize = cvHeight * uvStride;
    // For example, height 1080, yStride 1920 and uvStride 960 give 2,073,600 + 2 × 518,400 =
    // 3,110,400.
    int requiredBufferSize = yPlaneSize + uvPlaneSize * 2;

    // uvPlaneSize × 2 must fit in an int, and a total below yPlaneSize means the sum wrapped.
    if (!isValidSize(uvPlaneSize, 2) || requiredBufferSize < yPlaneSize) {
      return false;
    }

    if (this.data == null
            || this.data.capacity() < requiredBufferSize) {
      // A new direct buffer is allocated only when the old one is too small. Otherwise the old one
      // is reused with its limit set to the required size.
      this.data = ByteBuffer.allocateDirect(requiredBufferSize);
    } else {
      this.data.position(0);
      this.data.limit(requiredBufferSize);

    }
    if (planes == null) {
      planes = new ByteBuffer[3];
    }

    // The planes share data's memory: Y from 0, U from yPlaneSize, V right after U, each limited
    // to its own size.
    planes[0] = data.slice();
    planes[0].limit(yPlaneSize);

    data.position(yPlaneSize);
    planes[1] = data.slice();
    planes[1].limit(uvPlaneSize);

    data.position(yPlaneSize + uvPlaneSize);
    planes[2] = data.slice();
    planes[2].limit(uvPlaneSize);

    if (planeStrides == null) {
      planeStrides = new int[3];
    }

    planeStrides[0] = yStride;
    planeStrides[1] = uvStride;
    planeStrides[2] = uvStride;

    return true;
  }

  /**
   * True when both are non-negative and x × y stays below Integer.MAX_VALUE. A y of 0 is always
   * valid.
   */
  public static boolean isValidSize(int x, int y) {
    return x >= 0 && y >= 0 && (y <= 0 || x < Integer.MAX_VALUE / y);
  }

  @Override
  public void release() {
    // Returns this frame to its owner for reuse.
    owner.releaseBuffer(this);
  }
}
