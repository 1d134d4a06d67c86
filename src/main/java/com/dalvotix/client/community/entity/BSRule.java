/*
 * Serializable data holder for two parallel groups of values, one prefixed small and one big, each
 * with an int manager value, a text and a rule text. Values are only read and written through
 * plain getters and setters, with no checks and no defaults beyond Java's zero and null.
 */
package com.dalvotix.client.community.entity;

import java.io.Serializable;

public class BSRule implements Serializable {

    /**
     * Fields pair by prefix: small_manager, small_text and small_rule_text mirror the big_ trio.
     */
    private int small_manager;
    private String big_text;
    private int big_manager;
    private String small_text;
    private String big_rule_text;
    private String small_rule_text;

    public int getSmall_manager() {
        return small_manager;
    }

    public void setSmall_manager(int small_manager) {
        this.small_manager = small_manager;
    }

    public String getBig_text() {
        return big_text;
    }

    public void setBig_text(String big_text) {
        this.big_text = big_text;
    }

    public int getBig_manager() {
        return big_manager;
    }

    public void setBig_manager(int big_manager) {
        this.big_manager = big_manager;
    }

    public String getSmall_text() {
        return small_text;
    }

    public void setSmall_text(String small_text) {
        this.small_text = small_text;
    }

    public String getBig_rule_text() {
        return big_rule_text;
    }

    public void setBig_rule_text(String big_rule_text) {
        this.big_rule_text = big_rule_text;
    }

    public String getSmall_rule_text() {
        return small_rule_text;
    }

    public void setSmall_rule_text(String small_rule_text) {
        this.small_rule_text = small_rule_text;
    }
}
