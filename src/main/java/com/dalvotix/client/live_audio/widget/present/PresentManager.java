/*
 * A single shared holder for the list of gifts being animated. The render thread reads the list
 * through snapshotPresents. removePresent both drops a gift and returns it to PresentGift's pool
 * through reset.
 */
package com.dalvotix.client.live_audio.widget.present;

import com.dalvotix.client.live_audio.widget.present.model.PresentGift;

import java.util.ArrayList;

/**
 * 礼物动画管理器
 */
public class PresentManager {
	private static PresentManager instance;
	private ArrayList<PresentGift> presents = new ArrayList<PresentGift>();
	private ArrayList<PresentGift> snapshot = new ArrayList<PresentGift>();
	
	private PresentManager() {}
	
	public static PresentManager getInstance() {
		if(instance == null) {
			synchronized ("lock") {
				if(instance == null) instance = new PresentManager();
			}
		}
		return instance;
	}
	
	/**
	 * The same snapshot list is refilled and returned on every call, so a caller that keeps it
	 * sees its contents replaced by the next call. Looping over the copy lets removePresent change
	 * presents during the loop without a ConcurrentModificationException.
	 */
	public ArrayList<PresentGift> snapshotPresents() {
		snapshot.clear();
		snapshot.addAll(presents);
		return snapshot;
	}

	public int getPresentCount() {
		return presents.size();
	}
	
	public void removePresent(PresentGift gift) {
		presents.remove(gift);
		gift.reset();
	}
	

	public void clearPresents() {
		presents.clear();
	}
}
