package com.dalvotix.client.setting.entity;

/**
 * One row of the sound quality settings: its position id, the quality it selects (10086 for a
 * section title), whether it belongs to playback (1) or download (2), and its label.
 */
public class QualityEntity {
    private final int id;
    private final int type;
    private final int fromType;
    private final String name;

    public QualityEntity(int id, int type, int fromType, String name) {
        this.id = id;
        this.type = type;
        this.fromType = fromType;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getFromType() {
        return fromType;
    }

    public String getName() {
        return name;
    }
}
