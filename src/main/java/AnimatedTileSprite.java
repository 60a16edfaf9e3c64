/*
 * Steps through frame-based animations held in a shared AnimationData and draws them. drawAnimated
 * and drawAnimationLoop are meant to be called once per tick. Each draws the current frame through
 * level.drawFrame, counts ticks against that frame's duration and advances frameIndex, so the
 * counters persist between calls. draw instead renders one frame directly by blitting its parts
 * from the texture. Before drawing, it copies this sprite's offsets and mirroring into the level
 * object, which every sprite using the same data overwrites.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedTileSprite
{
    public AnimationData level = null;
    
    private boolean mirrored;
    private int offsetX;
    private int offsetY;
    
    /**
     * Playback position kept across calls; drawAnimated and drawAnimationLoop both read and
     * advance these same counters.
     */
    private int animationIndex;
    private int frameIndex;
    private int frameTicks = 0;
    private int loopCount = 0;
    
    private short currentTile;
    
    public AnimatedTileSprite(AnimationData data)
    {
        level = data;
    }
    
    public final void setMirrored(boolean mirrored)
    {
        this.mirrored = mirrored;
    }
    
    public final void setOffsetX(int x)
    {
        offsetX = x;
    }
    
    public final void setOffsetY(int y)
    {
        offsetY = y;
    }
    
    /**
     * Resets to the first frame only when the animation actually changes, so calling this every
     * tick with the same value keeps the current position; frameTicks is not reset here.
     */
    public final void setAnimation(int animation)
    {
        if (this.animationIndex == animation) return;
        
        this.animationIndex = animation;
        frameIndex = 0;
        
        currentTile = level.frameDurations[animationIndex][frameIndex];
    }
    
    public final int getFrameId(int animation, int frame)
    {
        return level.animationFrames[animation][frame];
    }
    
    public final short getFrameDuration(int animation, int frame)
    {
        // Besides returning the duration, this stores it in currentTile.
        currentTile = level.frameDurations[animation][frame];
        
        return currentTile;
    }
    
    public final void draw(Graphics g, int animation, int frameId, Image currentTexture)
    {
        level.offsetX = offsetX;
        level.offsetY = offsetY;
        level.mirrored = mirrored;
        
        int baseX = level.offsetX;
        int baseY = level.offsetY;
        
        // The frameId parameter, not animation, selects the parts that are drawn below.
        if (animation < 0 || animation > level.animationFrames.length)
        {
            return;
        }
        
        if (frameId < 0)
        {
            return;
        }
        
        int moduleStart = 0;
        int flags = 0;
        
        boolean mirror = level.mirrored;
        short[] parts = level.frameParts[frameId];
        // each part is four shorts: module index, flip flags, x and y
        for (int k = 0; k < parts.length; k += 4)
        {
            // Shifting by 2 multiplies the module index by four, because moduleRects holds x, y,
            // width and height per module; module 3 starts at index 12.
            moduleStart = (parts[k] & 0xFFFF) << 2;
            flags = parts[k + 1] & 0xFFFF;
            
            short moduleX = level.moduleRects[moduleStart + 0];
            short moduleY = level.moduleRects[moduleStart + 1];
            short moduleWidth = level.moduleRects[moduleStart + 2];
            short moduleHeight = level.moduleRects[moduleStart + 3];
            
            // A mirrored sprite inverts the part's own horizontal flip bit, so a part already
            // flipped in the data is drawn unflipped when mirrored.
            boolean flipX = mirror ^ (flags & 1) != 0;
            boolean flipY = (flags & 2) != 0;
            
            int drawX;
            
            // Mirroring reflects the part offset about baseX: an offset of 12 lands at baseX - 12
            // instead of baseX + 12.
            if (mirror)
            {
                drawX = (baseX - parts[k + 2]);
            }
            else
            {
                drawX = (baseX + parts[k + 2]);
            }
            
            int drawY = (baseY + parts[k + 3]);
            
            // A flipped part is moved back by its width or height, so after reflection it covers
            // the area on the other side of the computed point; unflipped at +12 it spans 12 to
            // 12+w, mirrored it spans -12-w to -12.
            drawX -= flipX ? moduleWidth : 0;
            
            drawY -= flipY ? moduleHeight : 0;
            
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so drawX and drawY are the region's
            // top-left corner.
            GameCanvas.drawRegion(g, currentTexture, moduleX, moduleY, moduleWidth, moduleHeight, AnimationData.getTransform(flipX, flipY), drawX, drawY, 20);
        }		
    }
    
    public final void drawAnimated(Graphics g, int x, int y, boolean mirrored, int animation, Image currentTexture)
    {
        setAnimation(animation);
        short frame = level.animationFrames[animation][frameIndex];
        level.drawFrame(g, x, y, mirrored, animation, frame, currentTexture);
        
        frameTicks++;
        
        // The frame advances only once frameTicks exceeds the duration, so a duration of 3 keeps
        // the frame on screen for 4 calls.
        if (frameTicks > this.getFrameDuration(animation, frameIndex))
        {
            frameTicks = 0;
            frameIndex++;
            
            // Wraps back to frame 0 so the animation loops indefinitely.
            if (frameIndex >= level.animationFrames[animation].length)
            {
                frameIndex = 0;
            }
        }
    }
    
    /**
     * Always plays animation 0 unmirrored; after the first full pass loopCount is positive, so
     * playback stays on the final frame.
     */
    public final void drawAnimationLoop(Graphics g, int x, int y, boolean mirrored, int frame, Image currentTexture, int count)
    {
        
        int anim = 0;
        setAnimation(anim);
        
        short tile = level.animationFrames[anim][frameIndex];
        
        level.drawFrame(g, x, y, false, anim, tile, currentTexture);
        
        frameTicks++;
        
        if (frameTicks > this.getFrameDuration(anim, frameIndex))
        {
            frameTicks = 0;
            frameIndex++;
            
            if (frameIndex >= level.animationFrames[anim].length)
            {
                loopCount++;
                if (loopCount > 0)
                {
                	frameIndex = level.animationFrames[anim].length-1;//to not reset
                }
                else
                {
                	frameIndex = 0;
                }
            }
        }
    }
    
    /**
     * True only for an index past the end, that is frame >= frame count; the final valid index
     * returns false.
     */
    public final boolean isLastFrame(int animation, int frame)
    {
        if (frame > level.animationFrames[animation].length - 1)
        {
            return true;
        }
        return false;
    }
    
    public final int getFrameCount(int animation)
    {
        return level.animationFrames[animation].length;
    }
}
