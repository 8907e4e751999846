package org.obdavo.cromatica.data.series;

/**
 * Distribucion en pagina de una serie: que columnas/filas tiene su grid de
 * cartas y donde cae cada hueco.
 *
 * <p>El diseño base es 3x2 con separacion y margenes fijos; para otros grids
 * el hueco se calcula conservando la proporcion 132x184, centrado en el area
 * util de la pagina.</p>
 *
 * <p>Las coordenadas son de una pagina de 800x600.</p>
 *
 * @param cols      columnas (1..{@link #MAX_COLS})
 * @param rows      filas (1..{@link #MAX_ROWS})
 * @param slotW     ancho de un hueco
 * @param slotH     alto de un hueco
 * @param gapX      separacion horizontal entre huecos
 * @param gapY      separacion vertical entre huecos
 * @param originX   X del primer hueco (ya con el grid centrado)
 * @param originY   Y del primer hueco (ya con el grid centrado)
 */
public record SeriesLayout(int cols, int rows, int slotW, int slotH,
                           int gapX, int gapY, int originX, int originY) {

    /** Tamaño de la pagina de referencia, en pixeles. */
    public static final int PAGE_W = 800;
    public static final int PAGE_H = 600;

    /** Area util de la pagina. */
    private static final int AREA_X = 100;
    private static final int AREA_Y = 120;
    private static final int AREA_W = 528;
    private static final int AREA_H = 414;

    /** Techo del grid. */
    public static final int MAX_COLS = 5;
    public static final int MAX_ROWS = 3;

    /**
     * Disposicion para un grid de {@code cols}x{@code rows} (acotado a
     * 1..5 x 1..3). 3x2 devuelve el diseño base exacto; el resto lo
     * escala manteniendo la proporcion 132x184 y centrandolo.
     */
    public static SeriesLayout of(int cols, int rows) {
        cols = Math.max(1, Math.min(MAX_COLS, cols));
        rows = Math.max(1, Math.min(MAX_ROWS, rows));
        if (cols == 3 && rows == 2) {
            // Fixed 3x2 values: 3*132 + 2*66 = 528 and 2*184 + 46 = 414, which fill the area
            // exactly.
            return new SeriesLayout(3, 2, 132, 184, 66, 46, 100, 120);
        }
        int gapX = cols > 1 ? 24 : 0;
        int gapY = rows > 1 ? 36 : 0;
        // El alto manda; si el ancho resultante no cabe, se limita el ancho
        // y se recalcula el alto con la misma proporcion.
        int h = (AREA_H - (rows - 1) * gapY) / rows;
        int w = h * 132 / 184;
        int maxW = (AREA_W - (cols - 1) * gapX) / cols;
        // Example 5x1: h = 414, w = 297, which exceeds maxW 86. w becomes 86 and h = 86 * 184 /
        // 132 = 119.
        if (w > maxW) {
            w = maxW;
            h = w * 184 / 132;
        }
        int totalW = cols * w + (cols - 1) * gapX;
        int totalH = rows * h + (rows - 1) * gapY;
        // Integer division can leave an odd pixel, so centring may be off by one.
        int ox = AREA_X + (AREA_W - totalW) / 2;
        int oy = AREA_Y + (AREA_H - totalH) / 2;
        return new SeriesLayout(cols, rows, w, h, gapX, gapY, ox, oy);
    }

    /** Huecos por pagina. */
    public int cardsPerPage() {
        return cols * rows;
    }

    /** X del hueco {@code index} (0-based, orden de lectura). */
    public int slotX(int index) {
        // index is not range-checked; indexes beyond cardsPerPage() land below the area.
        return originX + (index % cols) * (slotW + gapX);
    }

    /** Y del hueco {@code index} (0-based, orden de lectura). */
    public int slotY(int index) {
        return originY + (index / cols) * (slotH + gapY);
    }
}
