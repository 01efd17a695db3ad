package jalrarix.sdk4.keymanager;

import android.os.Bundle;
import jalrarix.sdk4.keymanager.cert.CertificateInfo;

/**
 * The terminal's key manager service, as Key and BaseBinder call it. Arrays that carry a result
 * back to the caller are out; everything else is in.
 */
interface IKeyManagerService {
    void setPackageName(String packageName);
    int SDKLogStatus(int mode);

    int updateKeyEx(int KeyType, int EncryptKeyType, in byte[] CertData, in byte[] key,
            boolean isCheck, int checkvallen, in byte[] checkval, String packageName,
            int specifyId);
    int updateKeyEx_ByOtherKeyName(int KeyType, int EncryptKeyType, in byte[] CertData,
            in byte[] key, boolean isCheck, int checkvallen, in byte[] checkval,
            String packageName, String otherPackageName, int specifyId);
    int UpdateKeyEx_br(int KeyType, String packageName, int EncryptKeyType, in byte[] CertData,
            in byte[] key, int checkvallen, in byte[] checkval, boolean isCheck, int specifyId);
    int updateKeyWithAlgorithm(int KeyType, int Algorithm, int EncryptKeyType,
            in byte[] CertData, in byte[] key, boolean isCheck, int checkvallenWithVerifyMode,
            in byte[] checkval, String packageName, int specifyId);
    int updateKeyWithAlgorithm_ByOtherKeyName(int KeyType, int Algorithm, int EncryptKeyType,
            in byte[] CertData, in byte[] key, boolean isCheck, int checkvalLen,
            in byte[] checkval, String packageName, String otherPackageName, int specifyId);
    int ImportSymmetryKey(int KeyType, int EncryptKeyType, int AlgorithmType, in byte[] CertData,
            in byte[] key, boolean isCheck, int checkvallen, in byte[] checkval,
            String packageName, int specifyId, int encryptKeyIndex);
    int setKeyValueEqualLinit(boolean isEnable);

    int checkKeyExist(String packageName, int keytype);
    int checkKeyExistEx(int keyIndex, int keyType);
    int getKeysName(int type, out String[] outKeyName);
    int deleteKeyByPackageName(String packageName, int keytype);
    int erasePED();
    int updateDeviceKeyEx();

    int Get_keyKCV(String packageName, int keyType, int specifyId, out byte[] outData,
            out int[] outDataLen);
    int getKeyKCVEx(int keyIndex, int keyType, out byte[] outData, out int[] outDataLen);

    int pinpadUpdateMasterKey(int keyIndex, String masterKeyData);
    int UpdateWorkingKey(int MKIndex, int TDKIndex, int TDKLen, in byte[] TDKData,
            in byte[] TDKChv, int MAKIndex, int MAKLen, in byte[] MAKData, in byte[] MAKChv,
            int PIKIndex, int PIKLen, in byte[] PIKData, in byte[] PIKChv);

    int InjectKTK(int AlgorithmType, int KeyType, int KeyIndex, int ProtectKeyType,
            int ProtectKeyIndex, int KeyLength, in byte[] KeyData, int InputChecksumLength,
            in byte[] InputChecksum, int OutputChecksumLength, int KTKLength, in byte[] KTKData,
            int KTKChecksumLength, in byte[] KTKChecksum, out byte[] OutputChecksum,
            String packageName);

    int InjectIKSN(String packageName, int IKSNLength, in byte[] IKSNData);
    int GetKSN(String packageName, out byte[] KSNData, out int[] KSNLen);
    int IncreaseKSN(String packageName);
    int injectIKSNEx(int KSNInputIndex, int IKSNLength, in byte[] IKSNData);
    int getKSNEx(int KSNInputIndex, out byte[] KSNData, out int[] KSNLen);
    int increaseKSNEx(int KSNInputIndex);
    int InjectIPEKByKEK(int AlgorithmType, int IPEKLength, in byte[] IPEKData,
            int InputChecksumLength, in byte[] InputChecksum, String packageName);

