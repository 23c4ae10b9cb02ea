import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A frame is built from parts. regions[id] is {x, y, w, h} in the sheet. frames[frameId] lists
 * parts as {regionId, dx, dy, flip}. frameData[anim][step][0] is a frameId.
 */
public class AnimatedSprite {

    /**
     * mode to change how things are drawn
     */
    private byte mode;
    /**
     * source shows if seperated numbered pics or entire sprite map
     */
    private byte sourceType;

    private Image[] images;

    /**
     * region data
     */
    private int[][] regions;
    /**
     * part data
     */
    private int[][][] frames;

    /**
     * list of animations, frames, and repeats. may repeat frams as the repeat
     * var shows
     */
    public int[][][] frameData;

    /**
     * which frame are we on
     */
    public byte frameIndex;
    /**
     * which animation are we on
     */
    public int currentAnim;

    public int posX, posY;

    public Image sheet;

    public final void setData(int[][] regions, int[][][] frames, int[][][] frameData) {

        this.regions = regions;
        this.frames = frames;
        this.frameData = frameData;
    }

    /**
     * Cast to byte, so frame ids above 127 would turn negative.
     */
    public final byte getFrameId() {

        return (byte) frameData[currentAnim][frameIndex][0];
    }

    public final void setFrameIndex(int frame) {

        // frameIndex is a byte and must stay within 0..127.
        frameIndex = (byte) frame;
    }

    public void draw(Graphics g2d) {
 
        drawFrame(g2d, sheet, regions, frames, frameData, currentAnim, frameIndex, posX, posY);
    }

    /**
     * draw the frame, then call access routine to find part data.
     */
    public final void drawFrame(Graphics g2d, Image oneImage, int[][] regions, int[][][] frames, int[][][] animData, int anim, byte frame, int posX, int posY) {

        drawAnim(g2d, oneImage, regions, frames, animData[anim][frame][0], posX, posY);
    }

    /**
     * access routine array[animation frame][parts of image]
     */
    public final void drawAnim(Graphics g2d, Image oneImage, int[][] regions, int[][][] frames, int frame, int posX, int posY) {

        for (int i = 0; i < frames[frame].length; i++) {

            drawPart(g2d, oneImage, posX, posY, regions, frames[frame][i]);
        }
    }

    /**
     * draw one part of the image from the frame at a time. individual region
     * info comes from parts, which comes from frames
     *
     * @param g2d
     * @param oneImage sprite map used when not drawing separate pics
     * @param x base x position of the sprite
     * @param y base y position of the sprite
     * @param regions
     * @param part part to draw from the frame to draw
     */
    public final void drawPart(Graphics g2d, Image oneImage, int x, int y, int[][] regions, int[] part) {

        // The caller's clip is saved and put back at the end.
        int clipX = g2d.getClipX();
        int clipY = g2d.getClipY();
        int clipWidth = g2d.getClipWidth();
        int clipHeight = g2d.getClipHeight();

        // region data
        int regionX = regions[part[0]][0];
        int regionY = regions[part[0]][1];
        int regionW = regions[part[0]][2];
        int regionH = regions[part[0]][3];

        // 1 draws the part as is and -1 draws it mirrored. Any other value draws nothing.
        if (part[3] == 1) {

            int drawX = x + part[1];
            int drawY = y + part[2];

            // Mode 0 cuts the part with drawRegion. Mode 1 clips to the region and offsets the
            // whole sheet, and exists only for unmirrored parts. Both fields default to 0.
            switch (mode) {
                case 0:

                    if (sourceType == 1) {
                        int w = images[part[0]].getWidth();
                        int h = images[part[0]].getHeight();
                        // The separate image is picked by region id and drawn whole, so the region
                        // rectangle is ignored.
                        g2d.drawRegion(images[part[0]], 0, 0, w, h, Sprite.TRANS_NONE, drawX, drawY, 0);
                    } else if (sourceType == 0) {
                        g2d.drawRegion(oneImage, regionX, regionY, regionW, regionH, Sprite.TRANS_NONE, drawX, drawY, 0);
                    }

                    break;

                case 1:

                    g2d.setClip(drawX, drawY, regionW, regionH);
                    g2d.drawImage(oneImage, drawX - regionX, drawY - regionY, 0);
                    break;

            }
        } else if (part[3] == -1) {

            // Mirrored parts are anchored by their right edge. With x 50, dx -9 and width 17,
            // drawX is 24 and the right edge lands at 41.
            int drawX = x + part[1] - regionW;
            int drawY = y + part[2];

            switch (mode) {
                case 0:

                    if (sourceType == 1) {
                        int w = images[part[0]].getWidth();
                        int h = images[part[0]].getHeight();
                        g2d.drawRegion(images[part[0]], 0, 0, w, h, Sprite.TRANS_MIRROR, drawX, drawY, 0);
                    } else if (sourceType == 0) {
                        g2d.drawRegion(oneImage, regionX, regionY, regionW, regionH, Sprite.TRANS_MIRROR, drawX, drawY, 0);
                    }
                    break;

            }
        }

        // put clip back where it was
        g2d.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Returns null and logs the name when the file cannot be loaded.
     */
    public static Image loadImage(String filename) {

        Image image = null;

        try {
            image = Image.createImage(filename);
        } catch (IOException exception) {
            System.out.println("nopic " + filename);
        }

        return image;
    }
}
