/*
 * Holds the signed-in user's language, credentials, id, profile and history flag, and round-trips
 * them through one JSON file: saveToFile writes the toJsonString output, and readFromFile rebuilds
 * an instance. No method here takes a password as is; setNewPasswordAndHashIt stores a lowercase
 * hex SHA-256 digest.
 */
package com.zenrolia.mediktor.lib.model.vo;

import com.zenrolia.mediktor.lib.utils.Utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The signed-in user's server state, kept in a JSON file of the app.
 */
public class ServerInfoVO extends GenericVO {
    /**
     * One name shared by saveToFile and readFromFile, so both touch the same file.
     */
    private static final String FILE = "serverinfo.json";

    private String language;
    private String username;
    private String password;
    private String externUserId;
    private boolean loadmorehistory;
    private ExternUserVO externUser;

    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
    public String getUsername() { return username; }
    public void setNewUsername(String username) { this.username = username; }
    /** The SHA-256 hex of the password. */
    public String getPassword() { return password; }
    public String getExternUserId() { return externUserId; }
    public void setExternUserId(String externUserId) { this.externUserId = externUserId; }
    public ExternUserVO getExternUser() { return externUser; }
    public void setExternUser(ExternUserVO externUser) { this.externUser = externUser; }
    public boolean isLoadmorehistory() { return loadmorehistory; }
    public void setLoadmorehistory(boolean loadmorehistory) { this.loadmorehistory = loadmorehistory; }

    public void setNewPasswordAndHashIt(String plainPassword) {
        try {
            StringBuilder hex = new StringBuilder();
            // Hashes the UTF-8 bytes, and each byte becomes two lowercase hex digits (byte -1
            // gives "ff"), so the result is always 64 characters. A null argument throws
            // NullPointerException.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(plainPassword.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            this.password = hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide SHA-256, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    public void saveToFile() {
        Utils.writeFile(FILE, toJsonString());
    }

    /** The stored server info; null when there is none. */
    public static ServerInfoVO readFromFile() {
        return Utils.readJsonFile(FILE, ServerInfoVO.class);
    }
}
