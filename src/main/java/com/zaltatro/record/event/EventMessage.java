/*
 * Event-bus message with a short code and an optional payload. The countdown posts codes 4 and 3.
 */
package com.zaltatro.record.event;

public class EventMessage {

    public EventMessage(short code) {
        this.code = code;
    }

    public EventMessage(short code, Object payload) {
        this.code = code;
        this.payload = payload;
    }

    public short code;
    public Object payload;

}
