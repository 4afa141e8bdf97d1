/*
 * Stand-in for the whiteboard library's pen kinds (vulture.sharing.wb.view): a solid pen, a
 * see-through highlighter and an eraser.
 */
package vulture.sharing.wb.view;

public enum PenType {
    OPAQUE,
    TRANSLUCENT,
    ERASER
}
