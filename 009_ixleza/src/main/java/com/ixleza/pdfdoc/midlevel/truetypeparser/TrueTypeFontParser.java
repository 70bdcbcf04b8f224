package com.ixleza.pdfdoc.midlevel.truetypeparser;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.imageio.stream.ImageInputStream;

/**
 * Implements a simple TrueType font parser.
 *
 */
@AtalaInternal
public class TrueTypeFontParser
{
    // The offset table used by the font.
    private OffsetTable offsetTable;

    // The table directories used by the font.
    private TableDirectoryList tableDirectories = new TableDirectoryList();

    // Specifically the <b>name</b> table directory that is currently used.
    private TableDirectory nameDirectory = null;

    // The <b>name</b> table header that is currently used.
    private NameTableHeader nameTableHeader = null;

    // A list of all the embedded name records that are defined in the font that is currently
    // parsed.
    private NameRecordList nameRecords = new NameRecordList();

    private NameRecord fontFamily;

    private NameRecord fontSubfamily;

    private NameRecord fontFullName;

    private NameRecord fontPostScriptNameRecord;

    public final OffsetTable getOffsetTable() { return offsetTable; }

    public final TableDirectoryList getTableDirectories() { return tableDirectories; }

    public final TableDirectory getNameDirectory() { return nameDirectory; }

    public final NameTableHeader getNameTableHeader() { return nameTableHeader; }

    public final NameRecordList getNameRecords() { return nameRecords; }

    public final NameRecord getFontFamily() { return fontFamily; }

    public final NameRecord getFontSubfamily() { return fontSubfamily; }

    public final NameRecord getFontFullName() { return fontFullName; }

    public final NameRecord getFontPostScriptNameRecord() { return fontPostScriptNameRecord; }

    private static String decodeName(byte[] nameBytes, boolean isUnicode)
    {
        try
        {
            String encoding = isUnicode ? lookupStrings[1] : lookupStrings[2];

            return new String(nameBytes, encoding);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalArgumentException(lookupStrings[0]);
        }
    }

    private void reset()
    {
        offsetTable = null;

        tableDirectories.clear();
        nameRecords.clear();

        nameDirectory = null;
        nameTableHeader = null;
        fontFamily = null;
        fontSubfamily = null;
        fontFullName = null;
        fontPostScriptNameRecord = null;
    }

    /**
     * Parses the specified TrueType font given as an input stream.
     * @param input user specified input stream of a valid TrueType font (non-null)
     * @return true, if the parsing succeeded and false otherwise
     * @throws IOException if any stream related error occurs.
     */
    public boolean parse(ImageInputStream input) throws IOException
    {
        if (input == null)
        {
            throw new IllegalArgumentException(lookupStrings[30]);
        }

        // Make sure the TTF parser object is correctly reset and the stream position
        // is set to 0.
        reset();

        input.seek(0);

        // Read the TTF offset table
        offsetTable = OffsetTable.fromStream(input);
        if (offsetTable == null)
        {
            return false;
        }

        // Let us optimistically just parse TrueType version 1.0 only.
        //
        if (offsetTable.majorVersion != 1 || offsetTable.minorVersion != 0)
        {
            return false;
        }

        // We know that the table directories start after the offset table, lets just jump
        // to that position in the stream and start reading the directories.

        input.seek(12L);

        for (int i = 0; i < offsetTable.tableCount; ++i)
        {
            TableDirectory directory = TableDirectory.fromStream(input);
            if (directory == null)
            {
                return false;
            }

            if( directory.isNameEntry() )
            {
                nameDirectory = directory;
            }

            tableDirectories.add(directory);
        }

        // We don't care about the other directories, so lets quickly find
        // the  direcory with the tag "name".

        if(nameDirectory == null)
        {
            return false;
        }

        // Seek and read the NAME table header

        input.seek(nameDirectory.offset);

        nameTableHeader = NameTableHeader.fromStream(input);
        if(  nameTableHeader == null )
        {
            return false;
        }

        // Read the name entries

        for(int i = 0 ; i<nameTableHeader.nrCount; i++ )
        {
            NameRecord record = NameRecord.fromStream(input);

            if( record == null )
            {
                return false;
            }

            nameRecords.add(record);

            long currentStreamOffset = input.getStreamPosition();

            long stringStartLocation = nameDirectory.offset  +
                    record.stringOffset + nameTableHeader.storageOffset;

            long streamLength = input.length();

            if(record.stringLength < 0 || stringStartLocation < 0 ||
                    (streamLength >= 0 && stringStartLocation + record.stringLength > streamLength))
            {
                return false;
            }

            input.seek( stringStartLocation );

            byte [] nameBytes = new byte[record.stringLength];

            if(input.read( nameBytes, 0, nameBytes.length) != nameBytes.length)
            {
                return false;
            }

            // Platform 0, and platform 3 with encoding 1, store their names as Unicode.

            boolean isUnicode = false;

            if(record.platformID == 0 ||
                    (record.platformID == 3
                            && record.encodingID == 1) )
            {
                isUnicode = true;
            }

            record.value = decodeName( nameBytes, isUnicode );

            if(fontFamily == null &&
                    (record.platformID == 1 ||
                            record.platformID == 3) &&
                    record.nameID == 1)
                fontFamily = record;

            if(fontSubfamily == null &&
                    (record.platformID == 1 ||
                            record.platformID == 3) &&
                    record.nameID == 2)
                fontSubfamily = record;

            if(fontFullName == null &&
                    (record.platformID == 1 ||
                            record.platformID == 3) &&
                    record.nameID == 4)
                fontFullName = record;

            if(fontPostScriptNameRecord == null &&
                    (record.platformID == 1 ||
                            record.platformID == 3) &&
                    record.nameID == 6)
                fontPostScriptNameRecord = record;

            input.seek( currentStreamOffset );
        }

        return true;
    }

