package unnamed;

import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.ResultMetadataType;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * Shared row scanning for one-dimensional barcodes. Subclasses only decode a single row.
 */
public abstract class OneDReader implements BarcodeReader {

	@Override
	public ReaderResult decode(BinaryBitmap image) throws NotFoundException, FormatException {
		return decode(image, null);
	}

	@Override
	public ReaderResult decode(BinaryBitmap image,
								   Map<DecodeHintType,?> hints) throws NotFoundException, FormatException {
		try {
			return doDecode(image,hints);
		} catch (NotFoundException nfe) {
			// The rotated retry runs only with TRY_HARDER and a bitmap that supports rotation.
			// Otherwise the first NotFoundException is rethrown.
			boolean tryHarder = hints != null && hints.containsKey(DecodeHintType.TRY_HARDER);
			if (tryHarder && image.isRotateSupported()) {
				BinaryBitmap rotatedImage = image.rotateCounterClockwise();
				ReaderResult result = doDecode(rotatedImage, hints);
				Map<ResultMetadataType,Object> metadata = result.getResultMetadata();
				// Counter-clockwise rotation is recorded as 270. An upside-down hit inside
				// doDecode adds 180, giving (270 + 180) % 360 = 90.
				int orientation = 270;
				if (metadata != null && metadata.containsKey(ResultMetadataType.ORIENTATION)) {
					// But if we found it reversed in doDecode(), add in that result here:
					orientation = (orientation +
							(Integer) metadata.get(ResultMetadataType.ORIENTATION)) % 360;
				}
				result.putMetadata(ResultMetadataType.ORIENTATION, orientation);
				// Update result points
				ResultPoint[] points = result.getResultPoints();
				if (points != null) {
					int height = rotatedImage.getHeight();
					for (int i = 0; i < points.length; i++) {
						// Maps points back to unrotated coordinates. With a rotated height of 100,
						// (10, 20) becomes (79, 10).
						points[i] = new ResultPoint(height - points[i].getY() - 1, points[i].getX());
					}
				}
				return result;
			} else {
				throw nfe;
			}
		}
	}

