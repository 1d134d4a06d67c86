/*
 * A serializable holder of stored layout rules. InteractTabRuleEntity has value equality, so
 * List.equals, contains and hash sets treat two rules with the same name and status as one.
 */
package com.dalvotix.client.farm.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The layout rules kept in the "typesetting6.10.96" object file: the default main tab, the tabs
 * of the interaction screen and the starting MV tab.
 */
public class TypeSetting implements Serializable {
    /**
     * Kept at 1 so stored objects stay readable. Changing it makes reading an older file fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String defaultTabRule;
    /**
     * May be null when never set. The getter returns the list itself, so a caller's changes alter
     * this object.
     */
    private ArrayList<InteractTabRuleEntity> interactTabRule;
    private String mvTab;

    public String getDefaultTabRule() {
        return defaultTabRule;
    }

    public void setDefaultTabRule(String defaultTabRule) {
        this.defaultTabRule = defaultTabRule;
    }

    public ArrayList<InteractTabRuleEntity> getInteractTabRule() {
        return interactTabRule;
    }

    public void setInteractTabRule(ArrayList<InteractTabRuleEntity> interactTabRule) {
        this.interactTabRule = interactTabRule;
    }

    public String getMvTab() {
        return mvTab;
    }

    public void setMvTab(String mvTab) {
        this.mvTab = mvTab;
    }

    /**
     * One tab of the interaction screen; status 1 shows it. Two rules are equal when name and
     * status are.
     */
    public static class InteractTabRuleEntity implements Serializable {
        private static final long serialVersionUID = 1L;

        private String name;
        private int status;

        public InteractTabRuleEntity() {
        }

        public InteractTabRuleEntity(String name, int status) {
            this.name = name;
            this.status = status;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof InteractTabRuleEntity)) return false;
            InteractTabRuleEntity other = (InteractTabRuleEntity) o;
            // A null name equals only another null name.
            return status == other.status && (name == null ? other.name == null : name.equals(other.name));
        }

        @Override
        public int hashCode() {
            // Matches equals. For example a null name with status 1 gives 1, and "a" (hash 97)
            // with status 1 gives 31*97+1 = 3008.
            return 31 * (name == null ? 0 : name.hashCode()) + status;
        }
    }
}
