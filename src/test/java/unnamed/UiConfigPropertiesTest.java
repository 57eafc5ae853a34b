package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import galveMex.UiConfig;

public class UiConfigPropertiesTest {

    /** A descriptor value wins over /res/galvemex.prop, which wins over the built-in value. */
    @Test
    public void descriptorThenResourceTableThenDefault() throws Exception {
        UiConfig.loadProperties(new JadMidlet("DCI-TileSize: 32\nDCI-MapThemeStyle: 1|2|16\n"));
        assertEquals(32, UiConfig.tileSize);
        assertEquals(0x13, UiConfig.mapThemeStyle);
        assertEquals(10, UiConfig.maxLocs);
        assertEquals(4, UiConfig.fcstRowSpacer);
    }
}
