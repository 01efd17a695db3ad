/*
 * Drives every Key call against the in-memory key manager that Terminal.start brings up under
 * Robolectric. connect runs before each test and gives it a Key that speaks for the test's own
 * package. Stored keys are never read back directly. Instead, k builds distinct 16-byte values and
 * kcv computes their triple-DES check values locally, and kcvAt compares those with what getKeyKCV
 * reports. The assertions treat 0 as success, -2 as the named key, slot or certificate being
 * absent, and -3 as a supplied check value or certificate not matching.
 */
package jalrarix.sdk4.libkeymanagerbinder;

import static jalrarix.sdk4.libkeymanagerbinder.Key.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HexFormat;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jalrarix.sdk4.keymanager.cert.CertificateInfo;
import jalrarix.sdk4.keymanager.cert.KeyUsage;
import jalrarix.sdk4.keymanager.service.Terminal;

/**
 * Each job of the library as an app reaches it: a Key made off the main thread, bound to the
 * terminal's key manager stand-in, every call crossing a Parcel.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class KeyTest {

	/**
	 * A second package, used as a key owner distinct from the test's own app.
	 */
	private static final String OTHER = "com.other.app";
	/**
	 * Uppercase, so formatHex output compares directly with uppercase literals such as the KSN
	 * strings.
	 */
	private static final HexFormat HEX = HexFormat.of().withUpperCase();

	private Context context;
	private String app;
	private Key key;

	@Before
	public void connect() throws Exception {
		// Robolectric gives each test its own application, so state such as the log switch starts
		// again for every test.
		context = Terminal.start();
		app = context.getPackageName();
		key = new Key(context);
	}

	/** A 16-byte key of its own for each n. */
	private static byte[] k(int n) {
		byte[] key = new byte[16];
		for (int i = 0; i < key.length; i++) {
			// The value is truncated to a byte. For n = 1 this gives 37, 48, 59 and so on, up to
			// 202 at i = 15. Because 37 is odd, n from 0 to 255 each give a different first byte,
			// so the keys used here never coincide.
			key[i] = (byte) (n * 37 + i * 11);
		}
		return key;
	}

	private static byte[] kcv(byte[] key) throws Exception {
		// The key is stretched to 24 bytes by repeating its start, since i % length counts from 0
		// again. A 16-byte K1K2 becomes K1K2K1, an 8-byte K1 becomes K1K1K1, and a 24-byte key is
		// left as is.
		byte[] k = Arrays.copyOf(key, 24);
		for (int i = key.length; i < 24; i++) {
			k[i] = key[i % key.length];
		}
		Cipher des = Cipher.getInstance("DESede/ECB/NoPadding");
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
		// The check value is the first 3 bytes of eight zero bytes encrypted under that key.
		return Arrays.copyOf(des.doFinal(new byte[8]), 3);
	}

	/** The KCV of the key held there, through getKeyKCV; null when the call fails. */
	private byte[] kcvAt(String packageName, int keyType, int slot) throws Exception {
		byte[] out = new byte[8];
		int[] length = new int[1];
		// Any nonzero status gives null, so tests can use assertNull to show that a key is absent
		// under a package or slot.
		if (key.getKeyKCV(packageName, keyType, slot, out, length) != 0) {
			return null;
		}
		// Only the length the service reports is kept out of the 8-byte buffer.
		return Arrays.copyOf(out, length[0]);
	}

	private boolean logged() {
		return ShadowLog.getLogsForTag("Key Jar").size() > 0;
	}

	@Test
	public void connectSendsTheAppsPackageNameAndLogsNothingWhileTheSwitchIsOff() throws Exception {
		// A true answer for the app's own package, and false for OTHER, shows that connecting
		// registered the app's package name as the caller.
		assertTrue(key.queryOwnerPermission(app, KEY_REQUEST_TLK));
		assertFalse(key.queryOwnerPermission(OTHER, KEY_REQUEST_TLK));
		assertTrue(ShadowLog.getLogsForTag("Version").stream()
				.anyMatch(item -> item.msg.contains(app)));
		// The log switch is off by default, so this call must leave nothing under the tag that
		// logged checks.
		key.erasePED();
		assertFalse(logged());

		// After this, the same Key speaks for OTHER, so OTHER now counts as owner.
		key.setPackageName(OTHER);
		assertTrue(key.queryOwnerPermission(OTHER, KEY_REQUEST_TLK));
	}

	@Test
	public void connectFailsAtOnceWhenTheServiceCannotBeBound() throws Exception {
		// A terminal whose key manager refuses the bind: the Key fails rather than waits.
		shadowOf((Application) context).declareActionUnbindable(Terminal.ACTION);
		// The Key is built on another thread with a 10-second limit. A constructor that throws
		// surfaces as ExecutionException. A constructor that hung would give TimeoutException
		// instead, which fails assertThrows.
		Terminal.start();
		FutureTask<Key> connecting = new FutureTask<>(() -> new Key(context));
		new Thread(connecting).start();
		try {
			assertThrows(ExecutionException.class, () -> connecting.get(10, TimeUnit.SECONDS));
		} finally {
			// Interrupts the constructor thread if it is still running, so a stuck bind does not
			// outlive the test.
			connecting.cancel(true);
		}
	}

	@Test
	public void logSwitchChangesTheServiceButNotAnExistingKey() throws Exception {
		assertEquals(0, key.GetSDKLogStatus());
		// The switch lives in the service. OpenSDKLog and CloseSDKLog return 1, and the status
		// changes for every Key.
		assertEquals(1, key.OpenSDKLog());
		assertEquals(1, key.GetSDKLogStatus());
		key.erasePED();
		// The Key made before the switch still logs nothing. The Key made after it logs even once
		// the switch is closed again, so each Key keeps the setting it found when it was built.
		assertFalse(logged());

		Key logging = new Key(context);
		assertEquals(1, logging.CloseSDKLog());
		assertEquals(0, key.GetSDKLogStatus());
		logging.erasePED();
		assertTrue(logged());
	}

	@Test
	public void cipherTextKeysLandWhereTheCallNamesThem() throws Exception {
		assertEquals(0, key.updateKeyEx(KEY_REQUEST_TMK, 0, null, k(1), true, 3, kcv(k(1)), app, 0));
		// The check value belongs to k(3) while the key is k(2), so the call gets -3.
		assertEquals(-3, key.updateKeyEx(KEY_REQUEST_TMK, 0, null, k(2), true, 3, kcv(k(3)), app, 1));
		assertEquals(0, key.updateKeyWithAlgorithm(KEY_REQUEST_MAK, 0, KEY_REQUEST_TMK, null, k(2),
				true, 2, kcv(k(2)), app, 2));
		assertEquals(0, key.ImportSymmetryKey(KEY_REQUEST_DEK, KEY_REQUEST_TMK, 0, null, k(3), true,
				3, kcv(k(3)), app, 3, 0));
		// The same call with a last argument of 0 found the TMK stored at index 0. With 9 there is
		// no such TMK, so it gets -2.
		assertEquals(-2, key.ImportSymmetryKey(KEY_REQUEST_DEK, KEY_REQUEST_TMK, 0, null, k(4), false,
				0, null, app, 4, 9));
		// This overload takes two package names. The key lands under the second one, OTHER, and
		// not under app, as the later kcvAt checks show.
		assertEquals(0, key.updateKeyEx(KEY_REQUEST_PEK, KEY_REQUEST_TMK, null, k(4), true, 3,
				kcv(k(4)), app, OTHER, 5));
		assertEquals(0, key.updateKeyWithAlgorithm(KEY_REQUEST_DEK, 0, 0, null, k(5), true, 3,
				kcv(k(5)), app, OTHER, 6));

		assertArrayEquals(kcv(k(2)), kcvAt(app, KEY_REQUEST_MAK, 2));
		assertArrayEquals(kcv(k(3)), kcvAt(app, KEY_REQUEST_DEK, 3));
		assertArrayEquals(kcv(k(4)), kcvAt(OTHER, KEY_REQUEST_PEK, 5));
		assertArrayEquals(kcv(k(5)), kcvAt(OTHER, KEY_REQUEST_DEK, 6));
		assertNull(kcvAt(app, KEY_REQUEST_PEK, 5));

		// A value held elsewhere is refused until equal values are allowed.
		assertEquals(-4, key.updateKeyEx(KEY_REQUEST_MAK, 0, null, k(5), false, 0, null, app, 7));
		// k(5) is already held as OTHER's DEK at slot 6. After this switch the refused MAK goes
		// in, so the setting persists in the service between calls.
		assertEquals(0, key.setKeyValueEqualLinit(true));
		assertEquals(0, key.updateKeyEx(KEY_REQUEST_MAK, 0, null, k(5), false, 0, null, app, 7));
	}

	@Test
	public void brFormsFilterKeyTypesAndMapTheirValuesByName() throws Exception {
		// The _br form rejects TMK with -98 and stores nothing, as the following -2 shows.
		assertEquals(-98, key.updateKeyWithAlgorithm_br(KEY_REQUEST_TMK, 0, 0, null, k(1), false, 0,
				null, app, 0));
		assertEquals(-2, key.checkKeyExist(app, KEY_REQUEST_TMK));
		for (int type : new int[] {KEY_REQUEST_PEK, KEY_REQUEST_DEK, KEY_REQUEST_DDEK}) {
			// PEK, DEK and DDEK are accepted. k(type) uses the type constant itself as n, so each
			// type gets its own value.
			assertEquals(0, key.updateKeyWithAlgorithm_br(type, 0, 0, null, k(type), true, 3,
					kcv(k(type)), app, 0));
			assertArrayEquals(kcv(k(type)), kcvAt(app, type, 0));
		}

		// The check value is for k(21), not k(20), so nothing is stored. The retry with the
		// matching value lands under OTHER at slot 7.
		assertEquals(-3, key.UpdateKeyEx_br(KEY_REQUEST_MAK, 0, null, k(20), true, 3, kcv(k(21)),
				OTHER, 7));
		assertEquals(0, key.UpdateKeyEx_br(KEY_REQUEST_MAK, 0, null, k(20), true, 3, kcv(k(20)),
				OTHER, 7));
		assertArrayEquals(kcv(k(20)), kcvAt(OTHER, KEY_REQUEST_MAK, 7));
	}

	@Test
	public void keysAreFoundNamedAndRemoved() throws Exception {
		key.updateKeyEx(KEY_REQUEST_TMK, 0, null, k(1), false, 0, null, app, 0);
		key.updateKeyEx(KEY_REQUEST_TMK, 0, null, k(2), false, 0, null, OTHER, 0);
		// With a null package the key is found by index alone through checkKeyExistEx: index 4 is
		// found and index 5 is not.
		key.updateKeyEx(KEY_REQUEST_MAK, 0, null, k(3), false, 0, null, null, 4);
		assertEquals(0, key.checkKeyExist(app, KEY_REQUEST_TMK));
		assertEquals(0, key.checkKeyExistEx(4, KEY_REQUEST_MAK));
		assertEquals(-2, key.checkKeyExistEx(5, KEY_REQUEST_MAK));

		String[] names = new String[2];
		assertEquals(0, key.getKeysName(KEY_REQUEST_TMK, names));
		// The expected order is OTHER before app, and the array holds exactly the two owners of a
		// TMK.
		assertEquals(Arrays.asList(OTHER, app), Arrays.asList(names));
		assertEquals(0, key.deleteKeyByPackageName(OTHER, KEY_REQUEST_TMK));
		assertEquals(-2, key.checkKeyExist(OTHER, KEY_REQUEST_TMK));
		// Deleting twice gives -2 the second time, because the first delete removed the key.
		assertEquals(-2, key.deleteKeyByPackageName(OTHER, KEY_REQUEST_TMK));

		// The part before '|' is the device public key. After updateDeviceKey a different key is
		// expected there.
		String device = key.getDeviceCSR("SN").split("\\|")[0];
		assertEquals(0, key.updateDeviceKey());
		assertNotEquals(device, key.getDeviceCSR("SN").split("\\|")[0]);

		assertEquals(0, key.erasePED());
		assertEquals(-2, key.checkKeyExist(app, KEY_REQUEST_TMK));
		// After erasePED no MAK exists for any package, so getKeysName reports -2.
		assertEquals(-2, key.getKeysName(KEY_REQUEST_MAK, names));
	}

	@Test
	public void keyCheckValuesComeBackWithTheirLength() throws Exception {
		key.updateKeyEx(KEY_REQUEST_DEK, 0, null, k(1), false, 0, null, OTHER, 3);
		// An 8-byte key with a null package. Its check value is computed as K1K1K1.
		key.updateKeyEx(KEY_REQUEST_DEK, 0, null, Arrays.copyOf(k(2), 8), false, 0, null, null, 5);
		assertArrayEquals(kcv(k(1)), kcvAt(OTHER, KEY_REQUEST_DEK, 3));
		byte[] out = new byte[8];
		int[] length = new int[1];
		assertEquals(0, key.getKeyKCVEx(5, KEY_REQUEST_DEK, out, length));
		assertArrayEquals(kcv(Arrays.copyOf(k(2), 8)), Arrays.copyOf(out, length[0]));
		// The key at slot 5 has no package, so asking for it under OTHER finds nothing.
		assertEquals(-2, key.getKeyKCV(OTHER, KEY_REQUEST_DEK, 5, out, length));
	}

	@Test
	public void sessionKeysNeedTheirMasterKeyAndCheckValues() throws Exception {
		// Each working key is an index, length, value and check value triple: DEK at 2, MAK at 3
		// and PEK at 4, all under the master key at index 1. That master key does not exist yet,
		// hence -2.
		assertEquals(-2, key.UpdateWorkingKey(1, 2, 16, k(2), null, 3, 16, k(3), null, 4, 16, k(4),
				null));
		// The master key is given as a hex string and stored as app's TMK at index 1.
		assertEquals(0, key.pinpadUpdateMasterKey(1, HEX.formatHex(k(1))));
		assertArrayEquals(kcv(k(1)), kcvAt(app, KEY_REQUEST_TMK, 1));
		// The PEK's check value is for k(5), so the whole update fails with -3.
		assertEquals(-3, key.UpdateWorkingKey(1, 2, 16, k(2), kcv(k(2)), 3, 0, null, null, 4, 16,
				k(4), kcv(k(5))));
		assertEquals(0, key.UpdateWorkingKey(1, 2, 16, k(2), kcv(k(2)), 3, 8, k(3), null, 4, 16,
				k(4), kcv(k(4))));
		assertArrayEquals(kcv(k(2)), kcvAt(app, KEY_REQUEST_DEK, 2));
		assertArrayEquals(kcv(Arrays.copyOf(k(3), 8)), kcvAt(app, KEY_REQUEST_MAK, 3));
		assertArrayEquals(kcv(k(4)), kcvAt(app, KEY_REQUEST_PEK, 4));
	}

	@Test
	public void ktkParametersGoWhereTheSixteenValuesGo() throws Exception {
		// A null parameter object is refused with -1.
		assertEquals(-1, key.InjectKTK(null));
		byte[] out = new byte[3];
		// With TLK protection the call fails with -2 because no TLK is stored. With ZERO
		// protection the key goes in as OTHER's TMK at index 4, and its 3-byte check value is
		// written to out.
		assertEquals(-2, key.InjectKTK(0, KEY_REQUEST_TMK, 4, KEY_PROTECT_TLK, 0, 16, k(1), 0, null,
				3, 0, null, 0, null, out, OTHER));
		assertEquals(0, key.InjectKTK(0, KEY_REQUEST_TMK, 4, KEY_PROTECT_ZERO, 0, 16, k(1), 0, null,
				3, 0, null, 0, null, out, OTHER));
		assertArrayEquals(kcv(k(1)), out);

		InjectKTKParameters parameters = new InjectKTKParameters();
		parameters.AlgorithmType = 0;
		parameters.KeyType = KEY_REQUEST_TLK;
		parameters.KeyIndex = 2;
		parameters.ProtectKeyType = KEY_PROTECT_TMK;
		parameters.ProtectKeyIndex = 4;
		parameters.KeyLength = 16;
		// KeyData is 24 bytes but KeyLength is 16, so only k(2) is used, and the stored check
		// value is that of k(2).
		parameters.KeyData = Arrays.copyOf(k(2), 24);
		parameters.InputChecksumLength = 3;
		parameters.InputChecksum = kcv(k(2));
		parameters.OutputChecksumLength = 2;
		// The buffer is 3 bytes but OutputChecksumLength is 2, so the third byte must stay 0.
		parameters.OutputChecksum = new byte[3];
		parameters.KTKLength = 8;
		parameters.KTKData = k(9);
		parameters.KTKChecksumLength = 1;
		// Only KTKLength 8 bytes of k(9) and KTKChecksumLength 1 byte of check value are used.
		// Here that byte comes from the first 8 bytes.
		parameters.KTKChecksum = kcv(Arrays.copyOf(k(9), 8));
		parameters.PackageName = OTHER;
		assertEquals(0, key.InjectKTK(parameters));
		assertArrayEquals(Arrays.copyOf(kcv(k(2)), 2), Arrays.copyOf(parameters.OutputChecksum, 2));
		assertEquals(0, parameters.OutputChecksum[2]);
		assertArrayEquals(kcv(k(2)), kcvAt(OTHER, KEY_REQUEST_TLK, 2));

		// The check value of the full 16-byte k(9) is expected to differ in its first byte, so the
		// same call now fails with -3.
		parameters.KTKChecksum = kcv(k(9));
		assertEquals(-3, key.InjectKTK(parameters));
	}

	@Test
	public void ksnsCountUpWithinTheirLow21Bits() throws Exception {
		byte[] ksn = new byte[10];
		int[] length = new int[1];
		assertEquals(0, key.InjectIKSN(OTHER, 10, HEX.parseHex("FFFF9876543210E00000")));
		assertEquals(0, key.IncreaseKSN(OTHER));
		assertEquals(0, key.GetKSN(OTHER, ksn, length));
		// Only the last digit changes: E00000 becomes E00001, and the returned length is the full
		// 10 bytes.
		assertEquals("FFFF9876543210E00001", HEX.formatHex(ksn));
		assertEquals(10, length[0]);

		assertEquals(0, key.injectIKSNEx(3, 10, HEX.parseHex("FFFF9876543211FFFFFF")));
		assertEquals(0, key.increaseKSNEx(3));
		assertEquals(0, key.getKSNEx(3, ksn, length));
		// In the last three bytes FFFFFF, the low 21 bits are all ones. They wrap to zero, and the
		// top three bits, E, are kept, giving E00000 with no carry into 11.
		assertEquals("FFFF9876543211E00000", HEX.formatHex(ksn));
		// Ex forms address a KSN by index, and index 4 holds none.
		assertEquals(-2, key.getKSNEx(4, ksn, length));

		// The IPEK needs OTHER's TLK at index 0. It is refused until that TLK is stored, then kept
		// as OTHER's IPEK at index 0.
		assertEquals(-2, key.InjectIPEKByKEK(0, 16, k(1), 3, kcv(k(1)), OTHER));
		key.updateKeyEx(KEY_REQUEST_TLK, 0, null, k(2), false, 0, null, OTHER, 0);
		assertEquals(0, key.InjectIPEKByKEK(0, 16, k(1), 3, kcv(k(1)), OTHER));
		assertArrayEquals(kcv(k(1)), kcvAt(OTHER, KEY_REQUEST_IPEK, 0));
	}

	@Test
	public void rsaPairsEncryptAndDecryptThroughTheirIndices() throws Exception {
		byte[] info = new byte[140];
		int[] length = new int[1];
		assertEquals(0, key.generateRSAKeyTest(0, 5, 1024, info, length));
		// 134 bytes come back. The first 128 bytes and the big-endian int at offsets 130 to 133
		// are enough to import the public key again at index 3.
		assertEquals(128 + 6, length[0]);
		byte[] index = new byte[1];
		assertEquals(0, key.ImportRSAPubKey(1, 3, 1024, Arrays.copyOf(info, 128),
				ByteBuffer.wrap(info, 130, 4).getInt(), index));
		assertEquals(3, index[0]);

		byte[] data = "PIN block".getBytes();
		byte[] sealed = new byte[128];
		byte[] opened = new byte[128];
		// Data is sealed with the imported public key at 3 and opened with the generated pair. The
		// opened length gives back the original 9 bytes.
		assertEquals(0, key.performRSAOperation(1, 3, 0, 1, data.length, data, sealed, length));
		assertEquals(0, key.performRSAOperationTest(0, 0, 1, 128, sealed, opened, length));
		assertArrayEquals(data, Arrays.copyOf(opened, length[0]));

		byte[] other = new byte[140];
		assertEquals(0, key.getRSAKeyInfo(1, 3, other, length));
		// All 140 bytes match, including the bytes after the 134 written, which stay zero in both
		// buffers.
		assertArrayEquals(info, other);
		assertEquals(0, key.generateRSAKeypair(1, 2, 1024));
		assertEquals(0, key.getRSAKeypair(2, other, length));
		assertFalse(Arrays.equals(info, other));
		assertEquals(0, key.EraseAsymKey(0));
		assertEquals(-2, key.getRSAKeypair(2, other, length));
		// After EraseAsymKey(0) the test expects neither the pair at 2 nor the one at 0 to be
		// found.
		assertEquals(-2, key.performRSAOperation(0, 0, 0, 1, 128, sealed, opened, length));
	}

	@Test
	public void keyBlocksNeedTheirKbpk() throws Exception {
		byte[] block = "B0016P0TE00E0000D0112233445566778".getBytes();
		// -2 until app holds a KBPK. Two are stored, at slots 0 and 6.
		assertEquals(-2, key.injectKeyBlock(app, 8, block));
		key.updateKeyEx(KEY_REQUEST_KBPK, 0, null, k(1), false, 0, null, app, 0);
		key.updateKeyEx(KEY_REQUEST_KBPK, 0, null, k(2), false, 0, null, app, 6);
		assertEquals(0, key.injectKeyBlock(app, 8, block));
		assertEquals(0, key.injectKeyBlockByKBPK(app, OTHER, KEY_REQUEST_PEK,
				Arrays.copyOf(block, 24)));
		assertEquals(0, key.injectKeyBlockByVolatileKBPK(OTHER, KEY_REQUEST_MAK,
				Arrays.copyOf(block, 16)));
		String tr31 = new String(block).substring(8);
		// The last argument picks the KBPK slot. Slot 6 exists and slot 5 does not.
		assertEquals(0, key.injectKeyByTr31(tr31, 16, KEY_REQUEST_DEK, 7, 6));
		assertEquals(-2, key.injectKeyByTr31(tr31, 16, KEY_REQUEST_DEK, 8, 5));
		assertEquals(0, key.injectKeyByPki(Base64.getEncoder().encodeToString(k(5)),
				"RSA/ECB/PKCS1Padding", 0, "", "SHA-256withRSA", 16, KEY_REQUEST_MAK, 0, 8));

		// Each stored check value matches the bytes of the block taken at the given length: the
		// first 8, 24 or 16 bytes, or bytes 8 to 23 for the string passed to injectKeyByTr31.
		assertArrayEquals(kcv(Arrays.copyOf(block, 8)), kcvAt(app, 0, 0));
		assertArrayEquals(kcv(Arrays.copyOf(block, 24)), kcvAt(OTHER, KEY_REQUEST_PEK, 0));
		assertArrayEquals(kcv(Arrays.copyOf(block, 16)), kcvAt(OTHER, KEY_REQUEST_MAK, 0));
		assertArrayEquals(kcv(Arrays.copyOfRange(block, 8, 24)), kcvAt(app, KEY_REQUEST_DEK, 7));
		// injectKeyByPki stores the Base64-decoded k(5) as app's MAK at index 8.
		assertArrayEquals(kcv(k(5)), kcvAt(app, KEY_REQUEST_MAK, 8));
	}

	@Test
	public void fnxurnIsKeptReadAndDeleted() throws Exception {
		// Deleting before anything is written gives -2.
		assertEquals(-2, key.deleteFNXURN());
		assertEquals(0, key.writeFNXURN("URN-41"));
		assertEquals(0, key.writeFNXURN("URN-42"));
		// A second write replaces the first, and after a delete the read gives null.
		assertEquals("URN-42", key.readFNXURN());
		assertEquals(0, key.deleteFNXURN());
		assertNull(key.readFNXURN());
	}

	private static KeyPair rsa() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		return generator.generateKeyPair();
	}

	/** A certificate for subject's key, signed by issuer. */
	private static byte[] issue(String subject, SubjectPublicKeyInfo key, String issuer,
			KeyPair signer) throws Exception {
		// Serial 77, valid from now for 86,400,000 ms, which is one day. Passing the signer's own
		// key with subject equal to issuer makes a self-signed certificate.
		return new X509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(77),
				new Date(), new Date(System.currentTimeMillis() + 86400000L),
				new X500Name(subject), key)
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer.getPrivate()))
				.getEncoded();
	}

	private static SubjectPublicKeyInfo info(KeyPair pair) {
		return SubjectPublicKeyInfo.getInstance(pair.getPublic().getEncoded());
	}

	/** The subject key identifier made from the pair's public key, in hex. */
	private static String keyId(KeyPair pair) throws Exception {
		// The identifier is computed by BouncyCastle from the public key. The trusted-certificate
		// lookups below use it, in uppercase hex, as their key.
		return HEX.formatHex(new JcaX509ExtensionUtils().createSubjectKeyIdentifier(pair.getPublic())
				.getKeyIdentifier());
	}

	private static String pem(byte[] der) {
		// The MIME encoder breaks the Base64 into lines, as PEM expects.
		return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(der)
				+ "\n-----END CERTIFICATE-----\n";
	}

	private static byte[] der(String pem) {
		// The regex strips any BEGIN or END armour line, and the MIME decoder skips the line
		// breaks.
		return Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
	}

	private static X509Certificate certificate(byte[] der) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new java.io.ByteArrayInputStream(der));
	}

	@Test
	public void deviceRequestsAndCertificates() throws Exception {
		// getDeviceCSR returns the Base64 public key and the Base64 CSR, separated by '|'. The
		// CSR's own key must equal the first part.
		String[] csr = key.getDeviceCSR("SN-1").split("\\|");
		PKCS10CertificationRequest request = new PKCS10CertificationRequest(
				Base64.getDecoder().decode(csr[1]));
		assertEquals("CN=SN-1", request.getSubject().toString());
		assertArrayEquals(Base64.getDecoder().decode(csr[0]),
				request.getSubjectPublicKeyInfo().getEncoded());
		byte[] signed = issue("CN=SN-1", request.getSubjectPublicKeyInfo(), "CN=CA", rsa());
		// The certificate comes from a CA that was never loaded as trusted, yet it is accepted,
		// because it carries the device key.
		assertEquals(0, key.checkDeviceSigningCertificate(pem(signed)));

		CertificateInfo info = new CertificateInfo();
		info.setCN("POS-7");
		info.setO("Bank");
		info.setKeyUsage(new KeyUsage(true, KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
		request = new PKCS10CertificationRequest(der(key.getDeviceCsrExInPEM("RSA", 1024, info)));
		assertEquals("CN=POS-7,O=Bank", request.getSubject().toString());
		assertTrue(request.getRequestedExtensions().getExtension(Extension.keyUsage).isCritical());
		// The same certificate now gets -3, because the getDeviceCsrExInPEM call above is expected
		// to have replaced the device key.
		assertEquals(-3, key.checkDeviceSigningCertificate(pem(signed)));
		// An unsupported algorithm is reported as the string "-1", not as an exception.
		assertEquals("-1", key.getDeviceCsrEx("SM2", 256, info));
		request = new PKCS10CertificationRequest(Base64.getDecoder().decode(
				key.getDeviceCsrEx("RSA", 1024, info)));
		assertEquals(1024, RSAPublicKey.getInstance(request.getSubjectPublicKeyInfo()
				.parsePublicKey()).getModulus().bitLength());

		String temporary = key.generateTempCertificateInPEM("RSA", 1024, info);
		X509Certificate certificate = certificate(der(temporary));
		assertEquals(certificate.getSubjectX500Principal(), certificate.getIssuerX500Principal());
		// Index 2 of Java's key usage array is keyEncipherment, which was asked for in info.
		assertTrue(certificate.getKeyUsage()[2]);
		certificate.verify(certificate.getPublicKey());
		assertEquals(0, key.setDeviceCertificateInPEM(temporary));
		assertArrayEquals(der(temporary), der(key.getDeviceCertificateInPEM()));

		byte[] binary = Base64.getDecoder().decode(key.generateTempCertificate("RSA", 1024, info));
		assertEquals(0, key.setDeviceCertificate(binary, binary.length));
		byte[] back = new byte[binary.length];
		assertEquals(0, key.getDeviceCertificate(back, back.length));
		assertArrayEquals(binary, back);
		// Eight zero bytes are not a certificate and get -1.
		assertEquals(-1, key.setDeviceCertificate(new byte[8], 8));
	}

	@Test
	public void trustedCertificatesVerifyTheRkmsCertificate() throws Exception {
		KeyPair root = rsa();
		byte[] rootCertificate = issue("CN=Root", info(root), "CN=Root", root);
		byte[] rkms = issue("CN=RKMS", info(rsa()), "CN=Root", root);
		// No random number is available until an RKMS certificate has been verified; until then
		// the result is "-2".
		assertEquals("-2", key.GenereateRandomNum());
		// Both forms fail with -3 until the root that signed the RKMS certificate is loaded.
		assertEquals(-3, key.setAndVerifyRkmsCertificate(rkms, rkms.length));
		assertEquals(-3, key.setAndVerifyRkmsCertificateInPEM(pem(rkms)));
		assertEquals(0, key.loadTrustedCertificate(rootCertificate, rootCertificate.length));
		String id = keyId(root);
		byte[] back = new byte[rootCertificate.length];
		assertEquals(0, key.getTrustedCertificate(id, back, back.length));
		assertArrayEquals(rootCertificate, back);
		// Trusted certificates are found by their key identifier in hex. An unknown identifier
		// gives -2.
		assertEquals(-2, key.getTrustedCertificate("00", back, back.length));
		assertEquals(0, key.setAndVerifyRkmsCertificateInPEM(pem(rkms)));
		assertEquals(0, key.setAndVerifyRkmsCertificate(rkms, rkms.length));
		String[] random = key.GenereateRandomNum().split("\\.");
		// After verification the result is "4D", a dot, and a part that differs between calls.
		assertEquals("4D", random[0]);
		assertNotEquals(random[1], key.GenereateRandomNum().split("\\.")[1]);

		KeyPair bancomat = rsa();
		byte[] bancomatCertificate = issue("CN=Bancomat", info(bancomat), "CN=Bancomat", bancomat);
		Bundle certificates = new Bundle();
		certificates.putByteArray("root", bancomatCertificate);
		// An empty Bundle is refused with -1. A Bundle with a "root" entry loads that certificate,
		// which can then be found by its key identifier.
		assertEquals(-1, key.loadBancomatCertificates(new Bundle()));
		assertEquals(0, key.loadBancomatCertificates(certificates));
		assertArrayEquals(bancomatCertificate, der(key.getTrustedCertificateInPEM(keyId(bancomat))));
		KeyPair third = rsa();
		byte[] thirdCertificate = issue("CN=Third", info(third), "CN=Third", third);
		assertEquals(0, key.loadTrustedCertificateInPEM(pem(thirdCertificate)));
		assertArrayEquals(thirdCertificate, der(key.getTrustedCertificateInPEM(keyId(third))));
	}

	@Test
	public void tr34KbpkIsSignedByTheDeviceKey() throws Exception {
		// An empty name gives "-1", and the signature is "-2" until a KBPK has been made.
		assertEquals("-1", key.getKPBK_TR34(""));
		assertEquals("-2", key.getKBPK_TR34Signature());
		// The result is the Base64 data in parentheses, followed by its Base64 signature. That
		// signature is SHA256withRSA under the device public key from getDeviceCSR.
		Matcher kbpk = Pattern.compile("\\((.+)\\)(.+)").matcher(key.getKPBK_TR34("CN=KBPK"));
		assertTrue(kbpk.matches());
		assertEquals(kbpk.group(2), key.getKBPK_TR34Signature());
		PublicKey device = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
				Base64.getDecoder().decode(key.getDeviceCSR("SN").split("\\|")[0])));
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initVerify(device);
		signature.update(Base64.getDecoder().decode(kbpk.group(1)));
		assertTrue(signature.verify(Base64.getDecoder().decode(kbpk.group(2))));

		key.updateKeyEx(KEY_REQUEST_KBPK, 0, null, k(1), false, 0, null, OTHER, 2);
		assertEquals(HEX.formatHex(k(1)), key.getSecretKeyInfo(OTHER, 2));
		// The key's hex is given out once; a second read gets "-2".
		assertEquals("-2", key.getSecretKeyInfo(OTHER, 2));
	}

	@Test
	public void packageCheckLetsOnlyAllowedPackagesAtAKey() throws Exception {
		key.setPackageName(OTHER);
		// With a null package, keys made while speaking as OTHER belong to OTHER.
		key.updateKeyEx(KEY_REQUEST_TMK, 0, null, k(1), false, 0, null, null, 0);
		key.updateKeyEx(KEY_REQUEST_MAK, 0, null, k(2), false, 0, null, null, 0);
		assertTrue(key.addKeyOwner(OTHER, KEY_REQUEST_TMK, app));
		key.setPackageName(app);
		// Only the owner can add an owner: as OTHER the call succeeds, as app it fails. Without
		// the package check, app still sees OTHER's MAK.
		assertFalse(key.addKeyOwner(OTHER, KEY_REQUEST_MAK, app));
		assertEquals(0, key.checkKeyExist(OTHER, KEY_REQUEST_MAK));

		assertEquals(0, key.setCheckPackageName(true));
		assertTrue(key.queryOwnerPermission(OTHER, KEY_REQUEST_TMK));
		assertEquals(0, key.checkKeyExist(OTHER, KEY_REQUEST_TMK));
		// Once the check is on, app reaches OTHER's TMK, which it was added to, but gets -4 for
		// the MAK. After its owner entry is deleted, it gets -4 for the TMK too.
		assertEquals(-4, key.checkKeyExist(OTHER, KEY_REQUEST_MAK));
		key.setPackageName(OTHER);
		assertTrue(key.deleteKeyOwner(OTHER, KEY_REQUEST_TMK, app));
		key.setPackageName(app);
		assertFalse(key.queryOwnerPermission(OTHER, KEY_REQUEST_TMK));
		assertEquals(-4, key.checkKeyExist(OTHER, KEY_REQUEST_TMK));
	}

	@Test
	public void mutualAuthenticationPairsOneInitWithOneVerify() throws Exception {
		Bundle in = new Bundle();
		Bundle out = new Bundle();
		// Verify before any init gives -3. Init without a "scheme" entry gives -1.
		assertEquals(-3, key.verifyMutualAuthentication(new byte[] {1}));
		assertEquals(-1, key.initMutualAuthentication(in, out));
		in.putString("scheme", "SConver");
		assertEquals(0, key.initMutualAuthentication(in, out));
		byte[] challenge = out.getByteArray("challenge");
		assertEquals(16, challenge.length);
		assertEquals(0, key.initMutualAuthentication(in, out));
		// Each init gives a new 16-byte challenge.
		assertFalse(Arrays.equals(challenge, out.getByteArray("challenge")));
		assertEquals(-1, key.verifyMutualAuthentication(new byte[0]));
		// An empty answer gives -1. The first challenge still verifies after a second init, and a
		// second verify without a new init gets -3.
		assertEquals(0, key.verifyMutualAuthentication(challenge));
		assertEquals(-3, key.verifyMutualAuthentication(challenge));
	}

	@Test
	public void acquirerKeysCipherAndCountTransactions() throws Exception {
		byte[] first = {1, 2, 3};
		byte[] second = {4, 5, 6};
		byte[] id = {9};
		// A check value for k(2) against key k(1) is refused with -3. Each key is filed under its
		// index bytes.
		assertEquals(-3, key.loadNexiKey(k(1), kcv(k(2)), first, app));
		assertEquals(0, key.loadNexiKey(k(1), kcv(k(1)), first, app));
		assertEquals(0, key.loadNexiKey(k(2), kcv(k(2)), second, app));

		byte[] data = "amount=12.50".getBytes();
		byte[] sealed = key.doCipher(ENCRYPT_MODE, MSG_TYPE_FINANCIAL, id, first, data, app);
		assertArrayEquals(data, key.doCipher(DECRYPT_MODE, MSG_TYPE_FINANCIAL, id, first, sealed, app));
		assertFalse(Arrays.equals(sealed,
				key.doCipher(ENCRYPT_MODE, MSG_TYPE_SERVER, id, second, data, app)));
		// id is not a loaded key index, so the result is null.
		assertNull(key.doCipher(ENCRYPT_MODE, MSG_TYPE_SERVER, id, id, data, app));
		// The count is 3, from the three successful cipher calls above; the failed call is not
		// counted. The loaded indices follow in hex.
		assertEquals(app + ":3:010203,040506", key.getNexiKeyInfo());

		// 252 more successful calls bring the count to 255. At that count the next call is refused
		// with null.
		for (int i = 3; i < 255; i++) {
			key.doCipher(ENCRYPT_MODE, MSG_TYPE_SERVER, id, first, data, app);
		}
		assertNull(key.doCipher(ENCRYPT_MODE, MSG_TYPE_SERVER, id, first, data, app));
		assertEquals(0, key.enableUpdateIdWhenTcMax(true));
		// With the switch on, the call at the maximum succeeds and the count restarts, so it reads
		// 1 afterwards. updateIdAndResetTC sets it to 0.
		assertNotNull(key.doCipher(ENCRYPT_MODE, MSG_TYPE_SERVER, id, first, data, app));
		assertEquals(app + ":1:010203,040506", key.getNexiKeyInfo());
		assertEquals(0, key.updateIdAndResetTC(app));
		assertEquals(app + ":0:010203,040506", key.getNexiKeyInfo());

		assertTrue(key.validateKeyIndices(first, second, null, app));
		// The deleted indices come back in the order they were passed, second then first, and
		// afterwards they no longer validate.
		assertEquals("040506,010203", key.deleteAcquirerConfigKeys(id, second, first, app));
		assertFalse(key.validateKeyIndices(first, second, null, app));
	}
}
