package com.ixleza.pdfdoc.midlevel;

/**
 * Maps a resource path to the name it is looked up by.
 */
public class StringMapper {

    /**
     * @param path a path such as "org/example/messages.properties"
     * @return the base name, such as "org.example.messages"
     */
    public static String map(String path) {
        // Only a trailing ".properties" is dropped, so "a/b.txt" maps to "a.b.txt".
        String name = path.endsWith(".properties") ? path.substring(0, path.length() - ".properties".length()) : path;
        return name.replace('/', '.');
    }
}
