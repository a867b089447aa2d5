package app.font;

import java.io.IOException;

/**
 * Provides information about the postscript names of the glyphs in the font.
 */
public class PostTable extends FontTableBase
{
    private float version;
    private float italicAngle;
    private short underlinePosition;
    private short underlineThickness;
    private long isFixedPitch;

    private long minMemType42;

    private long maxMemType42;

    private long minMemType1;

    private long maxMemType1;

    private String[] glyphNames = null;

    PostTable(FontFile ttf)
    {
        super(ttf);
    }

    @Override
    public void read(FontFile ttf, DataReader data) throws IOException
    {
        version = data.readFixed();
        italicAngle = data.readFixed();
        underlinePosition = data.readShort();
        underlineThickness = data.readShort();
        isFixedPitch = data.readUnsignedInt();
        minMemType42 = data.readUnsignedInt();
        maxMemType42 = data.readUnsignedInt();
        minMemType1 = data.readUnsignedInt();
        maxMemType1 = data.readUnsignedInt();

        if (version == 1.0f)
        {
            glyphNames = new String[258];
            System.arraycopy(StandardGlyphNames.NAMES, 0, glyphNames, 0,
                258);
        }
        else if (version == 2.0f)
        {
            int numGlyphs = data.readUnsignedShort();
            int[] glyphNameIndex = new int[numGlyphs];
            glyphNames = new String[numGlyphs];
            int maxIndex = Integer.MIN_VALUE;
            for (int i = 0; i < numGlyphs; i++)
            {
                int index = data.readUnsignedShort();
                glyphNameIndex[i] = index;
                if (index <= 32767)
                {
                    maxIndex = Math.max(maxIndex, index);
                }
            }

            // fetch all the names contained in the 'post' table. There are 258 standard names,
            // the rest are stored in this table.
            String[] names = null;
            if (maxIndex >= 258)
            {
                // Maximum number of entries in the Names array.
                int numberNames = maxIndex - 258 + 1;
                names = new String[numberNames];
                for (int i = 0; i < numberNames; i++)
                {
                    int numberOfChars = data.readUnsignedByte();
                    names[i] = data.readString(numberOfChars);
                }
            }

            for (int i = 0; i < numGlyphs; i++)
            {
                int index = glyphNameIndex[i];
                if (index < 258)
                {
                    glyphNames[i] = StandardGlyphNames.NAMES[index];
                }
                else if (index >= 258 && index <= 32767)
                {
                    glyphNames[i] = names[index - 258];
                }
                else
                {
                    glyphNames[i] = ".undefined";
                }
            }
        }
        else if (version == 2.5f)
        {
            // offsets from the original ordering of glyphs
            int[] glyphNameIndex = new int[ttf.getNumberOfGlyphs()];
            for (int i = 0; i < glyphNameIndex.length; i++)
            {
                int offset = data.readSignedByte();
                glyphNameIndex[i] = i + 1 + offset;
            }

            // companion to glyphNameIndex for storing the names for the glyphs
            // in a new ordering
            glyphNames = new String[glyphNameIndex.length];
            for (int i = 0; i < glyphNames.length; i++)
            {
                int index = glyphNameIndex[i];
                if (index >= 0 && index < StandardGlyphNames.NAMES.length)
                {
                    String postscriptName = StandardGlyphNames.NAMES[index];
                    if (postscriptName != null)
                    {
                        glyphNames[i] = postscriptName;
                    }
                }
            }
        }

        // table has been read
        initialized = true;
    }

    /**
     * Names of the glyphs in the order they appear in the 'glyf' table.
     * 
     * @return glyphNames
     */
    public String[] getGlyphNames()
    {
        return glyphNames;
    }

    /**
     * Indicates if the font is non-proportionally spaced.
     * 
     * @return Non-zero if the font is non-proportionally spaced.
     */
    public long getIsFixedPitch()
    {
        return isFixedPitch;
    }

    /**
     * Returns the italic angle of the font.
     * 
     * @return The italic angle.
     */
    public float getItalicAngle()
    {
        return italicAngle;
    }

    /**
     * Returns the maximum memory size for Type 1 font.
     * 
     * @return The maximum memory size for Type 1 font.
     */
    public long getMaxMemType1()
    {
        return maxMemType1;
    }

    /**
     * Returns the maximum memory size for TrueType font.
     * 
     * @return The maximum memory size for TrueType font.
     */
    public long getMaxMemType42()
    {
        return maxMemType42;
    }

    /**
     * Returns the minimum memory size for Type 1 font.
     * 
     * @return The minimum memory size for type 1 font.
     */
    public long getMinMemType1()
    {
        return minMemType1;
    }

    /**
     * Returns the minimum memory size for TrueType font.
     * 
     * @return The minimum memory size for TrueType font.
     */
    public long getMinMemType42()
    {
        return minMemType42;
    }

    /**
     * Return the PostScript name of the glyph with the given GID in the 'post' table.
     *
     * @param gid The glyph ID.
     * @return The glyph name, or null if the GID is out of range or no names were read.
     */
    public String getGlyphName(int gid)
    {
        if (gid < 0 || glyphNames == null || gid >= glyphNames.length)
        {
            return null;
        }
        return glyphNames[gid];
    }

    /**
     * Returns the underline position.
     * 
     * @return The underline position.
     */
    public short getUnderlinePosition()
    {
        return underlinePosition;
    }

    /**
     * Returns the underline thickness.
     * 
     * @return The underline thickness.
     */
    public short getUnderlineThickness()
    {
        return underlineThickness;
    }
}
