/*
 * Holds the encryption choices as plain fields with no checks between them; until set, encryption
 * and high strength are false, both passwords null and permissions zero.
 */
package org.jpedal.examples.viewer.gui.popups;

/**
 * the encryption chosen for a document: whether to encrypt, how strongly, the passwords and the permission bits
 */
public class SecuritySettings {

    private boolean encrypt, highStrength;

    /**
     * The arrays are stored and returned as the same references, so clearing a returned array also
     * clears the stored password.
     */
    private char[] userPassword, ownerPassword;

    private int permissions;

    public boolean isEncrypt() {
        return encrypt;
    }

    public void setEncrypt(final boolean encrypt) {
        this.encrypt = encrypt;
    }

    public boolean isHighStrength() {
        return highStrength;
    }

    public void setHighStrength(final boolean highStrength) {
        this.highStrength = highStrength;
    }

    public char[] getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(final char[] userPassword) {
        this.userPassword = userPassword;
    }

    public char[] getOwnerPassword() {
        return ownerPassword;
    }

    public void setOwnerPassword(final char[] ownerPassword) {
        this.ownerPassword = ownerPassword;
    }

    public int getPermissions() {
        return permissions;
    }

    public void setPermissions(final int permissions) {
        this.permissions = permissions;
    }
}
