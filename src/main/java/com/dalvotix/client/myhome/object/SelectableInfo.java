/*
 * Serializable holder for a selection flag, an integer count, a label, a float ratio and a
 * description. Each field has a plain setter with no range checks. A new instance starts
 * unselected, with count and ratio at zero and label and desc at null.
 */
package com.dalvotix.client.myhome.object;

import java.io.Serializable;

public class SelectableInfo implements Serializable {

	private boolean selected;
	private int count;
    private String label;
    private float ratio;
    private String desc;

    public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

}
