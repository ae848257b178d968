/*
 * Turns camera preview frames into the outgoing video stream: onPreviewFrame rotates each NV21
 * frame into rotateBuffer, hands a red/blue-swapped copy to the listener, and passes the frame to
 * dispatchData, which feeds the VideoEncodeThread either at full size or after shrinking it into
 * reviseBuffer. onImageCaptured is the matching entry for frames from a custom capturer, which may
 * already be H.264. When automatic output sizing is on, guest window widths collected by
 * addGuestWindowSize feed a once-a-second timer. That timer picks one of four size fractions and
 * restarts the encoder at that size, setting resizing so frame callbacks drop frames meanwhile. A
 * second timer serves pending key-frame requests on a ten-second tick.
 */
package com.mivetec.omcs.core;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.Log;
import android.util.Size;

import com.mivetec.omcs.IDeviceListener;
import com.mivetec.omcs.MultimediaDeviceType;
import com.mivetec.omcs.RotateAngle;
import com.mivetec.omcs.VideoDataType;
import com.mivetec.omcs.communicate.core.Basic.EngineFactory;
import com.mivetec.omcs.proto.CameraInfoContract;
import com.mivetec.omcs.utils.ObjectManager;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

class CameraPreviewHandler implements Camera.PreviewCallback {
    private static final String TAG = "CameraPreviewCallBack";

    private VideoSizeFraction currentFraction = null;

    private IDeviceListener listener;
    /**
     * Milliseconds between frames, recomputed in configure as 1000 / frameRate with integer
     * division, so 25 fps gives 40 and 30 fps gives 33.
     */
    private int frameInterval = 80;
    long lastTime = 0;
    private VideoEncodeThread encoder;
    /**
     * Multiplies each fraction's width when it is compared with the widest guest window in
     * getOutputSize; at 1.0 the widths are compared as they are.
     */
    private float scaleFactor = 1.0f;
    private Size cameraCaptureSize = new Size(0, 0);
    private RotateAngle rotateAngle = RotateAngle.R0;
    private boolean rotationEnabled = true;
    /**
     * Size the encoder is currently set up for; for the system camera at 90 or 270 degrees it
     * holds the fraction size with width and height swapped, and in auto mode it stays null until
     * the timer first resizes.
     */
    private Size outputSize;

    public Size getCameraCaptureSize() {
        return cameraCaptureSize;
    }

    public Size getOutputingSize() {
        return outputSize;
    }

    // 分数代表 分子/分母
    private VideoSizeFraction[] sizeFractions = new VideoSizeFraction[]
            {
                    new VideoSizeFraction(1, 1),
                    new VideoSizeFraction(3, 4),
                    new VideoSizeFraction(1, 2),
                    new VideoSizeFraction(1, 4)
            };
    /**
     * One NV21 frame of the capture size, width*height*3/2 bytes (640x480 gives 460800);
     * onPreviewFrame rotates into it, and onImageCaptured replaces it with the caller's array.
     */
    private byte[] rotateBuffer;
    /**
     * Target of YuvReviseSize, sized in NV21 layout for the current outputSize.
     */
    private byte[] reviseBuffer;
    private byte[] swapBuffer;
    private Timer timer;
    private Timer forceKeyFrameTimer;
    /**
     * Written by the resize timer's thread and read by the frame callbacks; both entry points and
     * dispatchData drop frames while it is true.
     */
    private volatile       Boolean               resizing         = false;
    /**
     * Fraction sizes are rounded down to a multiple of this.
     */
    private                int                   alignment        = 8;

    private boolean                     isCustomizeCamera     = false;
    private VideoDataType               dataType              = VideoDataType.NV21;

    private boolean isSwapped = false;

    /**
     * System-camera constructor: rotateAngle must be set before configure, which derives isSwapped
     * and the reference size from it.
     */
    public CameraPreviewHandler(int _width, int _height, RotateAngle rotateAngle) {
        this.rotateAngle = rotateAngle;
        configure(_width, _height);
    }

    /**
     * Custom-capturer constructor: rotateAngle stays R0, so isSwapped is false and all sizes are
     * taken unrotated.
     */
    public CameraPreviewHandler(int _width, int _height, boolean _isCustomizeCamera, VideoDataType dataType) {
        this.isCustomizeCamera = _isCustomizeCamera;
        this.dataType = dataType;
        configure(_width, _height);
    }

