/*
 * Rearranges YUV 4:2:0 frames. Semi-planar (interleaved chroma) and planar buffers can each be
 * rotated 180 degrees into a new array, and U and V can be swapped in place for either layout.
 * Rotation reverses the Y plane and then the chroma, and the optional swap exchanges U and V,
 * which shows as red and blue trading places. The index arithmetic assumes an even width and
 * height and a buffer of width*height*3/2 bytes.
 */
package com.mivetec.omcs.core;

class YuvUtils {

    /**
     * YUV420sp 旋转180度
     *
     * @param data        需要转换的数据
     * @param imageWidth  数据的宽度
     * @param imageHeight 数据的高度
     * @param swapRB      是否同时交换U、V
     */
    public static byte[] rotate_YUV420sp_180(byte[] data, int imageWidth, int imageHeight, boolean swapRB) {
        // The output holds width*height*3/2 bytes, so a 4x2 frame gives 8 Y bytes plus 4
        // interleaved chroma bytes, 12 in all.
        byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];
        int i = 0;
        int count = 0;
        // Copying the Y plane backwards rotates it 180 degrees, because reversing a row-major
        // plane flips it both horizontally and vertically.
        for (i = imageWidth * imageHeight - 1; i >= 0; i--) {
            yuv[count] = data[i];
            count++;
        }
        i = imageWidth * imageHeight * 3 / 2 - 1;
        // Chroma is walked backwards two bytes at a time so each U,V pair keeps its order unless
        // swapRB reverses it. For 4x2, i takes 11 then 9, copying pairs (10,11) then (8,9).
        for (i = imageWidth * imageHeight * 3 / 2 - 1; i >= imageWidth
                * imageHeight; i -= 2) {

            if (!swapRB) {
                yuv[count++] = data[i - 1];//U
                yuv[count++] = data[i];//V
            }else{
                yuv[count++] = data[i];//V
                yuv[count++] = data[i - 1];//U
            }
        }
        return yuv;
    }

    /**
     * YUV420p 旋转180度
     *
     * @param src     源数据
     * @param width   源数据对应图片的宽
     * @param height  源数据对应图片的高
     * @param swapRB  是否同时交换U、V
     **/
    public static byte[] rotate_YUV420p_180(byte[] src, int width, int height, boolean swapRB) {
        // The output has the source's length, and every Y, U and V byte is written once in
        // reversed row and column order.
        byte[] des = new byte[src.length];
        int n = 0;//0~width*height Y的位置
        int hw= width / 2;
        int hh = height / 2;
        for (int j = height-1; j >=0; j--) {
            for (int i = width-1; i >=0; i--) {
                des[n++] = src[width *j + i];
            }
        }
        // In the planar layout U starts after the Y plane and is a quarter of its size, with V
        // after it. For 4x2, uOffset is 8 and vOffset is 10.
        int uOffset=width * height;//U的开始位置
        int vOffset=uOffset+width * height /4;//V的开始位置
        for (int j = hh-1; j >=0; j--) {
            for (int i = hw-1; i >=0; i--) {
                if (!swapRB) {
                    des[n++] = src[uOffset + hw * j + i];//U
                }else{
                    des[n++] = src[vOffset + hw * j + i];//交换V到U位置
                }
            }
        }
        for (int j = hh-1; j >=0; j--) {
            for (int i = hw-1; i >=0; i--) {
                if (!swapRB) {
                    des[n++] = src[vOffset + hw * j + i];//V
                }else{
                    des[n++] = src[uOffset + hw * j + i];//交换U到V位置
                }
            }
        }
        return des;
    }


    /**
     * YUV420p 交换U、V平面（R、B互换）
     *
     * @param src     源数据
     * @param width   源数据对应图片的宽
     * @param height  源数据对应图片的高
     */
    public static void swapRB4YUV420p(byte[] src, int width, int height) {
        int n=height * width;//0~width*height Y的位置
        int hw= width / 2;
        int hh = height / 2;
        int uOffset=width * height;//U的开始位置
        int vOffset=uOffset+width * height /4;//V的开始位置
        // Each U byte is exchanged with the V byte at the same offset in its plane, in place, with
        // Y left untouched.
        for (int j = 0; j < hh; j++) {
            for (int i = 0; i < hw; i++) {
                byte u=src[uOffset + hw * j + i];
                byte v=src[vOffset + hw * j + i];
                src[uOffset + hw * j + i]=v;
                src[vOffset + hw * j + i]=u;
            }
        }
    }


    /**
     * 交换R和B：对NV21(YUV420SP)数据，Y之后交错存放的每对U、V字节互换
     *
     * @param yuv    NV21数据，原地修改
     * @param width  图片的宽
     * @param height 图片的高
     */
    public static void swapRB4NV21(byte[] yuv, int width, int height) {
        // Only even rows and even columns touch chroma, so exactly (height/2)*(width/2) pairs
        // after the Y plane are swapped in place. For 4x2 that is 2 pairs, at bytes 8-9 and 10-11.
        int frameSize = width * height;
        int uvindex = frameSize;
        byte u = 0, v = 0, y = 0;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                if (i % 2 == 0 && j % 2 == 0) {
                    int offset_u = uvindex;
                    u = yuv[offset_u];
                    uvindex++;
                    int offset_v = uvindex;
                    v = yuv[offset_v];
                    uvindex++;
                    yuv[offset_u] = v;
                    yuv[offset_v] = u;
                }
            }
        }
    }
}
