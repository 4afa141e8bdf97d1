/*
 * Stand-in for the whiteboard library's open/state message (type 0): the board's url, the operation
 * and the canvas size.
 */
package vulture.sharing.message;

import com.google.gson.Gson;

public class WhiteBoardOpMessage extends BaseMessage {
    private String url;
    private int op;
    private String size;

    public WhiteBoardOpMessage(String url, int op, String size) {
        super(0);
        this.url = url;
        this.op = op;
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
