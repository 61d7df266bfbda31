/*
 * Stand-in for the device library's picture side (behind com.valbevan.mobilelogic.Logic):
 * the simulated cameras draw a moving test pattern as YUV420P (I420) planes, and the library's
 * conversions codestream2yuv, yuv2rgb, yuv2rgb565, yuv2rgb32 and rgb2yuv work on them.
 *
 * Codestream of the simulated devices: a 00 00 00 01 start code, one NAL-type byte (0x65 for an
 * I frame, 0x41 for a P frame) and then the frame's I420 planes uncompressed (Y, then U, then V).
 */
package com.valbevan.stubs.devicelib;

import com.valbevan.mobilelogic.LOGIC_AVDECODE;
import com.valbevan.mobilelogic.Logic;

public class TestPattern {

	/* 75% colour bars as Y, U, V: white, yellow, cyan, green, magenta, red, blue */
	private static final int[][] BARS = {
			{180, 128, 128}, {162, 44, 142}, {131, 156, 44}, {112, 72, 58},
			{84, 184, 198}, {65, 100, 212}, {35, 212, 114}};

	/* 3x5 glyphs, rows top to bottom, 3 bits a row */
	private static final String GLYPHS = "0123456789:- ";
	private static final int[] FONT = {
			075557, 022227, 071747, 071717, 055711, 074717, 074757, 071111, 075757, 075717,
			002020, 000700, 000000};

	public static final int HEADER = 5;

	private final int width, height;
	public final byte[] y, u, v;

	public TestPattern(int width, int height) {
		this.width = width;
		this.height = height;
		y = new byte[width * height];
		u = new byte[(width / 2) * (height / 2)];
		v = new byte[(width / 2) * (height / 2)];
	}

	/**
	 * Draws one camera picture into the rectangle: colour bars shifted by pan and stretched by zoom
	 * (percent), a dark band moved by tilt, a white box that moves with the frame number, the
	 * channel number (1-based) at the top and the osd text (digits, ':' and '-') at the bottom.
	 */
	public void drawCamera(int x0, int y0, int w, int h, int channel, long frame, String osd,
			int pan, int tilt, int zoom) {
		int band = Math.max(2, h / 10);
		int bandY = Math.floorMod(h / 2 + tilt, h);
		for (int yy = 0; yy < h; yy++) {
			boolean dark = yy >= bandY && yy < bandY + band;
			for (int xx = 0; xx < w; xx++) {
				if (dark) {
					put(x0 + xx, y0 + yy, 40, 128, 128);
				} else {
					int bar = Math.floorMod((int) ((long) (xx + pan) * 7 * 100 / ((long) w * zoom)), 7);
					put(x0 + xx, y0 + yy, BARS[bar][0], BARS[bar][1], BARS[bar][2]);
				}
			}
		}
		int box = Math.max(4, h / 6);
		int span = Math.max(1, w - box);
		int bx = (int) ((frame * Math.max(2, w / 40)) % (2L * span));
		if (bx >= span) {
			bx = 2 * span - bx;
		}
		fill(x0 + bx, y0 + (h - box) / 2, box, box, 235, 128, 128);
		int scale = Math.max(1, h / 120);
		text(x0 + 2 * scale, y0 + 2 * scale, String.format("%02d", channel + 1), scale);
		text(x0 + 2 * scale, y0 + h - 8 * scale, osd, scale);
	}

	/** Draws the text in white on a black box, each glyph 3x5 pixels times scale. */
	public void text(int x, int yTop, String s, int scale) {
		fill(x - scale, yTop - scale, s.length() * 4 * scale + scale, 7 * scale, 16, 128, 128);
		for (int i = 0; i < s.length(); i++) {
			int g = GLYPHS.indexOf(s.charAt(i));
			int bits = FONT[g < 0 ? GLYPHS.length() - 1 : g];
			for (int row = 0; row < 5; row++) {
				for (int col = 0; col < 3; col++) {
					if ((bits >> ((4 - row) * 3 + (2 - col)) & 1) != 0) {
						fill(x + (i * 4 + col) * scale, yTop + row * scale, scale, scale, 235, 128, 128);
					}
				}
			}
		}
	}

	public void fill(int x, int yTop, int w, int h, int yv, int uv, int vv) {
		for (int yy = Math.max(0, yTop); yy < Math.min(height, yTop + h); yy++) {
			for (int xx = Math.max(0, x); xx < Math.min(width, x + w); xx++) {
				put(xx, yy, yv, uv, vv);
			}
		}
	}

	private void put(int x, int yy, int yv, int uv, int vv) {
		if (x < 0 || yy < 0 || x >= width || yy >= height) {
			return;
		}
		y[yy * width + x] = (byte) yv;
		if ((x & 1) == 0 && (yy & 1) == 0 && x / 2 < width / 2 && yy / 2 < height / 2) {
			int c = (yy / 2) * (width / 2) + x / 2;
			u[c] = (byte) uv;
			v[c] = (byte) vv;
		}
	}

