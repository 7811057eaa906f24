package com.alsalor.mailing;

/**
 * Returned by a successful send; a failed send fails the future instead.
 */
public class MailResult {

    private String success;

    public String getSuccess() {
        return success;
    }

    /**
     * The result of the send, as the mailing service reports it
     *
     * @param success The result of the send, as the mailing service reports it
     * @return Itself
     */
    public MailResult setSuccess(String success) {
        this.success = success;
        return this;
    }

}
