/*
 * Stand-in for the terminal's key manager service, for the tests and the example only. It keeps
 * what it is given in memory and answers from it: keys are kept as given (no TR-31 or TR-34
 * parsing, no DUKPT derivation, nothing decrypted), and nothing outlives the object.
 */
package jalrarix.sdk4.keymanager.service;

import android.os.Bundle;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jalrarix.sdk4.keymanager.IKeyManagerService;
import jalrarix.sdk4.keymanager.cert.CertificateInfo;

/**
 * Serves the key manager interface from in-memory maps, answering with an int code (0 or a
 * negative error) or, in string methods, that code as text. Symmetric keys sit under
 * "package|type|slot", where a null or empty package means the one last given to setPackageName.
 * Writes pass the package check, a protecting-key check where one applies, a KCV check and, unless
 * setKeyValueEqualLinit enabled it, refusal of a value held elsewhere. Crypto failures become
 * ERR_ARGUMENT through attempt. Trusted certificates must precede the RKMS certificate, and that
 * certificate must precede GenereateRandomNum; erasePED keeps certificates, owners and FNXURN.
 */
public class KeyManagerService extends IKeyManagerService.Stub {

    public static final int OK = 0;
    public static final int ERR_ARGUMENT = -1;
    public static final int ERR_NO_KEY = -2;
    public static final int ERR_CHECK = -3;
    /** A key value held elsewhere, or another package's key that its owner did not open. */
    public static final int ERR_REFUSED = -4;

    // Key types, as Key's KEY_REQUEST_ constants give them.
    static final int TLK = 1;
    static final int TMK = 3;
    static final int IPEK = 4;
    static final int KBPK = 5;
    static final int PEK = 8;
    static final int DEK = 9;
    static final int MAK = 10;
    /** Transactions a package's acquirer keys serve, a one-byte counter, before its id is updated. */
    static final int TC_MAX = 0xFF;

    private static final HexFormat HEX = HexFormat.of().withUpperCase();
    private static final SecureRandom RANDOM = new SecureRandom();

    private String pkg = "";
    private boolean log;
    private boolean equalValueTaken;
    private boolean checkPackage;
    private boolean updateIdAtTcMax;
    /** Symmetric keys by address: "package|type|slot". */
    private final Map<String, byte[]> keys = new HashMap<>();
    /** KSNs by "p:package" or "i:index". */
    private final Map<String, byte[]> ksns = new HashMap<>();
    private final Map<Integer, KeyPair> pairs = new TreeMap<>();
    private final Map<Integer, PublicKey> publicKeys = new TreeMap<>();
    /** Packages allowed to a key slot, by "package|type". */
    private final Map<String, Set<String>> owners = new HashMap<>();
    /** Acquirer keys by package, then by index (the KSN they came with, in hex). */
    private final Map<String, Map<String, byte[]>> acquirerKeys = new TreeMap<>();
    private final Map<String, Integer> transactions = new HashMap<>();
    /** Trusted certificates by subject key identifier, in hex. */
    private final Map<String, X509Certificate> trusted = new HashMap<>();
    private KeyPair deviceKey;
    private X509Certificate deviceCertificate;
    private X509Certificate rkmsCertificate;
    private byte[] tr34Signature;
    private byte[] challenge;
    private String fnxurn;

    private interface Work<T> {
        T run() throws Exception;
    }

    /** The crypto paths: a failure there is a bad argument. */
    private static <T> T attempt(Work<T> work, T failed) {
        try {
            return work.run();
        } catch (Exception e) {
            return failed;
        }
    }

    @Override
    public void setPackageName(String packageName) {
        pkg = packageName;
    }

    @Override
    public int SDKLogStatus(int mode) {
        switch (mode) {
            case 0:
                return log ? 1 : 0;
            case 1:
            case 2:
                log = mode == 1;
                return 1;
            default:
                return ERR_ARGUMENT;
        }
    }

    // ----------- symmetric keys -----------

    private String owner(String packageName) {
        return packageName == null || packageName.isEmpty() ? pkg : packageName;
    }

    /** Where a key lives; null when the package check refuses the caller. */
    private String address(String packageName, int type, int slot) {
        String owner = owner(packageName);
        if (checkPackage && !queryOwnerPermission(owner, type)) {
            return null;
        }
        return owner + "|" + type + "|" + slot;
    }

    private int present(String address) {
        return address == null ? ERR_REFUSED : keys.containsKey(address) ? OK : ERR_NO_KEY;
    }

    /** KCV: the first 3 bytes of triple DES over eight zero bytes; null for other lengths. */
    static byte[] kcv(byte[] key) {
        byte[] block = attempt(() -> des(Cipher.ENCRYPT_MODE, key, "NoPadding", new byte[8]), null);
        return block == null ? null : Arrays.copyOf(block, 3);
    }

    /** Triple DES; a double-length key is used as K1K2K1 and a single one as K1K1K1. */
    private static byte[] des(int mode, byte[] key, String padding, byte[] data) throws Exception {
        if (key.length != 8 && key.length != 16 && key.length != 24) {
            throw new IllegalArgumentException("key length " + key.length);
        }
        byte[] k = Arrays.copyOf(key, 24);
        for (int i = key.length; i < 24; i++) {
            k[i] = key[i % key.length];
        }
        Cipher cipher = Cipher.getInstance("DESede/ECB/" + padding);
        cipher.init(mode, new SecretKeySpec(k, "DESede"));
        return cipher.doFinal(data);
    }

