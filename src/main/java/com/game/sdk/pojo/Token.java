/*
 * Serializable login result that maps its fields to the short JSON keys t, l, id and n through
 * JsonAlias. setExpiry converts seconds to milliseconds by appending text, whereas the
 * four-argument constructor stores the expiry as given.
 */
package com.game.sdk.pojo;

import com.game.util.json.anotation.JsonAlias;

import java.io.Serializable;

public class Token implements Serializable {

    private static final long serialVersionUID = 3269874631664275230L;
    /**
     * The JSON key names are single letters, or "id", rather than the field names.
     */
    @JsonAlias(name = "t")
    private String token;

    @JsonAlias(name = "l")
    private String expiry;

    @JsonAlias(name = "id")
    private String userId;

    @JsonAlias(name = "n")
    private String firstLogin;

    public Token() {
        super();
    }

    /**
     * The expiry is stored unchanged here, without the "000" suffix that setExpiry adds.
     */
    public Token(String token, String expiry, String userId, String firstLogin) {
        super();
        this.token = token;
        this.expiry = expiry;
        this.userId = userId;
        this.firstLogin = firstLogin;
    }

    public String getExpiry() {
        return expiry;
    }

    // seconds to milliseconds
    public void setExpiry(String expiry) {
        // This is a string append, not arithmetic: "3600" becomes "3600000". A null argument
        // throws NullPointerException.
        this.expiry = expiry.concat("000");
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFirstLogin() {
        return firstLogin;
    }

    public void setFirstLogin(String firstLogin) {
        this.firstLogin = firstLogin;
    }

}
