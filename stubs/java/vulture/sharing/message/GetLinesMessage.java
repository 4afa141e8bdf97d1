/*
 * Stand-in for the whiteboard library's request for every line of the current page, which the board
 * answers with line messages.
 */
package vulture.sharing.message;

public class GetLinesMessage extends BaseMessage {
    public GetLinesMessage() {
        super(3);
    }
}
