/*
 * Base for search fragments: holds the current keyword and a searched flag, and offers a search
 * hook that does nothing by default.
 */
package com.dalvotix.client.search;

import com.dalvotix.client.fragment.SingBaseWorkerFragment;

public class BaseSearchFragment extends SingBaseWorkerFragment implements Searchable{

    protected String keyword="";

    public boolean searched=false;


    @Override
    public void search(String keyword) {
    }

}
