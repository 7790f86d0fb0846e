/* Replacement of the Siemens phone API class of this name, which no registry serves:
 * only the members that PuzzlerCanvas calls, on a one bit per pixel view of a MIDP image. */
package com.siemens.mp.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ExtendedImage
{
	private Image image;

	/** wraps a mutable image whose width is a multiple of 8 */
	public ExtendedImage(Image image)
	{
		this.image = image;
	}

	public Image getImage()
	{
		return image;
	}

	/** fills the whole image: 0 white, 1 black */
	public void clear(byte color)
	{
		Graphics g = image.getGraphics();
		g.setColor(color == 0 ? 0xFFFFFF : 0);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
	}

	/** reads the rectangle one bit per pixel, row after row, the leftmost pixel in the highest bit, set for a dark pixel */
	public void getPixelBytes(byte[] pixels, int x, int y, int width, int height)
	{
		int[] rgb = new int[width * height];
		image.getRGB(rgb, 0, width, x, y, width, height);
		for (int i = 0; i < rgb.length; i++)
		{
			int p = rgb[i];
			if (i % 8 == 0)
				pixels[i / 8] = 0;
			if (((p >> 16) & 0xFF) + ((p >> 8) & 0xFF) + (p & 0xFF) < 384)
				pixels[i / 8] |= (byte)(0x80 >> (i % 8));
		}
	}

	/** draws such bits into the rectangle: set bits black, clear bits white */
	public void setPixels(byte[] pixels, int x, int y, int width, int height)
	{
		int[] rgb = new int[width * height];
		for (int i = 0; i < rgb.length; i++)
		{
			rgb[i] = (pixels[i / 8] & (0x80 >> (i % 8))) != 0 ? 0xFF000000 : 0xFFFFFFFF;
		}
		image.getGraphics().drawRGB(rgb, 0, width, x, y, width, height, false);
	}
}
