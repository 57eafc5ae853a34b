/*
 * Plain holder for parallel x, y, z short coordinate arrays and a vertex count.
 */
package unnamed;

public final class VertexData {
    public short[] xCoords;
    public short[] yCoords;
    public short[] zCoords;
    public int vertexCount;
}
