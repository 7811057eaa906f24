package com.alsalor.mailing;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Fields never set are left out of the mapped JSON rather than sent as null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MailingSetting {

    /**
     * The name is the key a setting is stored and chosen by; a second setting with the same name
     * meets the action rule below.
     */
    private String name;
    private String hostname;
    /**
     * Boxed so an unset port stays null and is omitted; an int would always carry 0.
     */
    private Integer port;
    private String username;
    private String password;
    /**
     * Boxed for the same reason as port: a boolean would always send false.
     */
    private Boolean ssl;
    /**
     * A value outside these fails the send with an error naming it, as BAD does in
     * MailingVerticleTest.
     */
    private String startTLS;
    /**
     * DISABLED connects without sending the username or password, as both tests do against
     * GreenMail.
     */
    private String login;
    private String authMethods;
    /**
     * Any other value fails the setting with a message naming it, as BORRAR does in MailingTest.
     */
    private String action;

    public String getName() {
        return name;
    }

    /**
     * The name of the setting, used by the emails to choose it
     *
     * @param name The name of the setting, used by the emails to choose it
     * @return Itself
     */
    public MailingSetting setName(String name) {
        this.name = name;
        return this;
    }

    public String getHostname() {
        return hostname;
    }

    /**
     * The hostname of the smtp server
     *
     * @param hostname The hostname of the smtp server
     * @return Itself
     */
    public MailingSetting setHostname(String hostname) {
        this.hostname = hostname;
        return this;
    }

    public Integer getPort() {
        return port;
    }

    /**
     * The port of the smtp server
     *
     * @param port The port of the smtp server
     * @return Itself
     */
    public MailingSetting setPort(Integer port) {
        this.port = port;
        return this;
    }

    public String getUsername() {
        return username;
    }

    /**
     * The username for the login, also the default from address of the emails
     *
     * @param username The username for the login, also the default from address of the emails
     * @return Itself
     */
    public MailingSetting setUsername(String username) {
        this.username = username;
        return this;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The password for the login
     *
     * @param password The password for the login
     * @return Itself
     */
    public MailingSetting setPassword(String password) {
        this.password = password;
        return this;
    }

    public Boolean getSsl() {
        return ssl;
    }

    /**
     * Should the connection use ssl
     *
     * @param ssl Should the connection use ssl
     * @return Itself
     */
    public MailingSetting setSsl(Boolean ssl) {
        this.ssl = ssl;
        return this;
    }

    public String getStartTLS() {
        return startTLS;
    }

    /**
     * The StartTLS option: DISABLED, OPTIONAL or REQUIRED
     *
     * @param startTLS The StartTLS option: DISABLED, OPTIONAL or REQUIRED
     * @return Itself
     */
    public MailingSetting setStartTLS(String startTLS) {
        this.startTLS = startTLS;
        return this;
    }

    public String getLogin() {
        return login;
    }

    /**
     * The login option: DISABLED, NONE, REQUIRED or XOAUTH2
     *
     * @param login The login option: DISABLED, NONE, REQUIRED or XOAUTH2
     * @return Itself
     */
    public MailingSetting setLogin(String login) {
        this.login = login;
        return this;
    }

    public String getAuthMethods() {
        return authMethods;
    }

    /**
     * The allowed auth methods, separated by spaces, for example "PLAIN LOGIN"
     *
     * @param authMethods The allowed auth methods, separated by spaces, for example "PLAIN LOGIN"
     * @return Itself
     */
    public MailingSetting setAuthMethods(String authMethods) {
        this.authMethods = authMethods;
        return this;
    }

    public String getAction() {
        return action;
    }

    /**
     * The action for a setting that already exists: UPDATE replaces it, NONE keeps it
     *
     * @param action The action for a setting that already exists: UPDATE replaces it, NONE keeps it
     * @return Itself
     */
    public MailingSetting setAction(String action) {
        this.action = action;
        return this;
    }

}
