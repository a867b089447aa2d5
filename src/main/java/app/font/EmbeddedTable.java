package app.font;

import fontparser.FontParser;
import fontparser.ParsedFont;

import java.io.IOException;

/**
 * Holds the first font parsed from the data of this table.
 */
public class EmbeddedTable extends FontTableBase
{
    private ParsedFont table;

    EmbeddedTable(FontFile ttf)
    {
        super(ttf);
    }

    @Override
    public void read(FontFile ttf, DataReader data) throws IOException
    {
        byte[] buf = data.readBytes((int) getLength());
        table = (ParsedFont) new FontParser().parse(buf).get(0);
        initialized = true;
    }

    /**
     * Returns the font parsed from this table.
     * 
     * @return The parsed font.
     */
    public ParsedFont getTable()
    {
        return table;
    }
}
