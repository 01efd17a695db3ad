/*
 * Collects algorithm name strings that pick a key type, a signature algorithm or a cipher
 * transformation, and makes the class Parcelable. Every constant is a compile-time String, so
 * callers read them statically. An instance holds no fields, and its parcel form writes and reads
 * nothing, so sending one across a Parcel carries no data.
 */
package jalrarix.sdk4.keymanager.cert;

import android.os.Parcel;
import android.os.Parcelable;

public class AlgorithmConfig implements Parcelable {

    /**
     * Key type names; these two constants name the key families.
     */
    public static final String RSA = "RSA";
    public static final String ECC = "ECC";

    /**
     * Signature algorithm names in digest-WITH-key form. The value of SHA512WITHRSA6 is plain
     * "SHA512WITHRSA", so compare by value, not by constant name.
     */
    public static final String MD2WITHRSA = "MD2WITHRSA";
    public static final String MD5WITHRSA = "MD5WITHRSA";
    public static final String SHA1WITHRSA = "SHA1WITHRSA";
    public static final String SHA224WITHRSA = "SHA224WITHRSA";
    public static final String SHA256WITHRSA = "SHA256WITHRSA";
    public static final String SHA384WITHRSA = "SHA384WITHRSA";
    public static final String SHA512WITHRSA6 = "SHA512WITHRSA";

    public static final String MD2WITHRSAENCRYPTION = "MD2WITHRSAENCRYPTION";
    public static final String MD5WITHRSAENCRYPTION = "MD5WITHRSAENCRYPTION";
    public static final String SHA1WITHRSAENCRYPTION = "SHA1WITHRSAENCRYPTION";
    public static final String SHA224WITHRSAENCRYPTION = "SHA224WITHRSAENCRYPTION";
    public static final String SHA256WITHRSAENCRYPTION = "SHA256WITHRSAENCRYPTION";
    public static final String SHA384WITHRSAENCRYPTION = "SHA384WITHRSAENCRYPTION";
    public static final String SHA512WITHRSAENCRYPTION = "SHA512WITHRSAENCRYPTION";


    /**
     * The ANDMGF1 names pair each digest with RSA and an MGF1 mask generation function.
     */
    public static final String SHA1WITHRSAANDMGF1 = "SHA1WITHRSAANDMGF1";
    public static final String SHA224WITHRSAANDMGF1 = "SHA224WITHRSAANDMGF1";
    public static final String SHA256WITHRSAANDMGF1 = "SHA256WITHRSAANDMGF1";
    public static final String SHA384WITHRSAANDMGF1 = "SHA384WITHRSAANDMGF1";
    public static final String SHA512WITHRSAANDMGF1 = "SHA512WITHRSAANDMGF1";

    /**
     * Cipher transformations in algorithm/mode/padding form, the layout
     * javax.crypto.Cipher.getInstance accepts; the case of each part is kept exactly as written in
     * the string.
     */
    public static final String RSA_NONE_NOPADDING = "RSA/NONE/NoPadding";
    public static final String RSA_ECB_PKCS1PADDING = "RSA/ECB/PKCS1Padding";
    public static final String RSA_NONE_PKCS1PADDING = "RSA/NONE/PKCS1Padding";
    public static final String RSA_NONE_OAEPPADDING = "RSA/NONE/OAEPPadding";
    public static final String RSA_NONE_OAEPWITHSHA1ANDMGF1PADDING = "RSA/NONE/OAEPWithSHA1AndMGF1Padding";
    public static final String RSA_NONE_OAEPWITHSHA224ANDMGF1PADDING = "RSA/NONE/OAEPWithSHA224AndMGF1Padding";
    public static final String RSA_NONE_OAEPWITHSHA256ANDMGF1PADDING = "RSA/NONE/OAEPWithSHA256AndMGF1Padding";
    public static final String RSA_NONE_OAEPWITHSHA384ANDMGF1PADDING = "RSA/NONE/OAEPWithSHA384AndMGF1Padding";
    public static final String RSA_NONE_OAEPWITHMD5ANDMGF1PADDING = "RSA/NONE/OAEPWithMD5AndMGF1Padding";
    public static final String RSA_NONE_ISO9796_1PADDING = "RSA/NONE/ISO9796-1Padding";

    /**
     * Reads nothing because writeToParcel writes nothing; if fields are added, read them here in
     * the same order they are written.
     */
    protected AlgorithmConfig(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<AlgorithmConfig> CREATOR = new Creator<AlgorithmConfig>() {
        @Override
        public AlgorithmConfig createFromParcel(Parcel in) {
            return new AlgorithmConfig(in);
        }

        @Override
        public AlgorithmConfig[] newArray(int size) {
            return new AlgorithmConfig[size];
        }
    };
}
