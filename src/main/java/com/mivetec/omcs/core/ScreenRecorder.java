/*
 * Capture thread that mirrors the screen through a MediaProjection virtual display into an RGBA
 * ImageReader, turns each image into a Bitmap and feeds it to a DesktopEncoder. run prepares the
 * encoder, creates the display and loops until quit. The loop and switchScreen share the
 * recorder's lock, so orientation changes land between frames. However run ends, the encoder,
 * display and projection are released, so one instance captures once.
 */
package com.mivetec.omcs.core;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Size;

import com.mivetec.omcs.MultimediaDeviceType;
import com.mivetec.omcs.proto.DesktopInfoContract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

class ScreenRecorder extends Thread {
    private static final String THREAD_NAME = "ScreenRecordService";
    private int originalWidth;
    private int originalHeight;
    private Size screenSize;
    private Size lastSize;
    private int densityDpi;
    private MediaProjection mediaProjection;
    private DesktopEncoder encoder;

    private int frameDelay = 60;
    private boolean running = false;

    private IDesktopCallback desktopCallback;

    public void setOutputFrame(boolean val) {
        outputFrame = val;
    }

    public boolean isOutputFrame() {
        return outputFrame;
    }

    private boolean outputFrame = true;

    /**
     * Returns a copy of lastSize, which only the landscape size check in the capture loop updates;
     * switchScreen leaves it unchanged.
     */
    public Size getOutputSize() {
        return new Size(lastSize.getWidth(), lastSize.getHeight());
    }

    public boolean isRunning() {
        return running;
    }

    public final void quit() {
        quitFlag.set(true);
    }

    private AtomicBoolean quitFlag = new AtomicBoolean(false);

