/*
 * Checks that ResponseParser turns two server reply shapes into a LogicResult: the
 * "success"/"code"/"message" form through parse, and the "status"/"msg" form through parsePhpApi.
 */
package com.jalratia.wsing.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalratia.wsing.base.LogicResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {
    /**
     * Taken from getInstance rather than constructed; the tests hold no other state.
     */
    private final ResponseParser parser = ResponseParser.getInstance();

    @Test
    public void javaEnvelopeCarriesSuccessMessageAndCode() throws Exception {
        // The boolean "success" decides isSuccess, and "code" comes back unchanged as the return
        // code, 0 here and 12 below.
        LogicResult ok = parser.parse(new JSONObject("{\"success\":true,\"code\":0,\"message\":\"fine\"}"));
        assertTrue(ok.isSuccess());
        assertEquals("fine", ok.getMessage());
        assertEquals(0, ok.getReturnCode());
        LogicResult failed = parser.parse(new JSONObject("{\"success\":false,\"code\":12,\"message\":\"no\"}"));
        assertFalse(failed.isSuccess());
        assertEquals(12, failed.getReturnCode());
        // A null object still yields a result rather than failing, with return code -1.
        assertEquals(-1, parser.parse(null).getReturnCode());
    }

    @Test
    public void phpEnvelopeTakesStatusOneAndFallsBackToMessage() throws Exception {
        // Only "status" 1 counts as success here, and the text is read from "message".
        LogicResult ok = parser.parsePhpApi(new JSONObject("{\"status\":1,\"message\":\"done\"}"));
        assertTrue(ok.isSuccess());
        assertEquals("done", ok.getMessage());
        // With no "message" key the text falls back to "msg", so the failure reads "bad", while
        // "code" 3 is kept as the return code.
        LogicResult failed = parser.parsePhpApi(new JSONObject("{\"status\":0,\"msg\":\"bad\",\"code\":3}"));
        assertFalse(failed.isSuccess());
        assertEquals("bad", failed.getMessage());
        assertEquals(3, failed.getReturnCode());
    }
}
