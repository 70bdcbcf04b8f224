package com.ixleza.pdfdoc;

import com.ixleza.pdfdoc.midlevel.truetypeparser.TrueTypeFontParser;
import com.ixleza.products.AtalaInternal;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

/**
 * The FontManager loads the complete list of font names and file paths on the local system.
*/
@AtalaInternal
public class FontManager
{
    private static final String[] STRINGS = {
        decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    private HashMap<String, String> fontPaths;
    private ArrayList<String> directories;
    Object lock = new Object();

    // Restores an encoded string.
    private static String decode(String s)
    {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Initializes a new instance of the FontManager class.
     */
    public FontManager()
    {
        this.fontPaths = new HashMap<String, String>();
        this.directories = new ArrayList<String>();
    }

    /**
     * Initializes a new instance of the FontManager class.
     *
     * @param buildInstantly When true, the FontManager will build its list of fonts in the constructor.
     *                       Set this to false if you need to add more directories before building the font list.
     * @param fontDirectories The directories to scan for fonts.
     */
    public FontManager(boolean buildInstantly, String... fontDirectories)
    {
    	if (fontDirectories == null) {
    		throw new IllegalArgumentException(STRINGS[4]);
    	}
        this.fontPaths = new HashMap<String, String>();
        this.directories = new ArrayList<String>();
        for (String directory : fontDirectories) {
            this.addDirectory(directory);
        }
        
        if (buildInstantly) {
            this.rebuildFontList();
        }
    }

    /**
     * Adds a new directory to the font list. If the directory already exists in the list
     * then the directory will be ignored. A directory can be rebuilt by first removing it
     * and then adding it back.
     *
     * @param directory The directory to add.
     */
    public void addDirectory(String directory)
    {
    	synchronized (lock) {
	        if (!this.directories.contains(directory))
	        {
	            this.directories.add(directory);
	        }
    	}
    }

    /**
     * Removes a directory from the FontManager, if the directory exists.
     *
     * @param directory The directory to remove.
     */
    public void removeDirectory(String directory)
    {
        synchronized (lock) {
	        if (this.directories.contains(directory))
	        {
	            this.directories.remove(directory);
	        }
        }
    }

    /**
     * Create (or recreate) the list of fonts which available in the currently stored directories.
     *
     * @return A list of the font names found in the current directories.
     */
    public List<String> rebuildFontList()
    {
        List<String> fontNames = new ArrayList<String>();
        synchronized (lock) {
        	this.fontPaths.clear();
	        for (String directory : this.directories)
	        {
	            scanDirectory(directory, fontNames);
	        }
        }
        return fontNames;
    }

	private void scanDirectory(String directory, List<String> fontNames) {
		File file = new File(directory);
		File[] files = file.listFiles(new SuffixFilenameFilter(this));

		if (files == null) {
			return;
		}

		for (File f : files) {
			try {
				FileImageInputStream imageInputStream = new FileImageInputStream(f);
				String fontName = registerFont(f.getAbsolutePath(), imageInputStream);
				if (fontName != null) {
					fontNames.add(fontName);
				}
				imageInputStream.close();
			} catch (IOException e) {
				// skip files that cannot be read
			}
		}
	}

    private String registerFont(String fontPath, ImageInputStream stream) {
        String fontName = readFontName(stream);
        if (fontName == null) {
        	return null;
        }
        
        if (this.fontPaths.containsKey(fontName)) {
        	return null;
        }
        
        this.fontPaths.put(fontName, fontPath);
        return fontName;
    }

    private String readFontName(ImageInputStream stream) {
    	try
        {
          TrueTypeFontParser parser = new TrueTypeFontParser();
          if (!parser.parse(stream)) { 
            return null;
          }
          
          if (!parser.containsTableDirectory(STRINGS[0])) { 
            return null;
          }
          
          if(parser.getFontFullName() != null)
          {
           return parser.getFontFullName().value; 
          }
        
          else if(parser.getFontFamily() != null)
          {
            
            if(parser.getFontSubfamily() != null)
            {
              if(parser.getFontSubfamily().value.equals(STRINGS[1]))
              {
                return parser.getFontFamily().value;
              }
              else 
              {
                return parser.getFontFamily().value + " " + parser.getFontSubfamily().value;
              }
            }
           return parser.getFontFamily().value;
          }
          
        }catch (IOException e) {
                // skip over fonts that produce exceptions
        	return null;
        }
        return null;
    }

    /**
     * The list of directories that the FontManager will scan for fonts.
     */
    public Iterable<String> getDirectories()
    {
        return this.directories;
    }

    /**
     * The collection of font names in the current FontManager.
     */
    public Iterable<String> getFontNames()
    {
        return this.fontPaths.keySet();
    }

    /**
     * The collection of file system paths which correspond to the fonts in the current FontManager.
     */
    public Iterable<String> getFontPaths()
    {
        return this.fontPaths.values();
    }

    /**
     * Given a font name, return the file system path to find this font. The path
     * is not guaranteed to be a valid path, so the caller should first verify that
     * file exists before attempting to open it.
     *
     * @param fontName The name of the font file.
     * @return The file path to the font (which may or may not exist).
     */
    public String getFontPath(String fontName)
    {
        return this.fontPaths.get(fontName);
    }

    /**
     * Returns a font manager which points to the fonts directory on Windows machines.
     *
     * @param directory An optional directory relative to the Windows directory. If this is null,
     *                  a default fonts directory will be used.
     * @return A new FontManager
     */
    public static FontManager getWindowsFontManager(String directory)
    {
        if (directory == null) {
            directory = STRINGS[13];
        }
        final String primaryRoot = System.getenv(STRINGS[12]);
        String windowsRoot;
        if (primaryRoot != null) {
            windowsRoot = primaryRoot;
        } else {
            final String fallbackRoot = System.getenv(STRINGS[10]);
            if (fallbackRoot != null) {
                windowsRoot = fallbackRoot;
            } else {
                windowsRoot = STRINGS[11];
            }
            windowsRoot += STRINGS[9];
        }

        final String fontDir = windowsRoot + "" + directory;
        return new FontManager(true, fontDir);
    }

     /**
     * Returns a font manager which points to the default fonts directory on Windows machines
     *
     * @return A new FontManager
     */
    public static FontManager getWindowsFontManager() {
        return getWindowsFontManager(null);
    }

    /**
     * Returns a font manager which points to the default Linux font directories.
     *
     * @return A new FontManager
     */    
    public static FontManager getLinuxFontManager() {
        return new FontManager(true, STRINGS[3], STRINGS[2]);
    }
       
    /**
     * Returns a font manager which points to the given font subdirectories, and
     * to the default Linux font directories unless givenDirectoriesOnly is true.
     *
     * @return A new FontManager
     */    
    public static FontManager getLinuxFontManager(boolean givenDirectoriesOnly, String... fontDirectories) {
    	FontManager fm =
    		givenDirectoriesOnly ? new FontManager() :
    			new FontManager(false, STRINGS[8], STRINGS[7]);
    	for (String fontDir : fontDirectories) {
    		fm.addDirectory(STRINGS[5] + fontDir + STRINGS[6]);
    	}
    	fm.rebuildFontList();
        return fm;
    }
}
