/*
 * Describes one diagnosis result: an int magic, a type, and content with send and receive quality,
 * identifiers, running time and per-direction lists of detail measurements. DiagnoseNativeListener
 * builds it from JSON. The outer class does not implement Parcelable; only DiagnoseContent and its
 * nested DiagnoseDetail do. Each of those writes and reads its fields in one fixed order and is
 * rebuilt through its CREATOR.
 */
package vulture.nettool;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public class DiagnoseResult {
    /**
     * An int here, whereas DiagnoseException keeps its clientMagic as a String.
     */
    public int clientMagic;
    public String type;
    public DiagnoseContent content;

    public DiagnoseResult(int clientMagic, String type, DiagnoseContent content) {
        this.clientMagic = clientMagic;
        this.type = type;
        this.content = content;
    }

    @Keep
    public static class DiagnoseContent implements Parcelable {
        public int sendQuality;
        public int recvQuality;
        public long userId;
        public String netId;
        public int endpointId;
        public long runningTime;
        /**
         * Lists of per-measurement details, one per direction; either may be null, and the parcel
         * code below carries null through.
         */
        public ArrayList<DiagnoseDetail> sendResult;
        public ArrayList<DiagnoseDetail> recvResult;

        public DiagnoseContent(int sendQuality, int recvQuality, long userId, String netId, int endpointId, long runningTime, ArrayList<DiagnoseDetail> sendResult, ArrayList<DiagnoseDetail> recvResult) {
            this.sendQuality = sendQuality;
            this.recvQuality = recvQuality;
            this.userId = userId;
            this.netId = netId;
            this.endpointId = endpointId;
            this.runningTime = runningTime;
            this.sendResult = sendResult;
            this.recvResult = recvResult;
        }

        /**
         * Prints only the two qualities and the two lists; userId, netId, endpointId and
         * runningTime are left out.
         */
        @Override
        public String toString() {
            return "DiagnoseContent{" +
                    "sendQuality=" + sendQuality +
                    ", recvQuality=" + recvQuality +
                    ", sendResult=" + sendResult +
                    ", recvResult=" + recvResult +
                    '}';
        }

        /**
         * Field order must mirror writeToParcel: int, int, long, string, int, long, list, list.
         * Changing one side alone shifts every later read.
         */
        protected DiagnoseContent(Parcel in) {
            sendQuality = in.readInt();
            recvQuality = in.readInt();
            userId = in.readLong();
            netId = in.readString();
            endpointId = in.readInt();
            runningTime = in.readLong();
            // createTypedArrayList returns null when writeTypedList was given null, so a null list
            // survives the round trip; each element is rebuilt through DiagnoseDetail.CREATOR.
            sendResult = in.createTypedArrayList(DiagnoseDetail.CREATOR);
            recvResult = in.createTypedArrayList(DiagnoseDetail.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(sendQuality);
            dest.writeInt(recvQuality);
            dest.writeLong(userId);
            dest.writeString(netId);
            dest.writeInt(endpointId);
            dest.writeLong(runningTime);
            // Each list goes in as a size followed by the elements written by
            // DiagnoseDetail.writeToParcel, and a null list is written as -1.
            dest.writeTypedList(sendResult);
            dest.writeTypedList(recvResult);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<DiagnoseContent> CREATOR = new Creator<DiagnoseContent>() {
            @Override
            public DiagnoseContent createFromParcel(Parcel in) {
                return new DiagnoseContent(in);
            }

            @Override
            public DiagnoseContent[] newArray(int size) {
                return new DiagnoseContent[size];
            }
        };

        /**
         * One measurement row of seven ints; the constructor, the parcel reader and the writer all
         * keep the same order, from setBandwidth through pktNum.
         */
        @Keep
        public static class DiagnoseDetail implements Parcelable {
            public int setBandwidth;
            public int bandwidth;
            public int lostRate;
            public int jitter;
            public int rtt;
            public int missorder;
            public int pktNum;

            public DiagnoseDetail(int setBandwidth, int bandwidth, int lostRate, int jitter, int rtt, int missorder, int pktNum) {
                this.setBandwidth = setBandwidth;
                this.bandwidth = bandwidth;
                this.lostRate = lostRate;
                this.jitter = jitter;
                this.rtt = rtt;
                this.missorder = missorder;
                this.pktNum = pktNum;
            }

            @Override
            public String toString() {
                return "DiagnoseDetail{" +
                        "setBandwidth=" + setBandwidth +
                        ", bandwidth=" + bandwidth +
                        ", lostRate=" + lostRate +
                        ", jitter=" + jitter +
                        ", rtt=" + rtt +
                        ", missorder=" + missorder +
                        ", pktNum=" + pktNum +
                        '}';
            }

            /**
             * Reads the seven ints in the order writeToParcel writes them; reordering one side
             * alone would shift, for example, rtt into missorder.
             */
            protected DiagnoseDetail(Parcel in) {
                setBandwidth = in.readInt();
                bandwidth = in.readInt();
                lostRate = in.readInt();
                jitter = in.readInt();
                rtt = in.readInt();
                missorder = in.readInt();
                pktNum = in.readInt();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(setBandwidth);
                dest.writeInt(bandwidth);
                dest.writeInt(lostRate);
                dest.writeInt(jitter);
                dest.writeInt(rtt);
                dest.writeInt(missorder);
                dest.writeInt(pktNum);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Lets createTypedArrayList in DiagnoseContent rebuild each detail from the parcel.
             */
            public static final Creator<DiagnoseDetail> CREATOR = new Creator<DiagnoseDetail>() {
                @Override
                public DiagnoseDetail createFromParcel(Parcel in) {
                    return new DiagnoseDetail(in);
                }

                @Override
                public DiagnoseDetail[] newArray(int size) {
                    return new DiagnoseDetail[size];
                }
            };
        }
    }
}
