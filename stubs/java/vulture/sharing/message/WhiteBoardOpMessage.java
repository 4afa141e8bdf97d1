/*
 * Stand-in for the whiteboard library's open/state message (type 0): the board's url, the operation,
 * the canvas size and, in the board's own messages, "prop".
 */
package vulture.sharing.message;

import com.google.gson.Gson;

public class WhiteBoardOpMessage extends BaseMessage {
    private String url;
    private int op;
    private String size;
    private String prop;

    public WhiteBoardOpMessage(String url, int op, String size) {
        super(0);
        this.url = url;
        this.op = op;
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public String getProp() {
        return prop;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
