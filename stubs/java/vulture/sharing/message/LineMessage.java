/*
 * Stand-in for the whiteboard library's line message (type 1): one stroke, or a part of one, as
 * points on a 0..1000 grid; "cid" names the stroke, "seq" joins its parts. The first point carries
 * the colour "c" and width "w" (above 0), middle parts start below 0, the last point has width 0.
 */
package vulture.sharing.message;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class LineMessage extends BaseMessage {
    private String cid;
    private long seq;
    private List<PointInfo> p = new ArrayList<>();

    public LineMessage() {
        super(1);
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public long getSeq() {
        return seq;
    }

    public List<PointInfo> getP() {
        return p;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public static class PointInfo {
        private int x;
        private int y;
        private String c;
        private int w;

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }

        public String getC() {
            return c;
        }

        public void setC(String c) {
            this.c = c;
        }

        public int getW() {
            return w;
        }

        public void setW(int w) {
            this.w = w;
        }
    }
}
