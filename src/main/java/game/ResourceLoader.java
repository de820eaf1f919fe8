package game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {
	private static ResourceLoader instance;

	/**
	 * Lazily creates a single shared instance, with no locking.
	 */
	public static ResourceLoader getInstance() {
		if (instance == null) {
			instance = new ResourceLoader();
		}
		return instance;
	}

	/**
	 * Load image from resource bundle
	 * 
	 * @param name file name
	 * @return image object or null if something went awry
	 */
	public static Image loadImage(String name) {
		try {
			return Image.createImage("/x/" + name);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Read in byte array
	 * 
	 * @param fileName file name
	 * @return byte array or null if something went wrong
	 */
	public final byte[] readResource(String fileName) {
		try {
			// getResourceAsStream gives null for a missing file, so the read throws. That is
			// caught below and the method returns null.
			DataInputStream is = new DataInputStream(getClass()
					.getResourceAsStream("/x/" + fileName));
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Copies the stream 100 bytes at a time until read reports end of stream with -1.
			byte buff[] = new byte[100];
			int count = is.read(buff);
			while (count != -1) {
				bytes.write(buff, 0, count);
				count = is.read(buff);
			}
			is.close();
			return bytes.toByteArray();
		} catch (Exception e) {
			System.out
					.println("Err loading " + fileName + ": " + e.getMessage());
			return null;
		}
	}

}
