package com.zaltatro.common.dfid;

/**
 * The "data" of a reply that asks for verification (return code 36000): the verification event
 * id.
 */
class VerificationInfoEntity {

    private Data data;

    Data getData() {
        return data;
    }

    static class Data {
        private String eventid;

        String getEventid() {
            return eventid;
        }
    }
}