    /** Whether the first checkLength bytes of checkValue are those of the key's KCV. */
    private static boolean checks(byte[] key, int checkLength, byte[] checkValue) {
        byte[] kcv = kcv(key);
        return kcv != null && checkValue != null && checkLength > 0
                && Arrays.equals(Arrays.copyOf(kcv, checkLength),
                        Arrays.copyOf(checkValue, checkLength));
    }

    private int put(String address, byte[] key, boolean check, int checkLength, byte[] checkValue) {
        if (address == null) {
            return ERR_REFUSED;
        }
        if (key == null || key.length == 0) {
            return ERR_ARGUMENT;
        }
        if (check && !checks(key, checkLength, checkValue)) {
            return ERR_CHECK;
        }
        if (!equalValueTaken) {
            for (Map.Entry<String, byte[]> held : keys.entrySet()) {
                if (!held.getKey().equals(address) && Arrays.equals(held.getValue(), key)) {
                    return ERR_REFUSED;
                }
            }
        }
        keys.put(address, key.clone());
        return OK;
    }

    /** Keeps the key once the protecting key (type 0: none) is held. */
    private int putUnder(String protectPackage, int protectType, int protectSlot, String address,
            byte[] key, boolean check, int checkLength, byte[] checkValue) {
        if (protectType != 0 && present(address(protectPackage, protectType, protectSlot)) != OK) {
            return ERR_NO_KEY;
        }
        return put(address, key, check, checkLength, checkValue);
    }

    @Override
    public int updateKeyEx(int KeyType, int EncryptKeyType, byte[] CertData, byte[] key,
            boolean isCheck, int checkvallen, byte[] checkval, String packageName, int specifyId) {
        return putUnder(packageName, EncryptKeyType, 0, address(packageName, KeyType, specifyId),
                key, isCheck, checkvallen, checkval);
    }

    @Override
    public int updateKeyEx_ByOtherKeyName(int KeyType, int EncryptKeyType, byte[] CertData,
            byte[] key, boolean isCheck, int checkvallen, byte[] checkval, String packageName,
            String otherPackageName, int specifyId) {
        return putUnder(packageName, EncryptKeyType, 0,
                address(otherPackageName, KeyType, specifyId), key, isCheck, checkvallen, checkval);
    }

    @Override
    public int UpdateKeyEx_br(int KeyType, String packageName, int EncryptKeyType, byte[] CertData,
            byte[] key, int checkvallen, byte[] checkval, boolean isCheck, int specifyId) {
        return updateKeyEx(KeyType, EncryptKeyType, CertData, key, isCheck, checkvallen, checkval,
                packageName, specifyId);
    }

    @Override
    public int updateKeyWithAlgorithm(int KeyType, int Algorithm, int EncryptKeyType,
            byte[] CertData, byte[] key, boolean isCheck, int checkvallenWithVerifyMode,
            byte[] checkval, String packageName, int specifyId) {
        return updateKeyEx(KeyType, EncryptKeyType, CertData, key, isCheck,
                checkvallenWithVerifyMode, checkval, packageName, specifyId);
    }

    @Override
    public int updateKeyWithAlgorithm_ByOtherKeyName(int KeyType, int Algorithm,
            int EncryptKeyType, byte[] CertData, byte[] key, boolean isCheck, int checkvalLen,
            byte[] checkval, String packageName, String otherPackageName, int specifyId) {
        return updateKeyEx_ByOtherKeyName(KeyType, EncryptKeyType, CertData, key, isCheck,
                checkvalLen, checkval, packageName, otherPackageName, specifyId);
    }

    @Override
    public int ImportSymmetryKey(int KeyType, int EncryptKeyType, int AlgorithmType,
            byte[] CertData, byte[] key, boolean isCheck, int checkvallen, byte[] checkval,
            String packageName, int specifyId, int encryptKeyIndex) {
        return putUnder(packageName, EncryptKeyType, encryptKeyIndex,
                address(packageName, KeyType, specifyId), key, isCheck, checkvallen, checkval);
    }

    @Override
    public int setKeyValueEqualLinit(boolean isEnable) {
        equalValueTaken = isEnable;
        return OK;
    }

    @Override
    public int checkKeyExist(String packageName, int keytype) {
        return present(address(packageName, keytype, 0));
    }

    @Override
    public int checkKeyExistEx(int keyIndex, int keyType) {
        return present(address(null, keyType, keyIndex));
    }

    @Override
    public int getKeysName(int type, String[] outKeyName) {
        Set<String> names = new TreeSet<>();
        for (String address : keys.keySet()) {
            String[] part = address.split("\\|");
            if (part[1].equals(String.valueOf(type))) {
                names.add(part[0]);
            }
        }
        if (names.isEmpty()) {
            return ERR_NO_KEY;
        }
        String[] found = names.toArray(new String[0]);
        System.arraycopy(found, 0, outKeyName, 0, Math.min(found.length, outKeyName.length));
        return OK;
    }

