/*
 * Keeps one named SMTP client per configuration and answers requests on the "mailing.setting"
 * event-bus address. A request's "name" selects an entry in Manager's shared clients and configs
 * maps. An unknown name creates both entries. A known name is left as is unless "action" is
 * UPDATE, which closes the client and replaces it. The send verticle calls this address before
 * every mail, so repeated requests for the same name reuse the existing client.
 */
package com.alsalor.mailing;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.Handler;
import io.vertx.core.eventbus.EventBus;
import io.vertx.core.eventbus.Message;
import io.vertx.core.json.JsonObject;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;
import io.vertx.ext.mail.MailClient;
import io.vertx.ext.mail.MailConfig;

public class MailingConfigVerticle extends AbstractVerticle implements Handler<Message<JsonObject>> {

    protected static final Logger logger = LoggerFactory.getLogger(MailingConfigVerticle.class);
    protected EventBus eb;

    private enum MailingConfigAction {
        NONE,
        UPDATE
    }

    public void start() {
        eb = vertx.eventBus();
        String address = "mailing.setting";
        logger.info("Starting mailing.setting - address : " + address);
        vertx.eventBus().consumer(address, this);
    }

    @Override
    public void handle(Message<JsonObject> e) {
        JsonObject json = e.body();

        // A message carrying "wep" gets a fixed reply and changes no state.
        if (json.containsKey("wep")) {
            e.reply(new JsonObject().put("wep", "que hace caesha?"));
        } else {
            try {

                String name = json.getString("name");
                if (!Manager.clients.containsKey(name)) {
                    MailConfig config;
                    // For "default" the request's other fields are ignored and the built-in
                    // settings are used; a missing name throws here and ends as an error reply.
                    if (name.equals("default")) {
                        config = Manager.generate(Manager.def);
                    } else {
                        config = Manager.generate(json);
                    }
                    MailClient mailClient = MailClient.create(vertx, config);
                    Manager.configs.put(name, config);
                    Manager.clients.put(name, mailClient);
                } else {

                    // An absent action counts as NONE; an unknown action name makes valueOf throw,
                    // which is answered as an error.
                    MailingConfigAction action = MailingConfigAction.valueOf(json.getString("action", MailingConfigAction.NONE.toString()));

                    if (action == MailingConfigAction.UPDATE) {
                        Manager.clients.get(name).close();
                        MailConfig config = Manager.generate(json);
                        MailClient mailClient = MailClient.create(vertx, config);
                        Manager.clients.put(name, mailClient);
                        Manager.configs.put(name, config);
                    }

                }

                e.reply(new JsonObject().put("response", "mailing.setting ok"));
            } catch (Exception ex) {

                logger.error("error", ex);
                e.reply(new JsonObject().put("error", String.valueOf(ex.getMessage())));
            }
        }
    }
}
