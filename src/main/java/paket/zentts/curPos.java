/*
 * Plain holder for a page number, start and end offsets, and a text.
 */
package paket.zentts;

public class curPos {
    int page;
    int startPos;
    int endPos;
    String text;
}
