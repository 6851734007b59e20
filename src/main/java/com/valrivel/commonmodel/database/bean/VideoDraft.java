package com.valrivel.commonmodel.database.bean;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A saved editing draft: the draft's serialized state and the time it was saved.
 */
@Entity
public class VideoDraft {
    /**
     * An id of 0 on a new draft lets Room assign the next id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String draft;
    private long time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
