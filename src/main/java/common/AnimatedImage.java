/*
 * Holds one image loaded from a resource path and an optional table of frames. Each frame is a
 * rectangle of that image plus an anchor point. drawFrame offsets the position by the anchor and
 * the source offset, and optionally clips to the frame size. It draws the whole image so only the
 * frame shows, restores the caller's clip and records the frame as current. getWidth and getHeight
 * report that frame, or the whole image when there is no table.
 */
package common;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedImage
{
    /**
     * The leading slash makes the path absolute. A load failure is only printed and leaves image
     * null, for which getImageWidth and getImageHeight return 0.
     */
    public AnimatedImage(String resourcePath, int frameCount) {
        frameCount_ = frameCount;
        // A frameCount of 0 or less gives no table, so getFrame, defineFrame and drawFrame then
        // have no slots to use.
        if (frameCount_ > 0) frames = new Frame[frameCount_];
        else frames = null;
        try {
            image = Image.createImage("/" + resourcePath);
        } catch (Exception e) {
            System.out.println("Error loading PNG: " + resourcePath);
        }
    }

    /** Frame descriptor (srcX, srcY, width, height, anchorX, anchorY). */
    public static final class Frame
    {
        public Frame(int srcX, int srcY, int width, int height, int anchorX, int anchorY) {
            this.srcX   = srcX;
            this.srcY   = srcY;
            this.width   = width;
            this.height  = height;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
        }
        public int srcX;
        public int srcY;
        public int width;
        public int height;
        public int anchorX;
        public int anchorY;
    }
    public final Frame getFrame(int index) {
        return frames[index];
    }
    public final int getWidth() {
        if (frames == null) return image.getWidth();
        // Reads the frame last drawn by drawFrame. Before any draw, currentFrame is 0, so slot 0
        // must be defined.
        return frames[currentFrame].width;
    }
    public final int getHeight() {
        if (frames == null) return image.getHeight();
        return frames[currentFrame].height;
    }
    public final int getImageWidth() {
        return image != null ? image.getWidth() : 0;
    }
    public final int getImageHeight() {
        return image != null ? image.getHeight() : 0;
    }

    public final void draw(Graphics g) {
    	drawAt(g, 0, 0);
    }
    public final void drawAt(Graphics g, int x, int y) {
        drawImage(g, x, y);
    }
    private void drawImage(Graphics g, int x, int y) {
        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Maps a frame number to its slot; frames are stored one to one. */
    private static int toFrameIndex(int frameIndex) {
        return frameIndex;
    }
    public final void drawFrame(Graphics g, int x, int y, int frameIndex, boolean useClip) {
        drawFrameInternal(g, x, y, frameIndex, useClip, false);
    }
    private int drawFrameClipped(Graphics g, int x, int y, int frameIndex, boolean useClip) {
        int idx = toFrameIndex(frameIndex);
        Frame f = frames[idx];
        // Example: srcX 32, srcY 0, size 16x16 and anchor 8,16 drawn at 100,100 put the frame at
        // 92,84. The image is drawn at 60,84, so source column 32 lands on 92.
        x -= f.anchorX;
        y -= f.anchorY;
        if (useClip)
            g.setClip(x, y, frames[frameIndex].width, frames[frameIndex].height);
        drawImage(g, x - f.srcX, y - f.srcY);
        return frameIndex;
    }
    private void drawFrameInternal(Graphics g, int x, int y, int frameIndex, boolean useClip, boolean clipBatched) {
        // The caller's clip is saved first and restored after drawing, so a frame clip never
        // narrows later drawing.
        int savedClipX = g.getClipX();
        int savedClipY = g.getClipY();
        int savedW     = g.getClipWidth();
        int savedH     = g.getClipHeight();
        currentFrame = drawFrameClipped(g, x, y, frameIndex, useClip);
        g.setClip(savedClipX, savedClipY, savedW, savedH);
    }
    public final void defineFrame(int srcX, int srcY, int width, int height,
                                   int anchorX, int anchorY, int frameIndex) {
        // Replaces any frame already in that slot; the index must be below the constructed
        // frameCount.
        frames[frameIndex] = new Frame(srcX, srcY, width, height, anchorX, anchorY);
    }

    public  Image    image;
    public  Frame[] frames;
    private int      frameCount_;
    private int      currentFrame;
}
