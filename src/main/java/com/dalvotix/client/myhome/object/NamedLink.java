/*
 * Serializable holder of a name, a URL string and an integer size. Each field has a plain getter
 * and setter with no checks, so unset fields stay null or zero.
 */
package com.dalvotix.client.myhome.object;

import java.io.Serializable;

public class NamedLink implements Serializable {
		/**
		 * All three fields are written only through the setters; nothing here validates or
		 * normalises them.
		 */
		private String name;
        private String url;
        private int size;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }
    }
