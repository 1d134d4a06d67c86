/*
 * Removes records whose id repeats an earlier one, keeping the first occurrence and the original
 * order.
 */
package com.dalvotix.client.message;

import java.util.ArrayList;

public class MessageUtils {
    public static ArrayList<MessageRecord> removeDuplicates(ArrayList<MessageRecord> messages) {
        if (messages == null || messages.size() == 0) {
            return new ArrayList<MessageRecord>();
        }

        boolean duplicated = false;
        int index = 1;
        // Compacts in place: a record whose id is not in the kept prefix [0, index) has all its
        // fields copied into the object at slot index, so the earlier MessageRecord objects are
        // modified rather than replaced. For ids a, b, a, c: b stays at slot 1, the second a is
        // skipped, and c is copied into slot 2, giving a, b, c. A null id at a position above 0
        // throws NullPointerException.
        for (int i = 1, size = messages.size(); i < size; ++i) {
            duplicated = false;
            for (int j = 0; j < index; ++j) {
                if (messages.get(i).getId().equals(messages.get(j).getId())) {
                    duplicated = true;
                }
            }
            if (!duplicated) {
                messages.get(index).setId(messages.get(i).getId());
                messages.get(index).setContent(messages.get(i).getContent());
                messages.get(index).setTime(messages.get(i).getTime());
                messages.get(index).setRead(messages.get(i).isRead());
                messages.get(index).setReceiver(messages.get(i).getReceiver());
                messages.get(index).setSender(messages.get(i).getSender());
                messages.get(index).setDateLabel(messages.get(i).getDateLabel());
                messages.get(index).setState(messages.get(i).getState());
                messages.get(index).setKind(messages.get(i).getKind());
                messages.get(index).setWeek(messages.get(i).getWeek());
                messages.get(index).setMonth(messages.get(i).getMonth());
                messages.get(index).setYear(messages.get(i).getYear());

                ++index;
            }
        }

        // The kept prefix is copied into a fresh list; the input list keeps its full length.
        ArrayList<MessageRecord> temp = new ArrayList<MessageRecord>();
        temp.addAll(messages.subList(0, index));

        return temp;
    }
}
