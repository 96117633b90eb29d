/*
 * Static drawing and layout helpers for MIDP Graphics: bordered and gradient fills, image tiling
 * and sprite-strip frames, small arrows, word wrapping, point hit tests and hex color parsing.
 * easeScroll keeps its animation progress in static fields between calls and clears them once it
 * returns the full distance, so all callers share one animation. Clip-changing helpers restore the
 * caller's clip before returning.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {
	public static Font largeFont, mediumFont, smallFont, hintFont;
	public static void drawBorder(Graphics g, int x, int y, int w, int h, int style) {
		// Style 0 fills a box with its two top corner pixels left out; styles 1 to 3 fall through,
		// so 1 draws a full top line, the interior and an outline without corners, 2 the interior
		// and outline, and 3 only the outline. Other values draw nothing.
		switch(style) {
		case 0:
			g.fillRect(x+1, y, w-2, 1);
			g.fillRect(x, y+1, 1, h-1);
			g.fillRect(x+w-1, y+1, 1, h-1);
			g.fillRect(x+1, y+1, w-2, h-1);
			return;
		case 1:
			g.fillRect(x, y, w, 1);
		case 2:
			g.fillRect(x+1, y+1, w-2, h-2);
		case 3:
			g.fillRect(x+1, y, w-2, 1);
			g.fillRect(x+1, y+h-1, w-2, 1);
			g.fillRect(x, y+1, 1, h-2);
			g.fillRect(x+w-1, y+1, 1, h-2);
		}
	}
	public static void fillGradient(Graphics g, int x, int y, int w, int h, int startColor, int endColor, boolean vertical) {
		int startR = (startColor >> 16) & 0xff;
		int startG = (startColor >> 8) & 0xff;
		int startB = startColor & 0xff;
		int endR = (endColor >> 16) & 0xff;
		int endG = (endColor >> 8) & 0xff;
		int endB = endColor & 0xff;
		int r = 0;
		int green = 0;
		int b = 0;
		if (vertical) {
			// Step i uses (i + 1)/h, so the last line is exactly endColor; with h 4 and red going
			// 0 to 100 the lines are 25, 50, 75 and 100.
			for (int i = 0; i < h; i++) {
				r = startR + (endR - startR) * (i + 1) / h;
				green = startG + (endG - startG) * (i + 1) / h;
				b = startB + (endB - startB) * (i + 1) / h;
				g.setColor(r, green, b);
				g.fillRect(x, y + i, w, 1);
			}
		} else {
			for (int i = 0; i < w; i++) {
				r = startR + (endR - startR) * (i + 1) / w;
				green = startG + (endG - startG) * (i + 1) / w;
				b = startB + (endB - startB) * (i + 1) / w;
				g.setColor(r, green, b);

				g.fillRect(x + i, y, 1, h);
			}
		}
	}
	public static final Image createBarImage(Image originalImage, int width) {
		// Builds an 8 px wide image of the source's height and fills it by tiling the source.
		Image fullBar = Image.createImage(8, originalImage.getHeight());

		drawTiledImage(fullBar.getGraphics(), 0, 0, fullBar.getWidth(),
				fullBar.getHeight(), originalImage);

		return fullBar;
	}
	public static void drawTiledImage(Graphics g, int x, int y, int w, int h, Image image) {
		if (image == null) {
			return;
		}
		int originalClipX = g.getClipX();
		int originalClipY = g.getClipY();
		int originalClipW = g.getClipWidth();
		int originalClipH = g.getClipHeight();

		g.clipRect(x, y, w, h);

		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();

		int drawY = y;

		// Whole tiles are anchored TOP|LEFT (20) from x; when the width leaves a remainder, one
		// more tile is anchored TOP|RIGHT (24) at x + w. With w 50 and 16 px tiles they start at
		// 0, 16, 32 and 34.
		for (int i = 0; i < h / imageHeight + 1; i++) {
			for (int j = 0; j < w / imageWidth; j++) {
				g.drawImage(image, x + j * imageWidth, drawY, 20);
			}

			if (w % imageWidth != 0) {
				g.drawImage(image, x + w, drawY, 24);
			}

			drawY += imageHeight;
		}

		if (h % imageHeight != 0) {
			for (int j = 0; j < w / imageWidth; j++) {
				g.drawImage(image, x + j * imageWidth, y, 20);
			}
			if (w % imageWidth != 0) {
				g.drawImage(image, x + w, y, 24);
			}
		}

		g.setClip(originalClipX, originalClipY, originalClipW, originalClipH);
	}
	public static void drawArrow(Graphics g, int direction, int x, int y, int color, int width) {
		g.setColor(color);
		// Directions 0 to 3 draw up, down, left and right arrows of rows or columns 1, 3, 5 and 7
		// px long; a negative direction keeps a negative remainder and draws nothing.
		switch(direction%4) {
		case 0:
			for (int i = 0; i < 4; i++) {

				g.fillRect(x - i, y + i, 1 + (i << 1), 1);
			}
			return;
		case 1:
			for (int i = 0; i < 4; i++) {

				g.fillRect(x - i, (y - i) - 1, 1 + (i << 1), 1);
			}
			return;
		case 2:
			for (int i = 0; i < 4; i++) {

				g.fillRect(x + i, y - i, 1, 1 + (i << 1));
			}
			return;
		case 3:
			for (int i = 0; i < 4; i++) {

				g.fillRect((x - i) - 1, y - i, 1, 1 + (i << 1));
			}
		}
		return;
	}
	public static String[] wrapText(String text, Font font, int wrapWidth, int width) {
		// Null text or a negative width gives a one-element array holding the text; empty text
		// gives an empty array.
		if (text == null || wrapWidth < 0 || width < 0) {
			return new String[] {text};
		}
		String[] lines = new String[16];
		int j = 0;
		// Characters in the CJK ideograph range all take the measured width of one such character.
		int ideographWidth = font.charWidth('\u6b63');
		int currentStart = 0;
		int breakAt = 0;
		int currentWidth = 0;
		int offset = 0;
		int length = text.length();
		for (int pos = 0; pos < length; pos++) {
			if (j >= lines.length) {
				String[] tempLines;
				System.arraycopy(lines, 0, tempLines = new String[j + 16], 0, j);
				lines = tempLines;
			}
			char ch;
			int lineStatus;
			if ((ch = text.charAt(pos)) == '\n') {
				lineStatus = 1;
			} else {
				// 非英文字母处可以断行
				if ((ch >= '[' || ch <= '@') && (ch <= '`' || ch >= '{')) {
					breakAt = pos;
				}
				if (ch > '\u4e00' && ch < '\u9fa5') {
					currentWidth += ideographWidth;
				} else {
					currentWidth += font.charWidth(ch);
				}
				int effectiveWidth = 0;
				// Only the first line uses wrapWidth, and only when it is positive; later lines
				// use width.
				if (j < 1 && wrapWidth > 0) {
					effectiveWidth = wrapWidth;
				} else {
					effectiveWidth = width;
				}
				// A character wider than the whole line stays on it, so each line takes at least one.
				if (currentWidth > effectiveWidth && pos > currentStart) {
					// With width 30 and 6 px characters, "ab cd ef" overflows at the space at 5,
					// which is the break point, so the line is "ab cd" and the space begins the
					// next. "ab cdef" overflows at e with the last break at 2, so the line is "ab
					// " including the space, and scanning resumes at 3.
					if (pos == breakAt) {
						lineStatus = 2;
					} else if (breakAt == currentStart) {
						lineStatus = 3;
					} else {
						lineStatus = 4;
					}
				} else {
					if (pos < text.length() - 1) {
						continue;
					}
					lineStatus = 5;
				}
			}
			int lineStart = 0;
			int lineEnd = 0;
			if (lineStatus == 1) {
				lineStart = currentStart;
				lineEnd = pos;
				currentStart = breakAt = pos + 1;
			} else if (lineStatus == 2) {
				lineStart = currentStart;
				lineEnd = pos;
				currentStart = pos;
				breakAt = pos;
				pos--;
			} else if (lineStatus == 3) {
				lineStart = currentStart;
				lineEnd = pos;
				currentStart = pos;
				breakAt = pos;
				pos--;
			} else if (lineStatus == 4) {
				lineStart = currentStart;
				lineEnd = breakAt + 1;
				pos = breakAt;
				currentStart = breakAt = breakAt + 1;
			} else if (lineStatus == 5) {
				lineStart = currentStart;
				lineEnd = text.length();
			}
			lines[j++] = text.substring(lineStart, lineEnd);
			if (lineStatus != 5) {
				currentWidth = 0;
			}
		}
		// The array starts at 16 slots and grows by 16; it is trimmed to the lines actually found.
		if (j < lines.length) {
			String[] trimmed;
			System.arraycopy(lines, 0, trimmed = new String[j], 0, j);
			lines = trimmed;
		}
		return lines;
	}
	/**
	 * Edges count as inside on all four sides, so with originX 10 and width 80 both x 10 and x 90
	 * hit.
	 */
	public static boolean containsPoint(int x, int y, int originX, int originY, int width, int height) {
		if(x<originX)return false;
		if(x>originX+width)return false;
		if(y<originY)return false;
		if(y>originY+height)return false;
		return true;
	}
	public static Image createGradientImage(int width, int height, int startColor, int endColor, boolean mirror) {
		Image gradientImage = Image.createImage(width, height);
		// The gradient always runs top to bottom.
		fillGradient(gradientImage.getGraphics(), 0, 0, width, height,
				startColor, endColor, true);
		return gradientImage;
	}
	private static int velocity, decel, frameCount, duration;
	/**
	 * Returns the step for the current frame: velocity starts at 2 * distance / duration and drops
	 * by decel each frame. Distance 100 over 10 frames gives velocity 20 and decel -2, so the
	 * steps are 19, 17, 15 down to 1, which add to 100.
	 */
	public static final int easeScroll(int totalDistance, int totalTime) {
		if(Application.a.effectsOff) {
			Application.a.effects = false;
			return totalDistance;
		}
		if (totalTime <= 0) {
	            duration=5;
		} else if (duration == 0) {
	            duration=totalTime;
		}
		boolean initialized = false;
		// A call whose distance needs a faster start than the current velocity re-seeds velocity
		// and decel while frameCount keeps counting.
		if (velocity == 0 || Math.abs(totalDistance * 2 / duration) > Math.abs(velocity)) {
			velocity = totalDistance * 2 / duration;
			initialized = true;
		}
		if (initialized) {
			// When |velocity| is below duration, decel would truncate to 0, so duration shrinks to
			// |velocity|: velocity 3 over 10 frames becomes 3 frames with decel -1. Velocity 0
			// gives one frame that returns the distance.
			if (velocity / duration == 0) {
				if(velocity==0) {
					duration=1;
				}else {
					duration=Math.abs(velocity);
				}
			}
			decel = -velocity / duration;
		}
		frameCount++;
		int currentDistance = velocity + (2 * frameCount - 1) * decel / 2;
		if (frameCount >= duration || totalDistance == currentDistance) {
			velocity = 0;
			decel = 0;
			frameCount = 0;
			duration=0;
			return totalDistance;
		}
	    // A step larger in size than the whole distance ends the animation and returns the
	    // distance itself.
	    if(currentDistance!=0 && totalDistance/currentDistance==0) {
			velocity = 0;
			decel = 0;
			frameCount = 0;
			duration=0;
			return totalDistance;	
	    }
		return currentDistance;
	}
	public static final int parseHexColor(String color) {
		// Null, empty or unparsable input gives 0, and a leading 0x or 0X is dropped. "0xFF8800"
		// gives 0xFF8800, while an eight-digit value such as "FF000000" exceeds int and also gives
		// 0.
		if (color == null || color.length() == 0) {
			return 0;
		}
		int parsedColor = 0;

		String cleanColor = color.trim();
		try {
			if (cleanColor.toLowerCase().startsWith("0x")) {
				cleanColor = cleanColor.substring(2);
			}

			parsedColor = Integer.parseInt(cleanColor, 16);
		} catch (Exception e) {
		}

		return parsedColor;
	}
	public static Image createFrameImage(Image image, int frameCount, int index, boolean preserveSize) {
		// Frames lie side by side, each image width / frameCount wide, and the chosen one is
		// copied into a new image of that size.
		int frameWidth = image.getWidth() / frameCount;
		int frameHeight = image.getHeight();
		Image imageChunk = Image.createImage(frameWidth, frameHeight);
		drawFrame(imageChunk.getGraphics(), image, 0, 0, frameWidth, frameHeight, index, frameCount, true);

		return imageChunk;
	}
	/**
	 * With horizontal true the frames sit side by side, otherwise they are stacked. The chosen
	 * frame is centered and clipped, and the clip is restored.
	 */
	public static void drawFrame(Graphics g, Image image, int originX, int originY, int width, int height, int index, int frameCount, boolean horizontal) {
		if (image == null) {
			return;
		}
		int offsetX = 0;
		int offsetY = 0;
		int imageWidth = 0;
		int imageHeight = 0;
		if (horizontal) {
			imageWidth = image.getWidth() / frameCount;
			imageHeight = image.getHeight();
				offsetX = index;
		} else {
			imageWidth = image.getWidth();
			imageHeight = image.getHeight() / frameCount;
			offsetY = index;
		}

		int originalClipX = g.getClipX();
		int originalClipY = g.getClipY();
		int originalClipW = g.getClipWidth();
		int originalClipH = g.getClipHeight();

		g.clipRect(originX, originY, width, height);

		// Shifting left by index frames brings the chosen frame under the clip: a 64 px strip of 4
		// frames at index 2 with width 16 is drawn at originX - 32, showing pixels 32 to 47.
		g.drawImage(image,
				originX - offsetX * imageWidth + (width - imageWidth >> 1),
				originY - offsetY * imageHeight
						+ (height - imageHeight >> 1), Graphics.TOP | Graphics.LEFT);

		g.setClip(originalClipX, originalClipY, originalClipW, originalClipH);
	}
}
