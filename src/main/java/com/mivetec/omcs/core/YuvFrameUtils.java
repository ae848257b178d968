/*
 * Byte-level transforms on raw YUV 4:2:0 frames, in both the planar layout (Y plane, then U plane,
 * then V plane) and the NV21/NV12 layout (Y plane, then interleaved chroma byte pairs). The
 * helpers rotate frames, swap the two chroma components, mirror left to right and shrink a frame
 * by dropping rows and columns. rotateNv21 builds its rotations from copyPixel and copyChromaPair,
 * where each chroma pair covers a 2x2 block of luma. No method checks that dimensions are even or
 * that buffers are large enough.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.RotateAngle;

class YuvFrameUtils
{
	/**
	 * Returns a new buffer. The Y plane is copied in reverse byte order, then the chroma pairs are
	 * taken from last to first, each pair kept in order unless swapRB crosses it. For a 4x2 frame
	 * this gives Y 7..0, then pair (10,11), then pair (8,9).
	 */
	public static byte[] rotate_YUV420sp_180(byte[] data, int imageWidth, int imageHeight, boolean swapRB)
	{
		byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];
		int i = 0;
		int count = 0;
		for (i = imageWidth * imageHeight - 1; i >= 0; i--)
		{
			yuv[count] = data[i];
			count++;
		}
		i = imageWidth * imageHeight * 3 / 2 - 1;
		for (i = imageWidth * imageHeight * 3 / 2 - 1; i >= imageWidth * imageHeight; i -= 2)
		{
			if (!swapRB)
			{
				yuv[count++] = data[i - 1];
				yuv[count++] = data[i];
			}
			else
			{
				yuv[count++] = data[i];
				yuv[count++] = data[i - 1];
			}
		}
		return yuv;
	}

	/**
	 * The output is as long as src. The Y plane and each quarter-size chroma plane are read back
	 * to front, and swapRB writes the V plane where U was and U where V was.
	 */
	public static byte[] rotate_YUV420p_180(byte[] src, int width, int height, boolean swapRB)
	{
		byte[] des = new byte[src.length];
		int n = 0;
		int hw = width / 2;
		int hh = height / 2;
		for (int j = height - 1; j >= 0; j--)
		{
			for (int i = width - 1; i >= 0; i--)
				des[n++] = src[width * j + i];
		}

		int uOffset = width * height;
		int vOffset = uOffset + width * height / 4;
		for (int j = hh - 1; j >= 0; j--)
		{
			for (int i = hw - 1; i >= 0; i--)
			{
				if (!swapRB)
					des[n++] = src[uOffset + hw * j + i];
				else
					des[n++] = src[vOffset + hw * j + i];
			}
		}
		for (int j = hh - 1; j >= 0; j--)
		{
			for (int i = hw - 1; i >= 0; i--)
			{
				if (!swapRB)
					des[n++] = src[vOffset + hw * j + i];
				else
					des[n++] = src[uOffset + hw * j + i];
			}
		}
		return des;
	}

	public static void swapRB4YUV420p(byte[] src, int width, int height)
	{
		int n = height * width;
		int hw = width / 2;
		int hh = height / 2;
		int uOffset = width * height;
		int vOffset = uOffset + width * height / 4;
		for (int j = 0; j < hh; j++)
		{
			for (int i = 0; i < hw; i++)
			{
				byte u = src[uOffset + hw * j + i];
				byte v = src[vOffset + hw * j + i];
				src[uOffset + hw * j + i] = v;
				src[vOffset + hw * j + i] = u;
			}
		}
	}
	
	public static void swapRB4NV21(byte[] yuv, int width, int height)
	{
		//逐字节交换UV分量，达到NV12和NV21相互转换的效果
		swapRB4NV21(yuv, width, height, false);
	}
	
	/**
	 * Works in place. With leftRight, each Y row swaps column j with width-1-j. Each chroma row
	 * then swaps pair j with its mirror pair while crossing U and V, so with width 8 pairs 0<->3
	 * and 1<->2 trade places: the frame is mirrored and chroma-swapped together.
	 */
	public static void swapRB4NV21(byte[] yuv, int width, int height, boolean leftRight)
	{
		int frameSize = width * height;
		int uvindex = frameSize;
		int yindex = 0;
		byte u=0,v=0,y=0;
		if(leftRight)
		{
			//左右翻转
			for (int i = 0; i < height; i++)
			{
    			for (int j = 0; j < width / 2; j++) 
	    		{
	    			yindex = i * width + j;
	    			byte temp = yuv[yindex];
	    			int offsety = i * width + width - j - 1;
	    			yuv[yindex] = yuv[offsety];
	    			yuv[offsety] = temp;
	    		}
	    	}
			// From here, width counts pairs per chroma row and height counts chroma rows. The row
			// stride width*2 is still the original luma width. These changes are local to this
			// method.
			height /= 2;
			width /=2;
			int offset_u,offset_v,offset_u2,offset_v2;
			byte u2=0,v2=0;
			for (int i = 0; i < height; i++) {
	    		for (int j = 0; j < width / 2; j++) 
	    		{
	    			uvindex = frameSize + i * width*2 + j*2;
	    			offset_u=uvindex;
	    			u = yuv[offset_u];
	    			offset_v=uvindex+1;
	    			v = yuv[offset_v];
	    			
	    			offset_u2=frameSize + (i+1) * width*2 - j*2 - 2;
	    			u2 = yuv[offset_u2];
	    			offset_v2=offset_u2+1;
	    			v2 = yuv[offset_v2];
	    			
	    			yuv[offset_u]=v2;
	    			yuv[offset_v]=u2;
	    			yuv[offset_u2]=v;
	    			yuv[offset_v2]=u;
	    		}
	    	}
		}
		else
		{
			//只交换UV
			for (int i = 0; i < (height/2); i++) {
	    		for (int j = 0; j < width / 2; j++) 
	    		{
	    			int offset_u=uvindex;
	    			u = yuv[offset_u];
	    			uvindex++;
	    			int offset_v=uvindex;
	    			v = yuv[offset_v];
	    			uvindex++;
	    			yuv[offset_u]=v;
	    			yuv[offset_v]=u;
	    		}
	    	}
		}
	}

	/**
	 * Keeps molecular out of every denominator rows and columns. Index i maps to
	 * (i/molecular)*denominator + i%molecular, so with 2 of 3, output rows 0..4 read source rows
	 * 0,1,3,4,6. The chroma pairs use the same mapping. The caller must size the outputs to match,
	 * and the method always returns true.
	 */
	public static boolean YuvReviseSize(byte[] yuv, int width, int height, int molecular, int denominator, int outputWidth, int outputHeight, byte[] result)
	{
		int outputYSize = outputWidth * outputHeight;
		for (int i = 0; i < outputHeight; i++)
		{
			int m = (i / molecular) * denominator + (i % molecular);
			for (int j = 0; j < outputWidth; j++)
			{
				int n = (j / molecular) * denominator + (j % molecular);
				result[outputWidth * i + j] = yuv[width * m + n];
			}
		}

		int startOffsetUV = width * height;
		int outputStartOffsetUV = outputYSize;
		for (int i = 0; i < outputHeight / 2; i++)
		{
			int m = (i / molecular) * denominator + (i % molecular);
			for (int j = 0; j < outputWidth / 2; j++)
			{
				int n = (j / molecular) * denominator + (j % molecular);
				// V
				result[outputStartOffsetUV + (outputWidth / 2 * i + j) * 2] = yuv[startOffsetUV + (width / 2 * m + n) * 2];

				// U
				result[outputStartOffsetUV + (outputWidth / 2 * i + j) * 2 + 1] = yuv[startOffsetUV + (width / 2 * m + n) * 2 + 1];
			}
		}

		return true;
	}
	
	/**
	 * R90 and R270 produce a frame that is height wide and width high. An angle matching none of
	 * the four branches leaves result untouched.
	 */
	public static void rotateNv21(byte[] src, int width, int height, RotateAngle angle, boolean swapRB,boolean leftRight, byte[] result)
	{
		int startOffsetUV = width * height;
		int uvHeight = height / 2;
		
		// R0 changes src itself and then copies result.length bytes from it, so src must be at
		// least that long and stays altered afterwards.
		if(angle == RotateAngle.R0)
		{
			if(swapRB)
			{
				if (leftRight)
					swapRB4NV21(src, width, height, true);
				else
					swapRB4NV21(src, width, height);
			}
			else if (leftRight)
			{
				// Mirrors with the chroma swapped, then swaps it back.
				swapRB4NV21(src, width, height, true);
				swapRB4NV21(src, width, height);
			}

			System.arraycopy(src, 0, result, 0, result.length);
		}
		else if(angle == RotateAngle.R270)
		{
			int resWidth = height;
			int resHeight = width;

			// Destination (row r, col c) reads source (height-1-c, r). For a 4x2 source, output
			// (0,0) comes from source row 1, column 0.
			for (int rowIndex = 0; rowIndex < resHeight; rowIndex++)
			{
				for (int colIndex = 0; colIndex < resWidth; colIndex++)
				{
					copyPixel(result, resWidth, rowIndex, colIndex,
							src, width, height - colIndex - 1, rowIndex,
							leftRight);
				}
			}

			for (int rowIndex = 0; rowIndex < resHeight / 2; rowIndex++)
			{
				for (int colIndex = 0; colIndex < resWidth / 2; colIndex++)
				{
					copyChromaPair(result, resWidth / 2, rowIndex, colIndex,
							src, width / 2, uvHeight - colIndex - 1, rowIndex,
							startOffsetUV, swapRB, leftRight);
				}
			}
		}
		else if(angle == RotateAngle.R180)
		{
			for (int rowIndex = 0; rowIndex < height; rowIndex++)
			{
				for (int colIndex = 0; colIndex < width; colIndex++)
				{
					copyPixel(result, width, rowIndex, colIndex,
							src, width, height - rowIndex - 1, width - colIndex - 1,
							leftRight);
				}
			}

			for (int rowIndex = 0; rowIndex < uvHeight; rowIndex++)
			{
				for (int colIndex = 0; colIndex < width / 2; colIndex++)
				{
					copyChromaPair(result, width / 2, rowIndex, colIndex,
							src, width / 2, uvHeight - rowIndex - 1, width / 2 - colIndex - 1,
							startOffsetUV, swapRB, leftRight);
				}
			}
		}
		else if(angle == RotateAngle.R90)
		{
			// Destination (row r, col c) reads source (c, width-1-r), so output (0,0) comes from
			// the source's top-right pixel.
			for (int rowIndex = 0; rowIndex < width; rowIndex++)
			{
				for (int colIndex = 0; colIndex < height; colIndex++)
				{
					copyPixel(result, height, rowIndex, colIndex,
							src, width, colIndex, width - rowIndex - 1,
							leftRight);
				}
			}

			for (int rowIndex = 0; rowIndex < width / 2; rowIndex++)
			{
				for (int colIndex = 0; colIndex < uvHeight; colIndex++)
				{
					copyChromaPair(result, uvHeight, rowIndex, colIndex,
							src, width / 2, colIndex, width / 2 - rowIndex - 1,
							startOffsetUV, swapRB, leftRight);
				}
			}
		}
	}

	/**
	 * leftRight mirrors the destination column, so the flip is applied to the rotated output.
	 */
	private static void copyPixel(byte[] dst, int dstWidth, int dstRowIndex, int dstColIndex, byte[] src, int srcWidth, int srcRowIndex, int srcColIndex, boolean leftRight)
	{
		int targetColIndex = leftRight ? dstWidth - dstColIndex - 1 : dstColIndex;

		dst[dstRowIndex * dstWidth + targetColIndex + 0] = src[srcRowIndex * srcWidth + srcColIndex + 0];
	}
	
	/**
	 * Widths and columns here count chroma pairs, hence the *2 byte stride. A single startOffsetUV
	 * serves both buffers because rotation keeps width*height unchanged. With swapRB, each pair's
	 * two bytes are written crossed.
	 */
	private static void copyChromaPair(byte[] dst, int dstWidth, int dstRowIndex, int dstColIndex, byte[] src, int srcWidth, int srcRowIndex, int srcColIndex, int startOffsetUV, boolean swapRB, boolean leftRight)
	{
		int targetColIndex = leftRight ? dstWidth - dstColIndex - 1 : dstColIndex;
		

		if (swapRB)
		{
			dst[dstRowIndex * dstWidth * 2 + targetColIndex * 2 + 0 + startOffsetUV] = src[srcRowIndex * srcWidth * 2 + srcColIndex * 2 + 1 + startOffsetUV];
			dst[dstRowIndex * dstWidth * 2 + targetColIndex * 2 + 1 + startOffsetUV] = src[srcRowIndex * srcWidth * 2 + srcColIndex * 2 + 0 + startOffsetUV];
		}
		else
		{
			dst[dstRowIndex * dstWidth * 2 + targetColIndex * 2 + 0 + startOffsetUV] = src[srcRowIndex * srcWidth * 2 + srcColIndex * 2 + 0 + startOffsetUV];
			dst[dstRowIndex * dstWidth * 2 + targetColIndex * 2 + 1 + startOffsetUV] = src[srcRowIndex * srcWidth * 2 + srcColIndex * 2 + 1 + startOffsetUV];
		}
	}
}
