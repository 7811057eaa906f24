/*
 * Sends mail for requests on the "mailing.send" event-bus address. Each request holds a "setting"
 * object and an "email" object. The setting is first forwarded to "mailing.setting" so that a
 * client for its name exists. Only when that reply has no "error" is the email turned into a
 * MailMessage and sent through the client looked up in Manager. The original message is answered
 * once, with the send result or an error, and any caller-supplied "response" object is echoed
 * back.
 */
package com.alsalor.mailing;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.Handler;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.eventbus.EventBus;
import io.vertx.core.eventbus.Message;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;
import io.vertx.ext.mail.MailAttachment;
import io.vertx.ext.mail.MailClient;
import io.vertx.ext.mail.MailMessage;

import java.util.LinkedList;
import java.util.List;

public class MailingVerticle extends AbstractVerticle implements Handler<Message<JsonObject>> {

    protected static final Logger logger = LoggerFactory.getLogger(MailingVerticle.class);
    protected EventBus eb;

    public void start() {
        eb = vertx.eventBus();
        String address = "mailing.send";
        logger.info("Starting mailing.send - address : " + address);
        vertx.eventBus().consumer(address, this);
    }

    @Override
    public void handle(Message<JsonObject> e) {
        JsonObject json = e.body();

        if (json.containsKey("wep")) {
            e.reply(new JsonObject().put("respuesta", "Que hace caesha? ;D"));
        } else {
            try {

                // The rest runs in the reply callback, after the config verticle has created or
                // reused the named client; a reply containing "error" or a failed request skips
                // sending.
                vertx.eventBus().<JsonObject>request("mailing.setting", json.getJsonObject("setting"), r -> {
                    if (r.succeeded() && !r.result().body().containsKey("error")) {

                        MailMessage message = new MailMessage();

                        JsonObject msg = json.getJsonObject("email");

                        String from = msg.getString("from");
                        // Without a "from", the sender is the username of the named configuration,
                        // for example the default configuration's username when name is "default".
                        message.setFrom(from != null ? from : Manager.configs.get(json.getJsonObject("setting").getString("name")).getUsername());

                        // "to" may be a single address string or a JSON array of addresses; any
                        // other type fails the cast.
                        Object to = msg.getValue("to");

                        if (to instanceof String) {
                            message.setTo((String) to);
                        } else {
                            message.setTo(((JsonArray) to).getList());
                        }
                        message.setSubject(msg.getString("subject"));

                        if (msg.containsKey("cc") && msg.getValue("cc") != null) {
                            Object cc = msg.getValue("cc");
                            if (cc instanceof String) {
                                message.setCc((String) cc);
                            } else {
                                message.setCc(((JsonArray) cc).getList());
                            }
                        }
                        // Unlike to and cc, bcc must be a JSON array.
                        if (msg.containsKey("bcc") && msg.getValue("bcc") != null) {
                            message.setBcc(msg.getJsonArray("bcc").getList());
                        }
                        if (msg.containsKey("bounceAddress") && msg.getValue("bounceAddress") != null) {
                            message.setBounceAddress(msg.getString("bounceAddress"));
                        }
                        if (msg.containsKey("text") && msg.getValue("text") != null) {
                            message.setText(msg.getString("text"));
                        }
                        if (msg.containsKey("html") && msg.getValue("html") != null) {
                            message.setHtml(msg.getString("html"));
                        }
                        if (msg.containsKey("attachments") && msg.getValue("attachments") != null) {
                            // A one-element array uses the single-attachment setter; an empty or
                            // longer array goes through the list branch, so an empty array sets an
                            // empty list.
                            if (msg.getJsonArray("attachments").size() == 1) {
                                MailAttachment attachment = attachment(msg.getJsonArray("attachments").getJsonObject(0));
                                message.setAttachment(attachment);
                            } else {
                                List<MailAttachment> lst = new LinkedList<>();
                                msg.getJsonArray("attachments").forEach(atta -> lst.add(attachment((JsonObject) atta)));
                                message.setAttachment(lst);
                            }
                        }
                        if (msg.containsKey("inlineAttachments") && msg.getValue("inlineAttachments") != null) {
                            if (msg.getJsonArray("inlineAttachments").size() == 1) {
                                JsonObject atta = msg.getJsonArray("inlineAttachments").getJsonObject(0);
                                message.setInlineAttachment(attachmentInline(atta));
                            } else {
                                List<MailAttachment> lst = new LinkedList<>();
                                msg.getJsonArray("inlineAttachments").forEach(atta -> lst.add(attachmentInline((JsonObject) atta)));
                                message.setInlineAttachment(lst);
                            }
                        }

                        // The config verticle put this client in the shared map before replying,
                        // so the lookup follows a successful setting request.
                        MailClient mailClient = Manager.get(json.getJsonObject("setting").getString("name"));

                        mailClient.sendMail(message, result -> {
                            if (result.succeeded()) {
                                logger.info("Email enviado" + result.result());
                                // An optional "response" object from the email is copied unchanged
                                // into the reply, on success and on failure alike.
                                if (msg.containsKey("response")) {
                                    JsonObject response = msg.getJsonObject("response");
                                    e.reply(new JsonObject().put("success", result.result().toString()).put("response", response));
                                } else {
                                    e.reply(new JsonObject().put("success", result.result().toString()));
                                }
                            } else {
                                logger.error("error", result.cause());
                                if (msg.containsKey("response")) {
                                    JsonObject response = msg.getJsonObject("response");
                                    e.reply(new JsonObject().put("error", result.cause().getMessage()).put("response", response));
                                } else {
                                    e.reply(new JsonObject().put("error", result.cause().getMessage()));
                                }
                            }
                        });
                    } else if (r.succeeded()) {
                        logger.error("error " + r.result().body().getString("error"));
                        e.reply(r.result().body());
                    } else {
                        logger.error("error", r.cause());
                        e.reply(new JsonObject().put("error", r.cause().getMessage()));
                    }
                });
            } catch (Exception ex) {
                logger.error("error", ex);
                e.reply(new JsonObject().put("error", String.valueOf(ex.getMessage())));
            }
        }
    }

    /**
     * Builds an attachment from contentType, name, description and data; getBinary expects data as
     * a Base64-encoded string, as Vert.x JSON carries binary values.
     */
    private MailAttachment attachment(JsonObject atta) {
        MailAttachment attachment = MailAttachment.create();
        attachment.setContentType(atta.getString("contentType"));
        attachment.setName(atta.getString("name"));
        attachment.setDescription(atta.getString("description"));
        attachment.setData(Buffer.buffer(atta.getBinary("data")));
        return attachment;
    }

    /**
     * Extends the plain attachment with inline fields: disposition defaults to "inline" when
     * absent, and contentId is what HTML parts reference through cid: URLs.
     */
    private MailAttachment attachmentInline(JsonObject atta) {
        MailAttachment attachment = attachment(atta);
        String disposition = atta.getString("disposition");
        attachment.setDisposition(disposition == null ? "inline" : disposition);
        attachment.setContentId(atta.getString("contentId"));
        return attachment;
    }
}
