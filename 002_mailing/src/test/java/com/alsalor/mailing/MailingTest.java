/*
 * Tests the Mailing client: setting registers an SMTP configuration by name over the event bus,
 * and send delivers a Mail through that named configuration to GreenMail. Vertx, the two verticles
 * and GreenMail are shared by both tests. Registration is checked by reading the static
 * Manager.clients and Manager.configs maps directly. The tests use different setting names,
 * "setting" and "client", so they do not overwrite each other's entries.
 */
package com.alsalor.mailing;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.ext.mail.MailClient;

import jakarta.mail.internet.MimeMessage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MailingTest {

    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort()).withPerMethodLifecycle(false);

    static Vertx vertx;
    static Mailing mailing;

    @BeforeAll
    static void deploy() throws Exception {
        vertx = Vertx.vertx();
        await(vertx.deployVerticle(new MailingConfigVerticle()));
        await(vertx.deployVerticle(new MailingVerticle()));
        mailing = new Mailing("test", vertx);
    }

    @AfterAll
    static void close() throws Exception {
        await(vertx.close());
    }

    static <T> T await(Future<T> future) throws Exception {
        return future.toCompletionStage().toCompletableFuture().get(10, TimeUnit.SECONDS);
    }

    static MailingSetting setting(String name) {
        return new MailingSetting().setName(name).setHostname("127.0.0.1").setPort(greenMail.getSmtp().getPort())
                .setUsername("info@mail.example").setSsl(false).setLogin("DISABLED");
    }

    @Test
    void settingRegistersAndUpdatesByName() throws Exception {
        // A first registration needs no action; the client and config then appear under the name.
        await(mailing.setting(setting("setting")));
        MailClient client = Manager.clients.get("setting");
        assertNotNull(client);
        assertEquals("127.0.0.1", Manager.configs.get("setting").getHostname());
        assertEquals(greenMail.getSmtp().getPort(), Manager.configs.get("setting").getPort());

        // With UPDATE, assertNotSame shows a new client instance replaced the old one instead of
        // being reconfigured; port 2525 is only stored here and never connected to.
        await(mailing.setting(setting("setting").setHostname("localhost").setPort(2525).setAction("UPDATE")));
        assertNotSame(client, Manager.clients.get("setting"));
        assertEquals("localhost", Manager.configs.get("setting").getHostname());
        assertEquals(2525, Manager.configs.get("setting").getPort());

        // An unknown action fails the future, and the failure's message must contain the rejected
        // value.
        ExecutionException ex = assertThrows(ExecutionException.class, () -> await(mailing.setting(setting("setting").setAction("BORRAR"))));
        assertTrue(ex.getCause().getMessage().contains("BORRAR"), ex.getCause().getMessage());
    }

    @Test
    void sendDeliversTheMailAsDescribed() throws Exception {
        // The mail chooses its server by setting name, so "client" must be registered before
        // sending.
        await(mailing.setting(setting("client")));
        byte[] data = "datos adjuntos".getBytes();
        Mail mail = new Mail()
                .setSettingName("client")
                .setSubject("Prueba")
                .setHtml("<p>Hola</p><img src=\"cid:logo\">")
                .setTo("uno@mail.example", "dos@mail.example")
                .setCc("cc@mail.example")
                .setBcc("bcc@mail.example")
                .setAttachment(new MailAttach().setContentType("text/plain").setName("datos.txt").setData(data))
                .setInlineAttachment(List.of(new MailAttach().setContentType("image/png").setContentId("<logo>").setData("imagen".getBytes())));

        MailResult result = await(mailing.send(mail));

        assertNotNull(result.getSuccess());
        // GreenMail creates a user for each delivered recipient, so this set shows envelope
        // recipients, including the bcc address that no header carries.
        Set<String> recipients = greenMail.getUserManager().listUser().stream().map(GreenMailUser::getEmail).collect(Collectors.toSet());
        assertEquals(Set.of("uno@mail.example", "dos@mail.example", "cc@mail.example", "bcc@mail.example"), recipients);
        MimeMessage received = greenMail.getReceivedMessages()[0];
        // The mail sets no from address, so the sender comes from the setting's username.
        assertEquals("info@mail.example", received.getFrom()[0].toString());
        String raw = GreenMailUtil.getWholeMessage(received);
        assertTrue(raw.contains(Base64.getEncoder().encodeToString(data)), raw);
        assertTrue(raw.contains("Content-Disposition: inline"), raw);

        // setTo changes the shared mail in place; sending to a malformed address fails, and the
        // message must name it.
        ExecutionException ex = assertThrows(ExecutionException.class, () -> await(mailing.send(mail.setTo("not-an-address"))));
        assertTrue(ex.getCause().getMessage().contains("not-an-address"), ex.getCause().getMessage());
    }
}
