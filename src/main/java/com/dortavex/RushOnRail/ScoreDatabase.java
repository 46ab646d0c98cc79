package com.dortavex.RushOnRail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Keeps the five best scores, each with its name and text, in a record store, and fills the menu's
 * score arrays from it.
 */
public class ScoreDatabase {

    private static final String STORE_NAME = "scores";
    private MenuCanvas menuCanvas;
    // The stored entries, best first.
    private long[] scores = new long[5];
    private String[] names = new String[5];
    private String[] texts = new String[5];
    private int count;

    public ScoreDatabase(MenuCanvas menuCanvas) {
        this.menuCanvas = menuCanvas;
    }

    /** Stores the score if it is among the five best. */
    public void saveScore(long score, String name, String text) {
        try {
            this.read();
            this.insert(score, name, text);
            RecordStore.deleteRecordStore(STORE_NAME);
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            for (int i = 0; i < this.count; i++) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.writeLong(this.scores[i]);
                out.writeUTF(this.names[i]);
                out.writeUTF(this.texts[i]);
                store.addRecord(bytes.toByteArray(), 0, bytes.size());
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Fills the menu's arrays with the stored entries; the rest keep what they hold. */
    public void loadScores() {
        try {
            this.read();
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < this.count; i++) {
            this.menuCanvas.playerScores[i] = this.scores[i];
            this.menuCanvas.playerNames[i] = this.names[i];
            this.menuCanvas.playerScoreTexts[i] = this.texts[i];
        }
    }

    private void read() throws Exception {
        this.count = 0;
        RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
        RecordEnumeration records = store.enumerateRecords(null, null, false);
        while (records.hasNextElement()) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(records.nextRecord()));
            this.insert(in.readLong(), in.readUTF(), in.readUTF());
        }
        records.destroy();
        store.closeRecordStore();
    }

    /** Puts the entry in its place, best first, dropping what falls below the fifth. */
    private void insert(long score, String name, String text) {
        if (this.count == 5 && score <= this.scores[4]) {
            return;
        }
        int i = this.count < 5 ? this.count++ : 4;
        while (i > 0 && this.scores[i - 1] < score) {
            this.scores[i] = this.scores[i - 1];
            this.names[i] = this.names[i - 1];
            this.texts[i] = this.texts[i - 1];
            i--;
        }
        this.scores[i] = score;
        this.names[i] = name;
        this.texts[i] = text;
    }
}
