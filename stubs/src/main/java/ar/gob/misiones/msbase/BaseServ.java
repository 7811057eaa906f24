package ar.gob.misiones.msbase;

import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;

/**
 * Stand-in for the maker's ar.gob.misiones.msbase.BaseServ, which no registry serves. It holds only what the
 * clients call: a request to a service of the cluster over the event bus.
 */
public class BaseServ {

    protected final String secret;
    protected final Vertx vertx;

    public BaseServ(String secret, Vertx vertx) {
        this.secret = secret;
        this.vertx = vertx;
    }

    /**
     * Send the body to the address service.action and wait for its reply
     *
     * @param service The name of the service
     * @param action  The action of the service
     * @param body    A JsonObject, or an object that maps to one
     * @return The body of the reply, failed with its "error" when it carries one
     */
    public Future<Object> request(String service, String action, Object body) {
        JsonObject json = body instanceof JsonObject ? (JsonObject) body : JsonObject.mapFrom(body);
        return vertx.eventBus().<JsonObject>request(service + "." + action, json).compose(reply -> {
            JsonObject result = reply.body();
            if (result.containsKey("error")) {
                return Future.failedFuture(result.getString("error"));
            }
            return Future.succeededFuture(result);
        });
    }
}
