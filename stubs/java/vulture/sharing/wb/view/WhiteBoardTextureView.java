/*
 * Stand-in for the whiteboard library's drawing view (vulture.sharing.wb.view). The app names only
 * its cell listener type (ShareContentView.setWhiteBoardCellListener).
 */
package vulture.sharing.wb.view;

public class WhiteBoardTextureView {

    public interface CellListener {
    }
}
