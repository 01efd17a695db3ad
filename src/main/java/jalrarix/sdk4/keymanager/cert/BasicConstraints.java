/*
 * Holds a basic constraints extension setting: whether the extension is critical and whether the
 * subject may act as a certificate authority.
 */
package jalrarix.sdk4.keymanager.cert;

import android.os.Parcel;
import android.os.Parcelable;

public class BasicConstraints implements Parcelable {
    private boolean critical;
    private boolean ca;

    public BasicConstraints() {
    }

    public BasicConstraints(boolean critical, boolean ca) {
        this.critical = critical;
        this.ca = ca;
    }

    /**
     * Reads two single bytes, critical first and ca second, matching writeToParcel; swapping
     * either order would mix the flags up silently, since both are booleans.
     */
    protected BasicConstraints(Parcel in) {
        critical = in.readByte() != 0;
        ca = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag becomes 1 or 0; for example critical=false, ca=true writes bytes 0 then 1.
        dest.writeByte((byte) (critical ? 1 : 0));
        dest.writeByte((byte) (ca ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BasicConstraints> CREATOR = new Creator<BasicConstraints>() {
        @Override
        public BasicConstraints createFromParcel(Parcel in) {
            return new BasicConstraints(in);
        }

        @Override
        public BasicConstraints[] newArray(int size) {
            return new BasicConstraints[size];
        }
    };

    public boolean isCritical() {
        return critical;
    }

    public void setCritical(boolean critical) {
        this.critical = critical;
    }

    public boolean isCa() {
        return ca;
    }

    public void setCa(boolean ca) {
        this.ca = ca;
    }
}