    int generateRSAKeypair(int indexProcessMode, int keyIndex, int keyLen);
    int getRSAKeypair(int keyIndex, out byte[] keyData, out int[] keyLen);
    int generateRSAKeyTest(int indexProcessMode, int keyIndex, int keyLen, out byte[] outData,
            out int[] outDataLen);
    int ImportRSAPubKey(int indexProcessMode, int keyIndex, int keyLen, in byte[] KeyModulus,
            int KeyPubExp, out byte[] outKeyIndex);
    int performRSAOperation(int keyType, int keyIndex, int arithmeticType, int fillMode,
            int inDataLen, in byte[] inData, out byte[] outData, out int[] outDataLen);
    int performRSAOperationTest(int keyType, int arithmeticType, int fillMode, int inDataLen,
            in byte[] inData, out byte[] outData, out int[] outDataLen);
    int getRSAKeyInfo(int vType, int keyIndex, out byte[] out_PubKeyInfoData,
            out int[] out_PubKeyInfoLength);
    int EraseAsymKey(int KeyType);

    int injectKeyBlock(String packageName, int KeyBlockLength, in byte[] KeyBlockData);
    int injectKeyBlockByKBPK(String KBPKPackageName, String keyPackageName, int keyType,
            in byte[] keyBlockData);
    int injectKeyBlockByVolatileKBPK(String packageName, int keyType, in byte[] KeyBlockData);
    int injectKeyByTr31(String KeyBlockData, int KeyBlockLength, int keyTypeSpecify,
            int keyInputIndex, int KBPKIndex);
    int injectKeyByPki(String keyData, String encryptAlgType, int encryptCertType,
            String keySignData, String signAlgType, int keyValueLen, int keyType, int keyAlgType,
            int keyIndex);

    int writeFNXURN(String data);
    String readFNXURN();
    int deleteFNXURN();

    String getDeviceCSR(String serialNumber);
    int checkDeviceSigningCertificate(String deviceCert);
    String getDeviceCsrEx(String KeyAlgorithm, int KeyBits, in CertificateInfo cert);
    String getDeviceCsrExInPEM(String KeyAlgorithm, int KeyBits, in CertificateInfo cert);
    int setDeviceCertificate(in byte[] deviceCert, int deviceCertLen);
    int setDeviceCertificateInPEM(String deviceCert);
    int getDeviceCertificate(out byte[] deviceCert, int deviceCertLen);
    String getDeviceCertificateInPEM();
    String generateTempCertificate(String KeyAlgorithm, int KeyBits, in CertificateInfo cert);
    String generateTempCertificateInPEM(String KeyAlgorithm, int KeyBits,
            in CertificateInfo cert);

    int loadTrustedCertificate(in byte[] trustedCert, int trustedCertLen);
    int loadTrustedCertificateInPEM(String trustedCert);
    int getTrustedCertificate(String subjectKeyIdentifier, out byte[] trustedCert,
            int trustedCertLen);
    String getTrustedCertificateInPEM(String subjectKeyIdentifier);
    int setAndVerifyRkmsCertificate(in byte[] rkmsCert, int rkmsCertLen);
    int setAndVerifyRkmsCertificateInPEM(String rkmsCert);
    int loadBancomatCertificates(in Bundle certificates);

    String getKBPK_TR34(String certInfo);
    String getKBPK_TR34Signature();
    String GenereateRandomNum();
    String getSecretKeyInfo(String packageName, int keyIndex);

    int setCheckPackageName(boolean isCheck);
    boolean queryOwnerPermission(String indexPackage, int keyType);
    boolean addKeyOwner(String indexPackage, int keyType, String ownerPackage);
    boolean deleteKeyOwner(String indexPackage, int keyType, String ownerPackage);

    int initMutualAuthentication(in Bundle inBundle, out Bundle outBundle);
    int verifyMutualAuthentication(in byte[] encryptedPayload);

    int loadNexiKey(in byte[] rawData, in byte[] checkData, in byte[] ksn, String packName);
    byte[] doCipher(int opmode, int msgType, in byte[] onlineId, in byte[] keyIndex,
            in byte[] rawData, String packName);
    boolean validateKeyIndices(in byte[] KPOSIndex, in byte[] KIPIndex, in byte[] KAPIndex,
            String packName);
    String deleteAcquirerConfigKeys(in byte[] KPOSIndex, in byte[] KIPIndex, in byte[] KAPIndex,
            String packageName);
    String getNexiKeyInfo();
    int enableUpdateIdWhenTcMax(boolean on);
    int updateIdAndResetTC(String keyPackageName);
}
