/*
 * Produces a shuffled order of the item indices 0..n-1, with a history you can move through.
 * setSize fills pending with every index. next and previous draw random indices out of pending and
 * add them to the end or the front of played. cursor marks the current entry in played, so
 * stepping back and forth replays the history before anything new is drawn. When pending runs
 * empty it is refilled, which starts a new round, and a draw that equals the neighbouring history
 * entry is swapped once for another. setSize must get a positive count before next or previous
 * return anything but NO_VALUE.
 */
package com.zaltatro.common.player.manager;

import java.util.ArrayList;
import java.util.List;

public class ShuffleQueue {
    protected static final String TAG =  ShuffleQueue.class.getSimpleName();
    public static int NO_VALUE = -1;
    /**
     * History of drawn indices, in play order; cursor indexes into it.
     */
    private final ArrayList<Integer> played = new ArrayList<Integer>(0);

    /**
     * Index into played of the current item; NO_VALUE means nothing is current, so the first
     * forward step lands on index 0.
     */
    private int cursor;
    private List<Integer> pending = new ArrayList<Integer>();
    /**
     * Holds the item count last given to setSize, not a place in played; NO_VALUE or zero makes
     * next and previous return NO_VALUE.
     */
    private int position = NO_VALUE;
    private final int trimFactor = 3;
    
    public ShuffleQueue() {
        cursor = NO_VALUE;
    }
    
    /**
     * After reset, position is NO_VALUE, so draws return NO_VALUE until setSize is called with a
     * positive count.
     */
    public void reset(){
      if(this.played!=null)this.played.clear();
      if(this.pending!=null)this.pending.clear();
      this.cursor = ShuffleQueue.NO_VALUE;
      this.position = ShuffleQueue.NO_VALUE;
    }

    /**
     * A positive size rebuilds pending as 0..size-1 and drops the history. cursor is reset as
     * well, so the next draw starts the new round.
     */
    public void setSize(int size) {
    	try{
    		// position is stored even for zero or negative sizes, and that switches next and
    		// previous off.
    		position = size;
        	if (size > 0){
	            played.clear();
	            pending.clear();
	            cursor = NO_VALUE;
	            played.ensureCapacity(size);
	            pending.addAll(buildIndices(size));
        	}
        	else{
        		played.clear();
	            pending.clear();
	            cursor = NO_VALUE;
        	}
    	}catch(ArrayIndexOutOfBoundsException e){
    		e.printStackTrace();
    	}
    }

    private List<Integer> buildIndices(int max) {
        List<Integer> array = new ArrayList<Integer>();
        for (int i = 0; i < max; i++) {
            array.add(Integer.valueOf(i));
        }
        return array;
    }

    public int getItem(int position) {
        // An out-of-range index yields 0 when history exists and NO_VALUE when history is empty.
        if (position < 0 || position >= played.size()) {
            return played.size() > 0 ? 0 : NO_VALUE;
        }
        return played.get(position);
    }

    /**
     * Lowers the item count by one and rebuilds the round, which clears the history; from a count
     * of 1 it reaches 0 and turns drawing off.
     */
    public void shrink() {
        if(this.played!=null && this.position>0){
	    	this.cursor = ShuffleQueue.NO_VALUE;
	    	this.position--;
	    	this.setSize(this.position);
    	}
    }
    
    public int next() {
        return stepForward(true);
    }
    
    public int previous() {
        return stepBack(true);
    }
    
