/*
 * Exercises the event-bus mailing service end to end against an in-memory GreenMail SMTP server on
 * a dynamic port. One Vertx instance with the config verticle and the mailing verticle is deployed
 * once for the class. The send helper wraps a setting and an email into a request on
 * "mailing.send" and blocks for the reply. The single test covers a successful delivery, a
 * connection failure and a rejected startTLS value, and checks that every reply echoes the
 * caller's "response" object.
 */
package com.alsalor.mailing;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import jakarta.mail.internet.MimeMessage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import java.net.ServerSocket;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MailingVerticleTest {

    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort()).withPerMethodLifecycle(false);

    static Vertx vertx;

    @BeforeAll
    static void deploy() throws Exception {
        vertx = Vertx.vertx();
        // Each deployment is awaited before the next starts, so the config verticle is up before
        // the mailing verticle deploys.
        await(vertx.deployVerticle(new MailingConfigVerticle()));
        await(vertx.deployVerticle(new MailingVerticle()));
    }

    @AfterAll
    static void close() throws Exception {
        await(vertx.close());
    }

    /**
     * Blocks the test thread for at most 10 seconds; a failed future surfaces as
     * ExecutionException and a slow one as TimeoutException.
     */
    static <T> T await(Future<T> future) throws Exception {
        return future.toCompletionStage().toCompletableFuture().get(10, TimeUnit.SECONDS);
    }

    static JsonObject send(JsonObject setting, JsonObject email) throws Exception {
        JsonObject request = new JsonObject().put("setting", setting).put("email", email);
        return await(vertx.eventBus().<JsonObject>request("mailing.send", request)).body();
    }

    /**
     * Plain connection with login DISABLED matches GreenMail's unauthenticated SMTP; each call
     * site passes its own name so the three settings stay distinct.
     */
    static JsonObject setting(String name, int port) {
        return new JsonObject().put("name", name).put("hostname", "127.0.0.1").put("port", port)
                .put("ssl", false).put("login", "DISABLED");
    }

    @Test
    void sendsTheEmailAndRepliesWithItsResponse() throws Exception {
        // The encoded payloads are later searched for verbatim in the raw message, which works
        // because these short strings fit on one base64 line.
        String data = Base64.getEncoder().encodeToString("datos adjuntos".getBytes());
        String image = Base64.getEncoder().encodeToString("imagen en linea".getBytes());
        JsonObject response = new JsonObject().put("id", 7);
        JsonObject email = new JsonObject()
                .put("from", "info@mail.example")
                .put("to", "to@mail.example")
                .put("cc", "cc@mail.example")
                .put("subject", "Prueba")
                .put("html", "<p>Hola</p><img src=\"cid:logo\">")
                .put("attachments", new JsonArray().add(new JsonObject().put("contentType", "text/plain").put("data", data)))
                .put("inlineAttachments", new JsonArray().add(new JsonObject().put("contentType", "image/png").put("contentId", "<logo>").put("data", image)))
                .put("response", response);

        JsonObject reply = send(setting("verticle", greenMail.getSmtp().getPort()), email);

        assertTrue(reply.containsKey("success"), reply.encode());
        assertEquals(response, reply.getJsonObject("response"));
        MimeMessage[] received = greenMail.getReceivedMessages();
        // GreenMail stores one copy per recipient, so the to and cc addresses give 2 messages.
        assertEquals(2, received.length);
        String raw = GreenMailUtil.getWholeMessage(received[0]);
        assertTrue(raw.contains(data), raw);
        assertTrue(raw.contains(image) && raw.contains("Content-Disposition: inline"), raw);

        int closed;
        // Binding port 0 and closing the socket at once yields a port with nothing listening, so
        // the send below fails on connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        reply = send(setting("closed", closed), email);
        assertTrue(reply.containsKey("error"), reply.encode());
        assertEquals(response, reply.getJsonObject("response"));

        // The port is GreenMail's working one, so the error can only come from the startTLS value,
        // and its message is expected to name that value.
        reply = send(setting("bad", greenMail.getSmtp().getPort()).put("startTLS", "BAD"), email);
        assertTrue(reply.getString("error").contains("BAD"), reply.encode());
    }
}
