package com.ibm.dmh.msg;

/**
 * The checked exception of the project; it may carry a {@link WsaaMessage}.
 */
public class WsaaException extends Exception {

    private WsaaMessage wsaaMessage;

    public WsaaException() {
        super();
    }

    public WsaaException(String msg) {
        super(msg);
    }

    public WsaaException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public WsaaException(Throwable cause) {
        super(cause);
    }

    public WsaaException(WsaaMessage m) {
        super(m.toTextString());
        wsaaMessage = m;
    }

    public WsaaException(WsaaMessage m, Throwable cause) {
        super(m.toTextString(), cause);
        wsaaMessage = m;
    }

    /** The message this exception was built from, or null. */
    public WsaaMessage getWsaaMessage() {
        return wsaaMessage;
    }
}