    private void configure(int _width, int _height) {
        guestWindowSizes.clear();
        cameraCaptureSize = new Size(_width, _height);
        // A quarter turn swaps the axes, so the reference size that guest windows are measured
        // against is the capture size transposed, e.g. 640x480 at R90 gives 480x640.
        isSwapped = rotateAngle == RotateAngle.R90 || rotateAngle == RotateAngle.R270;
        refCapture_W = isSwapped ? (float) cameraCaptureSize.getHeight() : (float) cameraCaptureSize.getWidth();
        refCapture_H = isSwapped ? (float) cameraCaptureSize.getWidth() : (float) cameraCaptureSize.getHeight();
        // Guest windows are measured against the reference size, so they are loaded after it.
        loadGuestWindows();

        frameInterval = 1000 / MediaConfig.getInstance().frameRate;

        rotateBuffer = new byte[(cameraCaptureSize.getWidth() * cameraCaptureSize.getHeight()) * 3 / 2];

        // Fixed-size mode: the encoder starts at once at the full, possibly transposed, capture
        // size and neither timer is created.
        if (!MediaConfig.getInstance().autoAdjustCameraOutputSize) {
            outputSize = computeOutputSize(_width, _height, rotateAngle);
            changeOutputSize(outputSize);
            return;
        }

        reviseBuffer = new byte[(cameraCaptureSize.getWidth() * cameraCaptureSize.getHeight()) * 3 / 2];

        // Each fraction is applied to the capture width and height and rounded down to a multiple
        // of alignment, e.g. 1280x720 at 3/4 gives 960x540, stored as 960x536.
        for (int i = 0; i < sizeFractions.length; i++) {
            int width = sizeFractions[i].Numerator * _width / sizeFractions[i].Denominator;
            int height = sizeFractions[i].Numerator * _height / sizeFractions[i].Denominator;
            sizeFractions[i].VideoSize = new Size(width / alignment * alignment, height / alignment * alignment);
        }

        // Daemon timer, first run after 100 ms and then each second; windowChanged starts true, so
        // the first run sets currentFraction, without which dispatchData drops every frame.
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!windowChanged) return;
                if (new Date().getTime() - lastGuestConnectTime < 5000) return; // 有 new Guest 加进来, 不适合修改外发图像大小
                // The change is consumed before the capturer check below, so a run skipped there
                // is not retried until the windows change again.
                windowChanged = false;
                if (MultimediaManagerImpl.getInstance().isUseCustomizeCameraCapturer() && !isCustomizeCamera)
                    return;

                VideoSizeFraction fraction = getOutputSize();
                Log.i("fraction, ", String.format("%d,%d", fraction.VideoSize.getWidth(), fraction.VideoSize.getHeight()));

                if (fraction == null || fraction.VideoSize == null)
                    return;

                // For a custom camera the same-size check comes before forceReset, so a forced
                // reset takes effect there only when the size differs; otherwise outputSize is
                // turned back to fraction orientation and compared, and a null outputSize becomes
                // 0x0 so the first run always proceeds.
                if (isCustomizeCamera && fraction.VideoSize.equals(outputSize))
                    return;
                else if (forceReset) {
                    // a forced reset skips the same-size check once
                    forceReset = false;
                } else if (!isCustomizeCamera) {
                    Size rotatedSize = rotateSize(outputSize, rotateAngle);
                    if (rotatedSize.equals(fraction.VideoSize)) {
                        return;
                    }
                }

                // Frames are refused while the encoder is rebuilt and reviseBuffer replaced; the
                // 50 ms pause gives a dispatch already in progress time to finish with the old
                // buffer.
                resizing = true;
                currentFraction = fraction;
                outputSize = computeOutputSize(fraction.VideoSize.getWidth(), fraction.VideoSize.getHeight(), rotateAngle);
                reviseBuffer = new byte[(outputSize.getWidth() * outputSize.getHeight()) * 3 / 2];
                changeOutputSize(outputSize); // 要等新的输出尺寸设置完再变更图片大小

