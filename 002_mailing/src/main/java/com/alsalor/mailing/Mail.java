package com.alsalor.mailing;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * A message to send through Mailing. It round-trips through JSON using the same key names in the
 * constructor and toJson, with "inlineAttachments" and "attachments" in the plural.
 */
public class Mail {

    private String settingName;
    private String bounceAddress;
    private String from;
    private List<String> to;
    private List<String> cc;
    private List<String> bcc;

    private String subject;
    private String text;
    private String html;
    private List<MailAttach> inlineAttachment;
    private List<MailAttach> attachment;
    private Boolean fixedHeaders;

    public Mail() {
    }

    public Mail(JsonObject json) {
        this.settingName = json.getString("settingName");
        this.bounceAddress = json.getString("bounceAddress");
        this.from = json.getString("from");
        // An absent to, cc or bcc key gives an empty list, so these three fields are non-null
        // after this constructor.
        this.to = json.getJsonArray("to", new JsonArray()).getList();
        this.cc = json.getJsonArray("cc", new JsonArray()).getList();
        this.bcc = json.getJsonArray("bcc", new JsonArray()).getList();

        // Attachment lists stay null when the key is absent. Each array element must be a JSON
        // object or the cast throws ClassCastException.
        if (json.containsKey("inlineAttachments")) {
            this.inlineAttachment = new LinkedList<>();
            json.getJsonArray("inlineAttachments").forEach(o -> this.inlineAttachment.add(new MailAttach((JsonObject) o)));
        }

        if (json.containsKey("attachments")) {
            this.attachment = new LinkedList<>();
            json.getJsonArray("attachments").forEach(o -> this.attachment.add(new MailAttach((JsonObject) o)));
        }

        this.subject = json.getString("subject");
        this.text = json.getString("text");
        this.html = json.getString("html");

        // Absent and null both leave fixedHeaders null, meaning unset, rather than false.
        if (json.containsKey("fixedHeaders") && json.getBoolean("fixedHeaders") != null) {
            this.fixedHeaders = json.getBoolean("fixedHeaders");
        }
    }

    /**
     * Scalar fields are always written, null ones included. Lists are written only when non-null
     * and non-empty. For example, to = [] gives no "to" key, and reading that back yields an empty
     * list again.
     */
    public JsonObject toJson() {
        JsonObject res = new JsonObject()
                .put("settingName", settingName)
                .put("bounceAddress", bounceAddress)
                .put("from", from)
                .put("subject", subject)
                .put("text", text)
                .put("html", html)
                .put("fixedHeaders", fixedHeaders);

        if (to != null && !to.isEmpty()) {
            res.put("to", new JsonArray(to));
        }

        if (cc != null && !cc.isEmpty()) {
            res.put("cc", new JsonArray(cc));
        }

        if (bcc != null && !bcc.isEmpty()) {
            res.put("bcc", new JsonArray(bcc));
        }

        // An empty attachment list is dropped here, so after a round trip it comes back as null,
        // not empty.
        if (inlineAttachment != null && !inlineAttachment.isEmpty()) {
            JsonArray ja = new JsonArray();
            inlineAttachment.forEach(o -> ja.add(o.toJson()));
            res.put("inlineAttachments", ja);
        }

        if (attachment != null && !attachment.isEmpty()) {
            JsonArray ja = new JsonArray();
            attachment.forEach(o -> ja.add(o.toJson()));
            res.put("attachments", ja);
        }

        return res;
    }

    public String getSettingName() {
        return settingName;
    }

    /**
     * Set the name of the setting to use for send the email, this is an optional parameter.
     *
     * @param settingName The name of the setting to use for send the email, this is an optional parameter.
     * @return Itself
     */
    public Mail setSettingName(String settingName) {
        this.settingName = settingName;
        return this;
    }

    public String getBounceAddress() {
        return bounceAddress;
    }

    /**
     * Only useful when using SMTP as transport, will set the smtp MAIL FROM command
     *
     * @param bounceAddress Only useful when using SMTP as transport, will set the smtp MAIL FROM command
     * @return Itself
     */
    public Mail setBounceAddress(String bounceAddress) {
        this.bounceAddress = bounceAddress;
        return this;
    }

    public String getFrom() {
        return from;
    }

    /**
     * Set the From email address to use for send the email, if not set the default from address of the setting will be
     * used
     *
     * @param from The From email address to use for send the email, if not set the default from address of the setting
     *             will be used
     * @return Itself
     */
    public Mail setFrom(String from) {
        this.from = from;
        return this;
    }