    /**
     * The boolean parameter shadows the field, so this.cursor is the place in played and cursor
     * only says whether to move it.
     */
    private int stepBack(boolean cursor){
    	if(this.position<=0){
    		return NO_VALUE;
    	}
    	//有位置，直接返回
        if (this.cursor > 0) {
            int ret = this.cursor - 1;
            if (cursor) {
                this.cursor = ret;
            } 
            return getItem(ret);
        }
        
        //如果 pending list中的数量为0，重新设置random list
        if (pending.size() == 0) {
            pending.addAll(buildIndices(this.position));
        }
        
        //随机获取pending list中的一个元素，并删除
        Integer len = pickRandom(pending);
        // len is an Integer, so this is remove(Object) and deletes the value rather than the
        // element at that index; the same holds for temp below.
        pending.remove(len);
        
        //再次验证pending
        if (pending.size() >= 1 &&
            played.size() > 0 &&
            len.equals(played.get(0))) {
            //尝试一次排除前一条记录与后一条记录相同
            Integer temp = pickRandom(pending);
            pending.remove(temp);
            pending.add(len);

            len = temp;
        }
        // Inserting at the front shifts every entry right by one, and the cursor++ below makes up
        // for that shift.
        played.add(0, len);

        /**
         * when we overflow, trim the played ArrayList
         */
        if (played.size() >= this.position*trimFactor) {
            List<Integer> tempHolder = new ArrayList<Integer>();
            tempHolder.addAll(played.subList(0,  played.size() - this.position));
            played.clear();
            played.addAll(tempHolder);
        }

        this.cursor++;
        // The recursive call now finds this.cursor above 0 and returns the new front entry: from
        // cursor 0 with history [a,b], drawing x gives [x,a,b] and cursor 1, then cursor 0 and x.
        return stepBack(cursor);
    }
    
    private int stepForward(boolean cursor) {
        if (this.position <= 0) {
            return NO_VALUE;
        }

        //验证有位置，肯定返回一个值
        if (this.cursor < played.size() - 1) {
            int ret = this.cursor + 1;
            if (cursor) {
                this.cursor = ret;
            } 
            return getItem(ret);
        }
                
        // get new songs when the list is empty
        if (pending.size() == 0) {
            // A refill always holds position entries, because position > 0 here, so pickRandom
            // below never gets an empty list.
            pending.addAll(buildIndices(this.position));
        }
        
        //随机获取pending list中的一个元素，并删除
        Integer len = pickRandom(pending);
        pending.remove(len);

        // The retry is skipped when pending is empty, so with a single item the same index
        // repeats.
        if (pending.size() >= 1 &&
            played.size() > 0 &&
            len.equals(played.get(played.size()-1))) {
            //尝试一次排除前一条记录与后一条记录相同
            Integer temp = pickRandom(pending);
            pending.remove(temp);
            pending.add(len);

            len = temp;
        }
        played.add(len);
        /**
         * when we overflow, trim the played ArrayList
         */
        if (played.size() >= this.position*trimFactor) {
            List<Integer> tempHolder = new ArrayList<Integer>();
            // Drops the oldest position entries and moves the cursor back by the same amount; with
            // a count of 4, 12 entries become the last 8, cursor 10 becomes 6, and the recursive
            // call returns index 7, the item just drawn.
            tempHolder.addAll(played.subList(this.position, played.size()));
            played.clear();
            played.addAll(tempHolder);

            this.cursor-= this.position;
        }
        return stepForward(cursor);
    }
    
    /**
     * Picks a random element of the list, or NO_VALUE when the list is empty.
     */
    private int pickRandom(List<Integer> srcList) {
        if(srcList.size()==0){
        	return NO_VALUE;
        }
    	int size = srcList.size();
        // Scaling by 100*size and then taking the remainder keeps the result in 0..size-1; for
        // size 5 and a random value of 0.37, 185 % 5 gives index 0.
        int rand = (int)(100*Math.random()*size)%size; 
        return srcList.get(rand).intValue();
    }
    
    /**
     * Starts a new shuffle round with the given index as the first played item.
     */
    public void select(int value) {
        // An out-of-range value only moves the cursor back to the start of the existing history.
        if (value < 0 || value >=position) {
            cursor = 0;
        } else {
            setSize(this.position);
            // Integer.valueOf forces remove(Object), so the value itself leaves pending and is not
            // drawn again this round.
            pending.remove(Integer.valueOf(value));
            played.add(value);
            // With cursor 0 on the only played entry, the next call to next draws a fresh index.
            cursor = 0;
        }
    }

}
