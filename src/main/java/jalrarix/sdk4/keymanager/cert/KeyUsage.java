/*
 * Holds a key usage extension as a criticality flag and an int bit mask built from the constants
 * below, and carries both across an Android Parcel.
 */
package jalrarix.sdk4.keymanager.cert;

import android.os.Parcel;
import android.os.Parcelable;

public class KeyUsage implements Parcelable {

    /**
     * The first eight flags take bits 7 down to 0, so digitalSignature | keyEncipherment gives 128
     * + 32 = 160; decipherOnly sits apart at 1 << 15, which is 32768.
     */
    public static final int digitalSignature = (1 << 7);
    public static final int nonRepudiation = (1 << 6);
    public static final int keyEncipherment = (1 << 5);
    public static final int dataEncipherment = (1 << 4);
    public static final int keyAgreement = (1 << 3);
    public static final int keyCertSign = (1 << 2);
    public static final int cRLSign = (1 << 1);
    public static final int encipherOnly = (1 << 0);
    public static final int decipherOnly = (1 << 15);

    private boolean critical;
    /**
     * Not checked against the constants: any int given to the constructor or setter is stored and
     * parcelled as is.
     */
    private int usage;

    public KeyUsage() {
    }

    public KeyUsage(boolean critical, int usage) {
        this.critical = critical;
        this.usage = usage;
    }

    /**
     * Reads the flag byte, then the full int mask, the same order writeToParcel uses.
     */
    protected KeyUsage(Parcel in) {
        critical = in.readByte() != 0;
        usage = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (critical ? 1 : 0));
        dest.writeInt(usage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<KeyUsage> CREATOR = new Creator<KeyUsage>() {
        @Override
        public KeyUsage createFromParcel(Parcel in) {
            return new KeyUsage(in);
        }

        @Override
        public KeyUsage[] newArray(int size) {
            return new KeyUsage[size];
        }
    };

    public boolean isCritical() {
        return critical;
    }

    public void setCritical(boolean critical) {
        this.critical = critical;
    }

    public int getUsage() {
        return usage;
    }

    public void setUsage(int usage) {
        this.usage = usage;
    }
}
