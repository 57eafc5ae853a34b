package unnamed;

import java.io.IOException;

/**
 * Loads the weather map tiles. After the frame header come the condition icons, cached in
 * WeatherIcon by id, and then the tiles: each has x, y, its image and a counted list of markers
 * (position inside the tile, icon id, and wind speed, gust, wind direction and temperature, each
 * followed by its colour). Each tile is handed to the callback as it is read.
 */
public final class TileSetLoader extends DataLoader {

    public final void readBody(StreamProvider in) throws IOException {
        BapReader reader = new BapReader(in);
        RecordHeader rec = reader.beginRecord("REC"); //$NON-NLS-1$

        readRecords(in);

        RecordHeader iconList = reader.beginCountedRecord("LST"); //$NON-NLS-1$
        for (int i = 0; i < iconList.count; ++i) {
            RecordHeader iconRec = reader.beginRecord("REC"); //$NON-NLS-1$
            int iconId = reader.readInt();
            WeatherIcon.cacheIcon(iconId, reader.readImage());
            reader.endRecord(iconRec);
        }
        reader.endRecord(iconList);

        RecordHeader listRec = reader.beginCountedRecord("LST"); //$NON-NLS-1$
        for (int i = 0; i < listRec.count; ++i) {
            RecordHeader itemRec = reader.beginRecord("REC"); //$NON-NLS-1$
            WeatherIcon tile = new WeatherIcon();
            tile.setTileX(reader.readInt());
            tile.setTileY(reader.readInt());
            tile.icon = reader.readImage();

            RecordHeader markerList = reader.beginCountedRecord("LST"); //$NON-NLS-1$
            int count = markerList.count;
            tile.offsetX = new int[count];
            tile.offsetY = new int[count];
            tile.iconIds = new int[count];
            tile.windSpeeds = new int[count];
            tile.windSpeedColors = new int[count];
            tile.gusts = new int[count];
            tile.gustColors = new int[count];
            tile.directions = new int[count];
            tile.directionColors = new int[count];
            tile.temperatures = new int[count];
            tile.temperatureColors = new int[count];
            // A missing value arrives as an empty field, which readInt gives as Integer.MIN_VALUE.
            for (int j = 0; j < count; ++j) {
                RecordHeader markerRec = reader.beginRecord("REC"); //$NON-NLS-1$
                tile.offsetX[j] = reader.readInt();
                tile.offsetY[j] = reader.readInt();
                tile.iconIds[j] = reader.readInt();
                tile.windSpeeds[j] = reader.readInt();
                tile.windSpeedColors[j] = UiHelper.parseHexColor(reader.readText(), 16777215);
                tile.gusts[j] = reader.readInt();
                tile.gustColors[j] = UiHelper.parseHexColor(reader.readText(), 16777215);
                tile.directions[j] = reader.readInt();
                tile.directionColors[j] = UiHelper.parseHexColor(reader.readText(), 16777215);
                tile.temperatures[j] = reader.readInt();
                tile.temperatureColors[j] = UiHelper.parseHexColor(reader.readText(), 16777215);
                reader.endRecord(markerRec);
            }
            reader.endRecord(markerList);
            reader.endRecord(itemRec);

            if (callback != null) {
                callback.handleResult(context, tile);
            }
        }
        reader.endRecord(listRec);
        reader.endRecord(rec);

        // The loader itself is handed over last, once the whole list has been read.
        if (callback != null) {
            callback.clearPendingRequest(context, this);
        }
    }
}
