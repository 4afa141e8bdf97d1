/*
 * Holds one diagnostic exception report: a magic string, a type, and nested content carrying an
 * error code and a numeric user id. DiagnoseNativeListener builds it from JSON. Both levels
 * implement Parcelable, so a report can be written into a Parcel and rebuilt through the CREATOR
 * fields. @Keep stops shrinking tools from removing or renaming these classes and members.
 */
package vulture.nettool;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class DiagnoseException implements Parcelable {
    public String clientMagic;
    public String type;
    public ExceptionContent content;

    public DiagnoseException(String clientMagic, String type, ExceptionContent content) {
        this.clientMagic = clientMagic;
        this.type = type;
        this.content = content;
    }

    @Keep
    public static class ExceptionContent implements Parcelable {
        public String errCode;
        public long userId;

        public ExceptionContent(String errCode, long userId) {
            this.errCode = errCode;
            this.userId = userId;
        }

        /**
         * Reads errCode before userId, matching writeToParcel below; swapping either side alone
         * would misread the string and the long.
         */
        protected ExceptionContent(Parcel in) {
            errCode = in.readString();
            userId = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(errCode);
            dest.writeLong(userId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ExceptionContent> CREATOR = new Creator<ExceptionContent>() {
            @Override
            public ExceptionContent createFromParcel(Parcel in) {
                return new ExceptionContent(in);
            }

            @Override
            public ExceptionContent[] newArray(int size) {
                return new ExceptionContent[size];
            }
        };
    }

    /**
     * Reads clientMagic, type and then content, the same order writeToParcel writes them.
     */
    protected DiagnoseException(Parcel in) {
        clientMagic = in.readString();
        type = in.readString();
        // The nested class's own loader is passed so that the ExceptionContent type named in the
        // parcel can be resolved when the object is rebuilt.
        content = in.readParcelable(ExceptionContent.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clientMagic);
        dest.writeString(type);
        // writeParcelable records the nested object's class name before its fields, which is why
        // readParcelable above needs a class loader.
        dest.writeParcelable(content, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DiagnoseException> CREATOR = new Creator<DiagnoseException>() {
        @Override
        public DiagnoseException createFromParcel(Parcel in) {
            return new DiagnoseException(in);
        }

        @Override
        public DiagnoseException[] newArray(int size) {
            return new DiagnoseException[size];
        }
    };
}
