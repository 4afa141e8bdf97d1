/*
 * Stand-in for the whiteboard library's receipt (type 12): acknowledges the stroke "cid".
 */
package vulture.sharing.message;

public class ReceiptMessage extends BaseMessage {
    private String cid;

    public ReceiptMessage(String cid) {
        super(12);
        this.cid = cid;
    }

    public String getCid() {
        return cid;
    }
}
