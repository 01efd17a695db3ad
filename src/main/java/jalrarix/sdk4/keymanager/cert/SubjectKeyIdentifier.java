/*
 * Holds a subject key identifier extension, a criticality flag plus identifier bytes, with the
 * same parcel layout as AuthorityKeyIdentifier.
 */
package jalrarix.sdk4.keymanager.cert;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 主体密钥标识
 */
public class SubjectKeyIdentifier implements Parcelable {

    private boolean isCritical;
    /**
     * Kept by reference; getKeyId returns this same array, so edits a caller makes to it change
     * the object.
     */
    private byte[] keyId;

    public SubjectKeyIdentifier() {
    }

    public SubjectKeyIdentifier(boolean isCritical, byte[] keyId) {
        this.isCritical = isCritical;
        this.keyId = keyId;
    }

    /**
     * Reads the flag byte first, then a length-prefixed array that reads back null when null was
     * written; the order must match writeToParcel.
     */
    protected SubjectKeyIdentifier(Parcel in) {
        isCritical = in.readByte() != 0;
        keyId = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isCritical ? 1 : 0));
        dest.writeByteArray(keyId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SubjectKeyIdentifier> CREATOR = new Creator<SubjectKeyIdentifier>() {
        @Override
        public SubjectKeyIdentifier createFromParcel(Parcel in) {
            return new SubjectKeyIdentifier(in);
        }

        @Override
        public SubjectKeyIdentifier[] newArray(int size) {
            return new SubjectKeyIdentifier[size];
        }
    };

    public boolean isCritical() {
        return isCritical;
    }

    /**
     * Sets the isCritical field; the parameter name differs from the field, so no this. prefix is
     * needed.
     */
    public void setCritical(boolean critical) {
        isCritical = critical;
    }

    public byte[] getKeyId() {
        return keyId;
    }

    public void setKeyId(byte[] keyId) {
        this.keyId = keyId;
    }
}
