/*
 * Stand-in for the whiteboard library's page list (type 7): the pages "p" and the index "c" of the
 * current one.
 */
package vulture.sharing.message;

import java.util.List;

public class PageListMessage extends BaseMessage {
    private List<String> p;
    private int c;

    public PageListMessage() {
        super(7);
    }

    public List<String> getP() {
        return p;
    }

    public int getC() {
        return c;
    }
}
