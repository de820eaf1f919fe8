/*
 * Buffers key presses and releases from the canvas callbacks in a 60-slot ring of event type and
 * character, which a game loop drains with poll; poll copies each event's type into eventType,
 * with 0 for a press and 1 for a release. Number keys become the characters '0' to '9', '*' and
 * '#', and other keys go through Mid.mapKeyCode. The constructor also splits a '^'-separated
 * string into ten character arrays. The public buffer starts out null, and callers assign it.
 */
package game;

import javax.microedition.lcdui.Canvas;

import z.playw.ingenius.Mid;

public final class KeyEventQueue {
	private int lastKey = -1;
	private boolean keysEnabled = true;
	private boolean keyReleaseEnabled = true;
	public boolean hasPending = false;

	private char[][] messages;
	private short readIndex;
	private short writeIndex;
	private byte[] eventTypes;
	private char[] eventChars;
	private char eventChar;
	public byte eventType;

	public StringBuffer buffer;
	private boolean ready = false;
	private int position = 0;
	private int cursor = 0;

	public KeyEventQueue(String messagesStr) {
		parseMessages(messagesStr);
	}

	private void parseMessages(String messagesStr) {
		char[][] rawMessages = new char[10][];
		String[] messageParts = GameCanvas.splitString(messagesStr, '^');
		// Exactly ten slots are filled, and a null part becomes an empty array rather than null.
		for (int i = 0; i < rawMessages.length; i++) {
			String part = null;
			if ((part = messageParts[i]) != null){
				rawMessages[i] = new char[part.length()];
				for (int j = 0; j < part.length(); j++)
					rawMessages[i][j] = part.charAt(j);
			} else {
				rawMessages[i] = new char[0];
			}
		}
		messages = rawMessages;
		writeIndex = readIndex = 0;
		eventTypes = new byte[60];
		eventChars = new char[60];
		hasPending = false;
		ready = false;
		cursor = 0;
		buffer = null;
	}

	/**
	 * Drops every queued event by moving the read index up to the write index.
	 */
	public final synchronized void reset() {
		readIndex = writeIndex;
		hasPending = false;
	}

	public final synchronized char poll() {
		// The '\b' value marks an empty queue, and it is also the value treated as unmapped when
		// keys are enqueued.
		if (!hasPending) return '\b';
		eventType = eventTypes[readIndex];
		eventChar = eventChars[readIndex++];
		if (readIndex == eventChars.length) {
			readIndex = 0;
		}
		// Both indices wrap at 60, so equal indices mean the queue has been drained.
		hasPending = (readIndex != writeIndex);
		return eventChar;
	}

	public final synchronized void keyPressed(int key) {
		if ( !keysEnabled ) return;
		int keyValue;
		if ( (keyValue = keyToDigit(key)) != -1 ) {
			// For example, KEY_STAR yields index 10, which picks '*' from the string.
			enqueue((byte) 0, "0123456789*#".charAt(keyValue));
			return;
		}
		char mapped;
		if ((mapped = Mid.mapKeyCode(key)) != (char) '\b') {
			enqueue((byte) 0, mapped);
		}
	}

	public final synchronized void keyReleased(int key) {
		if (!keyReleaseEnabled) return;
		int keyValue;
		if ( (keyValue = keyToDigit( key )) != -1 ) {
			enqueue((byte) 1, "0123456789*#".charAt(keyValue));
			return;
		}
		char mapped;
		if ((mapped = Mid.mapKeyCode(key)) != (char) '\b') {
			enqueue((byte) 1, mapped);
		}
	}

	private static int keyToDigit(int key) {
		switch (key) {
		case Canvas.KEY_NUM0: return 0;
		case Canvas.KEY_NUM1: return 1;
		case Canvas.KEY_NUM2: return 2;
		case Canvas.KEY_NUM3: return 3;
		case Canvas.KEY_NUM4: return 4;
		case Canvas.KEY_NUM5: return 5;
		case Canvas.KEY_NUM6: return 6;
		case Canvas.KEY_NUM7: return 7;
		case Canvas.KEY_NUM8: return 8;
		case Canvas.KEY_NUM9: return 9;
		case Canvas.KEY_STAR: return 10;
		case Canvas.KEY_POUND: return 11;
		default: return -1;
		}
	}

	private void enqueue(byte type, char keyChar) {
		eventTypes[writeIndex] = type;
		eventChars[writeIndex++] = (char) keyChar;
		if (writeIndex == eventChars.length) {
			writeIndex = 0;
		}
		hasPending = true;
	}
}
