package unnamed;

/**
 * Creates a WeatherIcon for any tile coordinate on a cache miss.
 */
final class ComponentFactory extends CellFactory {
    public final TileEntity createCell(int x, int y) {
        return new WeatherIcon(x, y);
    }
}
