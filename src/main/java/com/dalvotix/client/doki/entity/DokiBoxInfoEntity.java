package com.dalvotix.client.doki.entity;

/**
 * One treasure box on the doki support bar, read with Gson: number is the support value that unlocks it, min and max the range of its reward, open the record of an earlier opening; opened is the state the page gives it.
 */
public class DokiBoxInfoEntity {
    private int number;
    private int min;
    private int max;
    private int opened;
    private Open open;

    public int getNumber() {
        return number;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public int getOpened() {
        return opened;
    }

    public void setOpened(int opened) {
        this.opened = opened;
    }

    public Open getOpen() {
        return open;
    }
    /**
     * The record of an opened box; its number is empty while the box is still closed.
     */
    public static class Open {
        private String number;

        public String getNumber() {
            return number;
        }
    }
}
