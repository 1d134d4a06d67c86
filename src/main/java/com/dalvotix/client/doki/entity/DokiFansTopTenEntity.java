package com.dalvotix.client.doki.entity;

public class DokiFansTopTenEntity {

    private int user_id;
    /**
     * The four counters are Strings, so any caller doing arithmetic must parse them and handle
     * null or non-numeric text.
     */
    private String q_num_total;
    private String y_num_total;
    private String q_num;
    private String y_num;
    private int ID;
    private String NN;
    private String I;
    private int Bigv;
    /**
     * Either nested object is null when the source data leaves it out, and then
     * getUserSupport().getNN() throws NullPointerException.
     */
    private UserSupportBean userSupport;
    private UserBean user;

    public String getY_num_total() {
        return y_num_total;
    }

    public void setY_num_total(String y_num_total) {
        this.y_num_total = y_num_total;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getQ_num_total() {
        return q_num_total;
    }

    public void setQ_num_total(String q_num_total) {
        this.q_num_total = q_num_total;
    }



    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getNN() {
        return NN;
    }

    public void setNN(String NN) {
        this.NN = NN;
    }

    public String getI() {
        return I;
    }

    public void setI(String I) {
        this.I = I;
    }

    public int getBigv() {
        return Bigv;
    }

    public void setBigv(int Bigv) {
        this.Bigv = Bigv;
    }

    public UserSupportBean getUserSupport() {
        return userSupport;
    }

    public void setUserSupport(UserSupportBean userSupport) {
        this.userSupport = userSupport;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public String getQ_num() {
        return q_num;
    }

    public void setQ_num(String q_num) {
        this.q_num = q_num;
    }

    public String getY_num() {
        return y_num;
    }

    public void setY_num(String y_num) {
        this.y_num = y_num;
    }

    @Override
    public String toString() {
        // Joins every field into one string, with null Strings printed as the text null inside
        // quotes. Nested objects print through their own toString, and neither nested class
        // overrides it, so they appear as a class name and hash code.
        return "DokiFansTopTenEntity{" +
                "user_id=" + user_id +
                ", q_num_total='" + q_num_total + '\'' +
                ", y_num_total='" + y_num_total + '\'' +
                ", q_num='" + q_num + '\'' +
                ", y_num='" + y_num + '\'' +
                ", ID=" + ID +
                ", NN='" + NN + '\'' +
                ", I='" + I + '\'' +
                ", Bigv=" + Bigv +
                ", userSupport=" + userSupport +
                ", user=" + user +
                '}';
    }

    public static class UserSupportBean {

        /**
         * ID is a String here but an int in the enclosing class and in TagBean, so comparing them
         * needs a conversion first.
         */
        private String ID;
        private String NN;
        private String I;

        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public String getNN() {
            return NN;
        }

        public void setNN(String NN) {
            this.NN = NN;
        }

        public String getI() {
            return I;
        }

        public void setI(String I) {
            this.I = I;
        }
    }

    public static class UserBean {

        private TagBean tag;

        public TagBean getTag() {
            return tag;
        }

        public void setTag(TagBean tag) {
            this.tag = tag;
        }

        public static class TagBean {

            private int ID;
            private String NN;
            private String I;
            private int level;
            private String levelName;

            public int getID() {
                return ID;
            }

            public void setID(int ID) {
                this.ID = ID;
            }

            public String getNN() {
                return NN;
            }

            public void setNN(String NN) {
                this.NN = NN;
            }

            public String getI() {
                return I;
            }

            public void setI(String I) {
                this.I = I;
            }

            public int getLevel() {
                return level;
            }

            public void setLevel(int level) {
                this.level = level;
            }

            public String getLevelName() {
                return levelName;
            }

            public void setLevelName(String levelName) {
                this.levelName = levelName;
            }
        }
    }
}
