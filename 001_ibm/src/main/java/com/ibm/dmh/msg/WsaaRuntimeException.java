package com.ibm.dmh.msg;

/**
 * The unchecked exception of the project; it may carry a {@link WsaaMessage}.
 */
public class WsaaRuntimeException extends RuntimeException {

    private WsaaMessage wsaaMessage;

    public WsaaRuntimeException(String msg) {
        super(msg);
    }

    public WsaaRuntimeException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public WsaaRuntimeException(Throwable cause) {
        super(cause);
    }

    public WsaaRuntimeException(WsaaMessage m) {
        super(m.toTextString());
        wsaaMessage = m;
    }

    public WsaaRuntimeException(WsaaMessage m, Throwable cause) {
        super(m.toTextString(), cause);
        wsaaMessage = m;
    }

    /** Wraps a checked exception, keeping its message. */
    public WsaaRuntimeException(WsaaException e) {
        super(e.getMessage(), e);
        wsaaMessage = e.getWsaaMessage();
    }

    /** The message this exception was built from, or null. */
    public WsaaMessage getWsaaMessage() {
        return wsaaMessage;
    }
}
