/*
 * Stand-in for the whiteboard library's messages (vulture.sharing.message): JSON texts on the
 * whiteboard websocket, told apart by "type" (0 open/state, 1 line, 2 lines, 7 page list).
 */
package vulture.sharing.message;

public class BaseMessage {
    protected int type;

    public BaseMessage(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
