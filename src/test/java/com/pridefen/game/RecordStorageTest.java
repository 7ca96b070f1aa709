/*
 * Checks that each RecordStorage store keeps one record of its own. A second write replaces the
 * store's record, and a delete empties only its own store.
 */
package com.pridefen.game;

import static org.junit.Assert.*;

import org.junit.Test;

/** The three record stores: a paused match, the league, the settings. */
public class RecordStorageTest extends HostedTest {

    @Test
    public void eachStoreKeepsOneRecordOfItsOwn() {
        RecordStorage storage = new RecordStorage();
        storage.write(RecordStorage.STORE_PRIMARY, new byte[] {1, 2});
        storage.write(RecordStorage.STORE_SECONDARY, new byte[] {3});
        // Writing to the primary store again replaces {1, 2} with {4} and leaves the secondary
        // store as it was.
        storage.write(RecordStorage.STORE_PRIMARY, new byte[] {4});
        assertArrayEquals(new byte[] {4}, storage.read(RecordStorage.STORE_PRIMARY));
        assertArrayEquals(new byte[] {3}, storage.read(RecordStorage.STORE_SECONDARY));

        storage.delete(RecordStorage.STORE_PRIMARY);
        assertFalse(storage.hasRecords(RecordStorage.STORE_PRIMARY));
        // Once deleted, hasRecords is false and read returns null instead of an empty array.
        assertNull(storage.read(RecordStorage.STORE_PRIMARY));
        assertTrue(storage.hasRecords(RecordStorage.STORE_SECONDARY));
        assertFalse(storage.hasRecords(RecordStorage.STORE_TERTIARY));
    }
}
