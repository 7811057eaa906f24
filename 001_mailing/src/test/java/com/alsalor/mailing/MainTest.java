/*
 * Starts the application through Main.main, then joins its Hazelcast cluster from a second
 * clustered Vertx built from the same cluster.yaml. Both "mailing.send" and "mailing.setting" are
 * probed with a {"wep": true} request and must answer with fixed replies. The wep helper retries
 * because Main deploys its consumers asynchronously.
 */
package com.alsalor.mailing;

import com.hazelcast.config.FileSystemYamlConfig;
import com.hazelcast.core.Hazelcast;

import io.vertx.core.Vertx;
import io.vertx.core.VertxOptions;
import io.vertx.core.json.JsonObject;
import io.vertx.spi.cluster.hazelcast.HazelcastClusterManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import java.util.concurrent.ExecutionException;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MainTest {

    @AfterAll
    static void shutdown() {
        // Stops every Hazelcast instance in this JVM, including any that Main.main started, which
        // the test holds no handle to.
        Hazelcast.shutdownAll();
    }

    @Test
    void mainServesBothAddressesToTheCluster() throws Exception {
        Main.main(new String[0]);
        VertxOptions options = new VertxOptions().setClusterManager(new HazelcastClusterManager(new FileSystemYamlConfig("cluster.yaml")));
        Vertx vertx = MailingVerticleTest.await(Vertx.clusteredVertx(options));

        assertEquals("Que hace caesha? ;D", wep(vertx, "mailing.send").getString("respuesta"));
        assertEquals("que hace caesha?", wep(vertx, "mailing.setting").getString("wep"));
        MailingVerticleTest.await(vertx.close());
    }

    /**
     * Makes up to 21 attempts (i from 0 to 20) with 500 ms sleeps between them; only
     * ExecutionException, such as a reply failure while no consumer is registered yet, is retried,
     * and a TimeoutException from await propagates at once.
     */
    private static JsonObject wep(Vertx vertx, String address) throws Exception {
        for (int i = 0; ; i++) { // the consumers of Main may not be deployed yet
            try {
                return MailingVerticleTest.await(vertx.eventBus().<JsonObject>request(address, new JsonObject().put("wep", true))).body();
            } catch (ExecutionException ex) {
                if (i == 20) {
                    throw ex;
                }
                Thread.sleep(500);
            }
        }
    }
}
