package unnamed;

/**
 * One frame of a sprite animation: count entries, each drawing one cell of a sprite at an offset.
 * SpriteMapEntity fills the arrays under their short names and AnimationPlayer reads them under
 * the long ones; both names hold the same arrays.
 */
public final class FrameData {
    public final int count;
    public final int[] spriteIndexes;
    public final int[] xOffsets;
    public final int[] yOffsets;
    public final int[] frameIndexes;
    public final int[] spriteIndex;
    public final int[] x;
    public final int[] y;
    public final int[] imageIndex;

    public FrameData(int count) {
        this.count = count;
        spriteIndex = spriteIndexes = new int[count];
        x = xOffsets = new int[count];
        y = yOffsets = new int[count];
        imageIndex = frameIndexes = new int[count];
    }
}
