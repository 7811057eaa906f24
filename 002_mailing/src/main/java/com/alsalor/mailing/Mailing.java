/*
 * Sends mail and mail settings through the inherited request call on the "mailing" service: send
 * serializes a Mail with its setting name and maps the JSON reply to a MailResult, while setting
 * forwards a configuration object as given.
 */
package com.alsalor.mailing;

import ar.gob.misiones.msbase.BaseServ;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;

public class Mailing extends BaseServ {

    public Mailing(String secret, Vertx vertx) {
        super(secret, vertx);
    }

    public Future<MailResult> send(Mail mail) {
        Promise<MailResult> promise = Promise.promise();
        // A Mail with no setting name is sent under the setting named "default".
        JsonObject setting = new JsonObject().put("name", mail.getSettingName() == null ? "default" : mail.getSettingName());
        request("mailing", "send", new JsonObject().put("setting", setting).put("email", mail.toJson()))
                .onSuccess(result -> promise.complete(((JsonObject) result).mapTo(MailResult.class)))
                .onFailure(promise::fail);
        return promise.future();
    }

    public Future setting(MailingSetting conf) {
        return request("mailing", "setting", conf);
    }
}
