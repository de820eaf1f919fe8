/*
 * Parses a byte array into an animated sprite and draws its frames onto an MIDP Graphics. The
 * constructor reads a three-byte header, then either loadComposite, which loads child sprites by
 * resource name and defines frames as groups of child frames, or loadTiles, which reads cell
 * sizes, pixel data (PNG images for negative formats, otherwise a 4-bit ARGB palette with
 * run-length encoded cells), frames made of 4-byte tile parts, timed sequences and optional
 * rectangles. drawFrame calls selectCell to turn animation time into a sequence entry, then
 * paintCell draws it, recursing into children for composites. For non-PNG tile sprites, decoded
 * cells are cached in pixelBuffer and tracked by the cachePlain, cacheTransformed and
 * cacheTransforms slots, which clearCache resets.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Sprite loaded from CPS data, drawn using cached transformations.
public final class Sprite {
	/**
	 * Selects the palette index in an encoded pixel byte: the low 8 - bitDepth bits, e.g. 0x1F
	 * when bitDepth is 3.
	 */
	private int indexMask;
	private byte indexShift;

	// variables for caching buffer
	private long copyTime;
	/**
	 * These three timers add up the milliseconds spent decoding into the cache, assigning
	 * drawBuffer and calling drawRGB.
	 */
	private long cacheTime;
	private long drawTime;
	/**
	 * Estimated bytes held by this sprite; loadTiles also adds it to the static totalMemory.
	 */
	private int memoryUsed = 0;
	/**
	 * Decoded ARGB pixels of cached cells, stored one after another; it has bufferSize entries.
	 */
	private int[] pixelBuffer = null;
	private int[] drawBuffer;

	/**
	 * Total duration of each sequence, in the same units as animTime / 10.
	 */
	private int[] frameDurations;
	/**
	 * Chooses the palette row (or, for PNG frames, the palette chunk) and forms part of each cache
	 * slot index.
	 */
	public byte frameIndex = 0;
	/**
	 * Two bytes per sequence entry: frame number, then unsigned duration.
	 */
	public byte frameData[];

	private byte groupCount, labelCount;
	/**
	 * groupSizes counts child references per group; sequenceSizes counts cellData entries per
	 * sequence.
	 */
	private byte[] groupSizes, sequenceSizes;
	private byte[] childIndices;
	/**
	 * groupOffsets holds, for each child reference, the child's frame number; cellData holds a
	 * duration and a group index per entry.
	 */
	private short[] groupOffsets, cellData;
	/**
	 * Running sums of groupSizes and sequenceSizes, stored as bytes.
	 */
	private byte[] groupStarts, cellStarts;

	private int frameCount;
	private short sequenceCount;

	/**
	 * shades is 2 to the power bitDepth; columns is the number of palette entries in each row.
	 */
	private int bitDepth, columns, shades;
	/**
	 * colors is the expanded palette, each entry repeated shades times; cell i owns tileIndices
	 * from tileOffsets[i] up to tileOffsets[i + 1], the last entry being the total.
	 */
	private int[] colors, tileOffsets;
	/**
	 * cellSizes holds a width and height per cell; sequenceOffsets holds byte offsets into
	 * frameData, one more than the sequence count.
	 */
	private short[] cellSizes = null, sequenceOffsets;
	/**
	 * frameStarts holds byte offsets into tileData per frame plus an end entry; frameBounds holds
	 * the width and height spanned by each frame's parts.
	 */
	private short[] frameStarts, frameBounds;
	private short[][] rectsA, rectsB;

	private byte[] tileData, tileIndices;
	private Sprite[] children;
	private Image[] frameImages;
	private String[] labels;
	/**
	 * Set by selectCell when a non-looping sequence has run past its end.
	 */
	private boolean reachedEnd;
	/**
	 * Position within its sequence of the entry selectCell chose last.
	 */
	private int lastIndex;
	public byte rows;
	/**
	 * Bit 0 requests rectsA and bit 1 rectsB.
	 */
	private byte flags;

	private int format; // file format version

	/**
	 * Raised in loadTiles to at least the largest cell area, so one cell always fits after a
	 * clear.
	 */
	private int bufferSize; // size of the buffers
	/**
	 * Cache slots per palette row and cell: offsets of the plain and transformed copies in
	 * pixelBuffer, the transform of that copy, and one past the highest slot used; -1 marks a
	 * missing copy.
	 */
	private int[] cacheTransformed;
	private int[] cachePlain;
	private byte[] cacheTransforms;
	private int cacheFill;

	/**
	 * Reset at the start of every drawFrame.
	 */
	private int drawStateA;
	private int drawStateB;
	private int drawStateC;

	/**
	 * performCleanup is not used; a cacheSize of -1 makes the buffer exactly the largest cell
	 * area.
	 */
	public Sprite(byte[] data, int frameSelector, boolean performCleanup) {
		this(data, frameSelector, -1, true);
	}

	/**
	 * Errors are printed and leave the sprite partly loaded; Errors rethrown by loadTiles are not
	 * Exceptions and so still propagate.
	 */
	private Sprite(byte[] data, int selectedFrame, int cacheSize, boolean earlyInit) {
		try {
			frameIndex = (byte)selectedFrame;

			ByteArrayInputStream inputChannel = new ByteArrayInputStream(data, 0, data.length);
			DataInputStream cpsInputStream;
			(cpsInputStream = new DataInputStream(inputChannel)).readByte();
			format = cpsInputStream.readByte();
			flags = cpsInputStream.readByte();

			if(format == 5) {
				loadComposite(cpsInputStream);
			}
			else {
				loadTiles(cacheSize, cpsInputStream);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Read the tile based sprite data from the CPS input stream
	private void loadTiles(int cacheSize, DataInputStream inputStream) {
		boolean usesExternal = false;
		try {
			// When set, skips four bytes and then a counted table of four bytes per entry, e.g. a
			// count of 3 skips 12 bytes.
			if (usesExternal = inputStream.readBoolean()) {
				inputStream.skipBytes(4);
				inputStream.skipBytes((inputStream.readShort() << 1) << 1);
			}

			this.frameCount = inputStream.readShort();
			this.bufferSize = cacheSize;

			int frameCount = this.frameCount;
			int maxCellSize = 0;
			int offset = 0;
			memoryUsed = 0;
			if (format < 0) {
				// frames stored as PNG images sharing one header, palette and trailer
				cellSizes = new short[frameCount << 2];
				for (int i = 0; i < frameCount; i++) {
					readCellSizes(inputStream, i);
				}

				// Here rows counts palette chunks, one of which is copied into each PNG.
				rows = (byte) inputStream.read();
				int paletteSize = inputStream.readInt();
				byte[] palette = new byte[paletteSize];
				// keep only the palette chunk of the selected frame index
				for (int i = 0; i < rows; i++) {
					if (i == frameIndex) {
						inputStream.read(palette);
						inputStream.skip((rows - i - 1) * paletteSize);
						break;
					}
					inputStream.skip(paletteSize);
				}

				byte[] header = new byte[inputStream.readInt()];
				inputStream.read(header);
				byte[] trailer = new byte[inputStream.readInt()];
				inputStream.read(trailer);
				// One buffer shared by all frames: header, palette, frame data of up to the given
				// maximum length, then the trailer.
				byte[] png = new byte[inputStream.readInt() + header.length + palette.length + trailer.length];
				System.arraycopy(header, 0, png, 0, header.length);
				System.arraycopy(palette, 0, png, header.length, palette.length);

				frameImages = new Image[frameCount];
				for (int i = 0; i < frameCount; i++) {
					int width = 0xffff & cellSizes[i << 1];
					int height = 0xffff & cellSizes[(i << 1) + 1];
					int dataStart = header.length + palette.length;
					int dataLength = inputStream.readInt();
					inputStream.read(png, dataStart, dataLength);
					System.arraycopy(trailer, 0, png, dataStart + dataLength, trailer.length);

					// write the frame size into the IHDR chunk and recompute its CRC
					writeInt(width, png, 16);
					writeInt(height, png, 20);
					// Built once for all sprites: the standard CRC-32 table for the reflected
					// polynomial 0xEDB88320 used by PNG.
					if (crcTable == null) {
						crcTable = new int[256];
						for (int n = 0; n < 256; n++) {
							int value = n;
							int bit = 8;
							while (--bit >= 0) {
								if ((value & 1) != 0) {
									value = 0xedb88320 ^ value >>> 1;
									continue;
								}
								value >>>= 1;
							}
							crcTable[n] = value;
						}
					}
					// The CRC covers the 17 bytes of chunk type and IHDR data starting at offset
					// 12 and is written right after them at offset 29.
					int crc = -1;
					int count = 17;
					int pos = 12;
					while (--count >= 0) {
						crc = crcTable[(crc ^ png[pos++]) & 0xff] ^ crc >>> 8;
					}
					writeInt((int) (~crc & 0xffffffffL), png, 29);

					frameImages[i] = Image.createImage(png, 0, dataLength + dataStart + trailer.length);
					// Estimates two bytes per pixel plus 32 bytes of overhead per image.
					memoryUsed += (frameImages[i].getWidth() * frameImages[i].getHeight() << 1) + 32;
				}
			} else {
				cellSizes = new short[frameCount << 1];

				memoryUsed += cellSizes.length << 1;
				for (int i = 0; i < frameCount; i++) {
					readCellSizes(inputStream, i);

					// offset is reused here as the cell area, e.g. 12 by 20 gives 240.
					offset = (0xffff & cellSizes[i << 1]) * (0xffff & cellSizes[(i << 1) + 1]);
					maxCellSize = (offset > maxCellSize) ? offset : maxCellSize;
				}

				rows = inputStream.readByte();
				columns = 0xff & inputStream.readByte();
				bitDepth = 0xff & inputStream.readByte();
				// bitDepth 3 gives 8 shades; bitDepth 0 gives 1.
				shades = bitDepth == 0 ? 1 : 2 << (bitDepth - 1);

				// Two bytes per palette entry, four bits per channel.
				byte[] colorData = new byte[(rows * columns) << 1];
				inputStream.read(colorData);
				memoryUsed += colorData.length;

				colors = new int[rows * columns * shades];

				memoryUsed += colors.length << 2;
				for (int row = 0; row < rows; row++) {
					for (int col = 0, idx = (row * columns) << 1; col < columns; col++, idx += 2) {
						// expand 4-bit channels to 8-bit
						int colorIndex = ((((0xf0 & colorData[idx]) * 17) << 20)
								+ ((0x0f & colorData[idx]) * 17 << 16)
								+ ((0xf0 & colorData[idx + 1]) * 17 << 4)
								+ ((0x0f & colorData[idx + 1]) * 17));
						// Each nibble times 17 spans 0 to 255, giving ARGB with alpha and red from
						// the first byte, green and blue from the second, e.g. 0xF8, 0x3C becomes
						// 0xFF8833CC.
						for (int s = 0; s < shades; s++)
							colors[shades * columns * row + (shades * col + s)] = colorIndex;
					}
				}

				// The total size is stored first and kept as the end sentinel of tileOffsets.
				int tileOffsetTotal = inputStream.readInt();
				tileOffsets = new int[frameCount + 1];
				memoryUsed += tileOffsets.length << 2;
				for (int i = 0; i < frameCount; ++i)
					tileOffsets[i] = inputStream.readInt();
				tileOffsets[frameCount] = tileOffsetTotal;

				tileIndices = new byte[tileOffsetTotal];
				memoryUsed += tileIndices.length;
				for (int i = 0; i < tileOffsetTotal; ++i)
					tileIndices[i] = inputStream.readByte();

				// Each encoded byte carries the run length minus one in its top bitDepth bits and
				// the palette index below, e.g. with bitDepth 3 the byte 0xA3 is a run of 6 of
				// index 3.
				indexShift = (byte)(8 - bitDepth);
				indexMask = 0xFF >>> bitDepth;

				bufferSize = (maxCellSize > bufferSize) ? maxCellSize : bufferSize;

				pixelBuffer = new int[bufferSize];

				memoryUsed += bufferSize << 2;
				// Two slots per palette row and cell, indexed by frameIndex * frameCount +
				// tileIndex.
				cachePlain = new int[frameCount * rows << 1];
				cacheTransformed = new int[frameCount * rows << 1];
				cacheTransforms = new byte[frameCount * rows << 1];
				memoryUsed += (cachePlain.length + cacheTransformed.length << 2) + cacheTransforms.length;

				clearCache();
				System.gc();
			}

			totalMemory += memoryUsed;

			System.out.println(""+memoryUsed+" Total memory:"+totalMemory);
			short tileHardlinkFrames = inputStream.readShort();
			frameStarts = new short[tileHardlinkFrames + 1];
			frameStarts[0] = 0;
			int i;
			for (i = 0; i < tileHardlinkFrames; i++) {
				// Each value is the cumulative part count at the end of frame i; four bytes per
				// part give the byte offset.
				frameStarts[i + 1] = (short)(inputStream.readShort() << 2);
			}

			// After the loop i equals the frame count, so this is the total part data length.
			tileData = new byte[frameStarts[i]];

			inputStream.read(tileData);

			frameBounds = new short[tileHardlinkFrames << 1];
			int j = 0;
			int minX = 0, maxX = 0, minY = 0, maxY = 0, x = 0, w = 0, y = 0, h = 0, tileIndex = 0;
			byte[] tile_temp;
			for (j = 0; j < tileHardlinkFrames; j++) {
				// calculate x offsets
				minX = Integer.MAX_VALUE;
				maxX = Integer.MIN_VALUE;

				for (i = frameStarts[j]; i < frameStarts[j + 1]; i += 4) {
					tile_temp = readTileBytes(i);
					tileIndex = Sprite.extractTileIndex(tile_temp);
					x = Sprite.extractOffsetX(tile_temp);
					w = this.getCellWidth(tileIndex);
					minX = Math.min(minX, x);
					maxX = Math.max(maxX, x + w);
				}

				// Width from the leftmost part edge to the rightmost, e.g. parts at x -4 width 10
				// and x 2 width 6 span -4 to 8, giving 12.
				frameBounds[j << 1] = (short)(maxX - minX);

				// calculate y offsets
				minY = Integer.MAX_VALUE;
				maxY = Integer.MIN_VALUE;

				for (i = frameStarts[j]; i < frameStarts[j + 1]; i += 4) {

					tile_temp = readTileBytes(i);
					tileIndex = Sprite.extractTileIndex(tile_temp);

					y = Sprite.extractOffsetY(tile_temp);
					h = this.getCellHeight(tileIndex);
					minY = Math.min(minY, y);
					maxY = Math.max(maxY, y + h);
				}
				frameBounds[(j << 1) + 1] = (short)(maxY - minY);
			}

			// read frame sequences
			sequenceCount = inputStream.readShort();
			sequenceOffsets = new short[sequenceCount + 1];
			sequenceOffsets[0] = 0;
			for (i = 0; i < sequenceCount; i++) {
				// Each value is the cumulative entry count; two bytes per entry give the byte
				// offset.
				sequenceOffsets[i + 1] = (short)(inputStream.readShort() << 1);
			}

			frameData = new byte[sequenceOffsets[i]];

			inputStream.read(frameData);

			// sum the frame durations of each sequence
			frameDurations = new int[sequenceOffsets.length - 1];
			for (i = 0; i < frameDurations.length; i++) {
				frameDurations[i] = 0;
				// Durations sit in the odd bytes of each two-byte entry and are read unsigned.
				int frameInSequence = (sequenceOffsets[i + 1] - sequenceOffsets[i]) / 2;
				for (j = 0; j < frameInSequence; j++) {
					frameDurations[i] += 0xff & frameData[sequenceOffsets[i] + (j << 1) + 1];
				}
			}

			// read rectangle A
			if ((flags & 0x01) != 0) {
				// Four shorts per frame; rectsA data comes before rectsB data in the stream.
				rectsA = new short[tileHardlinkFrames][4];
				for (i = 0; i < tileHardlinkFrames; i++) {
					rectsA[i][0] = inputStream.readShort();
					rectsA[i][1] = inputStream.readShort();
					rectsA[i][2] = inputStream.readShort();
					rectsA[i][3] = inputStream.readShort();
				}
			}

			// read rectangle B
			if ((flags & 0x02) != 0) {
				rectsB = new short[tileHardlinkFrames][4];
				for (i = 0; i < tileHardlinkFrames; i++) {
					rectsB[i][0] = inputStream.readShort();
					rectsB[i][1] = inputStream.readShort();
					rectsB[i][2] = inputStream.readShort();
					rectsB[i][3] = inputStream.readShort();
				}
			}
			System.gc();
		} catch (Throwable t) {
			// Rethrows the original Throwable without wrapping it.
			throw Sprite.sneakyThrow(t);
		}

	}

	/**
	 * Joins two bytes as a big-endian value, the first being the high byte.
	 */
	private static short readBigEndianShort(final byte[] serial){
		return (short) (
				(0xFF&serial[0])<<8
				|(0xFF&serial[1])
		);
	}

	/**read signed short*/
	private static short readSignedField(final byte[] serial){
		// serial[1] holds two high bits whose bit 1 is the sign of a 10-bit value; if set, XOR
		// with 0xFC fills the upper bits, e.g. {0x00, 2} gives -512 and {0xFF, 3} gives -1.
		final byte extendSign=(byte) (((serial[1]&2)==0)?0:0xff);
		return (short) (((0xff&((byte) (serial[1]^(extendSign&0xfc))))<<8)&0xff<<8&0xff00|(serial[0]&0xff)&0xff);
	}

	// Read the size of one cell from the input stream
	private void readCellSizes(DataInputStream inputStream, int index) throws IOException {
		// 3 bytes: high nibbles of width and height, then their low bytes
		final byte[] serial=new byte[3];
		// Three bytes: the high nibbles of width and height, then their low bytes.
		inputStream.read(serial, 0, 3);
		final short width, height;
		// Sizes are 12 bits, e.g. bytes 0x12, 0x34, 0x56 give width 0x134 (308) and height 0x256
		// (598).
		final byte widthPart=(byte) ((serial[0]>>4)&0xf),
		heightPart=(byte) (serial[0]&0xf);

		width=readBigEndianShort(new byte[]{widthPart,serial[1]});
		height=readBigEndianShort(new byte[]{heightPart,serial[2]});

		cellSizes[index << 1] = width;
		cellSizes[(index << 1) + 1] = height;
	}

	/**
	 * Writes value big-endian into four bytes starting at pos.
	 */
	private static void writeInt(int value, byte[] data, int pos) {
		data[pos] = (byte) (value >> 24);
		data[pos + 1] = (byte) ((value >> 16) & 0xFF);
		data[pos + 2] = (byte) ((value >> 8) & 0xFF);
		data[pos + 3] = (byte) (value & 0xFF);
	}

	// Load the CPS data as format 5 (composite) into this sprite
	private void loadComposite(DataInputStream f) {
		int i;

		// load labels
		try {
			// Each label is a count byte then that many UTF-16 chars naming a resource to load as
			// a child.
			labelCount = f.readByte();
			labels = new String[labelCount];
			children = new Sprite[labelCount];

			for (i = 0; i < labelCount; i++) {
				byte defCharCount = f.readByte();
				char[] defChars = new char[defCharCount];

				for (int j = 0; j < defCharCount; j++) {
					defChars[j] = f.readChar();
				}

				labels[i] = new String(defChars);
				// Children use the same frameIndex and may themselves be composites.
				children[i] = new Sprite(ResourceLoader.getInstance().readResource(labels[i]), frameIndex, true);
			}

			// load children
			int totalChildren = 0;
			groupCount = f.readByte();
			groupSizes = new byte[groupCount];
			f.read(groupSizes);

			for (i = 0; i < groupCount; i++) {
				totalChildren += groupSizes[i];
			}

			childIndices = new byte[totalChildren];
			groupOffsets = new short[totalChildren];

			// Each child reference is a child index byte and a frame number short within that
			// child.
			for (i = 0; i < totalChildren; i++) {
				childIndices[i] = f.readByte();
				groupOffsets[i] = f.readShort();
			}

			// load sequences
			sequenceCount = f.readByte();
			sequenceSizes = new byte[sequenceCount];
			f.read(sequenceSizes);

			int totalFrames = 0;
			for (i = 0; i < sequenceCount; i++) {
				totalFrames += sequenceSizes[i];
			}

			cellData = new short[totalFrames << 1];

			// Each sequence entry is a duration and the group it shows.
			for (i = 0; i < totalFrames; i++) {
				cellData[i << 1] = f.readShort();
				cellData[(i << 1) + 1] = f.readShort();
			}

			// calc group frame starts offset
			groupStarts = new byte[groupCount];
			for (i = 0; i < groupCount; i++) {
				groupStarts[i] = (byte) (i == 0 ? 0 : groupStarts[i - 1] + groupSizes[i - 1]);
			}

			// fill durations for each defined frame
			int frameIndex = 0;
			frameDurations = new int[sequenceCount];

			// calc cell frame starts offset
			cellStarts = new byte[sequenceCount];
			for (i = 0; i < sequenceCount; i++) {
				// sum the durations of the frames in this sequence
				int frameDuration = 0;
				for (int j = 0; j < sequenceSizes[i]; j++) {
					frameDuration += cellData[frameIndex++ << 1];
				}
				frameDurations[i] = frameDuration;
				cellStarts[i] = (i == 0 ? 0 : (byte) (sequenceSizes[i - 1] + cellStarts[i - 1]));
			}
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Draw this sprite on the given graphics wrapper
	public final int drawFrame(Graphics g, int defIndex, long animTime, int dx, int dy, int drawTransform, boolean loop) {
		drawStateA = 0;
		drawStateB = 0;
		drawStateC = 0;

		int frameRef;
		// selectCell returns -1 only for a zero-length sequence, in which case nothing is drawn.
		if ((frameRef = selectCell(defIndex, animTime, loop)) < 0) {
			return -1;
		}

		// draw the frame
		if (format == 5) {
			// For composites frameRef is already a group index; otherwise it is a byte offset into
			// frameData whose byte is the frame number.
			paintCell(g, frameRef, dx, dy, drawTransform);
		} else {
			paintCell(g, frameData[frameRef] & 0xFF, dx, dy, drawTransform);
		}

		// Once a non-looping sequence is past its end the last entry is still drawn but -1 is
		// returned.
		return reachedEnd ? -1 : lastIndex;
	}
/**
 * Returns the index of <code>cellData</code>, or if not in format 5 <code>frameData</code>
 * @param defIndex - frame sequence selector
 * @param animTime - animation time
 * @param loop - if the sequence is expected to be looped, else use the last frame
 * @return the index selected according to the parameters, or <code>-1</code> if the sequence has zero duration
 */
	public final int selectCell(int defIndex, long animTime,
			boolean loop) {
		int cellIndex = 0;
		int defaultFrameIndex = 0;
		long actionDuration = animTime / 10;
		reachedEnd = false;

		// return -1 if the sequence has zero duration
		if (this.frameDurations[defIndex] == 0) {
			return -1;
		}

		if (loop) {
			// E.g. durations 5, 5, 10 (total 20) and animTime 270 give 27 % 20 = 7.
			actionDuration %= this.frameDurations[defIndex];
		} else if (actionDuration >= this.frameDurations[defIndex]) {
			reachedEnd = true;
			actionDuration = this.frameDurations[defIndex];
		}

		// determine the appropriate frame ID which will be rendered from
		// the frame sequence
		int accumulatedTime = 0;
		defaultFrameIndex = 0;
		if (format == 5) {
			// Composite entries are counted from the sequence start in cellData; tile entries are
			// counted within the sequence.
			defaultFrameIndex = cellStarts[defIndex];
		}

		// With the example 7: after the first entry 5 < 7 so the index becomes 1; adding 5 gives
		// 10, which ends the walk at entry 1. An entry covers times up to and including its end.
		while (accumulatedTime < actionDuration) {
			if (format == 5) {
				accumulatedTime += this.cellData[(defaultFrameIndex) << 1];
			} else {
				accumulatedTime += this.frameData[sequenceOffsets[defIndex] + (defaultFrameIndex << 1) + 1] & 0xFF;
			}
			if (accumulatedTime < actionDuration) {
				defaultFrameIndex++;
			}
		}

		lastIndex = defaultFrameIndex;
		cellIndex = (format == 5 ? cellData[(defaultFrameIndex << 1) + 1] : sequenceOffsets[defIndex]
				+ (defaultFrameIndex << 1));

		return cellIndex;
	}

	// Draw the given frame into the given Graphics wrapper
	public final void paintCell(Graphics g, int defaultFrameIndex, int dx, int dy, int drawTransform) {
		// For composites defaultFrameIndex is a group index; otherwise it is a frame number.
		if (format == 5) {
			// draw the child sprite frames of the group
			int lookupFrame = this.groupStarts[defaultFrameIndex];
			for (int i = 0; i < this.groupSizes[defaultFrameIndex]; i++) {
				int frameRef = groupOffsets[lookupFrame + i];
				int defIndex = childIndices[lookupFrame + i];

				// Each child draws at the same offset with the same transform.
				children[defIndex].paintCell(g, frameRef, dx, dy, drawTransform);
			}
		} else {
			long lastDraw = System.currentTimeMillis();
			int spriteX, spriteY;
			for (int partIndex = frameStarts[defaultFrameIndex]; partIndex < frameStarts[defaultFrameIndex + 1]; partIndex += 4) {
				final byte[] tile_temp = readTileBytes(partIndex);

				final short tileIndex=Sprite.extractTileIndex(tile_temp);
				spriteX = Sprite.extractOffsetX(tile_temp);
				spriteY = Sprite.extractOffsetY(tile_temp);

				final int boundsWidth = getCellWidth(tileIndex);
				// Transforms 2, 3, 6 and 7 mirror x as -x - width, e.g. x 3 width 10 becomes -13;
				// 1, 3, 5 and 7 mirror y; 4 to 7 swap x and y.
				if (drawTransform == 2 || drawTransform == 3 || drawTransform == 6 || drawTransform == 7) {
					spriteX = -spriteX - boundsWidth;
				}
				final int boundsHeight = getCellHeight(tileIndex);
				if (drawTransform == 1 || drawTransform == 3 || drawTransform == 5 || drawTransform == 7) {
					spriteY = -spriteY - boundsHeight;
				}
				// The low three bits of a part's first byte are its own transform, combined with
				// drawTransform by XOR below.
				final byte tileFlag = (byte) (tileData[partIndex] & 7);

				if(drawTransform ==5 || drawTransform ==6 ||drawTransform ==7 || drawTransform ==4){
					final int r = spriteX;
					spriteX = spriteY;
					spriteY = r;
				}
				// Parts transformed with 4 to 7 show width and height swapped, so the offset moves
				// by half the difference, e.g. width 10 height 4 gives x + 3, y - 3.
				if (tileFlag == 5 || tileFlag == 6 || tileFlag == 7|| tileFlag == 4) {
					// keep the rotated cell centered
					spriteX += boundsWidth / 2;
					spriteY += boundsHeight / 2;
					final int realW = boundsHeight, realH = boundsWidth;
					spriteX -= realW / 2;
					spriteY -= realH / 2;
				} else if (tileFlag == (byte) 3) {
					if (boundsWidth % 2 != (byte) 0) {spriteX--;}
					if (boundsHeight % 2 != (byte) 0) {spriteY--;}
				}
				// resolve all transformations
				final int resolvedTransform = drawTransform ^ tileFlag;

				// Negative formats draw prebuilt PNG images instead of cached pixels.
				if (format < 0) {
					drawFrameImage(g, tileIndex, dx + spriteX, dy + spriteY, resolvedTransform);
				} else {
					// skip cells without pixel data
					if (tileOffsets[tileIndex] != tileOffsets[tileIndex + 1]) {
						lastDraw = System.currentTimeMillis();
						int defWidth = cellSizes[tileIndex << 1],
							defHeight = cellSizes[(tileIndex << 1) + 1];
						// Same slot layout as loadTiles allocated: the frameIndex row, then the
						// cell.
						int transformIndex = frameIndex * frameCount + tileIndex;
						int bufferOffset;
						byte lastTransform;
						// Each cell keeps one plain copy and one transformed copy; a different
						// transform re-decodes into the transformed copy's offset.
						if (resolvedTransform == 0) {
							bufferOffset = cachePlain[transformIndex];
							lastTransform = 0;
						} else {
							bufferOffset = cacheTransformed[transformIndex];
							lastTransform = cacheTransforms[transformIndex];
						}
						if (bufferOffset == -1 || lastTransform != resolvedTransform) {
							if (bufferOffset == -1) {
								int vWidth = (resolvedTransform == 7 || resolvedTransform == 4 || resolvedTransform == 5 || resolvedTransform == 6) ? defHeight : defWidth;
								// Rounds cacheFill up to a multiple of the drawn width, e.g.
								// cacheFill 25 and width 8 give 32.
								bufferOffset = (cacheFill==0) ? cacheFill : ((cacheFill - 1) / vWidth + 1) * vWidth; // ceil
							}
							// If the cell does not fit, every cached cell is dropped and this one
							// goes at offset 0.
							if (bufferSize - (bufferOffset + (defWidth * defHeight)) < 0) {
								clearCache();
								bufferOffset = 0;
							}
							// remember where the cell is cached
							transformIndex = this.frameCount * this.frameIndex + tileIndex;
							if (resolvedTransform == 0) {
								cachePlain[transformIndex] = bufferOffset;
							} else {
								cacheTransformed[transformIndex] = bufferOffset;
								cacheTransforms[transformIndex] = (byte) resolvedTransform;
							}
							// decode the run-length encoded pixels into the cache
							int ci = bufferOffset;
							// Each encoded byte gives a run length and a palette index, using
							// shade 0 of row frameIndex.
							for (int i = tileOffsets[tileIndex]; i < tileOffsets[tileIndex + 1]; i++) {
								int counting = tileIndices[i];
								int index = (counting & indexMask);
								int runLength = ((0xFF & counting) >>> indexShift) + 1; // unsigned
								int color = this.colors[this.frameIndex * this.shades * this.columns + index * this.shades];
								for (int z = 0; z < runLength; z++) {
									// if no transformation required, shortcut this
									int x = ci - bufferOffset;
									int curIndex;
									if (resolvedTransform == 0) {
										curIndex = ci;
									} else {
										// Source row and column, e.g. width 4 and x 6 give row 1
										// column 2; transform 2 then writes column 1 of row 1.
										int carry = x / defWidth, carryRemainder = x % defWidth;
										int toX = carryRemainder, toY = carry;

										int transformedWidth=defWidth;
										switch ((byte) resolvedTransform) {
										case 1: // flip Y
											toY = defHeight - carry - 1;
											break;
										case 2: // flip X
											toX = defWidth - carryRemainder - 1;
											break;
										case 3: // flip X&Y
											toX = defWidth - carryRemainder - 1;
											toY = defHeight - carry - 1;
											break;
										case 4: // swap axes
											toX = carry;
											toY = carryRemainder;
											// Swapped transforms lay the copy out with defHeight
											// as its row width.
											transformedWidth = defHeight;
											break;
										case 5:
											toX = defHeight - carry - 1;
											toY = carryRemainder;
											transformedWidth = defHeight;
											break;
										case 6:
											toX = carry;
											toY = defWidth - carryRemainder - 1;
											transformedWidth = defHeight;
											break;
										case 7:
											toX = defHeight - carry - 1;
											toY = defWidth - carryRemainder - 1;
											transformedWidth = defHeight;
											break;
										default:
											toX = 0;
											toY = 0;
											System.err.println("unknown tranform");
										}
										curIndex = bufferOffset + toY * transformedWidth + toX;
									}
									pixelBuffer[curIndex] = color;
									ci++;
								}
							}
							// ci ends at bufferOffset plus the cell area, so cacheFill marks the
							// end of the furthest cell written.
							if (ci > cacheFill)
								cacheFill = ci;
						}
						cacheTime += System.currentTimeMillis() - lastDraw;
						lastDraw = System.currentTimeMillis();
						drawBuffer = pixelBuffer;
						copyTime += System.currentTimeMillis() - lastDraw;

						// draw the cached bitmap on this graphics
						lastDraw = System.currentTimeMillis();
						// Transforms 4 to 7 draw with width and height swapped.
						boolean swapSize = !(resolvedTransform != 7 && resolvedTransform != 4 && resolvedTransform != 5 && resolvedTransform != 6);
						int drawWidth = swapSize ? cellSizes[(tileIndex << 1) + 1] : cellSizes[tileIndex << 1], drawHeight = swapSize ? cellSizes[tileIndex << 1]
								: cellSizes[(tileIndex << 1) + 1];
						// The cached copy is drawn with its width as scan length and with alpha
						// processing on.
						g.drawRGB(drawBuffer, bufferOffset, drawWidth, dx + spriteX, dy + spriteY, drawWidth, drawHeight, true);
						drawTime += System.currentTimeMillis() - lastDraw;
					}
				}
			}
		}
	}

	/**
	 * Returns a copy of the four bytes of the part starting at pos.
	 */
	private byte[] readTileBytes(int pos) {
		byte[] tile_temp=new byte[4];
		System.arraycopy(tileData, pos, tile_temp, 0, 4);
		return tile_temp;
	}

	/**
	 * A part's first byte holds index bit 8 in bit 7, x high bits in bits 5 and 6, y high bits in
	 * bits 3 and 4 and the transform in bits 0 to 2; bytes 2 and 3 hold the low bytes of x and y.
	 */
	private static short extractOffsetX(byte[] buffer) {
		final byte offsetXPart=(byte) ((byte)(buffer[0]>>5)&3);
		return readSignedField(new byte[]{buffer[2],offsetXPart});
	}

	private static short extractOffsetY(byte[] buffer) {
		final byte offsetYPart=(byte) ((byte)(buffer[0]>>3)&3);
		return readSignedField(new byte[]{buffer[3],offsetYPart});
	}

	private static short extractTileIndex(byte[] buffer) {
		// Tile indices are 9 bits, 0 to 511.
		final byte indexPart=(byte) ((buffer[0]>>>7)&1);
		return readBigEndianShort(new byte[]{indexPart,buffer[1]});
	}

	/**
	 * Draws a cell from frameImages.
	 */
	private void drawFrameImage(Graphics g, int defaultFrameIndex, int dx, int dy, int drawTransform) {
		Image image = this.frameImages[defaultFrameIndex];
		try {
			// The transform value is passed to drawRegion unchanged.
			if (drawTransform != 0) {
				g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), drawTransform, dx, dy, Graphics.LEFT
						| Graphics.TOP);
			} else {
				g.drawImage(image, dx, dy, Graphics.LEFT | Graphics.TOP);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Return the width of the given cell in pixels
	public final int getCellWidth(int frameIndex) {
		// Read unsigned; the parameter is a cell index and shadows the field.
		return 0xFFFF & cellSizes[(frameIndex << 1)];
	}

	// Return the height of the given cell in pixels
	public final int getCellHeight(int frameIndex) {
		return 0xFFFF & cellSizes[(frameIndex << 1) + 1];
	}

	// Return the bound width of the given frame in pixels
	public final int getBoundsWidth(int frameIndex) {
		// The parameter is a frame number and shadows the field.
		return frameBounds[frameIndex << 1];
	}

	// Return the bound height of the given frame in pixels
	public final int getBoundsHeight(int frameIndex) {
		return frameBounds[(frameIndex << 1) + 1];
	}

	/**
	 * Clears the cache: marks all cached cells as missing and empties the pixel buffer.
	 */
	private void clearCache() {
		// All three cache arrays have the same length.
		final int length = this.cacheTransformed.length;
		for (int i = 0; i < length; i++) {
			this.cachePlain[i]=-1;
			this.cacheTransformed[i] = -1;
			this.cacheTransforms[i] = -1;
		}
		cacheFill = 0;
	}

	/**
	 * Shared by every Sprite instance.
	 */
	private static int[] crcTable;
	private static int totalMemory=0;

/**
 * Casts to an inferred type variable, erased at runtime, so any Throwable leaves without being
 * declared.
 */
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T)t;
}

}
