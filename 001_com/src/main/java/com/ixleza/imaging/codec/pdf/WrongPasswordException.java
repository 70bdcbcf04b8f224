package com.ixleza.imaging.codec.pdf;

/**
 * Exception class to be thrown if the given password is wrong.
 */
public class WrongPasswordException extends RuntimeException {

    private static final long serialVersionUID = -595124741619219880L;

    private static final String DEFAULT_MESSAGE = decode("");

    /**
     * Constructs a new WrongPasswordException with a default information
     * message.
     */
    public WrongPasswordException() {
        super(DEFAULT_MESSAGE);
    }

    /**
     * Constructs a new WrongPasswordException.
     *
     * @param message - The exception message
     */
    public WrongPasswordException(String message) {
        super(message);
    }

    // XORs every character with a five-entry rotating key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
