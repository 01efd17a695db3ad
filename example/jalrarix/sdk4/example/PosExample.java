/*
 * What a POS app does with the library, run under Robolectric against the key manager stand-in
 * in stubs/: mvn -B -ntp -Pexample test (see README). The keys, the IKSN and the CSR's common
 * name may be given as -Dkeys=HEX,HEX -Diksn=HEX -Dcn=NAME.
 */
package jalrarix.sdk4.example;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.HexFormat;

import jalrarix.sdk4.keymanager.cert.CertificateInfo;
import jalrarix.sdk4.keymanager.cert.KeyUsage;
import jalrarix.sdk4.keymanager.service.Terminal;
import jalrarix.sdk4.libkeymanagerbinder.Key;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class PosExample {

	@Test
	public void run() throws Exception {
		HexFormat hex = HexFormat.of().withUpperCase();
		Context context = Terminal.start();
		// This runs off the main thread, where Key may block until the service connects.
		Key key = new Key(context);
		String app = context.getPackageName();

		String[] keys = System.getProperty("keys",
				"0123456789ABCDEFFEDCBA9876543210,00112233445566778899AABBCCDDEEFF").split(",");
		int[] types = {Key.KEY_REQUEST_TMK, Key.KEY_REQUEST_PEK};
		byte[] kcv = new byte[8];
		int[] length = new int[1];
		for (int i = 0; i < types.length; i++) {
			int injected = key.updateKeyEx(types[i], Key.KEY_PROTECT_ZERO, null,
					hex.parseHex(keys[i]), false, 0, null, app, 0);
			int read = key.getKeyKCV(app, types[i], 0, kcv, length);
			System.out.println("updateKeyEx type " + types[i] + " key " + keys[i] + ": " + injected
					+ "; getKeyKCV: " + read + ", KCV " + hex.formatHex(kcv, 0, length[0]));
		}

		String iksn = System.getProperty("iksn", "FFFF9876543210E00000");
		System.out.println("InjectIKSN " + iksn + ": "
				+ key.InjectIKSN(app, iksn.length() / 2, hex.parseHex(iksn)));
		System.out.println("IncreaseKSN: " + key.IncreaseKSN(app));
		byte[] ksn = new byte[32];
		int read = key.GetKSN(app, ksn, length);
		System.out.println("GetKSN: " + read + ", KSN " + hex.formatHex(ksn, 0, length[0]));

		CertificateInfo info = new CertificateInfo();
		info.setCN(System.getProperty("cn", "POS-0001"));
		info.setO("Example Bank");
		info.setKeyUsage(new KeyUsage(true, KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
		System.out.println("getDeviceCsrExInPEM for CN=" + info.getCN() + ":\n"
				+ key.getDeviceCsrExInPEM("RSA", 2048, info));

		System.out.println("getKeyKCV of a key that isn't there: "
				+ key.getKeyKCV(app, Key.KEY_REQUEST_MAK, 9, kcv, length));
	}
}
