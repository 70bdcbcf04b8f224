package com.ixleza.ocr.fonts;

import java.io.File;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

//  ---------------------------------------------------------------------------
/**
 * Finds font files in the system font folders by family and style
 */
public class FontFinder {
    private static FontFinder defaultFontFinder;

    //  ---------------------------------------------------------------------------
    /**
     * Font files by lower-case family name, then by full font name
     */
    private final HashMap<String, TreeMap<String, String>> families = new HashMap<String, TreeMap<String, String>>();

    //  ---------------------------------------------------------------------------
    /**
     * Constructs a finder over the given folders
     *
     * @param folders folders searched, with their subfolders
     */
    private FontFinder(File... folders) {
        for (File folder : folders) {
            scan(folder);
        }
    }

    //  ---------------------------------------------------------------------------
    /**
     * Gets the finder over the system font folders
     *
     * @return default finder
     */
    public static synchronized FontFinder getDefaultFontFinder() {
        // Built once, under the class lock; the first call scans all the folders, and later calls
        // reuse the result.
        if (defaultFontFinder == null) {
            String home = System.getProperty("user.home");
            // When WINDIR is unset, the usual Windows folder is tried; folders that do not exist
            // are skipped by scan.
            String windows = System.getenv("WINDIR");
            defaultFontFinder = new FontFinder(new File("/usr/share/fonts"), new File("/usr/local/share/fonts"),
                    new File(home, ".fonts"), new File(home, ".local/share/fonts"), new File("/Library/Fonts"),
                    new File("/System/Library/Fonts"), new File(home, "Library/Fonts"),
                    new File(windows == null ? "C:\\Windows" : windows, "Fonts"));
        }
        return defaultFontFinder;
    }

    private void scan(File folder) {
        File[] files = folder.listFiles();
        // listFiles gives null for a missing or unreadable folder, which is then skipped.
        if (files == null) return;
        for (File file : files) {
            // Lower-cased so that the extension check ignores case.
            String fileName = file.getName().toLowerCase(Locale.ROOT);
            if (file.isDirectory()) {
                scan(file);
            } else if (fileName.endsWith(".ttf") || fileName.endsWith(".otf") || fileName.endsWith(".ttc")) {
                try {
                    // A .ttc collection yields several fonts, each recorded under its own family.
                    for (java.awt.Font font : java.awt.Font.createFonts(file)) {
                        // putIfAbsent keeps the first file found for a font name; the TreeMap
                        // orders each family's fonts by name.
                        families.computeIfAbsent(font.getFamily(Locale.ROOT).toLowerCase(Locale.ROOT),
                                k -> new TreeMap<String, String>()).putIfAbsent(font.getFontName(Locale.ROOT), file.getPath());
                    }
                } catch (Exception e) {
                    // not a readable font file
                }
            }
        }
    }

    /**
     * Families exist in the map only once a font was added, so a known family always has at least
     * one file.
     */
    boolean hasFamily(String familyName) {
        return families.containsKey(familyName.toLowerCase(Locale.ROOT));
    }

    //  ---------------------------------------------------------------------------
    /**
     * Finds the file of a family in the given styles, or else the first file of the family
     *
     * @param family family
     * @param style  styles
     * @return path of the font file, or null when the family has none
     */
    public String findFont(FontFamily family, EnumSet<FontStyle> style) {
        TreeMap<String, String> files = families.get(family.getName().toLowerCase(Locale.ROOT));
        if (files == null) return null;
        for (Map.Entry<String, String> file : files.entrySet()) {
            // The style is read from words in the font name, so "Bold Italic" gives BOLD and
            // ITALIC.
            String name = file.getKey().toLowerCase(Locale.ROOT);
            EnumSet<FontStyle> fileStyle = EnumSet.noneOf(FontStyle.class);
            if (name.contains("bold")) fileStyle.add(FontStyle.BOLD);
            if (name.contains("italic") || name.contains("oblique")) fileStyle.add(FontStyle.ITALIC);
            // The match must be exact: a request for BOLD alone does not take a bold italic file,
            // and an empty set takes only a name with neither word.
            if (fileStyle.equals(style)) return file.getValue();
        }
        // With no exact match, the font whose name sorts first is used.
        return files.firstEntry().getValue();
    }
}