    /**
     * Returns the corresponding table directory associated with the given tag.
     * @param tableTag the tag must be 4 characters in length representing the directory
     * @return corresponding directory object. Returns null if the tableTag doesn't exist
     * as a directory inside the TrueType font.
     */
    public TableDirectory getTableDirectory(String tableTag)
    {
        if( tableTag == null )
        {
            throw new IllegalArgumentException(lookupStrings[28]);
        }

        if( tableTag.length() != 4)
        {
            throw new IllegalArgumentException(lookupStrings[29]);
        }

        ensureParsed();

        for(TableDirectory directory : tableDirectories )
        {
            if( directory.tagString.equals(tableTag))
            {
                return directory;
            }
        }

        return null;
    }

    private void ensureParsed()
    {
        if( offsetTable == null)
        {
            throw new IllegalArgumentException(lookupStrings[3]);
        }
    }

    /**
     * Returns true if the font parser instance contains a directory with the
     * given tag.
     * @param tableTag the tag must be 4 characters in length representing the directory.
     *            the tag represents the directory that should found in the parser instance.
     * @return return true if the font parser instance contains a directory with given tag
     * and false otherwise.
     */
    public boolean containsTableDirectory(String tableTag)
    {
        return null != getTableDirectory(tableTag);
    }

    /**
     * Returns true if the font parser instance contains all the given directories.
     * @param tableTags tags representing the directories that should found in the parser instance.
     * @return return true if the font parser instance contains all the given directories
     * and false otherwise.
     */
    public boolean containsAllTableDirectories(String... tableTags)
    {
        for(String tag : tableTags )
        {
            if( !containsTableDirectory(tag) )
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the corresponding table associated with the given directory tag and
     * can be cast to the given table class.
     * @param input user specified input stream of a valid TrueType font
     * @param tableTag the tag must be 4 characters in length representing the directory
     * @param tableClass the table class which should be cast to
     * @param <T> template parameter to identify the class that should be cast to
     * @return corresponding table object. Throws IlleegalArgumentException if the tableTag
     * doesn't exist as a directory inside the TrueType font or tableClass cannot be cast to.
     * @throws IOException if any kind of error reading underlying table
     */
    public <T> T getTableDirectoryAs(ImageInputStream input, String tableTag, Class<T> tableClass) throws IOException
    {
        if( input == null )
        {
            throw new IllegalArgumentException(lookupStrings[11]);
        }

        ensureParsed();

        TableDirectory directory = getTableDirectory(tableTag);
        if( directory == null )
        {
            throw new IllegalArgumentException( lookupStrings[9] + tableTag);
        }

        long oldPosition = input.getStreamPosition();

        try
        {
            input.seek(directory.offset);

            Method valueOfFunction = tableClass.getMethod(lookupStrings[6], ImageInputStream.class);
            if( valueOfFunction == null )
            {
                throw new IllegalArgumentException( lookupStrings[12] +
                        tableClass.getName());
            }

            Object ttfObject = valueOfFunction.invoke(null, input);

            if( ttfObject.getClass() != tableClass)
            {
                throw new IllegalArgumentException( lookupStrings[13] +
                        tableClass.getName() + lookupStrings[5] + ttfObject.getClass().getName());
            }

            return tableClass.cast(ttfObject);
        }
        catch (NoSuchMethodException e)
        {
            throw new IllegalArgumentException( lookupStrings[14] +
                    tableClass.getName() + lookupStrings[15] + e.getMessage());
        }
        catch (InvocationTargetException e)
        {
            throw new IllegalArgumentException( lookupStrings[8] +
                    tableClass.getName() + lookupStrings[4] + e.getMessage());
        }
        catch (IllegalAccessException e)
        {
            throw new IllegalArgumentException( lookupStrings[7] +
                    tableClass.getName() + lookupStrings[10] + e.getMessage());
        }
        finally
        {
            input.seek(oldPosition);
        }
    }

    /**
     * Gets the horizontal metrics of the font parser instance as an object.
     * @param input input the user specified inputstream of a valid TrueType font
     * @return horizontal metrics of the font
     * @throws IOException if any kind of error reading underlying table
     */
    public HorizontalMetrics getHorizontalMetrics(ImageInputStream input) throws IOException
    {
        HorizontalHeaderTable hheaTable = getTableDirectoryAs(input, lookupStrings[26], HorizontalHeaderTable.class);
        if( hheaTable == null )
        {
            return null;
        }

        MaximumProfileTable maxpTable = getTableDirectoryAs(input, lookupStrings[27], MaximumProfileTable.class);
        if( maxpTable == null )
        {
            return null;
        }

        TableDirectory hmtxDirectory = getTableDirectory(lookupStrings[25]);
        if( hmtxDirectory == null )
        {
            return null;
        }

        return new HorizontalMetrics(input,
            hmtxDirectory,
            hheaTable.numberOfHMetrics,
            maxpTable.numGlyphs);
    }

    /**
     * Gets the glyph locations of the truetype font parser instance.
     * @param input input the user specified inputstream of a valid TrueType font
     * @return the glyph locations of the truetype font
     * @throws IOException if any kind of error reading underlying table
     */
    public TTGlyphLocations getGlyphLocations(ImageInputStream input) throws IOException
    {
        IndexToLocationTable indexToLocTable = getTableDirectoryAs(input, lookupStrings[33], IndexToLocationTable.class);
        if( indexToLocTable == null )
        {
            return null;
        }

        MaximumProfileTable maxpTable = getTableDirectoryAs(input, lookupStrings[32], MaximumProfileTable.class);
        if( maxpTable == null )
        {
            return null;
        }

        TableDirectory locaTableDirectory = getTableDirectory(lookupStrings[31]);
        if( locaTableDirectory == null )
        {
            return null;
        }

        if(indexToLocTable.indexToLocFormat == 0 )
        {
            return TTGlyphLocations.fromStream(input, locaTableDirectory, maxpTable.numGlyphs, true );
        }

        if(indexToLocTable.indexToLocFormat == 1)
        {
            return TTGlyphLocations.fromStream(input, locaTableDirectory, maxpTable.numGlyphs, false );
        }

        throw new IllegalArgumentException( lookupStrings[34] + indexToLocTable.indexToLocFormat );
    }

    String describe()
    {
        StringBuilder builder = new StringBuilder();

        builder.append(lookupStrings[16]);
        builder.append(lookupStrings[20]);
        builder.append(fontFamily);
        builder.append("\n");

        builder.append(lookupStrings[19]);
        builder.append(fontSubfamily);
        builder.append("\n");

        builder.append(lookupStrings[24]);
        builder.append(fontFullName);
        builder.append("\n");

        builder.append(lookupStrings[21]);
        builder.append(offsetTable);
        builder.append("\n");

        builder.append(lookupStrings[18]);
        builder.append(tableDirectories);
        builder.append("\n");

        builder.append(lookupStrings[17]);
        builder.append(nameDirectory);
        builder.append("\n");

        builder.append(lookupStrings[23]);
        builder.append(nameTableHeader);
        builder.append("\n");

        builder.append(lookupStrings[22]);
        builder.append(nameRecords);

        return builder.toString();
    }

    private static final String[] lookupStrings = decodeStrings();

    // Decodes the obfuscated lookup strings.
    private static String[] decodeStrings()
    {
        String[] strings = new String[35];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
        strings[5] = decode("");
        strings[6] = decode("");
        strings[7] = decode("");
        strings[8] = decode("");
        strings[9] = decode("");
        strings[10] = decode("");
        strings[11] = decode("");
        strings[12] = decode("");
        strings[13] = decode("");
        strings[14] = decode("");
        strings[15] = decode("");
        strings[16] = decode("");
        strings[17] = decode("");
        strings[18] = decode("");
        strings[19] = decode("");
        strings[20] = decode("");
        strings[21] = decode("");
        strings[22] = decode("");
        strings[23] = decode("");
        strings[24] = decode("");
        strings[25] = decode("");
        strings[26] = decode("");
        strings[27] = decode("");
        strings[28] = decode("");
        strings[29] = decode("");
        strings[30] = decode("");
        strings[31] = decode("");
        strings[32] = decode("");
        strings[33] = decode("");
        strings[34] = decode("");
        return strings;
    }

    // XORs every character with a repeating five-value key.
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        int index = 0;

        while (index < chars.length)
        {
            int key;
            switch(index % 5)
            {
                case 0:
                {
                    key = 53;
                    break;
                }
                case 1:
                {
                    key = 24;
                    break;
                }
                case 2:
                {
                    key = 82;
                    break;
                }
                case 3:
                {
                    key = 113;
                    break;
                }
                default:
                {
                    key = 90;
                    break;
                }
            }

            chars[index] = (char) (chars[index] ^ key);
            index++;
        }

        return new String(chars).intern();
    }
}