    @Override
    public int deleteKeyByPackageName(String packageName, int keytype) {
        String address = address(packageName, keytype, 0);
        if (address == null) {
            return ERR_REFUSED;
        }
        String slots = address.substring(0, address.lastIndexOf('|') + 1);
        return keys.keySet().removeIf(a -> a.startsWith(slots)) ? OK : ERR_NO_KEY;
    }

    @Override
    public int erasePED() {
        keys.clear();
        ksns.clear();
        pairs.clear();
        publicKeys.clear();
        acquirerKeys.clear();
        transactions.clear();
        return OK;
    }

    @Override
    public int updateDeviceKeyEx() {
        deviceKey = rsa(2048);
        return OK;
    }

    private static int copyOut(byte[] data, byte[] out, int[] outLength) {
        if (out.length < data.length) {
            return ERR_ARGUMENT;
        }
        System.arraycopy(data, 0, out, 0, data.length);
        outLength[0] = data.length;
        return OK;
    }

    private int kcvOut(String address, byte[] outData, int[] outDataLen) {
        int found = present(address);
        if (found != OK) {
            return found;
        }
        byte[] kcv = kcv(keys.get(address));
        return kcv == null ? ERR_ARGUMENT : copyOut(kcv, outData, outDataLen);
    }

    @Override
    public int Get_keyKCV(String packageName, int keyType, int specifyId, byte[] outData,
            int[] outDataLen) {
        return kcvOut(address(packageName, keyType, specifyId), outData, outDataLen);
    }

    @Override
    public int getKeyKCVEx(int keyIndex, int keyType, byte[] outData, int[] outDataLen) {
        return kcvOut(address(null, keyType, keyIndex), outData, outDataLen);
    }

    @Override
    public int pinpadUpdateMasterKey(int keyIndex, String masterKeyData) {
        byte[] key = attempt(() -> HEX.parseHex(masterKeyData), null);
        return put(address(null, TMK, keyIndex), key, false, 0, null);
    }

    private int workingKey(int type, int index, int length, byte[] data, byte[] checkValue) {
        if (length == 0) {
            return OK;
        }
        return put(address(null, type, index), Arrays.copyOf(data, length),
                checkValue != null && checkValue.length > 0,
                checkValue == null ? 0 : checkValue.length, checkValue);
    }

    @Override
    public int UpdateWorkingKey(int MKIndex, int TDKIndex, int TDKLen, byte[] TDKData,
            byte[] TDKChv, int MAKIndex, int MAKLen, byte[] MAKData, byte[] MAKChv, int PIKIndex,
            int PIKLen, byte[] PIKData, byte[] PIKChv) {
        int result = present(address(null, TMK, MKIndex));
        if (result == OK) {
            result = workingKey(DEK, TDKIndex, TDKLen, TDKData, TDKChv);
        }
        if (result == OK) {
            result = workingKey(MAK, MAKIndex, MAKLen, MAKData, MAKChv);
        }
        if (result == OK) {
            result = workingKey(PEK, PIKIndex, PIKLen, PIKData, PIKChv);
        }
        return result;
    }

    @Override
    public int InjectKTK(int AlgorithmType, int KeyType, int KeyIndex, int ProtectKeyType,
            int ProtectKeyIndex, int KeyLength, byte[] KeyData, int InputChecksumLength,
            byte[] InputChecksum, int OutputChecksumLength, int KTKLength, byte[] KTKData,
            int KTKChecksumLength, byte[] KTKChecksum, byte[] OutputChecksum,
            String packageName) {
        if (KTKChecksumLength > 0
                && !checks(Arrays.copyOf(KTKData, KTKLength), KTKChecksumLength, KTKChecksum)) {
            return ERR_CHECK;
        }
        byte[] key = Arrays.copyOf(KeyData, KeyLength);
        byte[] kcv = kcv(key);
        if (kcv == null) {
            return ERR_ARGUMENT;
        }
        int result = putUnder(packageName, ProtectKeyType, ProtectKeyIndex,
                address(packageName, KeyType, KeyIndex), key, InputChecksumLength > 0,
                InputChecksumLength, InputChecksum);
        if (result == OK) {
            System.arraycopy(kcv, 0, OutputChecksum, 0, Math.min(OutputChecksumLength, 3));
        }
        return result;
    }

    // ----------- DUKPT -----------

    private int putKsn(String id, int length, byte[] data) {
        if (data == null || length < 3) {
            return ERR_ARGUMENT;
        }
        ksns.put(id, Arrays.copyOf(data, length));
        return OK;
    }

    private int getKsn(String id, byte[] out, int[] outLength) {
        byte[] ksn = ksns.get(id);
        return ksn == null ? ERR_NO_KEY : copyOut(ksn, out, outLength);
    }

    /** Adds one to the transaction counter, the KSN's low 21 bits. */
    private int increaseKsn(String id) {
        byte[] ksn = ksns.get(id);
        if (ksn == null) {
            return ERR_NO_KEY;
        }
        int n = ksn.length;
        int low = (ksn[n - 3] & 0xFF) << 16 | (ksn[n - 2] & 0xFF) << 8 | ksn[n - 1] & 0xFF;
        low = low & ~0x1FFFFF | (low + 1) & 0x1FFFFF;
        ksn[n - 3] = (byte) (low >> 16);
        ksn[n - 2] = (byte) (low >> 8);
        ksn[n - 1] = (byte) low;
        return OK;
    }

