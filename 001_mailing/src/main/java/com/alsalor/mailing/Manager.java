/*
 * Holds the mail state shared by both verticles: a built-in default configuration, plus maps from
 * configuration name to MailConfig and to MailClient. generate turns a JSON description into a
 * MailConfig and fills defaults for absent fields.
 */
package com.alsalor.mailing;

import io.vertx.core.json.JsonObject;
import io.vertx.ext.mail.LoginOption;
import io.vertx.ext.mail.MailClient;
import io.vertx.ext.mail.MailConfig;
import io.vertx.ext.mail.StartTLSOptions;

import java.util.HashMap;
import java.util.Map;

public class Manager {

    /**
     * Host and port come from the mailing.hostname and mailing.port system properties when set;
     * with ssl false on port 587 this default relies on STARTTLS, which generate leaves OPTIONAL.
     */
    public static JsonObject def = new JsonObject().put("hostname", System.getProperty("mailing.hostname", "smtp.mail.example")).put("port", Integer.getInteger("mailing.port", 587)).put("username", "info@mail.example").put("name", "default").put("password", "<SMTP_PASSWORD>").put("ssl", false).put("authMethods", "PLAIN");
    public static Map<String, MailClient> clients = new HashMap<>();
    public static Map<String, MailConfig> configs = new HashMap<>();

    static {
        // Only the config is preloaded; the default client is created on the first "default"
        // setting request.
        configs.put("default", generate(def));
    }

    public static MailClient get(String name) {
        return clients.get(name);
    }

    public static MailConfig generate(JsonObject json) {

        MailConfig config = new MailConfig();
        config.setHostname(json.getString("hostname", "localhost"));
        config.setPort(json.getInteger("port", 25));
        config.setUsername(json.getString("username"));
        config.setPassword(json.getString("password"));

        // Vert.x returns the fallback only for an absent key, so an explicit null value is handled
        // below; an unknown name makes valueOf throw.
        String startls = json.getString("startTLS", "OPTIONAL");

        config.setStarttls(StartTLSOptions.valueOf(startls == null ? "OPTIONAL" : startls));

        String login = json.getString("login", "REQUIRED");

        config.setLogin(LoginOption.valueOf(login == null ? "REQUIRED" : login));

        config.setSsl(json.getBoolean("ssl", true));

        if (json.containsKey("authMethods")) {
            config.setAuthMethods(json.getString("authMethods"));
        }

        return config;
    }

}
