package com.ixleza.imaging;

/** The color table of a color-mapped image. */
public class Palette {
    private final Color[] entries;

    /** Creates a palette of the given size holding an even gray ramp from black to white. */
    public Palette(int colors) {
        entries = new Color[colors];
        for (int i = 0; i < colors; i++) {
            // Integer division rounds down, so 4 colors give levels 0, 85, 170 and 255. A single
            // entry is black, and the guard avoids dividing by zero.
            int level = colors == 1 ? 0 : i * 255 / (colors - 1);
            entries[i] = new Color(level, level, level);
        }
    }

    public Palette(PaletteType type) {
        // BLACK_AND_WHITE gives two entries, black and white; every other type gives a 256-level
        // ramp.
        this(type == PaletteType.BLACK_AND_WHITE ? 2 : 256);
    }

    public final int getColors() {
        return entries.length;
    }

    public final Color getEntry(int index) {
        return entries[index];
    }

    public final void setEntry(int index, Color color) {
        entries[index] = color;
    }

    /** Returns the index of the entry nearest to the color in RGB space. */
    public final int getClosestPaletteIndex(Color color) {
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < entries.length; i++) {
            int dr = entries[i].getR() - color.getR();
            int dg = entries[i].getG() - color.getG();
            int db = entries[i].getB() - color.getB();
            // Squared distance orders entries like true distance without a square root. At most 3
            // * 255 * 255, it stays well inside an int.
            int distance = dr * dr + dg * dg + db * db;
            // Strict less-than keeps the lowest index on ties. An empty palette returns 0.
            if (distance < bestDistance) {
                best = i;
                bestDistance = distance;
            }
        }
        return best;
    }
}