	public final ReaderResult doDecode(BinaryBitmap image,
									 Map<DecodeHintType,?> hints) throws NotFoundException {
		int width = image.getWidth();
		int height = image.getHeight();
		BitArray row = new BitArray(width);

		int middle = height >> 1;
		boolean tryHarder = hints != null && hints.containsKey(DecodeHintType.TRY_HARDER);
		// Height 640 gives a rowStep of 20 normally (640 >> 5) and 2 with TRY_HARDER (640 >> 8).
		// Tiny images still step by 1.
		int rowStep = Math.max(1, height >> (tryHarder ? 8 : 5));
		int maxLines;
		if (tryHarder) {
			maxLines = height; // Look at the whole image, not just the center
		} else {
			// 匹配模板的行数
			maxLines = 15; // 15 rows spaced 1/32 apart is roughly the middle half of the image
		}

		for (int x = 0; x < maxLines; x++) {

			// 中间一行的位置，向上下两个方向走，每步宽度是rowStep。
			// Scanning from the middle out. Determine which row we're looking at next:
			int rowStepsAboveOrBelow = (x + 1) >> 1;
			boolean isAbove = (x & 0x01) == 0; // i.e. is x even?
			int rowNumber = middle + rowStep * (isAbove ? rowStepsAboveOrBelow : -rowStepsAboveOrBelow);
			// Directions alternate, so the whole scan ends as soon as either edge is passed.
			if (rowNumber < 0 || rowNumber >= height) {
				// Oops, if we run off the top or bottom, stop
				break;
			}

			// Estimate black point for this row and load it:
			try {
				// The row buffer is reused between rows. A row with no usable black point is
				// skipped.
				row = image.getBlackRow(rowNumber, row);
			} catch (NotFoundException ignored) {
				continue;
			}

			// While we have the image data in a BitArray, it's fairly cheap to reverse it in place to
			// handle decoding upside down barcodes.
			for (int attempt = 0; attempt < 2; attempt++) {
				if (attempt == 1) { // trying again?
					row.reverse(); // reverse the row and continue
					// This means we will only ever draw result points *once* in the life of this method
					// since we want to avoid drawing the wrong points after flipping the row, and,
					// don't want to clutter with noise from every single row scan -- just the scans
					// that start on the center line.
					if (hints != null && hints.containsKey(DecodeHintType.NEED_RESULT_POINT_CALLBACK)) {
						// The caller's map is copied, never modified. The callback hint stays
						// dropped for this reversed attempt and every later row.
						Map<DecodeHintType,Object> newHints = new EnumMap<>(DecodeHintType.class);
						newHints.putAll(hints);
						newHints.remove(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
						hints = newHints;
					}
				}
				try {
					// Look for a barcode
					ReaderResult result = decodeRow(rowNumber, row, hints);
					// We found our barcode
					if (attempt == 1) {
						// But it was upside down, so note that
						result.putMetadata(ResultMetadataType.ORIENTATION, 180);
						// And remember to flip the result points horizontally.
						ResultPoint[] points = result.getResultPoints();
						if (points != null) {
							// Only the first two points are mirrored, as x' = width - x - 1. In a
							// 200-wide row, x = 10 becomes 189.
							float x0 = width - points[0].getX() - 1;
							float y0 = points[0].getY();
							points[0] = new ResultPoint(x0, y0);
							float x1 = width - points[1].getX() - 1;
							float y1 = points[1].getY();
							points[1] = new ResultPoint(x1, y1);
						}
					}
					return result;
				} catch (ReaderException re) {
					// continue -- just couldn't decode this row
				}
			}
		}

		throw NotFoundException.getNotFoundInstance();
	}

	@Override
	public void reset() {
		// do nothing
	}

	/**
	 * 在图像的一行中查找并解码一维条码
	 *
	 * @param rowNumber 行号
	 * @param row 表示一次扫码操作中的中的一行
	 * @param hints 表示解码操作中的配置信息
	 * @return 表示一个扫码结果，也就是我们扫描的条码的信息，包括文本内容，格式，以及参数信息等
	 * @throws NotFoundException 表示未找到的异常
	 * @throws ChecksumException 表示校验未通过的异常
	 * @throws FormatException 表示格式化异常
	 */

	public abstract ReaderResult decodeRow(int rowNumber,
							BitArray row,
							Map<DecodeHintType, ?> hints)
							throws NotFoundException, ChecksumException, FormatException;

	public static final int INTEGER_MATH_SHIFT = 8;

	public static final int VARIANCE_SCALE = 256;

	/** Determines how closely a set of observed counts of runs of black/white values matches a given
	 * target pattern. This is reported as the ratio of the total variance from the expected pattern
	 * proportions across all pattern elements, to the length of the pattern.
	 *
	 * @param counters from the image
	 * @param pattern used for comparison
	 * @param maxIndividualVariance The most any counter can differ before we give up
	 * @return ratio of total variance between counters and pattern compared to total pattern size,
	 *  where the ratio has been multiplied by 256. So, 0 means no variance (perfect match); 256 means
	 *  the total variance between counters and patterns equals the pattern length, higher values mean
	 *  even more variance
	 */
	public static int patternMatchVariance(int[] counters, int[] pattern, int maxIndividualVariance) {
		int numCounters = counters.length;
		//总和
		int total = 0;
		// 求白点和黑点总和
		int patternLength = 0;
		for (int i = 0; i < numCounters; i++) {
			total += counters[i];
			patternLength += pattern[i];
		}
		if (total < patternLength) {
			// If we don't even have one pixel per unit of bar width, assume this is too small
			// to reliably match, so fail:
			return Integer.MAX_VALUE;
		}

		// Fixed point with 8 fractional bits. A total of 20 pixels over pattern length 10 gives
		// 5120 / 10 = 512, i.e. 2.0 pixels per unit.
		int unitBarWidth = (total << INTEGER_MATH_SHIFT) / patternLength;

		//unitBarWidth & maxIndividualVariance
		maxIndividualVariance = (maxIndividualVariance * unitBarWidth) >> INTEGER_MATH_SHIFT;

		// The limit is now in the same 1/256 scale; an input of 179 with unitBarWidth 512 became
		// 358.
		int totalVariance = 0;
		//比对
		for (int x = 0; x < numCounters; x++) {
			int counter = counters[x] << INTEGER_MATH_SHIFT;
			int scaledPattern = pattern[x] * unitBarWidth;
			int variance = counter > scaledPattern ? counter - scaledPattern : scaledPattern - counter;
			if (variance > maxIndividualVariance) {
				return Integer.MAX_VALUE;
			}
			totalVariance += variance;
		}
		// totalVariance carries the 256 scale, so dividing by the pixel total gives variance per
		// pixel times 256.
		return totalVariance / total;
	}

	/**
	 * 记录一个行偏移中的占位符信息
	 *
	 * @param row 表示一次扫码操作中的中的一行
	 * @param start 表示偏移量
	 * @param counters 占位器
	 * @throws NotFoundException 表示未找到的异常
	 */
	public static void recordPattern(BitArray row, int start, int[] counters) throws NotFoundException {
		int numCounters = counters.length;
		// Counters are cleared first, so a throw leaves only partial counts.
		Arrays.fill(counters, 0, numCounters, 0);
		int end = row.getSize();
		if (start >= end) {
			throw NotFoundException.getNotFoundInstance();
		}
		// The first run takes the colour of the pixel at start, which may be black or white.
		boolean isWhite = !row.get(start);
		int counterPosition = 0;
		int i = start;
		while (i < end) {
			if (row.get(i) != isWhite) {
				counters[counterPosition]++;
			} else {
				counterPosition++;
				if (counterPosition == numCounters) {
					break;
				} else {
					counters[counterPosition] = 1;
					isWhite = !isWhite;
				}
			}
			i++;
		}
		// If we read fully the last section of pixels and filled up our counters -- or filled
		// the last counter but ran off the side of the image, OK. Otherwise, a problem.
		if (!(counterPosition == numCounters || (counterPosition == numCounters - 1 && i == end))) {
			throw NotFoundException.getNotFoundInstance();
		}
	}

	public static void recordPatternInReverse(BitArray row, int start, int[] counters) throws NotFoundException {
		// This could be more efficient I guess
		int numTransitionsLeft = counters.length;
		boolean last = row.get(start);
		// Walks left until counters.length + 1 colour changes are seen. start then sits just
		// before the first run to be counted.
		while (start > 0 && numTransitionsLeft >= 0) {
			if (row.get(--start) != last) {
				numTransitionsLeft--;
				last = !last;
			}
		}
		// Reaching the left edge first means too few runs to read the pattern.
		if (numTransitionsLeft >= 0) {
			throw NotFoundException.getNotFoundInstance();
		}
		recordPattern(row, start + 1, counters);
	}

}