    public ScreenRecorder(int width, int height, int dpi, boolean verticalScreen, MediaProjection mp, IDesktopCallback iDesktopCallback) throws Exception {
        super(THREAD_NAME);
        this.originalWidth = width;
        this.originalHeight = height;
        this.densityDpi = dpi;
        this.verticalScreen = verticalScreen;
        // Per-frame sleep: a desktopMaxFPS of 20 gives 1000 / 20 - 10 = 40 ms.
        this.frameDelay = 1000 / MediaConfig.getInstance().desktopMaxFPS - 10;

        // A null projection fails construction before any encoder or reader is made.
        if (mp == null) {
            throw new Exception("MediaProjection参数不能为空！");
        }
        this.mediaProjection = mp;
        this.desktopCallback = iDesktopCallback;

        // Portrait keeps the given width and height; landscape swaps them, so 1080 by 1920 becomes
        // 1920 by 1080.
        if (this.verticalScreen) {
            screenSize = new Size(originalWidth, originalHeight);
        } else {
            screenSize = new Size(originalHeight, originalWidth);
        }

        encoder = new DesktopEncoder(screenSize.getWidth(), screenSize.getHeight(), iDesktopCallback);

        lastSize = new Size(screenSize.getWidth(), screenSize.getHeight());

        // Holds at most two images; each acquired image must be closed before more can be taken.
        imageReader = ImageReader.newInstance(screenSize.getWidth(), screenSize.getHeight(), PixelFormat.RGBA_8888, 2);

        // Frames are pulled in captureLoop, so the listener does nothing.
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
            }
        }, null);

    }

    private boolean firstFrame = true;
    private ImageReader imageReader;
    private VirtualDisplay virtualDisplay;


    /**
     * Rebuilds the encoder and the reader for the new orientation. The old reader is closed only
     * after the display's surface points at the new one, so the display never renders into a
     * closed surface. It holds the recorder's lock, which the capture loop takes for each frame.
     */
    public synchronized void switchScreen(boolean isVertical) {
        this.verticalScreen = isVertical;
        if (verticalScreen) {
            screenSize = new Size(originalWidth, originalHeight);
        } else {
            screenSize = new Size(originalHeight, originalWidth);
        }

        restartEncoder(screenSize.getWidth(), screenSize.getHeight());
        ImageReader oldReader = imageReader;

        {
            imageReader = ImageReader.newInstance(screenSize.getWidth(), screenSize.getHeight(), PixelFormat.RGBA_8888, 2);

            imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                }
            }, null);
        }
        virtualDisplay.resize(screenSize.getWidth(), screenSize.getHeight(), densityDpi);
        virtualDisplay.setSurface(imageReader.getSurface());
        oldReader.close();

    }

    /**
     * Peers are told the new size before the encoder is replaced and the old one released.
     * Exceptions are only printed, so the caller carries on with whatever encoder is assigned.
     */
    private void restartEncoder(final int width, final int height) {

        try {
            DesktopInfoContract dic = new DesktopInfoContract(width, height);
            MultimediaSender.Notify(MultimediaDeviceType.Desktop, NotifyCodes.NOTIFY_NONE, dic.toBytes());

            if (encoder != null)
                encoder.release();
            encoder = new DesktopEncoder(width, height, desktopCallback);
            encoder.prepareEncoder();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes a quality-80 JPEG to the external storage root whatever the name's extension; IO
     * errors are only printed.
     */
    void saveBitmap(String fileName, Bitmap bm) {
        try {
            String dictionaryFilePath = Environment.getExternalStorageDirectory().getPath();
            File saveFile = new File(dictionaryFilePath, fileName);
            FileOutputStream saveImgOut = new FileOutputStream(saveFile);

            bm.compress(Bitmap.CompressFormat.JPEG, 80, saveImgOut);
            saveImgOut.flush();
            saveImgOut.close();
        }catch (IOException ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void run() {

        try {
            encoder.prepareEncoder();

            // The flag is cleared here, so a quit made before run reaches this line has no effect.
            quitFlag.set(false);
            virtualDisplay = mediaProjection.createVirtualDisplay(THREAD_NAME + "-display", screenSize.getWidth(),
                    screenSize.getHeight(), densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                    imageReader.getSurface(), null, null);
            captureLoop();

        } catch (Exception ex) {
            // Failures are rethrown on this thread after finally has released everything.
            ex.printStackTrace();
            throw new RuntimeException(ex);
        } finally {
            releaseResources();
        }
    }


    private void captureLoop() {
        running = true;
        while (!quitFlag.get()) {

            // Nothing is captured while output is off or the encoder isn't prepared; the loop
            // polls every 10 ms.
            if (!outputFrame || encoder == null || !encoder.getPrepared()) {
                SystemClock.sleep(10);
                continue;
            }
            // One frame at a time under the recorder's lock, so switchScreen never swaps the
            // reader or the encoder in the middle of it.
            synchronized (this) {
                // Read before the sleep; the lock is held through the sleep, so switchScreen can
                // wait up to one frame delay.
                boolean forceKeyFrame = encoder.checkForceIFrame();
                SystemClock.sleep(frameDelay);
                Image image;

                Bitmap bitmap = null;

                // acquireNextImage returns null when no new image is queued.
                image = imageReader.acquireNextImage();
                if (image == null) {
                    // No new frame: only re-send the last one when a key frame is forced
                    if (!forceKeyFrame) continue;
                    // The encoder's last bitmap stands in and may be null, which skips the frame
                    // at the next check.
                    bitmap = encoder.getLastBitmap();
                } else {
                    int width = image.getWidth();
                    int height = image.getHeight();
                    final Image.Plane[] planes = image.getPlanes();
                    final ByteBuffer buffer = planes[0].getBuffer();
                    int pixelStride = planes[0].getPixelStride();
                    int rowStride = planes[0].getRowStride();
                    // Rows can be longer than the visible width, and the extra bytes become extra
                    // columns so copyPixelsFromBuffer matches the buffer. Width 1080, pixel stride
                    // 4 and row stride 4352 give 32 bytes of padding and a bitmap width of 1080 +
                    // 8 = 1088.
                    int rowPadding = rowStride - pixelStride * width;

                    bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(buffer);
                    // Closing returns the image to the reader, whose limit is two.
                    image.close();
                }

                if (bitmap == null) continue;

                // Only the first bitmap is saved to storage.
                if (firstFrame) {
                   saveBitmap("12345.png", bitmap);
                   firstFrame = false;
                }

                // In landscape, a bitmap whose size, padding included, differs from lastSize
                // rebuilds the encoder at that size and skips the frame. For example, expecting
                // 1920 by 1080 and receiving 1952 by 1080 sets lastSize to 1952 by 1080, so later
                // frames of that size encode directly. Portrait frames are never checked.
                if (!verticalScreen && (bitmap.getWidth() != lastSize.getWidth() || bitmap.getHeight() != lastSize.getHeight())) {
                    lastSize = new Size(bitmap.getWidth(), bitmap.getHeight());
                    restartEncoder(lastSize.getWidth(), lastSize.getHeight());
                    SystemClock.sleep(200);
                    continue;
                }
                encoder.encode(bitmap);
            }

        }
        running = false;
    }

    /**
     * Delegates to the current encoder, which switchScreen or the capture loop may have replaced.
     */
    public void forceKeyFrame() {
        encoder.forceKeyFrame();
    }

    private boolean verticalScreen = true;

    /**
     * Also stops the MediaProjection passed to the constructor.
     */
    private void releaseResources() {

        if (encoder != null) {
            encoder.release();
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }
}
