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
        request("mailing", "send", mail.toJson())
                .onSuccess(result -> promise.complete(((JsonObject) result).mapTo(MailResult.class)))
                .onFailure(promise::fail);
        return promise.future();
    }

    public Future setting(MailingSetting conf) {
        return request("mailing", "setting", conf);
    }
}
