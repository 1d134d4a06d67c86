package com.dalvotix.client.doki.entity;

import java.util.List;

/**
 * The fan medal levels of a musician, read with Gson: the user's own level and value, the
 * level icons in order, the task lines and the fan-name texts.
 */
public class MedalLevelInfo {
    private UserBean user;
    private List<IconBean> icon;
    private List<String> task;
    private List<String> text;

    public UserBean getUser() {
        return user;
    }

    public List<IconBean> getIcon() {
        return icon;
    }

    public List<String> getTask() {
        return task;
    }

    public List<String> getText() {
        return text;
    }

    /**
     * The viewer's level and support value (q_num) toward this musician.
     */
    public static class UserBean {
        private int level;
        private int q_num;

        public int getLevel() {
            return level;
        }

        public int getQ_num() {
            return q_num;
        }
    }

    /**
     * One medal level: its number, picture, stars, fan name, the value where it starts
     * (levelNumber), the value to reach the next (last) and the notes it gives (send).
     */
    public static class IconBean {
        private int level;
        private String levelImg;
        private int star;
        private String NN;
        private String levelName;
        private int last;
        private int levelNumber;
        private int send;

        public int getLevel() {
            return level;
        }

        public String getLevelImg() {
            return levelImg;
        }

        public int getStar() {
            return star;
        }

        public String getNN() {
            return NN;
        }

        public String getLevelName() {
            return levelName;
        }

        public int getLast() {
            return last;
        }

        public int getLevelNumber() {
            return levelNumber;
        }

        public int getSend() {
            return send;
        }
    }
}