    @Override
    public int InjectIKSN(String packageName, int IKSNLength, byte[] IKSNData) {
        return putKsn("p:" + owner(packageName), IKSNLength, IKSNData);
    }

    @Override
    public int GetKSN(String packageName, byte[] KSNData, int[] KSNLen) {
        return getKsn("p:" + owner(packageName), KSNData, KSNLen);
    }

    @Override
    public int IncreaseKSN(String packageName) {
        return increaseKsn("p:" + owner(packageName));
    }

    @Override
    public int injectIKSNEx(int KSNInputIndex, int IKSNLength, byte[] IKSNData) {
        return putKsn("i:" + KSNInputIndex, IKSNLength, IKSNData);
    }

    @Override
    public int getKSNEx(int KSNInputIndex, byte[] KSNData, int[] KSNLen) {
        return getKsn("i:" + KSNInputIndex, KSNData, KSNLen);
    }

    @Override
    public int increaseKSNEx(int KSNInputIndex) {
        return increaseKsn("i:" + KSNInputIndex);
    }

    /** The IPEK is kept once the package holds a KEK: its TLK. */
    @Override
    public int InjectIPEKByKEK(int AlgorithmType, int IPEKLength, byte[] IPEKData,
            int InputChecksumLength, byte[] InputChecksum, String packageName) {
        return putUnder(packageName, TLK, 0, address(packageName, IPEK, 0),
                Arrays.copyOf(IPEKData, IPEKLength), InputChecksumLength > 0, InputChecksumLength,
                InputChecksum);
    }

    // ----------- RSA -----------

    private static KeyPair rsa(int bits) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(bits);
            return generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Index mode 0: the first free index; otherwise the one given. */
    private static int index(Map<Integer, ?> held, int indexProcessMode, int keyIndex) {
        if (indexProcessMode != 0) {
            return keyIndex;
        }
        int index = 0;
        while (held.containsKey(index)) {
            index++;
        }
        return index;
    }

    private static byte[] unsigned(BigInteger value) {
        byte[] bytes = value.toByteArray();
        return bytes[0] == 0 && bytes.length > 1 ? Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
    }

    /** The modulus, its length in two bytes, then the public exponent in four. */
    private static int publicKeyOut(PublicKey key, byte[] out, int[] outLength) {
        if (key == null) {
            return ERR_NO_KEY;
        }
        RSAPublicKey rsa = (RSAPublicKey) key;
        byte[] modulus = unsigned(rsa.getModulus());
        return copyOut(ByteBuffer.allocate(modulus.length + 6).put(modulus)
                .putShort((short) modulus.length).putInt(rsa.getPublicExponent().intValue())
                .array(), out, outLength);
    }

    @Override
    public int generateRSAKeypair(int indexProcessMode, int keyIndex, int keyLen) {
        try {
            pairs.put(index(pairs, indexProcessMode, keyIndex), rsa(keyLen));
            return OK;
        } catch (InvalidParameterException e) {
            return ERR_ARGUMENT;
        }
    }

    @Override
    public int getRSAKeypair(int keyIndex, byte[] keyData, int[] keyLen) {
        return getRSAKeyInfo(0, keyIndex, keyData, keyLen);
    }

    @Override
    public int generateRSAKeyTest(int indexProcessMode, int keyIndex, int keyLen, byte[] outData,
            int[] outDataLen) {
        int index = index(pairs, indexProcessMode, keyIndex);
        int result = generateRSAKeypair(1, index, keyLen);
        return result == OK ? getRSAKeypair(index, outData, outDataLen) : result;
    }

    /** vType 0: the public key of a pair; otherwise an imported public key. */
    @Override
    public int getRSAKeyInfo(int vType, int keyIndex, byte[] out_PubKeyInfoData,
            int[] out_PubKeyInfoLength) {
        KeyPair pair = pairs.get(keyIndex);
        PublicKey key = vType != 0 ? publicKeys.get(keyIndex) : pair == null ? null : pair.getPublic();
        return publicKeyOut(key, out_PubKeyInfoData, out_PubKeyInfoLength);
    }

    @Override
    public int ImportRSAPubKey(int indexProcessMode, int keyIndex, int keyLen, byte[] KeyModulus,
            int KeyPubExp, byte[] outKeyIndex) {
        PublicKey key = attempt(() -> KeyFactory.getInstance("RSA").generatePublic(
                new RSAPublicKeySpec(new BigInteger(1, Arrays.copyOf(KeyModulus, keyLen / 8)),
                        BigInteger.valueOf(KeyPubExp))), null);
        if (key == null) {
            return ERR_ARGUMENT;
        }
        int index = index(publicKeys, indexProcessMode, keyIndex);
        publicKeys.put(index, key);
        outKeyIndex[0] = (byte) index;
        return OK;
    }

