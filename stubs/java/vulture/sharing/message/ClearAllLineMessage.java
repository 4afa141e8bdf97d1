/*
 * Stand-in for the whiteboard library's clear-all message (type 2): removes every stroke.
 */
package vulture.sharing.message;

public class ClearAllLineMessage extends BaseMessage {
    public ClearAllLineMessage() {
        super(2);
    }
}
