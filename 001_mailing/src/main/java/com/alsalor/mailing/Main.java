/*
 * Starts a clustered Vert.x node whose Hazelcast setup is read from cluster.yaml in the working
 * directory. It then deploys the config and send verticles, so both event-bus addresses are served
 * and reachable from other nodes. Setup failures are only printed, and no verticles are deployed.
 */
package com.alsalor.mailing;

import com.hazelcast.config.FileSystemYamlConfig;

import io.vertx.core.Vertx;
import io.vertx.core.VertxOptions;
import io.vertx.core.spi.cluster.ClusterManager;
import io.vertx.spi.cluster.hazelcast.HazelcastClusterManager;

public class Main {

    public static void main(String[] args) {
        try {

            FileSystemYamlConfig yamlConfig = new FileSystemYamlConfig("cluster.yaml");
            ClusterManager mgr = new HazelcastClusterManager(yamlConfig);

            VertxOptions options = new VertxOptions().setClusterManager(mgr);
            // Checks for blocked threads every 300000 ms, that is every five minutes.
            options.setBlockedThreadCheckInterval(300000);
            Vertx.clusteredVertx(options, res -> {
                if (res.succeeded()) {
                    Vertx vertx = res.result();
                    vertx.deployVerticle(new MailingConfigVerticle());
                    vertx.deployVerticle(new MailingVerticle());
                } else {
                    System.out.println(res.cause());
                }
            });
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }
}
