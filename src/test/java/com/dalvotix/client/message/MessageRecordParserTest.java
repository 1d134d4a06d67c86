/*
 * Checks that MessageRecordParser maps a letter's JSON into a MessageRecord: the string createtime
 * parsed as a long, the state set to sent, the week left empty, the sender built from its ID and
 * NN fields with status -100, and the receiver null when its key is absent.
 */
package com.dalvotix.client.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageRecordParserTest {

    @Test
    public void parsesRecordWithSenderAndMarksItSent() throws Exception {
        JSONObject json = new JSONObject("{\"createtime\":\"1700000000000\",\"content\":\"hi\",\"id\":\"m1\","
                + "\"kind\":2,\"senduser\":{\"ID\":42,\"I\":\"p.png\",\"NN\":\"Ann\"}}");
        MessageRecord record = MessageRecordParser.parse(json);
        assertEquals(1700000000000L, record.getTime());
        assertEquals("hi", record.getContent());
        assertEquals(2, record.getKind());
        assertEquals(MessageRecord.STATE_SENT, record.getState());
        assertEquals("", record.getWeek());
        assertEquals(42L, record.getSender().getId());
        assertEquals("Ann", record.getSender().getNickname());
        assertEquals(-100, record.getSender().getStatus());
        assertNull(record.getReceiver());
    }

    @Test(expected = NumberFormatException.class)
    public void nonNumericTimeFails() throws Exception {
        // "yesterday" cannot be parsed as a long, and parse lets the NumberFormatException through
        // rather than falling back to a default time.
        MessageRecordParser.parse(new JSONObject("{\"createtime\":\"yesterday\"}"));
    }
}