    /** keyType 0 decrypts with a pair's private key, 1 encrypts with a public key. */
    @Override
    public int performRSAOperation(int keyType, int keyIndex, int arithmeticType, int fillMode,
            int inDataLen, byte[] inData, byte[] outData, int[] outDataLen) {
        KeyPair pair = pairs.get(keyIndex);
        Key key = keyType != 0 ? publicKeys.get(keyIndex) : pair == null ? null : pair.getPrivate();
        if (key == null) {
            return ERR_NO_KEY;
        }
        String padding = fillMode == 0 ? "NoPadding"
                : fillMode == 1 || fillMode == 3 ? "PKCS1Padding" : null;
        byte[] result = padding == null ? null : attempt(() -> {
            Cipher cipher = Cipher.getInstance("RSA/ECB/" + padding);
            cipher.init(keyType == 0 ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(inData, 0, inDataLen);
        }, null);
        return result == null ? ERR_ARGUMENT : copyOut(result, outData, outDataLen);
    }

    @Override
    public int performRSAOperationTest(int keyType, int arithmeticType, int fillMode,
            int inDataLen, byte[] inData, byte[] outData, int[] outDataLen) {
        return performRSAOperation(keyType, 0, arithmeticType, fillMode, inDataLen, inData,
                outData, outDataLen);
    }

    /** KeyType 0: the key pairs; otherwise the public keys. */
    @Override
    public int EraseAsymKey(int KeyType) {
        Map<Integer, ?> held = KeyType == 0 ? pairs : publicKeys;
        if (held.isEmpty()) {
            return ERR_NO_KEY;
        }
        held.clear();
        return OK;
    }

    // ----------- key blocks -----------

    /** A block that names no key type is kept under type 0, behind the package's KBPK. */
    @Override
    public int injectKeyBlock(String packageName, int KeyBlockLength, byte[] KeyBlockData) {
        return putUnder(packageName, KBPK, 0, address(packageName, 0, 0),
                Arrays.copyOf(KeyBlockData, KeyBlockLength), false, 0, null);
    }

    @Override
    public int injectKeyBlockByKBPK(String KBPKPackageName, String keyPackageName, int keyType,
            byte[] keyBlockData) {
        return putUnder(KBPKPackageName, KBPK, 0, address(keyPackageName, keyType, 0),
                keyBlockData, false, 0, null);
    }

    @Override
    public int injectKeyBlockByVolatileKBPK(String packageName, int keyType, byte[] KeyBlockData) {
        return put(address(packageName, keyType, 0), KeyBlockData, false, 0, null);
    }

    @Override
    public int injectKeyByTr31(String KeyBlockData, int KeyBlockLength, int keyTypeSpecify,
            int keyInputIndex, int KBPKIndex) {
        return putUnder(null, KBPK, KBPKIndex, address(null, keyTypeSpecify, keyInputIndex),
                KeyBlockData.substring(0, KeyBlockLength).getBytes(StandardCharsets.US_ASCII),
                false, 0, null);
    }

    @Override
    public int injectKeyByPki(String keyData, String encryptAlgType, int encryptCertType,
            String keySignData, String signAlgType, int keyValueLen, int keyType, int keyAlgType,
            int keyIndex) {
        byte[] key = attempt(() -> Base64.getDecoder().decode(keyData), null);
        return put(address(null, keyType, keyIndex), key, false, 0, null);
    }

    // ----------- FNXURN -----------

    @Override
    public int writeFNXURN(String data) {
        if (data == null) {
            return ERR_ARGUMENT;
        }
        fnxurn = data;
        return OK;
    }

    @Override
    public String readFNXURN() {
        return fnxurn;
    }

    @Override
    public int deleteFNXURN() {
        if (fnxurn == null) {
            return ERR_NO_KEY;
        }
        fnxurn = null;
        return OK;
    }

    // ----------- certificates -----------

    private KeyPair device() {
        if (deviceKey == null) {
            deviceKey = rsa(2048);
        }
        return deviceKey;
    }

    private static String base64(byte[] der) {
        return Base64.getEncoder().encodeToString(der);
    }

    private static String pem(byte[] der, String type) {
        return "-----BEGIN " + type + "-----\n"
                + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(der)
                + "\n-----END " + type + "-----\n";
    }

    /** Reads a certificate in DER or PEM; null when it does not parse. */
    private static X509Certificate parse(byte[] data) {
        return attempt(() -> (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(data)), null);
    }

    private static X500Name subject(CertificateInfo info) {
        String[] values = {info.getCN(), info.getC(), info.getO(), info.getL(), info.getST(),
                info.getOU()};
        ASN1ObjectIdentifier[] names = {BCStyle.CN, BCStyle.C, BCStyle.O, BCStyle.L, BCStyle.ST,
                BCStyle.OU};
        X500NameBuilder builder = new X500NameBuilder(BCStyle.INSTANCE);
        for (int i = 0; i < names.length; i++) {
            if (values[i] != null) {
                builder.addRDN(names[i], values[i]);
            }
        }
        return builder.build();
    }

    private static Extensions extensions(CertificateInfo info) throws Exception {
        ExtensionsGenerator extensions = new ExtensionsGenerator();
        if (info.getConstraints() != null) {
            extensions.addExtension(Extension.basicConstraints, info.getConstraints().isCritical(),
                    new org.bouncycastle.asn1.x509.BasicConstraints(info.getConstraints().isCa()));
        }
        if (info.getKeyUsage() != null) {
            extensions.addExtension(Extension.keyUsage, info.getKeyUsage().isCritical(),
                    new org.bouncycastle.asn1.x509.KeyUsage(info.getKeyUsage().getUsage()));
        }
        if (info.getSkeyIdentifier() != null) {
            extensions.addExtension(Extension.subjectKeyIdentifier,
                    info.getSkeyIdentifier().isCritical(),
                    new org.bouncycastle.asn1.x509.SubjectKeyIdentifier(
                            info.getSkeyIdentifier().getKeyId()));
        }
        if (info.getAkeyIdentifier() != null) {
            extensions.addExtension(Extension.authorityKeyIdentifier,
                    info.getAkeyIdentifier().isCritical(),
                    new org.bouncycastle.asn1.x509.AuthorityKeyIdentifier(
                            info.getAkeyIdentifier().getKeyIdentifier()));
        }
        return extensions.isEmpty() ? null : extensions.generate();
    }

    /** A PKCS#10 request, or a self-signed certificate, for the pair; errors as "-1". */
    private static String request(KeyPair pair, CertificateInfo info, boolean certificate,
            boolean inPem) {
        return attempt(() -> {
            ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA")
                    .build(pair.getPrivate());
            X500Name name = subject(info);
            Extensions extensions = extensions(info);
            byte[] der;
            if (certificate) {
                long now = System.currentTimeMillis();
                X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name,
                        BigInteger.valueOf(now), new Date(now), new Date(now + 365L * 86400000L),
                        name, pair.getPublic());
                for (ASN1ObjectIdentifier oid : extensions == null ? new ASN1ObjectIdentifier[0]
                        : extensions.getExtensionOIDs()) {
                    builder.addExtension(extensions.getExtension(oid));
                }
                der = builder.build(signer).getEncoded();
            } else {
                PKCS10CertificationRequestBuilder builder =
                        new JcaPKCS10CertificationRequestBuilder(name, pair.getPublic());
                if (extensions != null) {
                    builder.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest,
                            extensions);
                }
                der = builder.build(signer).getEncoded();
            }
            String type = certificate ? "CERTIFICATE" : "CERTIFICATE REQUEST";
            return inPem ? pem(der, type) : base64(der);
        }, String.valueOf(ERR_ARGUMENT));
    }

    /** A new device key pair of KeyBits, only RSA; its request or temporary certificate. */
    private String newPair(String KeyAlgorithm, int KeyBits, CertificateInfo cert,
            boolean certificate, boolean inPem) {
        KeyPair pair = "RSA".equals(KeyAlgorithm) && cert != null
                ? attempt(() -> rsa(KeyBits), null) : null;
        if (pair == null) {
            return String.valueOf(ERR_ARGUMENT);
        }
        if (!certificate) {
            deviceKey = pair;
        }
        return request(pair, cert, certificate, inPem);
    }

    @Override
    public String getDeviceCSR(String serialNumber) {
        CertificateInfo info = new CertificateInfo();
        info.setCN(serialNumber);
        return base64(device().getPublic().getEncoded()) + "|"
                + request(device(), info, false, false);
    }

    @Override
    public int checkDeviceSigningCertificate(String deviceCert) {
        X509Certificate certificate = deviceCert == null ? null
                : parse(deviceCert.getBytes(StandardCharsets.US_ASCII));
        if (certificate == null) {
            return ERR_ARGUMENT;
        }
        return certificate.getPublicKey().equals(device().getPublic()) ? OK : ERR_CHECK;
    }

    @Override
    public String getDeviceCsrEx(String KeyAlgorithm, int KeyBits, CertificateInfo cert) {
        return newPair(KeyAlgorithm, KeyBits, cert, false, false);
    }

    @Override
    public String getDeviceCsrExInPEM(String KeyAlgorithm, int KeyBits, CertificateInfo cert) {
        return newPair(KeyAlgorithm, KeyBits, cert, false, true);
    }

    @Override
    public String generateTempCertificate(String KeyAlgorithm, int KeyBits, CertificateInfo cert) {
        return newPair(KeyAlgorithm, KeyBits, cert, true, false);
    }

    @Override
    public String generateTempCertificateInPEM(String KeyAlgorithm, int KeyBits,
            CertificateInfo cert) {
        return newPair(KeyAlgorithm, KeyBits, cert, true, true);
    }

    private int setDevice(X509Certificate certificate) {
        if (certificate == null) {
            return ERR_ARGUMENT;
        }
        deviceCertificate = certificate;
        return OK;
    }

    @Override
    public int setDeviceCertificate(byte[] deviceCert, int deviceCertLen) {
        return setDevice(parse(Arrays.copyOf(deviceCert, deviceCertLen)));
    }

    @Override
    public int setDeviceCertificateInPEM(String deviceCert) {
        return setDevice(parse(deviceCert.getBytes(StandardCharsets.US_ASCII)));
    }

    private static int certificateOut(X509Certificate certificate, byte[] out) {
        return certificate == null ? ERR_NO_KEY
                : attempt(() -> copyOut(certificate.getEncoded(), out, new int[1]), ERR_ARGUMENT);
    }

    private static String certificatePem(X509Certificate certificate) {
        return certificate == null ? String.valueOf(ERR_NO_KEY)
                : attempt(() -> pem(certificate.getEncoded(), "CERTIFICATE"),
                        String.valueOf(ERR_ARGUMENT));
    }

    @Override
    public int getDeviceCertificate(byte[] deviceCert, int deviceCertLen) {
        return certificateOut(deviceCertificate, deviceCert);
    }

    @Override
    public String getDeviceCertificateInPEM() {
        return certificatePem(deviceCertificate);
    }

    /** The subject key identifier in hex: the certificate's own, else one made from its key. */
    private static String keyIdentifier(X509Certificate certificate) throws Exception {
        byte[] extension = certificate.getExtensionValue(Extension.subjectKeyIdentifier.getId());
        byte[] id = extension != null
                ? ASN1OctetString.getInstance(ASN1OctetString.getInstance(extension).getOctets())
                        .getOctets()
                : new JcaX509ExtensionUtils()
                        .createSubjectKeyIdentifier(certificate.getPublicKey()).getKeyIdentifier();
        return HEX.formatHex(id);
    }

    private int trust(X509Certificate certificate) {
        String id = certificate == null ? null : attempt(() -> keyIdentifier(certificate), null);
        if (id == null) {
            return ERR_ARGUMENT;
        }
        trusted.put(id, certificate);
        return OK;
    }

    @Override
    public int loadTrustedCertificate(byte[] trustedCert, int trustedCertLen) {
        return trust(parse(Arrays.copyOf(trustedCert, trustedCertLen)));
    }

    @Override
    public int loadTrustedCertificateInPEM(String trustedCert) {
        return trust(parse(trustedCert.getBytes(StandardCharsets.US_ASCII)));
    }

    @Override
    public int getTrustedCertificate(String subjectKeyIdentifier, byte[] trustedCert,
            int trustedCertLen) {
        return certificateOut(trusted.get(subjectKeyIdentifier.toUpperCase()), trustedCert);
    }

    @Override
    public String getTrustedCertificateInPEM(String subjectKeyIdentifier) {
        return certificatePem(trusted.get(subjectKeyIdentifier.toUpperCase()));
    }

    /** Kept only when a trusted certificate's key verifies its signature. */
    private int rkms(X509Certificate certificate) {
        if (certificate == null) {
            return ERR_ARGUMENT;
        }
        for (X509Certificate issuer : trusted.values()) {
            if (attempt(() -> {
                certificate.verify(issuer.getPublicKey());
                return true;
            }, false)) {
                rkmsCertificate = certificate;
                return OK;
            }
        }
        return ERR_CHECK;
    }

    @Override
    public int setAndVerifyRkmsCertificate(byte[] rkmsCert, int rkmsCertLen) {
        return rkms(parse(Arrays.copyOf(rkmsCert, rkmsCertLen)));
    }

    @Override
    public int setAndVerifyRkmsCertificateInPEM(String rkmsCert) {
        return rkms(parse(rkmsCert.getBytes(StandardCharsets.US_ASCII)));
    }

    /** Each value, DER bytes or a PEM string, is loaded as a trusted certificate. */
    @Override
    public int loadBancomatCertificates(Bundle certificates) {
        if (certificates == null || certificates.isEmpty()) {
            return ERR_ARGUMENT;
        }
        for (String name : certificates.keySet()) {
            Object value = certificates.get(name);
            byte[] data = value instanceof byte[] ? (byte[]) value
                    : String.valueOf(value).getBytes(StandardCharsets.US_ASCII);
            if (trust(parse(data)) != OK) {
                return ERR_ARGUMENT;
            }
        }
        return OK;
    }

    // ----------- RKMS TR-34 -----------

    /** "(public key)signature": a new pair's public key, signed by the device key. */
    @Override
    public String getKBPK_TR34(String certInfo) {
        if (certInfo == null || certInfo.isEmpty()) {
            return String.valueOf(ERR_ARGUMENT);
        }
        byte[] publicKey = rsa(2048).getPublic().getEncoded();
        tr34Signature = attempt(() -> {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(device().getPrivate());
            signature.update(publicKey);
            return signature.sign();
        }, null);
        return "(" + base64(publicKey) + ")" + base64(tr34Signature);
    }

    @Override
    public String getKBPK_TR34Signature() {
        return tr34Signature == null ? String.valueOf(ERR_NO_KEY) : base64(tr34Signature);
    }

    /** The RKMS side's random stands as its verified certificate's serial number. */
    @Override
    public String GenereateRandomNum() {
        if (rkmsCertificate == null) {
            return String.valueOf(ERR_NO_KEY);
        }
        byte[] terminal = new byte[8];
        RANDOM.nextBytes(terminal);
        return HEX.formatHex(unsigned(rkmsCertificate.getSerialNumber())) + "."
                + HEX.formatHex(terminal);
    }

    @Override
    public String getSecretKeyInfo(String packageName, int keyIndex) {
        String address = address(packageName, KBPK, keyIndex);
        int found = present(address);
        return found != OK ? String.valueOf(found) : HEX.formatHex(keys.remove(address));
    }

    // ----------- key owners -----------

    @Override
    public int setCheckPackageName(boolean isCheck) {
        checkPackage = isCheck;
        return OK;
    }

    @Override
    public boolean queryOwnerPermission(String indexPackage, int keyType) {
        return pkg.equals(indexPackage)
                || owners.getOrDefault(indexPackage + "|" + keyType, Set.of()).contains(pkg);
    }

    /** Only the package that owns the slot adds or deletes the packages allowed to it. */
    @Override
    public boolean addKeyOwner(String indexPackage, int keyType, String ownerPackage) {
        return pkg.equals(indexPackage) && owners
                .computeIfAbsent(indexPackage + "|" + keyType, k -> new HashSet<>())
                .add(ownerPackage);
    }

    @Override
    public boolean deleteKeyOwner(String indexPackage, int keyType, String ownerPackage) {
        return pkg.equals(indexPackage) && owners
                .getOrDefault(indexPackage + "|" + keyType, new HashSet<>()).remove(ownerPackage);
    }

    // ----------- mutual authentication -----------

    @Override
    public int initMutualAuthentication(Bundle inBundle, Bundle outBundle) {
        if (inBundle == null || inBundle.isEmpty()) {
            return ERR_ARGUMENT;
        }
        challenge = new byte[16];
        RANDOM.nextBytes(challenge);
        outBundle.putByteArray("challenge", challenge);
        return OK;
    }

    @Override
    public int verifyMutualAuthentication(byte[] encryptedPayload) {
        if (challenge == null) {
            return ERR_CHECK;
        }
        if (encryptedPayload == null || encryptedPayload.length == 0) {
            return ERR_ARGUMENT;
        }
        challenge = null;
        return OK;
    }

    // ----------- acquirer keys -----------

    private Map<String, byte[]> acquirerKeys(String packageName) {
        return acquirerKeys.getOrDefault(owner(packageName), new TreeMap<>());
    }

    @Override
    public int loadNexiKey(byte[] rawData, byte[] checkData, byte[] ksn, String packName) {
        if (rawData == null || ksn == null || ksn.length == 0) {
            return ERR_ARGUMENT;
        }
        if (checkData == null || !Arrays.equals(kcv(rawData), checkData)) {
            return ERR_CHECK;
        }
        acquirerKeys.computeIfAbsent(owner(packName), k -> new TreeMap<>())
                .put(HEX.formatHex(ksn), rawData.clone());
        return OK;
    }

    /** Triple DES under the key at keyIndex; each call counts one transaction. */
    @Override
    public byte[] doCipher(int opmode, int msgType, byte[] onlineId, byte[] keyIndex,
            byte[] rawData, String packName) {
        byte[] key = acquirerKeys(packName).get(HEX.formatHex(keyIndex));
        int count = transactions.getOrDefault(owner(packName), 0);
        if (key == null || count >= TC_MAX && !updateIdAtTcMax) {
            return null;
        }
        byte[] result = attempt(() -> des(opmode, key, "PKCS5Padding", rawData), null);
        if (result != null) {
            transactions.put(owner(packName), count >= TC_MAX ? 1 : count + 1);
        }
        return result;
    }

    /** True when every index given is held. */
    @Override
    public boolean validateKeyIndices(byte[] KPOSIndex, byte[] KIPIndex, byte[] KAPIndex,
            String packName) {
        boolean any = false;
        for (byte[] index : new byte[][] {KPOSIndex, KIPIndex, KAPIndex}) {
            if (index != null && index.length > 0) {
                if (!acquirerKeys(packName).containsKey(HEX.formatHex(index))) {
                    return false;
                }
                any = true;
            }
        }
        return any;
    }

    /** Deletes the keys held under those indices; returns the deleted indices, comma-separated. */
    @Override
    public String deleteAcquirerConfigKeys(byte[] KPOSIndex, byte[] KIPIndex, byte[] KAPIndex,
            String packageName) {
        List<String> deleted = new ArrayList<>();
        for (byte[] index : new byte[][] {KPOSIndex, KIPIndex, KAPIndex}) {
            if (index != null && acquirerKeys(packageName).remove(HEX.formatHex(index)) != null) {
                deleted.add(HEX.formatHex(index));
            }
        }
        return String.join(",", deleted);
    }

    /** "package:transactions:index,index" for each package, joined by ';'. */
    @Override
    public String getNexiKeyInfo() {
        StringJoiner info = new StringJoiner(";");
        for (Map.Entry<String, Map<String, byte[]>> held : acquirerKeys.entrySet()) {
            info.add(held.getKey() + ":" + transactions.getOrDefault(held.getKey(), 0) + ":"
                    + String.join(",", held.getValue().keySet()));
        }
        return info.toString();
    }

    @Override
    public int enableUpdateIdWhenTcMax(boolean on) {
        updateIdAtTcMax = on;
        return OK;
    }

    @Override
    public int updateIdAndResetTC(String keyPackageName) {
        if (!acquirerKeys.containsKey(owner(keyPackageName))) {
            return ERR_NO_KEY;
        }
        transactions.put(owner(keyPackageName), 0);
        return OK;
    }
}
