/*
 * Holds one score record that ranks against another by score and round-trips through data streams,
 * reading and writing name, number and score in that order. An instance can be filled in place
 * from a stream with read.
 */
package common;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** One high-score record: a name, the level reached and the score. */
public final class Entry
{
    public Entry() {
        this("", 0, 0);
    }
    public Entry(String name, int number, int score) {
        this.name   = name;
        this.number = number;
        this.score  = score;
    }

    public final Entry create() {
        return new Entry();
    }
    /** A higher score ranks first. */
    public final boolean beats(Entry other) {
        // Strict comparison, so an equal score does not beat the other entry.
        return score > other.score;
    }
    /**
     * Field order must match write exactly, or a stored record reads back shifted.
     */
    public final void read(DataInputStream dis) throws IOException {
        name   = TextUtil.readString(dis);
        number = dis.readInt();
        score  = dis.readInt();
    }
    public final void write(DataOutputStream dos) {
        try {
            TextUtil.writeString(dos, name);
            dos.writeInt(number);
            dos.writeInt(score);
        } catch (IOException e) {}
    }

    public final String getName() { return name; }
    public final int getNumber() { return number; }
    public final int getScore() { return score; }

    private String name;
    private int    number;
    private int    score;
}
