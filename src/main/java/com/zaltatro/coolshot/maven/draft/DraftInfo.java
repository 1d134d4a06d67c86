package com.zaltatro.coolshot.maven.draft;

import java.io.Serializable;

/**
 * One 合拍 draft: the key of its video model, its state (type: 0 while it is being published,
 * 1 once it sits in the drafts box), the JSON file of the model, its cover and when it was saved.
 */
public class DraftInfo implements Serializable {
    public String key;
    public int type;
    public String modelPath;
    public String thumb;
    public long saveTime;
}
