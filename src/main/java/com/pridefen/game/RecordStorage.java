/*
 * Keeps one byte array per store in MIDP record stores, with three store ids mapped to names. Each
 * of read, write, delete and hasRecords opens the store, creating it if absent, works on the first
 * record the enumeration returns, then closes it. Exceptions are swallowed, so read gives null and
 * hasRecords gives false when anything fails.
 */
package com.pridefen.game;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RecordStorage {

	public static final int STORE_PRIMARY = 0;
	public static final int STORE_SECONDARY = 1;
	public static final int STORE_TERTIARY = 2;

	private RecordStore store = null;
	private RecordEnumeration reh = null;

	public void open(int id) throws Exception {
		store = RecordStore.openRecordStore(storeName(id), true);
	}

	public void close() throws Exception {
		store.closeRecordStore();
	}

	public byte[] read(int id) {
		byte[] data = null;

		try {
			open(id);

			reh = store.enumerateRecords(null, null, false);

			if (reh.hasNextElement()) {
				data = reh.nextRecord();
			}

			close();
		} catch (Exception e) {
		}

		return data;
	}

	public void write(int id, byte[] data) {
		try {
			open(id);

			reh = store.enumerateRecords(null, null, false);

			if (reh.hasNextElement()) {
				// Overwrites the existing record instead of adding one, so repeated writes keep a
				// single record.
				store.setRecord(reh.nextRecordId(), data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}

			close();
		} catch (Exception e) {
		}
	}

	public void delete(int id) {
		try {
			open(id);

			reh = store.enumerateRecords(null, null, false);

			if (reh.hasNextElement()) {
				store.deleteRecord(reh.nextRecordId());
			}

			close();
		} catch (Exception e) {
		}
	}

	public boolean hasRecords(int id) {
		boolean result = false;

		try {
			open(id);

			if (store.getNumRecords() > 0) {
				result = true;
			}

			close();
		} catch (Exception e) {
		}

		return result;
	}

	private String storeName(int id) {
		switch (id) {
		case STORE_PRIMARY:
			return "a";
		case STORE_SECONDARY:
			return "b";
		// Every id other than the first two maps to the third store.
		default:
			return "c";
		}
	}

}
