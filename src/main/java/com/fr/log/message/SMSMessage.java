package com.fr.log.message;

/**
 * A record of one short message sent: who it was for, what it said and how the send ended.
 */
public class SMSMessage {

    private final String header;
    private final String mobile;
    private final String content;
    private final boolean success;
    private final String msg;

    private SMSMessage(String header, String mobile, String content, boolean success, String msg) {
        this.header = header;
        this.mobile = mobile;
        this.content = content;
        this.success = success;
        this.msg = msg;
    }

    /**
     * @param header  the user or sender the message is filed under
     * @param mobile  the receiving number
     * @param content the template parameters or text sent
     * @param success whether the service took the message
     * @param msg     what the service answered
     */
    public static SMSMessage build(String header, String mobile, String content, boolean success, String msg) {
        return new SMSMessage(header, mobile, content, success, msg);
    }

    public String getHeader() {
        return header;
    }

    public String getMobile() {
        return mobile;
    }

    public String getContent() {
        return content;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "SMSMessage{header=" + header + ", mobile=" + mobile + ", content=" + content
                + ", success=" + success + ", msg=" + msg + "}";
    }
}
