/*
 * Holds an authority key identifier extension value, made of a criticality flag and raw identifier
 * bytes, and carries both across an Android Parcel.
 */
package jalrarix.sdk4.keymanager.cert;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthorityKeyIdentifier implements Parcelable {

    private boolean critical;
    /**
     * Stored by reference: the constructor, setter and getter all pass the same array, so changes
     * a caller makes to it show up here.
     */
    private byte[] keyIdentifier;

    public AuthorityKeyIdentifier() {
    }

    public AuthorityKeyIdentifier(boolean critical, byte[] keyIdentifier) {
        this.critical = critical;
        this.keyIdentifier = keyIdentifier;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them: one byte for the flag, where any
     * nonzero value means true, then a length-prefixed byte array, which comes back null if null
     * was written.
     */
    protected AuthorityKeyIdentifier(Parcel in) {
        critical = in.readByte() != 0;
        keyIdentifier = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (critical ? 1 : 0));
        dest.writeByteArray(keyIdentifier);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AuthorityKeyIdentifier> CREATOR = new Creator<AuthorityKeyIdentifier>() {
        @Override
        public AuthorityKeyIdentifier createFromParcel(Parcel in) {
            return new AuthorityKeyIdentifier(in);
        }

        @Override
        public AuthorityKeyIdentifier[] newArray(int size) {
            return new AuthorityKeyIdentifier[size];
        }
    };

    public boolean isCritical() {
        return critical;
    }

    public void setCritical(boolean critical) {
        this.critical = critical;
    }

    public byte[] getKeyIdentifier() {
        return keyIdentifier;
    }

    public void setKeyIdentifier(byte[] keyIdentifier) {
        this.keyIdentifier = keyIdentifier;
    }
}
