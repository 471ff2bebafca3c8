/*
 * Keeps a fixed-capacity list of entries ranked by Entry.beats and persists it in a record store,
 * one entry per record. The public constructor reads the named store at once, inserting each
 * record in rank order; insertSorted adds new entries, and save writes slot i to record id i + 1
 * or appends new records. A load that finds nothing or an unreadable record sets firstRun_, which
 * makes the next save append every entry rather than overwrite.
 */
package common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordList
{
    public RecordList(Entry template, int capacity, String storageName) {
        this(template, capacity);
        load(storageName);
    }
    private RecordList(Entry factory, int max) {
        count_    = 0;
        firstRun_ = false;
        this.factory = factory;
        capacity  = max;
        items_    = new Entry[max];
    }

    /** Insert point: first slot where the new entry beats the existing one; -1 when full. */
    private int findSlot(Entry e) {
        int i;
        for (i = 0; i < count_ && !e.beats(items_[i]); i++);
        // With capacity 3 and three entries, none of which the new one beats, i ends at 3 and the
        // entry is rejected.
        if (i < capacity) return i;
        return -1;
    }
    /** Inserts an entry in rank order, dropping the last one when full; returns its slot or -1. */
    public final int insertSorted(Entry entry) {
        int slot = findSlot(entry);
        if (slot == -1) return -1;
        // Swapping walks the displaced entries down one slot: inserting X at slot 1 of [A,B,C]
        // gives [A,X,B] with C left in entry.
        for (int i = slot; i < count_; i++) {
            Entry tmp = items_[i];
            items_[i] = entry;
            entry    = tmp;
        }
        // When full, that last displaced entry is simply dropped.
        if (count_ < capacity) {
            items_[count_] = entry;
            count_++;
        }
        return slot;
    }

    private void clear() {
        count_ = 0;
    }

    /** Writes every entry back to the record store. */
    public final void save(String storeName) {
        try {
            RecordStore rs  = RecordStore.openRecordStore(storeName, true);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos    = new DataOutputStream(bos);
            for (int i = 0; i < count_; i++) {
                bos.reset();
                items_[i].write(dos);
                byte[] data = bos.toByteArray();
                // Record ids start at 1, so slot i overwrites id i + 1; slots past the stored
                // count are appended.
                if (firstRun_ || i >= rs.getNumRecords())
                    rs.addRecord(data, 0, data.length);
                else
                    rs.setRecord(i + 1, data, 0, data.length);
            }
            firstRun_ = false;
            rs.closeRecordStore();
        } catch (RecordStoreException ex) {}
    }

    /** Loads entries from the record store; marks it for re-creation when it is empty or a record is unusable. */
    private void load(String storeName) {
        clear();
        RecordStore rs   = null;
        RecordEnumeration re = null;
        try {
            rs = RecordStore.openRecordStore(storeName, true);
            re = rs.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                byte[] data = re.nextRecord();
                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                DataInputStream dis     = new DataInputStream(bis);
                Entry entry  = factory.create();
                try {
                    entry.read(dis);
                    insertSorted(entry);
                } catch (Exception ex) {
                    // A record that fails to read is skipped, and the flag forces a full append on
                    // the next save.
                    firstRun_ = true;
                }
            }
        } catch (RecordStoreException ex) {
            firstRun_ = true;
        }
        if (count_ <= 0) firstRun_ = true;
        try {
            if (re != null) re.destroy();
            if (rs != null) rs.closeRecordStore();
        } catch (RecordStoreException ex) {}
    }

    public  int      count_;
    public  Entry[]  items_;
    public  Entry    factory;
    private int      capacity;
    private boolean  firstRun_;
}
