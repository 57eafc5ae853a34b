/*
 * Parses a nested stream of "REC" records and counted "LST" lists with BapReader. The result is a
 * GameSession whose children are the entries, plus metric, connection and icon arrays. Every field
 * is read in stream order, so adding, removing or reordering a read shifts all later ones. Each
 * begun record is closed with endRecord so the reader can check or skip to its boundary.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import galveMex.AppStrings;

public final class GameDataLoader extends RecordLoader
{

	public final void readBody(StreamProvider streamProvider) throws IOException
	{
		BapReader reader = new BapReader(streamProvider);
		RecordHeader header = reader.beginRecord("REC");
		// Counted lists expose their count, which sizes each array before the loop fills it.
		RecordHeader childrenRecord = reader.beginCountedRecord("LST");

		this.data = new GameSession();
		// The root session takes its titles from fixed AppStrings constants and not from the
		// stream.
		this.data.title = AppStrings.arrowSpacer;
		this.data.shortTitle = AppStrings.progressBoxSize;
		this.data.children = new GameSession[childrenRecord.count];
		for(int i = 0; i < childrenRecord.count; i++)
		{
			RecordHeader childRecord = reader.beginRecord("REC");

			this.data.children[i] = new GameSession();
			this.data.children[i].title = reader.readString();
			this.data.children[i].shortTitle = reader.readString();
			this.data.children[i].scope = reader.readString();
			this.data.children[i].target = reader.readString();


			// The summary, caption and footer sub-records sit inside each child record. They must
			// be closed innermost first, so the image list ends before the caption.
			RecordHeader summaryRecord = reader.beginRecord("REC");

			this.data.children[i].url = reader.readString();

			reader.endRecord(summaryRecord);


			RecordHeader captionRecord = reader.beginRecord("REC");

			this.data.children[i].mmlString = reader.readString();

			RecordHeader imagesRecord = reader.beginCountedRecord("LST");

			this.data.children[i].images = new Image[imagesRecord.count];
			for(int j = 0; j < imagesRecord.count; j++)
			{
				this.data.children[i].images[j] = reader.readImage();
			}
			reader.endRecord(imagesRecord);
			reader.endRecord(captionRecord);


			RecordHeader footerRecord = reader.beginRecord("REC");

			this.data.children[i].requestUrl = reader.readString();

			reader.endRecord(footerRecord);

			// This id is what BaseMenuScreen.selectItem matches against, so it should be unique
			// among children.
			this.data.children[i].id = reader.readInt();


			reader.endRecord(childRecord);
		}

		reader.endRecord(childrenRecord);

		RecordHeader elementsRecord = reader.beginCountedRecord("LST");
		this.elements = new Metrics[elementsRecord.count];

		for(int i = 0; i < elementsRecord.count; i++)
		{
			RecordHeader elementRecord = reader.beginRecord("REC");

			this.elements[i] = new Metrics();

			this.elements[i].title = reader.readString();
			this.elements[i].marginLeft = reader.readInt();
			// Fields read with readIntOr take 0 as their fallback value, while marginLeft uses
			// readInt with no fallback.
			this.elements[i].marginTop = reader.readIntOr(0);
			// Read and discarded to keep the reader aligned with the next field.
			reader.readString();
			this.elements[i].marginRight = reader.readIntOr(0);
			this.elements[i].marginBottom = reader.readIntOr(0);
			// Also read only to advance past a value this loader does not keep.
			reader.readIntOr(0);

			RecordHeader nestedRecord = reader.beginRecord("REC");

			this.elements[i].spacing = reader.readIntOr(0);
			this.elements[i].columns = reader.readIntOr(0);

			reader.endRecord(nestedRecord);
			reader.endRecord(elementRecord);
		}

		reader.endRecord(elementsRecord);

		RecordHeader groupsRecord = reader.beginCountedRecord("LST");
		this.groups = new ConnectionInfo[groupsRecord.count];

		for(int i = 0; i < groupsRecord.count; i++)
		{
			RecordHeader groupRecord = reader.beginRecord("REC");

			this.groups[i] = new ConnectionInfo();
			// Same layout as a metrics entry: label, count, a skipped string, then three values
			// defaulting to 0.
			this.groups[i].label = reader.readString();
			this.groups[i].count = reader.readInt();
			reader.readString();  // unused
			this.groups[i].rank = reader.readIntOr(0);
			this.groups[i].start = reader.readIntOr(0);
			this.groups[i].end = reader.readIntOr(0);

			reader.endRecord(groupRecord);
		}

		reader.endRecord(groupsRecord);

		RecordHeader linksRecord = reader.beginCountedRecord("LST");
		this.links = new IconEntry[linksRecord.count];

		for(int i = 0; i < linksRecord.count; i++)
		{
			RecordHeader linkRecord = reader.beginRecord("REC");

			this.links[i] = new IconEntry();
			// Each icon entry pairs an index with its image.
			this.links[i].index = reader.readInt();
			this.links[i].image = reader.readImage();

			reader.endRecord(linkRecord);
		}

		reader.endRecord(header);
	}

	public  GameSession data;
	public  Metrics[] elements;
	public ConnectionInfo[] groups;
	public IconEntry[] links;
}
