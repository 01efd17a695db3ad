/*
 * Holds public fields only, with no logic; each byte array has its own int length field beside it,
 * and nothing here checks that the two agree.
 */
package jalrarix.sdk4.libkeymanagerbinder;

public class InjectKTKParameters {
    public int KeyIndex;
    public int KeyType;
    public int AlgorithmType;
    public int KeyLength;
    public byte[] KeyData;
    public int ProtectKeyIndex;
    public int ProtectKeyType;
    public int InputChecksumLength;
    public byte[] InputChecksum;
    public int  KTKLength;
    public byte[] KTKData;
    public int OutputChecksumLength;
    public byte[] OutputChecksum;
    public int KTKChecksumLength;
    public byte[] KTKChecksum;
    public String PackageName;
}