    public List<String> getTo() {
        return to;
    }

    /**
     * Set the to email addresses
     *
     * @param to The to email addresses
     * @return Itself
     */
    public Mail setTo(String... to) {
        // The varargs are copied into a growable list so that addTo can append to it later.
        this.to = new LinkedList<>();
        for (String address : to) {
            this.to.add(address);
        }
        return this;
    }

    /**
     * Set the to email addresses
     *
     * @param to The to email addresses
     * @return Itself
     */
    public Mail setTo(List<String> to) {
        // The caller's list is kept as is. addTo then appends into that same list and fails with
        // UnsupportedOperationException if it cannot grow.
        this.to = to;
        return this;
    }

    /**
     * Append these addresses to the existing to, also emails that already exist are appended
     *
     * @param to The to email addresses
     * @return Itself
     */
    public Mail addTo(Set<String> to) {
        // Duplicates are not removed. New addresses follow the set's iteration order.
        if (this.to == null) {
            this.to = new LinkedList<>(to);
        } else {
            this.to.addAll(to);
        }
        return this;
    }

    /**
     * Append these addresses to the existing to, also emails that already exist are appended
     *
     * @param to The to email addresses
     * @return Itself
     */
    public Mail addTo(String... to) {
        if (this.to == null) {
            // This goes through setTo so the new list is growable.
            setTo(to);
        } else {
            for (String address : to) {
                this.to.add(address);
            }
        }
        return this;
    }

    public List<String> getCc() {
        return cc;
    }

    /**
     * Set the cc email addresses
     *
     * @param cc the cc email addresses
     * @return Itself
     */
    public Mail setCc(List<String> cc) {
        this.cc = cc;
        return this;
    }

    /**
     * Set the cc email addresses
     *
     * @param cc the cc email addresses
     * @return Itself
     */
    public Mail setCc(String... cc) {
        // This is a fixed-size list backed by the passed array. Nothing in this class appends to
        // cc.
        this.cc = Arrays.asList(cc);
        return this;
    }

    public List<String> getBcc() {
        return bcc;
    }

    /**
     * Set the bcc email addresses
     *
     * @param bcc the bcc email addresses
     * @return Itself
     */
    public Mail setBcc(List<String> bcc) {
        this.bcc = bcc;
        return this;
    }

    /**
     * Set the bcc email addresses
     *
     * @param bcc the bcc email addresses
     * @return Itself
     */
    public Mail setBcc(String... bcc) {
        // This is a fixed-size list backed by the passed array. Nothing in this class appends to
        // bcc.
        this.bcc = Arrays.asList(bcc);
        return this;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * The subject for the email
     *
     * @param subject The subject for the email
     * @return Itself
     */
    public Mail setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public String getText() {
        return text;
    }

    /**
     * The text body for the email
     *
     * @param text The text body for the email
     * @return Itself
     */
    public Mail setText(String text) {
        this.text = text;
        return this;
    }

    public String getHtml() {
        return html;
    }

    /**
     * The html body for the email
     *
     * @param html The html body for the email
     * @return Itself
     */
    public Mail setHtml(String html) {
        this.html = html;
        return this;
    }

    public List<MailAttach> getInlineAttachment() {
        return inlineAttachment;
    }

    /**
     * To add html inline images
     *
     * @param inlineAttachment To add html inline images
     * @return Itself
     */
    public Mail setInlineAttachment(List<MailAttach> inlineAttachment) {
        this.inlineAttachment = inlineAttachment;
        return this;
    }

    public List<MailAttach> getAttachment() {
        return attachment;
    }

    /**
     * To add attachments
     *
     * @param attachment To add attachments
     * @return Itself
     */
    public Mail setAttachment(List<MailAttach> attachment) {
        this.attachment = attachment;
        return this;
    }

    /**
     * To add attachments
     *
     * @param attachment To add attachments
     * @return Itself
     */
    public Mail setAttachment(MailAttach attachment) {
        // This is an immutable one-element list. Code that adds to the list from getAttachment
        // will throw.
        this.attachment = Collections.singletonList(attachment);
        return this;
    }

    public Boolean getFixedHeaders() {
        return fixedHeaders;
    }

    /**
     * Should the X-MAILER and the Message-ID be inserted
     *
     * @param fixedHeaders Should the X-MAILER and the Message-ID be inserted
     * @return Itself
     */
    public Mail setFixedHeaders(Boolean fixedHeaders) {
        this.fixedHeaders = fixedHeaders;
        return this;
    }

}
