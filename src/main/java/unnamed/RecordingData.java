/*
 * Parses one recording from a stream into public fields, strictly in stream order. An outer record
 * opens, then three sections are each read through a fresh BapReader over the same source: a theme
 * written into the shared colour scheme, a list of weather locations with their alert settings,
 * and a scenery sequence. Next, the outer reader reads the frame count and title, a list of
 * id-tagged images and three playback flags, and closes the outer record. Every read must match
 * the stream layout, and values read without being kept only advance the reader so later fields
 * stay aligned.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class RecordingData extends RecordLoader {
    public Theme state;
    public ReportList layout;
    public SequenceReader scenery;
    public int frameCount;
    public String title;
    public Image[] images;
    public int[] imageIds;
    public boolean looping;
    public boolean muted;
    public boolean ended;

    /**
     * readBody writes into these holder objects rather than creating its own.
     */
    public RecordingData() {
        this.state = new Theme();
        this.layout = new ReportList();
        this.scenery = new SequenceReader();
    }

    public final void readBody(StreamProvider source) throws IOException {
        BapReader reader = new BapReader(source);
        RecordHeader outerRecord;
        outerRecord = reader.beginRecord("REC");
        Theme theme = this.state;
        // The server's theme is written over the canvas's scheme, so the slots it does not carry
        // (popup colours, fonts, bar images) keep the values UiSettings built.
        theme.tile = UiSettings.colorScheme;
        BapReader themeReader = new BapReader(source);
        RecordHeader themeRecord;
        themeRecord = themeReader.beginRecord("REC");
        // Eight images lead the theme. The first seven fill the title, footer, edge and corner
        // slots, and the eighth is read only to step past it.
        theme.tile.titleIcon = themeReader.readImage();
        theme.tile.footerIcon = themeReader.readImage();
        theme.tile.leftEdge = themeReader.readImage();
        theme.tile.rightEdge = themeReader.readImage();
        theme.tile.cornerTL = themeReader.readImage();
        theme.tile.cornerTR = themeReader.readImage();
        theme.tile.cornerBL = themeReader.readImage();
        themeReader.readImage();
        // The header animation is either skipped as one record or read as cell width, cell count
        // and cell height in that order. A counted list of frame images follows, and its count
        // sizes the frame array.
        if (UiSettings.skipHeaderAnim) {
            themeReader.skipRecord();
        } else {
            ColorScheme scheme = theme.tile;
            ImageSet imageSet = new ImageSet();
            RecordHeader setRecord;
            setRecord = themeReader.beginRecord("REC");
            imageSet.cellWidth = themeReader.readInt();
            imageSet.cellCount = themeReader.readInt();
            imageSet.cellHeight = themeReader.readInt();
            RecordHeader frameList;
            frameList = themeReader.beginCountedRecord("LST");
            imageSet.frames = new Image[frameList.count];

            for (int n = 0; n < frameList.count; ++n) {
                imageSet.frames[n] = themeReader.readImage();
            }

            themeReader.endRecord(frameList);
            themeReader.endRecord(setRecord);
            scheme.animationStrip = imageSet;
        }

        RecordHeader colorRecord;
        colorRecord = themeReader.beginRecord("REC");
        // Each colour arrives as hex text, and the second argument, written in decimal, differs
        // per slot; for example, 8388608 is 0x800000 and 16777215 is 0xFFFFFF. Texts read without
        // keeping the result only advance the reader.
        theme.tile.background = UiHelper.parseHexColor(themeReader.readText(), 0);
        theme.tile.borderColor = UiHelper.parseHexColor(themeReader.readText(), 8388608);
        theme.tile.focusColor = UiHelper.parseHexColor(themeReader.readText(), 128);
        themeReader.readText();
        themeReader.readText();
        theme.tile.dimColor = UiHelper.parseHexColor(themeReader.readText(), 13684944);
        themeReader.readText();
        theme.tile.selectedColor = UiHelper.parseHexColor(themeReader.readText(), 13684944);
        theme.tile.pressedColor = UiHelper.parseHexColor(themeReader.readText(), 13684944);
        themeReader.endRecord(colorRecord);
        RecordHeader textColorRecord;
        textColorRecord = themeReader.beginRecord("REC");
        // foreground and textColor receive the same parsed value.
        theme.tile.foreground = theme.tile.textColor = UiHelper.parseHexColor(themeReader.readText(), 13684944);
        theme.tile.labelColor = UiHelper.parseHexColor(themeReader.readText(), 16777215);
        theme.tile.highlightColor = UiHelper.parseHexColor(themeReader.readText(), 16777215);
        UiHelper.parseHexColor(themeReader.readText(), 16777215);
        theme.tile.shadowColor = UiHelper.parseHexColor(themeReader.readText(), 16777215);
        theme.tile.hintColor = UiHelper.parseHexColor(themeReader.readText(), 16777215);
        themeReader.endRecord(textColorRecord);
        // The copies are taken only after both colour records, so they hold the values just
        // parsed.
        theme.tile.backgroundCopy = theme.tile.background;
        theme.tile.textCopy = theme.tile.textColor;
        theme.tile.dimCopy = theme.tile.dimColor;
        theme.tile.labelCopy = theme.tile.labelColor;
        theme.index = themeReader.readInt();
        // Both side images are skipped as records so that the logo is read next either way.
        if (UiSettings.skipSideImages) {
            themeReader.skipRecord();
            themeReader.skipRecord();
        } else {
            theme.tile.leftIcon = themeReader.readImage();
            theme.tile.rightIcon = themeReader.readImage();
        }

        theme.tile.logo = themeReader.readImage();
        themeReader.endRecord(themeRecord);
        ReportList reportList = this.layout;
        BapReader listReader = new BapReader(source);
        RecordHeader listRecord;
        listRecord = listReader.beginRecord("REC");
        RecordHeader reportEntries;
        reportEntries = listReader.beginCountedRecord("LST");
        // The array is sized from the list count, so an empty list yields an empty array. Each
        // entry is its own record: id, rank, name, current temperature, then a nested record of
        // five notification flags in warning, watch, advisory, statement and lightning order, then
        // order.
        reportList.reports = new WeatherLocation[reportEntries.count];

        for (int n = 0; n < reportEntries.count; ++n) {
            RecordHeader reportRecord;
            reportRecord = listReader.beginRecord("REC");
            reportList.reports[n] = new WeatherLocation();
            reportList.reports[n].id = listReader.readInt();
            reportList.reports[n].rank = listReader.readInt();
            reportList.reports[n].name = listReader.readString();
            reportList.reports[n].currentTemp = listReader.readInt();
            RecordHeader notifyRecord;
            notifyRecord = listReader.beginRecord("REC");
            reportList.reports[n].setNotifyWarning(listReader.readBoolean());
            reportList.reports[n].setNotifyWatch(listReader.readBoolean());
            reportList.reports[n].setNotifyAdvisory(listReader.readBoolean());
            reportList.reports[n].setNotifyStatement(listReader.readBoolean());
            reportList.reports[n].setNotifyLightning(listReader.readBoolean());
            listReader.endRecord(notifyRecord);
            reportList.reports[n].order = listReader.readInt();
            listReader.endRecord(reportRecord);
        }

        listReader.endRecord(reportEntries);
        listReader.endRecord(listRecord);

        SequenceReader sequenceReader = this.scenery;
        BapReader sceneryReader = new BapReader(source);
        // A fresh GameSession is created before readSequence fills it, so the scenery from an
        // earlier read is not reused.
        sequenceReader.sequences = new GameSession();
        sequenceReader.readSequence(sequenceReader.sequences, sceneryReader);
        RecordHeader infoRecord;
        // The remaining records are read with the outer reader opened at the start.
        infoRecord = reader.beginRecord("REC");
        this.frameCount = reader.readInt();
        this.title = reader.readString();
        reader.endRecord(infoRecord);
        RecordHeader imageList;
        imageList = reader.beginCountedRecord("LST");
        // The two arrays run in parallel: imageIds[n] tags images[n].
        this.images = new Image[imageList.count];
        this.imageIds = new int[imageList.count];

        for (int n = 0; n < imageList.count; ++n) {
            RecordHeader imageRecord;
            imageRecord = reader.beginRecord("REC");
            this.imageIds[n] = reader.readInt();
            this.images[n] = reader.readImage();
            reader.endRecord(imageRecord);
        }

        reader.endRecord(imageList);
        RecordHeader flagsOuter;
        // The three flags sit in a record nested inside another, so both are closed before the
        // outer record ends.
        flagsOuter = reader.beginRecord("REC");
        RecordHeader flagsRecord;
        flagsRecord = reader.beginRecord("REC");
        this.looping = reader.readBoolean();
        this.muted = reader.readBoolean();
        this.ended = reader.readBoolean();
        reader.endRecord(flagsRecord);
        reader.endRecord(flagsOuter);
        reader.endRecord(outerRecord);
    }
}
