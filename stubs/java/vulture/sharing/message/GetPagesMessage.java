/*
 * Stand-in for the whiteboard library's request for the page list, which the board answers with a
 * PageListMessage.
 */
package vulture.sharing.message;

public class GetPagesMessage extends BaseMessage {
    public GetPagesMessage() {
        super(6);
    }
}
