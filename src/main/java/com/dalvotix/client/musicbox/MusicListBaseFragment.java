/*
 * Subclasses SingBaseWorkerFragment without adding or overriding any member.
 */
package com.dalvotix.client.musicbox;

import com.dalvotix.client.fragment.SingBaseWorkerFragment;

public class MusicListBaseFragment extends SingBaseWorkerFragment {
}
