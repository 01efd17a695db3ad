/*
 * Gathers the subject name parts of a certificate with its optional extension settings, so one
 * object can describe the certificate to be made and cross an Android Parcel. The six name strings
 * are written first, then the four nested Parcelable objects, and the Parcel constructor reads
 * them back in that same order. Every field starts null after the no-argument constructor, and
 * setters fill only what a caller needs.
 */
package jalrarix.sdk4.keymanager.cert;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 证书主体信息类
 */
public class CertificateInfo implements Parcelable {

    private String CN;          //Common Name，你的姓名或公司名称
    private String C;           //Country，国家
    private String O;           //Organization Name，公、私立机构的名称（公司名称）
    private String L;           //Location or City Name，城市或区域名称
    private String ST;          //State or Province Name，州或省份名称
    private String OU;          //Organizational Unit,其他名称，例如可以是部门名称或分支机构名称等

    private BasicConstraints constraints;       // 基本约束信息
    private KeyUsage keyUsage;                  // 密钥用途信息
    private SubjectKeyIdentifier skeyIdentifier;     // 使用者唯一身份识别码
    /**
     * Authority key identifier extension, parcelled last, after the subject key identifier.
     */
    private AuthorityKeyIdentifier akeyIdentifier;

    public CertificateInfo() {
    }

    /**
     * Strings are read in the order CN, C, O, L, ST, OU; a null string written by writeString
     * reads back as null, so unset name parts survive the round trip.
     */
    protected CertificateInfo(Parcel in) {
        CN = in.readString();
        C = in.readString();
        O = in.readString();
        L = in.readString();
        ST = in.readString();
        OU = in.readString();
        // Each nested object is read with its own class loader, since writeParcelable stores the
        // class name ahead of the object; a null nested field reads back as null.
        constraints = in.readParcelable(BasicConstraints.class.getClassLoader());
        keyUsage = in.readParcelable(KeyUsage.class.getClassLoader());
        skeyIdentifier = in.readParcelable(SubjectKeyIdentifier.class.getClassLoader());
        akeyIdentifier = in.readParcelable(AuthorityKeyIdentifier.class.getClassLoader());
    }

    public static final Creator<CertificateInfo> CREATOR = new Creator<CertificateInfo>() {
        @Override
        public CertificateInfo createFromParcel(Parcel in) {
            return new CertificateInfo(in);
        }

        @Override
        public CertificateInfo[] newArray(int size) {
            return new CertificateInfo[size];
        }
    };

    public String getCN() {
        return CN;
    }

    public void setCN(String CN) {
        this.CN = CN;
    }

    public String getC() {
        return C;
    }

    public void setC(String c) {
        C = c;
    }

    public String getO() {
        return O;
    }

    public void setO(String o) {
        O = o;
    }

    public String getL() {
        return L;
    }

    public void setL(String l) {
        L = l;
    }

    public String getST() {
        return ST;
    }

    public void setST(String ST) {
        this.ST = ST;
    }

    public String getOU() {
        return OU;
    }

    public void setOU(String OU) {
        this.OU = OU;
    }

    public BasicConstraints getConstraints() {
        return constraints;
    }

    public void setConstraints(BasicConstraints constraints) {
        this.constraints = constraints;
    }

    public KeyUsage getKeyUsage() {
        return keyUsage;
    }

    public void setKeyUsage(KeyUsage keyUsage) {
        this.keyUsage = keyUsage;
    }

    public SubjectKeyIdentifier getSkeyIdentifier() {
        return skeyIdentifier;
    }

    public void setSkeyIdentifier(SubjectKeyIdentifier skeyIdentifier) {
        this.skeyIdentifier = skeyIdentifier;
    }

    public AuthorityKeyIdentifier getAkeyIdentifier() {
        return akeyIdentifier;
    }

    public void setAkeyIdentifier(AuthorityKeyIdentifier akeyIdentifier) {
        this.akeyIdentifier = akeyIdentifier;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(CN);
        dest.writeString(C);
        dest.writeString(O);
        dest.writeString(L);
        dest.writeString(ST);
        dest.writeString(OU);
        // flags is passed down so nested objects see the same write context; the order here must
        // match the Parcel constructor, or fields will be read into the wrong slots or fail to
        // unparcel.
        dest.writeParcelable(constraints, flags);
        dest.writeParcelable(keyUsage, flags);
        dest.writeParcelable(skeyIdentifier, flags);
        dest.writeParcelable(akeyIdentifier, flags);
    }
}