                try {
                    Thread.sleep(50); // 等待转码结束
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                resizing = false;
            }
        }, 100, 1000);

        // Requests from onForceIFrameNotify are coalesced: several within one ten-second tick lead
        // to a single forceKeyFrame call.
        forceKeyFrameTimer = new Timer("forceKeyFrameTimer", true);
        forceKeyFrameTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (keyFramePending) {
                    forceKeyFrame();
                    keyFramePending = false;
                }
            }
        }, 0, 10000);

    }

    /**
     * Starts the five-second span during which the resize timer holds off.
     */
    public void newGuestConnect() {
        lastGuestConnectTime = new Date().getTime();
    }

    /**
     * Custom cameras get the size as given; otherwise 90 or 270 degrees swaps width and height,
     * e.g. 480x360 at R90 becomes 360x480.
     */
    private Size computeOutputSize(int width, int height, RotateAngle angle) {
        if (isCustomizeCamera)
            return new Size(width, height);

        if (angle == RotateAngle.R90 || angle == RotateAngle.R270) {
            return new Size(height, width);
        }
        return new Size(width, height);
    }

    /**
     * Same transposition as computeOutputSize, used to compare outputSize with a fraction size;
     * null yields 0x0 so the comparison fails instead of throwing.
     */
    private Size rotateSize(Size size, RotateAngle angle) {
        if (size == null) {
            return new Size(0,0);
        }

        if (isCustomizeCamera)
            return size;

        if (angle == RotateAngle.R90 || angle == RotateAngle.R270) {
            return new Size(size.getHeight(), size.getWidth());
        }
        return size;
    }

    /**
     * Starts true so the timer's first run picks a size even with no guests; set again whenever
     * the window set changes or a reset is requested.
     */
    private boolean windowChanged = true;
    private volatile boolean        keyFramePending              = false;
    private long lastGuestConnectTime = 0;

    public void setGuestWindowChanged(boolean windowChanged) {
        this.windowChanged = windowChanged;
    }

    private boolean forceReset = false;

    /**
     * Without auto sizing the encoder is restarted at once at the same size; with it the restart
     * waits for the next timer run, and forceReset lets that run pass the same-size check.
     */
    public void resetOutputSize() {
        if (!MediaConfig.getInstance().autoAdjustCameraOutputSize) {
            changeOutputSize(outputSize);
            return;
        }

        forceReset = true;
        windowChanged = true;
    }

    /**
     * Rebuilds guestWindowSizes from GuestManager's current windows, converting each through
     * addGuestWindowSize.
     */
    private void loadGuestWindows() {
        List<String> guestIDs = GuestManager.getSingleton().getGuestWindowList();
        for (String guestID : guestIDs) {
            addGuestWindowSize(guestID, GuestManager.getSingleton().getGuestWindowSize(guestID));
        }
    }

    private ObjectManager<String, Integer> guestWindowSizes = new ObjectManager<>();
    float refCapture_W = 0.0f, refCapture_H = 0.0f;

    /**
     * Stores per guest the capture width the window needs: when the height ratio is at least the
     * width ratio the window's own side is stored, otherwise the capture width scaled by the
     * height ratio. Unswapped 640x480 examples: a 320x480 window gives ratios 0.5 and 1.0 and
     * stores 320; a 640x240 window gives 1.0 and 0.5 and stores 640*0.5 = 320. Null or zero-sized
     * windows are ignored without marking a change.
     */
    public void addGuestWindowSize(String guestID, Size size) {
        if ((size == null) || (size.getWidth() == 0) || (size.getHeight() == 0))
            return;

        float wCoef = (float) size.getWidth() / refCapture_W;
        float hCoef = (float) size.getHeight() / refCapture_H;
        int width = 0;
        // 如果高度系数 >= 宽度系数，则画面缩小的时候高度先到达边界
        if (hCoef >= wCoef) {
            width = isSwapped ? size.getHeight() : size.getWidth();
        } else {
            width = (int)(isSwapped ? ((float)cameraCaptureSize.getHeight() * hCoef) : ((float)cameraCaptureSize.getWidth() * hCoef));
        }

        guestWindowSizes.add(guestID, width);
        windowChanged = true;
    }

    public void removeGuestWindowSize(String guestID) {
        guestWindowSizes.remove(guestID);
        windowChanged = true;
    }

    /**
     * Takes the widest stored width and walks the fractions from smallest to largest, returning
     * the first whose width times scaleFactor reaches it; with fraction widths 640/480/320/160 and
     * a widest window of 300 the 1/2 fraction (320) wins. No windows, or one wider than every
     * fraction, yields a fresh 1/1 fraction of the capture size. Relies on fraction sizes that
     * configure fills in only in auto mode.
     */
    public VideoSizeFraction getOutputSize() {
        int maxWidth = 0;
        for (int tmp : guestWindowSizes.getAll()) {
            if (tmp > maxWidth)
                maxWidth = tmp;
        }

        if (maxWidth > 0) {
            for (int i = sizeFractions.length - 1; i >= 0; i--) {
                if (sizeFractions[i].VideoSize.getWidth() * scaleFactor >= maxWidth)
                    return sizeFractions[i];
            }
        }

        return new VideoSizeFraction(1, 1, cameraCaptureSize);
    }

    public void setIDeviceListener(IDeviceListener listener) {
        this.listener = listener;
    }

    /**
     * Only marks a request; forceKeyFrameTimer acts on it at its next tick, and that timer exists
     * only in auto mode.
     */
    public void onForceIFrameNotify() {
        keyFramePending = true;
    }

    public void forceKeyFrame() {
        if (encoder != null) {
            encoder.forceKeyFrame();
        }
    }

    /**
     * Stops the current encoder first; for the system camera while a custom capturer is active it
     * returns there, leaving the stopped encoder in place. Otherwise peers are told the new size
     * when the manager is available, and a new encoder starts at that size and the configured
     * frame rate.
     */
    public void changeOutputSize(Size outputSize) {
        if (encoder != null) {
            encoder.stop();
        }

        if (!isCustomizeCamera && MultimediaManagerImpl.getInstance().isUseCustomizeCameraCapturer()) return;

        if (MultimediaManagerImpl.getInstance().isAvailable()) {
            CameraInfoContract proto = new CameraInfoContract(MediaConfig.getInstance().outputVideo, outputSize.getWidth(),
                    outputSize.getHeight());
            MultimediaSender.Notify(MultimediaDeviceType.Camera, NotifyCodes.NOTIFY_NONE, proto.toBytes());
            Log.d(TAG, String.format("通知修改VideoSizeChanged, width:%d , height:%d", outputSize.getWidth(), outputSize.getHeight()));
        }

        encoder = new VideoEncodeThread(outputSize.getWidth(), outputSize.getHeight(), MediaConfig.getInstance().frameRate, true);
        encoder.start();
    }

    public void onPreviewFrame(byte[] data, Camera camera) {
        if (data == null || data.length <= 0 || resizing) return;
        try {
            if (MultimediaManagerImpl.getInstance().isUseCustomizeCameraCapturer()) return;

            boolean canOutputVideo = GuestManager.getSingleton().CanOutputVideo();
            // Output needs outputVideo on and either GuestManager allowing output or the camera
            // set to run always; && binds tighter than ||.
            if (!MediaConfig.getInstance().outputVideo || !canOutputVideo &&
                    !MultimediaManagerImpl.getInstance().getIsRunCameraAlways()) return;

            List<String> guests = GuestManager.getSingleton().getGuests(MultimediaDeviceType.Camera);
            // With no local listener and no camera guests there is nothing to feed, so the frame
            // is neither rotated nor encoded.
            if (listener == null && (guests == null || guests.size() == 0)) {
                lastTime = System.currentTimeMillis();

                return;
            }


            RotateAngle angle = rotateAngle;

            boolean isBackCamera = MediaConfig.getInstance().isBackCamera();
            // Rotates by rotateAngle into rotateBuffer, passing whether this is the front camera;
            // the result has the capture size transposed at R90 or R270.
            YuvFrameUtils.rotateNv21(data, cameraCaptureSize.getWidth(),
                    cameraCaptureSize.getHeight(), angle, true, !isBackCamera,
                    rotateBuffer);

            if (listener != null) {
                // The listener gets its own copy with red and blue swapped, so rotateBuffer keeps
                // the order dispatchData hands to the encoder.
                swapBuffer = rotateBuffer.clone();
                YuvFrameUtils.swapRB4NV21(swapBuffer, cameraCaptureSize.getWidth(), cameraCaptureSize.getHeight());
                listener.onCameraData(swapBuffer);
            }

            // While the send channel reports busy the frame is dropped rather than queued.
            if (guests != null && guests.size() > 0 && !EngineFactory.getSingleton().channelIsBusy()) {
                Size originalSize = rotateSize(cameraCaptureSize, rotateAngle);
                dispatchData(rotateBuffer, originalSize);
            }

            lastTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean firstFrame = true;

    /**
     * Compresses the whole NV21 frame at quality 100; returns null if closing the stream throws.
     */
    private byte[] encodeJpeg(byte[] nv21Data, int width, int height) {
        ByteArrayOutputStream baos = null;
        try {
            YuvImage yuvImage = new YuvImage(nv21Data, ImageFormat.NV21, width, height, null);
            baos = new ByteArrayOutputStream();
            yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, baos);
            byte[] buffer = baos.toByteArray();
            baos.close();
            return buffer;
        }
        catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes data under /sdcard/sample/file/, creating missing directories and replacing any file
     * of the same name; failures are only printed.
     */
    private void saveToFile(byte[] data, String fileName) {
        fileName = "/sdcard/sample/file/" + fileName;
        String fileCatalogPath = getFileDirectory(fileName);
        File path = new File(fileCatalogPath);
        if (!path.exists()) {
            path.mkdirs();
        }
        File file = new File(fileCatalogPath, getFileNameNoPath(fileName));

        BufferedOutputStream bufferedOutputStream = null;
        FileOutputStream fileOutputStream = null;
        try
        {
            if (file.exists())
            {
                file.delete();
            }

            file.createNewFile();
            fileOutputStream = new FileOutputStream(file);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            bufferedOutputStream.write(data);
            bufferedOutputStream.flush();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (fileOutputStream != null)
            {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (bufferedOutputStream != null)
            {
                try {
                    bufferedOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void ensureDirectoryExist(String filePath)
    {
        String dir = getFileDirectory(filePath);
        File file = new File(dir);
        if (!file.exists())
        {
            file.mkdirs();
        }
    }

    /**
     * Returns the text up to and including the last separator, e.g. "/a/b/c.jpg" gives "/a/b/";
     * with no separator the whole string comes back, so ensureDirectoryExist treats a bare name as
     * a directory.
     */
    public static String getFileDirectory(String filePath)
    {
        if (filePath.contains(String.valueOf(File.separatorChar)))
        {
            return filePath.substring(0, filePath.lastIndexOf(File.separatorChar) + 1);
        }
        return filePath;
    }

    /**
     * Returns the text after the last separator, e.g. "c.jpg" from "/a/b/c.jpg"; split drops
     * trailing empty pieces, so "/a/b/" yields "b".
     */
    public static String getFileNameNoPath(String filePath)
    {
        String[] ary;
        if (filePath.contains(String.valueOf(File.separatorChar)))
        {
            ary = filePath.split(String.valueOf(File.separatorChar));
            return ary[ary.length - 1];
        }
        return filePath;
    }

    /**
     * Entry for custom-capturer frames: the listener gets the data unchanged, and camera guests
     * get it either as an already-encoded H.264 frame or as NV21 at the capture size, unrotated.
     */
    public void onImageCaptured(byte[] data) {
        if (data == null || data.length <= 0 || resizing) return;
        try {
            boolean canOutputVideo = GuestManager.getSingleton().CanOutputVideo();
            if (MediaConfig.getInstance().outputVideo && (canOutputVideo ||
                    MultimediaManagerImpl.getInstance().getIsRunCameraAlways())) {
                if (listener != null) { listener.onCameraData(data); }

                List<String> guests = GuestManager.getSingleton().getGuests(MultimediaDeviceType.Camera);
                if (guests != null && guests.size() > 0 && !EngineFactory.getSingleton().channelIsBusy()) {

                    if (dataType == VideoDataType.H264) {
                        // With a four-byte start code the NAL header is byte 4; its low five bits
                        // give the unit type, and type 5 (an IDR picture) is marked as a key
                        // frame.
                        int nalu_type = ((int)data[4] & 0x1F);
                        boolean keyFrame = nalu_type == 0x05;

                        encoder.onEncodedFrame(data, keyFrame);
                    } else if (dataType == VideoDataType.NV21) {
                        // rotateBuffer now refers to the caller's array rather than the one
                        // configure allocated.
                        rotateBuffer = data;
                        dispatchData(rotateBuffer, cameraCaptureSize);
                    }
                }

                lastTime = System.currentTimeMillis();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dispatchData(byte[] rotateNv21Data, Size originalSize) {
        // 不使用鼠标捕获功能时, 直接把数据发走
        if (!MediaConfig.getInstance().autoAdjustCameraOutputSize) {
            encoder.putData(rotateNv21Data); // NV21
            return;
        }

        // Read once since the timer thread may replace it; until the first resize it is null and
        // frames are dropped.
        VideoSizeFraction tmp = currentFraction;
        if (tmp == null || resizing) return;
        // Integer division: 1/1 gives 1 and every smaller fraction gives 0, so only the full-size
        // fraction skips scaling.
        int numerator = tmp.Numerator / tmp.Denominator;
        if (numerator == 1) {
            // 原始大小
            encoder.putData(rotateNv21Data);
            return;
        }

        // Scales the frame from originalSize by the fraction into reviseBuffer, which the timer
        // sized for outputSize.
        YuvFrameUtils.YuvReviseSize(rotateNv21Data, originalSize.getWidth(), originalSize.getHeight(),
                currentFraction.Numerator, currentFraction.Denominator, outputSize.getWidth(), outputSize.getHeight(),
                reviseBuffer);
        encoder.putData(reviseBuffer);
    }

    /**
     * Stops the encoder and cancels both timers; when no encoder has been created it does nothing
     * at all.
     */
    public void stop() {
        if (encoder == null)
            return;

        encoder.stop();

        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        if (forceKeyFrameTimer != null) {
            forceKeyFrameTimer.cancel();
        }
    }
}
