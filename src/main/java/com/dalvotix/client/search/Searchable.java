/*
 * Lets a container pass a new search keyword to a result page.
 */
package com.dalvotix.client.search;

public interface Searchable {
    void search(String keyword);
}
