/*
 * Starts a clustered Vert.x instance whose Hazelcast membership is configured from cluster.yaml,
 * then sends one test mail with a JPEG attachment through Mailing and prints the outcome. Control
 * is asynchronous: the mail is built and sent only inside the clustering callback, and the send
 * result arrives later in its own completion handler.
 */
package com.alsalor.mailing.sample;

import com.alsalor.mailing.Mail;
import com.alsalor.mailing.MailAttach;
import com.alsalor.mailing.Mailing;
import com.hazelcast.config.FileSystemYamlConfig;

import io.vertx.core.Vertx;
import io.vertx.core.VertxOptions;
import io.vertx.core.spi.cluster.ClusterManager;
import io.vertx.spi.cluster.hazelcast.HazelcastClusterManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Main {

    public static void main(String[] args) {
        try {
            final var yamlConfig = new FileSystemYamlConfig("cluster.yaml");
            final ClusterManager mgr = new HazelcastClusterManager(yamlConfig);
            final var options = new VertxOptions()
                    .setClusterManager(mgr);
            // 5 * 60 * 1000 = 300000 ms, so the blocked-thread checker runs only every five
            // minutes.
            options.setBlockedThreadCheckInterval(5 * 60 * 1000);
            // Returns at once; the handler runs later, once joining the cluster succeeds or fails.
            Vertx.clusteredVertx(options, res -> {
                if (res.succeeded()) {
                    Vertx vertx = res.result();
                    var mailing = new Mailing("test", vertx);
                    // The image path is relative to the working directory; if reading fails, the
                    // IOException is logged and no mail is sent.
                    try {
                        var mail = new Mail()
                                .setSubject("Pruebita")
                                .setText("Hola")
                                .setAttachment(new MailAttach()
                                        .setContentType("image/jpeg")
                                        .setData(Files.readAllBytes(Paths.get("src/main/resources/homero.jpg"))))
                                .setTo(new String[]{"recipient@mail.example"});
                        mailing.send(mail)
                                .onComplete(r -> {
                                    if (r.succeeded()) {
                                        System.out.println("SUCCESS");
                                    } else {
                                        System.out.println(r.cause());
                                    }
                                });
                    } catch (IOException ex) {
                        Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    System.out.println(res.cause());
                }
            });
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

}