	/** The codestream of this picture (see the file header). */
	public byte[] encode(boolean iFrame) {
		byte[] out = new byte[HEADER + y.length + u.length + v.length];
		out[3] = 1;
		out[4] = (byte) (iFrame ? 0x65 : 0x41);
		System.arraycopy(y, 0, out, HEADER, y.length);
		System.arraycopy(u, 0, out, HEADER + y.length, u.length);
		System.arraycopy(v, 0, out, HEADER + y.length + u.length, v.length);
		return out;
	}

	/** Logic.codestream2yuv: null when the frame is not one of this size. */
	public static LOGIC_AVDECODE decode(byte[] frame, int width, int height) {
		int ySize = width * height;
		int cSize = (width / 2) * (height / 2);
		if (frame == null || width <= 0 || height <= 0 || frame.length != HEADER + ySize + 2 * cSize
				|| frame[0] != 0 || frame[1] != 0 || frame[2] != 0 || frame[3] != 1) {
			return null;
		}
		LOGIC_AVDECODE d = new LOGIC_AVDECODE();
		d.y = new byte[ySize];
		d.u = new byte[cSize];
		d.v = new byte[cSize];
		System.arraycopy(frame, HEADER, d.y, 0, ySize);
		System.arraycopy(frame, HEADER + ySize, d.u, 0, cSize);
		System.arraycopy(frame, HEADER + ySize + cSize, d.v, 0, cSize);
		return d;
	}

	/**
	 * YUV420P to packed pixels, BT.601: bytesPerPixel 4 gives R,G,B,A (the memory order of an
	 * ARGB_8888 Bitmap), 3 gives R,G,B and 2 gives RGB565 little-endian (as an RGB_565 Bitmap).
	 */
	public static byte[] toRgb(byte[] y, byte[] u, byte[] v, int width, int height, int bytesPerPixel) {
		byte[] out = new byte[width * height * bytesPerPixel];
		int cw = width / 2;
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int c = Math.min(j / 2 * cw + i / 2, u.length - 1);
				int yy = ((y[j * width + i] & 0xff) - 16) * 298;
				int uu = (u[c] & 0xff) - 128;
				int vv = (v[c] & 0xff) - 128;
				int r = clamp((yy + 409 * vv + 128) >> 8);
				int g = clamp((yy - 100 * uu - 208 * vv + 128) >> 8);
				int b = clamp((yy + 516 * uu + 128) >> 8);
				int o = (j * width + i) * bytesPerPixel;
				if (bytesPerPixel == 2) {
					int p = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
					out[o] = (byte) p;
					out[o + 1] = (byte) (p >> 8);
				} else {
					out[o] = (byte) r;
					out[o + 1] = (byte) g;
					out[o + 2] = (byte) b;
					if (bytesPerPixel == 4) {
						out[o + 3] = (byte) 255;
					}
				}
			}
		}
		return out;
	}

	/** Logic.yuv2rgb: type is Logic.PIX_FMT_RGBA, PIX_FMT_RGB or PIX_FMT_YUV420P (planes joined). */
	public static byte[] convert(byte[] y, byte[] u, byte[] v, int width, int height, int type) {
		if (type == Logic.PIX_FMT_YUV420P) {
			byte[] out = new byte[y.length + u.length + v.length];
			System.arraycopy(y, 0, out, 0, y.length);
			System.arraycopy(u, 0, out, y.length, u.length);
			System.arraycopy(v, 0, out, y.length + u.length, v.length);
			return out;
		}
		return toRgb(y, u, v, width, height, type == Logic.PIX_FMT_RGBA ? 4 : 3);
	}

	/** Logic.rgb2yuv: packed RGBA (type PIX_FMT_RGBA) or RGB pixels to YUV420P planes joined. */
	public static byte[] fromRgb(byte[] rgb, int width, int height, int type) {
		int bpp = type == Logic.PIX_FMT_RGBA ? 4 : 3;
		int cw = width / 2, ch = height / 2;
		byte[] out = new byte[width * height + 2 * cw * ch];
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int o = (j * width + i) * bpp;
				int r = rgb[o] & 0xff, g = rgb[o + 1] & 0xff, b = rgb[o + 2] & 0xff;
				out[j * width + i] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
				if ((i & 1) == 0 && (j & 1) == 0 && i / 2 < cw && j / 2 < ch) {
					int c = j / 2 * cw + i / 2;
					out[width * height + c] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
					out[width * height + cw * ch + c] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
				}
			}
		}
		return out;
	}

	private static int clamp(int x) {
		return x < 0 ? 0 : (x > 255 ? 255 : x);
	}
}
