import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One animation set read from a .dat resource: the modules cut from a sheet, the frames built from
 * them and the animations that play those frames. Offsets and mirroring are written by the sprite
 * that draws last, and the frame boxes are placed with them.
 * <p>
 * Stream layout, every value a short:
 * <ul>
 * <li>module count, then x, y, width and height of each module on the sheet;</li>
 * <li>frame count, then for each frame: part count, four shorts a part (module index, flip flags
 * with bit 0 horizontal and bit 1 vertical, x and y from the origin), then the body box and the
 * attack box, each as x, y, width and height from the origin, width or height 0 for none;</li>
 * <li>animation count, then for each animation: frame count, then a frame id and its duration
 * for each frame.</li>
 * </ul>
 */
public final class AnimationData
{
    public short[] moduleRects;
    public short[][] frameParts;
    public short[][] animationFrames;
    public short[][] frameDurations;
    public int offsetX;
    public int offsetY;
    public boolean mirrored;
    
    // per frame, the body box then the attack box, four shorts each
    private short[][] frameBoxes;
    private AnimatedTileSprite painter;
    
    /**
     * Returns null when the resource is missing or cut short.
     */
    public static AnimationData load(String path)
    {
        try
        {
            // The lookup goes through String's class, so a path without a leading slash resolves
            // under that class's package. A missing resource gives a null stream; the first read
            // then throws, and the catch returns null.
            DataInputStream in = new DataInputStream(path.getClass().getResourceAsStream(path));
            AnimationData data = new AnimationData();
            // Four shorts a module: x, y, width and height. A negative count throws, and the catch
            // below turns that into null.
            data.moduleRects = readShorts(in, in.readShort() * 4);
            int frames = in.readShort();
            data.frameParts = new short[frames][];
            data.frameBoxes = new short[frames][];
            for (int i = 0; i < frames; i++)
            {
                data.frameParts[i] = readShorts(in, in.readShort() * 4);
                // Always eight shorts, the body box then the attack box, whatever the part count.
                data.frameBoxes[i] = readShorts(in, 8);
            }
            int animations = in.readShort();
            data.animationFrames = new short[animations][];
            data.frameDurations = new short[animations][];
            for (int i = 0; i < animations; i++)
            {
                int length = in.readShort();
                data.animationFrames[i] = new short[length];
                data.frameDurations[i] = new short[length];
                for (int j = 0; j < length; j++)
                {
                    data.animationFrames[i][j] = in.readShort();
                    data.frameDurations[i][j] = in.readShort();
                }
            }
            in.close();
            return data;
        }
        catch (Exception e)
        {
            Logger.print("AnimationData.load error: " + path);
            return null;
        }
    }
    
    private static short[] readShorts(DataInputStream in, int count) throws IOException
    {
        short[] values = new short[count];
        for (int i = 0; i < count; i++)
        {
            values[i] = in.readShort();
        }
        return values;
    }
    
    public final int[] getBodyRect(int frame)
    {
        return placeBox(frame, 0);
    }
    
    public final int[] getAttackRect(int frame)
    {
        return placeBox(frame, 4);
    }
    
    // A mirrored box is taken leftward from offsetX, as AnimatedTileSprite.draw places the parts.
    private int[] placeBox(int frame, int start)
    {
        short[] box = frameBoxes[frame];
        // Mirroring reflects the box about offsetX. With offsetX 100, box x 10 and width 20, the
        // box spans 110 to 130 unmirrored and 70 to 90 mirrored.
        int x = mirrored ? offsetX - box[start] - box[start + 2] : offsetX + box[start];
        return new int[] {x, offsetY + box[start + 1], box[start + 2], box[start + 3]};
    }
    
    /**
     * Boxes are {x, y, width, height}; an empty box meets nothing.
     */
    public static boolean intersects(int[] a, int[] b)
    {
        // Edges that only touch don't meet. A box at x 0 with width 10 misses one at x 10, because
        // the tests are strict.
        return a[2] > 0 && a[3] > 0 && b[2] > 0 && b[3] > 0
            && a[0] < b[0] + b[2] && b[0] < a[0] + a[2]
            && a[1] < b[1] + b[3] && b[1] < a[1] + a[3];
    }
    
    public static int getTransform(boolean flipX, boolean flipY)
    {
        // Flipping both axes is the same as a half turn, and a vertical flip alone is a mirror
        // plus a half turn.
        if (flipX && flipY)
        {
            return Sprite.TRANS_ROT180;
        }
        if (flipX)
        {
            return Sprite.TRANS_MIRROR;
        }
        return flipY ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE;
    }
    
    public final void drawFrame(Graphics g, int x, int y, boolean mirrored, int animation, short frame, Image image)
    {
        // One painter is made and then reused. It writes offset and mirroring back into this
        // object, so boxes read after a draw are placed where the last drawFrame put them.
        if (painter == null)
        {
            painter = new AnimatedTileSprite(this);
        }
        painter.setOffsetX(x);
        painter.setOffsetY(y);
        painter.setMirrored(mirrored);
        painter.draw(g, animation, frame, image);
    }
}
