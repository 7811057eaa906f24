package com.alsalor.mailing;

import io.vertx.core.buffer.Buffer;
import io.vertx.core.json.JsonObject;

/**
 * A single attachment or inline image. It round-trips through JSON with one key per field.
 */
public class MailAttach {

    private Buffer data;
    private String name;
    private String contentType;
    private String disposition;
    private String description;
    private String contentId;

    public MailAttach() {
    }

    public MailAttach(JsonObject json) {
        // In encoded JSON the data travels as a Base64 string, which getBuffer turns back into
        // bytes. A missing key leaves data null.
        this.data =json.getBuffer("data");
        this.name = json.getString("name");
        this.contentType = json.getString("contentType");
        this.disposition = json.getString("disposition");
        this.description = json.getString("description");
        this.contentId = json.getString("contentId");
    }

    /**
     * Every field is written even when null, so absent values show up as keys with null values.
     */
    public JsonObject toJson() {
        return new JsonObject()
                .put("data", data)
                .put("name", name)
                .put("contentType", contentType)
                .put("disposition", disposition)
                .put("description", description)
                .put("contentId", contentId);
    }

    public Buffer getData() {
        return data;
    }

    /**
     * Set the file buffer
     *
     * @param data The file buffer
     * @return Itself
     */
    public MailAttach setData(Buffer data) {
        this.data = data;
        return this;
    }

    /**
     * Set the file buffer from raw bytes
     *
     * @param data The file buffer
     * @return Itself
     */
    public MailAttach setData(byte[] data) {
        this.data = Buffer.buffer(data);
        return this;
    }

    public String getName() {
        return name;
    }

    /**
     * The name of the attached file, this is the name that will be see on the attached email, it's not related with the
     * real file name
     *
     * @param name The name of the attached file, this is the name that will be see on the attached email, it's not
     *             related with the real file name
     * @return Itself
     */
    public MailAttach setName(String name) {
        this.name = name;
        return this;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * As a principle this should be of the { generic "type" }/{ specific "subtype" } format, for example "application/json"
     *
     * @param contentType As a principle this should be of the { generic "type" }/{ specific "subtype" } format, for
     *                    example "application/json"
     * @return Itself
     */
    public MailAttach setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public String getDisposition() {
        return disposition;
    }

    /**
     * Set the disposition of the attachment
     *
     * @param disposition The disposition of the attachment
     * @return Itself
     */
    public MailAttach setDisposition(String disposition) {
        this.disposition = disposition;
        return this;
    }

    public String getDescription() {
        return description;
    }

    /**
     * This is the description of the attachment, emailing clients can choose to use this
     *
     * @param description This is the description of the attachment, emailing clients can choose to use this
     * @return Itself
     */
    public MailAttach setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getContentId() {
        return contentId;
    }

    /**
     * Only used for html inline attachments
     *
     * @param contentId Only used for html inline attachments
     * @return Itself
     */
    public MailAttach setContentId(String contentId) {
        this.contentId = contentId;
        return this;
    }

}
