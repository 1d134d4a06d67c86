/*
 * Immutable record of a template's id, name and selection flag. The constructor's selectStatus
 * argument fills the selected field.
 */
package com.zaltatro.coolshot.model;

public class TemplateState {
    public final int id;
    public final boolean selected;
    public final String name;

    public TemplateState(int id, boolean selectStatus, String name) {
        this.id = id;
        this.selected = selectStatus;
        this.name = name;
    }
}
