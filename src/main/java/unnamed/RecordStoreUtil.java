/*
 * Keeps one ByteStorage object as record 1 of a named RMS record store. save serializes it with
 * readBytes, load passes the stored bytes to writeBytes, and delete removes the whole store. save
 * and load wrap failures in AppException and close the store whether they succeed or fail,
 * ignoring errors on close.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStoreUtil {
	public static void delete(String name) {
		try {
			// A failed delete, such as for a store that does not exist, is ignored.
			RecordStore.deleteRecordStore(name);
		} catch (RecordStoreException e) {
		}
	}

	public static void save(String name, ByteStorage object) throws AppException {
		RecordStore handle = null;
		try {
			try {
				handle = RecordStore.openRecordStore(name, true);
				if (object != null) {
					byte[] frame = object.readBytes();
					// A next record ID of 0 or 1 means nothing has been added yet, so the first
					// save adds record 1 and later saves overwrite it.
					if (handle.getNextRecordID() == 1 || handle.getNextRecordID() == 0)
						handle.addRecord(frame, 0, frame.length);
					else
						handle.setRecord(1, frame, 0, frame.length);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new AppException("Unable to save persistent data.", UiHelper.describeThrowable(ex));
			}

			if (handle != null)
				try {
					handle.closeRecordStore();
				} catch (Exception closeError) {
				}

		} catch (Throwable error) {
			if (handle != null)
				try {
					handle.closeRecordStore();
				} catch (Exception closeError) {
				}
			throw error;
		}
	}

	public static void load(String name, ByteStorage object) throws AppException {
		RecordStore handle = null;
		try {
			try {
				// Data is read only when the store holds exactly one record; an empty or newly
				// created store leaves the object unchanged.
				if ((handle = RecordStore.openRecordStore(name, true)).getNumRecords() == 1 && object != null)
					object.writeBytes(handle.getRecord(1));
			} catch (Exception ex) {
				throw new AppException("Unable to read persistent data.", UiHelper.describeThrowable(ex));
			}

			if (handle != null)
				try {
					handle.closeRecordStore();
				} catch (Exception closeError) {
				}

		} catch (Throwable error) {
			if (handle != null)
				try {
					handle.closeRecordStore();
				} catch (Exception closeError) {
				}
			throw error;
		}
	}
}
